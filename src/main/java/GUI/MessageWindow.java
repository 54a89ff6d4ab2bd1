package GUI;

import Central.Core;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Shows a message dialog, or prints the message where there is no display (batch runs).
 */
public class MessageWindow {

	public static void showMessageDialog(String message, String title, int messageType) {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(Core.getDate() + title + ": " + message);
		} else {
			JOptionPane.showMessageDialog(null, message, title, messageType);
		}
	}
}
