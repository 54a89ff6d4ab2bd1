package Central;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Main.TestData;

import java.util.Random;

import org.junit.Test;

public class CoreTest {

	@Test
	public void doubleToStringRoundsOnceAndDropsTrailingZeros() {
		assertEquals("1194.5783", Core.doubleToString(1194.57831246, 4));
		assertEquals("2.5", Core.doubleToString(2.50004, 4));
	}

	/** the miss sub-score of a spectrum whose ion peaks lie shift Da off the pair's ions */
	private static double missSubScore(double shift) {
		Candidate pair = TestData.pair();
		Spectrum spec = new Spectrum();
		Random random = new Random(1);
		for (int i = 0; i < 300; i++) {
			spec.addEntry(150 + random.nextDouble() * 1500, 5 + random.nextDouble() * 20);
		}
		for (int x = 1; x < pair.getPeptide(true).getSequence().length() - 2; x++) {
			spec.addEntry(pair.getIon('y', x, true, 11, 1).getRealMass() + shift, 1000);
		}
		spec.setMass(1000);
		spec.setCharge(1);
		spec.finish();
		Core core = new Core(pair, spec);
		core.setIonType("by");
		return core.getCoreResult(core.calculateIons(new LinkPositions(0, "K11", "K4")), 1).getSubScores()[4];
	}

	@Test
	public void decoySpectrumCountsTheIntensePeaksItMatches() {
		// the decoy spectrum shifted by 1.9 Da matches every intense peak, the one shifted by 1 Da none
		assertTrue(missSubScore(-1.9) > missSubScore(-1.0));
	}
}
