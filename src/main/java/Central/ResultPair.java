/*
 * Pairs results that agree in charge and peptides but use opposite linker forms, one light and one
 * heavy, when their spectra elute close together. findPairs builds the pairs. The candidate and
 * charge accessors read from the result stored first.
 */
package Central;

import Main.Settings;

import Sorter.SortResults;

import java.util.Collections;
import java.util.Vector;

public class ResultPair {

    private Result lightResult;
    private Result heavyResult;
    private String misc;

    /**
     * The first argument is stored as the light result without any check, and findPairs passes the
     * earlier result in sort order, which may be the heavy one.
     */
    public ResultPair(Result lightResult, Result heavyResult) {
        this.lightResult = lightResult;
        this.heavyResult = heavyResult;
    }

    public Candidate getCandidate() {
        return lightResult.getCandidate();
    }

    public int getCharge() {
        return lightResult.getSpectrum().getCharge();
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    @Override
    public String toString() {
        Candidate cand = lightResult.getCandidate();
        return "Light: Score:" + lightResult.getScore() + " M+H+" + cand.getRealMass()
                + " Heavy: Score:" + heavyResult.getScore() + " M+H+" + heavyResult.getCandidate().getRealMass()
                + " " + lightResult.getSpectrum().getCharge() + " "
                + cand.getPeptide(true).getSequence() + " " + cand.getPeptide(false).getSequence();
    }

    public Result getLightResult() {
        return lightResult;
    }

    public Result getHeavyResult() {
        return heavyResult;
    }

    /**
     * Sorts the given vector in place with SortResults, then compares each result with every later
     * one.
     */
    public static Vector<ResultPair> findPairs(Vector<Result> resultVector) {

        Vector<ResultPair> pairs = new Vector<ResultPair>();
        Collections.sort(resultVector, new SortResults());
        double xlDiff = Settings.getUsedCrosslinker().getIsotopicDifference();

        Result res1;
        Result res2;
        Spectrum spec1;
        Spectrum spec2;

        for (int i = 0; i < resultVector.size(); i++) {
            res1 = resultVector.get(i);
            for (int j = i + 1; j < resultVector.size(); j++) {
                res2 = resultVector.get(j);

                if (res1.compareResult(res2)) {

                    // A pair needs exactly one of the two linkers to be light.
                    Candidate cand1 = res1.getCandidate();
                    Candidate cand2 = res2.getCandidate();

                    // is there a pair?
                    if ((cand1.getLinker().isLight()) != cand2.getLinker().isLight()) {
                        spec1 = res1.getSpectrum();
                        spec2 = res2.getSpectrum();
                        // Gap between the two retention ranges: ranges 10–12 and 14–20 give
                        // min(|10-20|, |14-12|) = 2. A pair is formed only when this gap is below
                        // the crosslinker's retention limit.
                        int retentionDiff = min(Math.abs(spec1.getMinRetention() - spec2.getMaxRetention()),
                                Math.abs(spec2.getMinRetention() - spec1.getMaxRetention()));
                        if (retentionDiff < Settings.getUsedCrosslinker().getRetentionDiff()) {
                            ResultPair pair = new ResultPair(res1, res2);
                            pairs.add(pair);
                            System.out.println(Core.getDate() + pair);
                        }
                    }
                } else {
                    // Only non-matching results can end the inner scan. When res2's spectrum mass
                    // exceeds res1's by more than the isotopic difference (1005 - 1000 = 5 > 4),
                    // the later results are skipped. That skip is sound only if the SortResults
                    // order leaves later masses no smaller.
                    if (res2.getSpectrum().getMass() - res1.getSpectrum().getMass() > xlDiff) {
                        break;
                    }
                }

            }
        }
        return pairs;
    }

    /**
     * The first value seeds the result, so calling this with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int min(int... values) {
        int result = values[0];
        for (int value : values) {
            result = Math.min(result, value);
        }
        return result;
    }
}
