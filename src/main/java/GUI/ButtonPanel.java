/*
 * Lays out a single row of Load, Save, OK and Cancel buttons and turns each click into a
 * ButtonEvent carrying the button's label. Registered ButtonListeners are kept in the panel's
 * inherited listener list and each one receives every event.
 */
package GUI;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

class ButtonPanel extends JPanel {
	private static final long serialVersionUID = 31126401022136278L;

	/**
	 * getSource is overridden with a String return type, so listeners compare the button text,
	 * such as "OK", instead of a component reference.
	 */
	class ButtonEvent extends EventObject {
		private static final long serialVersionUID = -8742053641306601109L;
		private JButton source;

		@Override
		public String getSource() {
			return source.getText();
		}
		
		private ButtonEvent(JButton source){
			super(source);
			this.source = source;			
		}
	}
	
	interface ButtonListener extends EventListener {
		void buttonEventOccurred(ButtonEvent e);
	}
	
	public ButtonPanel() {
		JButton btnOK = new JButton("OK");
		JButton btnCancel = new JButton("Cancel");
		JButton btnLoad = new JButton("Load");
		JButton btnSave = new JButton("Save");

		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireButtonEvent(new ButtonEvent(btnOK));
			}
		});
		
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireButtonEvent(new ButtonEvent(btnCancel));
			}
		});

		btnLoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireButtonEvent(new ButtonEvent(btnLoad));
			}
		});
		
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireButtonEvent(new ButtonEvent(btnSave));
			}
		});

		setLayout(new GridBagLayout());
		
		GridBagConstraints gc = new GridBagConstraints();		
		gc.anchor = GridBagConstraints.WEST;
		gc.weightx = 0;
		gc.gridx = 0; 	gc.gridy = 0;
		gc.insets = new Insets(10,10,10,10);
		// One constraints object is reused for every cell, so each add first resets the fields
		// that the previous cell changed.
		add(btnLoad,gc);
		
		gc.weightx = 0;
		gc.gridx = 1; 	gc.gridy = 0;
		gc.insets = new Insets(10,10,10,100);
		add(btnSave,gc);
		
		// Glue in column 2 is the only cell with weightx 1, so it absorbs all extra width, keeping
		// Load and Save on the left and pushing OK and Cancel to the right edge.
		Component box = Box.createGlue();
		gc.weightx=1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 2; 	gc.gridy = 0;
		add(box,gc);
		
		gc.insets = null;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.EAST;
		gc.weightx = 0;
		gc.gridx = 3; 	gc.gridy = 0;
		gc.insets = new Insets(10,100,10,10);
		add(btnOK, gc);
		
		gc.weightx = 0;
		gc.gridx = 4; 	gc.gridy = 0;
		gc.insets = new Insets(10,10,10,10);
		add(btnCancel, gc);
	}
	
	// Listener System
	private void fireButtonEvent(ButtonEvent e) {
         // The array alternates listener class and listener instance, so the loop steps by two and
         // calls only entries registered under ButtonListener.class.
         Object[] listeners = listenerList.getListenerList();
         for (int i = 0; i < listeners.length; i+=2) {
             if (listeners[i] == ButtonListener.class) {
                 ((ButtonListener) listeners[i+1]).buttonEventOccurred(e);
             }
         }
	}
	
	public void addButtonListener(ButtonListener listener) {
        listenerList.add(ButtonListener.class, listener);
    }
}
