package Filter;

/**
 * Accepts folders and MGF, mzXML, PKL or mzML files, in any case.
 */
public class MassFilter extends UniversalFilter {
	public MassFilter() {
		super("MGF", "mzXML", "PKL", "mzML");
	}
}
