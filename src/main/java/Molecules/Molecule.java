/*
 * Parses a chemical formula string into a fixed-point integer mass, using element masses from
 * Settings. The formula may have one '-' that splits it into a part to add and a part to subtract.
 * Each part is a run of element symbols, either one uppercase letter or uppercase plus lowercase,
 * each with an optional multi-digit count. The mass is recomputed whenever the composition
 * changes, and getRealMass rescales it by 1e-8. Subclasses reuse the same fields and parser.
 */
package Molecules;

import Main.Settings;

public class Molecule 
{
    protected String name;
    protected String elementCode;
    /**
     * Fixed-point mass from calculateMass, in units of 1e-8 of the real mass.
     */
    protected long mass;

    public Molecule()
    {

    }

    /**
     * The mass is computed at construction, so the composition must already be set in the field
     * when calculateMass runs.
     */
    public Molecule(String elementCode)
    {
        this.elementCode = elementCode;
        this.mass = calculateMass();
    }

    public String getName()
    {
        return name;
    }
    
    public String getElementCode()
    {
        return elementCode;
    }

    public long getMass()
    {
        return mass;
    }
    
    public double getRealMass()
    {
        return mass / 100000000.0;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Setting a composition always recomputes mass so the two fields cannot disagree.
     */
    public void setElementCode(String elementCode)
    {
        this.elementCode = elementCode;
        this.mass = calculateMass();
    }


    /**
     * Prints the raw fixed-point long, not the rescaled real mass.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Name: ").append(getName());
        sb.append("\t Composition: ").append(getElementCode());
        sb.append("\t Mass: ").append(getMass()).append("\t");
        return sb.toString();
    }

    
    /**
     * Returns 2 when there is more than one '-', returns 1 when a symbol is not found in Settings,
     * and otherwise returns the first part's mass minus the second's; an empty composition gives 0
     * and a null one throws.
     */
    protected Long calculateMass()
    {
        long[] mass = new long[2];
        int add = 1;
        String composition = this.getElementCode();
        // For "C2H4-O" the parts are "C2H4" and "O", so the result is 2·C + 4·H − O; a leading '-'
        // as in "-O" leaves an empty first part and yields a negative mass.
        String[] dataArray = composition.split("-");
        if(dataArray.length > 2)
            return 2L;
        for(int d = 0; d < dataArray.length; d++)
        {
            composition = dataArray[d];
            int i = 0;
            if(composition.length() > 0)
            {
                while(true)
                {
                    String element = "";
                    add = 1;
                    char plusOne;
                    // Reaching the end of the part is treated like a following uppercase letter,
                    // so a final single-letter symbol is read alone.
                    if(i + 1 < composition.length())
                        plusOne = composition.charAt(i + 1);
                    else
                        plusOne = '-';
                    if(Character.isUpperCase(plusOne) || Character.isDigit(plusOne) || !(i + 1 < composition.length()))
                    {
                        element = String.valueOf(composition.charAt(i));
                        i++;
                    }
                    else if(Character.isLowerCase(plusOne))
                    {
                        element = composition.substring(i,i+2);
                        i += 2;
                        if(i < composition.length())
                            plusOne = composition.charAt(i);
                        else
                            plusOne = '-';
                    }
                    // Digits after the symbol form the multiplier, e.g. "C12": after reading 'C'
                    // at index 0, '1' and '2' are gathered, i ends at 3 and add becomes 12;
                    // without digits add stays 1.
                    if(Character.isDigit(plusOne))
                    {
                        String count = String.valueOf(plusOne);
                        while(true)
                        {
                            // x is reset to 1 on each pass, so the lookahead is always the
                            // character after i, and i advances one digit at a time.
                            int x = 1;
                            try
                            {
                                plusOne = composition.charAt(i + x);
                                if(Character.isDigit(plusOne))
                                {
                                    count += plusOne;
                                    x++;
                                    i++;
                                }
                                else
                                {
                                    break;
                                }
                            }
                            catch (StringIndexOutOfBoundsException ex)
                            {
                                break;
                            }
                        }
                        // Steps past the last digit so parsing resumes at the next symbol.
                        i++;
                        add = Integer.parseInt(count);
                    }
                    // Every Settings element with a matching code adds its mass times the count to
                    // the current part's total.
                    boolean found = false;
                    for(int j = 0; j < Settings.getElementCount(); j++)
                    {
                        Settings.Element el = Settings.getElement(j);
                        if(element.equals(el.getCode()))
                        {
                            found = true;
                            mass[d] += el.getMass() * add;
                        }
                    }
                    // An unknown symbol aborts the whole calculation with 1, discarding any mass
                    // already summed.
                    if(!found)
                    {
                        return 1L;
                    }
                    if(!(i < composition.length()))break;
                }
            }

        }    
        // Returns only after every part is parsed; with no '-' the second total stays 0.
        return mass[0] - mass[1];
    }
}
