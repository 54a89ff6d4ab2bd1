/*
 * Orders results by ascending spectrum mass, for use when sorting.
 */
package Sorter;

import Central.Result;

import java.util.Comparator;

public class SortResults implements Comparator<Result> {

    @Override
    public int compare(Result o1, Result o2) {
        // Double.compare ranks NaN above every number and -0.0 below 0.0.
        return Double.compare(o1.getSpectrum().getMass(), o2.getSpectrum().getMass());
    }

}
