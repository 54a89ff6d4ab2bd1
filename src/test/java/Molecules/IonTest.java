/*
 * Checks that water loss on b ions from equal-length sequences yields a higher probability when
 * the sequence contains a threonine.
 */
package Molecules;

import static org.junit.Assert.assertTrue;

import Main.Settings;
import Main.TestData;

import org.junit.Test;

public class IonTest {

	@Test
	public void waterLossOfABIonCountsItsThreonines() {
		Settings.load(TestData.SETTINGS);
		Ion withThreonine = new Ion("[GATGGKR]", 'b', 4, 0).waterloss();
		Ion withoutThreonine = new Ion("[GAAGGKR]", 'b', 4, 0).waterloss();
		assertTrue(withThreonine.getProbability() > withoutThreonine.getProbability());
	}
}
