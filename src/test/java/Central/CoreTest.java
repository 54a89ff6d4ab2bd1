package Central;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoreTest {

	@Test
	public void doubleToStringRoundsOnceAndDropsTrailingZeros() {
		assertEquals("1194.5783", Core.doubleToString(1194.57831246, 4));
		assertEquals("2.5", Core.doubleToString(2.50004, 4));
	}
}
