/*
 * Swing settings page for display and startup options. It loads its values from Settings in the
 * constructor and returns edited values through getters. Each digit getter parses its field on
 * every call and returns a fixed default (3, 1 or 2) when the text is not an integer. The two
 * site-numbering radio buttons share one ButtonGroup, so choosing one clears the other.
 */
package GUI;

import Main.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class SettingsPanel6 extends JPanel {
	private static final long serialVersionUID = 8403558453151508222L;
	private JTextField fieldDigitsMS;
	private JTextField fieldDigitsMSMS;
	private JTextField fieldDigitsDeviation;
	private JCheckBox checkForUpdatesOnStartupBox;
	/**
	 * Both site buttons are set from the same Settings flag, one to its value and one to its
	 * negation, so exactly one starts selected.
	 */
	private JRadioButton siteProtein;
	private JRadioButton sitePeptide;
	private ButtonGroup group;

	public boolean getCheckForUpdatesOnStartup() {
		return checkForUpdatesOnStartupBox.isSelected();
	}

	/**
	 * True when protein numbering is chosen; false means the peptide button is selected.
	 */
	public boolean getSiteProtein() {
		return siteProtein.isSelected();
	}

	public int getDigitsMS() {
		int out;
		try {
			// Empty or non-integer text, such as "2.5", falls back to 3; the two getters below do
			// the same with 1 and 2.
			out = Integer.parseInt(fieldDigitsMS.getText());
		} catch (NumberFormatException e) {
			out = 3;
		}
		return out;
	}

	public int getDigitsMSMS() {
		int out;
		try {
			out = Integer.parseInt(fieldDigitsMSMS.getText());
		} catch (NumberFormatException e) {
			out = 1;
		}
		return out;
	}

	public int getDigitsDeviation() {
		int out;
		try {
			out = Integer.parseInt(fieldDigitsDeviation.getText());
		} catch (NumberFormatException e) {
			out = 2;
		}
		return out;
	}

	public SettingsPanel6() {
		fieldDigitsMS = new JTextField(10);
		fieldDigitsMSMS = new JTextField(10);
		fieldDigitsDeviation = new JTextField(10);

		checkForUpdatesOnStartupBox = new JCheckBox("");
		siteProtein = new JRadioButton("");
		sitePeptide = new JRadioButton("");
		group = new ButtonGroup();

		fieldDigitsMS.setText(String.valueOf(Settings.getDigitsMS()));
		fieldDigitsMSMS.setText(String.valueOf(Settings.getDigitsMSMS()));
		fieldDigitsDeviation.setText(String.valueOf(Settings.getDigitsDeviation()));

		checkForUpdatesOnStartupBox.setSelected(Settings.getCheckForUpdateOnStartup());

		setLayout(new GridBagLayout());

		group.add(sitePeptide);
		group.add(siteProtein);
		// Both buttons join the group before they are set, so selecting one deselects the other
		// and at most one stays chosen.
		siteProtein.setSelected(Settings.getSiteProtein());
		sitePeptide.setSelected(!Settings.getSiteProtein());

		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(10, 10, 10, 10);
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 3;
		add(Box.createGlue(), gc);
		gc.gridwidth = 1;
		// Labels go in column 0, right aligned, with each control in column 1 on the same row;
		// deviation digits come first, then MS and MSMS digits.
		gc.anchor = GridBagConstraints.LINE_END;
		gc.insets = new Insets(10, 10, 10, 10);
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.gridx = 0;
		gc.gridy = 1;
		add(new JLabel("Digits of Deviations (ppm):"), gc);
		gc.gridy = 2;
		add(new JLabel("Digits of MS Data:"), gc);
		gc.gridy = 3;
		add(new JLabel("Digits of MSMS Data:"), gc);
		gc.gridy = 4;
		add(new JLabel("Automatically check for updates"), gc);

		gc.gridy = 5;
		add(new JLabel("Site numbering as in proteins"), gc);

		gc.gridy = 6;
		add(new JLabel("Site numbering as in peptides"), gc);

		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.0;
		gc.weighty = 0.0;

		gc.gridx = 1;
		gc.gridy = 1;
		add(fieldDigitsDeviation, gc);
		gc.gridy = 2;
		add(fieldDigitsMS, gc);
		gc.gridy = 3;
		add(fieldDigitsMSMS, gc);
		gc.gridy = 4;
		add(checkForUpdatesOnStartupBox, gc);
		gc.gridy = 5;
		add(siteProtein, gc);
		gc.gridy = 6;
		add(sitePeptide, gc);

		// The glue in row 7 takes the spare vertical space so the rows stay packed at the top,
		// below the empty glue row 0.
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.VERTICAL;
		gc.gridx = 0;
		gc.gridy = 7;
		gc.gridwidth = 3;
		add(Box.createGlue(), gc);
		gc.insets = null;
		gc.fill = GridBagConstraints.NONE;

	}

	public String getTitle() {
		return "other";
	}
}
