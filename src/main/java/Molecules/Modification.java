package Molecules;

/**
 * A modification turns the amino acid code from into the code to, at most maxMod times per peptide
 * (maxMod is unused for static modifications).
 */
public class Modification {
    private char from;
    private char to;
    private int maxMod;

    public Modification(char from, char to, int maxMod) {
        this.from = from;
        this.to = to;
        this.maxMod = maxMod;
    }

    public char getFrom() {
        return from;
    }

    public char getTo() {
        return to;
    }

    public int getMaxMod() {
        return maxMod;
    }
}
