/*
 * Edits the cross-linker list in Settings.xLinkerVector in place, and tracks the row in use as a
 * local index copied from Settings.getUsedXl. Callers read that index back through getUsedXl. Add
 * checks the composition and the optional heavy composition, then create builds a plain or an
 * isotope-coded CrossLinker with a retention difference of 20. Any cell edit rebuilds the linker
 * from its current values.
 */
package GUI;

import Main.Settings;

import Molecules.CrossLinker;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Panel for viewing and changing cross-linkers and choosing the one in use
 */
class SettingsPanel4 extends JPanel {

	private static final long serialVersionUID = -2291964870932415672L;
	private Vector<CrossLinker> crossLinkers = Settings.xLinkerVector;
	/**
	 * Copied once at construction; later changes stay in this panel until a caller reads
	 * getUsedXl.
	 */
	private int usedXl = Settings.getUsedXl();
	private CrossLinkerModel model = new CrossLinkerModel();
	private JTable table = new JTable(model);

	public Vector<CrossLinker> getCrossLinkers() {
		return crossLinkers;
	}

	public int getUsedXl() {
		return usedXl;
	}

	public SettingsPanel4() {
		setBorder(BorderFactory.createTitledBorder("Cross-linkers"));
		JButton addBtn = new JButton("Add");
		JButton remBtn = new JButton("Remove");
		addBtn.addActionListener(e -> {
			String[] values = SettingsPanel1.askFields(this, "Add cross-linker", "Name", "Composition",
					"Specificity 1", "Specificity 2", "Heavy composition (isotope coded only)");
			if (values != null && SettingsPanel1.checkComposition(values[1])
					&& (values[4].isEmpty() || SettingsPanel1.checkComposition(values[4]))) {
				crossLinkers.add(create(values[0], values[1], values[2], values[3], values[4], 20));
				model.fireTableDataChanged();
			}
		});
		remBtn.addActionListener(e -> {
			int row = table.getSelectedRow();
			if (row >= 0) {
				// This table has no row sorter, so the selected view row is the model row.
				crossLinkers.remove(row);
				// Removing a row above the used one shifts the index down, for example used 3,
				// remove 1 gives 2. Removing the used row keeps the index, so the next linker
				// becomes used; if the index falls off the end, it moves to the new last row,
				// clamped at 0.
				if (usedXl > row || usedXl >= crossLinkers.size()) {
					usedXl = Math.max(0, usedXl - 1);
				}
				model.fireTableDataChanged();
			}
		});
		SettingsPanel1.addTable(this, table, addBtn, remBtn);
	}

	public String getTitle() {
		return "Cross-linker";
	}

	private static CrossLinker create(String name, String composition, String specificity1, String specificity2,
			String heavy, int retentionDiff) {
		// An empty heavy composition selects the constructor with two booleans; otherwise the
		// heavy constructor is used.
		if (heavy.isEmpty()) {
			return new CrossLinker(name, composition, specificity1, specificity2, true, false, retentionDiff);
		}
		return new CrossLinker(name, composition, specificity1, specificity2, heavy, retentionDiff);
	}

	private class CrossLinkerModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] columns = { "In use", "Name", "Composition", "Mass", "Specificity 1",
				"Specificity 2", "Heavy composition", "Retention diff." };
		// index in values of the editable text columns
		private final int[] field = { -1, 0, 1, -1, 2, 3, 4 };

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public int getRowCount() {
			return crossLinkers.size();
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The Boolean column renders as a check box, so clicking it calls setValueAt with
			// column 0.
			return columnIndex == 0 ? Boolean.class : Object.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			CrossLinker xl = crossLinkers.get(rowIndex);
			switch (columnIndex) {
			// Only the row at usedXl shows a tick.
			case 0: return rowIndex == usedXl;
			case 1: return xl.getName();
			case 2: return xl.getElementCode();
			case 3: return xl.getRealMass();
			case 4: return xl.getSpecificity1();
			case 5: return xl.getSpecificity2();
			case 6: return xl.getHeavy();
			default: return xl.getRetentionDiff();
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Mass, column 3, is derived from the composition and cannot be edited.
			return columnIndex != 3;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			CrossLinker xl = crossLinkers.get(rowIndex);
			String[] values = { xl.getName(), xl.getElementCode(), xl.getSpecificity1(), xl.getSpecificity2(), xl.getHeavy() };
			int retentionDiff = xl.getRetentionDiff();
			String value = aValue.toString().trim();
			switch (columnIndex) {
			case 0:
				// Any click on In use, tick or untick, makes this row the used one.
				// fireTableDataChanged repaints every row so the old tick clears.
				usedXl = rowIndex;
				fireTableDataChanged();
				return;
			case 2:
			case 6:
				// The heavy composition, column 6, may be cleared, which turns isotope coding off
				// through create. The composition, column 2, must always pass checkComposition.
				if (!(columnIndex == 6 && value.isEmpty()) && !SettingsPanel1.checkComposition(value)) return;
				break;
			case 7:
				try {
					retentionDiff = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					MessageWindow.showMessageDialog("Error changing cross-linker. The retention difference has to be a number!",
							"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				break;
			// The name and both specificities, columns 1, 4 and 5, must not be empty.
			default:
				if (value.isEmpty()) {
					MessageWindow.showMessageDialog("Error changing cross-linker. empty field", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			// Column 7 changes only retentionDiff. The other columns map through field into
			// values, for example column 4 to values[2].
			if (columnIndex < 7) {
				values[field[columnIndex]] = value;
			}
			crossLinkers.set(rowIndex, create(values[0], values[1], values[2], values[3], values[4], retentionDiff));
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}
}
