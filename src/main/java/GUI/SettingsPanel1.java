/*
 * Shows and edits the amino-acid list as a table whose model reads Settings.codeVector directly,
 * so every add, remove or cell edit changes that shared vector in place. Add asks for name, code
 * and composition, and checks the code and composition before appending. The static helpers
 * addTable, askFields and checkComposition are also used by other settings panels.
 */
package GUI;

import Main.Settings;

import Molecules.Aminoacid;
import Molecules.Molecule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Panel for viewing and changing amino acids (and the terminal groups)
 */
class SettingsPanel1 extends JPanel {

	private static final long serialVersionUID = 5817370465829144121L;
	/**
	 * This is the same Vector object as Settings.codeVector, not a copy, and getAminoAcids returns
	 * it too.
	 */
	private Vector<Aminoacid> aminoAcids = Settings.codeVector;
	private AminoacidModel model = new AminoacidModel();
	private JTable table = new JTable(model);

	public Vector<Aminoacid> getAminoAcids() {
		return aminoAcids;
	}

	public SettingsPanel1() {
		setBorder(BorderFactory.createTitledBorder("Amino acids"));
		table.setAutoCreateRowSorter(true);
		JButton addBtn = new JButton("Add");
		JButton remBtn = new JButton("Remove");
		addBtn.addActionListener(e -> {
			String[] values = askFields(this, "Add amino acid", "Name", "Code", "Composition");
			// values is null on cancel or an empty name. The code must be exactly one character,
			// which becomes the amino acid's code.
			if (values != null && checkCode(values[1]) && checkComposition(values[2])) {
				aminoAcids.add(new Aminoacid(values[0], values[1].charAt(0), values[2]));
				model.fireTableDataChanged();
			}
		});
		remBtn.addActionListener(e -> {
			if (table.getSelectedRow() >= 0) {
				// The row sorter lets view order differ from model order. Without this conversion,
				// a sorted table would remove the wrong amino acid.
				aminoAcids.remove(table.convertRowIndexToModel(table.getSelectedRow()));
				model.fireTableDataChanged();
			}
		});
		addTable(this, table, addBtn, remBtn);
	}

	public String getTitle() {
		return "Amino acids";
	}

	/**
	 * Lays out a settings table with its buttons below it
	 */
	static void addTable(JPanel panel, JTable table, JButton... buttons) {
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		for (JButton button : buttons) {
			buttonPanel.add(button);
		}
		panel.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Asks for the given values in a dialog; null if the user cancels or leaves the first one empty
	 */
	static String[] askFields(Component parent, String title, String... labels) {
		// The grid has one row per label, with the label on the left and its field on the right.
		JPanel panel = new JPanel(new GridLayout(labels.length, 2, 5, 5));
		JTextField[] fields = new JTextField[labels.length];
		for (int i = 0; i < labels.length; i++) {
			fields[i] = new JTextField(15);
			panel.add(new JLabel(labels[i]));
			panel.add(fields[i]);
		}
		// Only the first field must be non-empty. The other fields may come back as empty strings,
		// and all values are trimmed.
		if (JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION
				|| fields[0].getText().trim().isEmpty()) {
			return null;
		}
		String[] values = new String[labels.length];
		for (int i = 0; i < labels.length; i++) {
			values[i] = fields[i].getText().trim();
		}
		return values;
	}

	/**
	 * Molecule marks a composition it cannot read with the mass 1 or 2
	 */
	static boolean checkComposition(String composition) {
		// Empty input is rejected before a Molecule is built. Any mass at or below 2 shows the
		// error dialog and returns false.
		if (composition.isEmpty() || new Molecule(composition).getMass() <= 2) {
			MessageWindow.showMessageDialog("Error in composition '" + composition + "'. Use element codes with counts, e.g. C6H12O2",
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	private static boolean checkCode(String code) {
		if (code.length() != 1) {
			MessageWindow.showMessageDialog("Error changing amino acid. The code has to be one character",
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * getRowCount reads the vector's size live, so every change to aminoAcids must be followed by
	 * a fire call to refresh the table.
	 */
	private class AminoacidModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] columns = { "Name", "Code", "Composition", "Mass" };

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public int getRowCount() {
			return aminoAcids.size();
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Aminoacid aa = aminoAcids.get(rowIndex);
			switch (columnIndex) {
			case 0: return aa.getName();
			case 1: return aa.getCode();
			case 2: return aa.getElementCode();
			// The Mass column is derived from the composition and cannot be edited.
			default: return aa.getRealMass();
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex < 3;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// JTable passes the model row here. The amino acid is rebuilt from its current name,
			// code and composition with one field replaced, then stored at the same index. An
			// empty name is ignored, and an invalid code or composition leaves the row unchanged.
			Aminoacid aa = aminoAcids.get(rowIndex);
			String name = aa.getName();
			char code = aa.getCode();
			String composition = aa.getElementCode();
			String value = aValue.toString().trim();
			switch (columnIndex) {
			case 0:
				if (!value.isEmpty()) name = value;
				break;
			case 1:
				if (!checkCode(value)) return;
				code = value.charAt(0);
				break;
			case 2:
				if (!checkComposition(value)) return;
				composition = value;
				break;
			}
			aminoAcids.set(rowIndex, new Aminoacid(name, code, composition));
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}
}
