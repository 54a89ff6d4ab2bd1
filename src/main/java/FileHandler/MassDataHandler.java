/*
 * Dispatches spectrum reading by file extension to format-specific readers, remembering the chosen
 * format in static state. countSpectra counts the spectra in a file by scanning its lines for a
 * per-format marker. openFile picks and opens a reader. getNextSpectrum, isReady and closeFile
 * then forward to that reader, so openFile must come first. An unrecognized extension leaves the
 * format from the previous call in place.
 */
package FileHandler;

import Central.Spectrum;

import GUI.MessageWindow;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JOptionPane;

public class MassDataHandler {

	/**
	 * Format code: 1 MGF, 2 mzXML, 3 pkl, 4 mzML, and 0 before any recognized file.
	 */
	private static int fileType = 0;
	/**
	 * Index of the next spectrum for the index-based mzXML and mzML readers; openFile resets it to
	 * 0.
	 */
	private static int spec = 0;

	public static int countSpectra(String file) {
		String line;
		int count = 0;

		String type = FileHandler.getExtension(file);
		if (type.equalsIgnoreCase("MGF")) {
			fileType = 1;
		} else if (type.equalsIgnoreCase("mzXML")) {
			fileType = 2;
		} else if (type.equalsIgnoreCase("pkl")) {
			fileType = 3;
		} else if (type.equalsIgnoreCase("mzML")) {
			fileType = 4;
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			line = reader.readLine();
			while (line != null) {
				// Tabs become spaces so tab-separated pkl headers split into three fields and tag
				// markers still match.
				line = line.replace('\t', ' ');
				switch (fileType) {
				case 1:
					if (line.toUpperCase().contains("BEGIN IONS")) {
						count++;
					}
					break;
				case 2:
					if (line.toUpperCase().contains("<SCAN ")) {
						count++;
					}
					break;
				case 3:
					// A pkl spectrum header line has three space-separated fields.
					if (line.split(" ").length == 3) {
						count++;
					}
				case 4:
					if (line.toUpperCase().contains("<SPECTRUM ")) {
						count++;
					}
					break;

				}

				line = reader.readLine();
			}
		} catch (Exception e) {
			MessageWindow.showMessageDialog("Error while loading MS-Data File",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		return count;
	}

	public static void openFile(String file) {

		spec = 0;

		String type = FileHandler.getExtension(file);
		if (type.equalsIgnoreCase("MGF")) {
			fileType = 1;
			MgfHandler.openMGF(file);
		} else if (type.equalsIgnoreCase("mzXML")) {
			fileType = 2;
			mzXMLHandler.loadmzXML(file);
		} else if (type.equalsIgnoreCase("pkl")) {
			fileType = 3;
			PklHandler.openPKL(file);
		} else if (type.equalsIgnoreCase("mzML")) {
			fileType = 4;
			mzMLHandler.loadmzML(file);
		}

	}

	public static Spectrum getNextSpectrum() {
		switch (fileType) {
		case 1:
			return MgfHandler.getNextSpectrum();
		case 2:
			// Index-based readers are asked for spectrum number spec, which then advances by one.
			return mzXMLHandler.getSpectrum(spec++);
		case 3:
			return PklHandler.getNextSpectrum();
		case 4:
			return mzMLHandler.getSpectrum(spec++);
		}

		// With no recognized format an empty spectrum is returned.
		return new Spectrum();
	}

	public static boolean isReady() {

		switch (fileType) {
		case 1:
			return MgfHandler.isReady();
		case 2:
			if (spec < mzXMLHandler.getSpectraCount()) {
				return true;
			}
			return false;
		case 3:
			return PklHandler.isReady();
		case 4:
			if (spec < mzMLHandler.getSpectraCount()) {
				return true;
			}
			return false;
		}

		return false;
	}

	public static void closeFile() {
		// Only the MGF and pkl readers are closed here.
		switch (fileType) {
		case 1:
			MgfHandler.closeMGF();
			break;
		case 3:
			PklHandler.closePKL();
			break;

		}
	}

}
