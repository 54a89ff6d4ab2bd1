package Central;

public enum IonType {

    a(true, -2900273963L, 'a', "a"),
    b(true, (long) (-100782503), 'b', "b"),
    c(true, (long) (1601872406), 'c', "c"),
    x(false, (long) (2698708957L), 'x', "x"),
    y(false, (long) (100782503), 'y', "y"),
    z(false, (long) (-1601872406), 'z', "z"),
    w(false, (long) (-1501089903), 'w', "z'"),
    v(false, (long) (-1400307400), 'v', "z''"),
    P(false, 0, 'P', "P"),
    n(true, 0, 'n', "none");
    private final boolean endType;
    private final long specificMass;
    private final char ionChar;
    private final String ionString;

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

    private IonType(boolean endType, long specificMass, char ionChar, String ionString) {
        this.endType = endType;
        this.specificMass = specificMass;
        this.ionChar = ionChar;
        this.ionString = ionString;
    }

    public boolean isNTerminal() {
        return endType;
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
