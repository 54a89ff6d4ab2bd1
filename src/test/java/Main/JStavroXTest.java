/*
 * Runs the whole search end to end in a temporary folder, over the FASTA and MGF files written by
 * TestData. Most tests run the batch search through MainStavroXWindow.main, with the MGF, FASTA,
 * settings and output base as arguments. They then read the .zhrs result back through
 * ResultHandler. Other tests cover a precursor shifted by one isotope distance, an unknown
 * residue, termination, the mass list exports, image export and Merger. As asserted here,
 * initiateAnalysis returns true when the search is stopped or aborted and false when it runs to
 * its end.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Central.Candidate;
import Central.Core;
import Central.Result;

import FileHandler.ResultHandler;

import GUI.MainStavroXWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JStavroXTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = folder.getRoot();
		TestData.write(dir, 0);
		// This runs after TestData.write, whose pair call reloads the settings file into the
		// static Settings.
		Settings.setPerformDecoy(true);
	}

	private String path(String name) {
		return new File(dir, name).getPath();
	}

	@Test
	public void batchSearchFindsThePairAtItsLinkResidues() {
		MainStavroXWindow.main(new String[] { path("data.mgf"), path("db.fasta"), TestData.SETTINGS, path("result") });

		String zhrs = path("result.zhrs");
		// The settings saved in the result file are loaded into Settings before its results are
		// read.
		ResultHandler.loadSettings(zhrs);
		Vector<Result> results = ResultHandler.loadResult(zhrs);
		assertFalse(results.isEmpty());
		Result top = results.get(0);
		assertEquals("[LFTGHPETLEKFDK]", top.getCandidate().getPeptide(true).getSequence());
		assertEquals("[GNVKAAWGK]", top.getCandidate().getPeptide(false).getSequence());
		assertEquals("K11", top.getBestLinkPos().getLinkPos1());
		assertEquals("K4", top.getBestLinkPos().getLinkPos2());
		assertTrue(top.getScore() >= Settings.getScoreCutOff());
		// Each result belongs to scan 101, so the second MGF spectrum, which holds only random
		// peaks, yields none.
		for (Result result : results) {
			assertEquals("101", result.getSpectrum().getScan());
		}
		// the viewer annotates the spectrum saved in the result file
		top.setSpectrum(ResultHandler.getSpectrum(top.getSpecID(), zhrs));
		Core core = new Core(top.getCandidate(), top.getSpectrum());
		core.setIonType();
		// The ions are computed for the expected link residues, position 11 and position 4.
		assertTrue(core.getIons(11, 4).size() > 20);
		assertFalse(ResultHandler.loadDecoy(zhrs).getDataVector().isEmpty());
	}

	@Test
	public void precursorOutsideTheToleranceMatchesOnlyAtAnIsotopeDistance() throws Exception {
		// The precursor is moved by one isotopic distance, and with the unchanged settings the
		// search completes without a result.
		TestData.write(dir, Settings.getIsotopicDist());
		JStavroX search = new JStavroX(1, path("data.mgf"), path("db.fasta"), TestData.SETTINGS, path("a.zhrs"));
		assertFalse(search.initiateAnalysis(null));
		assertTrue(ResultHandler.loadResult(path("a.zhrs")).isEmpty());

		List<String> lines = Files.readAllLines(new File(TestData.SETTINGS).toPath());
		// The copy differs only in N_VALUE=1, and with it the shifted precursor is matched.
		lines.replaceAll(line -> line.startsWith("N_VALUE=") ? "N_VALUE=1" : line);
		Files.write(new File(dir, "isotope.ssf").toPath(), lines);
		search = new JStavroX(1, path("data.mgf"), path("db.fasta"), path("isotope.ssf"), path("b.zhrs"));
		assertFalse(search.initiateAnalysis(null));
		assertFalse(ResultHandler.loadResult(path("b.zhrs")).isEmpty());
	}

	@Test
	public void unknownAminoAcidInAnyProteinStopsTheSearch() throws Exception {
		File fasta = new File(path("db.fasta"));
		List<String> lines = Files.readAllLines(fasta.toPath());
		// B is appended to the sequence line of the first protein.
		lines.set(1, lines.get(1) + "B");
		Files.write(fasta.toPath(), lines);
		JStavroX search = new JStavroX(1, path("data.mgf"), path("db.fasta"), TestData.SETTINGS, path("f.zhrs"));
		assertTrue(search.initiateAnalysis(null));
	}

	@Test
	public void terminatedSearchWritesNoResult() {
		// Terminating before the start makes initiateAnalysis return true and write no file.
		JStavroX search = new JStavroX(2, path("data.mgf"), path("db.fasta"), TestData.SETTINGS, path("c.zhrs"));
		search.terminateAnalysis();
		assertTrue(search.initiateAnalysis(null));
		assertFalse(new File(path("c.zhrs")).exists());
		// a result file that cannot be opened is reported, and the search still ends
		search = new JStavroX(1, path("data.mgf"), path("db.fasta"), TestData.SETTINGS, path("none/c.zhrs"));
		// The output folder does not exist, so the file cannot be opened, yet the call still
		// returns false.
		assertFalse(search.initiateAnalysis(null));
	}

	@Test
	public void listsHoldTheMassesTheSearchUses() throws Exception {
		JStavroX lists = new JStavroX(0, path("data.mgf"), path("db.fasta"), TestData.SETTINGS, true);
		// printAllPeptides writes db_peptides.csv; the [FDK] row sums to 408.20087 neutral and
		// 409.20815 with a proton, matched to one and four decimals.
		assertFalse(lists.printAllPeptides(null, 1));
		// [FDK] by hand: F 147.06841 + D 115.02694 + K 128.09496 + H2O 18.01056 + H+ 1.00728
		assertTrue(Files.readAllLines(new File(path("db_peptides.csv")).toPath()).stream()
				.anyMatch(line -> line.startsWith("408.2") && line.contains(";409.2081") && line.endsWith("[FDK]")));

		assertFalse(lists.printAllCandidates(null, 1));
		Candidate pair = TestData.pair();
		// Each candidate row starts with the neutral mass, then the protonated mass, each as a
		// full double string.
		assertTrue(Files.readAllLines(new File(path("db_all_candidates.csv")).toPath()).stream()
				.anyMatch(line -> line.startsWith((pair.getRealMass() - Settings.ProtonRealMass()) + ";" + pair.getRealMass())
						&& line.contains("[GNVKAAWGK]") && line.contains("[LFTGHPETLEKFDK]")));

		// Passing 0 instead of 1 writes the inclusion list, whose m/z uses the same expression as
		// TestData's precursor at charge 3.
		assertFalse(lists.printAllCandidates(null, 0));
		String mz = Core.doubleToString((pair.getMass() + 2 * Settings.Proton()) / 3e8, 4);
		assertTrue(Files.readAllLines(new File(path("db_candidates_inclusion.csv")).toPath()).stream()
				.anyMatch(line -> line.startsWith(mz + ";3;")));

		assertFalse(lists.printIdentifiedCandidates(null, 0));
		List<String> identified = Files.readAllLines(new File(path("data_identified_inclusion.csv")).toPath());
		assertTrue(identified.size() > 1);
		// The row after the first line adds the retention 606 of scan 101.
		assertTrue(identified.get(1).startsWith(mz + ";3;606;"));
	}

	@Test
	public void imageExportWritesOneFilePerResult() {
		MainStavroXWindow.main(new String[] { path("data.mgf"), path("db.fasta"), TestData.SETTINGS, path("d.zhrs") });
		// The -ib and -png options export one PNG per result into a folder named after the result
		// file.
		MainStavroXWindow.main(new String[] { path("d.zhrs"), "-ib", "-png" });
		String[] images = new File(path("d")).list();
		assertEquals(ResultHandler.loadResult(path("d.zhrs")).size(), images.length);
		assertTrue(images[0].endsWith("~K11~K4.png"));
	}

	@Test
	public void mergerKeepsTheResultsAboveTheScore() throws Exception {
		MainStavroXWindow.main(new String[] { path("data.mgf"), path("db.fasta"), TestData.SETTINGS, path("e.zhrs") });
		int count = ResultHandler.loadResult(path("e.zhrs")).size();
		// The output comes first; merging the same file twice doubles both the results and the
		// decoy data.
		Merger.main(new String[] { path("all.zhrs"), path("e.zhrs"), path("e.zhrs") });
		assertEquals(2 * count, ResultHandler.loadResult(path("all.zhrs")).size());
		assertEquals(2 * ResultHandler.loadDecoy(path("e.zhrs")).getDataVector().size(),
				ResultHandler.loadDecoy(path("all.zhrs")).getDataVector().size());
		// a dash in an input's name is no option
		Files.copy(new File(path("e.zhrs")).toPath(), new File(path("e-copy.zhrs")).toPath());
		Merger.main(new String[] { path("copy.zhrs"), path("e-copy.zhrs") });
		assertEquals(count, ResultHandler.loadResult(path("copy.zhrs")).size());
		// A score limit of 100000 leaves no result in the merged file.
		Merger.main(new String[] { path("none.zhrs"), "-S", "100000", path("e.zhrs") });
		assertTrue(ResultHandler.loadResult(path("none.zhrs")).isEmpty());
	}
}
