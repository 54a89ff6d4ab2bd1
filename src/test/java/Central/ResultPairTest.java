/*
 * Tests ResultPair.findPairs, which must match a light cross-linker result with its heavy-labelled
 * partner. The result helper builds a bare Result whose finished spectrum holds only precursor
 * m/z, charge and retention. Because the test adds a cross-linker to the static Settings, tearDown
 * reloads the settings file so later tests see the original linker list.
 */
package Central;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Main.Settings;
import Main.TestData;

import Molecules.CrossLinker;
import Molecules.Peptide;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class ResultPairTest {

	@After
	public void tearDown() {
		Settings.load(TestData.SETTINGS);
	}

	private static Result result(String pep2, CrossLinker xl, double mz, int charge, String retention) {
		Spectrum spec = new Spectrum();
		spec.setMass(mz);
		spec.setCharge(charge);
		spec.setRetention(retention);
		spec.finish();
		Candidate cand = new Candidate(new Peptide(">A", "[GLSDEKAVLR]", false, 6, 15), new Peptide(">B", pep2, false, 5, 15), xl, false);
		return new Result(cand, spec, 50, new Vector<LinkPositions>(), 0);
	}

	@Test
	public void findsTheHeavyPartnerPastResultsBetweenTheirMasses() {
		Settings.load(TestData.SETTINGS);
		CrossLinker light = new CrossLinker("DSS", "C8H10O2", "K{", "K{", "C8D12O2-H2", 20);
		Settings.xLinkerVector.add(light);
		// The added linker is last in the vector, so it is selected by index size minus one.
		Settings.setUsedXl(Settings.xLinkerVector.size() - 1);
		// At charge 3 the heavy partner lies higher by a third of the isotopic mass difference.
		double heavyMz = 836.787 + light.getIsotopicDifference() / 3;

		Vector<Result> results = new Vector<Result>();
		Result lightResult = result("[LVTDYKNAGFR]", light, 836.787, 3, "1200");
		Result heavyResult = result("[LVTDYKNAGFR]", light.getHeavyLinker(), heavyMz, 3, "1210");
		// The heavy result comes first, and two results of another pair sit between the light and
		// heavy m/z, one of them at charge 4, so the pairing cannot rely on list order or
		// adjacency.
		results.add(heavyResult);
		results.add(result("[NPFYGEKTWR]", light, 837.9, 3, "1200"));
		results.add(result("[NPFYGEKTWR]", light, 838.4, 4, "1200"));
		results.add(lightResult);
		// too far apart in retention time
		results.add(result("[LVTDYKNAGFR]", light.getHeavyLinker(), heavyMz, 3, "1300"));

		Vector<ResultPair> pairs = ResultPair.findPairs(results);
		assertEquals(1, pairs.size());
		assertSame(lightResult, pairs.get(0).getLightResult());
		assertSame(heavyResult, pairs.get(0).getHeavyResult());
	}
}
