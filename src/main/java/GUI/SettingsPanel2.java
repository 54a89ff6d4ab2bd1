/*
 * Shows the protease cleavage sites from Settings in an editable, sortable table, next to fields
 * for minimum and maximum peptide length and a checkbox for unspecific digestion. The public
 * getters expose the current choices. ProteaseModel holds the very vector taken from
 * Settings.sites, so adding, removing or editing rows changes that vector in place. New sites come
 * from a modal AddDialog, which reports its result through a ButtonEvent fired to listeners kept
 * in this panel's listener list. Toggling the checkbox switches between editing the site table and
 * editing the maximum length.
 */
package GUI;

import Main.Settings;

import Molecules.ProteaseSite;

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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel for viewing and changing protease sites
 */
class SettingsPanel2 extends JPanel {

	private static final long serialVersionUID = 1223860731997588254L;
	/**
	 * Static, so each new panel reassigns it; each constructor run binds it to that panel's own
	 * model before handing it to the table.
	 */
	private static TableRowSorter<ProteaseModel> sorter;
	
	private JTable table;
	private ProteaseModel model = new ProteaseModel();
	private JTextField pepMinLengthField = new JTextField(10);
	private JTextField pepMaxLengthField = new JTextField(10);
	private JCheckBox unspecificDigestBox = new JCheckBox();
	
	/**
	 * Kept as a field rather than a local so the digest toggle can recolor it.
	 */
	private JLabel maxLabel = new JLabel("maximum peptide length:");
	
	/**
	 * Returns the model's live vector rather than a copy; after construction this is the same
	 * object as Settings.sites, so it already reflects every add, removal and edit.
	 */
	public Vector<ProteaseSite> getProteaseSite(){
		return model.getProteaseSites();
	}
	
	/**
	 * Parses the field on each call; for text such as "abc", "" or a number too large for an int
	 * the parse throws, an error dialog appears and the value stored in Settings is returned
	 * instead, so callers always get an int.
	 */
	public int getMinPepLength(){
		try {
			return Integer.parseInt(pepMinLengthField.getText());
		} catch (Exception e){
			MessageWindow.showMessageDialog("The minimum peptide length has to be a number.", "Error", JOptionPane.ERROR_MESSAGE);
			return Settings.getMinPepLength();
		}
	}
	
	/**
	 * Same fallback as getMinPepLength, returning Settings.getMaxPepLength when the field does not
	 * hold an integer.
	 */
	public int getMaxPepLength(){
		try {
			return Integer.parseInt(pepMaxLengthField.getText());
		} catch (Exception e){
			MessageWindow.showMessageDialog("The maximum peptide length has to be a number.", "Error", JOptionPane.ERROR_MESSAGE);
			return Settings.getMaxPepLength();
		}
	}
	
	public boolean getUnspecificDigest(){
		return unspecificDigestBox.isSelected();
	}

	public SettingsPanel2(){
		JButton addBtn = new JButton("Add");
		JButton remBtn = new JButton("Remove");
		
		
		pepMinLengthField.setText(String.valueOf(Settings.getMinPepLength()));
		pepMaxLengthField.setText(String.valueOf(Settings.getMaxPepLength()));
		unspecificDigestBox.setText("perform unspecific digest");
		
		setBorder(BorderFactory.createTitledBorder("Protease sites"));
		
		// Hands the Settings vector itself to the model, so table edits write straight into it;
		// done before the sorter and table exist, so no listener is notified yet and both start
		// from the filled model.
		model.setProtease(Settings.sites);
		sorter = new TableRowSorter<ProteaseModel>(model);
		
		table = new JTable(model){
			private static final long serialVersionUID = -5042586082367830014L;
			@Override
			public String getToolTipText(MouseEvent e){
				String tip = null;
				int rowIndex = rowAtPoint(e.getPoint()); 	//get row
				int colIndex = columnAtPoint(e.getPoint());	//get column
				tip = String.valueOf(getValueAt(rowIndex, colIndex)); 
				return tip;
			}
			
			DefaultTableCellRenderer renderRight = new DefaultTableCellRenderer();
			DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();
			DefaultTableCellRenderer renderLeft = new DefaultTableCellRenderer();
			{
				renderRight.setHorizontalAlignment(SwingConstants.RIGHT);
				renderCenter.setHorizontalAlignment(SwingConstants.CENTER);
				renderLeft.setHorizontalAlignment(SwingConstants.LEFT);
			}
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				return renderCenter;
			}
		};
		
		//get value from settings to set the unspecific digest checkbox and enable or disable the protease table
		boolean unspecificDigest = Settings.getUnspecificDigest();
		// Unspecific digest enables only the maximum length field; a specific digest enables the
		// site table and its two buttons instead.
		unspecificDigestBox.setSelected(unspecificDigest);
		pepMaxLengthField.setEnabled(unspecificDigest);
		table.setEnabled(!unspecificDigest);
		addBtn.setEnabled(!unspecificDigest);
		remBtn.setEnabled(!unspecificDigest);

		// Grays the table text while it is disabled and gives maxLabel the default label color
		// taken from a fresh JLabel; otherwise the table text is black and maxLabel is gray.
		if(unspecificDigest){
			table.setForeground(Color.decode("0xCCCCCC"));
			maxLabel.setForeground(new JLabel().getForeground());
		} else {
			table.setForeground(Color.black);
			maxLabel.setForeground(Color.decode("0xCCCCCC"));
		}

		
		table.setRowSorter(sorter);
		// Sets an application-wide UIManager default rather than a property of this table alone.
		UIManager.put("Table.alternateRowColor", new Color(240, 240, 240));
		
		//listener to disable or enable the protease table
				unspecificDigestBox.addActionListener(new ActionListener(){
					// Repeats the constructor's enable and color logic on every click, so the two
					// blocks must stay in step; disabling the table also makes
					// ProteaseModel.isCellEditable return false.
					public void actionPerformed(ActionEvent event){
						boolean unspecificDigest = unspecificDigestBox.isSelected();
						
						pepMaxLengthField.setEnabled(unspecificDigest);
						table.setEnabled(!unspecificDigest);
						addBtn.setEnabled(!unspecificDigest);
						remBtn.setEnabled(!unspecificDigest);
						
						if(unspecificDigest){
							table.setForeground(Color.decode("0xCCCCCC"));
							maxLabel.setForeground(new JLabel().getForeground());
						} else {
							table.setForeground(Color.black);
							maxLabel.setForeground(Color.decode("0xCCCCCC"));
						}
					}
				});
		
		addBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				final AddDialog addDialog = new AddDialog();
				// Modal, so setVisible(true) below blocks until close disposes the dialog.
				addDialog.setModal(true);
				addDialog.addButtonListener(new ButtonListener(){
					@Override
					public void buttonEventOccurred(ButtonEvent event) {
						if (event.getProtease() != null) {
							model.addProtease(event.getProtease());
						}
						addDialog.close(this);
					}
				});
				addDialog.setVisible(true);
			}
		});
		
		remBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				// getSelectedRow is a view index and -1 when nothing is selected;
				// convertRowIndexToModel maps it through the sorter, so after sorting by a column
				// the row the user sees selected is the one removed.
				if (table.getSelectedRow() >= 0){
					model.removeProtease(table.convertRowIndexToModel(table.getSelectedRow()));
				}
			}
		});
		
		// Column 0 holds the table's scroll pane spanning seven rows and taking all extra space;
		// column 1 holds the buttons, each spanning two columns, and the labels; column 2 holds
		// the two length fields. Weights drop to 0 after the table so that only the table grows.
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1; gc.weighty = 1;
		
		gc.gridx = 0; gc.gridy = 0;
		gc.gridheight = 7;
		gc.insets = new Insets(10, 10, 10, 10);
		add(new JScrollPane(table), gc);
		gc.gridx = 1; gc.gridy = 0;
		gc.weightx = 0; gc.weighty = 0;
		gc.gridheight = 1;
		gc.gridwidth = 2;
		add(addBtn, gc);
		gc.gridy = 1;
		add(remBtn, gc);
		gc.gridwidth = 1;
		gc.gridy = 2;
		add(new JLabel("minimum peptide length:"), gc);
		gc.gridy = 3;
		add(unspecificDigestBox, gc);
		gc.gridy = 4;
		add(maxLabel, gc);
		
		// A small horizontal weight lets the length fields widen slightly with the panel, and
		// HORIZONTAL fill keeps their height fixed.
		gc.weightx = 0.11;
		gc.gridx = 2; gc.gridy = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(pepMinLengthField, gc);
		gc.gridy = 4;
		add(pepMaxLengthField, gc);

		
	}

	public String getTitle(){
		return "Protease sites";
	}
	
	//model for holding protease sites
	private class ProteaseModel implements TableModel {
		private Vector<ProteaseSite> proteaseVector = new Vector<ProteaseSite>();
		private Vector<TableModelListener> listeners = new Vector<TableModelListener>();
		
		/**
		 * Appends at the end and fires an INSERT event for just that row, e.g. with 4 sites the
		 * new one gets index 4 and the event covers rows 4 to 4.
		 */
		private void addProtease(ProteaseSite protease){
			int index = proteaseVector.size();
			proteaseVector.add(protease);
			TableModelEvent e = new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
			int n = listeners.size();
			for (int i = 0; i < n; i++){
				(listeners.get(i)).tableChanged(e);
			}
		}
		
		/**
		 * Negative indices are ignored; a removal fires the general changed event, which makes
		 * listeners reread every row.
		 */
		private void removeProtease(int rowIndex){
			if (rowIndex >= 0){
				proteaseVector.remove(rowIndex);
				TableModelEvent e = new TableModelEvent(this);
				int n = listeners.size();
				for (int i = 0; i < n; i++){
					(listeners.get(i)).tableChanged(e);
				}
			}
		}
		
		/**
		 * Adopts the given vector by reference, then notifies listeners that all data changed.
		 */
		public void setProtease(Vector<ProteaseSite> proteaseVector){
			this.proteaseVector = proteaseVector;
			TableModelEvent e = new TableModelEvent(this);
			int n = listeners.size();
			for (int i = 0; i < n; i++){
				(listeners.get(i)).tableChanged(e);
			}
		}
		
		public Vector<ProteaseSite> getProteaseSites(){
			return proteaseVector;
		}
		
		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getRowCount() {
			return proteaseVector.size();
		}

		@Override
		public String getColumnName(int column) {
			switch (column){
			case 0: return "Site";
			case 1: return "Missed Cleavages";
			case 2: return "Blocked by";
			default: return null;
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ProteaseSite protease = proteaseVector.get(rowIndex);
			switch (columnIndex){
			case 0: return protease.getUserSite();
			case 1: return protease.getMissed();
			case 2: return protease.getBlocked();
			default: return null;
			}
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex){
			case 0: return String.class;
			case 1: return Integer.class;
			case 2: return String.class;
			default: return null;
			}
		}

		@Override
		public void addTableModelListener(TableModelListener l) {
			listeners.add(l);
		}

		@Override
		public void removeTableModelListener(TableModelListener l) {
			listeners.remove(l);
		}
		//disables all cells when unspecificDigest is enabled
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (table.isEnabled()){
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ProteaseSite protease = proteaseVector.get(rowIndex);
			String site = protease.getUserSite();
			int missed = protease.getMissed();
			String blocked = protease.getBlocked();
			String value = aValue.toString();
			
			if (value.length() > 0) {
				switch (columnIndex) {
				case 0: site = value; break;
				case 1: 
					try {
						missed = Integer.parseInt(value);
					} catch (NumberFormatException e){
						MessageWindow.showMessageDialog("Error changing protease site. Has to be a number!",
								"Error", JOptionPane.ERROR_MESSAGE);
					} break;
				case 2: blocked = value; break;
				}
			} else if (columnIndex == 2) {
				blocked = " ";
			} else {
				MessageWindow.showMessageDialog("Error changing protease site. empty field","Error", JOptionPane.ERROR_MESSAGE);
			}

			proteaseVector.set(rowIndex, new ProteaseSite(site, missed, blocked));
		}
	}
	
	/**
	 * Popup that asks for values to add a protease site
	 */
	private class AddDialog extends JDialog {
		private static final long serialVersionUID = -3098199046429878039L;
		
		private JTextField siteField = new JTextField(10);
		private JTextField missedField = new JTextField(10);
		private JTextField blockedField = new JTextField(10);
		
		public AddDialog(){
			setTitle("Add Protease site");
			Dimension size = new Dimension();
			size.width = 300;
			size.height = 210;
			setSize(size);
			setMinimumSize(size);
			
			JButton addBtn = new JButton("Add");
			JButton cancelBtn = new JButton("Cancel");
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// closing the window cancels, so the listener is removed as by Cancel
					cancelBtn.doClick();
				}
			});
			
			addBtn.addActionListener(new ActionListener(){
				// A site is fired only when Site and Missed cleavages are non-empty, Missed
				// cleavages parses as an integer and Settings.siteExists reports no match. Every
				// other case shows an error and leaves the dialog open, and Blocked by may stay
				// empty.
				public void actionPerformed(ActionEvent event){
					ProteaseSite protease = null;
					if (siteField.getText().length() > 0 &&
							missedField.getText().length() > 0){
						try {
							protease = new ProteaseSite(siteField.getText(), Integer.parseInt(missedField.getText()),
									blockedField.getText());
							if (!Settings.siteExists(protease)){
								fireButtonEvent(new ButtonEvent(addBtn, protease));
							} else {
								MessageWindow.showMessageDialog("Error creating protease site. Site already exists.",
										"Error", JOptionPane.ERROR_MESSAGE);
							}
						} catch (NumberFormatException e) {
							MessageWindow.showMessageDialog("Error creating protease site. Missed cleavages has to be a number.",
									"Error", JOptionPane.ERROR_MESSAGE);
						}
					} else {
						MessageWindow.showMessageDialog("Error creating protease site. Fill out the form correctly",
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			
			cancelBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent event){
					fireButtonEvent(new ButtonEvent(cancelBtn, null));
				}
			});
			
			Container c = getContentPane();
			setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.anchor = GridBagConstraints.LINE_END;
			gc.weightx = 1; gc.weighty = 1;
			gc.insets = new Insets(10, 10, 10, 10);
			
			gc.gridx = 0; gc.gridy = 0;
			c.add(new JLabel("Site"), gc);
			gc.gridy = 1;
			c.add(new JLabel("Missed cleavages"), gc);
			gc.gridy = 2;
			c.add(new JLabel("Blocked by"), gc);
			gc.gridy = 3;
			c.add(addBtn, gc);
			
			gc.anchor = GridBagConstraints.LINE_START;
			gc.gridx = 1; gc.gridy = 0;
			c.add(siteField, gc);
			gc.gridy = 1;
			c.add(missedField, gc);
			gc.gridy = 2;
			c.add(blockedField, gc);
			gc.gridy = 3;
			c.add(cancelBtn, gc);

		}
		
		/**
		 * Removing the listener before disposing keeps the panel's listener list from holding one
		 * entry per dialog ever opened.
		 */
		private void close(ButtonListener listener){
			removeButtonListener(listener);
			this.dispose();
		}
		
		// This method allows ButtonListeners to register themselves
		private void addButtonListener(ButtonListener listener){
			listenerList.add(ButtonListener.class, listener);
		}

		// This method removes a previously-registered ButtonListener
		private void removeButtonListener(ButtonListener listener){
			listenerList.remove(ButtonListener.class, listener);
		}
		
	}
	
	// This method is called to fire a button event
	private void fireButtonEvent(ButtonEvent event){
		Object[] listeners = listenerList.getListenerList();
		for (int i=0; i<listeners.length; i+=2){
		  if (listeners[i] == ButtonListener.class) {
			  ((ButtonListener)listeners[i+1]).buttonEventOccurred(event);
		  }
		}
	}
	
	/**
	 * Carries the pressed button as source and the new site, which is null for Cancel.
	 */
	private class ButtonEvent extends EventObject {
		private static final long serialVersionUID = -8742053641306601109L;
		private ProteaseSite protease;
		
		public ProteaseSite getProtease(){
			return protease;	
		}
		
	    private ButtonEvent(JButton source, ProteaseSite protease) {
	        super(source);
	        this.protease = protease;
	    }	
	}
	
	/**
	 * Implemented by the Add button's handler to receive the dialog's result and close the dialog.
	 */
	private interface ButtonListener extends EventListener {
		 
	    void buttonEventOccurred(ButtonEvent event);
	}
	
}
