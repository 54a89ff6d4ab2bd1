package Central;

import Main.Settings;

import Molecules.CrossLinker;
import Molecules.Peptide;

import java.io.File;

/**
 * A candidate for a cross-linked peptide.
 * It consists of two peptides, a crosslinker and the real-world mass.
 */
public class Candidate {

  public static boolean isValidCandidate(Peptide pep1, Peptide pep2){
    CrossLinker xl=Settings.getUsedCrosslinker();
    String spec1=xl.getSpecificity1();
    String spec2=xl.getSpecificity2();
    String pep1s= pep1.getSequence();
    String pep2s= pep2.getSequence();
    if(pep1.getDecoy()!=pep2.getDecoy()) {
      return false;
    }
    for(int i=0; i<spec1.length(); i++){
      for(int j=0; j<spec2.length(); j++){
        // both peptides have the specificity of the same linker
        if(((pep1s.contains(String.valueOf(spec1.charAt(i))) && pep2s.contains(String.valueOf(spec2.charAt(j)))) ||
                ((pep2s.contains(String.valueOf(spec1.charAt(i))) && pep1s.contains(String.valueOf(spec2.charAt(j)))))))
        {
          // assessment of mass range
          double mass = (pep1.getRealMass() + pep2.getRealMass() + xl.getRealMass() - Settings.ProtonRealMass());
          return mass < Settings.getMaxMass() && mass > Settings.getMinMass();
          }
      }
    }
    return false;
  }

  /** The first peptide. */
  private Peptide pep1;

  /** The second peptide. */
  private Peptide pep2;

  /** The crosslinker. */
  private CrossLinker xl;

  /** The mass. */
  private long mass;

  /** Whether it's a decoy or not. */
  private boolean decoy;

  /** Greek letters marking the heavier (alpha) and the lighter (beta) peptide. */
  private String pep1Letter;
  private String pep2Letter;

  private int folder;

  /**
   * Constructor.
   *
   * @param pep1 the first peptide
   * @param pep2 the second peptide
   * @param xl   the crosslinker
   * @param decoy whether it is a decoy peptide
   */
  public Candidate(Peptide pep1, Peptide pep2, CrossLinker xl, boolean decoy) {
    this.pep1 = pep1;
    this.pep2 = pep2;
    this.xl = xl;

    long pep1Mass = pep1.getMass();
    long pep2Mass = pep2.getMass();
    this.mass = pep1Mass + pep2Mass + xl.getMass() - Settings.Proton();
    this.decoy = decoy;

    if(pep1Mass > pep2Mass){
      pep1Letter = "ɑ";
      pep2Letter = "β";
    } else {
      pep1Letter = "β";
      pep2Letter = "ɑ";
    }
    this.folder = 0;

  }

  public void refresh(){
    pep1.reCalculateIons();
    pep2.reCalculateIons();
  }


  public void setFolder(int n){
    this.folder = n;
  }


  public String getFolder(){
    if(this.folder == 0)
      return null;
    else {
      StringBuilder folderString = new StringBuilder("000000" + this.folder);
      while(folderString.length() > 6)
        folderString.deleteCharAt(0);
      return folderString.toString();
    }
  }


  /**
   * Gets the letter of the first peptide.
   *
   * @return the letter
   */
  public String getPep1Letter() {
    return this.pep1Letter;
  }

  public String getPep2Letter() {
    return this.pep2Letter;
  }

  /**
   * Checks if is decoy.
   *
   * @return whether the candidate is a decoy
   */
  public boolean getDecoy() {
    return this.decoy;
  }

  /**
   * Returns the mass.
   *
   * @return the mass
   */
  public long getMass() {
    return this.mass;
  }


  /**
   * Gets the crosslinker.
   *
   * @return the crosslinker
   */
  public CrossLinker getLinker() {
    return xl;
  }

  /**
   * Sets the cross linker
   *
   * @param linker the new cross linker
   */
  public void setCrossLinker(CrossLinker linker) {
    this.xl = linker;
    long pep1Mass = pep1.getMass();
    long pep2Mass = pep2.getMass();
    this.mass = pep1Mass + pep2Mass + xl.getMass() - Settings.Proton();
  }

  /**
   * Returns the real mass.
   *
   * @return the real mass
   */
  public double getRealMass() {
    return this.mass / 1E8;
  }


  /**
   * Gets one of the peptides.
   *
   * @return the peptide
   */
  public Peptide getPeptide(boolean ofPeptide) {
    if (ofPeptide) {
      return this.pep1;
    } else {
      return this.pep2;
    }
  }

  /**
   * Produces this string {@code (M)\tXL:(linker)\t(pep1) with (pep2)}.
   *
   * @return the string
   */
  @Override
  public String toString() {
    return String.format("%s\tXL:%s\t%s with %s",
            getRealMass(),
            xl.getName(),
            pep1.getSequence(),
            pep2.getSequence());
  }

  /**
   * Returns a string of headers for the columns of the list output
   * @return a header formatted string
   */
  public static String toListHeader(){
    return "monoisotopic mass;M+H+;Peptide 1;Position;Peptide2;Position";
  }

  /**
   * Returns the candidate in a formatted line for the list output
   *
   * @return a string containing a line reporting the peptides and their masses
   */
  public String toListEntry(){
    return String.format("%s;%s;%s;%s;%s;%s",
            getRealMass() - Settings.ProtonRealMass(),
            getRealMass(),
            pep1.getSequence(),
            pep1.getPosition(),
            pep2.getSequence(),
            pep2.getPosition()
            );
  }

  /**
   * File name.
   *
   * @return the string
   */
  public String toFileName() {
    if(this.folder == 0)
      return String.format("%s-%s", pep1.getSequence(), pep2.getSequence());
    else
      return this.getFolder() + File.separator +
              String.format("%s-%s", pep1.getSequence(), pep2.getSequence());
  }

  /**
   * Gets an ion from this candidate
   * @param type N or C
   * @param x The x in cx or nx
   * @param ofPeptide Either the first peptide (true), or the second (false)
   * @param linkPosition the position, where the cross linker is bound
   * @param charge the charge of the ion to create
   * @return the ion
   */
  public Ion getIon(char type, int x, boolean ofPeptide, int linkPosition, int charge) {
    Peptide thisPeptide = getPeptide(ofPeptide);
    Peptide otherPeptide = getPeptide(!ofPeptide);
    long additionalMass = 0;
    int peplength = thisPeptide.getSequence().length();

    IonType ionType = IonType.getIonType(type);
    if(ionType.isNTerminal()){
      if (x >= linkPosition)
        additionalMass = otherPeptide.getMass() + this.getLinker().getMass() - Settings.Proton();
    }
    else{
      if (peplength - x - 1 <= linkPosition)
        additionalMass = otherPeptide.getMass() + this.getLinker().getMass() - Settings.Proton();
    }

    if (charge < 1)
      charge = 1;

    int maxWaterLoss = otherPeptide.getMaxWaterloss();
    int maxAmineLoss = otherPeptide.getMaxAmineloss();
    int pep;
    String pepLetter;

    if (ofPeptide) {
      pep = 1;
      pepLetter = this.pep1Letter;
    } else {
      pep = 2;
      pepLetter=this.pep2Letter;
    }

    Molecules.Ion pepIon = thisPeptide.getIon(type, x);
    Ion ion = new Ion(pepIon, charge, additionalMass, pep, pepLetter);
    ion.setMaxWaterLoss(maxWaterLoss);
    ion.setMaxAmineLoss(maxAmineLoss);
    return ion;
  }
}
