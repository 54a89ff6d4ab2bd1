/*
 * Extends JCheckBox with its own TristateState, kept beside the model's selected flag. The custom
 * model detects a completed click and moves to the next state. Only SELECTED sets the selected
 * flag. When that flag does not change, the model fires item and change events itself so listeners
 * still see the step. setSelected jumps straight to SELECTED or DESELECTED.
 */
package GUI;

import java.awt.Graphics;
import java.awt.event.ItemEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * Check box with a third state: each click moves to the next {@link TristateState}. The
 * indeterminate state is drawn as a dash in the box.
 */
class TristateCheckBox extends JCheckBox {
	private static final long serialVersionUID = 1L;
	private TristateState state = TristateState.DESELECTED;

	TristateCheckBox(String text) {
		super(text);
		setModel(new TristateModel());
	}

	TristateState getState() {
		return state;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (state == TristateState.INDETERMINATE) {
			Icon icon = UIManager.getIcon("CheckBox.icon");
			int size = icon.getIconHeight();
			int y = (getHeight() - size) / 2;
			g.setColor(getForeground());
			// The dash starts a quarter of the icon size from the left inset, is half the icon
			// wide and 3 px tall, and is centred vertically. For example, a 16 px icon gives x =
			// inset + 4 and width 8.
			g.fillRect(getInsets().left + size / 4, y + size / 2 - 1, size / 2, 3);
		}
	}

	private class TristateModel extends DefaultButtonModel {
		private static final long serialVersionUID = 1L;

		@Override
		public void setPressed(boolean b) {
			// A click is a release while armed. This must be read before super.setPressed changes
			// isPressed.
			boolean click = isPressed() && !b && isArmed();
			super.setPressed(b);
			if (click) {
				state = state.next();
				if (isSelected() != (state == TristateState.SELECTED)) {
					super.setSelected(state == TristateState.SELECTED);
				} else {
					fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.DESELECTED));
					fireStateChanged();
				}
			}
		}

		@Override
		public void setSelected(boolean b) {
			state = b ? TristateState.SELECTED : TristateState.DESELECTED;
			super.setSelected(b);
		}
	}
}
