package GUI;

import java.util.EventListener;

/**
 * Listener for the CandidateEvent of MainFrame's CandidatePanel.
 */
interface CandidateListener extends EventListener {
	void candidateEventOccurred(MainFrame.CandidatePanel.CandidateEvent event);
}
