/*
 * Scores how well a cross-linked peptide candidate explains a measured MS2 spectrum. Theoretical
 * fragment and precursor ions are built per charge state and ion-type letter, sorted by mass and
 * matched against the peak list by compareSpecToIonList, which every scoring path goes through.
 * getCoreResult repeats that matching on mass-shifted decoy copies of the spectrum and rates the
 * real match against the decoy mean plus standard deviation, while preScore is a cheaper filter
 * that compare can run first. setIonType must be called before any ion-building method, and the
 * score and intensHits fields are working state overwritten by each call.
 */
package Central;

import Main.Settings;

import Molecules.Peptide;

import Sorter.SortIons;
import Sorter.SortSeries;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * 
 * Comparison between calculated and measured spectrum
 * 
 */

public class Core {

	private final Candidate candidate;
	private final Spectrum spectrum;
	/**
	 * Letters of the ion types to generate; null until one of the setIonType overloads runs, and
	 * every ion-building loop reads its length.
	 */
	private String ionType;
	/**
	 * Peak array taken from the spectrum once, at construction; the moving start index in
	 * compareSpecToIonList relies on it being in ascending mass order.
	 */
	private final SpectrumEntry[] peakList;
	/**
	 * Match counter incremented by compareSpecToIonList and reset by getCoreResult and getIons;
	 * getCoreResult finally overwrites it with the computed score.
	 */
	private double score;
	/**
	 * Count of matched peaks above the high-intensity threshold, reset before each primary
	 * comparison in getCoreResult and used for the second measure.
	 */
	private int intensHits;

	public Core(final Candidate candidate, final Spectrum spectrum) {
		this.candidate = candidate;
		this.spectrum = spectrum;
		this.peakList = spectrum.getSpectrum();
	}
	
	public void setIonType(final String ionType){
		this.ionType= ionType;
	}
	
	public void setIonType() {
		this.ionType= Settings.getIonType();
	}
	
	public Candidate getCandidate(){
		return this.candidate;
	}
	
	public Spectrum getSpectrum(){
		return this.spectrum;
	}

	/**
	 * Creates time format for console output
	 * @return date as string
	 */
	public static String getDate() {
		// Two-digit day, month and year plus 24-hour time, followed by a tab and a dash so that
		// log text lines up after it.
		return new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(Calendar.getInstance().getTime()) + " \t- ";
	}
	
	/**
	 * With preScore, a candidate failing the quick filter returns -1 without full scoring;
	 * otherwise the pre-score's ion list is reused, and getCoreResult extends and re-sorts it,
	 * using the configured score depth as the number of decoy shift steps.
	 */
	public double compare(final LinkPositions linkPos, final boolean preScore) {
		Vector<Ion> ionList;
		if (preScore) {
			ionList = this.preScore(linkPos);
			if (ionList == null) {
				return -1.;
			}
		} else {
			ionList = this.calculateIons(linkPos);
		}
		final CoreResult coreResult = this.getCoreResult(ionList, Settings.getScoreDepth());
		return coreResult.getScore();
	}
	
	/**
	 * Fast comparison
	 * @param linkPos Linkposition
	 * @return Ion list if the quick score exceeds the cut-off, otherwise null
	 */

	private Vector<Ion> preScore(final LinkPositions linkPos) {

		final int linkpos1 = linkPos.getIntPos1();
		final int linkpos2 = linkPos.getIntPos2();
		// The quick score below lies between 0 and 2, so only candidates with almost no matched
		// intensity and many unexplained intense peaks fall under this cut-off.
		final double cutOff = 0.1;
		
		double score = 0;
		
		int k;
		final Peptide pep1 = this.candidate.getPeptide(true);
		final Peptide pep2 = this.candidate.getPeptide(false);
		final int pepLength1 = pep1.getSequence().length();
		final int pepLength2 = pep2.getSequence().length();
		Vector<Ion> ionList = new Vector<Ion>();

		// One pass per charge from 1 to the spectrum charge; j runs from 1 to length minus 3, so a
		// 10-residue peptide yields 7 ions per type and charge, and one of 3 residues or fewer
		// yields none.
		for (k = 1; k <= this.spectrum.getCharge(); k++) {
			for (int i = 0; i < this.ionType.length(); i++) {
				final char type = this.ionType.charAt(i);
				for (int j = 1; j < pepLength1 - 2; j++) {
					ionList.add(this.candidate.getIon(type, j, true, linkpos1, k));
				}
				for (int j = 1; j < pepLength2 - 2; j++) {
					ionList.add(this.candidate.getIon(type, j, false, linkpos2, k));
				}
			}
			
			// add precusor ion as a peak
			final Molecules.Ion pepIon = new Molecules.Ion("precursor", 'P', 0, this.candidate.getMass());
			final Ion ion = new Ion(pepIon, k, 0, 1);
			// Only the water-loss and amine-loss forms of the precursor are added, with loss
			// limits summed over both peptides.
			final int maxWaterLoss = pep1.getMaxWaterloss() + pep2.getMaxWaterloss();
			final int maxAmineLoss = pep1.getMaxAmineloss() + pep2.getMaxAmineloss();
			ion.setMaxWaterLoss(maxWaterLoss);
			ion.setMaxAmineLoss(maxAmineLoss);

			// amineloss and waterloss precursor
			ionList.add(ion.amineloss());
			ionList.add(ion.waterloss());
		}

		try {
			// compareSpecToIonList needs the list sorted by mass; a NullPointerException during
			// sorting is ignored and the list is used as it stands.
			Collections.sort(ionList, new SortIons());
		} catch (final NullPointerException e) {
		}

		// hit intensity ratio
		final Vector<IdentifiedIon> identified = this.compareSpecToIonList(ionList, 0.0);
		// Plain intensity sum, unlike getCoreResult, which weights each hit by its ion
		// probability.
		double hitSum = 0.0;
		for (int i = 0; i < identified.size(); i++) {
			final double intensity = identified.get(i).getIntensity();
			hitSum += intensity;
		}

		// not-identified peaks
		double missSum = 0.;
		final double max = this.spectrum.getMax();
		final double maximum = max * Settings.getMaxRange();
		final SpectrumEntry[] data = this.spectrum.getSpectrum();
		for (int i = 0; i < data.length; i++) {
			final double intensity = data[i].getIntensity();
			if (intensity > maximum) {
				boolean found = false;
				for (int j = 0; j < identified.size(); j++) {
					// Exact equality works because compareSpecToIonList stored the peak mass plus
					// a zero offset as the measured value.
					if (identified.get(j).getMeasured() == data[i].getMass()) {
						found = true;
						break;
					}
				}
				if (!found) {
					missSum += intensity;
				}
			}
		}
		
		final double intensityRatio = hitSum / this.spectrum.getPeakSum();
		final double missRatio = missSum / this.spectrum.getIntenseSum();

		// score
		score = (1 / (1 + Math.pow(intensityRatio / 0.3, -10.))) + 1 - 1 / (1 + Math.pow(missRatio / 0.2, -5));

		if (score > cutOff) {
			return ionList;
		}else {
			return null;
		}
	}
	
	/**
	 * Builds the same base list as preScore, unsorted and unmatched; getCoreResult sorts it later.
	 */
	public Vector<Ion> calculateIons(final LinkPositions linkPos) {

		final int linkpos1 = linkPos.getIntPos1();
		final int linkpos2 = linkPos.getIntPos2();
		
		int k;
		final Peptide pep1 = this.candidate.getPeptide(true);
		final Peptide pep2 = this.candidate.getPeptide(false);
		final int pepLength1 = pep1.getSequence().length();
		final int pepLength2 = pep2.getSequence().length();
		Vector<Ion> ionList = new Vector<Ion>();

		for (k = 1; k <= this.spectrum.getCharge(); k++) {
			for (int i = 0; i < this.ionType.length(); i++) {
				final char type = this.ionType.charAt(i);
				for (int j = 1; j < pepLength1 - 2; j++) {
					ionList.add(this.candidate.getIon(type, j, true, linkpos1, k));
				}
				for (int j = 1; j < pepLength2 - 2; j++) {
					ionList.add(this.candidate.getIon(type, j, false, linkpos2, k));
				}
			}
			
			final Molecules.Ion pepIon = new Molecules.Ion("precursor", 'P', 0, this.candidate.getMass());
			final Ion ion = new Ion(pepIon, k, 0, 1);
			final int maxWaterLoss = pep1.getMaxWaterloss() + pep2.getMaxWaterloss();
			final int maxAmineLoss = pep1.getMaxAmineloss() + pep2.getMaxAmineloss();
			ion.setMaxWaterLoss(maxWaterLoss);
			ion.setMaxAmineLoss(maxAmineLoss);

			ionList.add(ion.amineloss());
			ionList.add(ion.waterloss());
		}
		return ionList;
	}
	
	/**
	 * Scoring for every candidate (used in search)
	 * @param ionList List of theoretical ions
	 * @param depth	Number of decoy spectra
	 * @return .
	 */
	
	public CoreResult getCoreResult(Vector<Ion> ionList, final int depth) {

		// initialize score list [x][5]
		// [][0]: decoy matched ion ratio
		// [][1]: decoy high intensity hit ratio
		// [][2]: decoy series factor
		// [][3]: decoy intensity hit ratio
		// [][4]: decoy not-identified intensity ratio
		double scores[][] = new double[11][5];
		// Holds first the decoy mean plus deviation per measure, then the five logistic subscores.
		double subScores[] = new double[5];
		final CoreResult result = new CoreResult();

		int scorecount = 0;
		final Peptide pep1 = this.candidate.getPeptide(true);
		final Peptide pep2 = this.candidate.getPeptide(false);
		final int pepLength1 = pep1.getSequence().length();
		final int pepLength2 = pep2.getSequence().length();
		final Vector<Series> seriesList = new Vector<Series>();
		double seriesFactor;
		final int lossSetting = Settings.getLossSetting();
		final int maxLosses = Settings.getMaxLosses();
		final boolean includeSpecificLoss = Settings.getIncludeSpecific();
		// Normaliser for the series factor: the combined residue count minus two.
		final int pepLength = pepLength1 + pepLength2 - 2;

		// Snapshot of the size, so loss variants appended inside the loop are not expanded again.
		final int ionCount = ionList.size();

		if (lossSetting == 3) {
			for (int i = 0; i < ionCount; i++) {
				Ion cIon = ionList.get(i);
				// specific losses
				if (includeSpecificLoss) {
					ionList.add(cIon.specificloss());
				}

				// Each water loss is applied to the previous result, building a chain, and the
				// bound is re-read from the current ion on each pass; amine losses then restart
				// from the original ion.
				for (int j = 0; j < Math.min(cIon.getMaxWaterLoss(), maxLosses); j++) {
					cIon = cIon.waterloss();
					ionList.add(cIon);
				}
				cIon = ionList.get(i);
				for (int j = 0; j < Math.min(cIon.getMaxAmineLoss(), maxLosses); j++) {
					cIon = cIon.amineloss();
					ionList.add(cIon);
				}
			}
		}

		// Sort ionlist by Mass
		try {
			Collections.sort(ionList, new SortIons());
		} catch (final NullPointerException e) {
			// Diagnostics only; the unsorted list is still used afterwards.
			System.out.println(getDate() + "Error_Sorting ionList");
			System.out.println(getDate() + ionList.size());
			System.out.println(getDate() + ionList.get(0));
		}

		this.score = 0;

		// Rows are filled in order, so depth 2 gives offsets 0, +1.9, -1.9, +3.8 and -3.8 in rows
		// 0 to 4, with row 0 the real spectrum and 2·depth+1 rows in all.
		for (int decoySpectra = 0; decoySpectra <= depth; decoySpectra++) {

			int max = 1;
			if (decoySpectra != 0) {
				max = 2;
			}

			// matching decoy and normal spectrum
			for (int specDecoy = 0; specDecoy < max; specDecoy++) {

				double specDec;
				if (specDecoy == 0) {
					specDec = decoySpectra * 1.9;
				} else {
					specDec = -decoySpectra * 1.9;
				}

				// The secondary comparison below also adds to this counter before it is read.
				this.intensHits = 0;
				final Vector<IdentifiedIon> identified = this.compareSpecToIonList(ionList, specDec);

				seriesList.clear();
				for (int i = 0; i < identified.size(); i++) {
					final IdentifiedIon ion = identified.get(i);
					seriesList.add(new Series(ion.getIon().toSortString(), ion.getIon().getCount()));
				}
				// Series b + y ions
				Collections.sort(seriesList, new SortSeries());
				seriesFactor = 1;

				// Runs are found only where equal ion strings sit next to each other with counts
				// ascending, which the sort must provide; each run of 2 or more adds its length
				// squared, so counts 2, 3, 4 plus a lone 7 give 1 + 9 = 10.
				if (seriesList.size() > 0) {
					int length = 1;
					final int minLength = 2;
					Series last = seriesList.get(0);
					for (int i = 1; i < seriesList.size(); i++) {
						final Series temp = seriesList.get(i);
						if (temp.getIon().equals(last.getIon())) {
							if ((temp.getCount() - last.getCount()) == 1) {
								length++;
							} else {
								if (length >= minLength)
									seriesFactor += Math.pow(length, 2.);
								length = 1;
							}
						} else {
							if (length >= minLength)
								seriesFactor += Math.pow(length, 2.);
							length = 1;
						}
						last = temp;
					}
					if (length >= minLength)
						seriesFactor += Math.pow(length, 2.);
				}

				// Loss variants are built only from ions already matched in this pass, matched at
				// the same offset and appended, so they count in every later ratio; here the water
				// and amine bounds are fixed from the original ion.
				if (lossSetting == 2) {
					final Vector<Ion> secondaryList = new Vector<Ion>();
					for (int i = 0; i < identified.size(); i++) {
						Ion cIon = identified.get(i).getIon();

						// specific losses
						if (includeSpecificLoss) {
							secondaryList.add(cIon.specificloss());
						}

						int maximum = Math.min(cIon.getMaxWaterLoss(), maxLosses);
						// water losses
						Ion modIon = cIon;
						for (int j = 0; j < maximum; j++) {
							modIon = modIon.waterloss();
							secondaryList.add(modIon);
						}

						// amine losses
						maximum = Math.min(cIon.getMaxAmineLoss(), maxLosses);
						modIon = cIon;
						for (int j = 0; j < maximum; j++) {
							modIon = modIon.amineloss();
							secondaryList.add(modIon);
						}
					}
					Collections.sort(secondaryList, new SortIons());

					if (secondaryList.size() > 0) {
						// Check losses
						final Vector<IdentifiedIon> secondary = this.compareSpecToIonList(secondaryList, specDec);

						// secondary list beisteuern
						identified.addAll(secondary);
					}
				}

				// Only the real spectrum's list, including secondary matches, is kept in the
				// result.
				if (decoySpectra == 0) {
					result.setIdentified(identified);
				}

				// probability sum
				double hitSum = 0.0;
				for (int i = 0; i < identified.size(); i++) {
					final double prob = identified.get(i).getIon().getProbability();
					final double intensity = identified.get(i).getIntensity();
					hitSum += prob * intensity;
				}

				// not-identified peaks
				double missSum = 0.;
				final double maximum = this.spectrum.getMax() * Settings.getMaxRange();
				final SpectrumEntry[] data = this.spectrum.getSpectrum();
				for (int i = 0; i < data.length; i++) {
					final double intensity = data[i].getIntensity();
					if (intensity > maximum) {
						boolean found = false;
						for (int j = 0; j < identified.size(); j++) {
							// Adds the same offset that compareSpecToIonList added when storing
							// the measured mass, so exact equality finds its own matches.
							if (identified.get(j).getMeasured() == data[i].getMass() + specDec) {
								found = true;
								break;
							}
						}
						if (!found) {
							missSum += intensity;
						}
					}
				}
				
				final double intensityRatio = hitSum / this.spectrum.getPeakSum();
				final double missRatio = missSum / this.spectrum.getIntenseSum();

				// Five measures per row: matched-ion fraction, high-intensity hit fraction,
				// normalised series factor, weighted hit-intensity ratio and miss ratio.
				scores[scorecount][0] = identified.size() / (double) this.spectrum.getDataCount();
				scores[scorecount][1] = this.intensHits / (double) this.spectrum.getHighIntensity();
				scores[scorecount][2] = seriesFactor / pepLength;
				scores[scorecount][3] = intensityRatio;
				scores[scorecount][4] = missRatio;

				scorecount++;

			}
		}

		// Decoy rows 1 to 2·depth give a mean and a sample standard deviation with divisor 2·depth
		// − 1; their sum is the baseline each real value is compared to.
		for (int j = 0; j < 5; j++) {
			double mid = 0;
			for (int i = 1; i < depth * 2 + 1; i++) {
				mid += scores[i][j];
			}
			mid = mid / (depth * 2);

			double dev = 0.0;
			for (int i = 1; i < depth * 2 + 1; i++) {
				dev += Math.pow(mid - scores[i][j], 2);
			}
			dev = dev / (depth * 2 - 1);
			dev = Math.sqrt(dev);

			// mean standard deviation calculation
			subScores[j] = mid + dev;
		}

		// generate subScores
		double x = scores[0][0] / subScores[0];
		subScores[0] = 1 / (1 + Math.pow((x / 1.045), -17.78));

		x = scores[0][1] / subScores[1];
		subScores[1] = 1 / (1 + Math.pow((x / 1.001), -7.67));

		x = scores[0][2] / subScores[2];
		subScores[2] = 1 / (1 + Math.pow((x / 1.125), -6.58));

		x = scores[0][3] / subScores[3];
		subScores[3] = 1 / (1 + Math.pow((x / 1.398), -2.987));

		// For misses the ratio is inverted, baseline over real, since fewer unexplained intense
		// peaks is better; a real miss ratio of 0 gives an infinite x and a subscore of 1.
		x = (subScores[4] / scores[0][4]) + 0.1;
		subScores[4] = 1 / (1 + Math.pow((x / 2.142), -4.066));

		for (int j = 0; j < 5; j++) {
			// The 0.001 floor caps each weighted reciprocal below at 1000 times its weight.
			if (subScores[j] < 0.001) {
				subScores[j] = 0.001;
			}
		}
		final double[] scoreFactor = new double[5];
		scoreFactor[0] = 1;
		scoreFactor[1] = 1;
		scoreFactor[2] = 5;
		scoreFactor[3] = 12;
		scoreFactor[4] = 8;

		// The weights sum to 27.
		final double factorSum = scoreFactor[0] + scoreFactor[1] + scoreFactor[2] + scoreFactor[3] + scoreFactor[4];

		for (int j = 0; j < 5; j++) {
			if (subScores[j] < 0.001) {
				subScores[j] = 0.001;
			}
		}

		// The weighted reciprocal sum equals 54 when every subscore is 0.5, giving log10(54) −
		// log10(27) ≈ 0.301 and a score of −80·log10(0.301) ≈ 41.7; lower subscores raise the sum,
		// and past 270 the inner value exceeds 1 and the score turns negative, which is clamped to
		// 0.
		this.score = -80 * Math.log10(Math.log10((scoreFactor[0] / subScores[0]) + (scoreFactor[1] / subScores[1])
				+ (scoreFactor[2] / subScores[2]) + (scoreFactor[3] / subScores[3]) + (scoreFactor[4] / subScores[4]))
				- Math.log10(factorSum));

		if (this.score < 0) {
			this.score = 0;
		}

		result.setScore(this.score);
		result.setSubScores(subScores);

		return result;
	}


	/**
	 * Get Ion list with matching measured ions
	 * @param linkpos1 Position on first peptide
	 * @param linkpos2 Position on second peptide
	 * @return Identified Ions
	 */
	public Vector<IdentifiedIon> getIons(final int linkpos1, final int linkpos2) {

		// Rebuilds the ion list for explicit link positions and returns matches against the
		// unshifted spectrum, with secondary loss matches appended when the loss setting is 2;
		// unlike getCoreResult, a sorting exception propagates here.
		int k;
		Vector<Ion> ionList = new Vector<Ion>();

		final Peptide pep1 = this.candidate.getPeptide(true);
		final Peptide pep2 = this.candidate.getPeptide(false);
		final int pepLength1 = pep1.getSequence().length();
		final int pepLength2 = pep2.getSequence().length();
		final int lossSetting = Settings.getLossSetting();
		final int maxLosses = Settings.getMaxLosses();
		final boolean includeSpecificLoss = Settings.getIncludeSpecific();

		// Reset because compareSpecToIonList increments it on every match.
		this.score = 0;

		for (k = 1; k <= this.spectrum.getCharge(); k++) {

			for (int i = 0; i < this.ionType.length(); i++) {
				for (int j = 1; j < pepLength1 - 2; j++) {
					ionList.add(this.candidate.getIon(this.ionType.charAt(i), j, true, linkpos1, k));
				}
				for (int j = 1; j < pepLength2 - 2; j++) {
					ionList.add(this.candidate.getIon(this.ionType.charAt(i), j, false, linkpos2, k));
				}
			}

			final Molecules.Ion pepIon = new Molecules.Ion("precursor", 'P', 0, this.candidate.getMass());
			final Ion ion = new Ion(pepIon, k, 0, 1);
			final int maxWaterLoss = pep1.getMaxWaterloss() + pep2.getMaxWaterloss();
			final int maxAmineLoss = pep1.getMaxAmineloss() + pep2.getMaxAmineloss();
			ion.setMaxWaterLoss(maxWaterLoss);
			ion.setMaxAmineLoss(maxAmineLoss);

			ionList.add(ion.amineloss());
			ionList.add(ion.waterloss());
		}

		final int ionCount = ionList.size();

		// all possible losses
		if (lossSetting == 3) {
			for (int i = 0; i < ionCount; i++) {
				Ion cIon = ionList.get(i);

				// specific losses
				if (includeSpecificLoss) {
					ionList.add(cIon.specificloss());
				}

				// waterloss
				for (int j = 0; j < Math.min(cIon.getMaxWaterLoss(), maxLosses); j++) {
					cIon = cIon.waterloss();
					ionList.add(cIon);
				}

				cIon = ionList.get(i);
				// amineloss
				for (int j = 0; j < Math.min(cIon.getMaxAmineLoss(), maxLosses); j++) {
					cIon = cIon.amineloss();
					ionList.add(cIon);
				}
			}
		}

		// Sort ionlist by Mass
		Collections.sort(ionList, new SortIons());

		// Check matched ions
		Vector<IdentifiedIon> identified = this.compareSpecToIonList(ionList, 0.);

		// Check losses by ions already matched
		if (lossSetting == 2) {
			final Vector<Ion> secondaryList = new Vector<Ion>();
			for (int i = 0; i < identified.size(); i++) {
				Ion cIon = identified.get(i).getIon();

				// specific loss
				if (includeSpecificLoss) {
					secondaryList.add(cIon.specificloss());
				}

				// Here the bound is re-read from the current, already reduced ion on each pass.
				for (int j = 0; j < Math.min(cIon.getMaxWaterLoss(), maxLosses); j++) {
					cIon = cIon.waterloss();
					secondaryList.add(cIon);
				}

				cIon = identified.get(i).getIon();
				for (int j = 0; j < Math.min(cIon.getMaxAmineLoss(), maxLosses); j++) {
					cIon = cIon.amineloss();
					secondaryList.add(cIon);
				}
			}
			Collections.sort(secondaryList, new SortIons());

			if (secondaryList.size() > 0) {
				// Check losses
				final Vector<IdentifiedIon> secondary = this.compareSpecToIonList(secondaryList, 0.);

				for (int i = 0; i < secondary.size(); i++) {
					identified.add(secondary.get(i));
				}
				return identified;
			} else {
				return identified;
			}
		} else {
			return identified;
		}
	}

	/**
	 * Comparing ion list with measured spectrum
	 * @param ionList List of theoretical ions
	 * @param mod E.g. used for decoy spectra
	 * @return List of identified ions
	 */
	private Vector<IdentifiedIon> compareSpecToIonList(final Vector<Ion> ionList, final double mod) {

		Vector<IdentifiedIon> identifiedTemp = new Vector<IdentifiedIon>();

		// Parameter
		final double maxRange = this.spectrum.getMax() * Settings.getMaxRange();
		final double noise = this.spectrum.getNoise() * Settings.getSnRatio();
		final double specMax = this.spectrum.getMax();
		final double precMS2 = Settings.getPrecisionMS2();
		final boolean ms2Unit = Settings.getMS2Unit();
		
		double meas, calc, maxDev;
		boolean found = false;
		Ion ion;
		int startIon = 0;

		// check every peak
		for (int i = 0; i < this.peakList.length; i++) {

			final SpectrumEntry thisEntry = this.peakList[i];
			final double intensity = thisEntry.getIntensity();

			if (intensity > noise) {

				found = false;
				meas = thisEntry.getMass() + mod;
				maxDev = precMS2;

				// startIon moves to the last unmatched lighter ion, so the next peak resumes there
				// instead of at index 0.
				for (int j = startIon; j < ionList.size(); j++) {
					ion = ionList.get(j);
					calc = ion.getRealMass();
					// precursor ions are shifted like the measured peaks
					if (ion.getType() == 'P') {
						// Keeps precursor matching independent of the decoy offset.
						calc += mod;
					}

					if (ms2Unit) {
						// Tolerance in ppm: 10 at a calculated mass of 1000 gives 0.01.
						maxDev = precMS2 * (calc / 1000000);
					}
					// Strictly less than the tolerance; a peak near several ions adds an entry for
					// each.
					if (Math.abs(calc - meas) < maxDev) {
						identifiedTemp.add(new IdentifiedIon(ion, meas, intensity, intensity / specMax));
						this.score++;
						found = true;
					} else {
						if (calc < meas) {
							startIon = j;
						} else {
							if (calc > meas) {
								break;
							}
						}
					}
				}

				// Counts peaks, not ions, so a strong peak matching several ions adds one.
				if (intensity > maxRange) {
					if (found) {
						this.intensHits++;
					}
				}
			}
		}

		// remove duplicates
		for (int i = 0; i < identifiedTemp.size() - 1; i++) {
			for (int j = 0; j < identifiedTemp.size(); j++) {
				final IdentifiedIon ionI = identifiedTemp.get(i);
				final IdentifiedIon ionJ = identifiedTemp.get(j);

				if (ionI.getIon().equals(ionJ.getIon())) {
					if (ionI.getIntensity() > ionJ.getIntensity()) {
						identifiedTemp.set(j, ionI);
					} else {
						identifiedTemp.set(i, ionJ);
					}
				}
			}
		}

		return new Vector<IdentifiedIon>(new LinkedHashSet<IdentifiedIon>(identifiedTemp));
	}

	/**
	 * Convert double to string (print in GUI)
	 * @param a value
	 * @param digits digits
	 * @return .
	 */
	public static String doubleToString(double a, final int digits) {
		final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		decimalFormatSymbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("0.0", decimalFormatSymbols);

		// Rounds to the given digits, then uses as many decimals as the value needs: 2.125 with 3
		// digits gets "0.000", 2.5 gets "0.0" and prints "2.5", and a whole number keeps the
		// default one decimal.
		int j = (int) Math.pow(10, digits);
		a = Math.round(a * j) / (double) j;

		for (int i = digits; i > 0; i--) {
			final int z = (int) Math.pow(10, i - 1);

			if ((a * z - (int) (a * z)) != 0.) {
				String digitFormat = "0.";
				for (int k = 0; k < i; k++) {
					digitFormat += "0";
				}
				decimalFormat = new DecimalFormat(digitFormat, decimalFormatSymbols);
				break;
			}
		}
		return decimalFormat.format(a);
	}
		
	/**
	 * Cut double digits
	 * @param a value
	 * @param digits digits
	 * @return .
	 */
	public static double doubleCutDigits(double a, final int digits) {
		final int j = (int) Math.pow(10, digits);
		// Rounds to the given digits and then truncates toward zero through the int cast, so 1.236
		// with 2 digits becomes 1.24.
		a = Math.round(a * j) / (double) j;
		a = ((int) (a * j)) / (double) j;
		return a;
	}

}
