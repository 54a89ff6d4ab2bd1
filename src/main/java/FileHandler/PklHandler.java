/*
 * Reads a pkl file, where a three-field line "precursor intensity charge" starts a spectrum and
 * two-field lines are its peaks. A spectrum's end is only known when the next header appears. So
 * each header is parsed into a pending spectrum held across calls, and the previous one is
 * finished and returned. Scan labels are a running count from 0. At end of file the last pending
 * spectrum is finished and returned.
 */
package FileHandler;

import Central.Spectrum;

import GUI.MessageWindow;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JOptionPane;

class PklHandler {

	private static BufferedReader pklfile;
	private static int specCount;
	/**
	 * The spectrum still being filled, kept between calls until the next header or end of file
	 * completes it.
	 */
	private static Spectrum tempSpectrum;

	static void openPKL(String file) {
		try {
			pklfile = new BufferedReader(new FileReader(file));
			specCount = 0;
			tempSpectrum = null;
		} catch (Exception e) {
			pklfile = null;
			tempSpectrum = null;
			MessageWindow.showMessageDialog("Error opening PKL file " + e, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	static Spectrum getNextSpectrum() {
		String line;
		try {
			line = pklfile.readLine();
			while (line != null) {
				if (line.length() > 0) {
					String[] dataArray = line.split(" ");
					if (dataArray.length == 3) {
						// A new header means the pending spectrum is complete; it is returned
						// after the new one is set up.
						if (tempSpectrum != null) {
							tempSpectrum.finish();
							Spectrum spectrum = tempSpectrum;

							tempSpectrum = new Spectrum();
							double precursor;
							int charge;
							try {
								// Only fields 0 and 2 are used; the middle field is ignored.
								precursor = Double.parseDouble(dataArray[0]);
								charge = Integer.parseInt(dataArray[2]);
							} catch (NumberFormatException e) {
								precursor = 0;
								charge = 0;
							}
							tempSpectrum.setMass(precursor);
							tempSpectrum.setCharge(charge);
							tempSpectrum.setScan(String.valueOf(specCount++));

							return spectrum;

						} else {
							tempSpectrum = new Spectrum();
							double precursor;
							int charge;
							try {
								precursor = Double.parseDouble(dataArray[0]);
								charge = Integer.parseInt(dataArray[2]);
							} catch (NumberFormatException e) {
								precursor = 0;
								charge = 0;
							}
							tempSpectrum.setMass(precursor);
							tempSpectrum.setCharge(charge);
							tempSpectrum.setScan(String.valueOf(specCount++));
						}

					} else if (dataArray.length == 2) {
						double mass = 0, intensity = 0;
						try {
							mass = Double.parseDouble(dataArray[0]);
							intensity = Double.parseDouble(dataArray[1]);
						} catch (NumberFormatException e) {
						}
						if (mass > 0) {
							// Peaks are added to the pending spectrum, which belongs to the most
							// recent header.
							tempSpectrum.addEntry(mass, intensity);
						}
					}

				}
				line = pklfile.readLine();
			}
			if (tempSpectrum != null) {
				// At end of file the pending spectrum is finished and returned.
				tempSpectrum.finish();
				return tempSpectrum;
			}

		} catch (Exception e) {
			MessageWindow.showMessageDialog("Error in PKL File. " + e + " ",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		return tempSpectrum;
	}

	static boolean isReady() {
		boolean ready = false;
		try {
			// Returns false when no file is open, because the exception is swallowed.
			ready = pklfile.ready();
		} catch (Exception e) {
		}
		return ready;
	}

	static void closePKL() {
		try {
			pklfile.close();
		} catch (Exception e) {
		}
	}

}
