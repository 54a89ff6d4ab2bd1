package Main;

import Central.Candidate;
import Central.Core;
import Central.Decoy;
import Central.LinkPositions;
import Central.Result;
import Central.Spectrum;

import FileHandler.FastaHandler;
import FileHandler.FileHandler;
import FileHandler.MassDataHandler;
import FileHandler.ResultHandler;

import GUI.JobQueue;
import GUI.MessageWindow;
import GUI.StartFrame;

import Molecules.CrossLinker;
import Molecules.Modification;
import Molecules.Peptide;
import Molecules.Protein;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * The search engine: digests the proteins of a Fasta file, builds the cross-linked candidates,
 * scores them against the spectra of an MS file and writes the results (.zhrs) or lists.
 *
 * Callers name their mode (0 start window, 1 job queue, 2 batch run); progress goes to the task
 * they hand in, or to the console without one.
 */
public class JStavroX {

	/** result path without extension; the viewer reads getDir() + ".zhrs" */
	private static String dir;

	/** highest charge state written to the inclusion lists */
	private static final int MAX_CHARGE = 4;
	private static final String INCLUSION_HEADER = "m/z;z;retention time;description";

	private final String massFile;
	private final String fastaFile;
	private final String settingsFile;
	private volatile boolean terminated = false;
	private long startTime;

	/** best target and decoy score of each spectrum, for the decoy analysis */
	private final Vector<Double> targetScores = new Vector<Double>();
	private final Vector<Double> decoyScores = new Vector<Double>();

	/**
	 * The results go to the output file, with the extension .zhrs.
	 */
	public JStavroX(int mode, String massFile, String fastaFile, String settingsFile, String outputFile) {
		this(mode, massFile, fastaFile, settingsFile, true);
		dir = FileHandler.getFileNoExtension(outputFile);
	}

	/**
	 * @param keepDir true leaves the result path as it is (lists), false puts the results beside
	 *            the MS file
	 */
	public JStavroX(int mode, String massFile, String fastaFile, String settingsFile, boolean keepDir) {
		this.massFile = massFile;
		this.fastaFile = fastaFile;
		this.settingsFile = settingsFile;
		if (!keepDir) {
			dir = FileHandler.getFileNoExtension(massFile);
		}
	}

	public static String getDir() {
		return dir;
	}

	public static void setDir(String dir) {
		JStavroX.dir = dir;
	}

	/**
	 * @param time milliseconds
	 * @return the time as h:mm:ss
	 */
	public static String longToTime(long time) {
		long seconds = time / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public void terminateAnalysis() {
		terminated = true;
	}

	/**
	 * Runs the search and writes getDir() + ".zhrs".
	 *
	 * @param task a StartFrame.ProgressBar.Task, a JobQueue.Task or null for console output
	 * @return true if the analysis was terminated
	 */
	public boolean initiateAnalysis(SwingWorker<Void, Void> task) {
		Vector<Result> results = search(task);
		if (results == null) {
			return true;
		}
		info(task, "saving results to " + dir + ".zhrs");
		ResultHandler.startZipStream(dir + ".zhrs");
		Vector<String> entries = new Vector<String>();
		Set<Spectrum> saved = new HashSet<Spectrum>();
		Set<Spectrum> failed = new HashSet<Spectrum>();
		for (Result result : results) {
			if (saved.add(result.getSpectrum()) && !ResultHandler.saveSpectrum(result.getSpectrum())) {
				failed.add(result.getSpectrum());
			}
			if (!failed.contains(result.getSpectrum())) {
				entries.add(result.toEntry());
			}
		}
		ResultHandler.saveResults(entries);
		ResultHandler.saveDecoy(new Decoy(targetScores, decoyScores));
		ResultHandler.saveSettings();
		ResultHandler.closeZipStream();
		if (task instanceof StartFrame.ProgressBar.Task) {
			((StartFrame.ProgressBar.Task) task).setCandidateCount(results.size());
		}
		info(task, results.size() + " results saved in " + longToTime(System.currentTimeMillis() - startTime));
		return terminated;
	}

	/**
	 * Writes the candidates of the Fasta file: 1 the full list, 0 an inclusion list.
	 *
	 * @return true if terminated
	 */
	public boolean printAllCandidates(StartFrame.ProgressBar.Task task, int type) {
		Settings.load(settingsFile);
		Vector<Candidate> candidates = buildCandidates(task, getPeptides(task, false));
		if (candidates == null) {
			return true;
		}
		String file = FileHandler.getFileNoExtension(fastaFile)
				+ (type == 1 ? "_all_candidates.csv" : "_candidates_inclusion.csv");
		Vector<String> lines = new Vector<String>();
		for (Candidate cand : candidates) {
			if (type == 1) {
				lines.add(cand.toListEntry());
			} else {
				addInclusionLines(lines, cand.getMass(), cand.toString().replace('\t', ' '));
			}
		}
		return writeList(task, file, type == 1 ? Candidate.toListHeader() : INCLUSION_HEADER, lines);
	}

	/**
	 * Writes the peptides of the digest: 1 the full list, 0 an inclusion list.
	 *
	 * @return true if terminated
	 */
	public boolean printAllPeptides(StartFrame.ProgressBar.Task task, int type) {
		Settings.load(settingsFile);
		Vector<Peptide> peptides = getPeptides(task, false);
		if (peptides == null) {
			return true;
		}
		String file = FileHandler.getFileNoExtension(fastaFile)
				+ (type == 1 ? "_peptides.csv" : "_peptides_inclusion.csv");
		Vector<String> lines = new Vector<String>();
		for (Peptide pep : peptides) {
			if (type == 1) {
				lines.add(pep.toList());
			} else {
				addInclusionLines(lines, pep.getMass(), pep.getSequence());
			}
		}
		return writeList(task, file, type == 1 ? Peptide.toListHeader() : INCLUSION_HEADER, lines);
	}

	/**
	 * Searches the MS file and writes an inclusion list of the identified cross links with the
	 * retention time of their spectra.
	 *
	 * @return true if terminated
	 */
	public boolean printIdentifiedCandidates(StartFrame.ProgressBar.Task task, int type) {
		Vector<Result> results = search(task);
		if (results == null) {
			return true;
		}
		Vector<String> lines = new Vector<String>();
		for (Result result : results) {
			Spectrum spec = result.getSpectrum();
			lines.add(inclusionLine(spec.getMass(), spec.getCharge(), spec.getRetention(),
					result.getCandidate().toString().replace('\t', ' ')));
		}
		return writeList(task, FileHandler.getFileNoExtension(massFile) + "_identified_inclusion.csv",
				INCLUSION_HEADER, lines);
	}

	/**
	 * one inclusion line per charge state of the mass (M+H+)
	 */
	private static void addInclusionLines(Vector<String> lines, long mass, String description) {
		for (int z = 1; z <= MAX_CHARGE; z++) {
			lines.add(inclusionLine((mass + (z - 1) * Settings.Proton()) / (double) z / 1E8, z, "", description));
		}
	}

	private static String inclusionLine(double mz, int z, String retention, String description) {
		return String.format("%s;%s;%s;%s", Core.doubleToString(mz, 4), z, retention, description);
	}

	private boolean writeList(StartFrame.ProgressBar.Task task, String file, String header, Vector<String> lines) {
		if (terminated) {
			return true;
		}
		try (PrintWriter pw = new PrintWriter(file)) {
			pw.println(header);
			for (String line : lines) {
				pw.println(line);
			}
		} catch (FileNotFoundException e) {
			MessageWindow.showMessageDialog("Error writing file: " + file, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		info(task, lines.size() + " lines written to " + file);
		return false;
	}

	/**
	 * The search shared by the analysis and the identified list.
	 *
	 * @return the results at or above the score cut-off, or null if terminated
	 */
	private Vector<Result> search(SwingWorker<Void, Void> task) {
		startTime = System.currentTimeMillis();
		Settings.load(settingsFile);
		Vector<Peptide> peptides = getPeptides(task, Settings.getPerformDecoy());
		if (peptides == null) {
			return null;
		}
		peptides = Protein.reducePeptides(peptides);
		// the ions are calculated here once, not by the threads that share the peptides
		for (Peptide pep : peptides) {
			pep.calculateIons();
		}
		Vector<Candidate> candidates = buildCandidates(task, peptides);
		if (candidates == null) {
			return null;
		}
		if (task instanceof StartFrame.ProgressBar.Task) {
			((StartFrame.ProgressBar.Task) task).setCandidateCount(candidates.size());
		}
		info(task, candidates.size() + " candidates");

		long[] masses = new long[candidates.size()];
		for (int i = 0; i < masses.length; i++) {
			masses[i] = candidates.get(i).getMass();
		}
		Vector<Result> results = new Vector<Result>();
		AtomicInteger done = new AtomicInteger();
		int threads = Settings.getRunInBackground() ? 1 : Math.max(2, Runtime.getRuntime().availableProcessors());
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		MassDataHandler.openFile(massFile);
		while (MassDataHandler.isReady() && !terminated) {
			Spectrum spec = MassDataHandler.getNextSpectrum();
			if (spec == null || spec.getCharge() < 1 || spec.getDataCount() == 0) {
				continue;
			}
			pool.execute(() -> {
				if (!terminated) {
					searchSpectrum(spec, candidates, masses, results);
					progress(task, done.incrementAndGet(), candidates.size());
				}
			});
		}
		MassDataHandler.closeFile();
		pool.shutdown();
		try {
			pool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
		} catch (InterruptedException e) {
			terminated = true;
		}
		if (terminated) {
			info(task, "Analysis terminated");
			return null;
		}
		// best results first
		Collections.sort(results, (a, b) -> Double.compare(b.getScore(), a.getScore()));
		for (int i = 0; i < results.size(); i++) {
			results.get(i).setIdentifier(i + 1);
		}
		return results;
	}

	/**
	 * Scores every candidate within the precursor tolerance (also isotope distances off) against
	 * the spectrum.
	 */
	private void searchSpectrum(Spectrum spec, Vector<Candidate> candidates, long[] masses, Vector<Result> results) {
		double bestTarget = -1;
		double bestDecoy = -1;
		Set<Candidate> scored = new HashSet<Candidate>();
		for (int n = 0; n <= Settings.getIsotopicDev(); n++) {
			long precursor = spec.getPrecursorMass() - (long) (n * Settings.getIsotopicDist() * 1E8);
			long tolerance = (long) (precursor * Settings.getPrecisionMS() / 1E6);
			int i = lowerBound(masses, precursor - tolerance);
			for (; i < masses.length && masses[i] <= precursor + tolerance; i++) {
				Candidate cand = candidates.get(i);
				if (!scored.add(cand)) {
					continue;
				}
				Vector<LinkPositions> linkPositions = new Vector<LinkPositions>();
				LinkPositions best = scoreLinkPositions(cand, spec, linkPositions);
				if (best == null) {
					continue;
				}
				double score = best.getScore();
				if (cand.getDecoy()) {
					bestDecoy = Math.max(bestDecoy, score);
				} else {
					bestTarget = Math.max(bestTarget, score);
					if (score >= Settings.getScoreCutOff()) {
						Result result = new Result(cand, spec, score, linkPositions, 0, best);
						result.setUUID(spec.getUUID().toString());
						results.add(result);
					}
				}
			}
		}
		synchronized (targetScores) {
			if (bestTarget >= 0) {
				targetScores.add(bestTarget);
			}
			if (bestDecoy >= 0) {
				decoyScores.add(bestDecoy);
			}
		}
	}

	/**
	 * Scores each pair of residues the cross-linker can bind on the two peptides.
	 *
	 * @return the best link position, or null if none passed the pre-score
	 */
	private static LinkPositions scoreLinkPositions(Candidate cand, Spectrum spec, Vector<LinkPositions> linkPositions) {
		CrossLinker xl = cand.getLinker();
		String seq1 = cand.getPeptide(true).getSequence();
		String seq2 = cand.getPeptide(false).getSequence();
		Core core = new Core(cand, spec);
		core.setIonType();
		LinkPositions best = null;
		for (int i = 0; i < seq1.length(); i++) {
			for (int j = 0; j < seq2.length(); j++) {
				char a = seq1.charAt(i);
				char b = seq2.charAt(j);
				if (!(xl.getSpecificity1().indexOf(a) >= 0 && xl.getSpecificity2().indexOf(b) >= 0)
						&& !(xl.getSpecificity2().indexOf(a) >= 0 && xl.getSpecificity1().indexOf(b) >= 0)) {
					continue;
				}
				LinkPositions linkPos = new LinkPositions(0, a + "" + i, b + "" + j);
				double score = core.compare(linkPos, Settings.getPreScore());
				if (score < 0) {
					continue;
				}
				linkPos.setScore((int) score);
				linkPositions.add(linkPos);
				if (best == null || linkPos.getScore() > best.getScore()) {
					best = linkPos;
				}
			}
		}
		return best;
	}

	// first index whose mass is at least the given mass
	private static int lowerBound(long[] masses, long mass) {
		int low = 0;
		int high = masses.length;
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (masses[mid] < mass) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		return low;
	}

	/**
	 * Digests the proteins of the Fasta file with the static modifications applied, adds the
	 * variable modifications as variants and, with decoy, the peptides of the reversed proteins.
	 *
	 * @return the peptides, or null if terminated or the Fasta file has an error
	 */
	private Vector<Peptide> getPeptides(SwingWorker<Void, Void> task, boolean decoy) {
		info(task, "digesting proteins");
		LinkedHashMap<String, Peptide> peptides = new LinkedHashMap<String, Peptide>();
		FastaHandler.openFasta(fastaFile);
		while (FastaHandler.isReady() && !terminated) {
			Protein protein = FastaHandler.getNextProtein();
			if (protein == null) {
				FastaHandler.closeFasta();
				return null;
			}
			for (Modification mod : Settings.statVector) {
				protein.modifyStatic(mod);
			}
			addPeptides(peptides, digest(protein, false));
			if (decoy) {
				String sequence = protein.getSequence();
				String reversed = new StringBuilder(sequence.substring(1, sequence.length() - 1)).reverse().toString();
				addPeptides(peptides, digest(new Protein("decoy_" + protein.getName(), reversed), true));
			}
		}
		FastaHandler.closeFasta();
		if (terminated) {
			return null;
		}
		Vector<Peptide> result = new Vector<Peptide>(peptides.values());
		for (Modification mod : Settings.modVector) {
			int count = result.size();
			for (int i = 0; i < count; i++) {
				Peptide pep = result.get(i);
				modify(pep, pep.getSequence(), mod, 0, mod.getMaxMod(), result);
			}
		}
		return result;
	}

	private static Vector<Peptide> digest(Protein protein, boolean decoy) {
		if (Settings.getUnspecificDigest()) {
			return protein.unspecificDigest(decoy, Settings.getMinPepLength(), Settings.getMaxPepLength());
		}
		return protein.digest(decoy);
	}

	// a peptide found in several proteins is kept once
	private static void addPeptides(LinkedHashMap<String, Peptide> peptides, Vector<Peptide> digest) {
		for (Peptide pep : digest) {
			peptides.putIfAbsent(pep.getDecoy() + pep.getSequence(), pep);
		}
	}

	/**
	 * Adds the variants of the peptide with one up to left more residues modified, from start on.
	 */
	private static void modify(Peptide pep, String sequence, Modification mod, int start, int left, Vector<Peptide> out) {
		for (int i = sequence.indexOf(mod.getFrom(), start); i >= 0 && left > 0; i = sequence.indexOf(mod.getFrom(), i + 1)) {
			String modified = sequence.substring(0, i) + mod.getTo() + sequence.substring(i + 1);
			Peptide variant = new Peptide(pep.getProtein(), modified, pep.getDecoy(), pep.getFrom(), pep.getTo());
			if (variant.getRealMass() < Settings.getMaxMass()) {
				out.add(variant);
			}
			modify(pep, modified, mod, i + 1, left - 1, out);
		}
	}

	/**
	 * Pairs the peptides to candidates with the cross-linker in use, and its heavy form if it is
	 * isotopically coded; sorted by mass.
	 *
	 * @return the candidates, or null if terminated
	 */
	private Vector<Candidate> buildCandidates(SwingWorker<Void, Void> task, Vector<Peptide> peptides) {
		if (peptides == null) {
			return null;
		}
		info(task, peptides.size() + " peptides, building candidates");
		CrossLinker xl = Settings.getUsedCrosslinker();
		ArrayList<Candidate> candidates = new ArrayList<Candidate>();
		for (int i = 0; i < peptides.size() && !terminated; i++) {
			for (int j = i; j < peptides.size(); j++) {
				Peptide pep1 = peptides.get(i);
				Peptide pep2 = peptides.get(j);
				if (Candidate.isValidCandidate(pep1, pep2)) {
					candidates.add(new Candidate(pep1, pep2, xl, pep1.getDecoy()));
					if (xl.isIsotopicallyCoded()) {
						candidates.add(new Candidate(pep1, pep2, xl.getHeavyLinker(), pep1.getDecoy()));
					}
				}
			}
			if (task instanceof StartFrame.ProgressBar.Task) {
				((StartFrame.ProgressBar.Task) task).setProgressOverride(100 * i / peptides.size());
			}
		}
		if (terminated) {
			return null;
		}
		candidates.sort((a, b) -> Long.compare(a.getMass(), b.getMass()));
		return new Vector<Candidate>(candidates);
	}

	private void progress(SwingWorker<Void, Void> task, int spectra, int candidates) {
		String text = spectra + " spectra analysed, " + candidates + " candidates";
		long elapsed = System.currentTimeMillis() - startTime;
		if (task instanceof StartFrame.ProgressBar.Task) {
			StartFrame.ProgressBar.Task t = (StartFrame.ProgressBar.Task) task;
			t.setSpectraCount(spectra);
			t.setThreadProgress();
			t.setText(text, elapsed);
		} else if (task instanceof JobQueue.Task) {
			JobQueue.Task t = (JobQueue.Task) task;
			t.setSpectraCount(spectra);
			t.setThreadProgress();
			t.setText(text, elapsed);
		} else {
			System.out.println(Core.getDate() + text);
		}
	}

	private static void info(SwingWorker<Void, Void> task, String text) {
		if (task instanceof StartFrame.ProgressBar.Task) {
			((StartFrame.ProgressBar.Task) task).setText(text, 0);
		} else if (task instanceof JobQueue.Task) {
			((JobQueue.Task) task).setText(text, 0);
		} else {
			System.out.println(Core.getDate() + text);
		}
	}
}
