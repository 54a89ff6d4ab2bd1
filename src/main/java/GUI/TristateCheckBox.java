package GUI;

import java.awt.event.ItemEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;

/**
 * Check box with a third state: each click moves to the next {@link TristateState}. The
 * indeterminate state is drawn as a pressed box.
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

	private class TristateModel extends DefaultButtonModel {
		private static final long serialVersionUID = 1L;

		@Override
		public void setPressed(boolean b) {
			boolean click = super.isPressed() && !b && super.isArmed();
			super.setPressed(b);
			if (click) {
				state = state.next();
				if (super.isSelected() != (state == TristateState.SELECTED)) {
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

		@Override
		public boolean isArmed() {
			return state == TristateState.INDETERMINATE || super.isArmed();
		}

		@Override
		public boolean isPressed() {
			return state == TristateState.INDETERMINATE || super.isPressed();
		}
	}
}
