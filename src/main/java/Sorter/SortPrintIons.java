package Sorter;

import Central.PrintIon;

import java.util.Comparator;

public class SortPrintIons implements Comparator<PrintIon> {

    @Override
    public int compare(PrintIon o1, PrintIon o2) {
        // most intense peaks first, so they are labelled first
        return Double.compare(o2.getRelIntensity(), o1.getRelIntensity());
    }

}
