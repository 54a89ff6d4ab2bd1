/*
 * Groups target and decoy scores into score-width classes, and converts between a score cutoff and
 * the ratio of decoy to target hits at or above it. The constructor sorts both vectors in
 * ascending order and fills the class counts. getScore and getFDR count hits at or above a score,
 * and both depend on that sorted order.
 */
package Central;

import java.util.Collections;
import java.util.Vector;

/**
 * data: positive hits, decoy: negative hits, increment: width of the score classes the hits are counted in.
 */
public class Decoy {

    private int increment;
    /**
     * Per-class hit counts. When the largest score is non-negative, the class width keeps every
     * index between 0 and 18, so slot 19 stays zero.
     */
    private int[] data = new int[20];
    private int[] decoy = new int[20];
    private Vector<Double> dataVector = new Vector<Double>();
    private Vector<Double> decoyVector = new Vector<Double>();

    /**
     * Both vectors are sorted in place and kept by reference, so the caller's vectors change
     * order. If either vector is empty, nothing is counted and increment stays 0.
     */
    public Decoy(Vector<Double> allData, Vector<Double> allDecoy) {
        dataVector = allData;
        decoyVector = allDecoy;
        if (dataVector.size() > 0 && decoyVector.size() > 0) {
            Collections.sort(dataVector);
            Collections.sort(decoyVector);
            clearDecoy();
            // The width keeps the largest score below class 19: a top score of 100 gives 100/19.0
            // = 5.26, truncated to 5, plus 1 = 6, and 100/6 puts it in class 16.
            increment = (int) (Math.max(dataVector.lastElement(), decoyVector.lastElement()) / 19.0) + 1;
            int decoyClass;

            for (int i = 0; i < dataVector.size(); i++) {
                decoyClass = (int) (dataVector.get(i) / increment);

                // Negative scores are counted in the lowest class.
                if (decoyClass < 0) {
                    decoyClass = 0;
                }
                data[decoyClass]++;
            }

            for (int i = 0; i < decoyVector.size(); i++) {
                decoyClass = (int) (decoyVector.get(i) / increment);

                if (decoyClass < 0) {
                    decoyClass = 0;
                }

                decoy[decoyClass]++;
            }
        }

    }

    /**
     * Raises an integer cutoff from 1 until the decoy-to-target ratio at or above it is no more
     * than FDR. If FDR is at least 1 the loop never runs and 0 is returned. With targets [1,5,10],
     * decoys [2,3] and FDR 0.5, cutoff 1 gives 2/3, cutoff 2 gives 2/2 and cutoff 3 gives 1/2, so
     * 3 is returned.
     */
    public int getScore(double FDR) {
        double realFDR = 1;
        int score = 0;

        int dataSize = dataVector.size();
        int decoySize = decoyVector.size();
        int da = 0;
        int dc = 0;

        while (realFDR > FDR) {
            score++;
            // da ends at the first index reaching the cutoff, so dataSize - da counts the hits at
            // or above it; dc works the same way.
            for (da = 0; da < dataSize; da++) {
                if (dataVector.get(da) >= score) {
                    break;
                }
            }
            for (dc = 0; dc < decoySize; dc++) {
                if (decoyVector.get(dc) >= score) {
                    break;
                }
            }
            realFDR = (double) (decoySize - dc) / (dataSize - da);
            // Once no target hit reaches the cutoff, the division gives infinity or NaN; treating
            // that as 0 ends the loop.
            if (Double.isInfinite(realFDR) || Double.isNaN(realFDR)) {
                realFDR = 0;
            }
        }
        return score;
    }

    /**
     * Walks each sorted vector down from its top while scores are at least the given score,
     * leaving the index of the last lower value, or -1. With targets [1,5,10] and score 5, da
     * stops at 0, so (3-1)-0 = 2 hits count.
     */
    public double getFDR(double score) {

        int dataSize = dataVector.size() - 1;
        int decoySize = decoyVector.size() - 1;
        double FDR = 0;
        int da = dataSize;
        int dc = decoySize;

        while (da >= 0 && dataVector.get(da) >= score) {
            if (--da < 0) {
                break;
            }
        }

        while (dc >= 0 && decoyVector.get(dc) >= score) {
            if (--dc < 0) {
                break;
            }
        }
        // When no target hit is at or above the score, the ratio is reported as 0.
        FDR = (double) (decoySize - dc) / (dataSize - da);
        if (Double.isInfinite(FDR) || Double.isNaN(FDR)) {
            FDR = 0;
        }

        return FDR;
    }

    public int getIncrement() {
        return increment;
    }

    public int[] getPositives() {
        return data;
    }

    public int[] getNegatives() {
        return decoy;
    }

    private void clearDecoy() {
        for (int i = 0; i < 19; i++) {
            data[i] = 0;
            decoy[i] = 0;
        }
    }

    public Vector<Double> getDataVector() {
        return dataVector;
    }

    public Vector<Double> getDecoyVector() {
        return decoyVector;
    }
}
