/*
 * Builds the main analysis window for one loaded result archive: a sortable, filterable table of
 * cross-link candidates on top, and below it a details panel with link positions and a peptide
 * sketch, beside a zoomable spectrum plot. The constructor loads settings, results and decoy data
 * through ResultHandler and then wires the panels together with listeners. Selecting a candidate
 * row fires a CandidateEvent, and the frame's handler reads that spectrum, fills the details panel
 * and matches identified ions to peaks to build the labels for the plot. Selecting a link position
 * fires a DetailEvent, which redoes the matching for that position. Edits to the Misc. and Sel.
 * columns set the changed flag, which the close handler checks before offering to save.
 */
package GUI;

import Central.Candidate;
import Central.Core;
import Central.Decoy;
import Central.IdentifiedIon;
import Central.LinkPositions;
import Central.PrintIon;
import Central.Result;
import Central.ResultPair;
import Central.Spectrum;
import Central.SpectrumEntry;

import FileHandler.FileHandler;
import FileHandler.ResultHandler;

import Main.JStavroX;
import Main.Settings;

import Sorter.SortIdentifiedIons;
import Sorter.SortPrintIons;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * object of this class shows candidates and spectrum
 */
class MainFrame extends JFrame {
	private static final long serialVersionUID = 9061670802345286573L;
	/**
	 * {@link DetailsPanel}
	 */
	private DetailsPanel detailsPanel;
	/**
	 * {@link CandidatePanel}
	 */
	private CandidatePanel candidatePanel;
	/**
	 * {@link ZeichenPanel}
	 */
	private ZeichenPanel zeichenPanel;
	/**
	 * container
	 */
	private Container c;
	/**
	 * vector of result read from file
	 */
	private Vector<Result> resultVector = new Vector<Result>();
	/**
	 * decoy analysis
	 */
	private Decoy decoyAnalysis;
	/**
	 * Pixel position of the last mouse press on the spectrum plot; the drag and release handlers
	 * use it as the fixed corner of the zoom rectangle.
	 */
	private int x0, y0;
	/**
	 * Set to true only by edits to the Misc. or Sel. column in the candidate model; read when the
	 * window closes to decide whether to ask about saving.
	 */
	private boolean changed = false;
	/**
	 * Path of the opened result archive; saveResult writes the updated Result.csv back into this
	 * archive.
	 */
	private String resultFile;
	/**
	 * Context menu for the spectrum plot, holding the Reset Zoom and Undo Zoom items added in the
	 * constructor.
	 */
	private JPopupMenu popupMenu = new JPopupMenu();

	/**
	 * constructor
	 * 
	 * @param resultFile
	 */
	MainFrame(File resultFile) {
		super("StavroX - Analysis of Cross Link Candidates - "
				+ resultFile.getPath());
		// On close, the user is asked about saving only when something was edited; a result of 0
		// is the YES answer of a YES_NO_OPTION dialog, so only YES triggers saveResults.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (isChanged()) {
					int choice = JOptionPane.showConfirmDialog(null,
							"Save Changes?", "Result file changed.",
							JOptionPane.YES_NO_OPTION);
					if (choice == 0)
						saveResults();
				}
			}

		});
		// get directory (path without file extension)
		String dir = FileHandler.getFileNoExtension(resultFile.getPath());
		// The directory (the result path without its extension) is stored globally; the selection
		// handler uses it as the base of the ".zhrs" spectrum file, and the isotope-pair frame
		// receives it through JStavroX.getDir.
		JStavroX.setDir(dir);
		this.resultFile = resultFile.getPath();
		// Settings are loaded before any panel is built, because CandidatePanel reads Settings
		// (the crosslinker, digit counts, site numbering) while it creates its buttons and rows.
		ResultHandler.loadSettings(this.resultFile);
		resultVector = ResultHandler.loadResult(this.resultFile);
		decoyAnalysis = ResultHandler.loadDecoy(this.resultFile);
			
		setLayout(new BorderLayout());
		// CandidatePanel is created after resultVector is loaded, since its constructor copies
		// every loaded result into its table model.
		candidatePanel = new CandidatePanel();
		detailsPanel = new DetailsPanel();
		zeichenPanel = new ZeichenPanel();
		c = getContentPane();

		// Reset Zoom calls the no-argument resetZoom, which fits the whole spectrum and clears the
		// zoom history; Undo Zoom steps back one entry in that history.
		JMenuItem item = new JMenuItem("Reset Zoom");
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				zeichenPanel.resetZoom();
			}
		});
		popupMenu.add(item);
		item = new JMenuItem("Undo Zoom");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				zeichenPanel.undoZoom();
			}
		});
		popupMenu.add(item);
		// The popup menu is handed to a PopupListener on the plot, alongside the zoom mouse
		// listener added further down.
		zeichenPanel.addMouseListener(new PopupListener(popupMenu));
		candidatePanel.addCandidateListener(new CandidateListener() {

			@Override
			public void candidateEventOccurred(CandidatePanel.CandidateEvent event) {
				// Runs for each candidate selection: loads that result's spectrum, shows its text
				// and link positions, then matches ions to peaks for the best-scoring link
				// position and hands the labelled peaks to the plot.
				Result result = event.getResult();
				// get tags from result
				boolean selected = result.getSelected();
				double score = result.getScore();
				// The spectrum is read from the ".zhrs" file next to the result archive, by
				// spectrum id, each time a row is selected.
				Spectrum spectrum = ResultHandler.getSpectrum(
						result.getSpecID(), dir + ".zhrs");
				// The selection flag and score captured just above are written back after
				// setSpectrum, so the result keeps the values the table showed for them.
				result.setSpectrum(spectrum);
				result.setSelected(selected);
				result.setScore(score);
				// showResult replaces the link-position table and selects its view row 0, which
				// can fire the details selection listener, and thus a DetailEvent, before this
				// handler continues.
				detailsPanel.showResult(result);

			// getBestLinkPos reads view row 0 of the link-position table; because that table is
			// sorted by score descending, this is the highest-scoring position.
			LinkPositions linkPos = detailsPanel.getBestLinkPos();
			Spectrum spec = result.getSpectrum();
			SpectrumEntry[] spectrumEntries = spec.getSpectrum();
			Vector<PrintIon> printIon = new Vector<PrintIon>();
			Vector<IdentifiedIon> identified = new Vector<IdentifiedIon>();
			// specMax is one percent of the spectrum maximum, so intensity / specMax is a
			// percentage: with a maximum of 5000, specMax is 50 and a peak of 2500 becomes 50.
			double specMax = spec.getMax() / 100.0;
			// A Core built from the candidate and spectrum supplies the identified ions for the
			// chosen pair of link positions; setIonType is called first, in the same order as in
			// the details handler.
			Core core = new Core(result.getCandidate(), result.getSpectrum());
			core.setIonType();
			identified = core.getIons(linkPos.getIntPos1(), linkPos
					.getIntPos2());
			Collections.sort(identified, new SortIdentifiedIons());
			// Each peak becomes one PrintIon; identified ions are attached to it only when their
			// measured mass equals the peak mass exactly, as doubles, so an ion must report the
			// very mass value taken from the spectrum.
			for (int i = 0; i < spectrumEntries.length; i++) {
				double x = spectrumEntries[i].getMass();
				String boxText = "";
				String lossString = "";
				int ionPos = 0;
				int peptide = -1;
				char type = ' ';
				for (int j = 0; j < identified.size(); j++) {
					IdentifiedIon ion = identified.get(j);
					double xi = ion.getMeasured();
					if (x == xi) {
						// The first matching ion sets the type; a later match of a different type
						// turns it into '0', which stays '0' after that. For example, 'b' then 'y'
						// gives '0', which the plot draws in magenta.
						if ((type != ' ') && (type != ion.getIon().getType()))
							type = '0';
						else
							type = ion.getIon().getType();
						// Each match adds one line to the label text, while ionPos and peptide
						// keep the last match's values and the loss strings are joined.
						boxText = boxText + ion.getIon().toBoxString() + "\n";
						ionPos = ion.getIonPos();
						peptide = ion.getPeptide();
						lossString = lossString + ion.getIon().getLoss();
					}
				}
				// The peak mass always ends the label, so a peak with no matched ion has a
				// single-line label with no newline; the plot counts such labels as unidentified.
				boxText = boxText
						+ Core.doubleToString(x, Settings.getDigitsMSMS());
				printIon.add(new PrintIon(x, spectrumEntries[i]
						.getIntensity()
						/ specMax, type, boxText, ionPos, peptide,
						lossString));
			}				Collections.sort(printIon, new SortPrintIons());
				// assignSpectrum recomputes the data range, and resetZoom(null) then fits both
				// axes to it while keeping the zoom history.
				zeichenPanel.assignSpectrum(spec, printIon);
				zeichenPanel.resetZoom(null);
				// The identified ions also go to the fragment sketch, which marks cleavage sites
				// on both peptides.
				detailsPanel.showView(result, identified, linkPos);
			}
		});
		// Same matching as the candidate handler, but for the link position chosen in the details
		// table; the zoom is not reset here, so switching positions keeps the current view of the
		// spectrum.
		detailsPanel.addDetailListener(new DetailListener() {
			@Override
			public void detailEventOccurred(DetailsPanel.DetailEvent event) {
				LinkPositions linkPos = event.getLinkPos();
				Result result = event.getResult();

				Spectrum spec = result.getSpectrum();
				SpectrumEntry[] spectrum = spec.getSpectrum();
				Vector<PrintIon> printIon = new Vector<PrintIon>();
				Vector<IdentifiedIon> identified = new Vector<IdentifiedIon>();
				double specMax = spec.getMax() / 100.0;
				Core core = new Core(result.getCandidate(), result
						.getSpectrum());
				core.setIonType();
				identified = core.getIons(linkPos.getIntPos1(), linkPos
						.getIntPos2());
				Collections.sort(identified, new SortIdentifiedIons());

				for (int i = 0; i < spectrum.length; i++) {
					double x = spectrum[i].getMass();
					String boxText = "";
					String lossString = "";
					int ionPos = 0;
					int peptide = -1;

					char type = ' ';
					for (int j = 0; j < identified.size(); j++) {
						IdentifiedIon ion = identified.get(j);
						double xi = ion.getMeasured();
						// Exact double comparison, as in the candidate handler: an ion counts for
						// a peak only if its measured mass is the peak's own mass value.
						if (x == xi) {
							if ((type != ' ') && (type != ion.getIon().getType()))
								type = '0';
							else
								type = ion.getIon().getType();
							boxText = boxText + ion.getIon().toBoxString()
									+ "\n";
							ionPos = ion.getIonPos();
							peptide = ion.getPeptide();
							lossString = lossString + ion.getIon().getLoss();
						}
					}
					boxText = boxText
							+ Core.doubleToString(x, Settings.getDigitsMSMS());
					printIon.add(new PrintIon(x, spectrum[i].getIntensity()
							/ specMax, type, boxText, ionPos, peptide, lossString));

				}
				Collections.sort(printIon, new SortPrintIons());
				zeichenPanel.assignSpectrum(spec, printIon);
				// The sketch is redrawn for the newly chosen link position with the ions matched
				// for it.
				detailsPanel.showView(result, identified, linkPos);
			}
		});

		// While dragging, the rectangle is normalised so that width and height are never negative:
		// a press at (200,150) dragged to (120,90) gives x 120, width 80, y 90, height 60.
		// drawZoomRect also clips it to the plot frame.
		zeichenPanel.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseMoved(MouseEvent event) {
			}

			@Override
			public void mouseDragged(MouseEvent event) {
				int x, y, width, height;
				if (event.getX() < x0) {
					x = event.getX();
					width = x0 - x;
				} else {
					x = x0;
					width = event.getX() - x;
				}
				if (event.getY() > y0) {
					y = y0;
					height = event.getY() - y;
				} else {
					y = event.getY();
					height = y0 - y;
				}
				zeichenPanel.drawZoomRect(x, y, width, height);
			}
		});
		zeichenPanel.addMouseListener(new MouseListener() {
			// Time of the previous mouse release, used to recognise a second release within 400 ms
			// as a double click.
			long start = 0;

			@Override
			public void mouseClicked(MouseEvent event) {
			}

			@Override
			public void mouseEntered(MouseEvent event) {
			}

			@Override
			public void mouseExited(MouseEvent event) {
			}

			@Override
			public void mousePressed(MouseEvent event) {
				// The press point is stored in the frame fields shared with the drag listener.
				x0 = event.getX();
				y0 = event.getY();
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				// Only a drag of more than 10 pixels in either direction zooms; smaller movements
				// count as clicks.
				if ((Math.abs(x0 - event.getX()) > 10)
						|| (Math.abs(y0 - event.getY()) > 10)) {
					int x, y, width, height;
					if (event.getX() < x0) {
						x = event.getX();
						width = x0 - x;
					} else {
						x = x0;
						width = event.getX() - x;
					}
					if (event.getY() > y0) {
						y = y0;
						height = event.getY() - y;
					} else {
						y = event.getY();
						height = y0 - y;
					}
					// The rectangle returned by drawZoomRect is already clipped to the plot frame;
					// its two corners become the pixel arguments for setZoom, which turns them
					// into data coordinates.
					Rectangle rect = zeichenPanel.drawZoomRect(x, y, width,
							height);
					if ((rect.getX() > 0) && (rect.getY() > 0)) {
						java.awt.Point p1 = new java.awt.Point((int) rect
								.getX(), (int) rect.getY());
						java.awt.Point p2 = new java.awt.Point(
								(int) (rect.getWidth() + rect.getX()),
								(int) (rect.getHeight() + rect.getY()));
						zeichenPanel.setZoom((int) p1.getX(), (int) p1.getY(),
								(int) p2.getX(), (int) p2.getY());
					}
				}
				// Two releases less than 400 ms apart reset the zoom, and the release position
				// decides whether the x axis, the y axis or both are reset; a quick drag after a
				// click also lands here.
				if (System.currentTimeMillis() - start < 400) {
					zeichenPanel.resetZoom(event);
				}
				start = System.currentTimeMillis();
			}
		});
		// The link details sit on the left and the spectrum on the right; a resize weight of 0
		// gives all extra width to the spectrum.
		JSplitPane bottomPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				detailsPanel, zeichenPanel);
		bottomPane.setOneTouchExpandable(false);
		bottomPane.setResizeWeight(0);
		// A resize weight of 1 gives all extra height to the candidate table.
		JSplitPane topPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				candidatePanel, bottomPane);
		topPane.setOneTouchExpandable(true);
		topPane.setResizeWeight(1);
		c.add(topPane, BorderLayout.CENTER);
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Saving means rewriting Result.csv from the model and moving it into the result archive.
	 */
	private void saveResults() {
		candidatePanel.model.saveResult();
	}

	/**
	 * shows {@link DecoyFrame} with decoy data
	 */
	void showDecoy() {
		// Each call opens a new DecoyFrame over the decoy data loaded in the constructor, with a
		// fixed size of 640 by 520 that is also its minimum.
		DecoyFrame decFrame = new DecoyFrame(decoyAnalysis);
		decFrame.setSize(640, 520);
		decFrame.setMinimumSize(new Dimension(640, 520));
		decFrame.setIconImage(MainStavroXWindow.StavroXIcon);
		decFrame.setVisible(true);
	}

	/**
	 * Shows every loaded result in a 20-column table with regex filtering, mass search with
	 * highlighting, printing and, for isotopically coded crosslinkers, an isotope-pair search.
	 * Selecting a row fires a CandidateEvent to the listeners added through addCandidateListener.
	 */
	class CandidatePanel extends JPanel {
		private static final long serialVersionUID = 6915622549267792262L;
		/**
		 * Sorts and filters the table; it is attached to the table after the column widths are
		 * set, and newFilter replaces its row filter.
		 */
		private TableRowSorter<ResultModel> sorter;
		private JTable table;
		private JButton print = new JButton("Print table");
		private JTextField filterText = new JTextField(10);
		private JButton search = new JButton("Find");
		private JButton findPairs = new JButton("Find Isotope Pairs");
		private ResultModel model;

		private JTextField searchMass = new JTextField(10);
		private JTextField precisionMass = new JTextField(10);

		/**
		 * Units of the search tolerance; findMass switches on the selected index, so the order Da,
		 * ppm, % must stay as it is.
		 */
		private String[] entries = { "Da", "ppm", "%" };
		private JComboBox<String> comboBox = new JComboBox<String>(entries);
		/**
		 * Mass and tolerance of the last Find; a repeated Find with equal values steps to the next
		 * match instead of starting over.
		 */
		private double showMass = -1;
		private double showPrecision = -1;
		/**
		 * gotoRow is the position in renderHighlight reached by Find, and focusedRow is the view
		 * row last scrolled to.
		 */
		private int gotoRow = 0;
		private int focusedRow = 0;
		private JPopupMenu headerMenu;
		/**
		 * Saved widths of hidden columns, indexed by column position as [preferred, min, max]; the
		 * 20 rows match the model's column count.
		 */
		private int[][] tableHeaderSizeX;
		public CandidatePanel() {
			tableHeaderSizeX = new int[20][3];
			setBorder(BorderFactory.createTitledBorder("Crosslink candidates"));
			
			model = new ResultModel();
			
			sorter = new TableRowSorter<ResultModel>(model);
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			// Initial sort on column 0, Score, highest first.
			sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
			sorter.setSortKeys(sortKeys);
			table = new JTable(model) {
				private static final long serialVersionUID = -7358328224949460237L;

				// The tooltip shows the hovered cell's value as text.
				public String getToolTipText(MouseEvent e) {
					String tip = null;
					java.awt.Point p = e.getPoint();
					int rowIndex = rowAtPoint(p);
					int colIndex = columnAtPoint(p);
			  
					tip = String.valueOf(getValueAt(rowIndex, colIndex));
					return tip;
				}

				// One shared renderer per alignment; getCellRenderer sets its background on every
				// call, so a highlight never carries over to another cell.
				DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();
				DefaultTableCellRenderer renderLeft = new DefaultTableCellRenderer();
				DefaultTableCellRenderer renderRight = new DefaultTableCellRenderer();
				{
					renderCenter.setHorizontalAlignment(SwingConstants.CENTER);
					renderLeft.setHorizontalAlignment(SwingConstants.LEFT);
					renderRight.setHorizontalAlignment(SwingConstants.RIGHT);
					renderCenter.setOpaque(true);
					renderLeft.setOpaque(true);
					renderRight.setOpaque(true);
				}

				// Each renderer request parses the mass and tolerance fields again and reruns
				// findMass, so the highlights follow the current text; if either field is not a
				// number, the previous highlight list is kept.
				public TableCellRenderer getCellRenderer(int row, int column) {
					boolean highLight = false;
					try {
						double mass = Double.parseDouble(searchMass.getText());
						double precision = Double.parseDouble(precisionMass
								.getText());
						model.findMass(mass, precision);
					} catch (NumberFormatException e) {
					}
					// renderHighlight holds view row indices, so it is compared directly with the
					// row being rendered.
					for (int i = 0; i < renderHighlight.size(); i++) {
						if (renderHighlight.get(i) == row)
							highLight = true;
					}
					// The default background is taken from a fresh renderer on each call and used
					// whenever a cell is not highlighted.
					Color bg = new DefaultTableCellRenderer().getBackground();
					// Score and Dev(ppm) are centred, the numeric mass and range columns are
					// right-aligned, Sel. uses a checkbox, and the text columns are left-aligned.
					if ((column == 0) || (column == 5)) {
						if (highLight)
							renderCenter.setBackground(Color.ORANGE);
						else
							renderCenter.setBackground(bg);
						return renderCenter;
					}
					if ((column == 1) || (column == 3) || (column == 4) || (column == 8)
							|| (column == 9) || (column == 12) || (column == 13)) {
						if (highLight)
							renderRight.setBackground(Color.ORANGE);
						else
							renderRight.setBackground(bg);
						return renderRight;
					} else if (column == 19) {
						// A new checkbox renderer is created for each Sel. cell, so setting its
						// background affects only that cell.
						CheckBoxRenderer renderer = new CheckBoxRenderer();
						if (highLight)
							renderer.setBackground(Color.ORANGE);
						else
							renderer.setBackground(bg);

						return renderer;
					} else {
						if (highLight)
							renderLeft.setBackground(Color.ORANGE);
						else
							renderLeft.setBackground(bg);
						return renderLeft;
					}
				}
			};
			table.getColumnModel().getColumn(19).setCellRenderer(
			new CheckBoxRenderer());

			print.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					try {
						// Alternating row colours are switched off for printing; the finally block
						// restores the grey of 240 even when printing fails. The key is a global
						// UIManager default, not a setting of this table.
						UIManager.put("Table.alternateRowColor",
								new Color(255, 255, 255));
						table.print();
					} catch (PrinterException e) {
						MessageWindow.showMessageDialog("Error printing table. " + e, "Error", JOptionPane.ERROR_MESSAGE);
					} finally {
						UIManager.put("Table.alternateRowColor",
								new Color(240, 240, 240));
					}
				}
			});
			// Default tolerance of 0.8 in the unit selected in the combo box, which starts at Da.
			precisionMass.setText("0.8");
			// Every edit of the filter text, whether insert, remove or change, rebuilds the row
			// filter at once.
			filterText.getDocument().addDocumentListener(new DocumentListener() {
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
			// The first Find with new values highlights the matches and scrolls to the first one.
			// Repeated presses walk through renderHighlight, skipping entries equal to the focused
			// row and wrapping to the start.
			search.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					try {
						double mass = Double.parseDouble(searchMass.getText());
						double precision = Double.parseDouble(precisionMass
								.getText());
						model.findMass(mass, precision);

						if ((showMass == mass) && (showPrecision == precision)) {
							int newFocus;
							// Trace with renderHighlight [4, 4, 9] and focusedRow 4: position 1
							// gives 4 again, so the loop continues; position 2 gives 9 and stops.
							// The next press reaches position 3, gets -1, restarts at position 0
							// (row 4) and ends because gotoRow is 0.
							do {
								gotoRow++;
								newFocus = gotoCell(gotoRow);
								if (newFocus == -1) {
									newFocus = gotoCell(0);
									gotoRow = 0;
								}
							} while ((gotoRow != 0)
									&& (newFocus == focusedRow));
							focusedRow = newFocus;
						} else {
							table.repaint();
							showMass = mass;
							showPrecision = precision;
							gotoRow = 0;
							focusedRow = gotoCell(gotoRow);
						}
					} catch (NumberFormatException e) {
						// An unparsable mass or tolerance runs findMass(0, 0); the tolerance is
						// then 0 in every unit and no difference is below 0, so all highlights are
						// cleared.
						model.findMass(0, 0);
						table.repaint();
					}
				}
			});
			// The isotope-pair search gets every candidate in the model, including rows hidden by
			// the filter, and opens its own 1100 by 700 frame.
			findPairs.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					ResultPairFrame frame = new ResultPairFrame(ResultPair
							.findPairs(model.candVector), JStavroX
							.getDir());
					frame.setSize(1100, 700);
					frame.setIconImage(MainStavroXWindow.StavroXIcon);
					frame.setVisible(true);
				}
			});
			// Column indices follow the order in getColumnName: 0 Score up to 19 Sel.
			table.getColumnModel().getColumn(0).setMaxWidth(65);
			table.getColumnModel().getColumn(0).setMinWidth(60);
			table.getColumnModel().getColumn(0).setResizable(false);
			table.getColumnModel().getColumn(0).setMinWidth(30);
			table.getColumnModel().getColumn(1).setMaxWidth(70);
			table.getColumnModel().getColumn(1).setMinWidth(50);
			table.getColumnModel().getColumn(2).setMaxWidth(35);
			table.getColumnModel().getColumn(2).setMinWidth(30);
			table.getColumnModel().getColumn(3).setMaxWidth(80);
			table.getColumnModel().getColumn(3).setMinWidth(60);
			table.getColumnModel().getColumn(4).setMaxWidth(80);
			table.getColumnModel().getColumn(4).setMinWidth(60);
			table.getColumnModel().getColumn(5).setMaxWidth(70);
			table.getColumnModel().getColumn(5).setMinWidth(40);
			table.getColumnModel().getColumn(6).setMinWidth(60);
			table.getColumnModel().getColumn(7).setMinWidth(100);
			table.getColumnModel().getColumn(7).setMaxWidth(300);
			table.getColumnModel().getColumn(7).setPreferredWidth(110);
			table.getColumnModel().getColumn(8).setMinWidth(40);
			table.getColumnModel().getColumn(8).setMaxWidth(50);
			table.getColumnModel().getColumn(9).setMinWidth(40);
			table.getColumnModel().getColumn(9).setMaxWidth(50);
			table.getColumnModel().getColumn(10).setMinWidth(60);
			table.getColumnModel().getColumn(11).setMinWidth(100);
			table.getColumnModel().getColumn(11).setMaxWidth(300);
			table.getColumnModel().getColumn(11).setPreferredWidth(110);
			table.getColumnModel().getColumn(12).setMinWidth(40);
			table.getColumnModel().getColumn(12).setMaxWidth(50);
			table.getColumnModel().getColumn(13).setMinWidth(40);
			table.getColumnModel().getColumn(13).setMaxWidth(50);
			table.getColumnModel().getColumn(14).setMinWidth(45);
			table.getColumnModel().getColumn(14).setMaxWidth(60);
			table.getColumnModel().getColumn(15).setMinWidth(45);
			table.getColumnModel().getColumn(15).setMaxWidth(60);
			table.getColumnModel().getColumn(16).setMaxWidth(80);
			table.getColumnModel().getColumn(16).setMinWidth(60);
			table.getColumnModel().getColumn(17).setMaxWidth(80);
			table.getColumnModel().getColumn(17).setMinWidth(60);
			table.getColumnModel().getColumn(18).setMaxWidth(80);
			table.getColumnModel().getColumn(18).setMinWidth(60);
			table.getColumnModel().getColumn(19).setMaxWidth(40);
			table.getColumnModel().getColumn(19).setMinWidth(30);

			// The sorter is attached only after the width settings above.
			table.setRowSorter(sorter);
			addHeaderPopupMenu();
			// Sets the global alternating row colour used by tables and restored after printing.
			UIManager.put("Table.alternateRowColor",
					new Color(240, 240, 240));

			ListSelectionModel listSelectionModel = table.getSelectionModel();
			// Sorting and filtering make view rows differ from model rows, so the selected view
			// row is converted to a model index before its Result is sent with the CandidateEvent.
			listSelectionModel.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					try {
						int rowIndex = table.convertRowIndexToModel(table.getSelectedRow());
						fireCandidateEvent(new CandidateEvent(this, model
							.getResultAt(rowIndex)));
					} catch (ArrayIndexOutOfBoundsException e1) {}
				}
			});
			// Fills the model from the results that the frame loaded before building this panel;
			// each add notifies the table and sorter of one inserted row.
			for (int i = 0; i < resultVector.size(); i++)
				model.addCandidate(resultVector.get(i));
			// Row 0 of the grid holds glue, the filter field, the mass search controls and the
			// buttons in columns 0 to 11; the table sits below it across all 12 columns and takes
			// all the vertical space through weighty 1.
			setLayout(new GridBagLayout());

			GridBagConstraints gc = new GridBagConstraints();
			gc.weightx = 0;
			gc.weighty = 0;
			gc.gridheight = 2;
			gc.anchor = GridBagConstraints.CENTER;
			gc.gridy = 0;
			gc.gridx = 0;
			gc.weightx = 6;
			add(Box.createGlue(), gc);
			gc.weightx = 0;
			gc.insets = new Insets(2, 2, 10, 2);
			gc.gridx = 2;
			gc.weightx = 1;
			add(new JLabel("Filter For:"), gc);
			gc.gridx = 3;
			gc.weightx = 2;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.insets = new Insets(2, 2, 10, 2);
			add(filterText, gc);
			gc.fill = GridBagConstraints.NONE;
			gc.weightx = 0.8;
			gc.gridy = 0;
			gc.gridx = 4;
			add(Box.createGlue(), gc);
			gc.weightx = 1;
			gc.gridx = 5;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.insets = new Insets(2, 2, 10, 2);
			add(searchMass, gc);
			gc.fill = GridBagConstraints.NONE;
			gc.gridx = 6;
			gc.weightx = 0;
			gc.insets = new Insets(2, 2, 10, 2);
			add(new JLabel("+/-"), gc);
			gc.weightx = 1;
			gc.gridx = 7;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.insets = new Insets(2, 2, 10, 2);
			add(precisionMass, gc);
			gc.fill = GridBagConstraints.NONE;
			gc.gridx = 8;
			gc.weightx = 0;
			gc.insets = new Insets(2, 2, 10, 2);
			add(comboBox, gc);
			gc.insets = new Insets(0, 0, 10, 5);
			gc.weightx = 1;
			gc.gridx = 9;
			add(search, gc);
			gc.gridx = 10;
			// The isotope-pair button exists only for isotopically coded crosslinkers; otherwise
			// grid column 10 stays empty.
			if (Settings.getUsedCrosslinker().isIsotopicallyCoded())
				add(findPairs, gc);
			gc.weightx = 0;
			gc.gridx = 11;
			add(print, gc);
			gc.gridheight = 1;
			gc.insets = new Insets(0, 0, 0, 0);
			gc.gridheight = 1;
			gc.weighty = 1;
			gc.gridx = 0;
			gc.gridy = 11;
			gc.fill = GridBagConstraints.BOTH;
			gc.gridwidth = 12;
			// The table is placed in a scroll pane so that its header and scrolling are shown.
			add(new JScrollPane(table), gc);
			setVisible(true);
		}

		/**
		 * Builds a right-click menu for the table header with one checkbox item per column, named
		 * after its header text and checked while the column has a non-zero preferred width.
		 */
		private void addHeaderPopupMenu() {
			headerMenu = new JPopupMenu();
			Enumeration<TableColumn> en = table.getTableHeader().getColumnModel().getColumns();
			while (en.hasMoreElements()) {
				TableColumn column = en.nextElement();
				JCheckBoxMenuItem mi = new JCheckBoxMenuItem(
						new AbstractAction(column.getHeaderValue().toString()) {

							private static final long serialVersionUID = -2872678365116168186L;

							@Override
							public void actionPerformed(ActionEvent evt) {
								checkTableView(evt);
							}
						});
				if (column.getPreferredWidth() != 0)
					mi.setSelected(true);
				else
					mi.setSelected(false);
				headerMenu.add(mi);
			}
			table.getTableHeader().addMouseListener(new PopupListener(headerMenu));
		}

		/**
		 * Toggles one column between hidden (all widths 0) and its saved widths. The action
		 * command of an AbstractAction is its name, the header text, which getColumnIndex resolves
		 * because a column's identifier falls back to its header value.
		 */
		private void checkTableView(ActionEvent evt) {
			String cmd = evt.getActionCommand();
			int colIndex = table.getTableHeader().getColumnModel().getColumnIndex(cmd);
			TableColumn column = table.getTableHeader().getColumnModel().getColumn(colIndex);
			// Before hiding, the current preferred, min and max widths are saved under the
			// column's position, so that showing it again can restore them.
			if (column.getPreferredWidth() != 0) {
				tableHeaderSizeX[colIndex][0] = column.getPreferredWidth();
				tableHeaderSizeX[colIndex][1] = column.getMinWidth();
				tableHeaderSizeX[colIndex][2] = column.getMaxWidth();
				column.setMinWidth(0);
				column.setMaxWidth(0);
				column.setPreferredWidth(0);
			} else {
				// The minimum and maximum are restored before the preferred width, so that the
				// preferred width is not clamped to the 0 limits set while hidden.
				column.setMinWidth(tableHeaderSizeX[colIndex][1]);
				column.setMaxWidth(tableHeaderSizeX[colIndex][2]);
				column.setPreferredWidth(tableHeaderSizeX[colIndex][0]);
				column.sizeWidthToFit();
			}
		}

		/**
		 * Returns the view row stored at position row of renderHighlight and scrolls it into view,
		 * or -1 when the position is past the end, because Vector.get throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private int gotoCell(int row) {
			try {
				int gotoRow = renderHighlight.get(row);
				// At the start of a cycle, the table first scrolls to the top before scrolling to
				// the match.
				if (row == 0) {
					table.scrollRectToVisible(table.getCellRect(0, 0, true));
				}
				table.scrollRectToVisible(table.getCellRect(gotoRow, 0, true)); 
				return gotoRow;
			} catch (ArrayIndexOutOfBoundsException e) {
				return -1;
			}
		}

		/**
		 * View rows of candidates matching the searched mass, filled by findMass; one row can
		 * appear up to three times, once for each mass it matches.
		 */
		private Vector<Integer> renderHighlight = new Vector<Integer>();

		/**
		 * Filters rows with a case-insensitive regular expression over all columns; empty text
		 * gives "(?i)", which matches every row.
		 */
		private void newFilter() {
			RowFilter<ResultModel, Object> rf = null;
			// load regular expression.
			// If there is a syntax error, java.util.regex.PatternSyntaxException is thrown
			try {
				rf = RowFilter.regexFilter("(?i)"	+ filterText.getText());
			} catch (PatternSyntaxException e) {
				// While the text is not a valid pattern, the previous filter stays in effect.
				return;
			}
			sorter.setRowFilter(rf);
		}

		/**
		 * Draws the Sel. column as a centred checkbox.
		 */
		private class CheckBoxRenderer extends JCheckBox implements
				TableCellRenderer {
			private static final long serialVersionUID = 1L;

			CheckBoxRenderer() {
				setHorizontalAlignment(JLabel.CENTER);
			}

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				if (isSelected) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				}
				// A null value is shown unchecked.
				setSelected(value != null && (Boolean) value);
				return this;
			}
		}

		/**
		 * fires {@link CandidateEvent}
		 * 
		 * @param event
		 */
		private void fireCandidateEvent(CandidateEvent event) {
			// listenerList, inherited from JComponent, stores class and listener in alternating
			// slots, so the loop steps by 2 and calls the listener at i + 1 whenever the class at
			// i matches.
			Object[] listeners = listenerList.getListenerList();
			for (int i = 0; i < listeners.length; i = i + 2) {
				if (listeners[i] == CandidateListener.class)
					((CandidateListener) listeners[i + 1])
							.candidateEventOccurred(event);
			}
		}

		/**
		 * adds listener to list
		 * 
		 * @param listener
		 */
		private void addCandidateListener(CandidateListener listener) {
			listenerList.add(CandidateListener.class, listener);
		}

		/**
		 * event when candidate is changed
		 */
		class CandidateEvent extends EventObject {
			private static final long serialVersionUID = -8742053641306601109L;
			/**
			 * Result
			 */
			private Result result;

			/**
			 * Only CandidatePanel creates these events; the result is the model row chosen by the
			 * selection.
			 */
			private CandidateEvent(Object source, Result result) {
				super(source);
				this.result = result;
			}

			/**
			 * returns result
			 * 
			 * @return
			 */
			public Result getResult() {
				return result;
			}
		}

		/**
		 * model for candidate list
		 */
		private class ResultModel implements TableModel {
			/**
			 * Rows of the table in load order; every index here is a model index, not a view
			 * index.
			 */
			private Vector<Result> candVector = new Vector<Result>();
			
			/**
			 * Listeners registered by the JTable and the sorter; addCandidate notifies them, and
			 * setValueAt does not.
			 */
			private Vector<TableModelListener> listeners = new Vector<TableModelListener>();

			/**
			 * search for result with certain mass precision
			 * 
			 * @param mass
			 * @param precision
			 */
			private void findMass(double mass, double precision) {
				// Rebuilds renderHighlight for the current sort order. The tolerance depends on
				// the unit: 10 ppm at mass 2000 gives 2000 × 10 / 1e6 = 0.02, and 0.8 % gives 16.
				// The comparison is strict.
				renderHighlight.clear();
				double maxDev;
				switch (comboBox.getSelectedIndex()) {
				case 0:
					maxDev = precision;
					break;
				case 1:
					maxDev = precision * mass / 1e6;
					break;
				case 2:
					maxDev = precision * mass / 100;
					break;
				default:
					maxDev = precision;
				}
				for (int i = 0; i < candVector.size(); i++) {
					// Rows are stored as view indices so that highlighting follows the current
					// sorting; rows hidden by the filter convert to -1, which matches no rendered
					// row.
					int row = table.convertRowIndexToView(i);
					Result result = candVector.get(i);
					// Three masses are compared in turn: the candidate's calculated mass, the
					// measured M+H+ and the measured m/z. A row is added once for each of them
					// that matches.
					double entry = result.getCandidate().getRealMass();
					if (Math.abs(mass - entry) < maxDev)
						renderHighlight.add(row);
					entry = result.getSpectrum().getRealMass();
					if (Math.abs(mass - entry) < maxDev)
						renderHighlight.add(row);
					entry = result.getSpectrum().getMass();
					if (Math.abs(mass - entry) < maxDev)
						renderHighlight.add(row);
				}
			}

			/**
			 * saves results in Result.csv
			 */
			private void saveResult() {
				// Writes one toEntry line per candidate, in model order, to Result.csv in the home
				// directory, then moves that file into the result archive.
				String file = Settings.getHomeDir() + "Result.csv";
				try {
					PrintWriter pw = null;
					Writer fw = new FileWriter(file);
					Writer bw = new BufferedWriter(fw);
					pw = new PrintWriter(bw);
					for (int i = 0; i < candVector.size(); i++) {
						pw.println(candVector.get(i).toEntry());
					}
					// An exception while opening or writing jumps to the catch before this close,
					// and the method returns before the archive is touched.
					if (pw != null)
						pw.close();
				} catch (IOException e) {
					MessageWindow.showMessageDialog("Error saving changes. " + e, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				Path myFilePath = Paths.get(file);
				Path zipFilePath = Paths.get(resultFile);
				// The zip file-system provider opens the archive as a file system; the move
				// replaces /Result.csv inside it and removes the file from the home directory, and
				// closing fs writes the archive.
				try (FileSystem fs = FileSystems.newFileSystem(zipFilePath, (ClassLoader) null)) {
					Path fileInsideZipPath = fs.getPath("/Result.csv");
					Files.move(myFilePath, fileInsideZipPath, StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					MessageWindow.showMessageDialog("Error saving changes. " + e, "Error", JOptionPane.ERROR_MESSAGE);
				}
				
			}

			/**
			 * add result
			 * 
			 * @param cand
			 */
			private void addCandidate(Result cand) {
				// The new row's index is the size before the add, so the INSERT event names
				// exactly that one row.
				int index = candVector.size();
				candVector.add(cand);
				TableModelEvent e = new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS,
						TableModelEvent.INSERT);
				int n = listeners.size();
				for (int i = 0; i < n; i++)
					listeners.get(i).tableChanged(e);
			}

			@Override
			public int getColumnCount() {
				// Must equal the number of cases in getColumnName and getColumnClass, the column
				// count the renderers assume, and the 20 rows of tableHeaderSizeX.
				return 20;
			}

			@Override
			public int getRowCount() {
				return candVector.size();
			}

			@Override
			public String getColumnName(int column) {
				switch (column) {
				case 0:
					return "Score";
				case 1:
					return "m/z.";
				case 2:
					return "z";
				case 3:
					return "M+H+";
				case 4:
					return "calc.";
				case 5:
					return "Dev(ppm)";
				case 6:
					return "Peptide(1)";
				case 7:
					return "Protein(1)";
				case 8:
					return "From(1)";
				case 9:
					return "To(1)";
				case 10:
					return "Peptide(2)";
				case 11:
					return "Protein(2)";
				case 12:
					return "From(2)";
				case 13:
					return "To(2)";
				case 14:
					return "Site(1)";
				case 15:
					return "Site(2)";
				case 16:
					return "Scan";
				case 17:
					return "RT";
				case 18:
					return "Misc.";
				case 19:
					return "Sel.";
				}
				return null;
			}

			/**
			 * returns result at specified row
			 * 
			 * @param rowIndex
			 * @return
			 */
			private Result getResultAt(int rowIndex) {
				return candVector.get(rowIndex);
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				Result result = candVector.get(rowIndex);
				Spectrum spec = result.getSpectrum();
				Candidate cand = result.getCandidate();
				String misc = "";
				// Isotopically coded linkers get a "(L) " or "(H) " prefix in Misc.; setValueAt
				// strips it again before storing.
				if (cand.getLinker().isIsotopicallyCoded()) {
					if (cand.getLinker().isLight())
						misc = "(L) ";
					else
						misc = "(H) ";
				}
				switch (columnIndex) {
				case 0:
					// The score is cut to an int, which is what the table shows and sorts by.
					return (int) result.getScore();
				case 1:
					return Core.doubleCutDigits(spec.getMass(), Settings
							.getDigitsMS());
				case 2:
					// The charge is text such as "   +3", so it sorts as a string, matching its
					// String column class.
					return "   +" + spec.getCharge();
				case 3:
					return Core.doubleCutDigits(spec.getRealMass(), Settings
							.getDigitsMS());
				case 4:
					return Core.doubleCutDigits(cand.getRealMass(), Settings
							.getDigitsMS());
				case 5:
					// The deviation in ppm is shown with 2 digits, while the mass columns use the
					// MS digit setting.
					return Core.doubleCutDigits(result.getDeviation(), 2);
				case 6:
					return cand.getPeptide(true).getSequence();
				case 7:
					return cand.getPeptide(true).getProtein();
				case 8:
					return cand.getPeptide(true).getFrom();
				case 9:
					return cand.getPeptide(true).getTo();
				case 10:
					return cand.getPeptide(false).getSequence();
				case 11:
					return cand.getPeptide(false).getProtein();
				case 12:
					return cand.getPeptide(false).getFrom();
				case 13:
					return cand.getPeptide(false).getTo();
				case 14: // site position 1
				{
					// With protein numbering on, the site is the residue letter plus the peptide
					// start minus 1 plus the position in the peptide: start 45, position 3 and
					// letter K give "K47". A start of 0 is not decremented.
					LinkPositions linkPos = result.getBestLinkPos();
					try {
						if (Settings.getSiteProtein()) {
							int pep = cand.getPeptide(true).getFrom();
							if (pep > 0) pep--;
							return linkPos.getLinkPos1().charAt(0)
									+ String.valueOf(pep + linkPos.getIntPos1());
						}
						return linkPos.getLinkPos1();
					} catch (StringIndexOutOfBoundsException e) {
						// An empty link position string makes charAt throw, and the cell then
						// shows a blank.
						return " ";
					}
				}
				case 15: // site position 2
				{
					LinkPositions linkPos = result.getBestLinkPos();
					try {
						if (Settings.getSiteProtein()) {
							int pep = cand.getPeptide(false).getFrom();
							if (pep > 0) pep--;
							return linkPos.getLinkPos2().charAt(0)
									+ String.valueOf(pep + linkPos.getIntPos2());
						}
						return linkPos.getLinkPos2();
					} catch (StringIndexOutOfBoundsException e) {
						return " ";
					}
				}
				case 16:
					return spec.getScan();
				case 17:
					return spec.getRetention();
				case 18:
					// Shows the linker prefix followed by the stored Misc. text.
					return misc + result.getMisc();
				case 19:
					return result.getSelected();
				}
				return null;
			}

			@Override
			public Class getColumnClass(int columnIndex) {
				// The classes guide the sorter's comparators and the default renderers: Score and
				// ranges compare as integers, masses as doubles, and the rest as text.
				switch (columnIndex) {
				case 0:
					return Integer.class;
				case 1:
					return Double.class;
				case 2:
					return String.class;
				case 3:
					return Double.class;
				case 4:
					return Double.class;
				case 5:
					return Double.class;
				case 6:
					return String.class;
				case 7:
					return String.class;
				case 8:
					return Integer.class;
				case 9:
					return Integer.class;
				case 10:
					return String.class;
				case 11:
					return String.class;
				case 12:
					return Integer.class;
				case 13:
					return Integer.class;
				case 14:
					return String.class;
				case 15:
					return String.class;
				case 16:
					return String.class; 
				case 17:
					return String.class;
				case 18:
					return String.class;
				case 19:
					// Sel. takes the runtime class of row 0's value; with no rows, get(0) throws
					// and boolean.class is used instead.
					try {
						return getValueAt(0, columnIndex).getClass();

					} catch (Exception e) {
						return boolean.class;
					}
				}
				return null;
			}

			@Override
			public void addTableModelListener(TableModelListener l) {
				listeners.add(l);
			}

			@Override
			public void removeTableModelListener(TableModelListener l) {
				listeners.remove(l);
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Only Misc. and Sel. can be edited; both set the changed flag on every edit.
				if ((columnIndex == 18) || (columnIndex == 19))
					return true;
				return false;
			}

			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				Result result = candVector.get(rowIndex);
				// The checkbox editor delivers a Boolean, which is stored as the selection flag.
				if (columnIndex == 19) {
					result.setSelected((Boolean) aValue);
					candVector.set(rowIndex, result);
					changed = true;
				}
				if (columnIndex == 18) {
					String text = (String) aValue;
					// Removes the "(L) " or "(H) " prefix added by getValueAt, so that "(H) note"
					// is stored as "note" and the prefix is not doubled on the next display.
					if (text.startsWith("(L) ") || text.startsWith("(H) "))
						text = text.substring(4);
					result.setMisc(text);
					candVector.set(rowIndex, result);
					changed = true;
				}
			}

		}
	}
	
	/**
	 * Holds the buttons for the decoy analysis and the fragmentation details. The details button
	 * stays disabled until the link-position table first reports a selection, and then it uses the
	 * result and link position handed over by that selection.
	 */
	private class ControlPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private JButton showDecoy = new JButton("Show Decoy analysis");
		private JButton showCandidate = new JButton("Details of Crosslink");
		/**
		 * Set by the details panel's selection listener before each DetailEvent.
		 */
		private Result result;
		private LinkPositions linkPos;
		public void setResult(Result result) {
			this.result = result;
		}
		public void setLinkPos(LinkPositions linkPos) {
			this.linkPos = linkPos;
		}
		private void setActive() {
			showCandidate.setEnabled(true);
		}
		
		public ControlPanel() {
			showCandidate.setEnabled(false);
			showCandidate.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					try {
						// Any exception while building or showing the window is reported in an
						// error dialog instead of reaching the event thread.
						FragmentationWindow frame = new FragmentationWindow(result, linkPos);
						frame.setVisible(true);
						frame.setIconImage(MainStavroXWindow.StavroXIcon);
						frame.pack();
						
						frame.setMinimumSize(new Dimension(1024, 768));
						// After pack, the window gets a minimum size of 1024 by 768 and is
						// maximised in both directions.
						frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_HORIZ | JFrame.MAXIMIZED_VERT);
					} catch (Exception e) {
						MessageWindow.showMessageDialog("Error showing the fragmentation. " + e, "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			
			showDecoy.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Opens a new DecoyFrame on each press, like MainFrame.showDecoy.
					DecoyFrame decFrame = new DecoyFrame(decoyAnalysis);
					decFrame.setSize(640, 520);
					decFrame.setMinimumSize(new Dimension(640, 520));
					decFrame.setVisible(true);
					decFrame.setIconImage(MainStavroXWindow.StavroXIcon);
				}
			});

			add(showDecoy);
			add(showCandidate);
		}
	}

	/**
	 * shows detail information and table with vector of cross link positions in
	 * linked peptides
	 */
	class DetailsPanel extends JPanel {
		private static final long serialVersionUID = 6915622549267792262L;
		private EventListenerList listenerlist = new EventListenerList();
		private JTextArea textArea = new JTextArea();
		/**
		 * Table model of the link positions of the result shown last.
		 */
		private CandidateModel model = new CandidateModel();
		private JTable table = new JTable(model);
		private TableRowSorter<CandidateModel> sorter;
		/**
		 * Result last passed to showResult; it goes into every DetailEvent and to the control
		 * panel.
		 */
		private Result thisResult = null;
		private FragmentView fragmentView = new FragmentView();
		private ControlPanel controlPanel;

		/**
		 * The panel starts at a fixed preferred and minimum size of 400 by 360, with the position
		 * table on the left, the sketch in the centre and the buttons below.
		 */
		public DetailsPanel() {
			controlPanel = new ControlPanel();
			Dimension size = new Dimension();
			size.width = 400;
			size.height = 360;
			
			setPreferredSize(size);
			setMinimumSize(size);
			setBorder(BorderFactory
					.createTitledBorder("Cross Link Candidate - Cross Link Position"));
			textArea.setBackground(this.getBackground());
			textArea.setMargin(new Insets(5, 5, 5, 5));
			sorter = new TableRowSorter<CandidateModel>(model);
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			// Sorting by score descending makes view row 0 the best position, which getBestLinkPos
			// depends on.
			sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
			sorter.setSortKeys(sortKeys);
			table.getColumnModel().getColumn(0).setMaxWidth(55);
			table.getColumnModel().getColumn(1).setPreferredWidth(40);
			table.getColumnModel().getColumn(2).setPreferredWidth(40);
			table.getColumnModel().getColumn(0).setResizable(false);
			table.setRowSorter(sorter);
			ListSelectionModel listSelectionModel = table.getSelectionModel();
			// Each selection enables the details button, passes the current result and model-row
			// link position to the control panel and fires a DetailEvent for them.
			listSelectionModel.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					int rowIndex = table.getSelectedRow();
					try{
					controlPanel.setActive();
					controlPanel.setResult(thisResult);
					LinkPositions linkPos = model.getLinkPos(table.convertRowIndexToModel(rowIndex));
					controlPanel.setLinkPos(linkPos);
					fireDetailEvent(new DetailEvent(this, thisResult,
								linkPos));
					} catch (ArrayIndexOutOfBoundsException e1) {}
				}
			});
			// Clicking the sketch opens a FragmentationFrame with the sketch's current peptides,
			// link positions and ions; before the first showView, the sequences are empty and the
			// letters null.
			fragmentView.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseReleased(MouseEvent event) {
				}
				@Override
				public void mousePressed(MouseEvent event) {
				}
				@Override
				public void mouseExited(MouseEvent event) {
				}
				@Override
				public void mouseEntered(MouseEvent event) {
				}
				@Override
				public void mouseClicked(MouseEvent event) {
					JFrame frame = new FragmentationFrame(
							fragmentView.getPep1(), fragmentView.getPep1Letter(),
							fragmentView.getPep2(), fragmentView.getPep2Letter(),
							fragmentView.getLinkPos1(), 
							fragmentView.getLinkPos2(),
							fragmentView.getIdentifiedIon());
					frame.setMinimumSize(new Dimension(500, 500));
					frame.setIconImage(MainStavroXWindow.StavroXIcon);
					frame.setVisible(true);
				}
			});
			setLayout(new BorderLayout());
			JScrollPane pane = new JScrollPane(table);
			pane.setPreferredSize(new Dimension(160,100));
			add(pane,BorderLayout.WEST);
			add(fragmentView,BorderLayout.CENTER);
			add(controlPanel,BorderLayout.SOUTH);
		}

		/**
		 * Hands the data on to the sketch, which repaints.
		 */
		public void showView(Result result, Vector<IdentifiedIon> identifiedIon, LinkPositions linkPos) {
				fragmentView.showView(result, identifiedIon, linkPos);
		}
		public void freeView() {fragmentView.freeView();}
		/*
		 * gets selected result
		 */
		public Result getResult() {
			return thisResult;
		}

		/**
		 * Link position of the selected row, converted from view to model index.
		 */
		public LinkPositions getLinkPos() {
			return model.getLinkPos(table
					.convertRowIndexToModel(table.getSelectedRow()));
		}
		/**
		 * Needs at least one row; view row 0 is converted to its model row, which is the top score
		 * under the descending sort.
		 */
		public LinkPositions getBestLinkPos() {
			return model.getLinkPos(table.convertRowIndexToModel(0));
		}
		/**
		 * shows text information for a selected {@link Result}
		 * 
		 * @param result
		 */
		private void showResult(Result result) {
			// Stores the result, writes a short text of peptide and linker masses and the measured
			// and calculated mass, then replaces the link-position rows and the peptide start
			// positions.
			thisResult = result;
			Candidate cand = result.getCandidate();
			Spectrum spec = result.getSpectrum();
			textArea.setText(Core.doubleToString(cand.getPeptide(true)
					.getRealMass(), 2)
					+ " "
					+ cand.getPeptide(true).getSequence()
					+ " "
					+ "\n"
					+ Core.doubleToString(
							cand.getPeptide(false).getRealMass(), 2)
					+ " "
					+ cand.getPeptide(false).getSequence()
					+ " "
					+ "\n"
					+ Core.doubleToString(cand.getLinker().getRealMass(), 2)
					+ " "
					+ cand.getLinker().getName()
					+ " "
					+ "\n"
					+ "\n"
					+ "measured:\t"
					+ spec.getRealMass()
					+ "\n"
					+ "calculated:\t" + cand.getRealMass() + "\n");
			// delivers linkage position data to the table
			model.setLinkPos(result.getLinkPositions());
			// Protein start positions of both peptides, used when the table shows protein-based
			// site numbers.
			model.setPepPos(result.getCandidate().getPeptide(true).getFrom(),result.getCandidate().getPeptide(false).getFrom());
			// Selecting the first view row makes the selection listener fire when the selection
			// changes, which enables the details button and sends a DetailEvent for the best
			// position.
			table.setRowSelectionInterval(0, 0);
		}

		/**
		 * fires {@link DetailEvent}
		 * 
		 * @param event
		 */
		private void fireDetailEvent(DetailEvent event) {
			// Same alternating class and listener layout of JComponent's listenerList as in
			// CandidatePanel.fireCandidateEvent.
			Object[] listeners = listenerList.getListenerList();
			for (int i = 0; i < listeners.length; i = i + 2) {
				if (listeners[i] == DetailListener.class)
					((DetailListener) listeners[i + 1])
							.detailEventOccurred(event);
			}
		}

		/**
		 * adds listener to list
		 * 
		 * @param listener
		 */
		private void addDetailListener(DetailListener listener) {
			listenerList.add(DetailListener.class, listener);
		}

		/**
		 * event when detail is changed
		 */
		class DetailEvent extends EventObject {
			private static final long serialVersionUID = -8742053641306601109L;
			/**
			 * Result
			 */
			private Result result;
			/**
			 * link positions
			 */
			private LinkPositions linkPos;

			/**
			 * 
			 * @param source
			 * @param result
			 * @param linkPos
			 */
			private DetailEvent(Object source, Result result,
					LinkPositions linkPos) {
				// Carries the result and the chosen link position to the frame's detail handler.
				super(source);
				this.linkPos = linkPos;
				this.result = result;
			}

			/**
			 * returns result
			 * 
			 * @return
			 */
			public Result getResult() {
				return result;
			}

			/**
			 * returns link positions
			 * 
			 * @return
			 */
			public LinkPositions getLinkPos() {
				return linkPos;
			}
		}

		/**
		 * model for table with LinkPositions
		 */
		private class CandidateModel extends AbstractTableModel {
			/**
			 * Table model of link positions with Score, AA1 and AA2; it keeps its own listener
			 * list, so notifications go only through setLinkPos.
			 */
			private static final long serialVersionUID = -3977708997709788007L;
			
			/**
			 * The result's own vector is kept by reference, not copied, by setLinkPos.
			 */
			private Vector<LinkPositions> linkPosVector = new Vector<LinkPositions>();
			
			private Vector<TableModelListener> listeners = new Vector<TableModelListener>();
			/**
			 * Protein start positions of the two peptides, set by showResult.
			 */
			private int pepPos1, pepPos2;
			/**
			 * set position of peptide
			 * @param pepPos1
			 * @param pepPos2
			 */
			private void setPepPos (int pepPos1, int pepPos2) {
				this.pepPos1 = pepPos1;
				this.pepPos2 = pepPos2;
			}
			/**
			 * add link positions to table
			 * @param linkPositions
			 */
			public void setLinkPos(Vector<LinkPositions> linkPositions) {
				// Replaces all rows and sends a whole-table change to the registered listeners.
				this.linkPosVector = linkPositions;
				TableModelEvent e = new TableModelEvent(this);
				int n = listeners.size();
				for (int i = 0; i < n; i++)
					listeners.get(i).tableChanged(e);
			}

			/***
			 * returns link positions
			 * @param rowIndex
			 * @return
			 */
			private LinkPositions getLinkPos(int rowIndex) {
				return linkPosVector.get(rowIndex);
			}

			@Override
			public int getColumnCount() {
				return 3;
			}

			@Override
			public int getRowCount() {
				return linkPosVector.size();
			}

			@Override
			public String getColumnName(int column) {
				switch (column) {
				case 0:
					return "Score";
				case 1:
					return "AA1";
				case 2:
					return "AA2";
				}
				return null;
			}
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				LinkPositions linkPos = linkPosVector.get(rowIndex);
				switch (columnIndex) {
				case 0:
					return linkPos.getScore();
				case 1:
					// With protein numbering, AA1 is the residue letter plus start minus 1 plus
					// the position in the peptide: start 120, position 5 and letter K give "K124".
					if (Settings.getSiteProtein()) {
						// A start of 0 is raised to 1, so that the shown number is just the
						// position in the peptide; the field itself is changed.
						if (pepPos1 == 0) pepPos1++;
						return linkPos.getLinkPos1().charAt(0)
								+ String.valueOf(pepPos1 - 1 + linkPos.getIntPos1());
					}
					return linkPos.getLinkPos1(); // amino acid 1
				case 2:
					if (Settings.getSiteProtein()) {
						if (pepPos2 == 0) pepPos2++;
						return linkPos.getLinkPos2().charAt(0)
								+ String.valueOf(pepPos2 - 1 + linkPos.getIntPos2());
					}
					return linkPos.getLinkPos2(); // amino acid 2
				}
				return null;
			}

			@Override
			public Class getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return Integer.class;
				case 1:
					return String.class;
				case 2:
					return String.class;
				}
				return null;
			}

			@Override
			public void addTableModelListener(TableModelListener l) {
				listeners.add(l);
			}

			@Override
			public void removeTableModelListener(TableModelListener l) {
				listeners.remove(l);
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// All cells are read-only, so the empty setValueAt is never called by the table
				// editor.
				return false;
			}

			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			}
		}
		// Graphical representation*****************************
		private class FragmentView extends JPanel {
			private static final long serialVersionUID = -8593413659544545228L;
			/**
			 * Peptide sequences to draw; the literal empty string means nothing is drawn.
			 */
			private String pep1 = "";
			private String pep2 = "";
			/**
			 * Index of the linked residue in each sequence, used as a substring bound when
			 * measuring text widths.
			 */
			private int linkPos1 = 0;
			private int linkPos2 = 0;
			/**
			 * Ions to mark on the sequences, taken from the last showView call.
			 */
			private Vector<IdentifiedIon> identifiedIon;
			/**
			 * Peptide letters from the candidate, passed to FragmentationFrame on click.
			 */
			private String pep1Letter; 
			private String pep2Letter;
			public String getPep1Letter() {
				return pep1Letter;
			}
			public String getPep2Letter() {
				return pep2Letter;
			}
			public String getPep1() {
				return pep1;
			}
			public String getPep2() {
				return pep2;
			}
			public int getLinkPos1() {
				return linkPos1;
			}
			public int getLinkPos2() {
				return linkPos2;
			}
			public Vector<IdentifiedIon> getIdentifiedIon() {
				return identifiedIon;
			}
			/**
			 * Sets a minimum of 300 by 300 and starts empty, so paintComponent draws nothing until
			 * showView is called.
			 */
			public FragmentView () {
				Dimension size = getMaximumSize();
				size.height = 300;
				size.width = 300;
				setMinimumSize(size);
				identifiedIon = new Vector<IdentifiedIon>();
				identifiedIon.clear();
				pep1 = "";
				pep2 = "";
			}
		
			/**
			 * Takes the sequences, letters and integer link positions from the result and link
			 * position and repaints.
			 */
			public void showView(Result result, Vector<IdentifiedIon> identifiedIon, LinkPositions linkPos) {
				pep1 = result.getCandidate().getPeptide(true).getSequence();
				pep2 = result.getCandidate().getPeptide(false).getSequence();
				pep1Letter = result.getCandidate().getPep1Letter();
				pep2Letter = result.getCandidate().getPep2Letter();
				linkPos1 = linkPos.getIntPos1();
				linkPos2 = linkPos.getIntPos2();
				this.identifiedIon = identifiedIon;
				repaint();
			}

			/**
			 * Clears the sequences and link positions, so the next paint draws nothing; the ions
			 * and letters are kept.
			 */
			public void freeView() {
				pep1 = "";
				pep2 = "";
				linkPos1 = 0;
				linkPos2 = 0;
				repaint();
			}
			
			/**
			 * Draws on a copy of the Graphics so that the two-pixel stroke does not stay on the
			 * caller's context, and disposes of the copy afterwards.
			 */
			private void drawThickLine(int x1, int y1, int x2, int y2, Graphics g) {
				Graphics2D g2d = (Graphics2D) g.create(); 
				g2d.setStroke(new BasicStroke(2));
				g2d.drawLine(x1, y1 ,x2, y2);
				g2d.dispose();
			}
			/**
			 * Draws both peptides one above the other, aligned at the linked residue and joined by
			 * a vertical line, with cleavage marks coloured by intensity and a colour scale below
			 * them.
			 */
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// A monospaced font gives every residue the same width, so substring widths map
				// directly to residue boundaries.
				Font newFont = new Font("Monospaced", Font.PLAIN, 15);
				g.setFont(newFont);
				FontMetrics metrics = g.getFontMetrics();				
				int textHeight = metrics.getHeight(); 
				// The test compares references with the literal "" that the constructor and
				// freeView assign.
				if (pep1 != "") {
					// linkSite1 and linkSite2 are the pixel widths of the residues before each
					// link position.
					int linkSite1 = metrics.stringWidth(pep1.substring(0,
							linkPos1));
					int linkSite2 = metrics.stringWidth(pep2.substring(0,
							linkPos2));
					// The block is as wide as the longer left part plus the longer right part, so
					// both aligned peptides fit and it can be centred.
					int boxwidth = Math.max(metrics.stringWidth(pep1.substring(
							linkPos1)), metrics.stringWidth(pep2.substring(
							linkPos2)))+Math.max(linkSite1, linkSite2);
					int leftBorder = (getWidth()-boxwidth)/2;
					int topBorder = (getHeight()-textHeight*9)/2;
					int pep1Pos, pep2Pos;
					// The peptide with the shorter left part is shifted right by the difference:
					// with 45 and 18 pixels, pep1 starts at leftBorder and pep2 at leftBorder +
					// 27, so the linked residues line up.
					if (linkSite1 > linkSite2) {
						pep1Pos = leftBorder;
						pep2Pos = linkSite1 - linkSite2 + leftBorder;
					} else {
						pep1Pos = linkSite2 - linkSite1 + leftBorder;
						pep2Pos = leftBorder;
					}
					g.drawString(pep1, pep1Pos, topBorder+2*textHeight);
					g.drawString(pep2, pep2Pos, topBorder+6*textHeight);
					// The link line runs through the middle of the linked residue, from just below
					// pep1 (2.3 lines) to the top of pep2 (5 lines).
					int linkSite = Math.max(linkSite1, linkSite2) + leftBorder 
							+ metrics.stringWidth(pep1.substring(linkPos1,
									linkPos1+1))/2;
					g.drawLine(linkSite, topBorder+(int) (2.3*textHeight), 
							linkSite, topBorder+5*textHeight);
					// draw lines for fragment ions
					for (int i=0; i<identifiedIon.size(); i++) { 
						IdentifiedIon ion = identifiedIon.get(i);
						// Only ions whose loss string is a single space are marked, and ions at
						// position 0 are skipped.
						if (ion.getIon().getLoss().equals(" ")) {
							int ionPos = ion.getIonPos();
							Color color = intensityToColor(ion.getRelIntensity());
							g.setColor(color);
							if (ionPos > 0) {
								if (ion.getPeptide() == 1) {
									// The mark sits at the boundary after ionPos residues of
									// peptide 1.
									int linePos = metrics.stringWidth(
											pep1.substring(0, ionPos)) + pep1Pos;
									char type = ion.getIon().getType();
									// Ions of type y, x, z, v and w get a tick above the sequence
									// with a hook pointing right; a, b and c get a tick below with
									// a hook pointing left. Each hook is 30 % of a residue width.
									if ((type == 'y') || (type == 'x') || (type == 'z') 
											|| (type == 'v') || (type == 'w')) {
										drawThickLine(linePos, 
												topBorder+(int) (textHeight*0.4), linePos,
												topBorder+textHeight, g);						
										drawThickLine(linePos, 
												topBorder+(int) (textHeight*0.4), linePos+
														(int) (metrics.stringWidth(pep1
														.substring(ionPos, ionPos+1))*0.3),
														topBorder+(int) (textHeight*0.4), g);
									} else if ((type == 'a') || (type == 'b') || (type == 'c')) {
										drawThickLine(linePos, topBorder+(int) (2.4*textHeight), 
												linePos, topBorder+3*textHeight, g);
										drawThickLine(linePos, 
												topBorder+3*textHeight,
												linePos-(int) (metrics.stringWidth(
														pep1.substring(ionPos-1, ionPos))*0.3), 
														topBorder+3*textHeight, g);
									}
								}
								if (ion.getPeptide() == 2) {
									int linePos = metrics.stringWidth(
											pep2.substring(0, ionPos)) + pep2Pos;
									char type = ion.getIon().getType();
									if ((type == 'y') || (type == 'x') || (type == 'z') 
											|| (type == 'v') || (type == 'w')) {
										drawThickLine(linePos, topBorder+(int) (4.4*textHeight), 
												linePos, topBorder+5*textHeight, g);
										drawThickLine(linePos, 
												topBorder+(int) (4.4*textHeight),
												linePos+(int) (metrics.stringWidth(
														pep2.substring(ionPos, ionPos+1))*0.3),
														topBorder+(int) (4.4*textHeight), g);
									} else if ((type == 'a') || (type == 'b') || (type == 'c')) {
										drawThickLine(linePos, topBorder+(int) (6.4*textHeight), 
												linePos, topBorder+7*textHeight, g);
										drawThickLine(linePos, 
												topBorder+7*textHeight,
												linePos-(int) (metrics.stringWidth(
														pep2.substring(ionPos-1, ionPos))*0.3), 
														topBorder+7*textHeight, g);
									}
								}
							}
						}
					}
					// color bar intensity
					newFont = new Font(Font.SANS_SERIF, Font.PLAIN, 13);
					g.setFont(newFont);
					metrics = g.getFontMetrics();
					// The colour bar is 180 pixels wide and centred; pixel i shows intensity
					// i/180, so it runs from 0 to 179/180.
					int leftOffset = (getWidth()-180)/2;
					for (int i=0; i<180; i++) {
						g.setColor(intensityToColor(i/180.0));
						g.drawLine(leftOffset+i, topBorder+8*textHeight, leftOffset+i, 
								topBorder+(int) (8.5*textHeight));
					}
					g.setColor(Color.black);
					g.drawString("0%", leftOffset, topBorder+(int) (9.5*textHeight));
					g.drawString("rel. intensity", leftOffset+90-metrics.stringWidth(
							"rel. intensity")/2, topBorder+(int) (9.5*textHeight));
					// "100%" is right-aligned to the bar's right edge, which mirrors leftOffset
					// from the panel's right side.
					g.drawString("100%", getWidth()-leftOffset-metrics.stringWidth("100%"),
							topBorder+(int) (9.5*textHeight));
				}
			}
			// maps relative intensity (0..1) to color (dark blue -> green -> red), black outside that range
			private Color intensityToColor(double intensity) {
				Color color = new Color(0,0,0); //black
				if ((intensity >= 0) && (intensity <= 1.0)) {
					// The scale has a bend at 0.1, so the low tenth of intensities moves from dark
					// blue to green and the rest from green to red.
					double colorPos = 0.1;
					int red0 = 0;
					int green0 = 0;
					int blue0 = 155; //dark blue
					int red1 = 54;
					int green1 = 200;
					int blue1 = 26; // green
					int red2 = 255;
					int green2 = 0;
					int blue2 = 0; // red
					int red, green, blue;
					// Example: 0.05 is halfway along the first segment, giving red 27, green 100
					// and blue int(90.5) = 90.
					if (intensity < colorPos) {
						red = (int) ((intensity/colorPos)*(red1-red0) + red0);
						green = (int) ((intensity/colorPos)*(green1-green0) + green0);
						blue = (int) ((intensity/colorPos)*(blue1-blue0) + blue0);
					} else {
				     // Example: 0.55 gives (0.55 − 0.1) / 0.9 = 0.5, so red int(154.5) = 154,
				     // green 100 and blue 13.
				     red = (int) (((intensity-colorPos)/(1 - colorPos))*(red2-red1) + red1);
				     green = (int) (((intensity-colorPos)/(1 - colorPos))*(green2-green1) + green1);
				     blue = (int) (((intensity-colorPos)/(1 - colorPos))*(blue2-blue1) + blue1);
					}
					color = new Color(red, green, blue);
				}
				return color;
			}
		}
	}
	// GRAPH****************************************

	/**
	 * shows graphical representation of {@link Spectrum} with
	 * cross link ions
	 */
	private class ZeichenPanel extends JPanel {
		private static final long serialVersionUID = -3296263407745210603L;
		/**
		 * x start
		 */
		private double xmin;
		/**
		 * x end
		 */
		private double xmax;
		/**
		 * maximum y
		 */
		private double ymax;
		/**
		 * minimum x
		 */
		private double resXmin;
		/**
		 * maximum x
		 */
		private double resXmax;
		/**
		 * maximum y
		 */
		private double resYmax;
		/**
		 * minimum y
		 */
		private final double ymin = 0;
		/**
		 * pixel offset on left side
		 */
		private int leftOffset;
		/**
		 * pixel offset on right side
		 */
		private int rightOffset;
		/**
		 * pixel offset on top
		 */
		private int topOffset;
		/**
		 * pixel offset on bottom
		 */
		private int bottomOffset;
		/**
		 * {@link Spectrum}
		 */
		private Spectrum spec;
		/**
		 * vector of {@link PrintIon}
		 */
		private Vector<PrintIon> printIon = new Vector<PrintIon>();
		/**
		 * rectangle for zoom
		 */
		private Rectangle zoomRect = new Rectangle(-1, -1, 0, 0);
		/**
		 * vector of {@link Zoom}
		 */
		private Vector<Zoom> zoomHistory = new Vector<Zoom>();

		/**
		 * constructor
		 */
		public ZeichenPanel() {
			// The view window (xmin, xmax, ymax) is in m/z and percent, with ymin fixed at 0;
			// resXmin, resXmax and resYmax hold the data range of the assigned spectrum for
			// resets. zoomHistory is a stack whose last entry is the current view.
			setBorder(BorderFactory
					.createTitledBorder("Spectrum representation"));
			Dimension size = getMaximumSize();
			size.height = 300;
			size.width = 300;
			setMinimumSize(size);
			// Default window of 100 to 1800 m/z and 109 % is shown until a spectrum is assigned;
			// the history is seeded with it.
			xmin = 100;
			xmax = 1800;
			ymax = 109;
			zoomHistory.add(new Zoom(xmax, xmin, ymax));
			resXmax = 1800;
			resXmin = 100;
			resYmax = 109;
			// Pixel margins between the panel edge and the plot frame; every coordinate conversion
			// adds or subtracts them.
			leftOffset = 70;
			rightOffset = 30;
			topOffset = 30;
			bottomOffset = 70;
		}

		/**
		 * paints graphics
		 */
		public void paintComponent(Graphics g) {
			setVisible(false); 
			super.paintComponent(g);		
			FontMetrics metrics = g.getFontMetrics();			
			// The collision matrix has one cell per pixel of the plot area and records where peaks
			// and labels are, so that new labels avoid them.
			int col = xDist((xmax - xmin));
			int row = yDist(ymax);
			boolean[][] collisionMatrix = new boolean[col][row];
			for (int i = 0; i < col; i++) {
				for (int j = 0; j < row; j++) {
					collisionMatrix[i][j] = false;
				}
			}
			// The y-axis title is rotated by 270 degrees to read upwards and centred along the
			// plot height.
			drawRotatedString("relative Intensity [%]", leftOffset - 50,
					(getHeight() - topOffset - bottomOffset + metrics
							.stringWidth("relative Intensity"))
							/ 2 + topOffset, 270, g);
			Font defaultFont = g.getFont();
			g.setFont(new Font(defaultFont.getFontName(), Font.ITALIC,
					defaultFont.getSize()));
			g.drawString("m/z", (getWidth() - leftOffset - rightOffset - metrics
					.stringWidth("mass m/z"))
					/ 2
					+ leftOffset, getHeight() - bottomOffset + 50);
			g.setFont(defaultFont);
			// The frame and ticks are drawn before the peaks, so the peaks appear on top of the
			// white background.
			drawGraphSystem(g);
			Point p1, p2;
			if (spec != null) {
				// draw vertical lines with spectrum peaks
				SpectrumEntry[] spectrum = spec.getSpectrum();
				// Every peak inside the x window is drawn in black, with its height clamped to
				// ymax, and the pixels along the line are marked in the collision matrix.
				for (int i = 0; i < spectrum.length; i++) {
					double x = spectrum[i].getMass();
					if ((x >= xmin) && (x <= xmax)) {
						// Spectrum intensities are fractions, scaled here by 100; PrintIon
						// intensities are already percentages from the selection handlers.
						double y = spectrum[i].getRelIntensity() * 100;
						p1 = new Coordinate(x, 0).toPoint();
						if (y > ymax)
							y = ymax;
						p2 = new Coordinate(x, y).toPoint();
						g.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
						for (int k = p2.getY(); k < p1.getY(); k++) {
							try {
								// Points outside the matrix, such as a top clamped at ymax, are
								// skipped by the catch.
								collisionMatrix[p1.getX() - leftOffset][k
										- topOffset] = true;
							} catch (ArrayIndexOutOfBoundsException e) {
							}
						}
					}
				}
				// Matched peaks are drawn again in colour: x, y and z blue, a, b and c red, mixed
				// '0' magenta, 'P' green, and all others, including unmatched ' ', black.
				if (printIon.size() > 0) {
					for (int i = 0; i < printIon.size(); i++) {
						PrintIon ion = printIon.get(i);
						double x = ion.getMass();
						if ((x > xmin) && (x < xmax)) {
							double y = printIon.get(i).getRelIntensity();
							p1 = new Coordinate(x, 0).toPoint();
							if (y > ymax)
								y = ymax;
							p2 = new Coordinate(x, y).toPoint();
							if ((ion.getType() == 'x' || ion.getType() == 'y' || ion
									.getType() == 'z')) {
								g.setColor(Color.blue);
							} else if ((ion.getType() == 'a'
									|| ion.getType() == 'b' || ion.getType() == 'c')) {
								g.setColor(Color.red);
							} else if (ion.getType() == '0') {
								g.setColor(Color.magenta);
							} else if (ion.getType() == 'P') {
								g.setColor(Color.green);
							} else {
								g.setColor(Color.black);
							}
							g.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
						}
					}
					// printIon
					long start = System.currentTimeMillis();
					// Labels are placed in the sorted order of printIon, so earlier entries are
					// the first to get a free spot.
					g.setColor(Color.black);
					int labelCount = 0;
					int notLabeled = 0;
					int unident = 0;
					for (int i = 0; i < printIon.size(); i++) {
						PrintIon ion = printIon.get(i);
						double x = ion.getMass();
						if ((x >= xmin) && (x <= xmax)) {
							String boxText = ion.getBoxText();
							// The box size depends on the number of text lines, so a label for
							// several ions is taller.
							Dimension box = getBoxDimension(boxText, g);
							Point center = new Coordinate(ion.getMass(), printIon
									.get(i).getRelIntensity()).toPoint();
							center.moveY(-10);
							int pixDist = 55;
							boolean foundSpot = false;
							int midX = center.getX();
							// The first try centres the box just above the peak top, joined to it
							// by a grey line.
							int midY = center.getY() - (int) box.getHeight() / 2
									- 10;
							if (!isOccupied(midX, midY, box, collisionMatrix)) {
								g.setColor(Color.gray);
								g.drawLine(center.getX(), center.getY(), midX, midY);
								drawBox(boxText, midX, midY, g);
								collisionMatrix = occupy(midX, midY, box,
										collisionMatrix);
								foundSpot = true;
								labelCount++;
								notLabeled = 0;
								// A single-line box means a peak without a matched ion; unident
								// counts how many of those got a label.
								if (!boxText.contains("\n"))
									unident++;
							}
							// For the fallback search, the anchor moves down to 60 % of the peak
							// height.
							center = new Coordinate(ion.getMass(), printIon.get(i)
									.getRelIntensity() * 0.6).toPoint();
							// Once five unidentified labels are placed, the fallback search is
							// skipped for every later ion, matched or not.
							if (!foundSpot && (unident < 5)) {
								for (int dist = 1; dist < 3; dist++) {
									for (int angle = 1; angle < 6; angle++) {
										// Up to ten spots are tried: radii of 55 and 110 pixels at
										// angles of about 25.7, 51.4, 77.1, 102.9 and 128.6
										// degrees, moving up and over the peak.
										midX = center.getX() + (int) (dist * pixDist * Math.cos(Math.toRadians(angle * 25.7143)));
										midY = center.getY() - (int) (dist * pixDist * Math.sin(Math.toRadians(angle * 25.7143)));
										if (!isOccupied(midX, midY, box,collisionMatrix)) {
											g.setColor(Color.gray);
											g.drawLine(center.getX(),
													center.getY(), midX, midY);
											drawBox(boxText, midX, midY, g);
											collisionMatrix = occupy(midX, midY,
													box, collisionMatrix);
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
							}
							if (!foundSpot)
								notLabeled++;
						}
						// Labelling stops after 13 labels, after 13 ions in a row without a spot,
						// or after 200 ms, which bounds the time spent in each repaint.
						if ((labelCount > 12) || (notLabeled > 12)
								|| ((System.currentTimeMillis() - start) > 200))
							break;
					}
				}
			}
			g.setColor(Color.gray);
			// The zoom rectangle is drawn last, on top of everything; the resting value (-1, -1,
			// 0, 0) is a zero-size rectangle off the plot.
			g.drawRect(zoomRect.x, zoomRect.y, zoomRect.width, zoomRect.height);
			setVisible(true);
		}

		/**
		 * check is space is occupied
		 * 
		 * @param x
		 * @param y
		 * @param boxSize
		 * @param collisionMatrix
		 * @return
		 */
		private boolean isOccupied(int x, int y, Dimension boxSize,
				boolean[][] collisionMatrix) {
			// Checks the box with a one-pixel border in matrix coordinates, sampling every column
			// but only every 12th row, one text line; any sample outside the matrix counts as
			// occupied, so boxes stay within the plot.
			int x0 = x - (int) (boxSize.getWidth() / 2) - leftOffset - 1;
			int y0 = y - (int) (boxSize.getHeight() / 2) - topOffset - 1;
			for (int i = x0; i < (x0 + (int) boxSize.getWidth() + 2); i++) {
				for (int j = y0; j < (y0 + (int) boxSize.getHeight() + 2); j = j + 12) { // 12 for each line
					try {
						if (collisionMatrix[i][j])
							return true;
					} catch (ArrayIndexOutOfBoundsException e) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * occupied space
		 * 
		 * @param x
		 * @param y
		 * @param boxSize
		 * @param collisionMatrix
		 * @return
		 */
		private boolean[][] occupy(int x, int y, Dimension boxSize,
				boolean[][] collisionMatrix) {
			// Marks the box's pixels without the border; cells outside the matrix are skipped. The
			// same array is returned.
			int x0 = x - (int) (boxSize.getWidth() / 2) - leftOffset;
			int y0 = y - (int) (boxSize.getHeight() / 2) - topOffset;
			for (int i = x0; i < x0 + (int) boxSize.getWidth(); i++) {
				for (int j = y0; j < y0 + (int) boxSize.getHeight(); j++) {
					try {
						collisionMatrix[i][j] = true;
					} catch (ArrayIndexOutOfBoundsException e) {
					}
				}
			}
			return collisionMatrix;
		}

		/**
		 * draw text box
		 * 
		 * @param text
		 * @param x
		 * @param y
		 * @param g
		 */
		private void drawBox(String text, int x, int y, Graphics g) {
			FontMetrics metrics = g.getFontMetrics();
			// The box is centred on (x, y): a white background first, then each line from the top,
			// with the baseline of line i at (i + 1) line heights below the box top.
			String[] dataArray = text.split("\n");
			Dimension size = getBoxDimension(text, g);
			g.setColor(Color.white);
			g.fillRect((int) (x - size.getWidth() / 2),
					(int) (y - size.getHeight() / 2), (int) size.getWidth(),
					(int) size.getHeight());
			g.setColor(Color.black);
			for (int i = 0; i < dataArray.length; i++) 
				g.drawString(dataArray[i],(int) (x - size.getWidth() / 2), 
						(int) (y + (i + 1) * metrics.getHeight() - size.getHeight() / 2));
		}

		/**
		 * returns dimension of text box
		 * 
		 * @param text
		 * @param g
		 * @return
		 */
		private Dimension getBoxDimension(String text, Graphics g) {
			FontMetrics metrics = g.getFontMetrics();
			String[] dataArray = text.split("\n");
			Dimension size = new Dimension();
			int width = 0;
			// The height is one line taller than the text: two lines at 15 pixels each give a box
			// 45 pixels high.
			int height = (dataArray.length + 1) * metrics.getHeight();
			for (int i = 0; i < dataArray.length; i++)
				width = Math.max(width, metrics.stringWidth(dataArray[i]));
			size.setSize(width, height);
			return size;
		}

		/**
		 * rotates strings
		 */
		private void drawRotatedString(String text, int x, int y, double angle,
				Graphics g) {
			Graphics2D g2d = (Graphics2D) g.create(); 
			// Rotates the copied context around the anchor point, so the text turns in place and
			// the caller's Graphics keeps its transform.
			g2d.rotate(Math.toRadians(angle), x, y);
			g2d.drawString(text, x, y);
			g2d.dispose();
		}

		/**
		 * 
		 * @param spec
		 * @param printIon
		 */
		private void assignSpectrum(Spectrum spec, Vector<PrintIon> printIon) {
			this.spec = spec;
			// The range starts from 10000 for the minimum and 0 for the maxima before scanning
			// every entry; the view itself is left alone until a reset applies the new range.
			resXmin = 10000;
			resXmax = 0;
			resYmax = 0;
			SpectrumEntry[] spectrum = spec.getSpectrum();
			for (int i = 0; i < spectrum.length; i++) {
				resXmin = Math.min(resXmin, spectrum[i].getMass());
				resYmax = Math.max(resYmax, spectrum[i].getRelIntensity() * 100);
				resXmax = Math.max(resXmax, spectrum[i].getMass());
			}
			// The vector from the handler is kept by reference and read on every repaint.
			this.printIon = printIon;
			repaint();
		}

		/**
		 * draws coordinate system with axis ticks and labels
		 */
		private void drawGraphSystem(Graphics g) {
			FontMetrics metrics = g.getFontMetrics();
			// The plot frame runs from (xmin, ymax) at the top left to (xmax, ymin) at the bottom
			// right, so its pixel size is p2 minus the left and top offsets.
			Point p1 = new Coordinate(xmin, ymax).toPoint();
			Point p2 = new Coordinate(xmax, ymin).toPoint();
			g.setColor(Color.white);
			g.fillRect(p1.getX(),p1.getY(),p2.getX() - leftOffset, p2.getY() - topOffset);
			g.setColor(Color.black);
			g.drawRect(p1.getX(),p1.getY(),p2.getX() - leftOffset, p2.getY() - topOffset);
			double[] scaling = { 0.05, 0.1, 0.2, 0.25, 0.5, 1, 2, 5, 10, 20, 25,
					50, 100, 200, 400, 500, 1000 };
			int j = 0;
			double skip;
			// The major x step is the first entry that spans at least 50 pixels: with 600 pixels
			// for 100 to 1800, 100 gives 35 pixels and 200 gives 70, so labels fall at 200, 400
			// and so on up to 1800.
			do {
				skip = scaling[j];
				j++;
			} while ((xDist(skip) < 50) && j<16);
			String label;
			// Ticks are counted from 0 so that labels stay at round multiples of the step; only
			// ticks at or above xmin are drawn.
			for (double i = 0; i <= xmax; i = i + skip) {
				if (i >= xmin) {
					p1 = new Coordinate(i, ymin).toPoint();
					// moveY changes the point itself: the tick runs from y to y + 10, and the
					// label's moveY(16) then puts its baseline at y + 26.
					g.drawLine(p1.getX(), p1.getY(), p1.getX(), p1.moveY(10));
					label = Core.doubleToString(i, 4);
					g.drawString(label, p1.moveX(-metrics.stringWidth(label) / 2),
							p1.moveY(16));
				}
				// Nine minor ticks per step, with the fifth one, at half the step, drawn longer.
				for (j = 1; j < 10; j++) {
					if ((i + 0.1 * j * skip <= xmax) && (i + 0.1 * j * skip >= xmin)) {
						p1 = new Coordinate(i + 0.1 * j * skip, ymin).toPoint();
						if (j == 5)
							g.drawLine(p1.getX(), p1.getY(), p1.getX(), p1
									.moveY(7));
						else
							g.drawLine(p1.getX(), p1.getY(), p1.getX(), p1
									.moveY(5));
					}
				}
			}
			double[] yScaling = { 0.002, 0.005, 0.01, 0.02, 0.05, 0.1,
					0.2, 0.25, 0.5, 1, 2, 5, 10, 20, 25, 50 };
			int jy = 0;
			double yStep;
			// The y step is chosen the same way, with at least 25 pixels per step.
			do {
				yStep = yScaling[jy];
				jy++;
			} while ((yDist(yStep) < 25) && jy<16);
			for (double i = 0; i <= ymax; i = i + yStep) {
				if (i >= ymin) {
					p1 = new Coordinate(xmin, i).toPoint();
					// moveX(−10) ends the tick 10 pixels left of the axis; the label is then
					// right-aligned 5 pixels further left, with its baseline 5 pixels below the
					// tick.
					g.drawLine(p1.getX(), p1.getY(), p1.moveX(-10), p1.getY());
					label = Core.doubleToString(i, 4);
					g.drawString(label, p1.moveX(-5 - metrics.stringWidth(label)), p1
							.moveY(5));
				}
				for (jy = 1; jy < 10; jy++) {
					if ((i + 0.1 * jy * yStep <= ymax) && (i + 0.1 * jy * yStep >= ymin)) {
						p1 = new Coordinate(xmin, i + 0.1 * jy * yStep).toPoint();
						if (jy == 5)
							g.drawLine(p1.getX(), p1.getY(), p1.moveX(-7), p1.getY());
						else
							g.drawLine(p1.getX(), p1.getY(), p1.moveX(-5), p1.getY());
					}
				}
			}

		}

		/**
		 * zoom graphics
		 * 
		 * @param x1
		 * @param y1
		 * @param x2
		 * @param y2
		 */
		private void setZoom(int x1, int y1, int x2, int y2) {
			// Converts the two pixel corners to data coordinates. The x window changes only for
			// spans over 0.05 m/z, and ymax becomes the higher corner, so vertical zoom always
			// keeps 0 at the bottom.
			Point p1 = new Point(x1, y1);
			Point p2 = new Point(x2, y2);
			double xMin, xMax;
			if (p1.toCoordinate().getX() > p2.toCoordinate().getX()) {
				xMin = p2.toCoordinate().getX();
				xMax = p1.toCoordinate().getX();
			} else {
				xMin = p1.toCoordinate().getX();
				xMax = p2.toCoordinate().getX();
			}
			if ((xMax - xMin) > 0.05) {
				xmin = xMin;
				xmax = xMax;
			}
			if (ymax > 0.02)
				ymax = Math.max(p1.toCoordinate().getY(), p2.toCoordinate()
						.getY());
			// Each zoom pushes the new view, and the rectangle is removed before repainting.
			zoomHistory.add(new Zoom(xmax, xmin, ymax));
			drawZoomRect(-1, -1, 0, 0);
			repaint();
		}

		/**
		 * draws zoom rectangle
		 * 
		 * @param x
		 * @param y
		 * @param width
		 * @param height
		 * @return
		 */
		private Rectangle drawZoomRect(int x, int y, int width, int height) {
			// Clips the rectangle to the plot frame: with the frame starting at x 70, a rectangle
			// at x 50 with width 100 becomes x 70 with width 80. The clipped rectangle is stored
			// for painting and returned.
			Point p1 = new Coordinate(xmin, ymax).toPoint();
			Point p2 = new Coordinate(xmax, ymin).toPoint();
			Point r1 = new Point(x, y);
			Point r2 = new Point(x + width, y + height);
			if (r1.getX() < p1.getX()) {
				x = p1.getX();
				width = r2.getX() - x;
			}
			if (r1.getY() < p1.getY()) {
				y = p1.getY();
				height = r2.getY() - y;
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

		/**
		 * resets zoom
		 * 
		 * @param e
		 */
		private void resetZoom(MouseEvent e) {
			// On a double click, a point left of the plot resets only the y axis, a point below it
			// only the x axis, and a point inside it both, while also clearing the history.
			if (e != null) {
				Point p1 = new Point(e.getX(), e.getY());
				if (p1.getX() < leftOffset)
					ymax = resYmax * 1.2;
				else if (p1.getY() > (getHeight() - bottomOffset)) {
					// The x window gets 10 m/z beyond the data range on each side, and ymax 20 %
					// above the highest peak: for 150 to 1650 and 100 %, that is 140 to 1660 and
					// 120 %.
					xmax = resXmax + 10;
					xmin = resXmin - 10;
				} else { // reset all
					xmax = resXmax + 10;
					xmin = resXmin - 10;
					ymax = resYmax * 1.2;
					zoomHistory.clear();
				}
			} else { // reset x and y, keep history
				// Without an event, as after a new spectrum, both axes are reset and the history
				// is kept.
				xmax = resXmax + 10;
				xmin = resXmin - 10;
				ymax = resYmax * 1.2;
			}
			// Every reset is pushed as a new history entry, so Undo Zoom can return to the view
			// before it.
			zoomHistory.add(new Zoom(xmax, xmin, ymax));
			zoomRect = new Rectangle(-1, -1, 0, 0);
			repaint();
		}
		
		/**
		 * resets whole zoom
		 */
		private void resetZoom() {
			// A full reset leaves only the fitted view in the history.
			xmax = resXmax + 10;
			xmin = resXmin - 10;
			ymax = resYmax * 1.2;
			zoomHistory.clear();
			zoomHistory.add(new Zoom(xmax, xmin, ymax));
			repaint();
		}

		private void undoZoom() {
			// The last entry is the current view, so undo drops it and restores the one before;
			// with only one entry left, it does a full reset.
			if (zoomHistory.size() > 1) {
				zoomHistory.remove(zoomHistory.size() - 1);
				Zoom zoom = zoomHistory.lastElement();
				xmax = zoom.getXMax();
				xmin = zoom.getXMin();
				ymax = zoom.getYMax();
				repaint();
			} else
				resetZoom();
		}

		/**
		 * calculates distance for certain mass
		 * 
		 * @param z
		 * @return
		 */
		private int xDist(double z) {
			// Pixel length of a span of z in m/z at the current scale and panel width, taken as
			// the difference of two rounded conversions.
			return Math.abs(new Coordinate(z, 0).toPoint().getX()
					- new Coordinate(0, 0).toPoint().getX());
		}

		/**
		 * calculates distance of certain intensity
		 * 
		 * @param z
		 * @return
		 */
		private int yDist(double z) {
			// Pixel length of an intensity span z, taken the same way as xDist.
			return Math.abs(new Coordinate(0, z).toPoint().getY()
					- new Coordinate(0, 0).toPoint().getY());
		}

		/**
		 * point in pixel coordinates
		 */
		private class Point {
			/**
			 * Pixel position whose moveX and moveY change the point and return the new value, so
			 * calls inside drawing arguments shift it step by step.
			 */
			private int x, y;

			/**
			 * constructor
			 * 
			 * @param x
			 * @param y
			 */
			private Point(int x, int y) {
				this.x = x;
				this.y = y;
			}

			/**
			 * returns x coordinate
			 * 
			 * @return
			 */
			public int getX() {
				return x;
			}

			/**
			 * returns y coordinate
			 * 
			 * @return
			 */
			public int getY() {
				return y;
			}

			/**
			 * shift x by certain value
			 * 
			 * @param z
			 * @return
			 */
			private int moveX(int z) {
				x = x + z;
				return x;
			}

			/**
			 * shift y by certain value
			 * 
			 * @param z
			 * @return
			 */
			private int moveY(int z) {
				y = y + z;
				return y;
			}

			/**
			 * converts pixel coordinates to real coordinates of graph
			 * 
			 * @return
			 */
			private Coordinate toCoordinate() {
				int winX = getWidth();
				int winY = getHeight();
				// Inverse of Coordinate.toPoint; the y value is measured upwards from the bottom
				// margin because pixel y grows downwards.
				double scaleX = (winX - leftOffset - rightOffset)
						/ (xmax - xmin);
				double scaleY = (winY - topOffset - bottomOffset)
						/ (ymax - ymin);
				double xCoord = (x - leftOffset) / scaleX + xmin;
				double yCoord = (winY - y - bottomOffset) / scaleY + ymin;
				return new Coordinate(xCoord, yCoord);
			}

			/**
			 * creates string representation
			 */
			public String toString() {
				return " " + x + " " + y;
			}
		}

		/**
		 * coordinates of points in real graph coordinates
		 */
		private class Coordinate {
			private double x, y;

			/**
			 * constructor
			 * 
			 * @param x
			 * @param y
			 */
			private Coordinate(double x, double y) {
				this.x = x;
				this.y = y;
			}

			/**
			 * returns x coordinate
			 * 
			 * @return
			 */
			public double getX() {
				return x;
			}

			/**
			 * returns y coordinate
			 * 
			 * @return
			 */
			public double getY() {
				return y;
			}

			/**
			 * converts coordinates into pixels
			 * 
			 * @return
			 */
			private Point toPoint() {
				int winX = getWidth();
				int winY = getHeight();
				// The scales are plot pixels per data unit; a zero-width window would divide by
				// zero here.
				double scaleX = (winX - leftOffset - rightOffset)
						/ (xmax - xmin);
				double scaleY = (winY - topOffset - bottomOffset)
						/ (ymax - ymin);
				// Example: width 700 and window 100 to 1800 give scaleX 600 / 1700 ≈ 0.353, so m/z
				// 950 maps to 850 × 0.353 + 70 = 370.
				int xPoint = (int) Math.round((x - xmin) * scaleX)
						+ leftOffset;
				// Example: height 400 and ymax 109 give scaleY 300 / 109 ≈ 2.75, so 50 % maps to
				// 400 − (138 + 70) = 192.
				int yPoint = winY
						- ((int) Math.round((y - ymin) * scaleY) + bottomOffset);
				return new Point(xPoint, yPoint);
			}

			/**
			 * creates string representation
			 */
			public String toString() {
				return " " + x + " " + y;
			}
		}
	}
}
