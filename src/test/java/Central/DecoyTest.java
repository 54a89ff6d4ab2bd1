/*
 * Checks that Decoy's getScore and getFDR agree on two small score vectors. The score returned for
 * a requested FDR gives back an FDR at or below that request. Empty vectors still yield defined
 * values: score 1 and FDR 0.
 */
package Central;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class DecoyTest {

	@Test
	public void scoreForAnFdrAgreesWithTheFdrOfThatScore() {
		Decoy decoy = new Decoy(new Vector<Double>(List.of(116.0, 67.0)), new Vector<Double>(List.of(19.0)));
		assertEquals(0.5, decoy.getFDR(1), 0);
		assertEquals(1, decoy.getScore(0.5));
		assertEquals(0.0, decoy.getFDR(20), 0);
		assertEquals(20, decoy.getScore(0.05));
		assertEquals(0.5, decoy.getFDR(19), 0);
		// a result file without results
		assertEquals(1, new Decoy(new Vector<Double>(), new Vector<Double>()).getScore(0.05));
		assertEquals(0.0, new Decoy(new Vector<Double>(), new Vector<Double>(List.of(19.0))).getFDR(1), 0);
	}
}
