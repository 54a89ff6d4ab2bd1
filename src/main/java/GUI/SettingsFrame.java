/*
 * Dialog with six settings tabs that loads a settings file into the global Settings before
 * building its panels. On OK it copies every panel's values back into Settings and writes them to
 * the file set by setStandardSettings. Its ButtonPanel reports OK, Cancel, Load and Save: Load
 * replaces this dialog with a new one for a chosen file, and Save writes the current values to a
 * chosen .ssf file while the dialog stays open. getStatus tells the caller how the dialog ended.
 */
package GUI;

import Filter.SettingsFilter;

import Main.Settings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
class SettingsFrame extends JDialog {
	/**
	 * Static target file for OK, shared by every SettingsFrame, including those opened through
	 * Load.
	 */
	private static String standardSettings;

	static void setStandardSettings(String file) {
		standardSettings = file;
	}

	// setup Frame
	// Add SettingsPanels
	private static final long serialVersionUID = -3098199046429878039L;
	private SettingsPanel1 panel1;
	private SettingsPanel2 panel2;
	private SettingsPanel3 panel3;
	private SettingsPanel4 panel4;
	private SettingsPanel5 panel5;
	private SettingsPanel6 panel6;

	/**
	 * 1 after OK and 2 after Cancel; closing through Load or the window leaves it at 0.
	 */
	private int status = 0;

	public int getStatus() {
		return status;
	}

	/**
	 * Writes the panel values into the global Settings first and saves only afterwards, so the
	 * file holds what the panels show; the in-memory settings also change when this is called for
	 * Save.
	 */
	private void saveSettings(final String settingsFile) {
		Settings.setMaxMass(panel5.getUpper());
		Settings.setMinMass(panel5.getLow());
		Settings.setPrecisionMS(panel5.getPrecisionMS1());
		Settings.setPrecisionMS2(panel5.getPrecisionMS2());
		Settings.setMS2Unit(panel5.getMS2Unit());
		Settings.setSnRatio(panel5.getSnRatio());
		Settings.setUsedXl(panel4.getUsedXl());
		Settings.setMinPepLength(panel2.getMinPepLength());
		Settings.setMaxPepLength(panel2.getMaxPepLength());
		Settings.setUnspecificDigest(panel2.getUnspecificDigest());
		Settings.sites = panel2.getProteaseSite();
		Settings.codeVector = panel1.getAminoAcids();
		Settings.modVector = panel3.getVariableModification();
		Settings.statVector = panel3.getStaticModification();
		Settings.xLinkerVector = panel4.getCrossLinkers();
		Settings.setIonType(panel5.getIonType());
		Settings.setDigitsDeviation(panel6.getDigitsDeviation());
		Settings.setDigitsMS(panel6.getDigitsMS());
		Settings.setDigitsMSMS(panel6.getDigitsMSMS());
		Settings.setScoreDepth(panel5.getScoreSetting());
		Settings.setScoreCutOff(panel5.getScoreCutOff());
		Settings.setPreScore(panel5.getPreScore());
		Settings.setIncludeSpecific(panel5.getIncludeSpecific());
		Settings.setLossSetting(panel5.getLossSetting());
		Settings.setSpecificLoss(panel5.getSpecificLoss());
		Settings.setMaxLosses(panel5.getMaxLosses());
		Settings.setCheckForUpdateOnStartup(panel6.getCheckForUpdatesOnStartup());
		Settings.setSiteProtein(panel6.getSiteProtein());
		
		
		Settings.save(settingsFile);
	}

	SettingsFrame(final String settingsFile) {

		setTitle("Settings");
		Dimension size = new Dimension();
		size.width = 700;
		size.height = 580;
		setSize(size);
		setMinimumSize(size);

		// Settings is filled from the given file before any panel is created.
		Settings.load(settingsFile);

		// Add panels
		panel1 = new SettingsPanel1();
		panel2 = new SettingsPanel2();
		panel3 = new SettingsPanel3();
		panel4 = new SettingsPanel4();
		panel5 = new SettingsPanel5();
		panel6 = new SettingsPanel6();

		ButtonPanel buttons = new ButtonPanel();

		JTabbedPane tabPane = new JTabbedPane(JTabbedPane.TOP,
				JTabbedPane.SCROLL_TAB_LAYOUT);
		tabPane.addTab(panel1.getTitle(), panel1);
		tabPane.addTab(panel2.getTitle(), panel2);
		tabPane.addTab(panel3.getTitle(), panel3);
		tabPane.addTab(panel4.getTitle(), panel4);
		tabPane.addTab(panel5.getTitle(), panel5);
		tabPane.addTab(panel6.getTitle(), panel6);
		Container c = getContentPane();
		c.add(tabPane, BorderLayout.CENTER);
		c.add(buttons, BorderLayout.SOUTH);

		// Listener to the button panel
		buttons.addButtonListener(new ButtonPanel.ButtonListener() {
			@Override
			public void buttonEventOccurred(ButtonPanel.ButtonEvent event) {

				// The event source is compared with caption strings, so ButtonPanel's events carry
				// the pressed caption as their source.
				if (event.getSource().equals("OK")) {
					saveSettings(standardSettings);
					status = 1;
					close();

				}
				if (event.getSource().equals("Cancel")) {
					status = 2;
					close();
				}
				if (event.getSource().equals("Load")) {
					final SettingsFilter settingsFilter = new SettingsFilter();
					JFileChooser fc1 = new JFileChooser(
							Settings.getProperty("DIR"));
					fc1.setFileFilter(settingsFilter);
					int returnVal = fc1.showOpenDialog(SettingsFrame.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						String settingsFile = fc1.getSelectedFile()
								.getAbsolutePath();
						if (settingsFile != null) {
							// This dialog is disposed and a new one loads the chosen file; the new
							// dialog is not modal, so showing it does not block here, and this
							// one's status stays unchanged.
							close();
							SettingsFrame frame = new SettingsFrame(
									settingsFile);
							frame.setVisible(true);
						}
					}

				}
				if (event.getSource().equals("Save")) {
					final SettingsFilter settingsFilter = new SettingsFilter();
					JFileChooser fc1 = new JFileChooser(
							Settings.getProperty("DIR"));
					fc1.setFileFilter(settingsFilter);
					int returnVal = fc1.showSaveDialog(SettingsFrame.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						String settingsFile = fc1.getSelectedFile()
								.getAbsolutePath();
						// The check ignores case: "run" becomes "run.ssf", while "run.SSF" is kept
						// as is.
						if (!settingsFile.toLowerCase().endsWith(".ssf"))
							settingsFile = settingsFile + ".ssf";

						if (settingsFile != null) {
							// Unlike OK, Save leaves the dialog open and does not change status.
							saveSettings(settingsFile);

						}
					}

				}

			}
		});

	}

	private void close() {
		dispose();
	}
}
