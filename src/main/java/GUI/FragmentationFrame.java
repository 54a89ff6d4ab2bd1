/*
 * Draws a crosslinked peptide pair and its identified fragment ions in a Swing window. The frame
 * creates one inner panel, passes it the two sequences, their labels, the link positions and the
 * ion list through showView, and adds it as the content. showView stores these values and
 * schedules a repaint. On each paint the panel picks the largest bold monospaced font that leaves
 * the required margins and aligns both peptides at their link residues, joined by a vertical line.
 * It then marks each ion without neutral loss as a colored hook in its charge row, and draws
 * charge labels and an intensity color legend.
 */
package GUI;

import Central.IdentifiedIon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * class {@code FragmentationFrame} draws a frame that shows the fragmentation pattern. It also displays labels
 * for each peptide. Linked by a vertical line at the appropriate position
 * are the peptides displayed. Identified fragment ions are marked per charge state, colored by relative intensity,
 * and a legend for the intensity colors is drawn below.
 */
class FragmentationFrame extends JFrame {

	private static final long serialVersionUID = -4978016593915728209L;
	private Container c;
    /**
     * Created when the field is initialised, so the panel already exists when the constructor body
     * calls showView on it.
     */
    private FragmentView fragmentView = new FragmentView();

    /**
     * linkPos1 and linkPos2 are character indices into pep1 and pep2. Painting reads the character
     * at each index, so each must be smaller than its sequence length.
     */
    FragmentationFrame(String pep1, String pep1Letter, String pep2, String pep2Letter, int linkPos1, int linkPos2, Vector<IdentifiedIon> identifiedIon) {
        super("Fragmentation View - Details");
        setSize(700, 700);
        fragmentView.showView(pep1, pep1Letter, pep2, pep2Letter, linkPos1,linkPos2, identifiedIon);
        c = getContentPane();
        c.add(fragmentView);
    }

    /**
     * Stores only the inputs and derives every coordinate again on each paint from the current
     * panel size, so resizing the window lays the drawing out again.
     */
    private class FragmentView extends JPanel {

		private static final long serialVersionUID = -8593413659544545228L;
		/**
		 * An empty pep1 means there is nothing to draw: paintComponent returns right after
		 * clearing the background until showView supplies a sequence.
		 */
		private String pep1 = "";
        private String pep2 = "";
        private int linkPos1 = 0;
        private int linkPos2 = 0;
        private String pep1Letter;
        private String pep2Letter;
        /**
         * Each entry supplies its peptide (1 or 2), its cleavage position, and an ion with charge,
         * type letter and loss, plus a relative intensity in the range 0 to 1 used for its color.
         */
        private Vector<IdentifiedIon> identifiedIon;

        public FragmentView() {
            setBorder(BorderFactory.createTitledBorder("Fragmentation View"));
            setPreferredSize(new Dimension(640,480));
            identifiedIon = new Vector<>();
            identifiedIon.clear();
            pep1 = "";
            pep2 = "";
        }

        /**
         * Keeps a reference to the caller's vector rather than a copy, so the next paint shows any
         * later change to that vector. repaint only queues a paint on the event thread.
         */
        private void showView(String pep1, String pep1Letter, String pep2, String pep2Letter, int linkPos1, int linkPos2,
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
         * Draws on a copy made by g.create(), so the 2 px stroke stays off the caller's Graphics
         * and later lines and text remain 1 px. The copy takes over g's current color, so each
         * ion's hook appears in the color set just before the call.
         */
        private void drawThickLine(int x1, int y1, int x2, int y2, Graphics g) {
            final int WIDTH = 2;

            Graphics2D g2d = (Graphics2D) g.create();

            g2d.setStroke(new BasicStroke(WIDTH));
            g2d.drawLine(x1, y1, x2, y2);
            g2d.dispose();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            if (pep1 == ""){
                return;
            }

            // Starts one above the first size actually tried, because the loop decrements before
            // measuring; the first attempt uses 40.
            int fontSize = 41;
            FontMetrics metrics;
            int maxCharge = 0;
            int linkSite1,linkSite2, leftBorder,textHeight,topBorder;
            int pep1Top, pep2Top, pep1Pos, pep2Pos;
            int stringWidth;

            // Takes the highest charge over all ions, including those with a neutral loss that are
            // never drawn. It sets how many hook rows sit above and below each peptide, and the
            // drawing is allotted 3.8 text heights per charge in height.
            for (int i = 0; i < identifiedIon.size(); i++){
                maxCharge = Math.max(maxCharge , identifiedIon.get(i).getIon().getCharge());
            }
            // search for largest font size that fits the windows size
            do {
                //fit the font size
                fontSize--;
                g.setFont(new Font("Monospaced", Font.BOLD, fontSize));
                metrics = g.getFontMetrics();

                //calculate total size of the box to draw the fragmentation pattern
                linkSite1 = metrics.stringWidth(pep1.substring(0, linkPos1));
                linkSite2 = metrics.stringWidth(pep2.substring(0, linkPos2));
                // Because both link residues share one x position, the box is the wider left part
                // plus the wider right part. Example with 20 px glyphs: pep1 "ABCDEF" with link 2
                // and pep2 "GHIJ" with link 3 give left max(40,60)=60, right max(80,20)=80, and a
                // box of 140.
                int boxwidth = Math.max(metrics.stringWidth(pep1.substring(linkPos1)), metrics.stringWidth(pep2.substring(linkPos2))) + Math.max(linkSite1, linkSite2);
                leftBorder = (getWidth() - boxwidth) / 2;
                textHeight = metrics.getHeight();
                topBorder = (getHeight() - (int)(textHeight*3.8*maxCharge)) / 2;

            }
            // shrink until there is at least 60 px left and 100 px top margin, or the font is 1 pt
            while ((leftBorder < 60 || topBorder < 100) && fontSize > 1);

            // display both peptides by aligning link site
            if (linkSite1 > linkSite2){
                // The peptide with the longer part left of the link starts at the border, and the
                // other is shifted right by the difference. Example: linkSite1=50, linkSite2=20
                // and leftBorder=100 put pep1 at 100 and pep2 at 130, so both link residues start
                // at x=150.
                pep1Pos = leftBorder;
                pep2Pos = linkSite1 - linkSite2 + leftBorder;
            } else {
                pep1Pos = linkSite2 - linkSite1 + leftBorder;
                pep2Pos = leftBorder;
            }

            // Baselines are scaled by maxCharge. pep1 sits 0.84 text heights per charge down,
            // which leaves room for its upper rows. pep2 sits at 2.8 per charge, so the gap holds
            // pep1's lower rows and pep2's upper rows.
            pep1Top = topBorder + (int)(0.84*maxCharge*textHeight);
            pep2Top = topBorder + (int)(2.8*maxCharge*textHeight);

            // display Peptide 1 / Peptide 2
            g.drawString(pep1, pep1Pos, pep1Top);
            g.drawString(pep2, pep2Pos, pep2Top);

            // display peptide labels at the left side
            g.drawString(pep1Letter, leftBorder - 2 * metrics.stringWidth(pep1Letter), pep1Top);
            g.drawString(pep2Letter, leftBorder - 2 * metrics.stringWidth(pep2Letter), pep2Top);

            // draw link
            int linkSite = Math.max(linkSite1, linkSite2) + leftBorder + metrics.stringWidth(pep1.substring(linkPos1, linkPos1 + 1)) / 2;
            g.drawLine(linkSite, pep1Top + (int) (0.2 * textHeight), linkSite, pep2Top - (int) (0.8 * textHeight));

            // mark identified fragment ions without neutral loss
            for (int i = 0; i < identifiedIon.size(); i++){
                IdentifiedIon ion =  identifiedIon.get(i);

                // Only ions whose loss is exactly a single space get a mark; every other loss
                // value is skipped.
                if (!ion.getIon().getLoss().equals(" ")){
                    continue;
                }

                // ionPos counts the residues left of the cleavage, and linePos is the x of that
                // boundary. Example: ionPos 3, 20 px glyphs and pep1Pos 100 give 160. A position
                // of 0 or less draws nothing.
                int ionPos = ion.getIonPos();
                Color c = intensityToColor(ion.getRelIntensity());
                g.setColor(c);
                int linePos;
                int charge = ion.getIon().getCharge();

                if (ionPos > 0) {
                    if (ion.getPeptide() == 1) {
                        linePos = metrics.stringWidth(pep1.substring(0, ionPos)) + pep1Pos;

                        // Types y, x, z, v and w go above the sequence and a, b and c below it;
                        // any other letter gets no mark. For charge c with text height 20, the
                        // upper hook rises from 16 to 24 px above the baseline (0.6*(0.4+c) to
                        // 0.6*(1+c) heights). It bends right over 30% of the residue after the
                        // cleavage, which needs ionPos below the sequence length.
                        switch (ion.getIon().getType()) {
                            case 'y':
                            case 'x':
                            case 'z':
                            case 'v':
                            case 'w':
                                // display C-terminal fragments above the peptide
                                // draw vertical line 
                                drawThickLine(linePos, pep1Top - (int) (0.6 * (0.4 + charge) * textHeight),
                                		linePos, pep1Top - (int) (0.6 * (1 + charge) * textHeight), g);
                                // draw horizontal line
                                stringWidth = (int) (metrics.stringWidth(pep1.substring(ionPos, ionPos + 1)) * 0.3);
                                drawThickLine(linePos, pep1Top - (int) (0.6 * (1 + charge) * textHeight),
                                		linePos + stringWidth, pep1Top - (int) (0.6 * (1 + charge) * textHeight), g);
                                break;

                            // The lower hook for charge 1 and text height 20 runs from 16 to 8 px
                            // below the baseline. It bends left at its lower end over 30% of the
                            // residue before the cleavage, which exists because ionPos is at least
                            // 1 here.
                            case 'a':
                            case 'b':
                            case 'c':
                                // display N-terminal fragments under the peptide
                            	// draw vertical line 
                                drawThickLine(linePos, pep1Top + (int) ((0.6 * charge + 0.2) * textHeight),
                                		linePos, pep1Top + (int) ((0.6 * charge - 0.2) * textHeight), g);
                                // draw horizontal line
                                stringWidth = (int) (metrics.stringWidth(pep1.substring(ionPos - 1, ionPos)) * 0.3);
                                drawThickLine(linePos, pep1Top + (int) ((0.6 * charge + 0.2) * textHeight),
                                		linePos - stringWidth, pep1Top + (int) ((0.6 * charge + 0.2) * textHeight), g);
                                break;
                        }
                    }

                    // Uses the same geometry relative to pep2Top and pep2Pos. An ion whose peptide
                    // number is neither 1 nor 2 gets no mark.
                    if (ion.getPeptide() == 2) {
                        linePos = metrics.stringWidth(pep2.substring(0, ionPos)) + pep2Pos;

                        switch (ion.getIon().getType()) {
                            case 'x':
                            case 'z':
                            case 'y':
                            case 'v':
                            case 'w':
                                // display C-terminal fragments above the peptide
                            	// draw vertical line 
                                drawThickLine(linePos, pep2Top - (int) (0.6 * (0.4 + charge) * textHeight),
                                		linePos, pep2Top - (int) (0.6 * (1 + charge) * textHeight), g);
                                // draw horizontal line
                                stringWidth = (int) (metrics.stringWidth(pep2.substring(ionPos, ionPos + 1)) * 0.3);
                                drawThickLine(linePos, pep2Top - (int) (0.6 * (1 + charge) * textHeight),
                                		linePos + stringWidth, pep2Top - (int) (0.6 * (1 + charge) * textHeight), g);
                                break;

                            case 'c':
                            case 'b':
                            case 'a':
                                // display N-terminal fragments under the peptide
                            	// draw vertical line 
                                drawThickLine(linePos, pep2Top + (int) ((0.6 * charge + 0.2) * textHeight),
                                		linePos, pep2Top + (int) ((0.6 * charge - 0.2) * textHeight), g);
                                // draw horizontal line
                                stringWidth = (int) (metrics.stringWidth(pep2.substring(ionPos - 1, ionPos)) * 0.3);
                                drawThickLine(linePos, pep2Top + (int) ((0.6 * charge + 0.2) * textHeight),
                                		linePos - stringWidth, pep2Top + (int) ((0.6 * charge + 0.2) * textHeight), g);
                                break;
                        }
                    }
                }
            }

            // Legend for relative intensity displaying a color range
            int legendHeight = 12;
            // Places the bar's bottom 4 text heights per charge below topBorder, just past the 3.8
            // heights given to the peptides and hooks.
            int legendPos = topBorder + 4 * maxCharge * textHeight;
            int legendWidth = 180;
            int xPos = (getWidth() - legendWidth) / 2;

            // Colors each of the 180 one-pixel columns by i/180, so the bar runs from 0.0 to
            // 179/180. Each column extends 12 px upward from legendPos.
            for (int i = 0; i < legendWidth; i++) {
                g.setColor(intensityToColor(i / ((double) legendWidth)));
                g.drawLine(xPos + i, legendPos, xPos + i, legendPos - legendHeight);
            }

            // write text
            g.setColor(Color.black);
            // Labels use a 14 pt font, but their y positions still use textHeight from the fitted
            // monospaced font. Each label therefore sits on its row: the upper labels at the inner
            // end of the upper hooks, the lower ones at the bend of the lower hooks. The x
            // position getWidth()-leftBorder+20 is 20 px right of the centered box.
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));

            // charge state labels right of the peptides
            for (int i = 1; i <= maxCharge; i++) {

                //draw upper fragments
                g.drawString(i + "+", (getWidth() - leftBorder) + 20, pep1Top - (int) (0.6 * (0.4 + i) * textHeight));

                //draw lower fragments
                g.drawString(i + "+", (getWidth() - leftBorder) + 20, pep1Top + (int) ((0.6 * i + 0.2) * textHeight));

                // draw upper
                g.drawString(i + "+", (getWidth() - leftBorder) + 20, pep2Top - (int) (0.6 * (0.4 + i) * textHeight));

                //draw lower
                g.drawString(i + "+", (getWidth() - leftBorder) + 20, pep2Top + (int) ((0.6 * i + 0.2) * textHeight));
            }

            //print legend text
            metrics = g.getFontMetrics();
            // Puts the legend text baseline one 14 pt line below the bar. Since the bar is
            // centered, getWidth()-xPos equals xPos+180, so "100%" ends exactly at the bar's right
            // edge.
            legendPos = legendPos + metrics.getHeight();
            g.drawString("0%", xPos, legendPos);
            g.drawString("rel. intensity", xPos + legendWidth/2  - metrics.stringWidth("rel. intensity") / 2, legendPos);
            g.drawString("100%", (getWidth() - xPos) - metrics.stringWidth("100%"), legendPos);
            return;
        }

        /**
         * Blends linearly through three colors: start to second over [0, colorPos), then second to
         * end over [colorPos, 1]. Values outside 0..1 return black. Examples: 0.05 gives fraction
         * 0.5 of the first segment, (27,100,90); 0.55 gives fraction 0.5 of the second,
         * (154,100,13); 1.0 gives (255,0,0).
         */
        private Color intensityToColor(double intensity) {
            int red, green, blue;
            // The breakpoint puts the second color at 10%, so the lowest tenth of intensities gets
            // its own segment and the other 90% share the second one.
            double colorPos = 0.1;
            Color color = new Color(0, 0, 0);

            if (intensity < 0 || intensity > 1) {
                return color;
            }

            int redStart = 0;
            int greenStart = 0;
            int blueStart = 155;
            int redSecond = 54;
            int greenSecond = 200;
            int blueSecond = 26;
            int redEnd = 255;
            int greenEnd = 0;
            int blueEnd = 0;

            if (intensity < colorPos) {
                // The int cast truncates toward zero. Each fraction stays within 0..1, so every
                // component stays between its two endpoint values and inside 0..255.
                red = (int) ((intensity / colorPos) * (redSecond - redStart) + redStart);
                green = (int) ((intensity / colorPos) * (greenSecond - greenStart) + greenStart);
                blue = (int) ((intensity / colorPos) * (blueSecond - blueStart) + blueStart);
            } else {
                red = (int) (((intensity - colorPos) / (1 - colorPos)) * (redEnd - redSecond) + redSecond);
                green = (int) (((intensity - colorPos) / (1 - colorPos)) * (greenEnd - greenSecond) + greenSecond);
                blue = (int) (((intensity - colorPos) / (1 - colorPos)) * (blueEnd - blueSecond) + blueSecond);
            }

            color = new Color(red, green, blue);
            return color;
        }
    }
}
