package Sorter;

import Central.Result;

import java.util.Comparator;

public class SortResults implements Comparator<Result> {

    @Override
    public int compare(Result o1, Result o2) {
        Double a,b;
        a = new Double(o1.getSpectrum().getMass());
        b = new Double(o2.getSpectrum().getMass());
        return a.compareTo(b);
    }

}
