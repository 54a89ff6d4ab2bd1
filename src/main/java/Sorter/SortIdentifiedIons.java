/*
 * Orders identified ions by measured value, ascending; Double.compare puts any NaN last.
 */
package Sorter;

import Central.IdentifiedIon;

import java.util.Comparator;

/**
 * Passed to a sort so that matched ions are ordered by measured value.
 */
public class SortIdentifiedIons implements Comparator<IdentifiedIon> {

    @Override
    public int compare(IdentifiedIon o1, IdentifiedIon o2) {
        return Double.compare(o1.getMeasured(), o2.getMeasured());
    }

}
