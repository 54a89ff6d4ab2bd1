/*
 * Wraps a Molecules.Ion with a charge, an extra mass and a peptide number, and derives the charged
 * mass from them. Masses are longs scaled by 1E08 and become doubles only in getRealMass. Each
 * loss method builds a new instance that carries every added field along, so a derived ion keeps
 * its charge, peptide and loss limits.
 */
package Central;

import Main.Settings;

/**
 * class that adds variable charge state to ion of the Molecule package
 */
public class Ion {

    private Molecules.Ion ion;
    private long additionalMass;
    private int charge;
    private int pepNr;
    private String peptideLetter;
    private int maxWaterLoss;
    private int maxAmineLoss;

    /**
     * Leaves the wrapped ion null, so every method that delegates to it needs setIon first.
     */
    public Ion() {
    }

    Ion(Molecules.Ion ion, int charge, long mass, int pepNr) {
        this.ion = ion;
        this.charge = charge;
        additionalMass = mass;
        this.pepNr = pepNr;
    }

    Ion(Molecules.Ion ion, int charge, long mass, int pepNr, String peptideLetter) {
        this.ion = ion;
        this.charge = charge;
        additionalMass = mass;
        this.pepNr = pepNr;
        this.peptideLetter = peptideLetter;
    }

    public void setPeptideLetter(String pepLetter) {
        peptideLetter = pepLetter;
    }

    public String getPeptideLetter() {
        return peptideLetter;
    }

    public int getPepNr() {
        return pepNr;
    }

    public Molecules.Ion getIon() {
        return ion;
    }

    public void setIon(Molecules.Ion ion) {
        this.ion = ion;
    }

    public String getSequence() {
        return ion.getSequence();
    }

    public char getType() {
        return ion.getType();
    }

    public int getCount() {
        return ion.getCount();
    }

    /**
     * Adds the extra mass and charge - 1 protons, then divides by the charge using long division,
     * which truncates. For charge 1 the result is just the base mass plus the extra mass.
     */
    public long getMass() {
        return (ion.getMass() + additionalMass + (charge - 1) * Settings.Proton()) / charge;
    }

    public int getCharge() {
        return charge;
    }

    public String getLoss() {
        return ion.getLoss();
    }

    public int getMaxWaterLoss() {
        return maxWaterLoss;
    }

    public int getMaxAmineLoss() {
        return maxAmineLoss;
    }

    public void setMaxWaterLoss(int maxWaterLoss) {
        this.maxWaterLoss = maxWaterLoss;
    }

    public void setMaxAmineLoss(int maxAmineLoss) {
        this.maxAmineLoss = maxAmineLoss;
    }

    /**
     * The copy keeps additionalMass, charge, peptide number, letter and loss limits; only the
     * wrapped ion changes.
     */
    Ion specificloss() {
        Ion newIon = new Ion(getIon().specificloss(), getCharge(), additionalMass, getPepNr(), getPeptideLetter());
        newIon.setMaxWaterLoss(getMaxWaterLoss());
        newIon.setMaxAmineLoss(getMaxAmineLoss());
        return newIon;
    }

    public Ion waterloss() {
        Ion newIon = new Ion(getIon().waterloss(), getCharge(), additionalMass, getPepNr(), getPeptideLetter());
        newIon.setMaxWaterLoss(getMaxWaterLoss());
        newIon.setMaxAmineLoss(getMaxAmineLoss());
        return newIon;
    }

    public Ion amineloss() {
        Ion newIon = new Ion(getIon().amineloss(), getCharge(), additionalMass, getPepNr(), getPeptideLetter());
        newIon.setMaxWaterLoss(getMaxWaterLoss());
        newIon.setMaxAmineLoss(getMaxAmineLoss());
        return newIon;
    }

    public double getProbability() {
        return ion.getProbability();
    }

    /**
     * Matches when the wrapped ions are equal and both charge and charged mass agree. This method
     * overloads Object.equals rather than overriding it, so collections calling equals(Object)
     * still compare by identity.
     */
    public boolean equals(Ion ion) {
        if (this.ion.equals(ion.getIon())) {
            if (this.charge == ion.charge && getMass() == ion.getMass()) {
                return true;
            }
        }
        return false;
    }

    public int getMassLoss() {
        return ion.getMassLoss();
    }

    public double getRealMass() {
        return this.getMass() / 1E08;
    }

    @Override
    public String toString() {
        return String.format("%s %s%s+%s%s %s", ion.getSequence(), ion.getType(), ion.getCount(), charge, ion.getLoss(), getRealMass());
    }

    /**
     * Also replaces a null peptideLetter with "" on this object. With ion string y, count 3,
     * letter A, mass loss 18 and charge 2 the result is "y3A(-18)+2"; a count of 0 gives
     * "PreA(-18)+2".
     */
    public String toBoxString() {
        if (peptideLetter == null) {
            peptideLetter = "";
        }
        String lossString = "";
        int massLoss = ion.getMassLoss();
        if (massLoss != 0) {
            lossString = "(-" + massLoss + ")";
        }
        int count = ion.getCount();
        if (count != 0) {
            return String.format("%s%s%s%s+%s", ion.getIonString(), count, peptideLetter, lossString, charge);
        } else {
            return String.format("Pre%s%s+%s", peptideLetter, lossString, charge);
        }
    }

    /**
     * Joins peptide number, type, charge and mass loss with no separators, so 1, y, 2 and 18 give
     * "1y218". IdentifiedIon.toString starts its output with this key.
     */
    String toSortString() {
        return String.format("%s%s%s%s", pepNr, ion.getType(), charge, ion.getMassLoss());
    }
}
