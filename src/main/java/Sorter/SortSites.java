/*
 * Orders protein sites by cleavage site position, ascending.
 */
package Sorter;

import Molecules.ProteinSite;

import java.util.Comparator;

public class SortSites implements Comparator<ProteinSite> {

    @Override
    public int compare(ProteinSite o1, ProteinSite o2) {
        // Integer.compare is used so that large positions cannot overflow.
        return Integer.compare(o1.getCleavageSite(), o2.getCleavageSite());
    }

}
