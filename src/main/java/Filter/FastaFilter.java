package Filter;

/**
 * Accepts folders and .fasta or .fa files; fasta is the default.
 */
public class FastaFilter extends UniversalFilter {
	public FastaFilter() {
		super("fasta", "fa");
	}
}
