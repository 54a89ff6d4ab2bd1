/*
 * Represents one peptide cut from a protein: its sequence with bracket terminus markers, its
 * location, and a fixed-point mass summed from residue masses in Settings.codeVector plus one
 * proton. Fragment ions are built lazily. getIon triggers calculateIons, which takes each ion type
 * letter in Settings and each cut position, builds a prefix or suffix fragment through the private
 * constructor, and adds the ion type's mass offset. Each ion takes its water and amine loss limits
 * from its own fragment's residue and marker counts.
 */
package Molecules;

import Central.IonType;

import Main.Settings;

public class Peptide {
    /**
     * Integer mass in units of 1e-8, since getRealMass divides the same value by 100000000; it
     * always includes one Settings.Proton().
     */
    private long mass;
    private String protein;
    private String position;
    private int from;
    private int to;
    private String sequence;
    private boolean decoy;
    /**
     * Row x-1 holds cut position x (1 to length-3); columns follow the order of letters in
     * Settings.getIonType().
     */
    private Ion[][] ions;
    private boolean ionsCalculated;

    /**
     * Counts C-terminus markers (']' or '}') plus D, E, T, S and Y; e.g. "[DSK]" gives 3.
     */
    public int getMaxWaterloss() {
        return countChar(sequence, ']') + countChar(sequence, '}') + countChar(sequence, 'D') + countChar(sequence, 'E') + countChar(sequence, 'T') + countChar(sequence, 'S') + countChar(sequence, 'Y');
    }

    /**
     * Counts N-terminus markers ('[' or '{') plus K and R; e.g. "[DSK]" gives 2.
     */
    public int getMaxAmineloss() {
        return countChar(sequence, '[') + countChar(sequence, '{') + countChar(sequence, 'K') + countChar(sequence, 'R');
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public String getProtein() {
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    private int countChar(String seq, char aa) {
        int num = 0;
        for (int i = 0; i < seq.length(); i++) {
            if (seq.charAt(i) == aa) {
                num++;
            }
        }
        return num;
    }

    /**
     * Used by calcIon for fragments, so protein, position and decoy stay unset.
     */
    private Peptide(String sequence) {
        this.sequence = sequence;
        ionsCalculated = false;
        mass = calculateMass();
    }

    public Peptide(String protein, String sequence, boolean decoy, int from, int to) {
        this.protein = protein;
        this.sequence = sequence;
        mass = calculateMass();
        this.decoy = decoy;
        // Position text is protein name, '@', from, '-', to; Protein's merge step later rewrites
        // the protein field, not this one.
        position = protein + "@" + from + "-" + to;
        this.from = from;
        this.to = to;
        ionsCalculated = false;
    }

    public boolean getDecoy() {
        return decoy;
    }

    public long getMass() {
        return mass;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    public String  getSequence() {
        return sequence;
    }

    public String toString() {
        return String.format("%s;%s;%s;%s;%s", getRealMass(), protein, from, to, sequence);
    }

    /**
     * First column is the M+H+ value minus Settings.ProtonRealMass(), second is M+H+, matching
     * toListHeader.
     */
    public String toList() {
        return String.format("%s;%s;%s;%s;%s;%s", getRealMass() - Settings.ProtonRealMass(), getRealMass(), protein, from, to, sequence);
    }

    public static String toListHeader( ) {
        return "monoisotopic mass;M+H+;Protein;from;to;sequence";
    }

    /**
     * Needed when the ion type letters in Settings change, because calculateIons keeps the old
     * array while the flag is set.
     */
    public void reCalculateIons( ) {
        ionsCalculated = false;
        calculateIons( );
    }

    public void calculateIons( ) {
        if (!ionsCalculated) {
            // Sequences of two characters or fewer get no array, yet ionsCalculated is still set.
            if (sequence.length( ) > 2) {
                String ionType = Settings.getIonType( );
                // For "[PEPK]" (6 chars) there are 3 rows: N-terminal fragments "[P", "[PE",
                // "[PEP" and C-terminal "K]", "PK]", "EPK]".
                ions = new Ion[sequence.length( ) - 3][ionType.length( )];
                for (int i = 0; i < ionType.length( ); i++) {
                    for (int j = 1; j < sequence.length( ) - 2; j++) {
                        // no terminal ions
                        char type = ionType.charAt(i);
                        Ion ion = calcIon(type, j);
                        ions[j - 1][i] = ion;
                    }
                }
            }
            ionsCalculated = true;
        }
    }

    private Long calculateMass( ) {
        long mass = 0L;
        String composition = getSequence( );
        char aa = ' ';
        if (composition.length( ) != 0) {
            for (int i = 0; i < composition.length( ); i++) {
                aa = composition.charAt(i);
                // Linear lookup; a character with no matching code adds nothing to the mass.
                for (int j = 0; j < Settings.codeVector.size( ); j++) {
                    Aminoacid aminoacid = Settings.codeVector.get(j);
                    if (aa == aminoacid.getCode( )) {
                        mass += aminoacid.getMass( );
                        break;
                    }
                }
            }
        }
        // The proton is added even for an empty sequence, so fragment masses built in calcIon
        // carry it too.
        mass += Settings.Proton( );
        return mass;
    }

    public double getRealMass( ) {
        // Recomputes instead of reading the mass field, so it follows the current codeVector.
        return calculateMass( ).longValue( ) / 100000000d;
    }

    /**
     * x is the 1-based cut position; a type letter absent from the ion type setting returns a
     * default-constructed Ion.
     */
    public Ion getIon(char type, int x) {
        calculateIons( );
        String ionType = Settings.getIonType( );
        for (int i = 0; i < ionType.length( ); i++) {
            if (ionType.charAt(i) == type) {
                return  ions[x - 1][i];
            }
        }
        return new Ion( );
    }

    private Ion calcIon(char type, int x) {
        Peptide fragment;
        IonType ionType = IonType.getIonType(type);
        String seq;
        int peplength = sequence.length( );
        // N-terminal types take the first x+1 characters (marker plus x residues), other types
        // take the last x+1.
        if (ionType.isNTerminal( )) {
            seq = sequence.substring(0, x + 1);
            fragment = new Peptide(seq);
        } else {
            seq = sequence.substring(peplength - x - 1, peplength);
            fragment = new Peptide(seq);
        }
        // The fragment mass already holds one proton; the ion type adds its specific offset on
        // top.
        long mass = fragment.getMass() + ionType.getSpecificMass();
        Ion ion = new Ion(sequence, type, x, mass);
        ion.setMaxWaterLoss(fragment.getMaxWaterloss( ));
        ion.setMaxAmineLoss(fragment.getMaxAmineloss( ));
        return ion;
    }
}
