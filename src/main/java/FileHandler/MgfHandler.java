/*
 * Reads an MGF file one spectrum per call from a static reader. Lines are scanned until END IONS,
 * keyed lines are parsed at fixed offsets after the key, and other lines are read as "mass
 * intensity" peaks. At END IONS the spectrum is finished and returned. When no SCANS line was
 * seen, the TITLE text becomes the scan label.
 */
package FileHandler;

import Central.Spectrum;

import GUI.MessageWindow;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JOptionPane;

class MgfHandler {

	private static BufferedReader mgffile;

	static void openMGF(String file) {
		try {
			mgffile = new BufferedReader(new FileReader(file));
		} catch (Exception e) {
			mgffile = null;
			MessageWindow.showMessageDialog("Error opening MGF file " + e, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	static Spectrum getNextSpectrum() {
		String line, title;
		Spectrum tempSpectrum = new Spectrum();
		tempSpectrum.setScan("N/A");
		title = "N/A";
		String[] dataArray;

		try {
			line = mgffile.readLine();
			while (line != null) {
				line = line.replace('\t', ' ');
				String upperCase = line.toUpperCase();
				if (upperCase.contains("BEGIN IONS")) {
					// BEGIN IONS starts a fresh spectrum, dropping anything gathered before it.
					tempSpectrum = new Spectrum();
					tempSpectrum.setScan("N/A");
				}

				if (upperCase.contains("PEPMASS")) {
					String massString;
					if (line.contains(" ")) {
						// Offset 8 skips "PEPMASS=", and a following space ends the number, so
						// "PEPMASS=500.25 1200" yields 500.25.
						massString = line.substring(8, line.indexOf(" "));						
					} else {
						massString = line.substring(8);	
					}
					double precursor;
					try {
						precursor = Double.parseDouble(massString);
					} catch (NumberFormatException e) {
						precursor = 0;
					}
					tempSpectrum.setMass(precursor);
				}
				if (upperCase.contains("CHARGE")) {
					int charge;
					try {
						// Offset 7 is the first character after "CHARGE=", and only that one digit
						// is read, so "CHARGE=2+" gives 2.
						charge = Integer
								.parseInt(String.valueOf(line.charAt(7)));
					} catch (NumberFormatException e) {
						charge = 0;
					}
					tempSpectrum.setCharge(charge);
				}
				if (upperCase.contains("RTINSECONDS")) {
					// Offset 12 skips "RTINSECONDS=".
					tempSpectrum.setRetention(line.substring(12));
				}
				if (upperCase.startsWith("SCANS")) {
					// Offset 6 skips "SCANS="; "TITLE=" is also six characters, so the same offset
					// is used below.
					tempSpectrum.setScan(line.substring(6));
				}
				if (upperCase.contains("TITLE")) {
					title = line.substring(6);
				}
				if (upperCase.contains("END IONS")) {
					if (tempSpectrum.getScan().equals("N/A")) {
						tempSpectrum.setScan(title);
						title = "N/A";
					}
					tempSpectrum.finish();
					return tempSpectrum;
				} else {
					// Keyed lines reach this branch too; their first field fails to parse, mass
					// stays 0, and nothing is added.
					dataArray = line.split(" ");
					double mass = 0, intensity = 0;
					try {
						mass = Double.parseDouble(dataArray[0]);
						intensity = Double.parseDouble(dataArray[1]);
					} catch (NumberFormatException e) {
					}
					if (mass > 0) {
						tempSpectrum.addEntry(mass, intensity);
					}

				}
				line = mgffile.readLine();
			}

		} catch (Exception e) {
			MessageWindow.showMessageDialog("Error in MGF File. " + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		// If the file ends without END IONS, the spectrum is returned without finish() being
		// called.
		return tempSpectrum;
	}

	static boolean isReady() {
		boolean ready = false;
		try {
			// Returns false when no file is open, because the exception is swallowed.
			ready = mgffile.ready();
		} catch (Exception e) {
		}
		return ready;
	}

	static void closeMGF() {
		try {
			mgffile.close();
		} catch (Exception e) {
		}
	}

}
