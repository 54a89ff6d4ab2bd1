/*
 * Check box that draws its unselected and selected states with two images loaded from resources in
 * this class's package.
 */
package GUI;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class MyCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	// use own icons for selected not selected
	public MyCheckBox(String text){
		super(text);
		this.setIcon(new ImageIcon(this.getClass().getResource("Icon.png")));
		this.setSelectedIcon(new ImageIcon(this.getClass().getResource("IconSel.png")));
	}
	
	
}
