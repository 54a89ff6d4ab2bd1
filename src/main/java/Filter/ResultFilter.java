package Filter;

/**
 * Accepts folders and .zhrs or .hrs result files; zhrs is listed first.
 */
public class ResultFilter extends UniversalFilter {
	public ResultFilter() {
		super("zhrs", "hrs");
	}
}
