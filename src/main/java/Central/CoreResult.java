/*
 * Holds what getCoreResult returns: the final score, five floored subscores and the ions matched
 * in the real spectrum; the setters store the given references without copying.
 */
package Central;

import java.util.Vector;

/**
 * Class to return scores
 * 
 */

public class CoreResult {

	private double score;
	private double[] subScores;
	private Vector<IdentifiedIon> identified;

	public double getScore() {
		return this.score;
	}

	public double[] getSubScores() {
		return subScores;
	}

	public Vector<IdentifiedIon> getIdentified() {
		return identified;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setSubScores(double[] subScores) {
		this.subScores = subScores;
	}

	public void setIdentified(Vector<IdentifiedIon> identified) {
		this.identified = identified;
	}
}
