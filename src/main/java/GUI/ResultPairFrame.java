/*
 * Builds a read-only table with one row per light/heavy pair. Scores are cut to int. The charge
 * comes from the pair, and the light mass and both sequences come from the pair's candidate. The
 * heavy mass comes from the heavy result's own candidate, and each retention time comes from its
 * result's spectrum.
 */
package GUI;

import Central.Candidate;
import Central.Result;
import Central.ResultPair;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the pairs of results found with the light and the heavy cross-linker
 */
class ResultPairFrame extends JFrame {
	private static final long serialVersionUID = -6218447049214425913L;

	ResultPairFrame(Vector<ResultPair> pairs, String dir) {
		super("StavroX - Light/Heavy Pairs - " + dir);
		String[] columns = { "Score light", "Score heavy", "z", "M+H+ light", "M+H+ heavy", "Peptide 1",
				"Peptide 2", "Retention light", "Retention heavy" };
		DefaultTableModel model = new DefaultTableModel(columns, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (ResultPair pair : pairs) {
			Result light = pair.getLightResult();
			Result heavy = pair.getHeavyResult();
			Candidate cand = pair.getCandidate();
			model.addRow(new Object[] { (int) light.getScore(), (int) heavy.getScore(), pair.getCharge(),
					cand.getRealMass(), heavy.getCandidate().getRealMass(), cand.getPeptide(true).getSequence(),
					cand.getPeptide(false).getSequence(), light.getSpectrum().getRetention(),
					heavy.getSpectrum().getRetention() });
		}
		JTable table = new JTable(model);
		// The model reports every column as Object, so the sorter compares cells as text. For
		// example, 100 sorts before 99.
		table.setAutoCreateRowSorter(true);
		getContentPane().add(new JScrollPane(table));
	}
}
