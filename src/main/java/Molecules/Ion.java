/*
 * Represents one fragment ion of a peptide sequence: its type letter, the cleavage count, a
 * fixed-point mass and the neutral losses applied so far. The loss methods each return a new Ion,
 * so losses chain without changing the original, and each appends to the loss text and the nominal
 * massLoss. getProbability lazily computes and caches a score. The score starts at 1.0 and adds
 * fixed increments chosen by residues around the cleavage site, residue counts on each side of it,
 * the ion type and which losses are present. Mass is held as a long in units of 1e-8 and divided
 * back out for display.
 */
package Molecules;

import Central.IonType;

import Main.Settings;

public class Ion 
{
    private String sequence;
    private char type;
    /**
     * Fixed-point mass; getRealMass divides by 100000000 to get the real value.
     */
    private long mass;
    /**
     * Cleavage count: for a, b and c ions the split falls after index count, and for other types
     * it is measured from the sequence end.
     */
    private int count;
    /**
     * Loss text; " " means no loss, and each loss method appends to it, e.g. " -H2O-NH3" after a
     * water then an ammonia loss.
     */
    private String loss;
    /**
     * Integer sum of the nominal masses of all losses applied; 0 switches on most of the scoring
     * rules.
     */
    private int massLoss;
    private int maxWaterLoss;
    private int maxAmineLoss;
    /**
     * -20 marks "not yet computed" for the cache in getProbability.
     */
    private double probability = -20;

    /**
     * Leaves sequence and loss null, so scoring, equals and the loss methods need the full
     * constructor instead.
     */
    public Ion()
    {
        
    }
    
    /**
     * Starts with no loss (" ") and massLoss 0; the loss limits keep their default of 0 until set.
     */
    public Ion(String sequence, char type, int count, long mass)
    {
        this.sequence = sequence;
        this.type = type;
        this.count = count;
        this.mass = mass;
        this.loss = " ";
        this.massLoss = 0;
    }

    public String getSequence()
    {
        return sequence;
    }
    public char getType()
    {
        return type;
    }

    /**
     * Both type lookups go through IonType keyed by the stored type letter.
     */
    public IonType getIonType()
    {
        return IonType.getIonType(type);
    }

    public String getIonString()
    {
        return IonType.getIonString(type);
    }

    public int getCount()
    {
        return count;
    }
    public long getMass()
    {
        return mass;
    }
    public String getLoss()
    {
        return loss;
    }


    public void setLoss(String loss) {
        this.loss = loss;
    }

    public int getMaxWaterLoss()
    {
        return maxWaterLoss;
    }

    public int getMaxAmineLoss()
    {
        return maxAmineLoss;
    }

    public void setMaxWaterLoss(int maxWaterLoss)
    {
        this.maxWaterLoss = maxWaterLoss;
    }

    public void setMaxAmineLoss(int maxAmineLoss)
    {
        this.maxAmineLoss = maxAmineLoss;
    }

    /**
     * Subtracts the configured specific mass from the copy and adds its integer value and label
     * from Settings, so the copy's loss text and massLoss agree with its lower mass.
     */
    public Ion specificloss()
    {
        Ion newIon = new Ion(sequence, type, count, mass);
        newIon.loss = this.loss + "-" + Settings.getSpecificLoss();
        newIon.massLoss = this.massLoss + Settings.getSpecificMassInt();
        newIon.maxWaterLoss = this.maxWaterLoss;
        newIon.maxAmineLoss = this.maxAmineLoss;
        newIon.mass -= Settings.getSpecificMass();
        return newIon;
    }
    
    /**
     * Copy with nominal 18 added to massLoss and the water mass removed in the same 1e-8 units as
     * mass; the loss limits are carried over unchanged.
     */
    public Ion waterloss()
    {
        Ion newIon = new Ion(sequence, type, count, mass);
        newIon.loss = this.loss + "-H2O";
        newIon.massLoss = this.massLoss + 18;
        newIon.maxWaterLoss = this.maxWaterLoss;
        newIon.maxAmineLoss = this.maxAmineLoss;
        newIon.mass = this.mass - 1801056466L;
        return newIon;
    }
    
    /**
     * Same pattern as waterloss with nominal 17 and the ammonia constant.
     */
    public Ion amineloss()
    {
        Ion newIon = new Ion(sequence, type, count, mass);
        newIon.loss = this.loss + "-NH3";
        newIon.massLoss = this.massLoss + 17;
        newIon.maxWaterLoss = this.maxWaterLoss;
        newIon.maxAmineLoss = this.maxAmineLoss;
        newIon.mass = this.mass - 1702654909L;
        return newIon;
    }
    
    /**
     * If calcProbability ever returned exactly -20 the value would be recomputed on every call,
     * since the cache test compares against that value.
     */
    public double getProbability()
    {
        if(probability == -20)
            probability = calcProbability();
        return probability;
    }

    /**
     * Score starts at 1.0 and each rule below adds or subtracts a fixed step, e.g. a y ion with no
     * loss whose second character is 'P' gains 0.19 from the first switch before any later rules
     * apply.
     */
    private double calcProbability()
    {
        double score = 1.0;
        // The second and second-to-last characters are read, so the sequence must hold at least
        // two characters or charAt throws.
        char nTerm = sequence.charAt(1);
        char cTerm = sequence.charAt(sequence.length() - 2);
        String nHalf;
        String cHalf;
        // Same split point as charAtPos: for length 10 and count 3, a b ion gives nHalf = first 4
        // characters and cHalf = last 6, while a y ion gives nHalf = first 6 and cHalf = last 4.
        if(type == 'a' || type == 'b' || type == 'c')
        {
            nHalf = sequence.substring(0, count + 1);
            cHalf = sequence.substring(count + 1, sequence.length());
        }
        else
        {
            nHalf = sequence.substring(0, sequence.length() - count - 1);
            cHalf = sequence.substring(sequence.length() - count - 1, sequence.length());
        }
        // Rules keyed on the second character; most apply only to unmodified ions, but E and Q
        // have rules for water- and ammonia-loss ions.
        switch (nTerm) 
        {
            case 'G':
                if(loss.equals(" "))
                {
                    if(type == 'y')
                        score -= 0.02;
                    else if(type == 'b')
                        score += 0.11;
                }
                break;
            case 'P':
                if(loss.equals(" "))
                {
                    if(type == 'y')
                        score += 0.19;
                    else if(type == 'b')
                        score += 0.69;
                }
                break;
            case 'M':
                if(loss.equals(" "))
                {
                    if(type == 'y')
                        score += 0.12;
                }
                break;
            case 'E':
                if(loss.equals(" "))
                {
                    if(type == 'y')
                        score -= 0.2;
                    else if(type == 'b')
                        score -= 1.06;
                }
                else if(loss.contains("H2O"))
                {
                    if(type == 'b')
                        score += 1.1;
                }
                break;
            case 'D':
                if(loss.equals(" "))
                {
                    if(type == 'y')
                        score -= 0.08;
                    else if(type == 'b')
                        score += 0.13;
                }
                break;
            case 'T':
                if(loss.equals(" "))
                {
                    if(type == 'y')
                        score += 0.1;
                    else if(type == 'b')
                        score += 0.07;
                }
                break;
            case 'Q':
                if(loss.equals(" "))
                {
                    if(type == 'y')
                        score -= 0.10;
                    else if(type == 'b')
                        score -= 0.81;
                }
                else if(loss.contains("NH3"))
                {
                    if(type == 'b')
                        score += 1.01;
                }
                break;
            case 'W':
                if(loss.contains("NH3"))
                {
                    if(type == 'b')
                        score += 0.7;
                }
                break;
        }
        // Rules keyed on the second-to-last character apply only to unmodified ions.
        switch (cTerm) 
        {
            case 'F':
                if(loss.equals(" "))
                {
                    if(type == 'b')
                        score += 0.12;
                }
                break;
            case 'K':
                if(loss.equals(" "))
                {
                    if(type == 'y')
                        score += 0.12;
                    else if(type == 'b')
                        score -= 0.49;
                }
                break;
            case 'R':
                if(loss.equals(" "))
                {
                    if(type == 'y')
                        score += 0.5;
                    else if(type == 'b')
                        score -= 0.5;
                }
                break;
            case 'H':
                if(loss.equals(" "))
                {
                    if(type == 'b')
                        score -= 0.3;
                }
                break;
        }
        if(type == 'y' && massLoss == 0)
        {
            if(countChar(cHalf, 'H') > 0)
                score += 0.81;
            if(countChar(cHalf, 'K') > 0)
                score += 0.67;
            if(countChar(nHalf, 'H') > 0)
                score += 0.78;
            if(countChar(nHalf, 'K') > 0)
                score += 0.39;
            if(countChar(cHalf, 'R') > 0)
                score += 0.36;
            // Each count switch like this one gives 0 no change, then a fixed step per count band,
            // with default covering every higher count.
            switch (countChar(nHalf, 'P')) 
            {
                case 0:
                    break;
                case 1:
                    score -= 0.33;
                    break;
                case 2:
                    score -= 0.59;
                    break;
                default:
                    score -= 0.54;
                    break;
            }
            switch (countChar(cHalf, 'Q')) 
            {
                case 0:
                    break;
                case 1:
                    score -= 0.2;
                    break;
                default:
                    score -= 0.48;
                    break;
            }    
            switch (countChar(cHalf, 'A')) 
            {
                case 0:
                    break;
                case 1:
                    score -= 0.06;
                    break;
                case 2:
                    score -= 0.2;
                    break;
                default:
                    score -= 0.35;
                    break;
            }    
            switch (countChar(cHalf, 'I')) 
            {
                case 0:
                    break;
                case 1:
                    score -= 0.1;
                    break;
                case 2:
                    score -= 0.17;
                    break;
                default:
                    score -= 0.24;
                    break;
            } 
            switch (countChar(cHalf, 'L')) 
            {
                case 0:
                    break;
                case 1:
                    score -= 0.1;
                    break;
                case 2:
                    score -= 0.17;
                    break;
                default:
                    score -= 0.24;
                    break;
            } 
            switch (countChar(cHalf, 'N')) 
            {
                case 0:
                    break;
                case 1:
                    score += 0.12;
                    break;
                default:
                    score += 0.22;
                    break;
            } 
        }
        // Unmodified b ions: basic residues and I, L, A counts on the N-terminal side raise the
        // score, and Q and P counts lower it.
        if(type == 'b' && massLoss == 0)
        {
            if(countChar(nHalf, 'H') > 0)
                score += 1.23;
            if(countChar(nHalf, 'K') > 0)
                score += 0.61;
            if(countChar(nHalf, 'R') > 0)
                score += 0.55;
            // Exactly one T on the N-terminal side lowers the score; two or more do not.
            if(countChar(nHalf, 'T') == 1)
                score -= 0.1;
            if(countChar(cHalf, 'I') > 2)
                score -= 0.1;
            if(countChar(cHalf, 'L') > 2)
                score -= 0.1;
            switch (countChar(nHalf, 'I')) 
            {
                case 0:
                    break;
                case 1:
                    score += 0.3;
                    break;
                case 2:
                    score += 0.48;
                    break;
                default:
                    score += 0.73;
                    break;
            } 
            switch (countChar(nHalf, 'L')) 
            {
                case 0:
                    break;
                case 1:
                    score += 0.3;
                    break;
                case 2:
                    score += 0.48;
                    break;
                default:
                    score += 0.73;
                    break;
            } 
            switch (countChar(nHalf, 'A')) 
            {
                case 0:
                    break;
                case 1:
                    score += 0.19;
                    break;
                case 2:
                    score += 0.34;
                    break;
                case 3:
                    score += 0.5;
                    break;
                default:
                    score += 0.6;
                    break;
            } 
            switch (countChar(cHalf, 'Q')) 
            {
                case 0:
                    break;
                case 1:
                    score -= 0.11;
                    break;
                default:
                    score -= 0.28;
                    break;
            } 
            // Only one or two prolines lower the score; zero or three and more leave it unchanged.
            switch (countChar(nHalf, 'P')) 
            {
                case 1:
                    score -= 0.14;
                    break;
                case 2:
                    score -= 0.10;
                    break;
                default:
                    break;
            }
        }
        // Checked on the loss text rather than massLoss, so it also applies to b ions with further
        // losses.
        if(type == 'b' && loss.contains("NH3"))
        {
            switch (countChar(nHalf, 'N')) 
            {
                case 0:
                    break;
                case 1:
                    score += 0.46;
                    break;
                default:
                    score += 0.74;
                    break;
            } 
            switch (countChar(cHalf, 'P')) 
            {
                case 0:
                    break;
                case 1:
                    score += 0.10;
                    break;
                default:
                    score += 0.45;
                    break;
            } 
            if(countChar(nHalf, 'Q') > 1)
                score += 0.26;
            if(countChar(cHalf, 'R') > 0)
                score += 0.25;
            if(countChar(nHalf, 'F') > 1)
                score += 0.21;
            switch (countChar(nHalf, 'P')) 
            {
                case 1:
                    score -= 0.16;
                    break;
                case 2:
                    score -= 0.16;
                    break;
                default:
                    break;
            } 
        }
        // Like the ammonia block, any b ion whose loss text includes H2O is scored here, including
        // ones with other losses too.
        if(type == 'b' && loss.contains("H2O"))
        {
            if(countChar(nHalf, 'H') > 1)
                score += 0.48;
            switch (countChar(nHalf, 'T')) 
            {
                case 0:
                    break;
                case 1:
                    score += 0.20;
                    break;
                case 2:
                    score += 0.33;
                    break;
                default:
                    score += 0.25;
                    break;
            } 
            // A single G leaves the score unchanged; the step starts at two.
            switch (countChar(nHalf, 'G')) 
            {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    score += 0.15;
                    break;
                default:
                    score += 0.22;
                    break;
            } 
            if(countChar(cHalf, 'H') > 0)
                score += 0.19;
            switch (countChar(nHalf, 'P')) 
            {
                case 1:
                    score -= 0.14;
                    break;
                case 2:
                    score -= 0.14;
                    break;
                default:
                    break;
            }
        }
        // Position rules around the split for unmodified ions; charAtPos returns ' ' outside the
        // usable range, so those positions match no case.
        if(massLoss == 0)
        {
            // Offset -3 is three characters before the split point, inside nHalf for both ion
            // families.
            char pos = charAtPos(sequence, -3);
            switch (pos) 
            {
                case 'T':
                    if(type == 'y')
                    {
                        score -= 0.44;
                    }
                    else if(type == 'b')
                    {
                        score -= 0.59;
                    }
                    break;
                case 'P':
                    if(type == 'y')
                    {
                        score -= 0.48;
                    }
                    break; 
                case 'S':
                    if(type == 'y')
                    {
                        score -= 0.41;
                    }
                    else if(type == 'b')
                    {
                        score -= 0.63;
                    }
                    break;
                case 'G':
                    if(type == 'y')
                    {
                        score -= 0.46;
                    }
                    else if(type == 'b')
                    {
                        score -= 0.67;
                    }
                    break;
                case 'Y':
                    if(type == 'y')
                    {
                        score -= 0.46;
                    }
                    break;
            }
            // Offset -2 is the second character before the split.
            pos = charAtPos(sequence, -2);
            switch (pos) 
            {
                case 'W':
                    if(type == 'y')
                    {
                        score += 0.33;
                    }
                    else if(type == 'b')
                    {
                        score += 0.37;
                    }
                    break;
                case 'A':
                    if(type == 'y')
                    {
                        score += 0.24;
                    }
                    else if(type == 'b')
                    {
                        score += 0.32;
                    }
                    break;
                case 'L':
                    if(type == 'y')
                    {
                        score += 0.43;
                    }
                    else if(type == 'b')
                    {
                        score += 0.50;
                    }
                    break;
                case 'I':
                    if(type == 'y')
                    {
                        score += 0.50;
                    }
                    else if(type == 'b')
                    {
                        score += 0.43;
                    }
                    break;
                case 'V':
                    if(type == 'y')
                    {
                        score += 0.26;
                    }
                    else if(type == 'b')
                    {
                        score += 0.36;
                    }
                    break;
            }
            // Offset -1 is the last character before the split, i.e. the final residue of nHalf.
            pos = charAtPos(sequence, -1);
            switch (pos) 
            {
                case 'V':
                    if(type == 'y')
                    {
                        score += 0.79;
                    }
                    else if(type == 'b')
                    {
                        score += 0.69;
                    }
                    break;
                case 'W':
                    if(type == 'b')
                    {
                        score += 0.25;
                    }
                    break;
                case 'N':
                    if(type == 'y')
                    {
                        score -= 0.64;
                    }
                    break;
                case 'I':
                    if(type == 'b')
                    {
                        score += 0.57;
                    }
                    break;
                case 'L':
                    if(type == 'y')
                    {
                        score += 0.68;
                    }
                    else if(type == 'b')
                    {
                        score += 0.57;
                    }
                    break;
                case 'D':
                    if(type == 'y')
                    {
                        score -= 0.40;
                    }
                    break; 
                case 'S':
                    if(type == 'y')
                    {
                        score -= 0.67;
                    }
                    else if(type == 'b')
                    {
                        score -= 0.58;
                    }
                    break;
                case 'G':
                    if(type == 'y')
                    {
                        score -= 1.24;
                    }
                    else if(type == 'b')
                    {
                        score -= 0.82;
                    }
                    break;
                case 'P':
                    if(type == 'y')
                    {
                        score -= 1.08;
                    }
                    else if(type == 'b')
                    {
                        score -= 1.07;
                    }
                    break;
            }
            // Offset 1 is the first character after the split; positive offsets are shifted down
            // by one inside charAtPos.
            pos = charAtPos(sequence, 1);
            switch (pos) 
            {
                case 'G':
                    if(type == 'y')
                    {
                        score += 0.44;
                    }
                    break;
                case 'R':
                    if(type == 'b')
                    {
                        score -= 0.98;
                    }
                    break;
                case 'H':
                    if(type == 'b')
                    {
                        score -= 0.72;
                    }
                    break; 
                case 'P':
                    if(type == 'y')
                    {
                        score += 1.52;
                    }
                    else if(type == 'b')
                    {
                        score += 1.37;
                    }
                    break;
            }
            pos = charAtPos(sequence, 2);
            switch (pos) 
            {
                case 'K':
                    if(type == 'b')
                    {
                        score -= 0.58;
                    }
                    break;
                case 'H':
                    if(type == 'b')
                    {
                        score -= 0.64;
                    }
                    break; 
                case 'P':
                    if(type == 'y')
                    {
                        score += 0.57;
                    }
                    else if(type == 'b')
                    {
                        score += 0.78;
                    }
                    break;
            }
            // Offset 3 is the third character after the split.
            pos = charAtPos(sequence, 3);
            switch (pos) 
            {
                case 'H':
                    if(type == 'y')
                    {
                        score += 0.45;
                    }
                    break;
                case 'P':
                    if(type == 'b')
                    {
                        score += 0.24;
                    }
                    break; 
            }
        }
        // The score is an unbounded sum and can fall below 0 or rise above 1.
        return score;
    }
    
    /**
     * Maps a signed offset around the split to a character: with length 10, count 3 and a b ion
     * the split is index 4, so -3 reads index 1 and 2 reads index 5.
     */
    private char charAtPos(String seq, int pos)
    {
        char aa = ' ';
        int c;
        // Shifting positive offsets makes 1 the first index after the split and -1 the last index
        // before it, so no offset reads the split boundary twice.
        if(pos > 0)
            pos--;
        if(type == 'a' || type == 'b' || type == 'c')
        {
            c = count + 1;
        }
        else
        {
            c = sequence.length() - count - 1;
        }
        // The first and last characters of the sequence are never returned; those positions and
        // out-of-range ones yield ' '.
        if(c + pos < seq.length() - 1 && c + pos > 0)
        {
            aa = seq.charAt(c + pos);
        }
        return aa;
    }
    
    /**
     * Linear count of exact matches; an empty string gives 0.
     */
    private int countChar(String seq, char aa)
    {
        int num = 0;
        for(int i = 0; i < seq.length(); i++)
        {
            if(seq.charAt(i) == aa)num++;
        }
        return num;
    }
       
    /**
     * Takes an Ion rather than Object, so it is reached only by direct calls; it compares
     * sequence, count, type, loss text and exact fixed-point mass, ignoring probability and loss
     * limits.
     */
    public boolean equals(Ion ion)
    {
        if(this.sequence.equals(ion.sequence) && this.count == ion.count && this.type == ion.type && this.loss.equals(ion.loss) && this.mass == ion.mass)
            return true;
        return false;
    }
    
    public int getMassLoss()
    {
        return massLoss;
    }
    
    /**
     * Converts the 1e-8 fixed-point mass to a double, e.g. 150000000 becomes 1.5.
     */
    public double getRealMass()
    {
        return mass / 100000000.0;
    }
    public String toString()
    {
        return String.format("%s %s%s %s", type, count, loss, getRealMass());
    }
}
