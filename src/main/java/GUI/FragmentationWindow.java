/*
 * Shows one crosslinked peptide match in its own window: a plot of the spectrum with labelled
 * peaks, a header with masses and scores, and a map of where fragments were found on both
 * peptides, with check boxes and two tables on the right. PrintPanel.loadPrintPanel runs Core on
 * the result's candidate and spectrum, keeps the identified ions, and passes them to the spectrum
 * plot, the fragment map, the header and both tables. A change to any check box in
 * InfoSettingsPanel writes the chosen ion types and a temporary loss setting into Settings,
 * reloads the print panel, and then puts the loss setting back. The spectrum plot keeps its own
 * visible range and zoom history and converts between m/z–intensity values and pixels through its
 * Point and Coordinate helpers. The print panel must exist before the settings panel is built,
 * because both tables read its result and identified ions while they are being constructed.
 */
package GUI;

import Central.Candidate;
import Central.Core;
import Central.CoreResult;
import Central.IdentifiedIon;
import Central.Ion;
import Central.IonType;
import Central.LinkPositions;
import Central.PrintIon;
import Central.Result;
import Central.Spectrum;
import Central.SpectrumEntry;

import Main.Settings;

import Molecules.Peptide;

import Sorter.SortIdentifiedIons;
import Sorter.SortPrintIons;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Top-level frame for one result. The print panel fills the centre and the settings panel sits on
 * the east edge. Inner panels reach each other through the outer fields printPanel,
 * infoSettingsPanel and thisFrame, so those fields must be set before any listener or paint call
 * uses them.
 */
class FragmentationWindow extends JFrame {
  
  private static final long serialVersionUID = -199358391695666314L;
  
  private PrintPanel printPanel;
  private InfoSettingsPanel infoSettingsPanel;
  /**
   * Holds the frame itself so that anonymous listeners, where plain this would mean the listener,
   * can resize or reach the root pane.
   */
  private JFrame thisFrame = this;
  /**
   * Loss setting read when the window opens. itemStateChanged changes Settings only for the length
   * of one reload and then writes this value back, so toggles made here do not change the global
   * loss setting.
   */
  private int standardLossSettings;
  
  FragmentationWindow(Result result, LinkPositions linkPos) {
    super("Detail Window");
    // The print panel is created first. The IdentifiedPanel and FragmentationTablePanel
    // constructors inside InfoSettingsPanel call printPanel.getIdentified and getResult, so
    // swapping these two lines would make those calls through a null field.
    printPanel = new PrintPanel(result, linkPos);
    infoSettingsPanel = new InfoSettingsPanel();
    setLayout(new BorderLayout());
    standardLossSettings = Settings.getLossSetting();
    add(infoSettingsPanel, BorderLayout.EAST);
    add(printPanel, BorderLayout.CENTER);
  }
  
  //Panel for the Settings on the right side of the window
  private class InfoSettingsPanel extends JPanel implements ItemListener {
    
    private static final long serialVersionUID = 2694303921839132927L;      
    
    private MyCheckBox aBox = new MyCheckBox("a-Ions");
    private MyCheckBox bBox = new MyCheckBox("b-Ions");
    private MyCheckBox cBox = new MyCheckBox("c-Ions");
    private MyCheckBox xBox = new MyCheckBox("x-Ions");
    private MyCheckBox yBox = new MyCheckBox("y-Ions");
    private MyCheckBox zBox = new MyCheckBox("z-Ions");
    private MyCheckBox wBox = new MyCheckBox("z'-Ions");
    private MyCheckBox vBox = new MyCheckBox("z''-Ions");      
    private MyCheckBox alphaBox = new MyCheckBox("Peptide ɑ");
    private MyCheckBox betaBox = new MyCheckBox("Peptide β");
    /**
     * Three-state box. The spectrum label filter tests its SELECTED and DESELECTED states, while
     * itemStateChanged only asks whether it is selected.
     */
    private TristateCheckBox lossBox = new TristateCheckBox("Neutral Loss");
    private MyCheckBox unidentBox =  new MyCheckBox("unidentified");
    private MyCheckBox precBox =  new MyCheckBox("precursor");
    private MyCheckBox fragmentBox =  new MyCheckBox("show fragmentation view");
    private IdentifiedPanel identifiedPanel;
    private FragmentationTablePanel fragmentPanel;
    private JButton print = new JButton("Print Spectrum");
    private JButton export = new JButton("Save Graphic");
    
    /**
     * These getters are read by PrintSpectrumPanel and PrintFragmentView on every repaint, so
     * flipping a box changes what those panels draw.
     */
    public boolean getAlphaBox() {
      return alphaBox.isSelected();
    }
    public boolean getBetaBox() {
      return betaBox.isSelected();
    }
    public TristateState getLossBox() {
      return lossBox.getState();
    }
    public boolean getUnBox() {
      return unidentBox.isSelected();
    }
    public boolean getPrecBox() {
      return precBox.isSelected();
    }
    
    public InfoSettingsPanel() {
      setPreferredSize(new Dimension(550, 100));
      setBorder(BorderFactory.createEtchedBorder());
      identifiedPanel = new IdentifiedPanel();
      // Each series box starts checked when its letter is in the stored ion-type string. For
      // example, "by" checks only the b and y boxes. w and v stand for the z' and z'' series.
      String ionType = Settings.getIonType();
      aBox.setSelected(ionType.contains("a"));
      bBox.setSelected(ionType.contains("b"));
      cBox.setSelected(ionType.contains("c"));
      xBox.setSelected(ionType.contains("x"));
      yBox.setSelected(ionType.contains("y"));
      zBox.setSelected(ionType.contains("z"));
      wBox.setSelected(ionType.contains("w"));
      vBox.setSelected(ionType.contains("v"));
      alphaBox.setSelected(true);
      betaBox.setSelected(true); 
      // The loss box starts checked for any stored loss setting except 1.
      lossBox.setSelected(Settings.getLossSetting() != 1);
      unidentBox.setSelected(true);
      precBox.setSelected(true);
      fragmentBox.setSelected(true);
      // The fragment table is built only after the series boxes hold their first states. Its
      // constructor also reads Settings.getIonType to enable its own radio buttons.
      fragmentPanel = new FragmentationTablePanel();
      // Listeners are added only after every box has its first state, so the setSelected calls
      // above do not fire itemStateChanged while the panel is still being assembled.
      aBox.addItemListener(this);
      bBox.addItemListener(this);
      cBox.addItemListener(this);
      xBox.addItemListener(this);
      yBox.addItemListener(this);
      zBox.addItemListener(this);
      wBox.addItemListener(this);
      vBox.addItemListener(this);
      alphaBox.addItemListener(this);
      betaBox.addItemListener(this);
      lossBox.addItemListener(this);
      unidentBox.addItemListener(this);
      precBox.addItemListener(this);
      fragmentBox.addItemListener(this);
      
      export.addActionListener(new ActionListener() {      
        public void actionPerformed(ActionEvent event) {
          // Saves the whole print panel (header, plot and fragment map) through ExportDialog.
          ExportDialog dialog = new ExportDialog();
          dialog.saveComponentToFile(printPanel);
        }        
      });
      
      print.addActionListener(new ActionListener() {      
        // For printing, the side panel is hidden and the frame is set to 1100×728, so the print
        // panel has a fixed size. Afterwards the side panel is shown again and the frame is
        // maximised.
        public void actionPerformed(ActionEvent event) {
          infoSettingsPanel.setVisible(false);
          thisFrame.setSize(1100, 728);
          PrintUtilities.printComponent(printPanel);
          infoSettingsPanel.setVisible(true);
          thisFrame.setExtendedState(thisFrame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
        }        
      });     
      // Outer layout: the box group in a titled panel on top, then the identified table, then the
      // fragment table.
      setLayout(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();      
      JPanel radioPanel = new JPanel();
      radioPanel.setBorder(BorderFactory.createTitledBorder("Print View Settings"));      
      radioPanel.setLayout(new GridBagLayout());     
      // Box grid: columns 0 and 1 hold the N-terminal and C-terminal series, column 2 the peptide
      // and precursor filters, column 3 loss and unidentified, and column 4 the fragment-view box
      // above the two buttons.
      gc.weightx = 1.0;
      gc.weighty = 1.0;
      gc.anchor = gc.LINE_START;
      gc.gridx = 0;
      gc.gridy = 0;
      gc.insets = new Insets(4,4,4,0);
      radioPanel.add(aBox, gc);      
      gc.gridy = 1;
      radioPanel.add(bBox, gc);
      gc.gridy = 2;
      radioPanel.add(cBox, gc);    
      gc.gridy = 3;
      radioPanel.add(wBox, gc);
      gc.gridx = 1;
      gc.gridy = 0;
      radioPanel.add(xBox, gc);
      gc.gridy = 1;
      radioPanel.add(yBox, gc);
      gc.gridy = 2;
      radioPanel.add(zBox, gc);
      gc.gridy = 3;
      radioPanel.add(vBox, gc);
      gc.gridx = 2;
      gc.gridy = 0;
      radioPanel.add(alphaBox, gc);
      gc.gridy = 1;
      radioPanel.add(betaBox, gc);
      gc.gridy = 2;
      radioPanel.add(precBox, gc);
      gc.gridx = 3;
      gc.gridy = 0;
      radioPanel.add(lossBox, gc);
      gc.gridy = 1;
      radioPanel.add(unidentBox, gc);
      gc.gridx = 4;
      gc.gridy = 0;
      radioPanel.add(fragmentBox, gc);
      gc.gridx = 4;
      gc.gridy = 1;
      gc.fill = gc.HORIZONTAL;
      gc.anchor = gc.CENTER;
      gc.insets = new Insets(10,10,10,10);
      radioPanel.add(export, gc);
      gc.gridy = 2;
      radioPanel.add(print, gc);
      gc.gridheight = 1;
      gc.insets = new Insets(0,0,0,0);
      gc.anchor = gc.LINE_START;
      gc.gridx = 0;
      gc.gridwidth = 4;
      gc.fill = gc.BOTH;
      // The box panel gets weighty 0 so it keeps its preferred height. The two tables below get
      // weighty 20 and share the rest of the height.
      gc.weighty = 0;
      gc.gridy = 1;      
      add(radioPanel,gc);      
      gc.weighty = 20;
      gc.gridy = 2;
      add(identifiedPanel, gc);           
      gc.gridy = 3;
      add(fragmentPanel, gc);          
    }
    
    /**
     * Runs on every box change. It rebuilds the settings the computation depends on, recomputes
     * the identified ions through loadPrintPanel, and pushes the new list into the identified
     * table. The fragment table is only repainted here; its rows are rebuilt only when one of its
     * radio buttons is clicked.
     */
    public void itemStateChanged(ItemEvent event) {
      
      // The fragment-view box only shows or hides the fragment map. The reload below still runs
      // for it.
      if (event.getSource() == fragmentBox) {
        printPanel.fragmentView.setVisible(fragmentBox.isSelected());
      }
      
      StringBuilder ionTypes = new StringBuilder();           
      
      // Fragment-table radio buttons are enabled exactly when the matching series is checked, so a
      // series cannot be tabulated unless it is chosen here.
      fragmentPanel.setEnableARadio(aBox.isSelected());
      fragmentPanel.setEnableBRadio(bBox.isSelected());
      fragmentPanel.setEnableCRadio(cBox.isSelected());
      fragmentPanel.setEnableXRadio(xBox.isSelected());
      fragmentPanel.setEnableYRadio(yBox.isSelected());
      fragmentPanel.setEnableZRadio(zBox.isSelected());
      fragmentPanel.setEnableWRadio(wBox.isSelected());
      fragmentPanel.setEnableVRadio(vBox.isSelected());
      
      // The ion-type string is built in the fixed order a b c x y z w v. For example, checking a
      // and y gives "ay", which then replaces Settings.getIonType.
      if (aBox.isSelected()) {
        ionTypes.append("a");
      }
      if (bBox.isSelected()) {
        ionTypes.append("b");
      }
      if (cBox.isSelected()) {
        ionTypes.append("c");
      }      
      if (xBox.isSelected()) {
        ionTypes.append("x");
      }
      if (yBox.isSelected()) {
        ionTypes.append("y");
      }
      if (zBox.isSelected()) {
        ionTypes.append("z");
      }
      if (wBox.isSelected()) {
        ionTypes.append("w");
      }
      if (vBox.isSelected()) {
        ionTypes.append("v");
      }      
      // The loss setting is changed only for the reload below. When unchecked it becomes 0. When
      // checked it becomes 1 if the window opened with 0, otherwise the setting the window opened
      // with.
      if (lossBox.isSelected()) {       
        if (standardLossSettings == 0) {
          //Neutral Loss was not activated, set it to normal
          Settings.setLossSetting(1);
        } else {
          //Neutral Loss was set to more than just an "off", set it to that setting
          Settings.setLossSetting(standardLossSettings);
        }
      } else {
        Settings.setLossSetting(0);
      }
      Settings.setIonType(ionTypes.toString());
      // The candidate is refreshed and the panel reloaded while the temporary ion-type and loss
      // settings are in place. The new identified list is then handed to the identified table.
      printPanel.result.getCandidate().refresh();
      printPanel.loadPrintPanel();
      printPanel.repaint();
      identifiedPanel.model.setIdentifiedIon(printPanel.getIdentified());
      fragmentPanel.repaint();
      // Puts back the loss setting captured at construction. The ion-type string set above is not
      // reverted.
      Settings.setLossSetting(standardLossSettings);
    }    
  }
  
  //Panel for the Information on the top of the window
  private class InfoPanel extends JPanel {   
    
    private static final long serialVersionUID = 3321166863860496444L;
    
    private Result result;
    private LinkPositions linkPos;
    /**
     * Starts as an empty CoreResult until loadPrintPanel supplies the real one. paintComponent
     * reads sub-score indices 0 to 4 from whichever result is held.
     */
    private CoreResult cres = new CoreResult();
    
    private InfoPanel(Result result, LinkPositions linkPos) {
      this.result = result;
      this.linkPos = linkPos;
      setBorder(BorderFactory.createEmptyBorder());
      setBackground(Color.white);
      setPreferredSize(new Dimension(200,120));
    }
    /**
     * Called by loadPrintPanel after every recomputation. It repaints so the score column shows
     * the new values.
     */
    public void setCoreResult(CoreResult cres) {
      this.cres = cres;
      repaint();
    }
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      FontMetrics metrics = g.getFontMetrics();
      // Rows are placed at multiples of the font's line height, so the header keeps its spacing
      // when the font changes.
      int textHeight = metrics.getHeight();
      int leftOffset = 30;
      Peptide pep1 = result.getCandidate().getPeptide(true);
      Peptide pep2 = result.getCandidate().getPeptide(false);
      g.drawString("Scan: " + result.getSpectrum().getScan(), leftOffset, textHeight);                   
      g.drawString("theor. Mass (M + H+): " + result.getCandidate().getRealMass(), leftOffset, 2 * textHeight);
      g.drawString("meas. Mass (M + H+): " +  result.getSpectrum().getRealMass(), leftOffset, 3 * textHeight);
      g.drawString("Deviation " + Core.doubleToString(result.getDeviation(),
          Settings.getDigitsDeviation()) + " ppm", leftOffset, 4 * textHeight);
      g.drawString("m/z: " + result.getSpectrum().getMass(), leftOffset, 5 * textHeight);
      g.drawString("Charge: +" + result.getSpectrum().getCharge(), leftOffset, 6 * textHeight);      
      g.drawString("Peptide " + result.getCandidate().getPep1Letter() + ":" +
          result.getCandidate().getPeptide(true).getSequence() +
          " (" + linkPos.getLinkPos1() + ")", leftOffset + 400, 1 * textHeight);
      // Protein names longer than 11 characters are cut to their first 8 characters plus "..". For
      // example, a 12-character name becomes 8 characters followed by two dots, which keeps the
      // text inside its column.
      String protein = pep1.getProtein();
      if (protein.length() > 11) {
        protein = protein.substring(0, 8) + "..";
      }
      g.drawString("(" + protein +  " from " + pep1.getFrom() +
          " to " + pep1.getTo() + ")", leftOffset + 400, 2 * textHeight);
      g.drawString("Peptide " + result.getCandidate().getPep2Letter() + ":" +
          result.getCandidate().getPeptide(false).getSequence() +
          " (" + linkPos.getLinkPos2() + ")", leftOffset + 400, 3 * textHeight);
      protein = pep2.getProtein();
      if (protein.length() > 11) {
        protein = protein.substring(0, 8) + "..";
      }
      g.drawString("(" + protein +  " from " + pep2.getFrom() +
          " to " + pep2.getTo() + ")", leftOffset + 400, 4 * textHeight);      
      g.drawString("Crosslinker: " + result.getCandidate().getLinker().getName(), leftOffset + 400, 5 * textHeight);
      // Each sub-score is shown as 1 minus the stored value, with 3 digits. A stored 0.125 prints
      // as "(0.875)". The total score is cast to int, so its fraction is dropped.
      double[] subScores = cres.getSubScores();
      int row = 230;
      g.drawString("Score", leftOffset + row, 1 * textHeight);
      g.drawString("(" + (int)cres.getScore() + ")" , leftOffset + row + 100, 1 * textHeight);
      g.drawString("identified signals", leftOffset + row, 2 * textHeight);
      g.drawString("(" + Core.doubleToString(1.0-subScores[0], 3) + ")", leftOffset + row + 100, 2 * textHeight);
      g.drawString("intense signals", leftOffset + row, 3 * textHeight);
      g.drawString("(" + Core.doubleToString(1.0-subScores[1], 3) + ")", leftOffset + row + 100, 3 * textHeight);
      g.drawString("series", leftOffset + row, 4 * textHeight);
      g.drawString("(" + Core.doubleToString(1.0-subScores[2], 3) + ")", leftOffset + row + 100, 4 * textHeight);
      g.drawString("intensity Ratio", leftOffset + row, 5 * textHeight);
      g.drawString("(" + Core.doubleToString(1.0-subScores[3], 3) + ")", leftOffset + row + 100, 5 * textHeight);
      g.drawString("missed signals", leftOffset + row, 6 * textHeight);
      g.drawString("(" + Core.doubleToString(1.0-subScores[4], 3) + ")", leftOffset + row + 100, 6 * textHeight);      
    }
  }
  
  //Main panel printed when print and export button are pressed
  private class PrintPanel extends JPanel {
    
    private static final long serialVersionUID = 4004855564971657498L;      
    
    private PrintSpectrumPanel spectrumPanel;    
    private PrintFragmentView fragmentView;
    private InfoPanel infoPanel;
    private Result result;
    private LinkPositions linkPos;
    /**
     * Identified ions from the last loadPrintPanel, sorted. The same vector is handed to the
     * fragment map and the identified table, and the fragment table reads it when it builds its
     * colours.
     */
    private Vector<IdentifiedIon> identified;
    /**
     * Pixel position where the mouse was last pressed on the plot. It anchors the zoom rectangle
     * during a drag and on release.
     */
    private int x0, y0;
    private JPopupMenu popupMenu;
    
    private PrintPanel(Result result, LinkPositions linkPos) {
      spectrumPanel = new PrintSpectrumPanel();      
      fragmentView = new PrintFragmentView();
      identified = new Vector<IdentifiedIon>();
      popupMenu = new JPopupMenu();
      this.result = result;
      this.linkPos = linkPos;
      setBorder(BorderFactory.createEmptyBorder());     
      infoPanel = new InfoPanel(result, linkPos);    
      // loadPrintPanel runs before the layout is set, but only after the plot, the fragment map
      // and the header exist, because it writes into all three.
      loadPrintPanel();
      setLayout(new BorderLayout());     
      spectrumPanel.addMouseMotionListener(new MouseMotionListener () {
        
        // Builds a rectangle with a positive width and height from the press anchor and the
        // current mouse position, whichever way the mouse is dragged. drawZoomRect then clips it
        // to the plot area and repaints.
        public void mouseDragged(MouseEvent event) {    
          int x,y,height,width;
          if (event.getX() < x0) {
            x = event.getX();
            width = x0 - x;
          } else {
            x = x0;
            width = event.getX() - x0;
          }
          if (event.getY() > y0) {
            y = y0; 
            height = event.getY() - y0;
          } else {
            y = event.getY();
            height = y0 - event.getY();
          }
          spectrumPanel.drawZoomRect(x,y,width,height);
        }
        public void mouseMoved(MouseEvent event) {
          //do nothing at the moment
        }
        
      });
      // Right-click menu. Reset returns to the full spectrum range; Undo goes back one entry in
      // the zoom history.
      JMenuItem item = new JMenuItem("Reset Zoom");
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          spectrumPanel.resetZoom();
        }      
      });
      popupMenu.add(item);
      item = new JMenuItem("Undo Zoom");
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          spectrumPanel.undoZoom();
        }      
      });
      popupMenu.add(item);
      spectrumPanel.addMouseListener(new PopupListener(popupMenu));      
      spectrumPanel.addMouseListener(new MouseListener(){
        // Time of the previous mouse release, used to detect a double-click. It belongs to this
        // listener only.
        long start = 0;
        public void mouseClicked(MouseEvent event) {             
        }
        public void mouseEntered(MouseEvent event) {
          //do nothing at the moment          
        }
        public void mouseExited(MouseEvent event) {
          //do nothing at the moment          
        }
        public void mousePressed(MouseEvent event) {
          x0 = event.getX();
          y0 = event.getY();        
        }
        public void mouseReleased(MouseEvent event) {
          // A release counts as a zoom only if the mouse moved more than 10 px on either axis, so
          // a plain click does not zoom.
          if (Math.abs((x0 - event.getX())) > 10 || Math.abs((y0 - event.getY()))> 10) {
            int x,y,height,width;
            if (event.getX() < x0) {
              x = event.getX();
              width = x0 - x;
            } else {
              x = x0;
              width = event.getX() - x0;
            }
            if (event.getY() > y0) {
              y = y0; 
              height = event.getY() - y0;
            } else {
              y = event.getY();
              height = y0 - event.getY();
            }
            Rectangle rect = spectrumPanel.drawZoomRect(x,y,width,height);
            // drawZoomRect returns the clipped rectangle. Its corner must lie at positive pixel
            // coordinates before the pixel corners are turned into a new data range.
            if (rect.getX() > 0 && rect.getY() > 0) {
              java.awt.Point p1 = new java.awt.Point((int)rect.getX(), (int)rect.getY());
              java.awt.Point p2 = new java.awt.Point((int)(rect.getWidth() + rect.getX()),(int)(rect.getHeight() + rect.getY()));
              spectrumPanel.setZoom((int)p1.getX(), (int)p1.getY(), (int)p2.getX(), (int)p2.getY());
            }
          }
          // Two releases within 400 ms count as a double-click. resetZoom(event) then resets the x
          // axis, the y axis or both, depending on where the click landed.
          if (System.currentTimeMillis() - start < 400) {
            spectrumPanel.resetZoom(event);
          }
          start = System.currentTimeMillis();          
        }        
      });
      add(infoPanel, BorderLayout.NORTH);
      add(spectrumPanel, BorderLayout.CENTER);
      add(fragmentView, BorderLayout.EAST);
    }    
    /**
     * Recomputes everything shown from the current Settings. It runs Core on the candidate and
     * spectrum, sorts the identified ions, and builds one PrintIon per spectrum peak with its
     * label text. It then loads the plot, resets the zoom, and updates the header and the fragment
     * map.
     */
    private void loadPrintPanel() {
      SpectrumEntry[] spectrum = result.getSpectrum().getSpectrum();
      Vector<PrintIon> printIon = new Vector<PrintIon>();
      Spectrum spec = result.getSpectrum();
      // Peak intensities become percent of the spectrum maximum. With a maximum of 2000, specMax
      // is 20, so a peak of 500 gets 25.
      double specMax = spec.getMax()/100;
      Core core = new Core(result.getCandidate(), result.getSpectrum());
      core.setIonType();
      Vector<Ion> ions = core.calculateIons(linkPos);
      CoreResult cres = core.getCoreResult(ions, Settings.getScoreDepth());
      identified = cres.getIdentified();
      Collections.sort(identified, new SortIdentifiedIons());
      // For each peak, every identified ion is tested. The label collects one line per matching
      // ion, and the peak's m/z goes on the last line.
      for (int i = 0; i < spectrum.length; i++) {
        double x = spectrum[i].getMass();
        String boxText = "";
        String lossString = " ";
        int ionPos = 0;
        int peptide = -1;
        char type = ' ';
        for (int j = 0; j < identified.size(); j++) {
          IdentifiedIon ion = identified.get(j);
          double xi = ion.getMeasured();
          // A peak and an ion are paired only when the ion's measured value equals the peak mass
          // exactly as a double.
          if (x == xi) {
            // Colour code for the peak: the ion's type letter when all matches share one type, '0'
            // when matches of different types hit the same peak. ionPos and peptide keep the
            // values from the last match.
            if (type != ' ' && (type != ion.getIon().getType())) {
              type = '0';
            } else {
              type = ion.getIon().getType();
            }
            boxText += ion.getIon().toBoxString() + "\n";
            ionPos = ion.getIonPos();
            peptide = ion.getPeptide();
            lossString += ion.getIon().getLoss();
          }
        }
        // The formatted m/z is always the last line. A label without a newline therefore means an
        // unidentified peak, which the plot relies on when it filters labels.
        boxText +=  Core.doubleToString(x, Settings.getDigitsMSMS());        
        printIon.add(new PrintIon(x, spectrum[i].getIntensity()/specMax, type, boxText, ionPos, peptide, lossString));
      }   
      Collections.sort(printIon, new SortPrintIons());
      // assignSpectrum must run before resetZoom, because resetZoom uses the full-range extents
      // that assignSpectrum computes.
      spectrumPanel.assignSpectrum(result, printIon);
      spectrumPanel.resetZoom();     
      infoPanel.setCoreResult(cres);
      fragmentView.showView(result.getCandidate().getPeptide(true).getSequence(), result.getCandidate().getPep1Letter(),
          result.getCandidate().getPeptide(false).getSequence(),result.getCandidate().getPep2Letter(),
          linkPos.getIntPos1(), linkPos.getIntPos2(), identified);
    }
    public Result getResult() {
      return result;
    }
    public LinkPositions getLinkPos() {
      return linkPos;
    }
    public Vector<IdentifiedIon> getIdentified() {
      return identified;
    }  
  }
  
  //The actual drawing panel within the PrintPanel
  private class PrintSpectrumPanel extends JPanel {
    
    private static final long serialVersionUID = -3296263407745210603L;
    /**
     * xmin, xmax and ymax are the visible range. The res fields hold the full spectrum extents
     * used for resets.
     */
    private double xmin , xmax, ymax, resXmin, resXmax, resYmax;
    /**
     * The intensity axis always starts at 0, so every zoom keeps the baseline.
     */
    private final double ymin = 0.0;    
    /**
     * Pixel margins between the panel edge and the plot box. They leave room for axis labels and
     * are used by every pixel/data conversion.
     */
    private int leftOffset, rightOffset, topOffset, bottomOffset;
    private Spectrum spec;
    private Vector<PrintIon> printIon = new Vector<PrintIon>();
    /**
     * A rectangle at (-1,-1) with size 0 means no zoom selection is shown.
     */
    private Rectangle zoomRect = new Rectangle(-1, -1, 0, 0);
    /**
     * Zoom history; the last entry is the current range. undoZoom pops it, and resetZoom clears it
     * down to one entry.
     */
    private Vector<Zoom> zoomHistory = new Vector<Zoom>();
    
    public PrintSpectrumPanel() {
      setBorder(BorderFactory.createEmptyBorder());
      setBackground(Color.white);
      Dimension size = getMaximumSize();
      size.height = 300;
      size.width = 300;
      setMinimumSize(size);     
      // Placeholder range until assignSpectrum and resetZoom set it from real data.
      xmin = 100;
      xmax = 1800;
      ymax = 109;
      zoomHistory.add(new Zoom(xmax, xmin, ymax));
      resXmax = 1800;
      resXmin = 100;
      resYmax = 109;      
      leftOffset = 70;
      rightOffset = 30;
      topOffset = 10;
      bottomOffset = 70;     
    }    
    
    public void paintComponent(Graphics g) {      
      // Paint start time. Label placement stops after about one second so a crowded spectrum does
      // not stall repaints.
      long start = System.currentTimeMillis();      
      super.paintComponent(g);
      FontMetrics metrics = g.getFontMetrics();
      //Boolean map for printing labels
      int col = xDist(xmax - xmin);
      int row = yDist(ymax - ymin);
      boolean[][] collisionMatrix = new boolean[col][row]; 
      for (int i = 0; i < col; i++) {
        for (int j = 0; j < row; j++) {
          collisionMatrix[i][j] = false;
        }
      }     
      //Names for x- and y-axis and rotated description
      drawRotatedString("relative Intensity [%]", leftOffset-50, (getHeight() - topOffset - bottomOffset + metrics.stringWidth("relative Intensity"))/2 + topOffset, 270, g);
      Font defaultFont = g.getFont();
      g.setFont(new Font(defaultFont.getFontName(), Font.ITALIC, defaultFont.getSize()));
      g.drawString("m/z", (getWidth() - leftOffset - rightOffset - metrics.stringWidth("mass m/z"))/2 + leftOffset, getHeight() - bottomOffset + 50);
      g.setFont(defaultFont);
      drawGraphSystem(g);
      if (spec != null) {
        SpectrumEntry[] spectrum = spec.getSpectrum();
        // Each peak inside the x range is drawn as a black vertical line from the baseline, capped
        // at ymax, and its pixels are marked in the grid. Grid writes that fall outside are
        // dropped by the empty catch.
        for (int i = 0; i < spectrum.length; i++) {
          double x = spectrum[i].getMass();
          if (x >= xmin && x <= xmax) {
            double y = (spectrum[i].getRelIntensity()*100.0);
            Point p1 = new Coordinate(x, ymin).toPoint();
            if (y > ymax) {
              y = ymax;
            }            
            Point p2 = new Coordinate(x, y).toPoint();
            g.drawLine(p1.getX(),p1.getY(), p2.getX(), p2.getY());
            //set Map for collision detection
            for (int k = p2.getY(); k < p1.getY(); k++) {
              try {
                collisionMatrix[p1.getX() - leftOffset][k - topOffset] = true;
              } catch (ArrayIndexOutOfBoundsException exception) {
                //do nothing.
              }
            }
          }
        }
        // Draws labelled peaks again in colour: blue for x, y, z, w and v, red for a, b and c,
        // magenta for mixed-type peaks ('0'), green for 'P', and black otherwise. The strict
        // bounds here leave out peaks exactly at the range edges.
        if (printIon.size() > 0) {
          for (int i = 0; i < printIon.size(); i++) {
            PrintIon ion = printIon.get(i); 
            double x = ion.getMass();
            if (x > xmin && x < xmax) {
              double y = printIon.get(i).getRelIntensity();
              Point p1 = new Coordinate(x, ymin).toPoint();
              if (y > ymax) {
                y = ymax;
              }
              Point p2 = new Coordinate(x, y).toPoint();
              if (ion.getType() == 'x' || ion.getType() == 'y' || ion.getType() == 'z' || ion.getType() == 'w' || ion.getType() == 'v') {
                g.setColor(Color.blue);
              } else {
                if (ion.getType() == 'a' || ion.getType() == 'b' || ion.getType() == 'c') {
                  g.setColor(Color.red);
                } else {
                  if (ion.getType() == '0') {
                    g.setColor(Color.magenta);
                  } else if (ion.getType() == 'P') {
                    g.setColor(Color.green);
                  } else {
                    g.setColor(Color.black);
                  }
                }  
              }
              g.drawLine(p1.getX(),p1.getY(), p2.getX(), p2.getY());
            }
          }          
          g.setColor(Color.black);
          int labelCount = 0;
          int notLabeled = 0;
          int unident = 0;
          // Places labels for peaks in printIon order, filtering each label's lines by the check
          // boxes first. labelCount counts placed labels, notLabeled counts consecutive peaks that
          // found no spot, and unident counts placed labels of unidentified peaks.
          for (int i = 0; i < printIon.size(); i++) {
            PrintIon ion = printIon.get(i);
            String lossString = ion.getLossString();
            double x = ion.getMass();        
            if (x >= xmin && x <= xmax) {              
              String boxText = ion.getBoxText();
              boolean include = true;
              // A label with a newline belongs to an identified peak. Each ion line is kept or
              // dropped separately, and the final m/z line is re-attached only if at least one ion
              // line survives.
              if (boxText.contains("\n")) {             
                String[] dataArray = boxText.split("\n");
                StringBuilder newBoxText = new StringBuilder();
                for (int j = 0; j < (dataArray.length - 1); j++) {
                  include = true;
                  boolean alpha = dataArray[j].contains("ɑ");
                  boolean beta = dataArray[j].contains("β");
                  boolean loss = lossString.length() > 0; 
                  boolean incAlpha = infoSettingsPanel.getAlphaBox();
                  boolean incBeta = infoSettingsPanel.getBetaBox();
                  boolean incLoss = infoSettingsPanel.getLossBox() == TristateState.SELECTED;
                  boolean excLoss = infoSettingsPanel.getLossBox() == TristateState.DESELECTED;
                  // With the loss box DESELECTED, this check drops the line; the next check
                  // restores it unless the line contains "(". In effect only lines with "(" are
                  // hidden then. In the other two loss states nothing is dropped here.
                  if (include && !incLoss || !excLoss) {
                    if (excLoss && loss) {
                    include = false;
                    }
                  }
                  if (!include && !dataArray[j].contains("(")) {
                    include = true;
                  }
                  // Precursor lines, found by the letter P, are hidden when the precursor box is
                  // off. Lines with ɑ or β are hidden when the matching peptide box is off.
                  if (dataArray[j].contains("P") && !infoSettingsPanel.getPrecBox()) {
                    include = false;
                  }
                  if (!incAlpha && alpha) {
                    include = false;
                  }
                  if (!incBeta && beta) {
                    include = false;
                  }                  
                  if (include) {
                    newBoxText.append(dataArray[j] + "\n");
                  }                  
                }
                if (newBoxText.length() > 0) {
                  newBoxText.append(dataArray[dataArray.length - 1]);
                  boxText = newBoxText.toString();
                } else {
                  boxText = null;
                }                
              } else {
                // Labels of unidentified peaks, which are just the m/z, appear only if that box is
                // checked and at most five of them have been placed so far.
                if (!infoSettingsPanel.getUnBox() || unident > 4) {
                  boxText = null;
                }              
              }
              if (boxText != null) {
                Dimension box = getBoxDimension(boxText, g);
                Point center = new Coordinate(ion.getMass(), printIon.get(i).getRelIntensity()).toPoint();
                // First try: the box is centred straight above the peak, with its lower edge 20 px
                // above the peak top.
                center.moveY(-10);
                int pixDist = 55;
                boolean foundSpot = false;
                //first try: write upwards
                int midX = center.getX();
                int midY = center.getY() - (int)box.getHeight()/2 - 10;                
                if (!isOccupied(midX, midY, box, collisionMatrix)) {
                  g.setColor(Color.gray);
                  g.drawLine(center.getX(), center.getY(), midX, midY);
                  drawBox(boxText, midX, midY, g);
                  collisionMatrix = occupy(midX, midY, box, collisionMatrix);
                  foundSpot = true;
                  labelCount++;
                  notLabeled = 0;
                  if (!boxText.contains("\n")) {
                    unident++;
                  }
                }
                // Fallback anchor at 60% of the peak height. From there, ten spots are tried in
                // order: distances 55 and 110 px, at angles 1 to 5 times 180/7 degrees (about
                // 25.7° to 128.6°), starting up and to the right. A grey leader line joins anchor
                // and box.
                center = new Coordinate(ion.getMass(), printIon.get(i).getRelIntensity() * 0.6).toPoint();
                if (!foundSpot) {
                  for (int dist = 1; dist < 3; dist ++) {
                    for (int angle = 1; angle <6; angle++) {
                      midX = center.getX() + (int)( dist * pixDist * Math.cos(Math.toRadians(angle * 25.7143)));
                      midY = center.getY() - (int)( dist * pixDist * Math.sin(Math.toRadians(angle * 25.7143)));
                      if (!isOccupied(midX, midY, box, collisionMatrix)) {
                        g.setColor(Color.gray);
                        g.drawLine(center.getX(), center.getY(), midX, midY);
                        drawBox(boxText, midX, midY, g);
                        collisionMatrix = occupy(midX, midY, box, collisionMatrix);
                        foundSpot = true;
                        labelCount++;
                        notLabeled = 0;      
                        if (!boxText.contains("\n")) {
                          unident++;
                        }
                      }                          
                      if (foundSpot) {
                        break;
                      }
                    }
                    if (foundSpot) {
                      break;
                    }
                  }
                }
                if (!foundSpot) {
                  notLabeled++;
                }
              }
            }
            // Labelling stops after more than 12 labels, after more than 12 peaks in a row that
            // could not be placed, or once the paint has taken over one second.
            if (labelCount > 12 || notLabeled > 12 || System.currentTimeMillis() - start > 1000) {
              break;
            }
          }
        }
      }
      // The zoom rectangle is drawn last so it stays above the peaks and labels.
      g.setColor(Color.gray);
      g.drawRect(zoomRect.x, zoomRect.y, zoomRect.width, zoomRect.height);
    }    
    //return true if area around (x,y) is already occupied in collisionMatrix
    private boolean isOccupied(int x, int y, Dimension boxSize, boolean[][] collisionMatrix) {      
      int x0 = x - (int)(boxSize.getWidth()/2) - leftOffset - 1;
      int y0 = y - (int)(boxSize.getHeight()/2)  - topOffset - 1;
      for (int i = x0; i < x0 + (int)boxSize.getWidth() +2; i++) {
        for (int j = y0; j < (y0 + (int)boxSize.getHeight() + 2); j += 12) {
          try {
            if (collisionMatrix[i][j]) {
              return true;
            }            
          } catch (ArrayIndexOutOfBoundsException e) {
            //Don't place text outside of the spektrum panel
            return true;
          }         
        }
      }
      return false;
    }    
    /**
     * Marks every grid cell under the box. The grid is changed in place and returned; cells
     * outside the plot are skipped.
     */
    private boolean[][] occupy(int x, int y, Dimension boxSize, boolean[][] collisionMatrix) {
      int x0 = x - (int)(boxSize.getWidth()/2) - leftOffset;
      int y0 = y - (int)(boxSize.getHeight()/2)  - topOffset;
      for (int i = x0; i < x0 + (int)boxSize.getWidth(); i++) {
        for (int j = y0; j < y0 + (int)boxSize.getHeight(); j++) {
          try {
            collisionMatrix[i][j] = true;
          } catch (ArrayIndexOutOfBoundsException e) {
            //Don't place text outside of the spektrum panel             
          }
        }
      }
      return collisionMatrix;
    }
    /**
     * Draws a white box and then the text lines top to bottom, centred on (x, y), using the same
     * size as getBoxDimension.
     */
    private void drawBox(String text, int x, int y, Graphics g) {
      FontMetrics metrics = g.getFontMetrics();
      String[] dataArray = text.split("\n");
      Dimension size = getBoxDimension(text, g);      
      g.setColor(Color.white);
      g.fillRect((int)(x - size.getWidth()/2), (int)(y - size.getHeight()/2),
          (int)size.getWidth(), (int)size.getHeight());
      g.setColor(Color.black);
      for (int i = 0; i < dataArray.length; i++) {          
        g.drawString(dataArray[i], (int)(x - size.getWidth()/2),
            (int)(y + (i + 1) * metrics.getHeight() - size.getHeight()/2));
      }
    }
    private Dimension getBoxDimension (String text, Graphics g) {
      FontMetrics metrics = g.getFontMetrics();
      String[] dataArray = text.split("\n");
      Dimension size = new Dimension();
      int width = 0;
      // Height is the line count plus 0.4 lines of padding. Three lines at a 15-pixel line height
      // give (3.4 × 15) = 51 px. Width is the widest line.
      int height = (int)((dataArray.length + 0.4) * metrics.getHeight());
      for (int i = 0; i < dataArray.length; i++) {
        width = (Math.max(width, metrics.stringWidth(dataArray[i])));
      }
      size.setSize(width, height);
      return size;
    }  
    /**
     * Clips the requested rectangle to the plot box (from the corner at xmin/ymax to the corner at
     * xmin/ymin... xmax/ymin), stores it as the visible zoom rectangle, repaints, and returns it.
     * Moving the left or top edge in also shrinks the width or height so the far edge stays put.
     */
    private Rectangle drawZoomRect(int x, int y, int width, int height) {
      Point p1 = new Coordinate(xmin, ymax).toPoint();
      Point p2 = new Coordinate(xmax, ymin).toPoint();
      Point r1 = new Point(x, y);
      Point r2 = new Point(x + width, y + height);
      if (r1.getX() < p1.getX()) {
        x = p1.getX(); width = r2.getX() - x;
      } 
      if (r1.getY() < p1.getY()) {
        y = p1.getY(); height = r2.getY() - y;
      }
      if (r2.getX() > p2.getX()) {
        width = p2.getX() - x;
      }
      if (r2.getY() > p2.getY()) {
        height = p2.getY() - y;
      }      
      zoomRect = new Rectangle(x, y, width, height);
      repaint();
      return zoomRect;
    }    
    //Draw rotated description for y-axis
    private void drawRotatedString(String text, int x, int y, double angle, Graphics g) {
      // Rotation is applied to a copy of the graphics context and then discarded, so later drawing
      // by the caller is not rotated.
      Graphics2D g2d = (Graphics2D) g.create();
      g2d.rotate(Math.toRadians(angle), x, y);
      g2d.drawString(text, x, y);
      g2d.dispose();
    }
    //Loads Spectrum and determines the full zoom range
    private void assignSpectrum (Result result, Vector<PrintIon> printIon) {
      spec = result.getSpectrum();
      resXmin = 10000; resXmax = 0.0; resYmax = 0.0;
      SpectrumEntry[] spectrum = spec.getSpectrum();
      for (int i = 0; i < spec.getSpectrum().length; i++) {
        resXmin = Math.min(resXmin, spectrum[i].getMass());
        resYmax = Math.max(resYmax, spectrum[i].getRelIntensity()*100.0);
        resXmax = Math.max(resXmax, spectrum[i].getMass());
      }
      this.printIon = printIon;
      repaint();
    }
    
    /**
     * Draws the white plot box with its frame, then ticks and labels on both axes, choosing the
     * tick spacing from the current scale.
     */
    private void drawGraphSystem(Graphics g) {      
      FontMetrics metrics = g.getFontMetrics();
      //Print Outline rect
      Point p1 = new Coordinate(xmin, ymax).toPoint();
      Point p2 = new Coordinate(xmax, ymin).toPoint();
      g.setColor(Color.white);
      // p2 lies at leftOffset plus the plot width, so subtracting leftOffset gives the plot width;
      // the same holds for the height.
      g.fillRect(p1.getX(), p1.getY(), p2.getX() - leftOffset  , p2.getY() - topOffset);
      g.setColor(Color.black);
      g.drawRect(p1.getX(), p1.getY(), p2.getX() - leftOffset, p2.getY() - topOffset);
      double[] scaling = {0.05, 0.1, 0.2, 0.25, 0.5, 1, 2, 5, 10, 20, 25, 50, 100, 200, 400, 500, 1000};
      int j = 0;
      double skip;
      // Picks the first spacing whose step is at least 50 px wide, or the last entry. At 1 px per
      // m/z unit, 20 gives only 20 px and 50 gives 50 px, so ticks fall every 50.
      do {
        skip = scaling[j]; 
        j++;
      } while(xDist(skip) < 50 && j<17);      
      //x-axis scaling
      for (double i = 0.0; i <= xmax; i += skip) {      
        if (i >= xmin) {
          p1 = new Coordinate(i, ymin).toPoint();          
          // moveX and moveY change p1 itself and return the new value. Java evaluates arguments
          // left to right, so the label is placed 26 px below the axis, after the 10-pixel tick
          // move and a further 16.
          g.drawLine(p1.getX(), p1.getY(), p1.getX(), p1.moveY(10));
          String label = Core.doubleToString(i, 4);
          g.drawString(label, p1.moveX(-metrics.stringWidth(label)/2), p1.moveY(16));
        }
        for (j = 1; j < 10; j++) {          
          if (i + 0.1 * j * skip > xmax || i + 0.1 * j * skip < xmin) {
            continue;
          }          
          p1 = new Coordinate(i + 0.1 * j * skip, ymin).toPoint();          
          if (j == 5) {
            g.drawLine(p1.getX(), p1.getY(), p1.getX(), p1.moveY(7));
          } else {
            g.drawLine(p1.getX(), p1.getY(), p1.getX(), p1.moveY(5));
          }
        }
      }
      double[] scaling1 = {0.002, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.25, 0.5, 1, 2, 5, 10, 20, 25, 50};
      int j1 = 0;
      double skip1;
      // The y axis uses its own spacing list with a 25-pixel minimum. At 4 px per percent, 2 gives
      // 8 px, 5 gives 20 px and 10 gives 40 px, so ticks fall every 10%.
      do {
        skip1 = scaling1[j1]; 
        j1++;
      } while(yDist(skip1) < 25 && j1 < scaling1.length); 
      //y-axis scaling
      for (double i1 = 0.0; i1 <= ymax; i1 += skip1) {      
        if (i1 >= ymin){          
          p1 = new Coordinate(xmin, i1).toPoint();          
          g.drawLine(p1.getX(), p1.getY(), p1.moveX(-10), p1.getY());
          String label = Core.doubleToString(i1, 4);             
          g.drawString(label, p1.moveX(-(5 + metrics.stringWidth(label))), p1.moveY(5));                        
        }
        for (j1 = 1; j1 < 10; j1++) {          
          if (i1 + 0.1 * j1 * skip1 > ymax || i1 + 0.1 * j1 * skip1 < ymin) {
            continue;
          }
          p1 = new Coordinate(xmin, i1 + 0.1 * j1 * skip1).toPoint();          
          if (j1 == 5) {
            g.drawLine(p1.getX(), p1.getY(), p1.moveX(-7), p1.getY());
          } else {
            g.drawLine(p1.getX(), p1.getY(), p1.moveX(-5), p1.getY());
          }
        }
      }
    }    
    //Zoom by Rectangle
    private void setZoom(int x1, int y1, int x2, int y2) {
      Point p1 = new Point(x1,y1);
      Point p2 = new Point(x2,y2);
      double xMin, xMax;
      if (p1.toCoordinate().getX() > p2.toCoordinate().getX()) {
        xMin = p2.toCoordinate().getX();
        xMax = p1.toCoordinate().getX();
      } else {
        xMin = p1.toCoordinate().getX();
        xMax = p2.toCoordinate().getX();     
      }
      if (xMax - xMin > 0.05) {
        xmin = xMin;
        xmax = xMax;
      }
      if (ymax > 0.02) {
        ymax = Math.max(p1.toCoordinate().getY(), p2.toCoordinate().getY());
      }
      drawZoomRect(-1, -1, 0, 0);
      zoomHistory.add(new Zoom(xmax, xmin, ymax));
      repaint();
    }
    //Reset Zoom by double-click
    private void resetZoom(MouseEvent e) {
      Point p1 = new Point(e.getX(), e.getY());
      if (p1.getX() < leftOffset) {
        ymax = resYmax *1.2;        
      } else if (p1.getY() > (getHeight() - bottomOffset)) {
        xmax = resXmax + 10;
        xmin = resXmin - 10;        
      } else {
        xmax = resXmax + 10;
        xmin = resXmin - 10;
        ymax = resYmax *1.2;
        zoomHistory.clear();        
      }
      zoomHistory.add(new Zoom(xmax, xmin, ymax));
      zoomRect = new Rectangle(-1, -1, 0, 0);
      repaint();
    }
    //return to full spectrum range
    private void resetZoom() {
      xmax = resXmax + 10; xmin = resXmin - 10; ymax = resYmax *1.2;
      zoomHistory.clear();
      zoomHistory.add(new Zoom(xmax, xmin, ymax));
      repaint();
    }
    //Undo last zoom
    private void undoZoom() {
      if (zoomHistory.size() > 1) {
        zoomHistory.remove(zoomHistory.size()-1);
        Zoom zoom = zoomHistory.lastElement();
        xmax = zoom.getXMax();
        xmin = zoom.getXMin();
        ymax = zoom.getYMax();
        repaint();        
      } else {
        resetZoom();
      }     
    }
    
    /**
     * Pixel length that a data span has at the current scale, used to choose tick spacing and to
     * size the collision grid.
     */
    private int xDist (double z) {
      return Math.abs((new Coordinate(z, 0.0).toPoint().getX() - new Coordinate(0.0,0.0).toPoint().getX()));
    }
    private int yDist (double z) {
      return Math.abs((new Coordinate(0.0, z).toPoint().getY() - new Coordinate(0.0,0.0).toPoint().getY()));
    }
    
    //Class to bundle coordinates as integer
    private class Point {
      
      private int x,y;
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
      /**
       * Moves the point and returns the new value. The axis code relies on this in-place change.
       */
      private int moveX (int z) {
        return x += z;
      }
      private int moveY (int z) {
        return y += z;
      }
      private Coordinate toCoordinate() {
        int winX = getWidth();
        int winY = getHeight();
        // Inverse of Coordinate.toPoint. Pixel y grows downward, so y is measured up from the
        // bottom margin.
        double scaleX = (winX - leftOffset - rightOffset) / (xmax - xmin);
        double scaleY = (winY - topOffset - bottomOffset) / (ymax - ymin);
        double xCoord = (x - leftOffset)/scaleX + xmin;
        double yCoord = (winY - (y + bottomOffset))/scaleY + ymin;
        return new Coordinate(xCoord, yCoord);
      }
      @Override
      public String toString() {
        return " " + x + " " + y;
      }
    }
    //class to bundle coordinates with m/z and intensity
    private class Coordinate {
      
      private double x, y;
      private Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
      }

      public double getX() {
        return x;
      }
      public double getY() {
        return y;
      }
      private Point toPoint() {
        int winX = getWidth();
        int winY = getHeight();
        // Scale is plot pixels per data unit. On a 1000×500 panel with range 100–1000 and ymax
        // 105, the plot is 900×420, so scaleX is 1 and scaleY is 4. The point (550, 50) maps to x
        // 450+70 = 520 and y 500-(200+70) = 230.
        double scaleX = (winX - leftOffset - rightOffset) / (xmax - xmin);
        double scaleY = (winY - topOffset - bottomOffset) / (ymax - ymin);
        int xPoint = ((int)Math.round((x - xmin)* scaleX)) + leftOffset;
        int yPoint = winY - (((int)Math.round(((y - ymin) * scaleY))) + bottomOffset);
        return new Point(xPoint, yPoint);
      }
      @Override
      public String toString() {
        return " " + x + " " + y;
      }           
    }      
  }  
  
  //Panel to show fragmentation view
  private class PrintFragmentView extends JPanel {
    
    private static final long serialVersionUID = -8593413659544545228L;
    
    private String pep1 = "";
    private String pep2 = "";
    private int linkPos1 = 0;
    private int linkPos2 = 0;
    private String pep1Letter, pep2Letter;
    private Vector<IdentifiedIon> identifiedIon;
    
    public PrintFragmentView() {
      setBorder(BorderFactory.createEmptyBorder());
      setBackground(Color.white);
      setPreferredSize(new Dimension(200,600));
      identifiedIon = new Vector<IdentifiedIon>();
      identifiedIon.clear();
      pep1 ="";
      pep2 = "";
    }    
    
    /**
     * Called from loadPrintPanel after every recomputation. It keeps the identified vector itself
     * rather than a copy, then repaints.
     */
    private void showView(String pep1, String pep1Letter, String pep2, String pep2Letter, int linkPos1, int linkPos2, Vector<IdentifiedIon> identifiedIon) {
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
     * The 2-pixel stroke stays on the Graphics object, so all later drawing in the same paint call
     * is thick as well.
     */
    private void drawThickLine(int x1, int y1, int x2, int y2, Graphics g) {
      Graphics2D g2d = (Graphics2D)g;
      g2d.setStroke(new BasicStroke(2));
      g2d.drawLine(x1, y1, x2, y2);
    }
    
    public void paintComponent(Graphics g) {
      
      super.paintComponent(g);     
      // Nothing is drawn until showView has replaced the empty sequence set in the constructor.
      if (pep1 != "") {
        g.setFont(new Font("Monospaced", Font.PLAIN, 16));
        // The highest charge among identified ions sets how many bracket rows and charge labels
        // are needed, and therefore the map's height.
        int maxCharge = 0;
        for (int i = 0; i < identifiedIon.size(); i++) {
          maxCharge = Math.max(maxCharge, identifiedIon.get(i).getIon().getCharge());
        }
        FontMetrics metrics = g.getFontMetrics();
        // Pixel widths of each peptide before its link position. The peptide with the shorter
        // prefix is shifted right so both linked residues start at the same x. For prefixes of 5
        // and 2 characters of width w, peptide 2 moves right by 3w.
        int linkSite1 = metrics.stringWidth(pep1.substring(0, linkPos1));
        int linkSite2 = metrics.stringWidth(pep2.substring(0, linkPos2));
        int boxwidth = Math.max(metrics.stringWidth(pep1.substring(linkPos1)), metrics.stringWidth(pep2.substring(linkPos2))) + Math.max(linkSite1, linkSite2);
        int textHeight = metrics.getHeight();
        int panelWidth = (int)getPreferredSize().getWidth();
        // The preferred width only grows, to the sequence block plus 80 px, and it stays at that
        // size for later paints.
        if (panelWidth < (boxwidth + 80)) {
          panelWidth = boxwidth + 80;
          setPreferredSize(new Dimension(panelWidth, 600));          
        }
        int leftBorder = (panelWidth - (boxwidth + 10)) / 2;
        // Centres the block vertically, taking it to be about 3.8 line heights per charge level
        // tall.
        int topBorder = (getHeight() - (int)(textHeight * 3.8 * maxCharge)) / 2;
        //Check for correct placement of linked peptides
        int pep1Pos, pep2Pos;
        if (linkSite1 > linkSite2) {
          pep1Pos = leftBorder;
          pep2Pos = (linkSite1 - linkSite2) + leftBorder;
        } else {
          pep1Pos = (linkSite2 - linkSite1) + leftBorder;
          pep2Pos = leftBorder;
        }
        int pep1Top = topBorder + (int)(0.84 * maxCharge * textHeight);
        int pep2Top = topBorder + (int)(2.8 * maxCharge * textHeight) + 5;
        g.drawString(pep1, pep1Pos, pep1Top);
        g.drawString(pep2, pep2Pos, pep2Top);
        g.drawString(pep1Letter, leftBorder - 2 * metrics.stringWidth(pep1Letter), pep1Top);
        g.drawString(pep2Letter, leftBorder - 2 * metrics.stringWidth(pep2Letter), pep2Top);
        //Link between linked peptides
        int linkSite = Math.max(linkSite1, linkSite2) + leftBorder + metrics.stringWidth(pep1.substring(linkPos1, linkPos1 + 1))/2;
        g.drawLine(linkSite, pep1Top + (int)(0.2 * textHeight), linkSite, pep2Top - (int)(0.8 * textHeight));
        boolean incPep1;
        boolean incPep2;
        // The peptide boxes refer to ɑ and β, so their states are mapped onto peptide 1 and
        // peptide 2 by the letter given for peptide 1.
        if (pep1Letter.equals("ɑ")) {
          incPep1 = infoSettingsPanel.getAlphaBox();
          incPep2 = infoSettingsPanel.getBetaBox();
        } else {
          incPep1 = infoSettingsPanel.getBetaBox();
          incPep2 = infoSettingsPanel.getAlphaBox();
        }
        //identified Ions
        for (int i = 0; i < identifiedIon.size(); i++) {
          IdentifiedIon ion = identifiedIon.get(i);
          // Only ions whose loss string is a single space are drawn, and only at positions above
          // 0.
          if (ion.getIon().getLoss().equals(" ")) {
            int ionPos = ion.getIonPos();
            Color color = intensityToColor(ion.getRelIntensity());
            g.setColor(color);
            int charge = ion.getIon().getCharge();
            if (ionPos > 0) {
              if (ion.getPeptide() == 1 && incPep1) {
                // The bracket stands at the boundary after ionPos residues. C-terminal series are
                // drawn above the sequence with a hook to the right; N-terminal series are drawn
                // below with a hook to the left. Each charge level moves the bracket 0.6 line
                // heights further from the sequence.
                int linePos = metrics.stringWidth(pep1.substring(0, ionPos)) + pep1Pos;
                char type = ion.getIon().getType();
                if (type == 'y' || type == 'x' || type == 'z'  || type == 'v'  || type == 'w') {
                  drawThickLine(linePos,  pep1Top -  (int)(0.6*(0.4 + charge)*textHeight), linePos, pep1Top - (int)(0.6*(1 + charge)*textHeight),g);
                  drawThickLine(linePos, pep1Top -  (int)(0.6*(1 + charge)*textHeight), linePos + (int)(metrics.stringWidth(pep1.substring(ionPos, ionPos + 1)) * 0.3), pep1Top - (int)(0.6*(1 + charge)*textHeight), g);                  
                } else {
                  if (type == 'a' || type == 'b' || type == 'c') {
                    drawThickLine(linePos, pep1Top + (int)((0.6 * charge + 0.2)*textHeight), linePos, pep1Top + (int)((0.6 * charge - 0.2)*textHeight), g);
                    drawThickLine(linePos, pep1Top + (int)((0.6 * charge + 0.2)*textHeight), linePos - (int)(metrics.stringWidth(pep1.substring(ionPos - 1, ionPos)) * 0.3), pep1Top + (int)((0.6 * charge + 0.2)*textHeight), g);
                  }
                }
              }
              if (ion.getPeptide() == 2 && incPep2) {
                int linePos = metrics.stringWidth(pep2.substring(0, ionPos)) + pep2Pos;
                char type = ion.getIon().getType();
                if (type == 'y' || type == 'x' || type == 'z' || type == 'v' || type == 'w') {
                  drawThickLine(linePos, pep2Top - (int)(0.6*(0.4 + charge)*textHeight), linePos, pep2Top - (int)(0.6*(1 +charge)*textHeight),g);
                  drawThickLine(linePos, pep2Top - (int)(0.6*(1 + charge)*textHeight), linePos + (int)(metrics.stringWidth(pep2.substring(ionPos, ionPos + 1)) * 0.3), pep2Top - (int)(0.6*(1 + charge)*textHeight), g);
                } else {
                  if (type == 'a' || type == 'b' || type == 'c') {
                    drawThickLine(linePos, pep2Top + (int)((0.6 * charge + 0.2)*textHeight), linePos, pep2Top + (int)((0.6 * charge - 0.2)*textHeight), g);
                    drawThickLine(linePos, pep2Top + (int)((0.6 * charge + 0.2)*textHeight), linePos - (int)(metrics.stringWidth(pep2.substring(ionPos - 1, ionPos)) * 0.3), pep2Top + (int)((0.6 * charge + 0.2)*textHeight), g);
                  }
                }
              }
            }           
          }          
        }
        g.setColor(Color.black);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        // Charge labels to the right mark each bracket row above and below both peptides, at the
        // heights the brackets use.
        for (int i = 1; i <= maxCharge; i++){
          g.drawString(i + "+", boxwidth + leftBorder + 20, pep1Top -  (int)(0.6*(0.4 + i)*textHeight));
          g.drawString(i + "+", boxwidth + leftBorder + 20, pep1Top + (int)((0.6 * i + 0.2)*textHeight));
          g.drawString(i + "+", boxwidth + leftBorder + 20, pep2Top -  (int)(0.6*(0.4 + i)*textHeight));
          g.drawString(i + "+", boxwidth + leftBorder + 20, pep2Top + (int)((0.6 * i + 0.2)*textHeight));
        }
        //Colour scale below View to show intensities
        metrics = g.getFontMetrics();
        // Colour bar 180 px wide, centred on the preferred width and placed below the map, with a
        // sample every pixel from 0 to 179/180, followed by the 0% and 100% captions.
        int scaleTop = topBorder + ((4*maxCharge*textHeight) + 12);
        leftBorder = (((int)getPreferredSize().getWidth() - 180) / 2);
        for (int i = 0; i < 180; i++) {
          g.setColor(intensityToColor(i / 180.0));
          g.drawLine(leftBorder + i, scaleTop, leftBorder + i, scaleTop - 12);
        }
        scaleTop += metrics.getHeight();
        g.setColor(Color.black);
        g.drawString("0%", leftBorder, scaleTop);
        g.drawString("rel. intensity", leftBorder + 90 - metrics.stringWidth("rel. intensity")/2, scaleTop);
        g.drawString("100%", leftBorder + 180 - metrics.stringWidth("100%"), scaleTop);
      }
      
    }
    
    /**
     * Maps 0–1 onto two linear ramps: dark blue (0,0,155) to green (54,200,26) up to 0.1, then
     * green to red (255,0,0) up to 1. At 0.55 the fraction is 0.5, giving (154,100,13). Values
     * outside 0–1 give black.
     */
    private Color intensityToColor(double intensity) {
      Color color = new Color(0,0,0);
      if (intensity >= 0 && intensity <= 1) {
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
        int red, green, blue;
        if (intensity < colorPos) {
          red = (int)((intensity/colorPos) * (red1 - red0) + red0);
          green = (int)((intensity/colorPos) * (green1 - green0) + green0);
          blue = (int)((intensity/colorPos) * (blue1 - blue0) + blue0);          
        } else {
          red = (int)(((intensity - colorPos)/(1 - colorPos)) * (red2 - red1) + red1);
          green = (int)(((intensity - colorPos)/(1 - colorPos)) * (green2 - green1) + green1);
          blue = (int)(((intensity - colorPos)/(1 - colorPos)) * (blue2 - blue1) + blue1);
        }
        color = new Color(red, green, blue);
      }
      return color;
    }    
  }
  
  /**
   * Table of theoretical fragment masses for one chosen N-terminal and one chosen C-terminal
   * series, with their water and ammonia losses, for each charge and each peptide. Identified
   * masses are coloured blue, and a mass search highlights matching cells in orange and steps
   * through them.
   */
  private class FragmentationTablePanel extends JPanel {
    
    private static final long serialVersionUID = 6915622549267792262L;
    
    private TableRowSorter<FragmentModel> sorter;
    private JTable table;
    /**
     * The model starts with b and y; the constructor below then applies the first series enabled
     * in Settings.
     */
    private FragmentModel model = new FragmentModel('b','y');
    private ButtonGroup nGroup, cGroup;
    private JButton print = new JButton("Print table");
    private JButton search = new JButton("Find");
    private String[] entries = {"Da", "ppm", "%"};
    private JComboBox<String> comboBox = new JComboBox<String>(entries);   
    private JRadioButton aRadio = new JRadioButton("a");
    private JRadioButton bRadio = new JRadioButton("b");
    private JRadioButton cRadio = new JRadioButton("c");
    private JRadioButton xRadio = new JRadioButton("x");
    private JRadioButton yRadio = new JRadioButton("y");
    private JRadioButton zRadio = new JRadioButton("z");
    private JRadioButton wRadio = new JRadioButton("z'");
    private JRadioButton vRadio = new JRadioButton("z''");
    private JTextField searchMass = new JTextField(10);
    private JTextField precisionMass = new JTextField(10);
    /**
     * Mass and tolerance of the last search. -1 means no search yet, so the first Find always
     * takes the new-search branch.
     */
    private double showMass = -1;
    private double showPrecision = -1;
    /**
     * gotoRow indexes the list of highlighted cells; focusedRow is the table row scrolled to last.
     */
    private int gotoRow = 0;
    private int focusedRow = 0;
    
    public void setEnableARadio(boolean enable) {
      aRadio.setEnabled(enable);
    }
    public void setEnableBRadio(boolean enable) {
      bRadio.setEnabled(enable);
    }
    public void setEnableCRadio(boolean enable) {
      cRadio.setEnabled(enable);
    }
    public void setEnableXRadio(boolean enable) {
      xRadio.setEnabled(enable);
    }
    public void setEnableYRadio(boolean enable) {
      yRadio.setEnabled(enable);
    }
    public void setEnableZRadio(boolean enable) {
      zRadio.setEnabled(enable);
    }
    public void setEnableWRadio(boolean enable) {
      wRadio.setEnabled(enable);
    }
    public void setEnableVRadio(boolean enable) {
      vRadio.setEnabled(enable);
    }
    
    public FragmentationTablePanel() {
      // The unit box starts on Da when the MS2 unit setting is false and on ppm when it is true.
      if (!Settings.getMS2Unit()) {
        comboBox.setSelectedIndex(0);
      } else {
        comboBox.setSelectedIndex(1);        
      }
      setBorder(BorderFactory.createTitledBorder("Fragmentation Table"));
      // Shared by the a, b and c buttons. The action command's first letter becomes the N-terminal
      // type, the rows are rebuilt, the current search is run again, and the three left headers
      // are renamed to match.
      ActionListener nListener = new ActionListener() {      
        public void actionPerformed(ActionEvent event) {
          char type = event.getActionCommand().charAt(0);        
          model.setNType(type);
          model.setFragmentIon(printPanel.getResult(), printPanel.getLinkPos());
          try {
            double mass = Double.parseDouble(searchMass.getText());
            double precision = Double.parseDouble(precisionMass.getText());
            model.findMass(mass,precision);
          } catch (NumberFormatException e) {
            model.findMass(0.0, 0.0);
            table.repaint();
          }
          String typeString = IonType.getIonString(type);
          table.getColumnModel().getColumn(0).setHeaderValue(typeString + "");
          table.getColumnModel().getColumn(1).setHeaderValue(typeString + "-H2O");
          table.getColumnModel().getColumn(2).setHeaderValue(typeString + "-NH3");
          table.getTableHeader().resizeAndRepaint();
        }      
      };
      // Same steps as nListener, for the C-terminal buttons and columns 4 to 6.
      ActionListener cListener = new ActionListener() {      
        public void actionPerformed(ActionEvent event) {
          char type =event.getActionCommand().charAt(0);        
          model.setCType(type);
          model.setFragmentIon(printPanel.getResult(),printPanel.getLinkPos());
          try {
            double mass = Double.parseDouble(searchMass.getText());
            double precision = Double.parseDouble(precisionMass.getText());
            model.findMass(mass,precision);
          } catch (NumberFormatException e) {
            model.findMass(0.0, 0.0);
            table.repaint();
          }
          String typeString = IonType.getIonString(type);
          table.getColumnModel().getColumn(4).setHeaderValue(typeString + "");
          table.getColumnModel().getColumn(5).setHeaderValue(typeString + "-H2O");
          table.getColumnModel().getColumn(6).setHeaderValue(typeString + "-NH3");
          table.getTableHeader().resizeAndRepaint();
        }      
      };
      print.addActionListener(new ActionListener() {      
        public void actionPerformed(ActionEvent event) {
          try {
            table.print();
          } catch (PrinterException e) {
            MessageWindow.showMessageDialog("Error printing table. " + e, "Error", JOptionPane.ERROR_MESSAGE);
          }
        }        
      });
      searchMass.addActionListener(new ActionListener() {      
        public void actionPerformed(ActionEvent event) {          
          // After Enter in either search field, Find becomes the root pane's default button.
          thisFrame.getRootPane().setDefaultButton(search);         
        }        
      });
      precisionMass.addActionListener(new ActionListener() {      
        public void actionPerformed(ActionEvent event) {          
          thisFrame.getRootPane().setDefaultButton(search);         
        }        
      });
      // A new mass or tolerance highlights the matches and scrolls to the first. Pressing Find
      // again with the same values moves to the next match in a different row; at the end it beeps
      // and returns to the first match.
      search.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          try {
            double mass = Double.parseDouble(searchMass.getText());
            double precision = Double.parseDouble(precisionMass.getText());
            model.findMass(mass,precision);
            if (showMass == mass && showPrecision == precision) {
              int newFocus;
              do {
                gotoRow++;
                newFocus = gotoCell(gotoRow);
                if (newFocus == -1) {
                  newFocus = gotoCell(0);
                  gotoRow = 0;
                  Toolkit.getDefaultToolkit().beep();
                }                
              } while (gotoRow != 0 && newFocus == focusedRow);              
              focusedRow = newFocus;
            } else {
              table.repaint();              
              showMass = mass;
              showPrecision = precision;
              gotoRow = 0;
              focusedRow = gotoCell(gotoRow);
            }            
          } catch (NumberFormatException e) {
            model.findMass(0.0, 0.0);
            table.repaint();
          }
        }
      });     
      // The first letter of each command is passed to setNType or setCType; w and v stand for the
      // z' and z'' series.
      aRadio.setActionCommand ("a");
      bRadio.setActionCommand ("b");
      cRadio.setActionCommand ("c");
      xRadio.setActionCommand ("x");
      yRadio.setActionCommand ("y");
      zRadio.setActionCommand ("z");
      wRadio.setActionCommand ("w");
      vRadio.setActionCommand ("v");
      aRadio.addActionListener(nListener);
      bRadio.addActionListener(nListener);
      cRadio.addActionListener(nListener);
      xRadio.addActionListener(cListener);
      yRadio.addActionListener(cListener);
      zRadio.addActionListener(cListener);
      wRadio.addActionListener(cListener);
      vRadio.addActionListener(cListener);
      String ionType = Settings.getIonType();
      aRadio.setEnabled(ionType.contains("a"));
      bRadio.setEnabled(ionType.contains("b"));
      cRadio.setEnabled(ionType.contains("c"));
      xRadio.setEnabled(ionType.contains("x"));
      yRadio.setEnabled(ionType.contains("y"));
      zRadio.setEnabled(ionType.contains("z"));
      wRadio.setEnabled(ionType.contains("w"));
      vRadio.setEnabled(ionType.contains("v"));
      bRadio.setSelected(true);
      yRadio.setSelected(true);
      nGroup = new ButtonGroup();
      nGroup.add(aRadio);
      nGroup.add(bRadio);
      nGroup.add(cRadio);
      cGroup = new ButtonGroup();
      cGroup.add(xRadio);
      cGroup.add(yRadio);
      cGroup.add(zRadio);
      cGroup.add(wRadio);
      cGroup.add(vRadio);      
      // Table with a tooltip showing the raw cell value. Its renderers are shared and set up again
      // for each cell.
      table = new JTable(model) {       
        public String getToolTipText(MouseEvent e) {
          String tip = null;
          int rowIndex = rowAtPoint(e.getPoint());
          int colIndex = columnAtPoint(e.getPoint());
          tip = String.valueOf(getValueAt(rowIndex, colIndex));         
          return tip;
        }       
        DefaultTableCellRenderer renderRight = new DefaultTableCellRenderer();
        DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();
        DefaultTableCellRenderer renderLeft = new DefaultTableCellRenderer();
        DefaultTableCellRenderer renderBlue = new DefaultTableCellRenderer();
        {
          renderRight.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
          renderRight.setOpaque(true);
          renderCenter.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
          renderCenter.setBackground(Color.white);
          renderLeft.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
          renderBlue.setForeground(Color.blue);
        }
        // One right-aligned renderer serves every cell but column 3. Each call sets its foreground
        // from renderColor and its background to white, or orange when the cell is in
        // renderHighlight.
        @Override
        public TableCellRenderer getCellRenderer(int row, int col) {
          Color color = getColor(row, col);          
          renderRight.setBackground(Color.white);
          renderRight.setForeground(color);
          for (int i = 0; i < renderHighlight.size(); i++) {
            java.awt.Point cell = renderHighlight.get(i);
            int thisRow = (int)cell.getX();
            int thisCol = (int)cell.getY();
            if (row == thisRow && col == thisCol) {
              renderRight.setBackground(Color.orange);
            }
          }
          if (col == 3) {
            return renderCenter;
          } else {
            return renderRight;
          }
        }
      };      
      table.getColumnModel().getColumn(0).setMaxWidth(100);
      table.getColumnModel().getColumn(1).setMaxWidth(100);
      table.getColumnModel().getColumn(2).setMaxWidth(100);
      table.getColumnModel().getColumn(3).setMaxWidth(70);        
      table.getColumnModel().getColumn(4).setMaxWidth(100);
      table.getColumnModel().getColumn(5).setMaxWidth(100);
      table.getColumnModel().getColumn(6).setMaxWidth(100);        
      table.setRowSorter(sorter);
      // Default series: b before a before c, and y before x before z. A blank type means no series
      // of that kind is chosen, and those columns stay empty.
      if (ionType.contains("b")) {
          model.setNType('b');
        } else {
          if (ionType.contains("a")) {
            model.setNType('a');
          } else {
            if (ionType.contains("c")) {
              model.setNType('c');
            } else {
              model.setNType(' ');
            }
          }
        }
      if (ionType.contains("y")) {
          model.setCType('y');
        } else {
          if (ionType.contains("x")) {
            model.setCType('x');
          } else {
            if (ionType.contains("z")) {
              model.setCType('z');
            } else {
              model.setCType(' ');
            }
          }
        }
      // Builds the rows now, so this constructor must run after printPanel has its result and
      // identified ions.
      model.setFragmentIon(printPanel.getResult(), printPanel.getLinkPos());
      // The search tolerance starts at the MS2 precision from Settings.
      precisionMass.setText(String.valueOf(Settings.getPrecisionMS2()));
      setLayout(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();      
      gc.weightx = 0; gc.weighty = 0;
      gc.anchor = gc.CENTER;      
      gc.insets = new Insets(0,7,0,7);
      // Radio buttons take a 2×4 block: a, b, c and z' above x, y, z and z''. The search fields
      // and buttons span both rows to the right, and the table fills the width below.
      gc.gridy = 0; gc.gridx = 0;
      add(aRadio, gc);
      gc.gridx = 1;
      add(bRadio, gc);
      gc.gridx = 2;
      add(cRadio, gc);
      gc.gridx = 3;
      add(wRadio, gc);
      gc.gridy = 1; gc.gridx = 0;
      add(xRadio, gc);
      gc.gridx = 1;      
      add(yRadio, gc);
      gc.gridx = 2;
      add(zRadio, gc);
      gc.gridx = 3;
      add(vRadio, gc);
      gc.insets = new Insets(2,2,2,2);
      gc.gridheight = 2;
      gc.weightx = 1;
      gc.gridy = 0;
      gc.weightx = 5;
      gc.gridx = 4;
      gc.fill = gc.HORIZONTAL;
      add(searchMass, gc);
      gc.fill = gc.NONE;
      gc.gridx = 5;
      gc.weightx = 0;
      add(new JLabel("+/-"),gc);
      gc.weightx = 5;
      gc.gridx = 6;
      gc.fill = gc.HORIZONTAL;
      add(precisionMass, gc);
      gc.fill = gc.NONE;      
      gc.gridx = 7;
      gc.weightx = 0;
      add(comboBox,gc);
      gc.weightx = 0.1;
      gc.gridx = 8;
      add(Box.createGlue(), gc);
      gc.weightx = 1.0;
      gc.gridx = 9;
      add(search, gc);
      gc.weightx = 0;
      gc.gridx = 10;
      add(print, gc);
      gc.gridheight = 1;
      gc.insets = new Insets(0,0,0,0);
      gc.gridheight = 1;
      gc.weighty = 1;
      gc.gridx = 0;
      gc.gridy = 11;
      gc.fill = gc.BOTH;
      gc.gridwidth = 12;
      add(new JScrollPane(table), gc);
      setVisible(true);
    }
    
    /**
     * Scrolls to the row of the highlighted cell at this index and returns that row. Vector.get
     * throws ArrayIndexOutOfBoundsException past the end, which becomes -1. For the first match
     * the table first scrolls to the top.
     */
    private int gotoCell(int row) {
      try {
        int gotoRow = (int)renderHighlight.get(row).getX();
        if (row == 0) {
          table.scrollRectToVisible(table.getCellRect(0,0,true));
        }
        table.scrollRectToVisible(table.getCellRect(gotoRow,0,true));
        return gotoRow;
      } catch (ArrayIndexOutOfBoundsException e) {
        return -1;
      }      
    }
    
    /**
     * Colours per row and column. A row without an entry is drawn black.
     */
    private Color getColor(int row, int col) {
      try {
        return renderColor.get(row)[col];
      } catch (ArrayIndexOutOfBoundsException e) {
        return Color.black;
      }
      
    }
    
    /**
     * One colour array per table row, filled in step with fragmentVector by setFragmentIon.
     */
    private Vector <Color[]> renderColor = new Vector<Color[]>();
    /**
     * Highlighted cells, each stored as a Point with x the row and y the column.
     */
    private Vector <java.awt.Point> renderHighlight = new Vector<java.awt.Point>();
    
    private class FragmentModel implements TableModel {
      
      private Vector<Fragment> fragmentVector = new Vector<Fragment>();
      private Vector<TableModelListener> listeners = new Vector<TableModelListener>();
      private char nType, cType;
      
      /**
       * Changes the type and selects the matching radio button. Any other character, including the
       * blank, leaves all three unselected.
       */
      public void setNType (char nType) {
        FragmentationTablePanel.this.aRadio.setSelected(false);
        FragmentationTablePanel.this.bRadio.setSelected(false);
        FragmentationTablePanel.this.cRadio.setSelected(false);
        this.nType = nType;
        switch(nType) {
        case 'a':
          FragmentationTablePanel.this.aRadio.setSelected(true); break;
        case 'b':
          FragmentationTablePanel.this.bRadio.setSelected(true); break;
        case 'c': 
          FragmentationTablePanel.this.cRadio.setSelected(true);
        }
      }
      
      public void setCType (char cType) {
        FragmentationTablePanel.this.xRadio.setSelected(false);
        FragmentationTablePanel.this.yRadio.setSelected(false);
        FragmentationTablePanel.this.zRadio.setSelected(false);
        FragmentationTablePanel.this.wRadio.setSelected(false);
        FragmentationTablePanel.this.vRadio.setSelected(false);
        this.cType = cType;
        switch(cType) {
        case 'x':
          FragmentationTablePanel.this.xRadio.setSelected(true); break;
        case 'y':
          FragmentationTablePanel.this.yRadio.setSelected(true); break;
        case 'z': 
          FragmentationTablePanel.this.zRadio.setSelected(true); break;
        case 'w': 
          FragmentationTablePanel.this.wRadio.setSelected(true); break;
        case 'v': 
          FragmentationTablePanel.this.vRadio.setSelected(true);
        }
      }      
      
      private FragmentModel(char nType, char cType) {
        this.nType = nType;
        this.cType = cType;
      }
      
      /**
       * Tolerance in Da: the value itself for Da, value × mass / 1,000,000 for ppm, value × mass /
       * 100 for %. A search for 1000 at 10 ppm allows 0.01 Da. Matches must be strictly closer
       * than that.
       */
      private void findMass(double mass, double precision) {
        renderHighlight.clear();
        double maxDev;
        switch (comboBox.getSelectedIndex()) {
        case 0: maxDev = precision; break;
        case 1: maxDev = (precision * mass / 1000000); break;
        case 2: maxDev = (precision * mass / 100); break;
        default: maxDev = precision;
        }
        for (int i = 0; i < fragmentVector.size(); i++) {
          try {
            // Columns 0–2 and 4–6 are compared; the residue column is not. Header rows and blank
            // cells fail to parse and are skipped.
            double entry = Double.parseDouble(fragmentVector.get(i).getNIon());
            if (Math.abs(mass - entry) < maxDev) {
              renderHighlight.add(new java.awt.Point(i,0));
            }
          } catch (NumberFormatException e) {
            //Don't compare mass to e.g. " Peptide x"                       
          }
          try {
            double entry = Double.parseDouble(fragmentVector.get(i).getNH2O());
            if (Math.abs(mass - entry) < maxDev) {
              renderHighlight.add(new java.awt.Point(i,1));
            }
          } catch (NumberFormatException e) {
            //Don't compare mass to e.g. " Peptide x"                       
          }          
          try {
            double entry = Double.parseDouble(fragmentVector.get(i).getNNH3());
            if (Math.abs(mass - entry) < maxDev) {
              renderHighlight.add(new java.awt.Point(i,2));
            }
          } catch (NumberFormatException e) {
            //Don't compare mass to e.g. " Peptide x"                       
          }
          try {
            double entry = Double.parseDouble(fragmentVector.get(i).getCIon());
            if (Math.abs(mass - entry) < maxDev) {
              renderHighlight.add(new java.awt.Point(i,4));
            }
          } catch (NumberFormatException e) {
            //Don't compare mass to e.g. " Peptide x"                       
          }
          try {
            double entry = Double.parseDouble(fragmentVector.get(i).getCH2O());
            if (Math.abs(mass - entry) < maxDev) {
              renderHighlight.add(new java.awt.Point(i,5));
            }
          } catch (NumberFormatException e) {
            //Don't compare mass to e.g. " Peptide x"                       
          }
          try {
            double entry = Double.parseDouble(fragmentVector.get(i).getCNH3());
            if (Math.abs(mass - entry) < maxDev) {
              renderHighlight.add(new java.awt.Point(i,6));
            }
          } catch (NumberFormatException e){
            //Don't compare mass to e.g. " Peptide x"                       
          }          
        }
      }
      
      /**
       * Rebuilds every row. For each peptide there is a title row, and for each charge from 1 to
       * the spectrum charge there is a charge row, a blank row, one row per inner residue and a
       * closing blank row. Listeners are notified at the end so the table asks again for all rows.
       */
      private void setFragmentIon(Result result, LinkPositions linkPos) {
        renderColor.clear();
        Spectrum spec = result.getSpectrum();
        Candidate cand = result.getCandidate();
        cand.refresh();
        Peptide pep = cand.getPeptide(true);
        // Default colours: black for the ion columns and the residue, grey for the loss columns.
        // When the loss setting is 3, the loss columns are black as well.
        Color[] standard = {Color.black, Color.gray, Color.gray, Color.black, Color.black, Color.gray, Color.gray};
        if (Settings.getLossSetting() == 3) {
          standard[1] = Color.black;
          standard[2] = Color.black;
          standard[5] = Color.black;
          standard[6] = Color.black;
        }
        // Residue rows take a fresh copy so their blue marks do not leak into the shared default
        // array, which the title and blank rows use.
        Color[] color = standard.clone();
        fragmentVector.clear();
        fragmentVector.add(new Fragment("Peptide: " + cand.getPep1Letter()));
        renderColor.add(standard);
        for (int z = 1; z <= spec.getCharge(); z++) {
          fragmentVector.add(new Fragment("Charge: +" + z));
          fragmentVector.add(new Fragment(""));
          renderColor.add(standard);
          renderColor.add(standard);          
          // Residue rows run from index 1 to length-2. For a length of 8 that is i = 1…6.
          // N-terminal ions use position i for i up to 5, and C-terminal ions use position
          // length-1-i for i from 2, which is 5 down to 1.
          for (int i = 1; i < pep.getSequence().length() - 1; i++) {
            String nIon = "";
            String nH2O = ""; 
            String nNH3 = "";
            String cIon = "";
            String cH2O = "";
            String cNH3 = "";
            if (i < pep.getSequence().length() - 2 && nType != ' ') {
              Ion ion = cand.getIon(nType, i, true, linkPos.getIntPos1(), z);
              nIon = Core.doubleToString(ion.getRealMass(), Settings.getDigitsMSMS());
              nH2O = Core.doubleToString(ion.waterloss().getRealMass(), Settings.getDigitsMSMS());
              nNH3 = Core.doubleToString(ion.amineloss().getRealMass(), Settings.getDigitsMSMS());
              Vector<IdentifiedIon> identified = printPanel.getIdentified();
              // A match with the plain ion turns its cell blue and its loss cells black. A match
              // with the water or ammonia loss turns that loss cell blue. Matching uses
              // Ion.equals.
              for (int j = 0; j < identified.size(); j++) {
                if (identified.get(j).getIon().equals(ion)) {
                  color[0] = Color.blue; color[1] = Color.black; color[2] = Color.black;
                }
                if (identified.get(j).getIon().equals(ion.waterloss())) {
                  color[1] = Color.blue;
                }
                if (identified.get(j).getIon().equals(ion.amineloss())) {
                  color[2] = Color.blue;
                }
              }
            }
            if (i > 1 && cType != ' ') {
              Ion ion = cand.getIon(cType, pep.getSequence().length() - 1 - i, true, linkPos.getIntPos1(), z);
              cIon = Core.doubleToString(ion.getRealMass(), Settings.getDigitsMSMS());
              cH2O = Core.doubleToString(ion.waterloss().getRealMass(), Settings.getDigitsMSMS());
              cNH3 = Core.doubleToString(ion.amineloss().getRealMass(), Settings.getDigitsMSMS());
              Vector<IdentifiedIon> identified = printPanel.getIdentified();
              for (int j = 0; j < identified.size(); j++) {
                if (identified.get(j).getIon().equals(ion)) {
                  color[4] = Color.blue; color[5] = Color.black; color[6] = Color.black;
                }
                if (identified.get(j).getIon().equals(ion.waterloss())) {
                  color[5] = Color.blue;
                }
                if (identified.get(j).getIon().equals(ion.amineloss())) {
                  color[6] = Color.blue;
                }
              }
            }
            char aa = pep.getSequence().charAt(i);
            fragmentVector.add(new Fragment(aa, nIon, nH2O, nNH3, cIon, cH2O, cNH3));
            renderColor.add(color);
            color = standard.clone();
          }
          fragmentVector.add(new Fragment(""));
          renderColor.add(standard);
        }
        // Second peptide, built the same way with false and the second link position.
        pep = cand.getPeptide(false);
        fragmentVector.add(new Fragment("Peptide: " + cand.getPep2Letter()));
        renderColor.add(standard);
        for (int z = 1; z <= spec.getCharge(); z++) {
          fragmentVector.add(new Fragment("Charge: +" + z));
          fragmentVector.add(new Fragment(""));
          renderColor.add(standard);
          renderColor.add(standard);
          for (int i = 1; i < pep.getSequence().length() - 1; i++) {
            String nIon = "";
            String nH2O = ""; 
            String nNH3 = "";
            String cIon = "";
            String cH2O = "";
            String cNH3 = "";
            if (i < pep.getSequence().length() - 2 && nType != ' ') {
              Ion ion = cand.getIon(nType, i, false, linkPos.getIntPos2(), z);
              nIon = Core.doubleToString(ion.getRealMass(), Settings.getDigitsMSMS());
              nH2O = Core.doubleToString(ion.waterloss().getRealMass(), Settings.getDigitsMSMS());
              nNH3 = Core.doubleToString(ion.amineloss().getRealMass(), Settings.getDigitsMSMS());
              Vector<IdentifiedIon> identified = printPanel.getIdentified();
              for (int j = 0; j < identified.size(); j++) {
                if (identified.get(j).getIon().equals(ion)) {
                  color[0] = Color.blue; color[1] = Color.black; color[2] = Color.black;
                }
                if (identified.get(j).getIon().equals(ion.waterloss())) {
                  color[1] = Color.blue;
                }
                if (identified.get(j).getIon().equals(ion.amineloss())) {
                  color[2] = Color.blue;
                }
              }
            }
            if (i > 1 && cType != ' ') {
              Ion ion = cand.getIon(cType, pep.getSequence().length() - 1 - i, false, linkPos.getIntPos2(), z);
              cIon = Core.doubleToString(ion.getRealMass(), Settings.getDigitsMSMS());
              cH2O = Core.doubleToString(ion.waterloss().getRealMass(), Settings.getDigitsMSMS());
              cNH3 = Core.doubleToString(ion.amineloss().getRealMass(), Settings.getDigitsMSMS());
              Vector<IdentifiedIon> identified = printPanel.getIdentified();
              for (int j = 0; j < identified.size(); j++) {
                if (identified.get(j).getIon().equals(ion)) {
                  color[4] = Color.blue; color[5] = Color.black; color[6] = Color.black;
                }
                if (identified.get(j).getIon().equals(ion.waterloss())) {
                  color[5] = Color.blue;
                }
                if (identified.get(j).getIon().equals(ion.amineloss())) {
                  color[6] = Color.blue;
                }
              }
            }
            char aa = pep.getSequence().charAt(i);
            fragmentVector.add(new Fragment(aa, nIon, nH2O, nNH3, cIon, cH2O, cNH3));
            renderColor.add(color);
            color = standard.clone();
          }
          fragmentVector.add(new Fragment(""));
          renderColor.add(standard);
        }
        // A TableModelEvent built from just the source tells listeners that all rows may have
        // changed, so the JTable reads the row count and values again.
        TableModelEvent e = new TableModelEvent(this);
        int n = listeners.size();
        for (int i = 0; i < n; i++){
          listeners.get(i).tableChanged(e);
        }
      }
      
      @Override
      public int getColumnCount() {       
        return 7;
      }
      
      @Override
      public int getRowCount() {     
        return fragmentVector.size();
      }
      
      /**
       * Names built from the raw type letters. The radio listeners replace the visible headers
       * with IonType.getIonString names.
       */
      @Override
      public String getColumnName(int column) {
        switch (column) {
        case 0: return nType + "";
        case 1: return nType + "-H2O";
        case 2: return nType + "-NH3";
        case 3: return "AA";
        case 4: return cType + "";
        case 5: return cType + "-H2O";
        case 6: return cType + "-NH3";
        default: return null;
        }        
      }
      
      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        Fragment fragment = fragmentVector.get(rowIndex);
        switch (columnIndex){
        case 0: return fragment.getNIon();
        case 1: return fragment.getNH2O();
        case 2: return fragment.getNNH3();
        case 3: return fragment.getAA();
        case 4: return fragment.getCIon();
        case 5: return fragment.getCH2O();
        case 6: return fragment.getCNH3();
        default: return null;
        }      
      }
      
      @Override
      public Class getColumnClass(int columnIndex) {
        switch(columnIndex){
        
        case 0: return String.class;
        case 1: return String.class;
        case 2: return String.class;
        case 3: return char.class;
        case 4: return String.class;
        case 5: return String.class;
        case 6: return String.class;
        
        default : return null;
        }     
      }
      
      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {    
        return false;
      }
      
      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      }
      @Override
      public void addTableModelListener(TableModelListener l) {
        listeners.add(l);          
      }
      @Override
      public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
      }   
      
      private class Fragment {
        
        private String nIon;
        private String nH2O;
        private String nNH3;
        private String cIon;
        private String cH2O;
        private String cNH3;
        private char aa;
        
        private Fragment(char aa, String nIon, String nH2O, String nNH3, String cIon, String cH2O, String cNH3) {
          this.aa = aa;
          this.nIon = nIon;
          this.nH2O = nH2O;
          this.nNH3 = nNH3;
          this.cIon = cIon;
          this.cH2O = cH2O;
          this.cNH3 = cNH3;
        }
        /**
         * Title or blank row: the text goes in the first column and all other cells are empty.
         */
        private Fragment(String text) {
          this.aa = ' ';
          this.nIon = text;
          this.nH2O = "";
          this.nNH3 = "";
          this.cIon = "";
          this.cH2O = "";
          this.cNH3 = "";
        }
        
        public String getNIon () {
          return nIon;
        }
        
        public String getNH2O () {
          return nH2O;
        }
        
        public String getNNH3 () {
          return nNH3;
        }
        
        public String getCIon () {
          return cIon;
        }
        
        public String getCH2O () {
          return cH2O;
        }
        
        public String getCNH3 () {
          return cNH3;
        }
        
        public char getAA () {
          return aa;
        }      
      }      
    }   
  }
   
  /**
   * Sortable, filterable table of the identified ions, with a mass search that highlights matching
   * rows and steps through them.
   */
  private class IdentifiedPanel extends JPanel {
    
    private static final long serialVersionUID = 6915622549267792262L;
    
    private TableRowSorter<IdentifiedModel> sorter;
    private JTable table;
    private IdentifiedModel model = new IdentifiedModel();
    private JButton print = new JButton("Print table");
    private JTextField filterText = new JTextField(10);
    private String[] entries = {"Da", "ppm", "%"};
    private JComboBox<String> comboBox = new JComboBox<String>(entries);    
    private JButton search = new JButton("Find");
    private JTextField searchMass = new JTextField(10);
    private JTextField precisionMass = new JTextField(10);
    private double showMass = -1;
    private double showPrecision = -1;
    private int gotoRow = 0;
    private int focusedRow = 0;
    
    public IdentifiedPanel() {  
      setBorder(BorderFactory.createTitledBorder("Identified Fragment Ions"));
      if (!Settings.getMS2Unit()) {
        comboBox.setSelectedIndex(0);
      } else {
        comboBox.setSelectedIndex(1);        
      }
      // Sorted by intensity, highest first, when the table opens.
      sorter = new TableRowSorter<IdentifiedModel>(model);
      List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();      
      sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
      sorter.setSortKeys(sortKeys);     
      table = new JTable(model) {        
        public String getToolTipText(MouseEvent e) {
          String tip = null;
          int rowIndex = rowAtPoint(e.getPoint());
          int colIndex = columnAtPoint(e.getPoint());
          tip = String.valueOf(getValueAt(rowIndex, colIndex));         
          return tip;
        }       
        DefaultTableCellRenderer renderRight = new DefaultTableCellRenderer();
        DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();
        DefaultTableCellRenderer renderLeft = new DefaultTableCellRenderer();      
        {
          renderRight.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
          renderCenter.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
          renderLeft.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
          renderRight.setOpaque(true);
          renderCenter.setOpaque(true);
          renderLeft.setOpaque(true);
        }       
        @Override
        public TableCellRenderer getCellRenderer(int row, int col) {
          // Highlights are computed again from the search fields every time a cell is rendered, so
          // they follow the typed values on each repaint even before Find is pressed.
          boolean highLight = false;
          try {
            double mass = Double.parseDouble(searchMass.getText());
            double precision = Double.parseDouble(precisionMass.getText());
            model.findMass(mass, precision);
          } catch (NumberFormatException e) {
            //do nothing
          }
          for (int i = 0; i < renderHighlight.size(); i++) {
            if (renderHighlight.get(i) == row) {
              highLight = true;
            }
          }
          // Type, charge, peptide and loss columns are centred; numeric columns are right-aligned.
          // Both get orange for highlighted rows and the default background otherwise.
          if (col == 5 || col == 6 || col == 7 || col == 8) {
            if (highLight) {
              renderCenter.setBackground(Color.ORANGE);
            } else {
              renderCenter.setBackground(new DefaultTableCellRenderer().getBackground());
            }
            return renderCenter;
          } else {
            if (highLight) {
              renderRight.setBackground(Color.ORANGE);
            } else {
              renderRight.setBackground(new DefaultTableCellRenderer().getBackground());
            }
            return renderRight;
          }         
        }
      };      
      // Maximum widths are set for columns 0 to 7 only, so the loss column takes the leftover
      // width.
      table.getColumnModel().getColumn(0).setMaxWidth(150);
      table.getColumnModel().getColumn(1).setMaxWidth(100);
      table.getColumnModel().getColumn(2).setMaxWidth(100);
      table.getColumnModel().getColumn(3).setMaxWidth(100);
      table.getColumnModel().getColumn(4).setMaxWidth(60);
      table.getColumnModel().getColumn(5).setMaxWidth(60);
      table.getColumnModel().getColumn(6).setMaxWidth(60);
      table.getColumnModel().getColumn(7).setMaxWidth(60);
      table.setRowSorter(sorter);
      print.addActionListener(new ActionListener() {  
        public void actionPerformed(ActionEvent event) {
          try {
            // Printing uses white alternate rows; the finally block restores the light grey even
            // when printing fails.
            UIManager.put("Table.alternateRowColor", new Color(255,255,255));
            table.print();
          } catch (PrinterException e) {
            MessageWindow.showMessageDialog("Error printing table. " + e, "Error", JOptionPane.ERROR_MESSAGE);
          } finally {
            UIManager.put("Table.alternateRowColor", new Color(240,240,240));
          }
        }        
      }); 
      // The identified-table search starts with a tolerance of 0.8.
      precisionMass.setText("0.8");
      // Every edit of the filter field applies a new row filter at once.
      filterText.getDocument().addDocumentListener(new DocumentListener () {
        
        public void changedUpdate(DocumentEvent event) {
          newFilter();
        }
        public void insertUpdate(DocumentEvent event) {
          newFilter();
        }
        public void removeUpdate(DocumentEvent event) {
          newFilter();
        }        
      });
      // Same new-search and next-match stepping as in the fragment table, over rows instead of
      // cells.
      search.addActionListener(new ActionListener() {  
        public void actionPerformed(ActionEvent event) {
          try {
            double mass = Double.parseDouble(searchMass.getText());
            double precision = Double.parseDouble(precisionMass.getText());
            model.findMass(mass, precision);  
            if (showMass == mass && showPrecision == precision) {
              int newFocus;
              do {
                gotoRow++;
                newFocus = gotoCell(gotoRow);
                if (newFocus == -1) {
                  newFocus = gotoCell(0);
                  gotoRow = 0;
                  Toolkit.getDefaultToolkit().beep();
                }                
              } while (gotoRow != 0 && (newFocus == focusedRow));              
              focusedRow = newFocus;
            } else {
              table.repaint();              
              showMass = mass;
              showPrecision = precision;
              gotoRow = 0;
              focusedRow = gotoCell(gotoRow);
            }            
          } catch (NumberFormatException e) {
            model.findMass(0.0, 0.0);
            table.repaint();
          }
        }        
      });      
      // Shows the identified ions from the first loadPrintPanel; itemStateChanged replaces them
      // after each reload.
      model.setIdentifiedIon(printPanel.getIdentified());
      setLayout(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();      
      gc.weightx = 0; gc.weighty = 0;
      gc.gridheight = 2;
      gc.anchor = gc.CENTER;
      gc.gridy = 0; gc.gridx = 0;
      gc.insets = new Insets(2,2,10,2);
      add(new JLabel("Filter for: "),gc);
      gc.gridx = 1;
      gc.weightx = 5;
      gc.fill = gc.HORIZONTAL;
      gc.insets = new Insets(2,2,10,2);
      add(filterText,gc);
      gc.fill = gc.NONE;
      gc.gridx = 2;
      gc.weightx = 1;
      add(Box.createGlue(), gc);      
      gc.weightx = 5;
      gc.gridx = 4;
      gc.fill = gc.HORIZONTAL;
      gc.insets = new Insets(2,2,10,2);
      add(searchMass, gc);
      gc.fill = gc.NONE;
      gc.gridx = 5;
      gc.weightx = 0;
      gc.insets = new Insets(2,2,10,2);
      add(new JLabel("+/-"),gc);
      gc.weightx = 5;
      gc.gridx = 6;
      gc.fill = gc.HORIZONTAL;
      gc.insets = new Insets(2,2,10,2);
      add(precisionMass, gc);
      gc.fill = gc.NONE;
      gc.gridx = 7;
      gc.weightx = 0;
      gc.insets = new Insets(2,2,10,2);
      add(comboBox,gc);
      gc.insets = new Insets(0,0,10,0);
      gc.weightx = 0.1;
      gc.gridx = 8;
      add(Box.createGlue(), gc);      
      gc.weightx = 1.0;
      gc.gridx = 9;
      add(search, gc);
      gc.weightx = 0;
      gc.gridx = 10;
      add(print, gc);
      gc.gridheight = 1;
      gc.insets = new Insets(0,0,0,0);
      gc.gridheight = 1;
      gc.weighty = 1;
      gc.gridx = 0;
      gc.gridy = 11;
      gc.fill = gc.BOTH;
      gc.gridwidth = 12;
      add(new JScrollPane(table), gc);
      setVisible(true);
    }   
    
    /**
     * Returns the row of the match at this index, or -1 past the end, scrolling to the top first
     * for the first match.
     */
    private int gotoCell(int row) {
      try {
        int gotoRow = renderHighlight.get(row);
        if (row == 0) {
          table.scrollRectToVisible(table.getCellRect(0,0,true));
        }
        table.scrollRectToVisible(table.getCellRect(gotoRow,0,true));
        return gotoRow;
      } catch (ArrayIndexOutOfBoundsException e) {
        return -1;
      }      
    }
    
    /**
     * Case-insensitive regular-expression filter across all columns. An empty field matches every
     * row. A pattern that does not compile leaves the previous filter in place.
     */
    private void newFilter() {
      RowFilter<IdentifiedModel,Object> rf = null;
      //If current expression doesn't parse, don't update.
      try {
        rf = RowFilter.regexFilter("(?i)" + filterText.getText());
      } catch (PatternSyntaxException e) {
        return;
      }
      sorter.setRowFilter(rf);
    }    
    /**
     * View row indices of matching ions. A row can appear more than once when several of its
     * values match.
     */
    private Vector<Integer> renderHighlight = new Vector<Integer>();
    
    /**
     * Read-only table model over the identified-ion vector. Numeric columns report Double or
     * Integer so that the sorter orders them by value.
     */
    private class IdentifiedModel implements TableModel {
      
      private Vector<IdentifiedIon> identifiedVector = new Vector<IdentifiedIon>();
      private Vector<TableModelListener> listeners = new Vector<TableModelListener>();
      
      /**
       * Uses the given vector itself and tells listeners that all rows changed.
       */
      public void setIdentifiedIon (Vector<IdentifiedIon> identified){
        this.identifiedVector = identified;
        TableModelEvent e = new TableModelEvent(this);
        int n = listeners.size();
        for (int i = 0; i < n; i++){
          listeners.get(i).tableChanged(e);
        }
      }
      
      /**
       * Tests one value against five fields of each ion: raw intensity, relative intensity (a
       * fraction, not percent), measured m/z, calculated mass and mass loss. Each field that
       * matches adds the row again. The tolerance units work as in the fragment table.
       */
      private void findMass(double mass, double precision) {
        renderHighlight.clear();
        double maxDev;
        switch (comboBox.getSelectedIndex()) {
        case 0: maxDev = precision; break;
        case 1: maxDev = (precision * mass / 1000000); break;
        case 2: maxDev = (precision * mass / 100); break;
        default: maxDev = precision;
        }
        for (int i = 0; i < identifiedVector.size(); i++) {
          // Model indices are turned into view indices so highlights follow sorting. A row hidden
          // by the filter becomes -1.
          int row = table.convertRowIndexToView(i);
          double entry = identifiedVector.get(i).getIntensity();
          if (Math.abs(mass - entry) < maxDev) {
            renderHighlight.add(row);            
          }
          entry = identifiedVector.get(i).getRelIntensity();          
          if (Math.abs(mass - entry) < maxDev) {
            renderHighlight.add(row);            
          }
          entry = identifiedVector.get(i).getMeasured();          
          if (Math.abs(mass - entry) < maxDev) {
            renderHighlight.add(row);            
          }
          entry = identifiedVector.get(i).getIon().getRealMass();          
          if (Math.abs(mass - entry) < maxDev) {
            renderHighlight.add(row);            
          }
          entry = identifiedVector.get(i).getIon().getMassLoss();          
          if (Math.abs(mass - entry) < maxDev) {
            renderHighlight.add(row);            
          }
        }
      }      
      
      @Override
      public int getColumnCount() {        
        return 9;
      }
      
      @Override
      public int getRowCount() {   
        return identifiedVector.size();
      }
      
      @Override
      public String getColumnName(int column) {
        switch (column) {
        case 0: return "Intens.";
        case 1: return "rel. Intens.";
        case 2: return "m/z";
        case 3: return "calc.";
        // The deviation header shows the MS2 unit taken from Settings.
        case 4: return "Dev(" + Settings.getMS2UnitString() +")";
        case 5: return "Type";
        case 6: return "z";
        case 7: return "Peptide";
        case 8: return "Loss";
        default: return null;
        }     
      }
      
      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        IdentifiedIon ion = identifiedVector.get(rowIndex);
        Ion calcIon  = ion.getIon();
        switch (columnIndex) {       
        // Relative intensity is shown in percent with one digit; masses and deviation use the
        // MS/MS digit setting.
        case 0: return Core.doubleCutDigits(ion.getIntensity(), 1);
        case 1: return Core.doubleCutDigits(ion.getRelIntensity()*100.0, 1);
        case 2: return Core.doubleCutDigits(ion.getMeasured(), Settings.getDigitsMSMS());
        case 3: return Core.doubleCutDigits(ion.getIon().getRealMass(), Settings.getDigitsMSMS());
        case 4: return Core.doubleCutDigits(ion.getDeviation(), Settings.getDigitsMSMS());
        case 5: return IonType.getIonString(calcIon.getType()) + calcIon.getCount();
        case 6: return calcIon.getCharge();
        case 7: return calcIon.getPeptideLetter();
        case 8: return calcIon.getMassLoss();
        default: return null;
        } 
      }
      
      @Override
      public Class getColumnClass(int columnIndex) {
        switch(columnIndex){
        case 0: return Double.class;
        case 1: return Double.class;
        case 2: return Double.class;
        case 3: return Double.class;
        case 4: return Double.class;
        case 5: return String.class;
        case 6: return Integer.class;
        case 7: return String.class;
        case 8: return Integer.class;
        default : return null;
        }     
      }
      
      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {    
        return false;
      }
      
      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      }
      @Override
      public void addTableModelListener(TableModelListener l) {
        listeners.add(l);          
      }
      @Override
      public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
      }      
    }  
  }
}
