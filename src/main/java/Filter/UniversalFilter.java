package Filter;

import FileHandler.FileHandler;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File dialog filter that shows folders and the files with one of the given extensions.
 */
public class UniversalFilter extends FileFilter {
	private String[] extensions;

	public UniversalFilter(String... extensions) {
		this.extensions = extensions;
	}

	public String getExtension() {
		return extensions[0];
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String extension = FileHandler.getExtension(f.getName());
		for (String e : extensions) {
			if (e.equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "*." + String.join(", *.", extensions);
	}
}
