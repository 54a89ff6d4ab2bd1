/*
 * Models a cross-linker reagent as a Molecule with two specificity strings, an optional heavy
 * isotope composition and a retention difference. Mass comes from the inherited composition
 * parser, so each constructor sets elementCode before calling calculateMass. toResultEntry writes
 * a '#'-separated record and the String constructor reads the same eight fields back in the same
 * order. Isotope-coded light linkers can produce their heavy partner and the mass gap between the
 * two.
 */
package Molecules;

import Central.Core;

public class CrossLinker extends Molecule
{
    /**
     * Stored as given and only returned by the getters and the text outputs; nothing here checks
     * their content.
     */
    private String specificity1;
    private String specificity2;

    /**
     * Element code of the heavy form; empty when built with the flag-based constructor.
     */
    private String heavy;
    private boolean isLight;
    private boolean isIsotopicallyCoded;

    /**
     * Stored, serialized and formatted as an integer only.
     */
    private int retentionDiff;

    /**
     * Takes the coding flags directly and leaves heavy empty, so a linker built here has no heavy
     * composition of its own.
     */
    public CrossLinker (String name, String elementCode, String specificity1, String specificity2, boolean isLight, boolean isIsotopicallyCoded, int retentionDiff )
    {
        this.name = name;
        this.elementCode = elementCode;
        this.specificity1 = specificity1;
        this.specificity2 = specificity2;
        this.mass = calculateMass();
        this.heavy = "";
        this.isLight = isLight;
        this.isIsotopicallyCoded = isIsotopicallyCoded;
        this.retentionDiff = retentionDiff;
    }

    /**
     * Giving a heavy composition marks the linker as the light, isotope-coded member of a pair.
     */
    public CrossLinker (String name, String elementCode, String specificity1, String specificity2, String heavy, int retentionDiff)
    {
        this.name = name;
        this.elementCode = elementCode;
        this.specificity1 = specificity1;
        this.specificity2 = specificity2;
        this.mass = calculateMass();
        this.isLight = true;
        this.isIsotopicallyCoded = true;
        this.heavy = heavy;
        this.retentionDiff = retentionDiff;
    }

    public String getHeavy()
    {
        return heavy;
    }

    /**
     * The result is flagged as heavy and coded, and its own elementCode is this linker's heavy
     * composition, under the name plus "_Heavy".
     */
    public CrossLinker getHeavyLinker()
    {
        return new CrossLinker(this.name + "_Heavy", heavy, specificity1, specificity2, false, true, retentionDiff);
    }

    /**
     * Builds a throwaway Molecule from the heavy code and subtracts this linker's real mass;
     * uncoded linkers report 0 without parsing anything.
     */
    public double getIsotopicDifference()
    {
        if(isIsotopicallyCoded)
        {
            return new Molecule(heavy).getRealMass() - getRealMass();
        }
        else
        {
            return 0d;
        }
    }

    public boolean isIsotopicallyCoded()
    {
        return isIsotopicallyCoded;
    }

    public boolean isLight()
    {
        return isLight;
    }

    public String getSpecificity1()
    {
        return specificity1;
    }

    public String getSpecificity2()
    {
        return specificity2;
    }

    /**
     * Semicolon-separated order: real mass, name, composition, then both specificities.
     */
    public String toString()
    {
        return String.format("%s;%s;%s;%s;%s", getRealMass(), getName(), getElementCode(), getSpecificity1(), getSpecificity2());
    }

    /**
     * Field order must match the String constructor; the flags become "1" or "0", and no field may
     * contain '#' or the split shifts every later field.
     */
    public String toResultEntry()
    {
        return String.format("%s#%s#%s#%s#%s#%s#%s#%s",
                this.name,
                this.elementCode,
                this.specificity1,
                this.specificity2,
                this.isIsotopicallyCoded ? "1" : "0",
                this.isLight ? "1" : "0",
                this.heavy,
                this.retentionDiff);
    }

    /**
     * Reverses toResultEntry: fields 4 and 5 become true only for exactly "1".
     */
    public CrossLinker(String entry)
    {
        String[] dataArray = entry.split("#");

        this.name = dataArray[0];
        this.elementCode = dataArray[1];
        this.specificity1 = dataArray[2];
        this.specificity2 = dataArray[3];

        this.isIsotopicallyCoded = (dataArray[4].equals("1"));
        this.isLight = (dataArray[5].equals("1"));
        this.heavy = dataArray[6];

        // A missing eighth field or a non-integer value is caught here, leaving retentionDiff at 0
        // instead of failing construction.
        try
        {
            this.retentionDiff = Integer.parseInt(dataArray[7]);
        }
        catch(Exception ex) { }

        // Runs last because calculateMass reads the elementCode set above.
        this.mass = calculateMass();
    }

    public int getRetentionDiff()
    {
        return retentionDiff;
    }

    /**
     * Coded linkers list both the light composition and the heavy composition (taken from
     * getHeavyLinker); others list one composition. Mass is rounded to two places via Core.
     */
    public String toSettingsString()
    {
        if(isIsotopicallyCoded)
        {
            return String.format("%s Mass=%s L=%s H=%s", getName(), Core.doubleToString(getRealMass(), 2), getElementCode(), getHeavyLinker().getElementCode());
        }
        else
        {
            return String.format("%s Mass=%s Composition=%s", getName(), Core.doubleToString(getRealMass(), 2), getElementCode());
        }
    }
}
