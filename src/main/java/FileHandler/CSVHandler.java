/*
 * Reads a semicolon-separated text file into a list holding one string array per line, and shows
 * open or read failures in an error dialog.
 */
package FileHandler;

import Central.Core;

import GUI.MessageWindow;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

import javax.swing.JOptionPane;

public class CSVHandler {

	public static Vector<String[]> loadSettings(String file) {
		BufferedReader settingsfile = null;
		Vector <String[]> outPut = new Vector<String[]>(); 
		String line;
		try {
			settingsfile = new BufferedReader(new FileReader(file));
		} catch (Exception e) {
			MessageWindow.showMessageDialog("Error opening CSV-File " + e, "Error", JOptionPane.ERROR_MESSAGE);
			// If the file cannot be opened, the result is an empty list.
			return outPut;
		}
		try {
			line = settingsfile.readLine();
			while (line != null) {
				// String.split drops trailing empty fields, so "a;b;;" becomes two elements.
				outPut.add(line.split(";"));
				line = settingsfile.readLine();
			}
		} catch (Exception e) {
			System.out.println(Core.getDate() + "Error");
			MessageWindow.showMessageDialog("Error in CSV-File" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		// Lines read before a read error are still returned.
		try {
			settingsfile.close();
		} catch (Exception e) {
		}

		return outPut;
	}
}
