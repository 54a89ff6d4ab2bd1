/*
 * Renders a candidate's annotated mass spectrum, with a fragment map of its two linked peptides,
 * into an image or vector file. The constructor builds a private 1024x768 panel. The panel
 * recomputes the candidate's identified ions from the result and link positions, merges them with
 * the measured peaks into labelled PrintIon records, and stores the peptide strings for the map.
 * print() chooses a FreeHEP graphics backend from the file extension and paints the panel into it
 * between startExport and endExport. While painting, a boolean collision matrix over the plot area
 * records the pixels taken by peaks and labels, so that label boxes do not overlap.
 */
package FileHandler;

import Central.Core;
import Central.CoreResult;
import Central.IdentifiedIon;
import Central.LinkPositions;
import Central.PrintIon;
import Central.Result;
import Central.Spectrum;
import Central.SpectrumEntry;

import GUI.MessageWindow;

import Main.Settings;

import Molecules.Peptide;

import Sorter.SortIdentifiedIons;
import Sorter.SortPrintIons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.ImageGraphics2D;
import org.freehep.graphicsio.emf.EMFGraphics2D;
import org.freehep.graphicsio.ps.PSGraphics2D;

/**
 * Print the mass spectrum of a candidate.
 *
 */

public class SaveCandidates {
	/* Data */
	private String fileName;
	/**
	 * Built once in the constructor; print() paints whatever state it holds, and its size sets the
	 * size of the exported image.
	 */
	private PrintPanel printPanel;

	/**
	 * All ion matching and layout data are computed here, when the panel is built; the repaint
	 * call only queues a screen repaint, and nothing is written until print() is called.
	 */
	public SaveCandidates(Result res, LinkPositions linkPos, String fileName) {

		this.fileName = fileName;
		printPanel = new PrintPanel(res, linkPos);
		printPanel.repaint();
	} 

	/**
	 * The extension is matched case-insensitively. Any other extension makes this method overwrite
	 * the fileName field with the name returned by FileHandler.getFileNoExtension plus ".EPS", so
	 * later calls also write EPS. Only FileNotFoundException is caught, and it is reported through
	 * a MessageWindow error dialog.
	 */
	public void print() {
		try {
			VectorGraphics g;
			switch (FileHandler.getExtension(fileName).toUpperCase()) {
			case "PNG":
				g = new ImageGraphics2D(new File(fileName), printPanel
						.getSize(), "png");
				break;

			case "JPG":
				g = new ImageGraphics2D(new File(fileName), printPanel
						.getSize(), "jpg");
				break;

			case "EPS":
				g = new PSGraphics2D(new File(fileName), printPanel.getSize());
				break;

			case "EMF":
				g = new EMFGraphics2D(new File(fileName), printPanel.getSize());
				break;
				
			default:
				fileName = FileHandler.getFileNoExtension(fileName)+".EPS";
				g = new PSGraphics2D(new File(fileName), printPanel.getSize());
			}
			// startExport must come before painting and endExport after it; the painted output is
			// written to the file between these two calls.
			g.startExport();
			// JPanel.print drives paintComponent with the export graphics, at the panel's current
			// size.
			printPanel.print(g);
			g.endExport();
		} catch (FileNotFoundException ex) {
			MessageWindow.showMessageDialog("Error saving image. " + ex, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Off-screen panel that holds the spectrum, the ion matches and the layout state, and draws
	 * them. Pixel geometry depends on the fixed size set in its constructor.
	 */
	private class PrintPanel extends JPanel {

		private static final long serialVersionUID = 4004855564971657498L;
		/* Data */
		private Result result;
		private LinkPositions linkPos;
		/**
		 * Ions that Core matched to measured peaks; loadPrintPanel sorts this vector in place with
		 * SortIdentifiedIons.
		 */
		private Vector<IdentifiedIon> identified = new Vector<IdentifiedIon>();
		private CoreResult cres;
		private Spectrum spec;

		/**
		 * Axis window in m/z and percent intensity. paintComponent sets it to 100..1800 and 0..109
		 * before every drawing, so the values resetZoom computes are replaced before they are
		 * used.
		 */
		private double xmin, xmax, ymax;
		/**
		 * Extent of the measured spectrum, found by assignSpectrum and read by resetZoom.
		 */
		private double resXmin, resXmax, resYmax;
		private final double ymin = 0;
		/**
		 * Plot margins in pixels. Collision matrix indices are pixel positions minus leftOffset
		 * and topOffset.
		 */
		private int leftOffset, rightOffset, topOffset, bottomOffset;
		/**
		 * One entry per measured peak, with intensity in percent of the largest peak and the label
		 * text; sorted by SortPrintIons.
		 */
		private Vector<PrintIon> printIon = new Vector<PrintIon>();
		/**
		 * An empty pep1 means showView has not run, and the fragment map is skipped.
		 */
		private String pep1 = "", pep2 = "";
		private int linkPos1 = 0, linkPos2 = 0;
		private String pep1Letter, pep2Letter;
		/**
		 * Refers to the same vector as identified; it is passed in through showView.
		 */
		private Vector<IdentifiedIon> identifiedIon;

		private PrintPanel(Result result, LinkPositions linkPos) {

			this.result = result;
			this.linkPos = linkPos;
			
			setBackground(Color.white);
			// This size fixes the geometry used everywhere below: plot width 1024-70-330 = 624 px
			// and plot height 768-130-70 = 568 px.
			setSize(new Dimension(1024, 768));
			setBorder(BorderFactory.createEmptyBorder());
			
			loadPrintPanel();
			
		}
		
		/**
		 * Runs Core on the candidate, builds one PrintIon per measured peak with the labels of all
		 * ions matching that peak, then hands the peaks to assignSpectrum and the sequences to
		 * showView.
		 */
		private void loadPrintPanel() {

			SpectrumEntry[] spectrum = result.getSpectrum().getSpectrum();
			Vector<PrintIon> printIon = new Vector<PrintIon>();
			Spectrum spec = result.getSpectrum();
			// Dividing by max/100 turns intensities into percent of the largest peak; for example,
			// a max of 5000 gives 50, so a peak of 2500 becomes 50.
			double specMax = spec.getMax() / 100.0;
			Core core = new Core(result.getCandidate(), result
					.getSpectrum());
			// The ion type must be set before calculateIons is called, because calculateIons reads
			// it when producing the ion list that is scored here.
			core.setIonType();
			cres = core.getCoreResult(core.calculateIons(linkPos), Settings
					.getScoreDepth());

			identified = cres.getIdentified();
			
			// sort identifiedIon
			Collections.sort(identified, new SortIdentifiedIons());
			// A peak matches an ion only when the ion's measured mass equals the peak mass
			// exactly; the comparison is a double equality with no tolerance.
			for (int i = 0; i < spectrum.length; i++) {
				double x = spectrum[i].getMass();
				String boxText = "";
				String lossString = " ";
				int ionPos = 0;
				int peptide = -1;
				char type = ' ';
				IdentifiedIon ion;
				for (int j = 0; j < identified.size(); j++) {
					ion = identified.get(j);
					double xi = ion.getMeasured();
					if (x == xi) {
						// Keeps the first matched type. A second match of a different type turns
						// it into '0', the mixed marker drawn in magenta; for example, 'b' then
						// 'y' gives '0', and it stays '0' after that.
						if ((type == ' ') || (type == ion.getIon().getType()))
							type = ion.getIon().getType();
						else
							type = '0';
						// One label line per matched ion, followed by the mass line added below. A
						// peak with no match therefore has a single line and no "\n", which is how
						// paintComponent counts unidentified labels.
						boxText += ion.getIon().toBoxString() + "\n";
						// When several ions match a peak, the position and peptide of the last one
						// are kept.
						ionPos = ion.getIonPos();
						peptide = ion.getPeptide();
						// Starts as " " and collects every matched ion's loss, so paintComponent
						// can test it for "H2O" or "NH3".
						lossString += ion.getIon().getLoss(); 
						
					}
				}
				boxText += Core.doubleToString(x, Settings.getDigitsMSMS());
				printIon.add(new PrintIon(x, spectrum[i].getIntensity()
						/ specMax, type, boxText, ionPos, peptide, lossString));
			}

			Collections.sort(printIon, new SortPrintIons());

			assignSpectrum(result, printIon, linkPos);
			// assignSpectrum has already set the res* extents that resetZoom reads, so the order
			// of these two calls matters.
			resetZoom();

			// getPeptide(true) is drawn as the upper peptide and getPeptide(false) as the lower
			// one; integer link positions index into each sequence.
			showView(result.getCandidate().getPeptide(true).getSequence(),
					result.getCandidate().getPep1Letter(),
					result.getCandidate().getPeptide(false).getSequence(),
					result.getCandidate().getPep2Letter(), linkPos
							.getIntPos1(),
					linkPos.getIntPos2(), identified);
			
		}

		/**
		 * Draws, in order: the header text, the axes, the raw peaks, the coloured identified
		 * peaks, non-overlapping label boxes, and the fragment map with its charge rows and colour
		 * scale.
		 */
		@Override
		public void paintComponent(Graphics g) {

			int i, j;

			super.paintComponent(g);

			FontMetrics metrics = g.getFontMetrics();
			int textHeight = metrics.getHeight();

			// The header uses a 30 px margin; it is reset to 70 before plotting, and
			// Coordinate.toPoint reads that value.
			leftOffset = 30;

			Peptide pep1 = result.getCandidate().getPeptide(true);
			Peptide pep2 = result.getCandidate().getPeptide(false);

			/* Display information */
			g.drawString("Scan: " + result.getSpectrum().getScan(), leftOffset,
					textHeight);
			g.drawString("theor. Mass (M + H+): "
					+ result.getCandidate().getRealMass(), leftOffset,
					2 * textHeight);
			g.drawString("meas. Mass (M + H+): "
					+ result.getSpectrum().getRealMass(), leftOffset,
					3 * textHeight);
			g.drawString(
					"Deviation "
							+ Core.doubleToString(result.getDeviation(),
									Settings.getDigitsDeviation()) + " ppm",
					leftOffset, 4 * textHeight);
			g.drawString("m/z: " + result.getSpectrum().getMass(), leftOffset,
					5 * textHeight);
			g.drawString("Charge: +" + result.getSpectrum().getCharge(),
					leftOffset, 6 * textHeight);
			g.drawString("Peptide "+result.getCandidate().getPep1Letter()+":" +
					result.getCandidate().getPeptide(true).getSequence()+" (" 
					+ linkPos.getLinkPos1() + ")", leftOffset + 400, 1 * textHeight);
			
			
			// Protein names longer than 11 characters are cut to 8 plus ".."; a 14-character name
			// shows as 10 characters, while a name of 9 to 11 characters is kept whole.
			String protein = pep1.getProtein(); 
			if (protein.length()> 11) 
				protein = protein.substring(0,8)+"..";
				
			g.drawString("("+protein+" from "+pep1.getFrom()+" to "+pep1.getTo()+")",
					leftOffset + 400, 2 * textHeight);
			
			g.drawString("Peptide "+result.getCandidate().getPep2Letter()+":" +
					result.getCandidate().getPeptide(false).getSequence()+" (" 
					+ linkPos.getLinkPos2() + ")", leftOffset + 400, 3 * textHeight);
			
			protein = pep2.getProtein(); 
			if (protein.length()> 11) 
				protein = protein.substring(0,8)+"..";
			
			g.drawString("("+protein+" from "+pep2.getFrom()+" to "+pep2.getTo()+")",
					leftOffset + 400, 4 * textHeight);
			
			g.drawString("Crosslinker: "
					+ result.getCandidate().getLinker().getName(), leftOffset + 400,
					5 * textHeight);
			
			// Indices 0 to 4 are shown as 1 minus the subscore, rounded to 3 digits, so this array
			// needs at least five entries.
			double[] subScores = cres.getSubScores();
			
			j = 230;
			g.drawString("Score", leftOffset + j, 1 * textHeight);
			g.drawString("(" + ((int) cres.getScore()) + ")", leftOffset + j
					+ 100, 1 * textHeight);
			
			g.drawString("identified signals", leftOffset + j, 2 * textHeight);
			g.drawString("("
					+ Core.doubleToString((1 - subScores[0]), 3) + ")",
					leftOffset + j + 100, 2 * textHeight);
			
			g.drawString("intense signals", leftOffset + j, 3 * textHeight);
			g.drawString("("
					+ Core.doubleToString((1 - subScores[1]), 3) + ")",
					leftOffset + j + 100, 3 * textHeight);
			
			
			g.drawString("series", leftOffset + j, 4 * textHeight);
			g.drawString("("
					+ Core.doubleToString((1 - subScores[2]), 3) + ")",
					leftOffset + j + 100, 4 * textHeight);
			
			
			g.drawString("intensity Ratio", leftOffset + j, 5 * textHeight);
			g.drawString("("
					+ Core.doubleToString((1 - subScores[3]), 3) + ")",
					leftOffset + j + 100, 5 * textHeight);

			g.drawString("missed signals", leftOffset + j, 6 * textHeight);
			g.drawString("("
					+ Core.doubleToString((1 - subScores[4]), 3) + ")",
					leftOffset + j + 100, 6 * textHeight);

			// Start time for the 1000 ms budget that ends the labelling loop.
			long start = System.currentTimeMillis();

			// display settings

			boolean[][] collisionMatrix;

			// A fixed window; the extents from resetZoom are not used for drawing.
			xmin = 100;
			xmax = 1800;
			ymax = 109;

			resXmax = 1800;
			resXmin = 100;
			resYmax = 109;

			leftOffset = 70;
			rightOffset = 330;
			topOffset = 130;
			bottomOffset = 70;

			// With the fixed window and size, col = xDist(1700) = 624 and row = yDist(109) = 568,
			// one cell per plot pixel.
			int col = xDist(xmax - xmin);
			int row = yDist(ymax - ymin);
			collisionMatrix = new boolean[col][row];
			for (i = 0; i < col; i++) {
				for (j = 0; j < row; j++)
					collisionMatrix[i][j] = false;
			}

			// display y header
			drawRotatedString("relative Intensity [%]", leftOffset - 50,
					(getHeight() - topOffset - bottomOffset
							+ metrics.stringWidth("relative Intensity")) / 2
							+ topOffset, 270, g);
			// Kept so the italic axis title does not change the font used for the tick labels.
			Font defaultFont = g.getFont();

			// display x header
			g.setFont(new Font(defaultFont.getFontName(), Font.ITALIC,
					defaultFont.getSize()));
			g.drawString("m/z", (getWidth() - leftOffset - rightOffset - metrics
					.stringWidth("mass m/z"))
					/ 2 + leftOffset, getHeight() - bottomOffset + 50);
			g.setFont(defaultFont);

			// draw graph
			drawGraphSystem(g);

			// draw peaks
			if (spec != null) {

				// Black pass over all peaks inside the window; intensity in percent is clipped at
				// ymax.
				SpectrumEntry[] spectrum = spec.getSpectrum();
				for (i = 0; i < spectrum.length; i++) {
					double x = spectrum[i].getMass();
					if ((x >= xmin) && (x <= xmax)) {
						// adjust length
						double y = spectrum[i].getRelIntensity() * 100;
						Point p1 = new Coordinate(x, 0).toPoint();

						if (y > ymax)
							y = ymax;
						Point p2 = new Coordinate(x, y).toPoint();

						g.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
						// Marks every pixel of the peak line, from its top down to the baseline,
						// as occupied so labels avoid it; indices that fall outside the plot are
						// ignored.
						for (int k = p2.getY(); k < p1.getY(); k++)
							try {
								collisionMatrix[p1.getX() - leftOffset][k
										- topOffset] = true;
							} catch (ArrayIndexOutOfBoundsException e) {
								// do nothing
							}
					}
				}

				// draw masses of result
				if (printIon.size() > 0) {
					// Second pass over the merged peaks, which draws identified peaks over the
					// black lines in colour by type. Peaks lying exactly on xmin or xmax are
					// skipped here but drawn in the black pass.
					for (i = 0; i < printIon.size(); i++) {
						PrintIon ion = printIon.get(i);
						double x = ion.getMass();
						if ((x > xmin) && (x < xmax)) {
							double y = printIon.get(i).getRelIntensity();
							Point p1 = new Coordinate(x, 0).toPoint();
							if (y > ymax)
								y = ymax;
							Point p2 = new Coordinate(x, y).toPoint();
							
							if ((ion.getType() == 'x') || (ion.getType() == 'y') || (ion.getType() == 'z'))
								g.setColor(Color.blue);
							else if ((ion.getType() == 'a') || (ion.getType() == 'b') || (ion.getType() == 'c'))
								g.setColor(Color.red);
							else if (ion.getType() == '0')
								g.setColor(Color.magenta);
							else if (ion.getType() == 'P')
								g.setColor(Color.green);
							else
								g.setColor(Color.black);

							g.drawLine(p1.getX(), p1.getY(), p2.getX(), p2
									.getY());
						}
					}

					g.setColor(Color.black);

					// labelCount counts placed boxes, notLabeled counts consecutive failures and
					// is reset on each success, and unident counts placed boxes without an ion
					// line.
					int labelCount = 0, notLabeled = 0, unident = 0;
					for (i = 0; i < printIon.size(); i++) {
						PrintIon ion = printIon.get(i);
						String lossString = ion.getLossString();
						
						double x = ion.getMass();
						if ((x >= xmin) && (x <= xmax)) {
							String boxText = ion.getBoxText();
							String[] dataArray = boxText.split("\n");
							// decide to display
							boolean include = true;
							
							// Checks the ion lines and skips the final mass line. With all four
							// inc flags true, the conditions leave include true, so the first line
							// ends the loop; single-line boxes never enter it.
							for (j = 0; j < dataArray.length - 1; j++) {
								include = true;
								// Looks for the alpha (U+0251) and beta (U+03B2) characters in an
								// ion line.
								boolean alpha = dataArray[j].contains("\u0251");
								boolean beta = dataArray[j].contains("\u03b2");
								boolean water = lossString.contains("H2O");
								boolean amine = lossString.contains("NH3");
								
								boolean incAlpha = true;
								boolean incBeta = true;
								boolean incWater = true;
								boolean incAmine = true;	
								if ((incAlpha != incBeta) && include)
									include = ((alpha && incAlpha) || (beta && incBeta));
								if (include)
									if ((water) && (!incWater)) include = false;
								if (include)
									if ((amine) && (!incAmine)) include = false;
								if (include) break;
							}

							// Once more than four unidentified labels are placed, further
							// single-line boxes are not drawn.
							if ((!boxText.contains("\n")) && (unident > 4))
								include = false;

							// display if space is available
							if (include) {
								// First attempt: the box is centred above the peak top, raised 10
								// px plus half its height plus another 10 px, with a gray leader
								// line from the peak.
								Dimension box = getBoxDimension(boxText, g);
								Point center = new Coordinate(ion.getMass(),
										printIon.get(i).getRelIntensity())
										.toPoint();
								center.moveY(-10);
								int pixDist = 55;
								boolean foundSpot = false;
								
								int midX = center.getX();
								int midY = center.getY()
										- (int) box.getHeight() / 2 - 10;
								if (!isOccupied(midX, midY, box, collisionMatrix)) {
									g.setColor(Color.gray);
									g.drawLine(center.getX(), center.getY(),
											midX, midY);
									drawBox(boxText, midX, midY, g);
									collisionMatrix = occupy(midX, midY, box,
											collisionMatrix);
									foundSpot = true;
									labelCount++;
									notLabeled = 0;
									if (!boxText.contains("\n"))
										unident++;
								}
								// Fallback anchor at 60% of the peak height, which the ring search
								// below fans out from.
								center = new Coordinate(ion.getMass(),
										printIon.get(i).getRelIntensity() * 0.6)
										.toPoint();

								// Tries radii of 55 and 110 px at five angles in steps of 25.7143
								// degrees (25.7 to 128.6), and takes the first free spot. For
								// radius 55 at angle 1 the offsets are (int)(55 cos 25.71) = 49
								// right and (int)(55 sin 25.71) = 23 up.
								if (!foundSpot)
									for (int dist = 1; dist < 3; dist++) {
										for (int angle = 1; angle < 6; angle++) {
											midX = center.getX()
													+ (int) (dist
															* pixDist * Math
															.cos(Math
																	.toRadians(angle * 25.7143)));
											midY = center.getY()
													- (int) (dist
															* pixDist * Math
															.sin(Math
																	.toRadians(angle * 25.7143)));
											if (!isOccupied(midX, midY, box,
													collisionMatrix)) {
												g.setColor(Color.gray);
												g.drawLine(center.getX(),
														center.getY(), midX,
														midY);
												drawBox(boxText, midX, midY, g);
												collisionMatrix = occupy(midX,
														midY, box,
														collisionMatrix);
												foundSpot = true;
												labelCount++;
												notLabeled = 0;
												if (!boxText.contains("\n"))
													unident++;
											}
											if (foundSpot)
												break;
										}
										if (foundSpot)
											break;
									}
								if (!foundSpot)
									notLabeled++;
							}
						}
						// Labelling stops after 13 placed boxes, 13 failures in a row, or one
						// second of painting.
						if ((labelCount > 12)
								|| (notLabeled > 12)
								|| (System.currentTimeMillis() - start > 1000))
							break;
					}
				}
			}

			// display linked peptides
			g.setColor(Color.gray);

			if (!this.pep1.equals("")) {

				int maxCharge = 0;
				g.setFont(new Font("Monospaced", Font.PLAIN, 16));
				// The highest ion charge sets how many rows of marks the map needs above and below
				// each sequence, and therefore its height.
				for (i = 0; i < identifiedIon.size(); i++) {
					
					maxCharge = Math.max(maxCharge, identifiedIon.get(i)
								.getIon().getCharge());
				}
				
				metrics = g.getFontMetrics();
				// Pixel widths of the residues before each link position; substring(linkPos1,
				// linkPos1 + 1) below needs linkPos1 to be a valid index into pep1.
				int linkSite1 = metrics.stringWidth(this.pep1.substring(0,
						linkPos1));
				int linkSite2 = metrics.stringWidth(this.pep2.substring(0,linkPos2));
				
				int boxwidth = Math.max(metrics.stringWidth(this.pep1.substring(
						linkPos1)), metrics.stringWidth(this.pep2
						.substring(linkPos2)))
						+ Math.max(linkSite1, linkSite2);
				
				textHeight = metrics.getHeight();
				int panelWidth = (int) getSize().getWidth();
				// Centres the map in the panel width and then shifts it 350 px right; with width
				// 1024 and boxwidth 200, leftBorder = (1024-210)/2 + 350 = 757.
				if (panelWidth < boxwidth + 80)
					panelWidth = boxwidth + 80;
				int leftBorder = (panelWidth - (boxwidth + 10)) / 2 + 350;
				int topBorder = (getHeight() - (int) (textHeight * 3.8
						* maxCharge)) / 2;

				int pep1Pos, pep2Pos;
				// Shifts the peptide with the shorter prefix so both linked residues line up; with
				// linkSite1 = 40 and linkSite2 = 10, pep2 starts 30 px to the right of pep1.
				if (linkSite1 > linkSite2) { // bring to same position
					pep1Pos = leftBorder;
					pep2Pos = linkSite1 - linkSite2 + leftBorder;
				} else {
					pep1Pos = linkSite2 - linkSite1 + leftBorder;
					pep2Pos = leftBorder;
				}

				// Baselines leave maxCharge rows of marks above and below each peptide; pep2 sits
				// about 2 maxCharge text lines below pep1.
				int pep1Top = topBorder
						+ (int) (0.84 * maxCharge * textHeight);
				int pep2Top = topBorder + (int) (2.8 * maxCharge * textHeight)
						+ 5;

				g.drawString(this.pep1, pep1Pos, pep1Top);
				g.drawString(this.pep2, pep2Pos, pep2Top);
				g.drawString(pep1Letter, leftBorder - 2
						* metrics.stringWidth(pep1Letter), pep1Top);
				g
						.drawString(pep2Letter, leftBorder - 2
								* metrics.stringWidth(pep2Letter), pep2Top);

				// draw link
				int linkSite = Math.max(linkSite1, linkSite2) + leftBorder
						+ metrics.stringWidth(this.pep1.substring(linkPos1,
								linkPos1 + 1))
						/ 2;
				
				g.drawLine(linkSite, pep1Top + (int) (0.2 * textHeight),
						linkSite, pep2Top - (int) (0.8 * textHeight));

				boolean incPep1 = true, incPep2 = true;
				// draw marks
				for (i = 0; i < identifiedIon.size(); i++) {
					
					// only draw if no loss, important! 
					IdentifiedIon ion = identifiedIon.get(i);
					// Only ions whose own loss string is exactly " " get marks.
					if (ion.getIon().getLoss().equals(" ")) {
					
						int ionPos = ion.getIonPos();
						// The colour follows the ion's relative intensity; values outside 0..1
						// come out black.
						Color color = intensityToColor(ion.getRelIntensity());
						g.setColor(color);
						int charge = ion.getIon().getCharge();
						// skip 0-ions
						if (ionPos > 0) {
							if ((ion.getPeptide() == 1) && incPep1) {
								int linePos = metrics.stringWidth(this.pep1.substring(0,ionPos))
										+ pep1Pos;

								// draw ion type
								char type = ion.getIon().getType();
								// Types x, y, z, v and w are marked above the sequence with a hook
								// pointing right; a, b and c are marked below with a hook pointing
								// left, one row per charge. For charge 1 and textHeight 20, a y
								// mark spans from pep1Top-16 to pep1Top-24, and a b mark from
								// pep1Top+16 to pep1Top+8.
								if ((type == 'y') || (type == 'x') || (type == 'z') || (type == 'v') || (type == 'w') ) {
									// drawThickLine sets a 2 px stroke on g, and that stroke stays
									// in effect for every later line in this paint.
									drawThickLine(linePos, pep1Top
											- (int) (0.6 * (0.4 + charge) * textHeight),
											linePos, pep1Top
											- (int) (0.6 * (1 + charge) * textHeight), g);
									drawThickLine(linePos, pep1Top
											- (int) (0.6 * (1 + charge) * textHeight),linePos
											+ (int) (metrics.stringWidth(this.pep1.substring(ionPos, ionPos + 1)) * 0.3)
											, pep1Top
											- (int) (0.6 * (1 + charge) * textHeight), g);
								} else if ((type == 'a') || (type == 'b') || (type == 'c')) {
									drawThickLine(linePos, pep1Top
											+ (int) ((0.6 * charge + 0.2)
											* textHeight), linePos, pep1Top
											+ (int) ((0.6 * charge - 0.2)
											* textHeight), g);
									drawThickLine(linePos, pep1Top
											+ (int) ((0.6 * charge + 0.2)
											* textHeight), linePos
											- (int) (metrics.stringWidth(this.pep1
													.substring(ionPos - 1,
															ionPos)) * 0.3),
											pep1Top
													+ (int) ((0.6 * charge + 0.2)
													* textHeight), g);
								}

							}					
							// Same marks as for pep1, measured against pep2's string and start
							// position.
							if ((ion.getPeptide() == 2) && incPep2) {
								int linePos = metrics.stringWidth(this.pep2.substring(0,ionPos))
										+ pep2Pos;

								// draw ion type
								char type = ion.getIon().getType();
								if ((type == 'y') || (type == 'x') || (type == 'z') || (type == 'v') || (type == 'w')) {
									drawThickLine(linePos, pep2Top
											- (int) (0.6 * (0.4 + charge) * textHeight),
											linePos, pep2Top
											- (int) (0.6 * (1 + charge) * textHeight), g);
									drawThickLine(linePos, pep2Top
											- (int) (0.6 * (1 + charge) * textHeight),linePos
											+ (int) (metrics.stringWidth(this.pep2.substring(ionPos, ionPos + 1)) * 0.3)
											, pep2Top
											- (int) (0.6 * (1 + charge) * textHeight), g);
								} else 	if ((type == 'a') || (type == 'b') || (type == 'c')) {
									drawThickLine(linePos, pep2Top
											+ (int) ((0.6 * charge + 0.2)
											* textHeight), linePos, pep2Top
											+ (int) ((0.6 * charge - 0.2)
											* textHeight), g);
									drawThickLine(linePos, pep2Top
											+ (int) ((0.6 * charge + 0.2)
											* textHeight), linePos
											- (int) (metrics.stringWidth(this.pep2
													.substring(ionPos - 1,
															ionPos)) * 0.3),
											pep2Top
													+ (int) ((0.6 * charge + 0.2)
													* textHeight), g);
								}
							}						
						}
					}
				}

				// display charge state
				g.setColor(Color.black);
				g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
				// Writes a charge label for every row drawn above and below both peptides, at the
				// right of the map and at the same offsets as the marks.
				for (i = 1; i <= maxCharge; i++) {
					g.drawString(i + "+", boxwidth + leftBorder + 20, pep1Top
							- (int) (0.6 * (0.4 + i) * textHeight));
					g.drawString(i + "+", boxwidth + leftBorder + 20, pep1Top
							+ (int) ((0.6 * i + 0.2) * textHeight));
					g.drawString(i + "+", boxwidth + leftBorder + 20, pep2Top
							- (int) (0.6 * (0.4 + i) * textHeight));
					g.drawString(i + "+", boxwidth + leftBorder + 20, pep2Top
							+ (int) ((0.6 * i + 0.2) * textHeight));
				}

				// display intensity scale
				metrics = g.getFontMetrics();
				int scaleTop = topBorder + (4 * maxCharge * textHeight + 12);
				// Recentres a 180 px colour bar; the +350 below keeps it under the shifted map.
				leftBorder = ((int) getSize().getWidth() - 180) / 2;

				// 180 one-pixel columns that sample intensityToColor from 0 to 179/180.
				for (i = 0; i < 180; i++) {
					g.setColor(intensityToColor(i / 180.0));
					g.drawLine(leftBorder + 350 + i, scaleTop, leftBorder + 350
							+ i, scaleTop - 12);
				}
				scaleTop += metrics.getHeight();

				g.setColor(Color.black);
				g.drawString("0%", leftBorder + 350, scaleTop);
				g.drawString("rel. intensity", leftBorder + 350 + 90
						- metrics.stringWidth("rel. intensity") / 2, scaleTop);
				g.drawString("100%", leftBorder + 350 + 180
						- metrics.stringWidth("100%"), scaleTop);
			}
		}

		/**
		 * Stores the sequences, letters, link indices and ion list that the fragment map in
		 * paintComponent reads, then requests a repaint.
		 */
		private void showView(String pep1, String pep1Letter, String pep2,
				String pep2Letter, int linkPos1, int linkPos2,
				Vector<IdentifiedIon> identifiedIon) {

			this.pep1 = pep1;
			this.pep2 = pep2;
			this.pep1Letter = pep1Letter;
			this.pep2Letter = pep2Letter;
			this.linkPos1 = linkPos1;
			this.linkPos2 = linkPos2;
			this.identifiedIon = identifiedIon;

			repaint();
		}


		/**
		 * Linear blend from blue (0,0,155) at 0 to green (54,200,26) at 0.1, then to red (255,0,0)
		 * at 1. For example, 0.05 gives (27,100,90) and 0.55 gives (154,100,13); out-of-range
		 * input stays black.
		 */
		private Color intensityToColor(double intensity) {
			Color color = new Color(0, 0, 0);
			if ((intensity >= 0) && (intensity <= 1)) {

				// blue at 0, green at colorPos, red at 1
				double colorPos = 0.1;
				int red0 = 0;
				int green0 = 0;
				int blue0 = 155;

				int red1 = 54;
				int green1 = 200;
				int blue1 = 26;

				int red2 = 255;
				int green2 = 0;
				int blue2 = 0;

				int blue, green, red;

				if (intensity < colorPos) {
					red = (int) ((intensity / colorPos) * (red1 - red0) + red0);
					green = (int) ((intensity / colorPos) * (green1 - green0) + green0);
					blue = (int) ((intensity / colorPos) * (blue1 - blue0) + blue0);
				} else {
					red = (int) (((intensity - colorPos) / (1 - colorPos))
							* (red2 - red1) + red1);
					green = (int) (((intensity - colorPos) / (1 - colorPos))
							* (green2 - green1) + green1);
					blue = (int) (((intensity - colorPos) / (1 - colorPos))
							* (blue2 - blue1) + blue1);
				}
				color = new Color(red, green, blue);
			}
			return color;
		}

		/**
		 * Checks the box widened by 1 px on each side, sampling every 12th row. Any cell outside
		 * the matrix counts as occupied, so boxes cannot extend past the plot area.
		 */
		private boolean isOccupied(int x, int y, Dimension boxSize,
				boolean[][] collisionMatrix) {
			int x0 = x - (int) (boxSize.getWidth() / 2) - leftOffset - 1;
			int y0 = y - (int) (boxSize.getHeight() / 2) - topOffset - 1;

			for (int i = x0; i < x0 + (int) boxSize.getWidth() + 2; i++)
				for (int j = y0; j < y0 + (int) boxSize.getHeight() + 2; j += 12)
					try {
						if (collisionMatrix[i][j])
							return true;
					} catch (ArrayIndexOutOfBoundsException e) {
						return true;
					}
			return false;
		}

		/**
		 * Marks the exact box area in plot-relative cells, skips cells outside the matrix, and
		 * returns the same array it was given.
		 */
		private boolean[][] occupy(int x, int y, Dimension boxSize,
				boolean[][] collisionMatrix) {
			int x0 = x - (int) (boxSize.getWidth() / 2) - leftOffset;
			int y0 = y - (int) (boxSize.getHeight() / 2) - topOffset;

			for (int i = x0; i < x0 + (int) boxSize.getWidth(); i++)
				for (int j = y0; j < y0 + (int) boxSize.getHeight(); j++)
					try {
						collisionMatrix[i][j] = true;
					} catch (ArrayIndexOutOfBoundsException e) {
						// do nothing
					}
			return collisionMatrix;
		}

		/**
		 * Fills a white box centred on (x, y), then draws each line left-aligned; line i has its
		 * baseline at y - height/2 + (i+1) times the line height.
		 */
		private void drawBox(String text, int x, int y, Graphics g) {
			FontMetrics metrics = g.getFontMetrics();

			String[] dataArray = text.split("\n");
			Dimension size = getBoxDimension(text, g);

			g.setColor(Color.white);
			g.fillRect((int) (x - size.getWidth() / 2.0), (int) (y - size
					.getHeight() / 2.0), (int) size.getWidth(), (int) size
					.getHeight());
			g.setColor(Color.black);
			for (int i = 0; i < dataArray.length; i++) {
				g.drawString(dataArray[i], (int) (x - size.getWidth() / 2.0),
						(int) (y + (i + 1) * metrics.getHeight() - size
								.getHeight() / 2));
			}
		}

		/**
		 * Width is the widest line; height is the line count plus 0.4, times the font height. For
		 * three lines at 15 px this gives 51.
		 */
		private Dimension getBoxDimension(String text, Graphics g) {
			FontMetrics metrics = g.getFontMetrics();
			String[] dataArray = text.split("\n");
			Dimension size = new Dimension();

			int width = 0;
			int height = ((int) ((dataArray.length + 0.4) * metrics
					.getHeight()));
			for (int i = 0; i < dataArray.length; i++)
				width = Math.max(width, metrics.stringWidth(dataArray[i]));

			size.setSize(width, height);
			return size;
		}

		private void drawRotatedString(String text,
				int x, int y, double angle, Graphics g) {

			// Rotating a copy keeps the rotation off the caller's graphics; 270 degrees makes the
			// text read upward.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.rotate(Math.toRadians(angle), x, y);
			g2d.drawString(text, x, y);
			g2d.dispose();
		}

		/**
		 * Stores the spectrum and finds its mass range and its highest intensity in percent. The
		 * extents start at 10000, 0 and 0, and an empty spectrum leaves them at those values.
		 */
		private void assignSpectrum(Result result, Vector<PrintIon> printIon,
				LinkPositions linkPos) {

			// assign peaks
			this.result = result;
			this.linkPos = linkPos;

			spec = result.getSpectrum();

			// axes
			resXmin = 10000;
			resXmax = 0;
			resYmax = 0;
			SpectrumEntry[] spectrum = spec.getSpectrum();

			for (int i = 0; i < spec.getSpectrum().length; i++) {
				resXmin = Math.min(resXmin, spectrum[i].getMass());
				resYmax = Math.max(resYmax, spectrum[i].getRelIntensity() * 100);
				resXmax = Math.max(resXmax, spectrum[i].getMass());
			}
			this.printIon = printIon;
			repaint();

		}

		/**
		 * Draws the white plot frame, then the major and minor ticks on both axes, with the
		 * spacing chosen from fixed step lists so ticks are not too dense.
		 */
		private void drawGraphSystem(Graphics g) {

			FontMetrics metrics = g.getFontMetrics();
			double z;
			int j;

			// p1 is the top-left and p2 the bottom-right pixel of the plot; p1.x equals leftOffset
			// and p1.y equals topOffset, so p2 minus the offsets gives the plot width and height.
			Point p1 = new Coordinate(xmin, ymax).toPoint();
			Point p2 = new Coordinate(xmax, ymin).toPoint();

			g.setColor(Color.white);
			g.fillRect(p1.getX(), p1.getY(), p2.getX() - leftOffset, p2.getY()
					- topOffset);
			g.setColor(Color.black);
			g.drawRect(p1.getX(), p1.getY(), p2.getX() - leftOffset, p2.getY()
					- topOffset);

			// x
			double[] scaling = { .05, .1, .2, .25, .5, 1, 2, 5, 10, 20, 25, 50,
					100, 200, 400, 500, 1000 };

			// Takes the first step in the list that is at least 50 px wide. In the fixed window
			// 100 m/z spans 37 px and 200 spans 74 px, so the step is 200.
			j = 0;
			do {
				z = scaling[j++];
			} while ((xDist(z) < 50) && (j < 17));

			// Counting from ymin (0) puts ticks on multiples of the step; only ticks at or above
			// xmin get labels, and each step gets nine minor ticks, the fifth one longer.
			for (double x = ymin; x <= xmax; x += z) {
				if (x >= xmin) {
					// scale
					p1 = new Coordinate(x, ymin).toPoint();
					// moveY changes p1 in place, so the label baseline ends up 10 + 16 px below
					// the axis.
					g.drawLine(p1.getX(), p1.getY(), p1.getX(), p1.moveY(10));
					String label = Core.doubleToString(x, 4);
					g.drawString(label,
							p1.moveX(-metrics.stringWidth(label) / 2), p1
									.moveY(16));
				}

				// points
				for (j = 1; j < 10; j++) {
					if ((x + 0.1 * j * z <= xmax)
							&& (x + 0.1 * j * z >= xmin)) {
						p1 = new Coordinate(x + 0.1 * j * z, ymin).toPoint();
						if (j == 5)
							g.drawLine(p1.getX(), p1.getY(), p1.getX(), p1
									.moveY(7));
						else
							g.drawLine(p1.getX(), p1.getY(), p1.getX(), p1
									.moveY(5));
					}
				}
			}

			// y
			double[] scaling1 = { .002, .005, .01, .02, .05, .1, .2, .25, .5, 1,
					2, 5, 10, 20, 25, 50 };

			// Y steps need 25 px: at about 5.2 px per percent, 2 gives 10 px and 5 gives 26 px, so
			// ticks fall every 5%.
			j = 0;
			do {
				z = scaling1[j++];
			} while ((yDist(z) < 25) && (j < 17));

			for (double x = ymin; x <= ymax; x += z) { // vertical
				if (x >= ymin) {
					// scale

					p1 = new Coordinate(xmin, x).toPoint();
					g.drawLine(p1.getX(), p1.getY(), p1.moveX(-10), p1.getY());
					String label = Core.doubleToString(x, 4);
					g.drawString(label, p1.moveX(-5 - metrics
							.stringWidth(label)), p1.moveY(5));
				}

				// points
				for (j = 1; j < 10; j++) {
					if ((x + 0.1 * j * z <= ymax) && (x + 0.1 * j * z >= ymin)) {
						p1 = new Coordinate(xmin, x + 0.1 * j * z).toPoint();
						if (j == 5)
							g.drawLine(p1.getX(), p1.getY(), p1.moveX(-7), p1
									.getY());
						else
							g.drawLine(p1.getX(), p1.getY(), p1.moveX(-5), p1
									.getY());
					}
				}
			}
		}

		/**
		 * Pads the mass range by 10 on each side and adds 20% headroom; masses 150 to 1500 with a
		 * top peak of 100% give 140 to 1510 and ymax 120.
		 */
		private void resetZoom() {
			xmax = resXmax + 10;
			xmin = resXmin - 10;
			ymax = resYmax * 1.2;
			repaint();
		}

		/**
		 * Pixel length of an m/z span z under the current window, found by mapping z and 0 and
		 * taking the difference.
		 */
		private int xDist(double z) {
			return Math.abs(new Coordinate(z, 0).toPoint().getX()
					- new Coordinate(0, 0).toPoint().getX());
		}

		private int yDist(double z) {
			return Math.abs(new Coordinate(0, z).toPoint().getY()
					- new Coordinate(0, 0).toPoint().getY());
		}

		/**
		 * Mutable pixel position; moveX and moveY shift it and return the new value, so shifts can
		 * be written inline in draw calls.
		 */
		private class Point {

			private int x;
			private int y;

			private Point(int x, int y) {
				this.x = x;
				this.y = y;
			}

			public int getX() {
				return x;
			}

			public int getY() {
				return y;
			}

			private int moveX(int z) {
				x += z;
				return x;
			}

			private int moveY(int z) {
				y += z;
				return y;
			}

			@Override
			public String toString() {
				return " " + x + " " + y;
			}
		}

		/**
		 * A point in data units (m/z, percent) that toPoint maps to panel pixels using the current
		 * window, offsets and panel size.
		 */
		private class Coordinate {

			private double x;
			private double y;

			private Coordinate(double x, double y) {

				this.x = x;
				this.y = y;
			}

			/**
			 * With width 1024 and the window 100..1800, x = 950 maps to round(850 x 624/1700) + 70
			 * = 382. The y axis is flipped: y = 50 maps to 768 - (261 + 70) = 437.
			 */
			private Point toPoint() {

				int winX = getWidth();
				int winY = getHeight();

				double scaleX = (winX - leftOffset - rightOffset)
						/ (xmax - xmin);
				double scaleY = (winY - topOffset - bottomOffset)
						/ (ymax - ymin);

				int xPoint = (int) Math.round((x - xmin) * scaleX) + leftOffset;
				int yPoint = winY
						- ((int) Math.round((y - ymin) * scaleY) + bottomOffset);
				return new Point(xPoint, yPoint);
			}

			@Override
			public String toString() {
				return " " + x + " " + y;
			}
		}
		
		/**
		 * Sets a 2 px stroke directly on g, with no copy, so every later line drawn with g in the
		 * same paint is also 2 px.
		 */
		private void drawThickLine(int x1, int y1, int x2, int y2, Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
	        g2d.setStroke(new BasicStroke(2f));     
	        g2d.drawLine(x1,y1,x2,y2);
		}
		
	}
	
}
