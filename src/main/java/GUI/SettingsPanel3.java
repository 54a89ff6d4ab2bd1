/*
 * Places the static modification editor on the left and the variable one on the right, each
 * filling an equal share of the panel, and passes their lists out through the two getters.
 */
package GUI;

import Molecules.Modification;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel for viewing and changing modifications
 */
class SettingsPanel3 extends JPanel {

	private static final long serialVersionUID = 4407677691638724555L;
	
	private ModificationPanel modificationPanel = new ModificationPanel();
	private StaticModPanel staticModPanel = new StaticModPanel();
	
	
	/**
	 * Delegates to the variable modification panel.
	 */
	public Vector<Modification> getVariableModification(){
		return modificationPanel.getVariableModifications();
	}
	
	/**
	 * Delegates to the static modification panel.
	 */
	public Vector<Modification> getStaticModification(){
		return staticModPanel.getStaticModifications();
	}
	
	public SettingsPanel3(){
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0; gc.gridy = 0;
		gc.weightx = 1; gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		add(staticModPanel, gc);
		gc.gridx = 1;
		add(modificationPanel, gc);

	}
	
	public String getTitle(){
		return "Modifications";
	}
	
}
