package FileHandler;

import java.io.File;

/**
 * Helpers for file names and their extensions.
 */
public class FileHandler {

	// position of the extension dot, or -1 when the file name has none
	private static int extensionDot(String file) {
		int dot = file.lastIndexOf('.');
		if (dot <= file.lastIndexOf(File.separatorChar)) {
			return -1;
		}
		return dot;
	}

	public static String getExtension(String file) {
		int dot = extensionDot(file);
		return dot < 0 ? "" : file.substring(dot + 1);
	}

	public static String getFileNoExtension(String file) {
		int dot = extensionDot(file);
		return dot < 0 ? file : file.substring(0, dot);
	}

	public static String changeExtension(String file, String extension) {
		return getFileNoExtension(file) + "." + extension;
	}
}
