/*
 * Holds an ion label with a count, which toString prints as "ion;count".
 */
package Central;

public class Series {

    private String ion;
    private int count;

    Series(String ion, int count) {
        this.count = count;
        this.ion = ion;
    }

    public String getIon() {
        return ion;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return String.format("%s;%s", ion, count);
    }
}
