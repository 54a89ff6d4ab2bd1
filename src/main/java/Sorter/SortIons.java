/*
 * Orders ions by their long mass, ascending, without any subtraction overflow.
 */
package Sorter;

import Central.Ion;

import java.util.Comparator;

public class SortIons implements Comparator<Ion> {

    @Override
    public int compare(Ion o1, Ion o2) {
        return Long.compare(o1.getMass(), o2.getMass());
    }

}
