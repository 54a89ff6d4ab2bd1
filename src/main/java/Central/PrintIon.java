/*
 * Holds what is needed to draw one labelled ion: mass, relative intensity, type, box label,
 * position, peptide number and loss text.
 */
package Central;

public class PrintIon {

    private double mass;
    private double relIntensity;
    private String boxText;
    private char type;
    private int ionPos;
    private int peptide;
    private String lossString;

    public PrintIon(double mass, double relIntensity, char type, String boxText, int ionPos, int peptide, String lossString) {
        this.mass = mass;
        this.relIntensity = relIntensity;
        this.boxText = boxText;
        this.type = type;
        this.ionPos = ionPos;
        this.peptide = peptide;
        this.lossString = lossString;
    }

    public String getLossString() {
        return lossString;
    }

    public int getIonPos() {
        return ionPos;
    }

    public int getPeptide() {
        return peptide;
    }

    public double getMass() {
        return mass;
    }

    public double getRelIntensity() {
        return relIntensity;
    }

    public String getBoxText() {
        return boxText;
    }

    public char getType() {
        return type;
    }

    /**
     * Gives "mass;relIntensity;boxText", leaving out the type, position, peptide and loss.
     */
    @Override
    public String toString() {
        return String.format("%s;%s;%s", mass, relIntensity, boxText);
    }
}
