package GUI;

import java.util.EventListener;

/**
 * Listener for the DetailEvent of MainFrame's DetailsPanel.
 */
interface DetailListener extends EventListener {
	void detailEventOccurred(MainFrame.DetailsPanel.DetailEvent event);
}
