/*
 * Covers result-file input and output. Settings saved with an empty specific loss must load back
 * with their values intact. An old result layout must be turned by convertHRS into a .zhrs file.
 * That layout is an .hrs line plus a folder holding properties, decoy base and per-result text
 * files. The .zhrs must give back the result, link positions, selection flag, note, retention,
 * spectrum and decoy data.
 */
package FileHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Central.Result;

import Main.Settings;
import Main.TestData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultHandlerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedSettingsLoadBackWithAnEmptySpecificLoss() throws Exception {
		Settings.load(TestData.SETTINGS);
		// The empty specific loss is the edge case, and digits 5 differs from the file's default
		// of 3, so reloading the defaults in between proves the later values come from the saved
		// file.
		Settings.setSpecificLoss("");
		Settings.setDigitsMS(5);
		File saved = folder.newFile("saved.ssf");
		Settings.save(saved.getPath());
		Settings.load(TestData.SETTINGS);
		assertEquals(3, Settings.getDigitsMS());

		Settings.load(saved.getPath());
		assertEquals(5, Settings.getDigitsMS());
		assertEquals(7, Settings.getElementCount());
		assertEquals(24, Settings.codeVector.size());
		assertEquals("DSS", Settings.getUsedCrosslinker().getName());
		assertEquals(2, Settings.sites.size());
	}

	@Test
	public void oldResultFolderIsConvertedToZhrs() throws Exception {
		File dir = folder.getRoot();
		TestData.write(dir, 0);
		// The old layout is a folder named like the .hrs file, holding a numbered result
		// subfolder, properties.ssf and a two-line decoyBase.csv.
		File old = new File(dir, "old");
		new File(old, "000001").mkdirs();
		Files.copy(new File(TestData.SETTINGS).toPath(), new File(old, "properties.ssf").toPath());
		Files.write(new File(old, "decoyBase.csv").toPath(), List.of("272.0;12.0", "30.0"));
		List<String> spectrum = Files.readAllLines(new File(dir, "data.mgf").toPath());
		// This keeps only the first MGF block, up to and including its END IONS line.
		spectrum = spectrum.subList(0, spectrum.indexOf("END IONS") + 1);
		// The per-result text lists the peptides, cross-linker and two link positions, then the
		// spectrum block is appended to it.
		Vector<String> result = new Vector<String>(List.of("IDENTIFIER=7", "PEPTIDE1=;PROT2;33;46;[LFTGHPETLEKFDK]",
				"PEPTIDE2=;PROT1;9;17;[GNVKAAWGK]", "CROSSLINKER=;DSS;C8H10O2;K{;K{", "LINKPOSITIONS", "163;K11;K9",
				"272;K11;K4", "END"));
		result.addAll(spectrum);
		Files.write(new File(old, "000001").toPath().resolve("[LFTGHPETLEKFDK]-[GNVKAAWGK]_7.txt"), result);
		// TestData writes BEGIN IONS, TITLE, then PEPMASS, so the third line minus its
		// eight-character key is the precursor m/z.
		String mz = spectrum.get(2).substring(8);
		Files.write(new File(dir, "old.hrs").toPath(), List.of("272;" + mz + ";3;0;0;0;[LFTGHPETLEKFDK];PROT2;33;46;"
				+ "[GNVKAAWGK];PROT1;9;17;101;true;7;1;606;note"));

		ResultHandler.convertHRS(new File(dir, "old.hrs").getPath(), null);

		String zhrs = new File(dir, "old.zhrs").getPath();
		Vector<Result> results = ResultHandler.loadResult(zhrs);
		assertEquals(1, results.size());
		Result res = results.get(0);
		// The .hrs line ends in retention 606, which matches TestData's scan 101 times 6.
		assertEquals("K4", res.getBestLinkPos().getLinkPos2());
		assertEquals(2, res.getLinkPositions().size());
		assertTrue(res.getSelected());
		assertEquals("note", res.getMisc());
		assertEquals("606", res.getSpectrum().getRetention());
		// The block has seven lines that are not peaks (BEGIN IONS, TITLE, PEPMASS, CHARGE,
		// RTINSECONDS, SCANS, END IONS); every other line is a peak.
		assertEquals(spectrum.size() - 7, ResultHandler.getSpectrum(res.getSpecID(), zhrs).getSpectrum().length);
		assertEquals(2, ResultHandler.loadDecoy(zhrs).getDataVector().size());
	}
}
