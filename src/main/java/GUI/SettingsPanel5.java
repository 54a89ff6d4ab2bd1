/*
 * Swing settings page that loads its starting values from the static Settings getters in the
 * constructor and returns edited values through public getters. Each numeric getter parses its
 * text field on every call and falls back to a fixed default when the text is not a number, so
 * callers never see a parse exception. Ion types are passed as a string with one letter per
 * checked box. The loss mode is the selected radio button's action command mapped to 1 to 3, and
 * the scoring depth is the slider value 0 to 4. The constructor creates and fills the controls
 * first, then lays them out with one shared GridBagConstraints object.
 */
package GUI;

import Main.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsPanel5 extends JPanel {
	private static final long serialVersionUID = 8403558453151508222L;

	private JTextField fieldMs1;
	private JTextField fieldMs2;
	private JTextField fieldLow;
	private JTextField fieldUpper;
	private JTextField fieldSnRatio;
	private JCheckBox aBox;
	private JCheckBox bBox;
	private JCheckBox cBox;
	private JCheckBox xBox;
	private JCheckBox yBox;
	private JCheckBox zBox;
	private JCheckBox wBox;
	private JCheckBox vBox;
	private JTextField fieldScoreCutOff;
	/**
	 * Index 0 is "Da" and index 1 is "ppm"; getMS2Unit and the constructor both depend on this
	 * order.
	 */
	private JComboBox<String> comboBox;
	private JTextField fieldLoss;
	private JTextField fieldSpecific;
	private JCheckBox specificLoss;
	private JSlider scoreSlider;
	/**
	 * Text label kept in step with scoreSlider by a change listener, always showing getScoreString
	 * for the current slider value.
	 */
	private JLabel scoreSettings;
	private JCheckBox preScore;
	/**
	 * Holds the three neutral-loss radio buttons, so at most one is selected, and getLossSetting
	 * reads the selected button's action command.
	 */
	private ButtonGroup group;

	public boolean getMS2Unit() {
		// Returns true only for "ppm" at index 1; "Da" at index 0 gives false.
		if (comboBox.getSelectedIndex() == 0) {
			return false;
		} else {
			return true;
		}
	}

	public double getScoreCutOff() {
		double out;
		try {
			// Empty or non-numeric text throws NumberFormatException and yields 0.0 here; the
			// getters below use the same pattern with their own defaults.
			out = Double.parseDouble(fieldScoreCutOff.getText());
		} catch (NumberFormatException e) {
			out = 0.0;
		}
		return out;
	}

	public double getPrecisionMS1() {
		double out;
		try {
			out = Double.parseDouble(fieldMs1.getText());
		} catch (NumberFormatException e) {
			// Text that does not parse, such as "abc", gives 3.0 instead of an error.
			out = 3.0;
		}
		return out;
	}

	public double getPrecisionMS2() {
		double out;
		try {
			out = Double.parseDouble(fieldMs2.getText());
		} catch (NumberFormatException e) {
			out = 0.8;
		}
		return out;
	}

	public double getLow() {
		double out;
		try {
			out = Double.parseDouble(fieldLow.getText());
		} catch (NumberFormatException e) {
			out = 200.0;
		}
		return out;
	}

	public double getUpper() {
		double out;
		try {
			out = Double.parseDouble(fieldUpper.getText());
		} catch (NumberFormatException e) {
			out = 5000.0;
		}
		return out;
	}

	public double getSnRatio() {
		double out;
		try {
			out = Double.parseDouble(fieldSnRatio.getText());
		} catch (NumberFormatException e) {
			out = 2.0;
		}
		return out;
	}

	/**
	 * 
	 * @return returns a String representing the chosen ion types
	 */
	public String getIonType() {
		// Letters are appended in the fixed order a, b, c, x, y, z, w, v, so checking y and b
		// gives "by", and no checked box gives an empty string. wBox is labelled z' and vBox z'',
		// but they add 'w' and 'v'.
		StringBuilder ionType = new StringBuilder();
		if (aBox.isSelected()) {
			ionType.append('a');
		}
		if (bBox.isSelected()) {
			ionType.append('b');
		}
		if (cBox.isSelected()) {
			ionType.append('c');
		}
		if (xBox.isSelected()) {
			ionType.append('x');
		}
		if (yBox.isSelected()) {
			ionType.append('y');
		}
		if (zBox.isSelected()) {
			ionType.append('z');
		}
		if (wBox.isSelected()) {
			ionType.append('w');
		}
		if (vBox.isSelected()) {
			ionType.append('v');
		}
		return ionType.toString();
	}

	/**
	 * @return returns the selected loss setting. 1=no neutral loss 2= neutral loss of
	 *         identified fragments 3=neutral loss of all
	 */
	public int getLossSetting() {
		// Maps the action commands set in the constructor ("no", "identified", "all") to 1, 2 and
		// 3; any other command falls back to 2.
		switch (group.getSelection().getActionCommand()) {
		case "no":
			return 1;
		case "identified":
			return 2;

		case "all":
			return 3;
		default:
			return 2;
		}
	}

	public int getMaxLosses() {
		int out;
		try {
			out = Integer.parseInt(fieldLoss.getText());
		} catch (NumberFormatException e) {
			// Unlike the other numeric getters, this one also writes "0" back into the field on
			// bad input, so the panel shows the value that was returned.
			fieldLoss.setText("0");
			out = 0;
		}
		return out;
	}

	public String getSpecificLoss() {
		// Returns the raw text without parsing. The field is editable only while specificLoss is
		// checked, but its text is returned either way.
		return fieldSpecific.getText();
	}

	public boolean getIncludeSpecific() {
		return specificLoss.isSelected();
	}

	public boolean getPreScore() {
		return preScore.isSelected();
	}

	public int getScoreSetting() {
		return scoreSlider.getValue();
	}

	public String getScoreString() {
		// The slider range is 0 to 4, so value 4 reaches the default branch and gives "slow,
		// precise scoring".
		switch (scoreSlider.getValue()) {
		case 0:
			return "no scoring";
		case 1:
			return "simple, very fast scoring";
		case 2:
			return "standard scoring";
		case 3:
			return "slow, more acurate scoring";
		default:
			return "slow, precise scoring";
		}
	}

	public SettingsPanel5() {
		// The controls are created before anything else so that the Settings values and listeners
		// below can refer to them.
		group = new ButtonGroup();
		scoreSlider = new JSlider();
		scoreSettings = new JLabel();
		fieldMs1 = new JTextField(10);
		fieldMs2 = new JTextField(10);
		fieldLow = new JTextField(10);
		fieldUpper = new JTextField(10);
		fieldSnRatio = new JTextField(10);
		aBox = new JCheckBox("a");
		bBox = new JCheckBox("b");
		cBox = new JCheckBox("c");
		xBox = new JCheckBox("x");
		yBox = new JCheckBox("y");
		zBox = new JCheckBox("z");
		wBox = new JCheckBox("z'");
		vBox = new JCheckBox("z''");
		fieldScoreCutOff = new JTextField(10);
		String[] entries = { "Da", "ppm" };
		comboBox = new JComboBox<String>(entries);
		fieldLoss = new JTextField(10);
		fieldSpecific = new JTextField(10);

		// set values
		if (!Settings.getMS2Unit()) {
			comboBox.setSelectedIndex(0);
		} else {
			comboBox.setSelectedIndex(1);
		}

		fieldMs1.setText(String.valueOf(Settings.getPrecisionMS()));
		fieldMs2.setText(String.valueOf(Settings.getPrecisionMS2()));
		fieldLow.setText(String.valueOf(Settings.getMinMass()));
		fieldUpper.setText(String.valueOf(Settings.getMaxMass()));
		fieldSnRatio.setText(String.valueOf(Settings.getSnRatio()));
		String ionType = Settings.getIonType();
		// Each box is set by whether its letter appears anywhere in the stored string, which
		// reverses getIonType: "byz" checks b, y and z and clears the rest.
		if (ionType.contains("a")) {
			aBox.setSelected(true);
		} else {
			aBox.setSelected(false);
		}
		if (ionType.contains("b")) {
			bBox.setSelected(true);
		} else {
			bBox.setSelected(false);
		}
		if (ionType.contains("c")) {
			cBox.setSelected(true);
		} else {
			cBox.setSelected(false);
		}
		if (ionType.contains("x")) {
			xBox.setSelected(true);
		} else {
			xBox.setSelected(false);
		}
		if (ionType.contains("y")) {
			yBox.setSelected(true);
		} else {
			yBox.setSelected(false);
		}
		if (ionType.contains("z")) {
			zBox.setSelected(true);
		} else {
			zBox.setSelected(false);
		}
		if (ionType.contains("w")) {
			wBox.setSelected(true);
		} else {
			wBox.setSelected(false);
		}
		if (ionType.contains("v")) {
			vBox.setSelected(true);
		} else {
			vBox.setSelected(false);
		}

		fieldLoss.setText(String.valueOf(Settings.getMaxLosses()));
		fieldSpecific.setText(Settings.getSpecificLoss());

		scoreSlider.setMinimum(0);
		scoreSlider.setMaximum(4);
		// The value is set before the listener is attached, so no change event fires for it, and
		// the label has to be filled by a direct call afterwards.
		scoreSlider.setValue(Settings.getScoreDepth());
		scoreSlider.setMinorTickSpacing(1);
		scoreSlider.setPaintTicks(true);
		scoreSlider.setSnapToTicks(true);
		scoreSlider.setPaintLabels(true);
		scoreSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				// Refreshes the description on every slider change, including intermediate values
				// while dragging.
				scoreSettings.setText(getScoreString());
			}
		});
		// Needed because setValue ran before the listener existed; without this call the label
		// would stay empty until the slider first moves.
		scoreSettings.setText(getScoreString());
		preScore = new JCheckBox("");
		preScore.setSelected(Settings.getPreScore());
		fieldScoreCutOff.setText(String.valueOf(Settings.getScoreCutOff()));

		JRadioButton noLoss = new JRadioButton("no neutral loss");
		JRadioButton identifiedLoss = new JRadioButton("neutral loss of identified fragments");
		JRadioButton allLoss = new JRadioButton("neutral loss of all fragments");
		specificLoss = new JCheckBox("specific Loss");
		specificLoss.setSelected(Settings.getIncludeSpecific());
		// The editable state starts from the same Settings flag as the checkbox and is then
		// toggled by the listener below.
		fieldSpecific.setEditable(Settings.getIncludeSpecific());
		specificLoss.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fieldSpecific.setEditable(specificLoss.isSelected());
			}
		});

		noLoss.setActionCommand("no");
		identifiedLoss.setActionCommand("identified");
		allLoss.setActionCommand("all");
		group.add(noLoss);
		group.add(identifiedLoss);
		group.add(allLoss);
		// The selection is cleared, then set from the stored loss setting; a value other than 1, 2
		// or 3 leaves no button selected.
		group.clearSelection();
		int lossSetting = Settings.getLossSetting();
		switch (lossSetting) {
		case 1:
			noLoss.setSelected(true);
			break;
		case 2:
			identifiedLoss.setSelected(true);
			break;
		case 3:
			allLoss.setSelected(true);
			break;
		default:
			break;
		}

		// -------------------
		setLayout(new GridBagLayout());
		// One constraints object is reused for every add, so each field keeps its last value until
		// it is reassigned, and the order of assignments decides each component's cell, weight and
		// alignment.
		GridBagConstraints gc;
		gc = new GridBagConstraints();

		JPanel boxPanel = new JPanel();
		boxPanel.setLayout(new GridBagLayout());
		// The ion-type grid has two rows of four boxes: a, b, c and z' on top, and x, y, z and z''
		// below.
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.gridx = 0;
		gc.gridy = 0;

		boxPanel.add(aBox, gc);
		gc.gridx = 1;
		boxPanel.add(bBox, gc);
		gc.gridx = 2;
		boxPanel.add(cBox, gc);
		gc.gridx = 3;
		boxPanel.add(wBox, gc);
		gc.gridx = 0;
		gc.gridy = 1;
		boxPanel.add(xBox, gc);
		gc.gridx = 1;
		boxPanel.add(yBox, gc);
		gc.gridx = 2;
		boxPanel.add(zBox, gc);
		gc.gridx = 3;
		boxPanel.add(vBox, gc);

		// ---------------- MS data
		gc.insets = new Insets(10, 10, 10, 10);
		// Main grid: labels in column 0, right aligned; inputs in column 1, stretched
		// horizontally; unit labels and the unit combo box in column 3; a separator in column 4;
		// the loss controls in columns 5 to 7.
		gc.weightx = 1.0;
		gc.weighty = 0.0;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 3;
		add(Box.createGlue(), gc);
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.LINE_END;
		gc.insets = new Insets(10, 10, 10, 10);
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.gridx = 0;
		gc.gridy = 1;
		add(new JLabel("Precursor precision:"), gc);
		gc.gridy = 2;
		add(new JLabel("Fragment ion precision:"), gc);
		gc.gridy = 3;
		add(new JLabel("Lower mass limit:"), gc);
		gc.gridy = 4;
		add(new JLabel("Upper mass limit:"), gc);
		gc.gridy = 5;
		add(new JLabel("S/N ratio:"), gc);
		gc.gridy = 6;
		add(new JLabel("Ion types:"), gc);
		gc.gridy = 7;
		add(new JLabel("Apply pre-score:"), gc);
		gc.gridy = 8;
		add(new JLabel("Score Threshold:"), gc);
		gc.gridy = 9;
		add(new JLabel("Score settings:"), gc);
		gc.gridwidth = 2;
		gc.gridy = 10;
		// scoreSettings spans columns 0 and 1 on row 10, directly under the slider row.
		add(scoreSettings, gc);
		gc.gridwidth = 1;

		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 10.0;
		gc.weighty = 0.0;
		gc.gridx = 1;
		gc.gridy = 1;
		add(fieldMs1, gc);
		gc.gridy = 2;
		add(fieldMs2, gc);
		gc.gridy = 3;
		add(fieldLow, gc);
		gc.gridy = 4;
		add(fieldUpper, gc);
		gc.gridy = 5;
		add(fieldSnRatio, gc);
		gc.gridy = 6;
		// The ion-type panel spans three columns, giving its four boxes per row enough width.
		gc.gridwidth = 3;
		add(boxPanel, gc);
		gc.gridwidth = 1;
		gc.gridy = 7;
		add(preScore, gc);
		gc.gridy = 8;
		add(fieldScoreCutOff, gc);
		gc.gridy = 9;
		add(scoreSlider, gc);

		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.weightx = 0.5;
		gc.weighty = 0.0;
		gc.gridx = 3;
		gc.gridy = 1;
		// Precursor precision is always labelled ppm, while fragment precision uses the combo box
		// to choose Da or ppm.
		add(new JLabel("ppm"), gc);
		gc.gridy = 2;
		add(comboBox, gc);
		gc.gridy = 3;
		add(new JLabel("Da"), gc);
		gc.gridy = 4;
		add(new JLabel("Da"), gc);

		// ------------ neutral loss setting
		gc.gridheight = 12;
		// The separator spans rows 0 to 11, so it runs the full height between the mass settings
		// and the loss settings.
		gc.gridx = 4;
		gc.gridy = 0;
		gc.fill = GridBagConstraints.VERTICAL;
		add(new JSeparator(SwingConstants.VERTICAL), gc);
		gc.fill = GridBagConstraints.NONE;

		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.weightx = 1.0;
		gc.gridx = 5;
		gc.gridy = 1;
		add(new JLabel("losses:"), gc);
		gc.gridwidth = 2;
		gc.gridx = 6;
		gc.gridy = 1;
		add(noLoss, gc);
		gc.gridy = 2;
		add(identifiedLoss, gc);
		gc.gridy = 3;
		add(allLoss, gc);

		gc.gridwidth = 1;
		gc.gridy = 4;
		// The maximum-loss field and the specific-loss field sit in column 7, beside these labels
		// on rows 4 and 5.
		add(new JLabel("Max. Losses"), gc);
		gc.gridy = 5;
		add(specificLoss, gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 2.0;
		gc.gridx = 7;
		gc.gridy = 4;
		add(fieldLoss, gc);
		gc.gridy = 5;
		add(fieldSpecific, gc);
		// --------------

		// spacer
		gc.fill = GridBagConstraints.NONE;
		// The glue in row 11 takes all spare vertical space (weighty 1), which keeps the controls
		// at the top when the panel grows.
		gc.weightx = 10;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.VERTICAL;
		gc.gridx = 0;
		gc.gridy = 11;
		gc.gridwidth = 3;
		add(Box.createGlue(), gc);
		gc.insets = null;
		gc.fill = GridBagConstraints.NONE;
	}

	public String getTitle() {
		return "Mass Comparison";
	}
}
