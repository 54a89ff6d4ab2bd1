/*
 * Checks that an unspecific digest marks peptides at the protein ends with braces instead of
 * square brackets. The N-terminal GLS and the C-terminal KAVLR are examples, and KAVLR must never
 * appear bracketed as an internal peptide.
 */
package Molecules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.Settings;
import Main.TestData;

import java.util.Vector;

import org.junit.Test;

public class ProteinTest {

	private static boolean contains(Vector<Peptide> peptides, String sequence) {
		return peptides.stream().anyMatch(peptide -> peptide.getSequence().equals(sequence));
	}

	@Test
	public void unspecificDigestEndsTheLastPeptideAtTheProteinTerminus() {
		Settings.load(TestData.SETTINGS);
		Vector<Peptide> peptides = new Protein(">P", "GLSDEKAVLR").unspecificDigest(false, 3, 5);
		assertTrue(contains(peptides, "{GLS]"));
		assertTrue(contains(peptides, "[KAVLR}"));
		assertFalse(contains(peptides, "[KAVLR]"));
	}
}
