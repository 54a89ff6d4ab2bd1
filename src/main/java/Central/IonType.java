/*
 * Lists fragment ion types, each with its terminus side, a type-specific mass offset, a one-letter
 * code and a display string. The static lookups map a code character either to the display string
 * or to the constant.
 */
package Central;

public enum IonType {

    /**
     * a and x have offsets beyond int range, so they need the L suffix.
     */
    a(true, -2900273963L, 'a', "a"),
    b(true, -100782503, 'b', "b"),
    c(true, 1601872406, 'c', "c"),
    x(false, 2698708957L, 'x', "x"),
    y(false, 100782503, 'y', "y"),
    z(false, -1601872406, 'z', "z"),
    w(false, -1501089903, 'w', "z'"),
    v(false, -1400307400, 'v', "z''"),
    P(false, 0, 'P', "P"),
    n(true, 0, 'n', "none");
    private final boolean nTerminal;
    private final long specificMass;
    private final char ionChar;
    private final String ionString;

    /**
     * w and v display as z' and z''. Any other character, including P and n, comes back as itself
     * through the default branch.
     */
    public static String getIonString(char ionChar) {
        switch (ionChar) {
            case 'a':
                return a.getIonString();
            case 'b':
                return b.getIonString();
            case 'c':
                return c.getIonString();
            case 'x':
                return x.getIonString();
            case 'y':
                return y.getIonString();
            case 'z':
                return z.getIonString();
            case 'v':
                return v.getIonString();
            case 'w':
                return w.getIonString();
            default:
                return Character.toString(ionChar);
        }
    }

    /**
     * Falls back to n for any unlisted character, so 'P' yields n rather than P.
     */
    public static IonType getIonType(char ionChar) {
        switch (ionChar) {
            case 'a':
                return a;
            case 'b':
                return b;
            case 'c':
                return c;
            case 'x':
                return x;
            case 'y':
                return y;
            case 'z':
                return z;
            case 'v':
                return v;
            case 'w':
                return w;
            default:
                return n;
        }
    }

    private IonType(boolean nTerminal, long specificMass, char ionChar, String ionString) {
        this.nTerminal = nTerminal;
        this.specificMass = specificMass;
        this.ionChar = ionChar;
        this.ionString = ionString;
    }

    public boolean isNTerminal() {
        return nTerminal;
    }

    public long getSpecificMass() {
        return specificMass;
    }

    public char getIonChar() {
        return ionChar;
    }

    public String getIonString() {
        return ionString;
    }
}
