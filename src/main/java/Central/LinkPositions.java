/*
 * Holds a score and two crosslink position strings, and converts them to and from a
 * "score~pos1~pos2" text form.
 */
package Central;

import GUI.MessageWindow;

import javax.swing.JOptionPane;

public class LinkPositions {

    private int score;
    private String linkPos1;
    private String linkPos2;

    public LinkPositions(int score, String linkPos1, String linkPos2) {
        this.score = score;
        this.linkPos1 = linkPos1;
        this.linkPos2 = linkPos2;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    /**
     * Drops the first character and parses the rest, so "K12" gives 12. An empty string, as stored
     * by Result's first constructor, throws StringIndexOutOfBoundsException.
     */
    public int getIntPos1() {
        return Integer.parseInt(linkPos1.substring(1));
    }

    public int getIntPos2() {
        return Integer.parseInt(linkPos2.substring(1));
    }

    public String getLinkPos1() {
        return linkPos1;
    }

    public String getLinkPos2() {
        return linkPos2;
    }

    @Override
    public String toString() {
        return String.format("%s~%s~%s", score, linkPos1, linkPos2);
    }

    /**
     * Parses the toString form. A parse failure shows an error dialog instead of throwing, and any
     * field not yet assigned keeps its default, so score may be 0 and the positions null.
     */
    public LinkPositions(String fromString) {
        try {
            String[] data = fromString.split("~");
            score = Integer.parseInt(data[0]);
            linkPos1 = data[1];
            linkPos2 = data[2];
        } catch (Exception e) {
            MessageWindow.showMessageDialog("Error " + e + " while loading Link Positions", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
