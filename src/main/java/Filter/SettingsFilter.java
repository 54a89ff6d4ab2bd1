package Filter;

/**
 * Accepts folders and .ssf settings files, ignoring letter case.
 */
public class SettingsFilter extends UniversalFilter {
	public SettingsFilter() {
		super("ssf");
	}
}
