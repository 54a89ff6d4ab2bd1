/*
 * Shows the variable modifications as an editable, sortable three-column table with Add and Remove
 * buttons. The table model keeps the vector that Settings.modVector referred to at construction
 * and edits it in place, so rows added, removed or changed here change that same vector, which
 * getVariableModifications returns. Add opens a modal dialog that builds a Modification from
 * chosen amino acid codes and a typed maximum. The dialog reports back through ButtonListener
 * objects that are stored in this panel's own listener list and called by fireButtonEvent, so each
 * dialog's listener must be removed before that dialog closes.
 */
package GUI;

import Main.Settings;

import Molecules.Modification;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

class ModificationPanel extends JPanel {
	
	private final static long serialVersionUID = 1223860731997588254L;
	/**
	 * Static, so every panel shares it and each new panel replaces it.
	 */
	private static TableRowSorter<ModificationModel> sorter;

	public Vector<Modification> getVariableModifications() {
		return model.getModVector();
	}
// Define Componants of the Panel
	private JTable table;
	private ModificationModel model = new ModificationModel();
	

	/**
	 * Creates the panel
	 */
	public ModificationPanel() {
		
		// Create Buttons
		JButton addBtn = new JButton("Add");
		JButton remBtn = new JButton("Remove");

		// Frame Properties
		setBorder(BorderFactory.createTitledBorder("Variable modifications"));

		// Create Table
		model.setModification(Settings.modVector);
		// The sorter lets header clicks reorder the rows on screen, so view and model row numbers
		// can differ; the Remove button accounts for this.
		sorter = new TableRowSorter<ModificationModel>(model);
		table = new JTable(model) {
			private static final long serialVersionUID = -5042586082367830014L;

			// Shows the full text of the cell under the pointer; getValueAt here takes view
			// indices, so the tip matches the sorted display.
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				int rowIndex = rowAtPoint(e.getPoint());
				int colIndex = columnAtPoint(e.getPoint());
				tip = String.valueOf(getValueAt(rowIndex, colIndex));
				return tip;
			}
			
			// Table columns properties
			DefaultTableCellRenderer renderRight = new DefaultTableCellRenderer();
			DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();
			DefaultTableCellRenderer renderLeft = new DefaultTableCellRenderer();
			{
				renderRight.setHorizontalAlignment(JLabel.RIGHT);
				renderCenter.setHorizontalAlignment(JLabel.CENTER);
				renderLeft.setHorizontalAlignment(JLabel.LEFT);
			}

			// Every cell is drawn centred by the same renderer instance, whatever its column or
			// class.
			public TableCellRenderer getCellRenderer(int row, int column) {
				return renderCenter;

			}
		};
		table.setRowSorter(sorter);
		
		
		// Alternate table colors
		UIManager.put("Table.alternateRowColor", new Color(240,240,240));
		
		// Listener to the addBtn
		// This button opens the addDialog
		
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				
				//Open the Dialog
				final AddDialog addDialog = new AddDialog(model.getCodes());
				// Modal, so setVisible(true) below blocks until the dialog is disposed.
				addDialog.setModal(true);

				// Adds a listener to the dialog button
				addDialog.addButtonListener(new ButtonListener() {
					// Receives a Modification after a valid new entry, and null after Cancel or
					// closing the window; in both cases the dialog is then closed.
					public void buttonEventOccurred(ButtonEvent event) {
						// let the modification be set in model
						if (event.getModification() != null)
							model.addModification(event.getModification());

						// The listener lives in the panel's list, not the dialog's; if it stayed
						// there, the next dialog's events would also reach it and add that
						// modification a second time.
						addDialog.close(this);

					}
				});
				addDialog.setVisible(true);
			} // End actionPerformed
		});

		
		//Listener to the removeBtn
		// this button removes modifications from the Vector
		remBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				
				// getSelectedRow is -1 when nothing is selected, so the button then does nothing.
				if (table.getSelectedRow() >= 0) {
					// The selected row is a view index; converting it keeps removal correct after
					// sorting, where view row 0 may be model row 2.
					model.removeModification(table
							.convertRowIndexToModel(table.getSelectedRow()));
				}
			}
		});

		// Lay out components
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		gc.weighty = 1;

		gc.gridx = 0;
		gc.gridy = 0;
		// The table spans both columns and takes all spare height, because the button row below
		// has a weighty of 0.
		gc.gridwidth = 2;
		gc.insets = new Insets(10, 10, 10, 10);
		add(new JScrollPane(table), gc);

		// Add is pinned to the right edge of column 0 and Remove to the left edge of column 1, so
		// with equal weights the two buttons meet in the middle.
		gc.anchor = GridBagConstraints.LINE_END;
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.gridheight = 1;
		add(addBtn, gc);

		gc.anchor = GridBagConstraints.LINE_START;
		gc.gridx = 1;
		add(remBtn, gc);
	}


	/**
	 * 
	 * Custom table model
	 * Keeps track of the modifications and Updates the GUI if a change has been made
	 * 
	 */
	@SuppressWarnings("rawtypes")
	private class ModificationModel implements TableModel {
		
		/**
		 * Replaced in the constructor through setModification, so after construction it is the
		 * vector from Settings.
		 */
		private Vector<Modification> modVector = new Vector<Modification>();
		private Vector<TableModelListener> listeners = new Vector<TableModelListener>();

		/**
		 * Gets the amino acid codes from the settings
		 * 
		 * @return String[] codes, one entry per amino acid code
		 */
		public String[] getCodes() {
			// Reads Settings.codeVector on each call, so every dialog lists the codes as they are
			// when Add is pressed, with one string per entry.
			String[] codes = new String[Settings.codeVector.size()];
			for (int i = 0; i < Settings.codeVector.size(); i++) {
				codes[i] = String.valueOf(Settings.codeVector.get(i).getCode());
			}
			return codes;
		}
		
		/**
		 * Adds a modification to the modVector
		 * 
		 * @param modification	The modification to be added
		 */
		private void addModification(Modification modification) {
			// The index is taken before the add, so it names the new last row: with 3 rows, row 3
			// is reported as inserted.
			int index = modVector.size();
			modVector.add(modification);

			TableModelEvent e = new TableModelEvent(this, index, index,
					TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
			for (int i = 0, n = listeners.size(); i < n; i++) {
				listeners.get(i).tableChanged(e);
			}
		}

		/**
		 * Removes a modification from the modVector
		 * 
		 * @param rowIndex	All modifications with an index after rowIndex are shifted down
		 */
		private void removeModification(int rowIndex) {
			// A negative index is ignored. An event built from the model alone tells the views
			// that all data may have changed, so they reload every row.
			if (rowIndex >= 0) {
				modVector.remove(rowIndex);

				TableModelEvent e = new TableModelEvent(this);
				for (int i = 0, n = listeners.size(); i < n; i++) {
					listeners.get(i).tableChanged(e);
				}
			}

		}

		public void setModification(Vector<Modification> modVector) {
			this.modVector = modVector;
			// When this runs from the panel constructor, the table and sorter do not exist yet, so
			// no listener receives this event.
			TableModelEvent e = new TableModelEvent(this);
			for (int i = 0, n = listeners.size(); i < n; i++) {
				listeners.get(i).tableChanged(e);
			}
		}

		public Vector<Modification> getModVector() {
			return modVector;
		}

		public int getColumnCount() {
			return 3;
		}

		public int getRowCount() {
			return modVector.size();
		}

		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return "From";
			case 1:
				return "To";
			case 2:
				return "Max mod.";
			default:
				return null;
			}
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Modification modification = modVector.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return modification.getFrom();
			case 1:
				return modification.getTo();
			case 2:
				return modification.getMaxMod();
			default:
				return null;
			}
		}

		/**
		 * Column 2 reports Integer, so JTable uses its number editor for it and the sorter orders
		 * it by numeric value.
		 */
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return Integer.class;
			default:
				return null;
			}
		}

		public void addTableModelListener(TableModelListener l) {
			listeners.add(l);
		}

		public void removeTableModelListener(TableModelListener l) {
			listeners.remove(l);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;

		}

		/**
		 * Starts from the row's current fields and replaces only the edited one when the input is
		 * valid. Invalid input shows an error and rewrites the row with its old values; for
		 * example, typing "AB" as From keeps the old From, while "K" replaces it.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Modification m = modVector.get(rowIndex);
			char from = m.getFrom();
			char to = m.getTo();
			int max = m.getMaxMod();

			String value = aValue.toString();

			if (value.length() > 0) {
				switch (columnIndex) {
				case 0:
					if (value.length() == 1) {
						from = aValue.toString().charAt(0);
					} else {
						MessageWindow
								.showMessageDialog(
										"Error changing modification. Only one Character allowed",
										"Error", JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 1:
					if (value.length() == 1) {
						to = aValue.toString().charAt(0);
					} else {
						MessageWindow
								.showMessageDialog(
										"Error changing modification. Only one Character allowed",
										"Error", JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 2:
					try {
						max = Integer.parseInt(aValue.toString());
					} catch (NumberFormatException e) {
						MessageWindow
								.showMessageDialog(
										"Error changing modification. Has to be a Number",
										"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} else {
				MessageWindow.showMessageDialog(
						"Error changing modification. empty field!", "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			// The row is replaced by a new Modification even after an error, followed by an update
			// event for that row alone.
			modVector.set(rowIndex, new Modification(from, to, max));
			TableModelEvent e = new TableModelEvent(this, rowIndex);
			for (int i = 0, n = listeners.size(); i < n; i++) {
				listeners.get(i).tableChanged(e);
			}
		}
	}

	private class AddDialog extends JDialog {

		private static final long serialVersionUID = -3098199046429878039L;

		// Componants
		private JComboBox<String> fromField = new JComboBox<String>();
		private JComboBox<String> toField = new JComboBox<String>();
		private JTextField maxField = new JTextField(10);

		private AddDialog(final String[] codes) {
			// Dialog properties
			setTitle("Add variable Modification");
			Dimension size = new Dimension();
			size.width = 300;
			size.height = 250;
			setSize(size);
			setMinimumSize(size);

			// Buttons
			final JButton addBtn = new JButton("Add");
			final JButton cancelBtn = new JButton("Cancel");
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// closing the window cancels, so the listener is removed as by Cancel
					cancelBtn.doClick();
				}
			});

			// Add the Amino Acid Codes to the comboBox
			for (int i = 0; i < codes.length; i++) {
				// Both boxes get the same codes in the same order, so each starts with the first
				// code selected.
				fromField.addItem(codes[i]);
				toField.addItem(codes[i]);
			}
			
			// listener to the addBtn
			// a new complete Modification is sent with the buttonEvent
			addBtn.addActionListener (new ActionListener() {

				// The dialog stays open after a bad number or a duplicate, and only a valid new
				// Modification is sent. The first character of each selected code is used, and an
				// empty or non-numeric maximum makes parseInt throw.
				public void actionPerformed(ActionEvent evt) {
					Modification mod = null;
					try {
						mod = new Modification(fromField.getSelectedItem().toString().charAt(0),
											toField.getSelectedItem().toString().charAt(0), 
											 Integer.parseInt(maxField.getText()));
						
						if (!Settings.varModExists(mod)) {
							fireButtonEvent(new ButtonEvent(addBtn, mod));
						}
						//Error: if a modification already exist
						else {
							MessageWindow.showMessageDialog("Error creating modification. Modification already exists.", "Error",
									JOptionPane.ERROR_MESSAGE);
						}
					} 
					// Catches a NumberFormatException
					catch (NumberFormatException e) {
						MessageWindow
								.showMessageDialog(
										"Error creating modification. Maximum modification has to be a number.",
										"Error", JOptionPane.ERROR_MESSAGE);
					}

				}
			});
			
			// Listener to cancelBtn. Sends a ButtonEvent without a Modification
			cancelBtn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					fireButtonEvent(new ButtonEvent(cancelBtn, null));
				}
			});
			
			//Set layout
			Container c = getContentPane();
			setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			// Labels sit right-aligned in column 0 and inputs left-aligned in column 1; Add and
			// Cancel share row 3.
			gc.anchor = GridBagConstraints.LINE_END;
			gc.weightx = 1;
			gc.weighty = 1;
			gc.insets = new Insets(10, 10, 10, 10);
			gc.gridx = 0;
			gc.gridy = 0;
			c.add(new JLabel("From"), gc);
			gc.gridy = 1;
			c.add(new JLabel("To"), gc);
			gc.gridy = 2;
			c.add(new JLabel("Max. Modifcations"), gc);
			gc.gridy = 3;
			c.add(addBtn, gc);
			gc.anchor = GridBagConstraints.LINE_START;
			gc.gridx = 1;
			gc.gridy = 0;
			c.add(fromField, gc);
			gc.gridy = 1;
			c.add(toField, gc);
			gc.gridy = 2;
			c.add(maxField, gc);
			gc.gridy = 3;
			c.add(cancelBtn, gc);
		}

		/**
		 * Removes the caller's listener from the panel's list, then disposes the dialog, which
		 * ends the blocking setVisible call in the panel.
		 */
		private void close(ButtonListener listener) {
			removeButtonListener(listener);
			dispose();
		}
		
		
/* ----------------- Listeners ---------------------*/

		// The listeners are kept in the enclosing panel's listener list
		private void addButtonListener(ButtonListener listener) {
			listenerList.add(ButtonListener.class, listener);
		}

		private void removeButtonListener(ButtonListener listener) {
			listenerList.remove(ButtonListener.class, listener);
		}

	}

	private void fireButtonEvent(ButtonEvent event) {
		// getListenerList returns pairs, with a class at each even index and its listener at the
		// next one, so the loop steps by 2 and calls only the ButtonListener entries.
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i = i + 2) {
			if (listeners[i] == ButtonListener.class) {
				((ButtonListener) listeners[i + 1])
						.buttonEventOccurred(event);
			}
		}
	}
	
	private interface ButtonListener extends EventListener {

		public void buttonEventOccurred(ButtonEvent event);
	}

	/**
	 * The source is the pressed button; a null Modification means the dialog was cancelled or
	 * closed.
	 */
	private class ButtonEvent extends EventObject {

		private static final long serialVersionUID = -8742053641306601109L;
		private Modification mod;

		public Modification getModification() {
			return mod;
		}

		private ButtonEvent(JButton source, Modification mod) {
			super(source);
			this.mod = mod;
		}
	}

	public String getTitle() {
		return "Modifications";
	}
	
	

	
}
