/*
 * Streams proteins from a FASTA file one per call. The reader and a read-ahead header live in
 * static fields, so only one file can be open at a time. The intended order is openFasta, then
 * getNextProtein while isReady returns true, then closeFasta. Each sequence is passed to
 * Settings.checkSequence, and a non-null result shows a dialog and yields null instead of a
 * protein.
 */
package FileHandler;

import GUI.MessageWindow;

import Main.Settings;

import Molecules.Protein;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JOptionPane;

public class FastaHandler {

	private static BufferedReader fastafile;
	/**
	 * Header line of the protein currently being collected; it is carried over between calls
	 * because the next header is only seen after the current sequence ends.
	 */
	private static String name;

	public static void openFasta(String file) {
		try {
			fastafile = new BufferedReader(new FileReader(file));
			name = null;
		} catch (Exception e) {
			MessageWindow.showMessageDialog("Error opening fasta file" + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static Protein getNextProtein() {
		String line;
		Protein tempProtein = new Protein("none", "none");

		try {
			line = fastafile.readLine();
			StringBuilder sequence = new StringBuilder();

			while (line != null) {
				// Any line containing '>' anywhere is treated as a header.
				if (line.contains(">")) {
					// The first header of the file only starts a protein; its sequence lines are
					// collected next.
					if (name != null) {
						String unknownAA = Settings.checkSequence(sequence.toString());
						if (unknownAA != null) {
							MessageWindow.showMessageDialog("Unknown amino acid(s) in Fasta File: '" + unknownAA,
									"Error", JOptionPane.ERROR_MESSAGE);
							return null;
						}
						tempProtein.setName(name);
						// Keeps the newly read header so the next call continues with that
						// protein's sequence lines.
						name = line;
						tempProtein.setSequence(sequence.toString());
						return tempProtein;
					} else {
						name = line;
					}

				} else {
					sequence.append(line);
				}
				line = fastafile.readLine();
			}
			// At end of file the last protein is returned with the lines gathered so far.
			tempProtein.setName(name);
			String unknownAA = Settings.checkSequence(sequence.toString());
			if (unknownAA != null) {
				MessageWindow.showMessageDialog(
						"Unknown amino acid(s) in Fasta File: '"
								+ unknownAA,
						"Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			tempProtein.setSequence(sequence.toString());
			return tempProtein;

		} catch (Exception e) {
			e.printStackTrace();
			MessageWindow.showMessageDialog("Error in Fasta File. " + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		// After a read error the placeholder protein named "none" is returned.
		return tempProtein;
	}

	public static boolean isReady() {
		boolean ready = false;
		try {
			ready = fastafile.ready();
		} catch (Exception e) {
			MessageWindow.showMessageDialog("Fasta File is not ready " + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		return ready;
	}

	public static void closeFasta() {
		try {
			fastafile.close();
		} catch (Exception e) {
			MessageWindow.showMessageDialog(
					"Fasta File could not be closed" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
