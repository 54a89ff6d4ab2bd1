/*
 * Holds the program's search and scoring parameters as static fields shared across the program,
 * plus static lists of elements, amino acids, cross-linkers, protease sites and modifications that
 * the add methods fill and the exists checks query. save writes all of it to a settings file as
 * KEY=value lines followed by sections each closed by END, and pushes two flags into the
 * StavroX.ini file in the working directory. getProperty and updateIni read and rewrite single
 * entries of that ini file. Masses are kept as doubles but also handed out as longs scaled by
 * 1E08.
 */
package Main;

import FileHandler.SettingsHandler;

import GUI.MessageWindow;

import Molecules.Aminoacid;
import Molecules.CrossLinker;
import Molecules.Modification;
import Molecules.Molecule;
import Molecules.ProteaseSite;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Settings 
{
	private static double minMass = 200, maxMass = 5000;	//the minimum and maximum mass for digest
	private static double precisionMS = 3.0, precisionMS2 = 0.8;	//precision of delta m/z for MS and MS/MS
	private static double snRatio = 2;	//minimum signal/noise ratio of signal peaks 
	private static double maxRange = 0.1;	//maximum mass different bet. 2 alternatively bridged peptides
	private static int usedXl = 0;	//index of currently used crosslinker
	private static int minPepLength = 1; //minimum length of a peptide
	private static int maxPepLength = 10; //maximum length of a peptide
	private static boolean unspecificDigest = false; //perform unspecific digest 

	/**
	 * Kept as an Element so that Proton() returns the same 1E08-scaled long as the other elements;
	 * setProton replaces the whole object rather than changing its mass.
	 */
	private static Element proton = new Element("Proton", 1.00727638);	//the proton element
	
	private static String ionType = "by"; //ion type for fragmentation
	private static int digitsMSMS = 1;	//number of digits after comma to use
	private static int digitsMS = 3;	//number of digits after comma to use
	private static int digitsDeviation = 2;	//number of digits after comma to use
	private static int scoreDepth = 2;	//depth of scoring
	private static int isotopicDev = 0; //deviation in isotopic peak seeking
	private static Double isotopicDist = 1.006; //mass distance to next isotope
	private static boolean checkForUpdateOnStartup = true;
	private static boolean siteProtein = false; //site - protein position
	private static boolean overwrite = false;	//overwrite outputfiles
	private static boolean preScore = true;	//whether a pre scoring should be applied to identifications
	private static double scoreCutOff = 10;	//sore cut off value
	private static boolean performDecoy = true;	//whether a decoy should be performed
	private static boolean runInBackground = false; //should the euqivalent masses be calculated in the background before the run
	/**
	 * Set only by setSpecificLoss from the loss formula and stays 0 until then; getSpecificMassInt
	 * treats it as scaled by 1E08.
	 */
	private static long specificMass;	//specific loss
	private static int lossSetting = 2; //setting for peak losses
	private static int maxLosses = 1;	//set max losses to 1
	private static boolean includeSpecific = false;	//search for specific loss or not
	private static String specificLoss = "";	//formula for specific loss
	/**
	 * True means ppm and false means Da, as spelled out by getMS2UnitString and written by save
	 * under MS2UNIT.
	 */
	private static boolean fragmentUnit = false; //unit for MS2 errors

	/**
	 * These public lists are filled through the add methods and written by save, each in its own
	 * section in list order, so the order here is the order in the file.
	 */
	public static Vector<Element> elements = new Vector<Element>(); //vector of the chemical elements
	public static Vector<ProteaseSite> sites = new Vector<ProteaseSite>();	//vector of the protease cleavage site
	public static Vector<CrossLinker> xLinkerVector = new Vector<CrossLinker>();	//vector of the crosslinkers
	public static Vector<Aminoacid> codeVector = new Vector<Aminoacid>();	//vector of the aminoacids
	public static Vector<Modification> modVector = new Vector<Modification>();	//vector of the variable modifications
	public static Vector<Modification> statVector = new Vector<Modification>();	//vector of the static modifications
	
	
	//save function
	public static void save(String file)
	{
		File f = new File(file);
		try 
		{
			// A missing file is created first; FileWriter then truncates any existing content
			// before the new lines are written.
			if(!f.exists()) 
			{ 
				f.createNewFile();
			}

			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			
			// Scalar settings come first as KEY=value lines; booleans are written as 1 or 0, and
			// the isotopic deviation and distance go under N_VALUE and D_VALUE.
			pw.println("MINMASS="+minMass);
			pw.println("MAXMASS="+maxMass);
			pw.println("PRECISIONMS="+precisionMS);
			pw.println("PRECISIONMS2="+precisionMS2);
			pw.println("MS2UNIT="+getMS2UnitString());
			pw.println("SNRATIO="+snRatio);
			pw.println("MAXRANGE="+maxRange);
			pw.println("PROTONMASS="+proton.mass);
			pw.println("IONTYPE="+ionType);
			pw.println("DIGITSMSMS="+digitsMSMS);
			pw.println("DIGITSMS="+digitsMS);
			pw.println("DIGITSDEVIATION="+digitsDeviation);
			
			pw.println("MINPEPLENGTH="+minPepLength);
			pw.println("MAXPEPLENGTH="+maxPepLength);
			pw.println("UNSPECIFICDIGEST="+(unspecificDigest ? "1" : "0"));
			
			pw.println("LOSSSETTING="+lossSetting);
			pw.println("MAXLOSSES="+maxLosses);
			pw.println("INCLUDESPECIFIC="+(includeSpecific ? "1" : "0"));
			pw.println("SPECIFICLOSS="+specificLoss);
			
			pw.println("SCOREDEPTH="+scoreDepth);
			pw.println("SCORECUTOFF="+scoreCutOff);
			pw.println("PRESCORE="+(preScore ? "1" : "0"));

			pw.println("N_VALUE="+isotopicDev);
			pw.println("D_VALUE="+isotopicDist);	
			
			// Each list follows as a header line, one semicolon-separated line per entry, and an
			// END line.
			pw.println("ELEMENTS");
			for(int i = 0; i < elements.size(); i++)
			{
				Element e = elements.get(i);
				pw.println(e.getCode()+";"+e.getRealMass());
			}
			pw.println("END");
			
			pw.println("AMINOACIDS");
			for(int i = 0; i < codeVector.size(); i++)
			{
				Aminoacid aa = codeVector.get(i);
				pw.println(aa.getName()+";"+aa.getCode()+";"+aa.getElementCode());
			}
			pw.println("END");
			
			// The header carries the index of the selected cross-linker, so it points to the right
			// entry only if the list keeps this order when read back.
			pw.println("CROSSLINKER="+usedXl);
			for(int i = 0; i < xLinkerVector.size(); i++)
			{
				CrossLinker xl = xLinkerVector.get(i);
				// Isotopically coded linkers get two extra fields, the heavy linker's element code
				// and the retention difference, so lines in this section have either four or six
				// fields.
				if(xl.isIsotopicallyCoded())
				{
					pw.println(xl.getName()+";"+xl.getElementCode()+";"+xl.getSpecificity1()+";"+xl.getSpecificity2()+";"+xl.getHeavyLinker().getElementCode()+";"+xl.getRetentionDiff());

				}
				else
				{
					pw.println(xl.getName()+";"+xl.getElementCode()+";"+xl.getSpecificity1()+";"+xl.getSpecificity2());
				}
			}
			pw.println("END");

			pw.println("PROTEASE");
			for(int i = 0; i < sites.size(); i++)
			{
				ProteaseSite s = sites.get(i);
				pw.println(s.getUserSite()+";"+s.getMissed() + ";" + s.getBlocked());
			}
			pw.println("END");	
			
			pw.println("VARMODIFICATION");
			for(int i = 0; i < modVector.size(); i++)
			{
				Modification vm = modVector.get(i);
				pw.println(vm.getFrom()+";"+vm.getTo() + ";" + vm.getMaxMod());
			}
			pw.println("END");
			
			pw.println("STATMODIFICATION");
			for(int i = 0; i < statVector.size(); i++)
			{
				Modification sm = statVector.get(i);
				// Static modifications store only from and to, without the per-entry maximum
				// written for variable ones.
				pw.println(sm.getFrom()+";"+sm.getTo());
			}
			pw.println("END");
			
			// These two flags go to the ini file in the working directory, not to the settings
			// file being written.
			Settings.updateIni("UPDATE", getCheckForUpdateOnStartup() ? "TRUE" : "FALSE");	//check for update on startup
			Settings.updateIni("SITE", getSiteProtein() ? "TRUE" : "FALSE");	//site - protein position
			
			pw.close();
		} catch (IOException e)
		{
			// Reached when creating or opening the file throws; the user sees the path in an error
			// dialog and nothing is rethrown.
			MessageWindow.showMessageDialog("Error saving file: " + file + "\n"+"Check Rights", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	//get property of .ini file
	public static String getProperty(String property)
	{
		BufferedReader iniFile;
		String value = "";
		
		try
		{
			// Opened by relative name, which resolves against the working directory, the same
			// folder updateIni builds from getHomeDir.
			iniFile = new BufferedReader(new FileReader(new File("StavroX.ini")));
			   
			String line = iniFile.readLine();
			while (line != null)
			{
				// Matching is by substring anywhere in the line, and each match overwrites value,
				// so the last matching line wins; for SITE, a line SITE=TRUE gives TRUE.
				if(line.contains(property))
				{
					String[] dataArray = line.split("=");
					// Takes the text between the first and second '='; a line with nothing after
					// '=' has no second part, the exception is swallowed and the value found so
					// far is returned.
					value = dataArray[1];
				}
				line = iniFile.readLine();
			}
			iniFile.close();
		} catch (Exception e) {
		
		}	
		// Empty when the file is missing or no line contains the property.
		return value;
	}
	
	//update the .ini file
	public static void updateIni(String property, String value)
	{
		BufferedReader iniFile;
		String iniPath = getHomeDir() + "StavroX.ini";
		List<String> lines = new LinkedList<String>();
		File f = new File(iniPath);
		boolean foundProperty = false;
		
		try
		{
			if(f.exists())
			{
				iniFile = new BufferedReader(new FileReader(f));							   
				String line = iniFile.readLine();
				while (line != null)
				{
					// Each line containing the property is replaced by property=value in the same
					// position; all other lines are copied unchanged.
					if(line.contains(property))
					{
						lines.add(property+"="+value);
						foundProperty = true;
					}
					else
					{
						lines.add(line);
					}
					line = iniFile.readLine();
				}
				iniFile.close();
			}
			else
			{
				f.createNewFile();
			}
			
			// When no line matched, or the file was just created, the entry is appended at the
			// end.
			if(!foundProperty)
			{
				lines.add(property+"="+value);
			}
			
			// The whole file is rewritten from the collected lines; an IOException is ignored, so
			// a failed update leaves no sign to the caller.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(iniPath)));
			
			for (String printLine : lines)
			{
				pw.println(printLine);
			}
			
			pw.close();	
		} catch (IOException e)
		{
	
		}	
	}
	
	public static String getHomeDir()
	{
		// Paths.get("") resolves to the current working directory; the trailing separator lets
		// callers append a file name directly.
		return Paths.get("").toAbsolutePath().toString() + File.separator;
	}
	
	//check sequence for non existing aminoacid codes
	public static String checkSequence(String sequence)
	{
		// Collects each unknown character once, in order of first appearance.
		StringBuilder check = new StringBuilder();
		
		if(sequence.length() > 0)
		{
			for(int i = 0; i < sequence.length(); i++)
			{
				char aa = sequence.charAt(i);
				
				for(int j = 0; j < codeVector.size(); j++)
				{
					if(aa == codeVector.get(j).getCode())
					{
						break;
					}
					
					// A character counts as unknown only when the loop reaches the last amino acid
					// without a match; with codes A and C, the sequence AXBX gives XB. With an
					// empty codeVector the loop never runs and nothing is flagged.
					if(j == codeVector.size()-1)
					{
						if( !check.toString().contains(aa+""))
						{
							check.append(aa);
						}
					}
				}			
			}
		}
		
		if(check.length() > 0)
		{
			return check.toString();
		}
	
		// null means every character matched; an empty sequence also ends here.
		return null;		// no error
	}
	
	public static void setSiteProtein(boolean siteProtein) {
		Settings.siteProtein = siteProtein;
	}

	public static boolean getSiteProtein() {
		return siteProtein;
	}
	
	public static void setScoreCutOff(double scoreCutOff) {
		Settings.scoreCutOff = scoreCutOff;
	}

	public static double getScoreCutOff() {
		return scoreCutOff;
	}	

	/**
	 * Package-private, like getPerformDecoy and getRunInBackground; overwrite is never assigned in
	 * this class, so it keeps its initial false.
	 */
	static boolean getOverwrite() {
		return overwrite;
	}
	
	public static boolean getPreScore() {
		return preScore;
	}

	public static void setPreScore(boolean preScore) {
		Settings.preScore = preScore;
	}

	static boolean getPerformDecoy() {
		return performDecoy;
	}

	public static void setPerformDecoy(boolean performDecoy) 
	{
		Settings.performDecoy = performDecoy;
	}

	//Class element that contains the distinct elements
	public static class Element
	{
		private double mass;
		private String code;
		
		public Element(String code, double mass)
		{
			this.code = code;
			this.mass = mass;
		}
		
		/**
		 * Scales the double by 1E08 and truncates toward zero, e.g. 1.5 gives 150000000; the
		 * unscaled value stays available through getRealMass, which save writes.
		 */
		public long getMass()
		{
			return (long)(mass * 1E08);
		}
		
		public String getCode()
		{
			return code;
		}
		
		public double getRealMass()
		{
			return mass;
		}	
	}


	public static int getIsotopicDev() {
		return isotopicDev;
	}

	public static void setIsotopicDev(int isotopicDev) {
		Settings.isotopicDev = isotopicDev;
	}

	public static double getIsotopicDist() {
		return isotopicDist;
	}

	public static void setIsotopicDist(double isotopicDist) {
		Settings.isotopicDist = isotopicDist;
	}
	
	static boolean getRunInBackground() {
		return runInBackground;
	}

	public static void setRunInBackground(boolean runInBackground) {
		Settings.runInBackground = runInBackground;
	}
	
	public static int getScoreDepth() 
	{
		return scoreDepth;
	}
	
	public static void setScoreDepth(int depth)
	{
		scoreDepth = depth;
	}
	
    public static boolean getCheckForUpdateOnStartup()
    {
    	return checkForUpdateOnStartup;
    }
    
    public static void setCheckForUpdateOnStartup(boolean value)
    {
    	checkForUpdateOnStartup = value;
    }
	
	public static boolean getMS2Unit()
	{
		return fragmentUnit;
	}
	
	public static String getMS2UnitString()
	{
		// This string is what save writes under MS2UNIT.
		if(fragmentUnit) return "ppm";
		else return "Da";
	}
	
	public static void setMS2Unit(boolean unit)
	{
		fragmentUnit = unit;
	}
	
	public static long getSpecificMass()
	{
		return specificMass;
	}
	
	public static void setMinPepLength(int pepLength)
	{
		minPepLength = pepLength;
	}
	
	public static int getMinPepLength()
	{
		return minPepLength;
	}
	
	public static void setMaxPepLength(int pepLength)
	{
		maxPepLength = pepLength;
	}
	
	public static int getMaxPepLength()
	{
		return maxPepLength;
	}
	
	public static void setUnspecificDigest(boolean unspecificDigest)
	{
		Settings.unspecificDigest = unspecificDigest;
	}
	
	public static boolean getUnspecificDigest()
	{
		return unspecificDigest;
	}
	
	/**
	 * Rounds the 1E08-scaled loss mass to the nearest whole unit, e.g. 1800000000 gives 18.
	 */
	public static int getSpecificMassInt()
	{
		return (int) Math.round(specificMass / 100000000.0);
	}
	
	public static void setSpecificLoss(String specificLoss)
	{
		Settings.specificLoss = specificLoss;
		// The mass is recomputed from the formula on each call, keeping specificLoss and
		// specificMass in step.
		specificMass = new Molecule(specificLoss).getMass();
	}
	
	public static boolean getIncludeSpecific()
	{
		return includeSpecific;
	}
	
	public static void setIncludeSpecific(boolean includeSpecific)
	{
		Settings.includeSpecific = includeSpecific;
	}
	
	public static String getSpecificLoss()
	{
		return specificLoss;
	}
	
	public static void setMaxLosses(int maxLosses)
	{
		Settings.maxLosses = maxLosses;
	}
	
	public static int getMaxLosses()
	{
		return maxLosses;
	}
	
	public static void setLossSetting(int lossSetting)
	{
		Settings.lossSetting = lossSetting;
	}
	
	public static int getLossSetting()
	{
		return lossSetting;
	}
	
	public static void setIonType(String ionType)
	{
		Settings.ionType = ionType;
	}
	
	public static String getIonType()
	{
		return ionType;
	}
	
	public static void setDigitsMSMS(int digit)
	{
		Settings.digitsMSMS = digit;
	}
	
	public static void setDigitsMS(int digit)
	{
		Settings.digitsMS = digit;
	}

	public static void setDigitsDeviation(int digit)
	{
		Settings.digitsDeviation = digit;
	}
	
	public static int getDigitsMSMS()
	{
		return digitsMSMS;
	}
	
	public static int getDigitsMS()
	{
		return digitsMS;
	}
	
	public static int getDigitsDeviation()
	{
		return digitsDeviation;
	}
	
	/**
	 * Proton mass in the same 1E08-scaled long units as Element.getMass, for use alongside other
	 * scaled masses.
	 */
	public static long Proton()
	{
		return proton.getMass();
	}
	
	public static double ProtonRealMass()
	{
		return proton.getRealMass();
	}
	
	public static double getPrecisionMS()
	{
		return precisionMS;
	}
	
	public static CrossLinker getUsedCrosslinker()
	{
		// Vector.get throws ArrayIndexOutOfBoundsException when usedXl is not a valid index, for
		// example while no cross-linker has been added.
		return xLinkerVector.get(usedXl);
	}
	
	public static double getSnRatio()
	{
		return snRatio;
	}
	
	public static double getMaxRange()
	{
		return maxRange;
	}
	
	public static int getElementCount()
	{
		return elements.size();
	}
	
	public static Element getElement(int i)
	{
		return elements.get(i);
	}
	
	public static double getPrecisionMS2()
	{
		return precisionMS2;
	}

	public static double getMaxMass()
	{
		return maxMass;
	}
	
	public static double getMinMass()
	{
		return minMass;
	}
	
	public static void setUsedXl(int usedXl)
	{
		Settings.usedXl = usedXl;
	}
	
	public static int getUsedXl()
	{
		return usedXl;
	}
	
	public static void setProton(double proton)
	{
		// A new Element replaces the old one, so later calls to Proton() and ProtonRealMass() see
		// the new mass.
		Settings.proton = new Element("Proton", proton);
	}
	
	public static void setPrecisionMS(double prec)
	{
		precisionMS = prec;
	}
	
	public static void setPrecisionMS2(double precisionMS2)
	{
		Settings.precisionMS2 = precisionMS2;
	}
	
	public static void setSnRatio(double snRatio)
	{
		Settings.snRatio = snRatio;
	}
	
	public static void setMaxRange(double maxRange)
	{
		Settings.maxRange = maxRange;
	}
	
	public static void setMaxMass(double maxMass)
	{
		Settings.maxMass = maxMass;
	}
	
	public static void setMinMass(double minMass)
	{
		Settings.minMass = minMass;
	}

	public static void addElement(Element e)
	{
		elements.add(e);
	}
	
	public static void addCode(Aminoacid aa)
	{
		codeVector.add(aa);
	}
	
	public static void addCrossLinker(CrossLinker xl)
	{
		xLinkerVector.add(xl);
	}
	
	public static void addSite(ProteaseSite site)
	{
		sites.add(site);
	}
	
	public static void addVarModification(Modification mod)
	{
		modVector.add(mod);
	}
	
	public static void addStatModification(Modification mod)
	{
		statVector.add(mod);
	}
	
	public static void load(String file)
	{
		SettingsHandler.loadSettings(file);
	}
	
	public static boolean siteExists(ProteaseSite site)
	{
		for(int i = 0; i < sites.size(); i++)
		{	
			// Sites are equal when their user site strings are equal; missed and blocked values
			// are not compared.
			if(site.getUserSite().equals(sites.get(i).getUserSite()))
			{	
				return true;
			}
		}
		return false;
	}
	
	public static boolean varModExists(Modification mod)
	{
		for(int i = 0; i < modVector.size(); i++)
		{	
			// A variable modification matches on both from and to; the maximum count is not
			// compared, so the same pair with another limit counts as existing.
			if(mod.getFrom() == modVector.get(i).getFrom() && mod.getTo() == modVector.get(i).getTo())
			{	
				return true;
			}
		}
		return false;
	}
	
	public static boolean statModExists(Modification mod)
	{
		for(int i = 0; i < statVector.size(); i++)
		{	
			// Static modifications match on from alone, so a second target for the same source
			// counts as already present.
			if(mod.getFrom() == statVector.get(i).getFrom())
			{	
				return true;
			}
		}
		return false;
	}
}
