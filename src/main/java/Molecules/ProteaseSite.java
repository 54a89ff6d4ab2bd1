/*
 * Describes one cleavage rule: the motif text, where inside it the cut falls, the residue that
 * blocks it and the allowed missed cleavages. The count field is scratch state for Protein.digest,
 * which clears and increments it while pairing cut points.
 */
package Molecules;

public class ProteaseSite {
    private String site;
    private int missed;
    private String blocked;
    private int cutAt;
    private int count;
    private String userSite;

    public ProteaseSite(String site, int missed, String blocked) {
        // The first '?' marks the cut and is removed; without one the cut falls after the motif.
        // E.g. "K?" gives site "K" with cutAt 1, and "?P" gives "P" with cutAt 0.
        int cutAt = site.length( );
        userSite = site;
        for (int i = 0; i < site.length( ); i++) {
            if (site.charAt(i) == '?') {
                cutAt = i;
                site = site.substring(0, i) + site.substring(i + 1);
                break;
            }
        }
        this.cutAt = cutAt;
        this.site = site;
        this.missed = missed;
        this.blocked = blocked;
        count = 0;
    }

    void addSiteCount()    {
        count++;
    }

    void clearSiteCount() {
        count = 0;
    }

    public int getSiteCount() {
        return count;
    }

    public int getCutAt() {
        return cutAt;
    }

    public String getSite() {
        return site;
    }

    public String getUserSite() {
        return userSite;
    }

    public  String getBlocked() {
        return blocked;
    }

    public int getMissed() {
        return missed;
    }
}
