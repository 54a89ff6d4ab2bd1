/*
 * Shows the given popup menu at the mouse position. Both press and release are checked because the
 * popup trigger arrives on either one, depending on the platform.
 */
package GUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupListener extends MouseAdapter {
	private JPopupMenu popupMenu;

	PopupListener(JPopupMenu popup) {
		popupMenu = popup;
	}

	public void mousePressed(MouseEvent me) {
		showPopup(me);
	}

	public void mouseReleased(MouseEvent me) {
		showPopup(me);
	}

	private void showPopup(MouseEvent me) {
		if (me.isPopupTrigger()) {
			popupMenu.show(me.getComponent(), me.getX(), me.getY());
		}
	}
}
