/*
 * Holds a named protein sequence wrapped in '{' and '}' and cuts it into Peptide objects, either
 * as every slice within a length window or at protease cleavage points. Cleavage digestion first
 * collects ProteinSite cut positions and sorts them. It then pairs each start with later ends,
 * stopping once the end site's ProteaseSite has counted more peptides than its missed-cleavage
 * limit. Inner peptide ends are marked '[' or ']', and a sequence that was already produced is
 * merged into the existing Peptide's protein text instead of being added twice. reducePeptides
 * then keeps the peptides that contain a crosslinker specificity letter.
 */
package Molecules;

import Main.Settings;

import Sorter.SortSites;

import java.util.Collections;
import java.util.Vector;

public class Protein {
    private String name;
    private String sequence;
    /**
     * Cut positions collected by digest, including the two terminal sentinels.
     */
    private Vector<ProteinSite> proteinSite = new Vector<ProteinSite>( );

    public Protein( ) {
    }

    public Protein(String name, String sequence) {
        this.name = name;
        setSequence(sequence);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Removes all spaces, adds missing braces, then removes only the first '.'; e.g. "AB C."
     * becomes "{ABC.}" and then "{ABC}". An empty or all-space input makes charAt(0) throw.
     */
    public void setSequence(String sequence) {
        StringBuilder temp = new StringBuilder(sequence);
        while (temp.indexOf(" ") > -1) {
            temp.delete(temp.indexOf(" "), temp.indexOf(" ") + 1);
        }
        if (temp.charAt(0) != '{') {
            temp.insert(0, "{");
        }
        if (temp.charAt(temp.length( ) - 1) != '}') {
            temp.append("}");
        }
        if (temp.indexOf(".") > -1) {
            temp.delete(temp.indexOf("."), temp.indexOf(".") + 1);
        }
        this.sequence = temp.toString( );
    }

    public String getName( ) {
        if (name.length( ) > 10) {
            return name.substring(0,10);
        } else {
            return name;
        }
    }

    public String getSequence( ) {
        return sequence;
    }

    public String toString() {
        return String.format("%s with sequence %s", name, sequence);
    }

    /**
     * Replaces every occurrence of the from character, so it must run before a digest to affect
     * the peptides it returns.
     */
    public void modifyStatic(Modification mod) {
        char from = mod.getFrom( );
        char to = mod.getTo( );
        StringBuilder temp = new StringBuilder(sequence);
        for (int i = 0; i < temp.length( ); i++) {
            if (temp.charAt(i) == from) {
                temp.replace(i, i + 1, String.valueOf(to));
            }
        }
        sequence = temp.toString( );
    }

    /**
     * Takes every slice of min to max characters between the braces: start skips '{' and end stays
     * below the length, so '}' never falls inside. E.g. "{ACDE}" with min 2 and max 3 yields
     * "{AC]", "{ACD]", "[CD]", "[CDE}", "[DE}".
     */
    public Vector<Peptide> unspecificDigest(boolean decoy, int min, int max) {
        Vector<Peptide> peptideVector = new Vector<Peptide>( );
        for (int start = 1; start < sequence.length( ) - min; start++) {
            for (int end = start + min; end < sequence.length( ) && end <= start + max; end++) {
                String tempPep = sequence.substring(start, end);
                // '{' is used only when the slice starts right after the protein's opening brace,
                // '}' only when it reaches the closing one.
                if (tempPep.charAt(0) != '{' && tempPep.charAt(0) != '[') {
                    if (start > 1) {
                        tempPep = "[" + tempPep;
                    } else {
                        tempPep = "{" + tempPep;
                    }
                }
                if (tempPep.charAt(tempPep.length( ) - 1) != '}' && tempPep.charAt(tempPep.length( ) - 1) != ']') {
                    if (end < sequence.length( ) - 1) {
                        tempPep += "]";
                    } else {
                        tempPep += "}";
                    }
                }
                // Linear scan for an identical sequence; k keeps the index of the match after the
                // break.
                boolean found = false;
                int k;
                for (k = 0; k < peptideVector.size( ); k++) {
                    String pep = peptideVector.get(k).getSequence( );
                    if (tempPep.equals(pep)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    // On a repeat, the existing peptide's protein text becomes its position plus "
                    // and " plus this location with residue letters; its position field is
                    // unchanged.
                    peptideVector.get(k).setProtein(peptideVector.get(k).getPosition( ) + " and " + name + "@" + sequence.charAt(start) + start
                            + "-" + sequence.charAt(end - 1) + (end - 1));
                } else {
                    Peptide pep = new Peptide(name, tempPep, decoy, start, end - 1);
                    // Only peptides lighter than Settings.getMaxMass() are kept, so a heavy repeat
                    // is checked again rather than merged.
                    if (pep.getRealMass( ) < Settings.getMaxMass( )) {
                        peptideVector.add(pep);
                    }
                }
            }
        }
        return peptideVector;
    }

    public Vector<Peptide> digest(boolean decoy) {
        Vector<ProteaseSite> sites = new  Vector<ProteaseSite>( );
        Vector<Peptide> peptideVector = new Vector<Peptide>( );
        // Sentinels: "?{" cuts at 0 and "}?" at the sequence length, so the ends of the protein
        // are always cut points; each allows one missed count.
        sites.add(new ProteaseSite("?{", 1, " "));
        sites.add(new ProteaseSite("}?", 1, " "));
        for (int i = 0; i < Settings.sites.size( ); i++) {
            sites.add(Settings.sites.get(i));
        }
        proteinSite.add(new ProteinSite(sites.get(0), 0));
        proteinSite.add(new ProteinSite(sites.get(1), sequence.length( )));
        // first all sites get located
        for (int i = 1; i < sequence.length( ) - 1; i++) {
            for (int j = 2; j < sites.size( ); j++) {
                int ls = sites.get(j).getSite( ).length( );
                boolean  blocked = false;
                int block = sites.get(j).getCutAt( );
                // The residue checked against blocked is the one right after the cut (i + cutAt),
                // or for a cut before the motif (cutAt 0) the one right before; e.g. "K?" with
                // blocked "P" skips a K followed by P.
                if (block == 0) {
                    block = -1;
                }
                if ((i + block) >= 0 && i + block + 1 < sequence.length( ) && sites.get(j).getBlocked( ).equals(sequence.substring(i + block, i + block + 1))) {
                    blocked = true;
                }
                // Recorded only if the motif matches at i, the cut index is above 1 and cut plus
                // motif length stays below the closing brace index; the stored index is where the
                // next peptide starts.
                if (i + sites.get(j).getCutAt( ) + ls < sequence.length( ) - 1  && i + sites.get(j).getCutAt( ) > 1 && sites.get(j).getSite( ).equals(sequence.substring(i, i + ls)) && !blocked) {
                    proteinSite.add(new ProteinSite(sites.get(j), i + sites.get(j).getCutAt( )));
                }
            }
        }
        // sort proteinSite
        Collections.sort(proteinSite, new SortSites( ));
        int minLength = Settings.getMinPepLength( );
        for (int i = 0; i < proteinSite.size( ); i++) {
            // Counts restart for each start point, so the missed-cleavage limit applies per start.
            for (int j = 0; j < sites.size( ); j++) {
                sites.get(j).clearSiteCount( );
            }
            for (int j = i + 1; j < proteinSite.size( ); j++) {
                    String tempPep = sequence.substring(proteinSite.get(i).getCleavageSite( ), proteinSite.get(j).getCleavageSite( ));
                    // Length is checked before markers are added and includes any '{' or '}' in
                    // the slice; shorter slices neither count nor stop the scan.
                    if (tempPep.length( ) >= minLength) {
                        if (tempPep.charAt(0) != '{' && tempPep.charAt(0) != '[') {
                            tempPep = "[" + tempPep;
                        }
                        if (tempPep.charAt(tempPep.length( ) - 1) != '}' && tempPep.charAt(tempPep.length( ) - 1) != ']') {
                            tempPep += "]";
                        }
                        // Only the end site's own rule is counted.
                        proteinSite.get(j).getProteaseSite( ).addSiteCount( );
                        boolean found = false;
                        int k;
                        for (k = 0; k < peptideVector.size( ); k++) {
                            String pep = peptideVector.get(k).getSequence( );
                            if (tempPep.equals(pep)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            // Same merge as in unspecificDigest, but the location uses cut indices
                            // without residue letters.
                            peptideVector.get(k).setProtein(peptideVector.get(k).getPosition( ) + " and " + name + "@" + proteinSite.get(i).getCleavageSite( )
                                    + "-" + (proteinSite.get(j).getCleavageSite( ) - 1));
                        } else {
                            Peptide pep = new Peptide(name, tempPep, decoy, proteinSite.get(i).getCleavageSite( ), proteinSite.get(j).getCleavageSite( ) - 1);
                            if (pep.getRealMass( ) < Settings.getMaxMass( )) {
                                peptideVector.add(pep);
                            }
                        }
                        // With "K?" and missed 1, the peptide ending at the first K counts 1 and
                        // the scan goes on; the one ending at the second K counts 2 and stops it.
                        if (proteinSite.get(j).getProteaseSite( ).getSiteCount( ) > proteinSite.get(j).getProteaseSite( ).getMissed( )) {
                            break;
                        }
                    }
            }
        }
        return peptideVector;
    }

    /**
     * Walks from the end, so kept peptides come out in reverse order; a peptide is kept if it
     * contains any character of either specificity string.
     */
    public static Vector<Peptide> reducePeptides(Vector<Peptide> peptideVector) {
        Vector<Peptide> result = new Vector<Peptide>( );
        String specificities = Settings.getUsedCrosslinker( ).getSpecificity1( ) + Settings.getUsedCrosslinker( ).getSpecificity2( );
        for (int i = peptideVector.size( ) - 1; i >= 0; i--) {
            String peptide = peptideVector.get(i).getSequence( );
            for (int j = 0; j < specificities.length( ); j ++) {
                if (peptide.contains(specificities.charAt(j) + "")) {
                    result.add(peptideVector.get(i));
                    break;
                }
            }
        }
        return result;
    }
}
