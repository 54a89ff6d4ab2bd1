/*
 * Shows a decoy analysis as a bar chart with a log-scaled count axis, and lets the user convert
 * between a false discovery rate (FDR) threshold and a score cutoff. The constructor reads the
 * per-bucket positive and negative hit counts and the bucket increment from the Decoy object once.
 * It hands them to the inner DecoyPanel for drawing and to the save listener for CSV export. The
 * two arrow buttons call Decoy.getScore and Decoy.getFDR on demand to fill one text field from the
 * other. DecoyPanel maps data coordinates to pixels through its nested Coordinate and Point
 * classes on every repaint.
 */
package GUI;

import Central.Core;
import Central.Decoy;

import Filter.CSVFilter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Utility frame displaying a decoy analysis graph.
 */
class DecoyFrame extends JFrame {


    private static final long serialVersionUID = -7436604754167181568L;


    /**
     * The toScore button (">") turns the FDR field into a score, and toFDR ("<") turns the score
     * field into an FDR; the labels point in the direction the value flows in the layout.
     */
    private JButton
        print = new JButton("Print"),
        save = new JButton("Save to *.CSV"),
        toScore = new JButton(">"),
        toFDR = new JButton("<");


    /**
     * Both fields are read only when an arrow button is pressed, so typing in one never updates
     * the other on its own.
     */
    private JTextField
        FDRText = new JTextField(4),
        scoreText = new JTextField(4);


    /**
     * The positives and negatives arrays are captured by the anonymous listeners and by
     * DecoyPanel, so all of them share the same data for the frame's lifetime.
     */
    DecoyFrame(final Decoy decoyAnalysis) {


        super("Decoy Analysis");


        final int[]
            positives = decoyAnalysis.getPositives(),
            negatives = decoyAnalysis.getNegatives();


        final int increment = decoyAnalysis.getIncrement();


        final DecoyPanel decoyPanel = new DecoyPanel(positives, negatives, increment);


        // The two fields start as a matching pair: an FDR of 0.05 and the score that getScore
        // returns for it.
        FDRText.setText("0.05");
        scoreText.setText(decoyAnalysis.getScore(0.05) + "");


        print.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    PrintUtilities.printComponent(decoyPanel);
                }
            }
        );


        // The listener writes one CSV row per bucket to a new file, and refuses to overwrite an
        // existing one.
        save.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {


                    CSVFilter csvFilter = new CSVFilter();


                    String
                        dir = Paths.get("").toAbsolutePath().toString(),
                        decoyFile = null;


                    // The chooser opens in the process's working directory, which
                    // Paths.get("").toAbsolutePath() resolves to.
                    JFileChooser chooser = new JFileChooser(dir);


                    chooser.setFileFilter(csvFilter);

                    int returnVal = chooser.showSaveDialog(DecoyFrame.this);

                    if (returnVal == JFileChooser.APPROVE_OPTION) {

                        decoyFile = chooser.getSelectedFile().getAbsolutePath();

                        if (decoyFile != null) {


                            // The last four characters are compared case-insensitively, so
                            // "hits.CSV" is kept as is, while "hits" becomes "hits.csv".
                            if (!decoyFile.substring(decoyFile.length() - 4, decoyFile.length()).toLowerCase().equals(".csv")) {
                                decoyFile += ".csv";
                            }


                            File f = new File(decoyFile);


                            // An existing file is never overwritten; the user gets an error dialog
                            // instead, and nothing is written.
                            if (!f.exists()) {


                                try {


                                    FileWriter fw = new FileWriter(decoyFile);
                                    BufferedWriter bw = new BufferedWriter(fw);
                                    PrintWriter pw = new PrintWriter(bw);


                                    // Each row is "score;candidates;decoys", with the score taken
                                    // as i * increment; for example, an increment of 5 gives the
                                    // row "10;42;3" for bucket 2. Because negatives[i] is read for
                                    // every index of positives, negatives must be at least as long
                                    // as positives.
                                    for (int i = 0; i < positives.length; i++) {
                                        pw.println(i * increment + ";" + positives[i] + ";" + negatives[i]);
                                    }


                                    if (pw != null) {
                                        pw.close();
                                    }


                                } catch (IOException e) {
                                    MessageWindow.showMessageDialog("Error initiating Decoy File. " + e, "Error", JOptionPane.ERROR_MESSAGE);
                                }
                            } else {
                                MessageWindow.showMessageDialog("Error initiating Decoy File. File already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            }
        );


        // Text that does not parse as a double only raises a message dialog and returns, so the
        // score field keeps its old value.
        toScore.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {


                    String text;
                    double FDR = 1.0;


                    try {
                        text = FDRText.getText();
                        FDR = Double.parseDouble(text);
                    } catch (NumberFormatException e) {
                        MessageWindow.showMessageDialog("The FDR has to be a number.", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }


                    scoreText.setText(decoyAnalysis.getScore(FDR) + "");
                }
            }
        );


        // The same parse-or-return pattern as toScore, applied in the other direction.
        toFDR.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {


                    double score = 1.0;


                    try {
                        score = Double.parseDouble(scoreText.getText());
                    } catch (NumberFormatException e) {
                        MessageWindow.showMessageDialog("The score has to be a number.", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }


                    // The FDR from getFDR is formatted by Core.doubleToString with the argument 3
                    // before it replaces the FDR field.
                    FDRText.setText(Core.doubleToString(decoyAnalysis.getFDR(score), 3));
                }
            }
        );


        // The grid has seven columns: 0 to 3 for the FDR/score controls, 4 for stretchable glue,
        // and 5 and 6 for the Save and Print buttons.
        setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();

        gc.weightx = 1;
        gc.weighty = 0;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(5, 5, 5, 5);
        gc.gridwidth = 7;


        // The summary label precomputes the score cutoffs for four fixed FDR levels when the frame
        // is built, and it does not change afterwards.
        add(new JLabel("FDR<0.5 (" + decoyAnalysis.getScore(0.5) + ")" +
            "    FDR<0.25 (" + decoyAnalysis.getScore(0.25) + ")" +
            "    FDR<0.1 (" + decoyAnalysis.getScore(0.1) + ")" +
            "    FDR<0.05 (" + decoyAnalysis.getScore(0.05) + ")"), gc);


        // Glue with weighty 1 in row 1 takes up the extra vertical space, so the rows holding the
        // chart grow when the window is resized.
        gc.gridy = 1;
        gc.weighty = 1;
        add(Box.createGlue(), gc);


        // The chart is placed on rows 0 and 1 across the same seven columns, with gridheight 2, so
        // it stretches along with the weighted row 1.
        gc.gridy = 0;
        gc.gridheight = 2;
        add(decoyPanel, gc);


        // The constraints are reset for the single-cell controls that follow; they anchor east and
        // stretch only horizontally.
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.insets = new Insets(5, 5, 5, 5);
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.EAST;


        gc.gridy = 2;
        gc.gridx = 0;
        add(new JLabel("FDR <"), gc);
        gc.gridx = 3;
        add(new JLabel("Score >"), gc);


        // Row 3 holds the FDR field in column 0, "<" in 1, ">" in 2 and the score field in 3, so
        // each arrow sits next to the field it writes into.
        gc.gridy = 3;
        gc.weightx = 1;
        gc.gridx = 0;
        add(FDRText, gc);
        gc.gridx = 3;
        add(scoreText, gc);
        gc.gridx = 1;
        add(toFDR, gc);
        gc.gridx = 2;
        add(toScore, gc);


        // A weightx of 8 on this glue makes column 4 take most of the spare width, which pushes
        // Save and Print to the right edge.
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 8;
        gc.gridx = 4;
        add(Box.createGlue(), gc);


        gc.gridx = 5;
        add(save, gc);


        gc.gridx = 6;
        add(print, gc);


    }


    /**
     * Draws the bar chart. The x axis runs over 20 buckets, and the y axis is log10 of the hit
     * count, running from 0.5 up to the next power of ten.
     */
    private class DecoyPanel extends JPanel {


        private static final long serialVersionUID = 5383470866173678437L;


        private int[] positives, negatives;


        /**
         * ymax is recomputed on every paint from the largest count. ymin is fixed at log10(0.5),
         * so the bar baseline sits below a count of 1 and a single hit still shows as a visible
         * bar.
         */
        private double ymax;
        private double ymin = Math.log10(0.5);
        /**
         * The x data range is 0 to 20, one unit per bucket, and toPoint divides the plot width by
         * this span.
         */
        private int xmin = 0;
        private int xmax = 20;
        /**
         * These are pixel margins for the axis labels; toPoint uses them with the matching right
         * (50) and top (50) margins that are written as literals.
         */
        private final int
            bottomOffset = 70,
            leftOffset = 80;


        private int increment;


        private DecoyPanel(int[] positives, int[] negatives, int increment) {
            this.positives = positives;
            this.negatives = negatives;
            this.increment = increment;
        }


        /**
         * Painting runs in a fixed order: axis labels and legend, the white plot area, the
         * gridlines per decade, and then the bars. Later drawing covers earlier drawing, so the
         * bars end up on top of the gridlines.
         */
        public void paintComponent(Graphics g) {


            super.paintComponent(g);


            int
                max = 0,
                graphMax,
                width,
                dash;
                Point p1, p2;


            FontMetrics metrics = g.getFontMetrics();
            // A third of the font height sets the legend square size and the vertical nudge that
            // centres tick labels on their lines.
            int height = metrics.getHeight() / 3;


            // find largest value
            for (int i = 0; i < 20; i++) {
                // Only the first 20 buckets are scanned and drawn, so both arrays need at least 20
                // entries for painting.
                max = Math.max(max, positives[i]);
                max = Math.max(max, negatives[i]);
            }


            // find graphMax
            graphMax = 1;
            // graphMax becomes the smallest power of ten that is not below max. For example, a max
            // of 347 steps through 1, 10 and 100 to 1000, giving ymax = 3; a max of 0 or 1 leaves
            // it at 1.
            while (graphMax < max) {
                graphMax *= 10;
            }


            // find ymax
            ymax = Math.log10(graphMax);


            // draw y-axis label
            int
                winX = this.getWidth(),
                winY = this.getHeight();


            // widthRL is half the free vertical space beside the label, so the rotated text is
            // centred along the axis between the top and the bottom margin.
            int widthRL = (winY - bottomOffset - metrics.stringWidth("Number of Hits")) / 2;

            drawRotatedString("Number of Hits", 30, winY - 50 - widthRL, 270, g);


            // Center the x-axis label
            int widthDU = (winX - leftOffset - metrics.stringWidth("Score")) / 2;


            // Draw x axis
            g.drawString("Score", winX - 60 - widthDU, winY - 30);


            // Draw x-axis legend
            g.setColor(Color.red);
            // Each legend entry is a filled square with a black outline, whose bottom edge lines
            // up with the text baseline at winY - 30; Decoys sits 150 px and Candidates 250 px
            // from the right edge.
            g.fillRect(winX - 150, winY - 30 - 2 * height, 2 * height, 2 * height);


            g.setColor(Color.black);
            g.drawRect(winX - 150, winY - 30 - 2 * height, 2 * height, 2 * height);
            g.drawString("Decoys", winX - 130, winY - 30);


            g.setColor(Color.blue);
            g.fillRect(winX - 250, winY - 30 - 2 * height, 2 * height, 2 * height);


            g.setColor(Color.black);


            g.drawRect(winX - 250, winY - 30 - 2 * height, 2 * height, 2 * height);
            g.drawString("Candidates", winX - 230, winY - 30);


            // fill the plot area
            p1 = new Coordinate(xmin, Math.pow(10, ymax)).toPoint();
            // Mapping the top-left data corner (xmin, 10^ymax) and the bottom-right corner (xmax,
            // 0.5) gives pixels (80, 50) and (winX - 50, winY - 70). Subtracting 80 and 50 from
            // the second point turns it into the rectangle's width and height.
            p2 = new Coordinate(xmax, Math.pow(10, ymin)).toPoint();

            g.setColor(Color.white);
            g.fillRect(p1.getX(), p1.getY(), p2.getX() - 80, p2.getY() - 50);
            g.setColor(Color.black);
            g.drawRect(p1.getX(), p1.getY(), p2.getX() - 80, p2.getY() - 50);


            // This local copy shadows the field with the same value 80, and the y-axis labels and
            // dash loops use it.
            int
                leftOffset = 80;
            // ystep is the dash length and half the dash period in pixels: 4 for the labelled
            // lines and 2 for the grey minor lines.
            int
                ystep = 4;

            g.setColor(Color.black);

            width = metrics.stringWidth("" + 1);

            // The line for count 1 is drawn before the decade loop, because the loop labels only
            // 2i, 5i and 10i.
            p1 = new Coordinate(0,1).toPoint();
            g.drawString("" + 1, leftOffset - 10 - width, p1.getY() + height);

            dash = leftOffset;
            // This draws dashes of length ystep with gaps of ystep from the left margin onwards,
            // stopping while a full dash and gap still fit before winX - 50.
            while (dash + ystep <= winX - 50 - ystep) {
                g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                dash += 2 * ystep;
            }
            // The last segment runs from wherever the dashes stopped to exactly winX - 50, so
            // every gridline ends flush with the plot's right edge.
            g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


            int i = 1;
            // Each pass covers one decade i = 1, 10, 100 and so on, up to but not including
            // graphMax. With a graphMax of 100, the labelled lines land at 2, 5, 10, 20, 50 and
            // 100.
            while (i < graphMax) {


                // Draw 2*i ticker on y-axis
                width = metrics.stringWidth("" + 2 * i);
                // The label is right-aligned 10 px left of the axis and moved down by the height
                // fraction, so it is vertically centred on its line.
                p1 = new Coordinate(0, 2 * i).toPoint();
                g.drawString("" + 2 * i, leftOffset - 10 - width, p1.getY() + height);


                dash = leftOffset;
                while (dash + ystep <= winX-50 - ystep) {
                    g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                    dash += 2 * ystep;
                }
                g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


                // Draw 5*i ticker on y-axis
                width = metrics.stringWidth("" + 5 * i);
                p1 = new Coordinate(0, 5 * i).toPoint();
                g.drawString("" + 5 * i, leftOffset - 10 - width, p1.getY() + height);


                dash = leftOffset;
                while (dash + ystep <= winX-50 - ystep) {
                    g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                    dash += 2 * ystep;
                }
                g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


                // Draw 10*i ticker on y-axis
                width = metrics.stringWidth("" + 10 * i);
                p1 = new Coordinate(0, 10 * i).toPoint();
                g.drawString("" + 10 * i, leftOffset - 10 - width, p1.getY() + height);


                dash = leftOffset;
                while (dash + ystep <= winX-50 - ystep) {
                    g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                    dash += 2 * ystep;
                }
                g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


                // Draw 3*i lines
                p1 = new Coordinate(0, 3 * i).toPoint();
                dash = leftOffset;
                // The unlabelled multiples 3i, 4i and 6i to 9i are drawn as light grey, finer
                // dashes, so the log scale can be read without cluttering the labels.
                ystep = 2;


                g.setColor(new Color(200, 200, 200));
                while(dash + ystep <= winX - 50 - ystep) {
                    g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                    dash += 2*ystep;
                }
                g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


                // Draw 4*i lines
                p1 = new Coordinate(0, 4 * i).toPoint();
                dash = leftOffset;


                while(dash + ystep <= winX - 50 - ystep) {
                    g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                    dash += 2*ystep;
                }
                g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


                // Draw 6*i lines
                p1 = new Coordinate(0, 6 * i).toPoint();
                dash = leftOffset;


                while(dash + ystep <= winX - 50 - ystep) {
                    g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                    dash += 2*ystep;
                }
                g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


                // Draw 7*i lines
                p1 = new Coordinate(0, 7 * i).toPoint();
                dash = leftOffset;


                while(dash + ystep <= winX - 50 - ystep) {
                    g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                    dash += 2*ystep;
                }
                g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


                // Draw 8*i lines
                p1 = new Coordinate(0, 8 * i).toPoint();
                dash = leftOffset;


                while(dash + ystep <= winX - 50 - ystep) {
                    g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                    dash += 2*ystep;
                }
                g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


                // Draw 9*i lines
                p1 = new Coordinate(0, 9 * i).toPoint();
                dash = leftOffset;


                while(dash + ystep <= winX - 50 - ystep) {
                    g.drawLine(dash, p1.getY(), dash + ystep, p1.getY());
                    dash += 2*ystep;
                }
                g.drawLine(dash, p1.getY(), dash + (winX - 50 - dash), p1.getY());


                // next decade
                i *= 10;

                // The dash length and colour are reset for the next decade, because the labelled
                // lines at its start expect black with 4 px dashes.
                ystep = 4;

                g.setColor(Color.black);


            }


            // Fill bars
            for (i = 0; i < 20; i++) {


                // Write the level's score below x-axis
                g.setColor(Color.black);
                width = metrics.stringWidth("" + (i * increment)) / 2;
                // The score label is centred under the middle of bucket i (x = i + 0.5) by
                // subtracting half its text width, and placed 20 px below the plot bottom.
                p1 = new Coordinate(i + 0.5, 1).toPoint();
                g.drawString("" + i * increment, p1.getX() - width, winY - 70 + 20);


                // Draw blue histogram bars
                g.setColor(Color.blue);
                // The candidate bar fills the left part of the bucket, from x = i + 0.15 to i +
                // 0.5, and runs down from the count to the 0.5 baseline.
                p1 = new Coordinate(i + 0.15, positives[i]).toPoint();
                p2 = new Coordinate(i + 0.5, Math.pow(10, ymin)).toPoint();
                g.fillRect(p1.getX(), p1.getY(), p2.getX() - p1.getX(), p2.getY() - p1.getY());


                // Draw red histogram bars
                g.setColor(Color.red);
                // The decoy bar fills the right part, from i + 0.5 to i + 0.85, so the two bars
                // meet in the middle of the bucket.
                p1 = new Coordinate(i + 0.5, negatives[i]).toPoint();
                p2 = new Coordinate(i + 0.85, Math.pow(10, ymin)).toPoint();
                g.fillRect(p1.getX(), p1.getY(), p2.getX() - p1.getX(), p2.getY() - p1.getY());


            }
        }


        /**
         * The text is rotated on a copy of the Graphics, so the transform never leaks into later
         * drawing, and the copy is disposed of straight away.
         */
        private void drawRotatedString(String text, int x, int y, double angle, Graphics g) {


            Graphics2D g2d = (Graphics2D) g.create();

            g2d.rotate(Math.toRadians(angle), x, y);
            g2d.drawString(text, x, y);
            g2d.dispose();
        }


        /**
         * This is an immutable pixel position, produced only by Coordinate.toPoint.
         */
        private class Point {


            private int x, y;


            private Point(int x, int y) {
                this.x = x;
                this.y = y;
            }


            public int getX() {
                return this.x;
            }


            public int getY() {
                return this.y;
            }


            public String toString() {
                return " " + x + " " + y;
            }
        }


        /**
         * This is a position in data units: x is a bucket index and y is a raw count, before the
         * log is taken.
         */
        private class Coordinate {


            private double x, y;


            private Coordinate(double x, double y) {
                this.x = x;
                this.y = y;
            }


            /**
             * The scales are recomputed from the current panel size on every call, so points
             * always fit the window after a resize. They depend on ymax, so paintComponent must
             * set ymax before any conversion.
             */
            private Point toPoint() {


                int
                    winX = getWidth(),
                    winY = getHeight();


                // For example, a 530 px wide panel gives xStep = (530 - 130) / 20 = 20, so x = 3.5
                // maps to 3.5 * 20 + 80 = 150 px.
                double xStep = (double) (winX - 50 - 80) / (double) (xmax - xmin);
                double yStep = (double) (winY - 50 - 70) / (ymax - ymin);


                int x2 = (int) (x * xStep) + leftOffset;
                // With winY = 420 and ymax = 2, yStep is 300 / 2.301, about 130.4, and a count of
                // 10 maps to 420 - 70 - 170 = 180. A count of 0 gives log10 of negative infinity;
                // Math.round turns that into Long.MIN_VALUE, whose int cast is 0, so the point
                // sits on the baseline and the bar has zero height.
                int y2 = winY - bottomOffset - (int) Math.round((Math.log10(y) - ymin) * yStep);


                return new Point(x2, y2);
            }


            public String toString() {
                return " " + x + " " + y;
            }
        }
    }
}
