/*
 * Couples a crosslink candidate with the spectrum it was matched to, its score and its possible
 * link positions, along with selection, numbering and free-text fields. ResultPair calls
 * compareResult to find matching results. toEntry writes the whole record as one
 * semicolon-separated line.
 */
package Central;

import Molecules.Peptide;

import java.util.UUID;
import java.util.Vector;

public class Result {

    private Candidate candidate;
    private Spectrum spectrum;
    private double score;
    private Vector<LinkPositions> linkPositions = new Vector<LinkPositions>();
    private boolean selected = false;
    private int identifier;
    private String misc = " ";
    private LinkPositions bestLinkPos;
    private UUID specId;

    /**
     * Seeds bestLinkPos with the score truncated to int and empty positions, so getIntPos1 and
     * getIntPos2 on it throw until a real one is set.
     */
    public Result(Candidate candidate, Spectrum spectrum, double score, Vector<LinkPositions> linkPositions, int identifier) {
        this.candidate = candidate;
        this.spectrum = spectrum;
        this.score = score;
        this.linkPositions = linkPositions;
        this.identifier = identifier;
        this.misc = " ";
        bestLinkPos = new LinkPositions((int) score, "", "");
    }

    /**
     * misc still starts as " " from its field initializer, as in the other constructor.
     */
    public Result(Candidate candidate, Spectrum spectrum, double score, Vector<LinkPositions> linkPositions, int identifier, LinkPositions bestLinkPos) {
        this.candidate = candidate;
        this.spectrum = spectrum;
        this.score = score;
        this.linkPositions = linkPositions;
        this.identifier = identifier;
        this.bestLinkPos = bestLinkPos;
    }

    /**
     * True only when the charges match and each peptide matches its counterpart in the same role;
     * the same two peptides with swapped roles do not match.
     */
    boolean compareResult(Result res) {
        boolean charge = getSpectrum().getCharge() == res.getSpectrum().getCharge();
        boolean peptide1 = getCandidate().getPeptide(true).getSequence().equals(res.getCandidate().getPeptide(true).getSequence());
        boolean peptide2 = getCandidate().getPeptide(false).getSequence().equals(res.getCandidate().getPeptide(false).getSequence());
        if (charge) {
            if (peptide1) {

                if (peptide2) {
                    return true;
                }
            }
        }
        return false;
    }

    public UUID getSpecID() {
        return specId;
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string, and specId is then
     * left unchanged.
     */
    public void setUUID(String id) {
        specId = UUID.fromString(id);
    }

    public LinkPositions getBestLinkPos() {
        return bestLinkPos;
    }

    public void setBestLinkPos(LinkPositions bestLinkPos) {
        this.bestLinkPos = bestLinkPos;
    }

    public String getMisc() {
        return misc;
    }

    /**
     * An empty string is ignored, so misc keeps its previous value, which is " " by default.
     */
    public void setMisc(String misc) {
        if (misc.length() > 0) {
            this.misc = misc;
        }
    }

    public String toFileName() {
        return candidate.toFileName() + "_" + identifier + ".txt";
    }

    public void setFolder(int folder) {
        candidate.setFolder(folder);
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Relative mass error in ppm, measured against the spectrum mass: a spectrum of 2000.0 and a
     * candidate of 1999.99 give (0.01/2000)·1e6 = 5.
     */
    public double getDeviation() {
        return ((spectrum.getRealMass() - candidate.getRealMass()) / spectrum.getRealMass()) * 1000000;
    }

    public Candidate getCandidate() {
        return candidate;
    }

    public Spectrum getSpectrum() {
        return spectrum;
    }

    public void setSpectrum(Spectrum spec) {
        spectrum = spec;
    }

    public double getScore() {
        return score;
    }

    public Vector<LinkPositions> getLinkPositions() {
        return linkPositions;
    }

    public void setLinkPositions(Vector<LinkPositions> linkPositions) {
        this.linkPositions = linkPositions;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public String toString() {
        return String.format("%s %s %s", candidate.toString(), spectrum.toString(), score);
    }

    /**
     * Fields in order: truncated score, spectrum mass, charge, spectrum and candidate real masses,
     * deviation, then sequence, protein, from and to for each peptide. These are followed by scan,
     * selected, identifier, folder, retention, misc, the best link pair, all link positions, the
     * spectrum UUID and the linker entry. The UUID written comes from the spectrum, not from
     * specId.
     */
    public String toEntry() {
        Peptide pep1 = candidate.getPeptide(true);
        Peptide pep2 = candidate.getPeptide(false);
        StringBuilder linkPos = new StringBuilder();
        // Each position is joined by "#" in the "score~pos1~pos2" form that LinkPositions(String)
        // parses; an empty vector leaves this field empty.
        if (linkPositions.size() > 0) {
            linkPos.append(linkPositions.get(0).toString());
            for (int i = 1; i < linkPositions.size(); i++) {
                linkPos.append("#").append(linkPositions.get(i));
            }
        }
        return String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
                (int) score, spectrum.getMass(), spectrum.getCharge(), spectrum.getRealMass(), candidate.getRealMass(),
                getDeviation(), pep1.getSequence(), pep1.getProtein(), pep1.getFrom(), pep1.getTo(),
                pep2.getSequence(), pep2.getProtein(), pep2.getFrom(), pep2.getTo(), spectrum.getScan(), getSelected(), getIdentifier(),
                candidate.getFolder(), spectrum.getRetention(), misc, bestLinkPos.getLinkPos1(), bestLinkPos.getLinkPos2(),
                linkPos.toString(), spectrum.getUUID().toString(), candidate.getLinker().toResultEntry());
    }
}
