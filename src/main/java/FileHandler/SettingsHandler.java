/*
 * Opens the settings file and passes its stream to ResultHandler.readSettings. A missing file
 * produces an error dialog, or a console line when there is no display.
 */
package FileHandler;

import GUI.MessageWindow;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

/**
 * Loads a settings file (.ssf).
 */
public class SettingsHandler {

	public static void loadSettings(String file) {
		try {
			ResultHandler.readSettings(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			MessageWindow.showMessageDialog("Error loading settings file: " + file, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
