package Molecules;

/**
 * An amino acid (or terminal group) with its one letter code; its mass comes from the element code.
 */
public class Aminoacid extends Molecule {
    private char code;

    public Aminoacid(String name, char code, String elementCode) {
        super(elementCode);
        this.name = name;
        this.code = code;
    }

    public char getCode() {
        return code;
    }
}
