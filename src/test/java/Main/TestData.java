/*
 * Builds the shared fixture for the search tests. pair loads the settings file and returns the
 * cross-linked candidate. write saves a FASTA file and an MGF file whose ion peaks sit at that
 * candidate's theoretical fragment masses over seeded random noise. The seed keeps every peak
 * identical from run to run.
 */
package Main;

import Central.Candidate;

import Molecules.Peptide;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

/**
 * A FASTA file of three proteins and an MGF file with two spectra: the fragment ions of the
 * cross-linked pair [LFTGHPETLEKFDK] (PROT2) - [GNVKAAWGK] (PROT1), linked at K11 and K4, and one
 * spectrum that matches nothing.
 */
public class TestData {
	/**
	 * This is a relative path, so it is resolved against the working directory of the test run.
	 */
	public static final String SETTINGS = "properties.ssf";

	public static Candidate pair() {
		Settings.load(SETTINGS);
		// The positions are one-based and inclusive: LFTGHPETLEKFDK spans residues 33 to 46 of
		// PROT2, and GNVKAAWGK spans 9 to 17 of PROT1.
		return new Candidate(new Peptide(">PROT2", "[LFTGHPETLEKFDK]", false, 33, 46),
				new Peptide(">PROT1", "[GNVKAAWGK]", false, 9, 17), Settings.getUsedCrosslinker(), false);
	}

	/** writes db.fasta and data.mgf, the pair's precursor shifted by shift Da */
	public static void write(File dir, double shift) throws IOException {
		try (PrintWriter pw = new PrintWriter(new File(dir, "db.fasta"))) {
			pw.println(">PROT1 first test protein\nMVLSAADKGNVKAAWGKVGAHAGEYGAEALERMFLSFPTTK");
			pw.println(">PROT2 second test protein\nMGLSDGEWQQVLNVWGKVEADIAGHGQEVLIRLFTGHPETLEKFDKFK");
			pw.println(">PROT3 third test protein\nMKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQAPILSRVGDGTQDNLSGAEK");
		}
		Candidate cand = pair();
		Random random = new Random(1);
		// Keys in the TreeMap keep the peaks in mass order for the MGF, and an equal mass
		// overwrites the earlier intensity.
		TreeMap<Double, Double> peaks = noise(random);
		for (int z = 1; z <= 2; z++) {
			for (char type : "by".toCharArray()) {
				// The sequence length includes both brackets, so for a 16-character sequence x
				// runs from 1 to 13, one ion per gap between residues.
				for (int x = 1; x < cand.getPeptide(true).getSequence().length() - 2; x++) {
					// Ion intensities start at 941, far above the noise range of 5 to 25.
					peaks.put(cand.getIon(type, x, true, 11, z).getRealMass(), 900.0 + 41 * x);
				}
				for (int x = 1; x < cand.getPeptide(false).getSequence().length() - 2; x++) {
					peaks.put(cand.getIon(type, x, false, 4, z).getRealMass(), 1000.0 + 37 * x);
				}
			}
		}
		try (PrintWriter pw = new PrintWriter(new File(dir, "data.mgf"))) {
			// At charge 3, an m/z offset of shift/3 moves the neutral mass by shift Da.
			spectrum(pw, (cand.getMass() + 2 * Settings.Proton()) / 3e8 + shift / 3, 3, 101, peaks);
			peaks = noise(random);
			// The second spectrum gets fresh noise plus 40 intense random peaks, at a precursor
			// meant to match nothing.
			for (int i = 0; i < 40; i++) {
				peaks.put(150 + random.nextDouble() * 1300, 500 + random.nextDouble() * 1000);
			}
			spectrum(pw, 777.777, 2, 102, peaks);
		}
	}

	private static TreeMap<Double, Double> noise(Random random) {
		TreeMap<Double, Double> peaks = new TreeMap<Double, Double>();
		for (int i = 0; i < 300; i++) {
			peaks.put(150 + random.nextDouble() * 1500, 5 + random.nextDouble() * 20);
		}
		return peaks;
	}

	private static void spectrum(PrintWriter pw, double mz, int charge, int scan, TreeMap<Double, Double> peaks) {
		// The retention is scan times 6, so scan 101 gets 606 seconds.
		pw.println("BEGIN IONS\nTITLE=test\nPEPMASS=" + mz + "\nCHARGE=" + charge + "+\nRTINSECONDS=" + scan * 6
				+ "\nSCANS=" + scan);
		// Locale.ROOT keeps a decimal point whatever the default locale.
		peaks.forEach((mass, intensity) -> pw.println(String.format(Locale.ROOT, "%.5f %.1f", mass, intensity)));
		pw.println("END IONS");
	}
}
