/*
 * Records a match between a calculated fragment ion and a measured peak, keeping the measured
 * mass, the intensities, the mass deviation and the position in the sequence, all fixed at
 * construction.
 */
package Central;

import Main.Settings;

public class IdentifiedIon {
    // class to compare calculated to measured ions

    private Ion ion;
    private double measured;
    private double intensity;
    private double relIntensity;
    private double deviation;
    private int ionPos;
    private int peptide;

    IdentifiedIon(Ion ion, double measured, double intensity, double relIntensity) {
        this.ion = ion;
        this.measured = measured;
        this.intensity = intensity;
        this.relIntensity = relIntensity;
        // When getMS2Unit is false, the deviation is the plain mass difference; otherwise it is
        // relative in parts per million, so calculated 500.0 and measured 500.001 give 2.
        if (!Settings.getMS2Unit()) {
            deviation = measured - ion.getRealMass();
        } else {
            deviation = ((measured - ion.getRealMass()) / ion.getRealMass()) * 1000000;
        }
        peptide = ion.getPepNr();

        // a, b and c count from the start as count + 1; the other listed types count from the end,
        // so a y ion with count 3 on a sequence of length 10 gets 6. Any other type gets -1.
        switch (ion.getType()) {
            case 'a':
            case 'b':
            case 'c':
                ionPos = ion.getCount() + 1;
                break;
            case 'x':
            case 'y':
            case 'z':
            case 'v':
            case 'w':
                ionPos = ion.getSequence().length() - ion.getCount() - 1;
                break;
            default:
                ionPos = -1;
        }
    }

    public double getRelIntensity() {
        return relIntensity;
    }

    public int getPeptide() {
        return peptide;
    }

    public int getIonPos() {
        return ionPos;
    }

    public double getMeasured() {
        return measured;
    }

    public double getIntensity() {
        return intensity;
    }

    public double getDeviation() {
        return deviation;
    }

    public Ion getIon() {
        return ion;
    }

    @Override
    public String toString() {
        return String.format("%s %s;%s;%s;%s", ion.toSortString(), ion.getLoss(), ion.getRealMass(), measured, intensity);
    }
}
