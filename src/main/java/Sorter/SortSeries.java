/*
 * Orders series by the natural order of their ion, and breaks ties by count, ascending.
 */
package Sorter;

import Central.Series;

import java.util.Comparator;

public class SortSeries implements Comparator<Series> {

    @Override
    public int compare(Series o1, Series o2) {
        int ion = o1.getIon().compareTo(o2.getIon());
        return ion != 0 ? ion : Integer.compare(o1.getCount(), o2.getCount());
    }

}
