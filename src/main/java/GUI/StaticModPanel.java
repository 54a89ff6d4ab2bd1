/*
 * Shows the static modifications as an editable, sortable From/To table with Add and Remove
 * buttons below it. The table model works directly on Settings.statVector, so each add, remove or
 * cell edit changes that shared vector, which getStaticModifications returns. Add opens a modal
 * dialog listing the codes from Settings.codeVector. The dialog's buttons fire a ButtonEvent
 * holding the new modification, or null on Cancel, and the listener adds any non-null one to the
 * model before closing the dialog. Remove converts the selected view row through the sorter to a
 * model row before deleting it.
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
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * This class represents the static modifications.
 * 
 *
 */
class StaticModPanel extends JPanel
{

	private static final long serialVersionUID = 1223860731997588254L;
	private JTable table;
	/**
	 * Begins with an empty vector, but the constructor swaps in Settings.statVector before the
	 * table is built, so the table never shows the empty one.
	 */
	private ModificationModel model = new ModificationModel();
	/**
	 * Static, so all panels share this one field, and each new panel replaces it with a sorter
	 * over its own model.
	 */
	private static TableRowSorter<ModificationModel> sorter;

	/**
	 * Constructor. Sets up function Buttons
	 */
	public StaticModPanel()
	{		//set up Buttons
		final JButton addBtn = new JButton("Add");
		JButton remBtn = new JButton("Remove");
		
		//define border
		setBorder(BorderFactory.createTitledBorder("Static modifications"));
		
		//set up the modification model
		model.setModification(Settings.statVector);
		// Wraps the model so that clicking a column header reorders the view; view and model row
		// indexes can then differ, which the Remove action accounts for.
		sorter = new TableRowSorter<ModificationModel>(model);
		
		
		//set up the Table
		table = new JTable(model)
		{
			private static final long serialVersionUID = -5042586082367830014L;	
			
			// The tooltip is the text of the cell under the mouse; a null cell value shows as the
			// word null because String.valueOf is used.
			public String getToolTipText(MouseEvent e)
			{
				String tip = null;
				int rowIndex = rowAtPoint(e.getPoint());
				int colIndex = columnAtPoint(e.getPoint());
				tip = String.valueOf(getValueAt(rowIndex, colIndex));		
				return tip;
			}
			
			//Renderers for the table cells
			//defines how to center/align/change the data just before rendering
			DefaultTableCellRenderer renderRight = new DefaultTableCellRenderer();
			DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();
			DefaultTableCellRenderer renderLeft = new DefaultTableCellRenderer();
			{
				renderRight.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
				renderCenter.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
				renderLeft.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
			}
		
			// Every cell in every row and column is drawn centered, whatever its position.
			public TableCellRenderer getCellRenderer(int rowIndex, int columnIndex)
			{
				return renderCenter;
			}
		};
		
		//set Table settings
		table.setRowSorter(sorter);
		// UIManager defaults are global, so this alternate row shade goes into the look-and-feel
		// defaults for the whole application, not just this table.
		UIManager.put("Table.alternateRowColor", new Color(240, 240, 240));


		//define actions
		addBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Codes are read from Settings.codeVector at click time, so the dialog offers the
				// list as it is at that moment.
				AddDialog addDialog = new AddDialog(model.getCodes());
				// Because the dialog is modal, setVisible below blocks until the dialog is
				// disposed.
				addDialog.setModal(true);

				addDialog.addButtonListener(new ButtonListener()
				{
					public void buttonEventOccurred(ButtonEvent event)
					{
						// Cancel sends a null modification, so only Add changes the model; in both
						// cases the dialog is then closed.
						if(event.getModification() != null)
						{
							model.addModification(event.getModification());
						}

						// Here this is the anonymous ButtonListener, so close unregisters exactly
						// the listener added above before disposing.
						addDialog.close(this);
					}
				});

				addDialog.setVisible(true);

			}//actionPerformed

		});

		remBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// getSelectedRow is -1 when nothing is selected, in which case nothing happens.
				if(table.getSelectedRow() >= 0)
				{
					// The selection is a view index; with sorting active, view row 0 may be model
					// row 2, for example, so the index is converted before removal.
					model.removeModification(table.convertRowIndexToModel(table.getSelectedRow()));
				}//if
			}//actionPerformed
		});
		
		
		//arrange Components
		//use GridBagLayout
		setLayout(new GridBagLayout());
		
		// The table takes row 0 across both columns and stretches both ways; the buttons sit in
		// row 1 with weighty 0, so all extra height goes to the table.
		GridBagConstraints gc = new GridBagConstraints();
		//define general settings
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		gc.weighty = 1;
		
		//add table
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.insets = new Insets(10, 10, 10, 10);
		add(new JScrollPane(table), gc);
			
		//add button
		gc.anchor = GridBagConstraints.LINE_END;
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.gridheight = 1;
		// Add is pushed to the right edge of column 0 and Remove to the left edge of column 1, so
		// the two buttons meet at the centre.
		add(addBtn, gc);
		
		//add remove button
		gc.anchor = GridBagConstraints.LINE_START;
		gc.gridx = 1;
		add(remBtn, gc);
	}


	/**
	 * 
	 * This class represents the model that will be used by the JTable.
	 * It only acts as a link between the data of Settings and the JTable.
	 * 
	 *
	 */
	private class ModificationModel implements TableModel
	{
		/**
		 * Holds the table rows. After setModification this is the caller's vector itself, not a
		 * copy, so changes here are changes to Settings.statVector.
		 */
		private Vector<Modification> modVector = new Vector<Modification>();
		/**
		 * Listeners such as the JTable and its sorter register here, and every change below
		 * notifies them by hand.
		 */
		private Vector<TableModelListener> listeners = new Vector<TableModelListener>();
		

		/**
		 * The index is taken before adding, so it is the new last row: with three rows, the event
		 * reports an insert at row 3.
		 */
		private void addModification(Modification modification)
		{
			int index = modVector.size();

			modVector.add(modification);
			
			TableModelEvent e = new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
		
			int n = listeners.size();
			
			for(int i = 0; i < n; i++)
			{
				listeners.get(i).tableChanged(e);
			}//for
		}

		/**
		 * Negative indexes are ignored. A plain TableModelEvent tells listeners that the whole
		 * table may have changed, rather than naming the deleted row.
		 */
		private void removeModification(int rowIndex)
		{
			if(rowIndex >= 0)
			{
				modVector.remove(rowIndex);
				
				TableModelEvent e = new TableModelEvent(this);
				int n = listeners.size();
				
				for(int i = 0; i < n; i++)
				{
					listeners.get(i).tableChanged(e);
				}
			}//if
		}
		/**
		 * Replaces the row source with the given vector and announces a full refresh.
		 */
		public void setModification(Vector<Modification> modVector)
		{
			this.modVector = modVector;
			
			TableModelEvent e = new TableModelEvent(this);
			int n = listeners.size();
			
			for(int i = 0; i < n; i++)
			{
				listeners.get(i).tableChanged(e);
			}
		}
		
		public Vector<Modification> getModVector()
		{
			return modVector;
		}
		public int getColumnCount() { return 2; }

		public int getRowCount() { return modVector.size(); }

		public String getColumnName(int column)
		{
			switch(column)
			{
				case 0: return "From";
				
				case 1: return "To";
				
				default: return null;
			}//switch
		}//getcolumnName
		
		/**
		 * Turns each entry of Settings.codeVector into a String through its getCode value, keeping
		 * the vector's order; an empty vector gives an empty array and empty combo boxes.
		 */
		public String[] getCodes()
		{
			String[] codes = new String[Settings.codeVector.size()];
			for(int i = 0; i < Settings.codeVector.size(); i++)
				codes[i] = String.valueOf(Settings.codeVector.get(i).getCode());
			
			return codes;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{			
			Modification modification = modVector.get(rowIndex);

			switch(columnIndex)
			{
				case 0:	return modification.getFrom();
				case 1: return modification.getTo();				
				default: return null;
			}//switch
		}//getValueAt

		/**
		 * Both columns are edited as text, which setValueAt checks for one character.
		 */
		public Class getColumnClass(int columnIndex)
		{
			switch(columnIndex)
			{
				case 0:	return String.class;
				case 1: return String.class;
				
				default: return null;
			}//switch
		}//getColumnClass

		public void addTableModelListener(TableModelListener l) { listeners.add(l); }

		public void removeTableModelListener(TableModelListener l) {  listeners.remove(l); }

		/**
		 * Every cell is editable, so all edits arrive in setValueAt below.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) { return true; }

		/**
		 * Starts from the row's current From and To and replaces only the edited column, and only
		 * when the input is exactly one character. Example: for a row A to B, typing C in column 1
		 * gives A to C; typing CD or nothing shows an error and keeps A to B.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			Modification modification = modVector.get(rowIndex);
			
			char from = modification.getFrom();
			char to = modification.getTo();

			String value = aValue.toString();
			
			if(value.length() > 0)
			{			
				switch(columnIndex)
				{
					case 0:	
						if(value.length() == 1)
							from = aValue.toString().charAt(0);
						else
							MessageWindow.showMessageDialog("Error changing modification. Only one Character allowed", "Error", JOptionPane.ERROR_MESSAGE);
						break;
					
					case 1:
						if(value.length() == 1)
							to = aValue.toString().charAt(0);
						else
							MessageWindow.showMessageDialog("Error changing modification. Only one Character allowed", "Error", JOptionPane.ERROR_MESSAGE);
				}//switch
			}
			else
				MessageWindow.showMessageDialog("Error changing modification. empty field!", "Error", JOptionPane.ERROR_MESSAGE);

			// The row is always replaced with a new Modification whose third argument is 0, even
			// after an error; in that case it carries the old values.
			modVector.set(rowIndex, new Modification(from, to, 0));
		}//setValueAt
	}//ModificationModel

	/**
	 * 
	 * This class represents the 'Add' dialog where a new static modification can be defined.
	 * 
	 * 
	 *
	 */
	private class AddDialog extends JDialog
	{
		private static final long serialVersionUID = -3098199046429878039L;
		/**
		 * Both boxes are filled with the same codes in the constructor.
		 */
		private JComboBox<String> fromField = new JComboBox<String>();
		private JComboBox<String> toField = new JComboBox<String>();
		
		/**
		 * Builds the dialog and initialises it.
		 * @param codes the possible amino acids that can be used to define a modification.
		 */
		private AddDialog(String[] codes)
		{	

			//define dialog settings
			setTitle("Add variable Modification");
			// Sets a starting size of 300 by 210 pixels and uses it as the minimum too, so the
			// dialog cannot be made smaller.
			Dimension size = new Dimension();
			size.width = 300;
			size.height = 210;
			setSize(size);
			setMinimumSize(size);
			
			final JButton addBtn = new JButton("Add");
			final JButton cancelBtn = new JButton("Cancel");
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// closing the window cancels, so the listener is removed as by Cancel
					cancelBtn.doClick();
				}
			});

			for(int i = 0; i < codes.length; i++)
			{
				fromField.addItem(codes[i]);
				toField.addItem(codes[i]);
			}

			//define actions
			
			addBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					Modification mod = null;
					// Only the first character of each selected code is used.
					mod = new Modification(fromField.getSelectedItem().toString().charAt(0), toField.getSelectedItem().toString().charAt(0), 0);
					
					// Duplicates are checked against Settings; on a duplicate an error is shown,
					// no event fires and the dialog stays open.
					if(!Settings.statModExists(mod))
					{
						fireButtonEvent(new ButtonEvent(addBtn ,mod));
					}
					else
					{
						MessageWindow.showMessageDialog("Error creating modification. Modification already exists.", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

			cancelBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// A null modification tells the listener that the dialog was cancelled.
					fireButtonEvent(new ButtonEvent(cancelBtn, null));
				}
			});

			//arrange Components
			Container c = getContentPane();
			// Labels and the Add button go in column 0, aligned right; the combo boxes and Cancel
			// go in column 1, aligned left, so each row lines up at the middle.
			setLayout(new GridBagLayout());
			
			GridBagConstraints gc = new GridBagConstraints();
			
			//define general gc settings
			gc.anchor = GridBagConstraints.LINE_END;
			gc.weightx = 1;
			gc.weighty = 1;
			gc.insets = new Insets(10, 10, 10, 10);
			
			//add labels for the selection boxes
			gc.gridx = 0;
			
			gc.gridy = 0;
			c.add(new JLabel("From"), gc);
			
			gc.gridy = 1;
			c.add(new JLabel("To"), gc);
			
			gc.gridy = 2;
			c.add(addBtn, gc);
			
			//add selection boxes
			gc.anchor = GridBagConstraints.LINE_START;
			gc.gridx = 1;
			gc.gridy = 0;
			c.add(fromField, gc);
			
			gc.gridy = 1;
			c.add(toField, gc);
			
			gc.gridy = 2;
			c.add(cancelBtn, gc);
			
		}
		
		/**
		 * Closes the dialog by removing the listener and disposing the dialog.
		 * @param listener the listener belonging to this dialog.
		 */
		private void close(ButtonListener listener)
		{
			// The given listener is unregistered before the dialog is disposed.
			removeButtonListener(listener);
			dispose();
		}
		
		private void addButtonListener(ButtonListener listener)
		{
			// Stored under the ButtonListener.class key so fireButtonEvent can pick it out of the
			// list.
			listenerList.add(ButtonListener.class, listener);
		}
		
		private void removeButtonListener(ButtonListener listener)
		{
			listenerList.remove(ButtonListener.class, listener);
		}
		
	}
	
	/**
	 * This method returns a Vector containing all data for the static modifications.
	 * @return Vector with static modification data
	 */
	public Vector<Modification> getStaticModifications()
	{
		// Returns the model's live vector, so callers see later edits, and any changes they make
		// alter the table's data.
		return model.getModVector();
	}
	
	private void fireButtonEvent(ButtonEvent event)
	{
		// getListenerList returns entries laid out as class, then listener, so the loop steps by
		// two and calls only the listeners whose class slot is ButtonListener.class.
		Object[] listeners = listenerList.getListenerList();
		for(int i = 0; i < listeners.length; i+= 2)
		{
			if(listeners[i] == ButtonListener.class)
			{
				((ButtonListener)listeners[i + 1]).buttonEventOccurred(event);
			}
		}
	}
	
	/**
	 * Carries the source button and the modification built by the dialog, or null for Cancel.
	 */
	private class ButtonEvent extends EventObject
	{
		private static final long serialVersionUID = -8742053641306601109L;
		private Modification mod;
		
		public Modification getModification()
		{
			return mod;
		}
		
		
		private ButtonEvent(JButton source, Modification mod)
		{
			super(source);
			this.mod = mod;
		}
	}
	private interface ButtonListener extends EventListener
	{
		public void buttonEventOccurred(ButtonEvent event);
	}
}
