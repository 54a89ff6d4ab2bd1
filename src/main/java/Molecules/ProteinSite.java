/*
 * Pairs a cleavage rule with the sequence index where a peptide starts after that cut.
 */
package Molecules;

public class ProteinSite {
    private ProteaseSite site;
    private int cleavageSite;

    ProteinSite(ProteaseSite site, int cleavageSite) {
        this.site = site;
        this.cleavageSite = cleavageSite;
    }

    public ProteaseSite getProteaseSite( ) {
        return site;
    }

    public int getCleavageSite( ) {
        return cleavageSite;
    }
}
