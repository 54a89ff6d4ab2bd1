package Filter;

/**
 * Dialog filter that accepts folders and .csv files, in any letter case.
 */
public class CSVFilter extends UniversalFilter {
	public CSVFilter() {
		super("csv");
	}
}
