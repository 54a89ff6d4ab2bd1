/*
 * Builds the start window: a left panel of tool buttons and a right ProgressBar panel where the
 * user picks a Fasta file and an MS data file, then starts an analysis, a list export or a result
 * conversion. Each long job runs in a Task, a SwingWorker whose doInBackground drives the JStavroX
 * engine or ResultHandler and whose done() opens a MainFrame on the produced .zhrs file or reports
 * why none was made. ProgressBar owns the chosen paths and the current task; listeners added
 * before execute relay the worker's "progress" and "infoText" events into the progress bar and
 * info area. Menu items reuse the buttons' first action listeners, so those listeners are the
 * single action path for each command.
 */
package GUI;

import FileHandler.FileHandler;
import FileHandler.MassDataHandler;
import FileHandler.ResultHandler;

import Filter.FastaFilter;
import Filter.MassFilter;
import Filter.ResultFilter;

import Main.JStavroX;
import Main.Settings;
import Main.Update;

import Molecules.Modification;
import Molecules.ProteaseSite;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

public class StartFrame extends JFrame {
	private static final long serialVersionUID = 1950848493858214323L;
	/**
	 * Compared with the stored VERSION setting in the constructor to decide whether the
	 * new-functions dialog appears, and inserted into the version label and the info text.
	 */
	private static final String version = "3.4.12";

	/**
	 * Right-hand panel with file choice, start and cancel controls and the progress display; as an
	 * inner class it reaches the frame's buttons, wordWrap and checkSettings directly.
	 */
	public class ProgressBar extends JPanel {
		private static final long serialVersionUID = 4091281188232938481L;
		private JButton startButton = new JButton("Start");
		private JButton cancelButton = new JButton("Cancel");
		
		private JButton loadMgfButton = new JButton("Load MS data");
		private JButton loadFastaButton = new JButton("Load Fasta");
		private JProgressBar progressBar;
		private JTextArea infoArea = new JTextArea("");
		/**
		 * The running worker; assigned by startAnalysis, convertFile or generateList and set back
		 * to null in Task.done(), so each run gets a fresh Task.
		 */
		private Task task;

		/**
		 * Absolute paths picked in the file dialogs; null until chosen, and both the start handler
		 * and generateList refuse to run while a needed path is null.
		 */
		private String massFile;
		private String fastaFile;

		private JTextArea mgfLabel = new JTextArea(" ");
		private JTextArea fastaLabel = new JTextArea(" ");

		/**
		 * Only stores the path; mgfLabel and the start button are left unchanged.
		 */
		public void setMassFile(String file) {
			massFile = file;
		}

		/**
		 * Class for the main progress bar
		 */
		public ProgressBar() {
			super(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder("Analysis"));

			startButton.setEnabled(true);
			cancelButton.setEnabled(false);

			infoArea.setBackground(getBackground());
			infoArea.setEditable(false);
			infoArea.setFocusable(false);

			mgfLabel.setEditable(false);
			mgfLabel.setBackground(getBackground());
			fastaLabel.setEditable(false);
			fastaLabel.setBackground(getBackground());

			// Both paths begin unset so the null checks in the start handler and generateList
			// report the missing file.
			massFile = null;
			fastaFile = null;

			final MassFilter mgfFilter = new MassFilter();
			loadMgfButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The dialog opens in the folder stored under DIR, and a chosen file writes
					// its parent folder back, so the Fasta and MS dialogs share one remembered
					// directory.
					JFileChooser mgfChooser = new JFileChooser(Settings
							.getProperty("DIR"));
					mgfChooser.setFileFilter(mgfFilter);
					int returnVal = mgfChooser.showOpenDialog(StartFrame.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						massFile = mgfChooser.getSelectedFile()
								.getAbsolutePath();
						Settings.updateIni("DIR", new File(massFile).getParent());
						int width = 50;
						// Long paths are split into lines of about 50 characters so the label does
						// not widen the panel.
						mgfLabel.setText(wordWrap(massFile, width));
						if (massFile != null && fastaFile != null) {
							startButton.setEnabled(true);
						}
					}
				}
			});

			final FastaFilter fastaFilter = new FastaFilter();
			loadFastaButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					JFileChooser fastaChooser = new JFileChooser(Settings
							.getProperty("DIR"));
					fastaChooser.setFileFilter(fastaFilter);
					int returnVal = fastaChooser
							.showOpenDialog(StartFrame.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						fastaFile = fastaChooser.getSelectedFile()
								.getAbsolutePath();						
						Settings.updateIni("DIR", new File(fastaFile).getParent());
						int width = 50;
						fastaLabel.setText(wordWrap(fastaFile, width));
						if (massFile != null && fastaFile != null) {
							startButton.setEnabled(true);
						}
					}
				}
			});

			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The cancel button is enabled only inside doInBackground, after task has been
					// assigned, so task is set whenever this runs.
					task.terminate();
				}
			});
			startButton.setActionCommand("start");

			startButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Load Settings
					Settings.load(Settings.getHomeDir() + "properties.ssf");
					if (fastaFile == null) {
						MessageWindow.showMessageDialog(
								"No Fasta-File loaded!", "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					if (massFile == null) {
						MessageWindow.showMessageDialog(
								"No MS-File loaded!", "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					// The dialog shows the checkSettings summary; 0 is OK_OPTION, so Cancel or
					// closing the dialog both lead to the abort message.
					int returnVal = JOptionPane.showConfirmDialog(null,
							checkSettings(), "Please recheck your Settings!",
							JOptionPane.OK_CANCEL_OPTION);
					if (returnVal == 0) {
						startAnalysis();
					} else {
						MessageWindow.showMessageDialog(
								"Analysis aborted by user.", "Aborted",
								JOptionPane.INFORMATION_MESSAGE);
					}
				}
			});

			// The 0 to 100 range matches SwingWorker's progress property, which only accepts
			// values in that range.
			progressBar = new JProgressBar(0, 100);
			progressBar.setValue(0);
			progressBar.setStringPainted(true);

			setLayout(new GridBagLayout());

			// Column 0 holds the Fasta, MS, start and cancel buttons in rows 0, 2, 4 and 5, with
			// the path labels in rows 1 and 3 spanning both columns; column 1 holds glue and the
			// progress bar beside the start button.
			GridBagConstraints gc = new GridBagConstraints();

			// Utils panel
			gc.fill = gc.HORIZONTAL;
			gc.anchor = gc.LINE_START;
			gc.gridwidth = 1;
			gc.weightx = 0;
			gc.weighty = 0;
			gc.gridx = 0;
			gc.gridy = 0;
			gc.insets = new Insets(5, 5, 5, 5);
			add(loadFastaButton, gc);
			gc.gridy = 2;
			add(loadMgfButton, gc);
			gc.gridy = 4;
			add(startButton, gc);
			gc.gridy = 5;
			add(cancelButton, gc);

			gc.insets = new Insets(0, 0, 0, 0);
			gc.gridx = 1;
			gc.weighty = 1;
			gc.weightx = 3;
			gc.gridy = 0;
			add(Box.createGlue(), gc);
			gc.gridy = 4;
			gc.insets = new Insets(0, 10, 0, 10);
			add(progressBar, gc);

			gc.insets = new Insets(0, 0, 0, 0);
			gc.weightx = 1;
			gc.fill = gc.NONE;
			gc.gridwidth = 2;
			gc.gridx = 0;
			gc.gridy = 1;
			gc.insets = new Insets(7, 5, 7, 0);
			add(fastaLabel, gc);
			gc.gridy = 3;
			add(mgfLabel, gc);

			// general options
			gc.insets = new Insets(0, 0, 0, 0);
			gc.fill = gc.BOTH;
			gc.gridwidth = 2;
			gc.gridx = 0;
			gc.gridy = 4;
			gc.gridwidth = 2;
			gc.gridx = 0;
			// The info area sits in row 6 across both columns; weighty 7 gives it most of the
			// spare vertical space.
			gc.gridy = 6;
			gc.weighty = 7;
			gc.fill = gc.HORIZONTAL;
			add(infoArea, gc);
		}		

		/**
		 * Start the analysis
		 */
		private void startAnalysis() {
			// A new Task is built each run because a SwingWorker executes only once; the spectrum
			// count is set before execute so setThreadProgress has its denominator from the start.
			task = new Task();
			task.setSpecNumber(MassDataHandler.countSpectra(massFile));
			task.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// SwingWorker delivers its property events on the event dispatch thread, so
					// updating Swing components here is allowed.
					if ("progress" == evt.getPropertyName()) {
						int progress = (Integer) evt.getNewValue();
						progressBar.setValue(progress);
					}
					if ("infoText" == evt.getPropertyName()) {
						infoArea.setText((String) evt.getNewValue());
					}
				}
			});
			task.execute();

		}
		

		// initialize important final variables
		private static final int STANDARD = 0;
		/**
		 * Values 1 to 5 select a list export in doInBackground; the second argument 0 or 1 passed
		 * to the print methods separates inclusion lists from full lists.
		 */
		private static final int INCLUSIONLIST_ALL = 1;
		private static final int FULLLIST_ALL = 2;
		private static final int INCLUSIONLIST_PEPTIDE = 3;
		private static final int FULLLIST_PEPTIDE = 4;
		private static final int INCLUSIONLIST_IDENTIFIED = 5;
		private static final int CONVERT_RESULTS=6;

		// background worker running the analysis and list generation
		public class Task extends SwingWorker<Void, Void> {
			//class variables
			private int specNumber;
			/**
			 * Set by the engine through setCandidateCount; zero keeps a standard run from counting
			 * as done and makes done() report that no crosslink was identified.
			 */
			private int candidateCount;
			/**
			 * Spectra processed so far, reported through setSpectraCount; numerator of
			 * setThreadProgress and the guard in setText.
			 */
			private int specCount = 0;
			/**
			 * True only when the job finished with results to show; done() reads it to choose
			 * between opening a MainFrame and printing a message.
			 */
			private boolean done = false;
			/**
			 * Taken when the job starts so done() can report the total time.
			 */
			private long startTime;
			/**
			 * The engine for the current run, kept so terminate can stop it and cleared at the end
			 * of doInBackground.
			 */
			private volatile JStavroX jStavroX;		
			private int type = STANDARD;
			/**
			 * Path of the .hrs file; used only by CONVERT_RESULTS.
			 */
			private String resultFile = "";
			
			/**
			 * Used only by convertFile, which needs both the file and the CONVERT_RESULTS type
			 * fixed at creation.
			 */
			private Task(String resultFile, int type){
				this.resultFile=resultFile;
				this.type=type;
			}
			public Task() {
			}
			public void setType(int type) {
				this.type = type;
			}
			/**
			 * With elapsed 0 the text goes out unchanged; otherwise it is sent, with the elapsed
			 * time appended, only while spectra remain and the text is non-empty. Because the old
			 * value is always "", PropertyChangeSupport drops an event whose new text is also "".
			 */
			public void setText(String text, long elapsed) {
				if (elapsed == 0) {
					firePropertyChange("infoText", "", text);
				}
				else if (specCount < specNumber && !text.equals("")) {
					text = text + "\nTime elapsed: "
							+ JStavroX.longToTime(elapsed);
					firePropertyChange("infoText", "", text);
				}

			}
			public void setCandidateCount(int candidateCount) {
				this.candidateCount = candidateCount;
			}
			public int getSpecNumber() {
				return specNumber;
			}
			public void setSpecNumber(int specNumber) {
				this.specNumber = specNumber;
			}
			public int getCandNumber() {
				return candidateCount;
			}	
			public void setSpectraCount(int spectraCount) {
				this.specCount = spectraCount;
			}
			/**
			 * Lets the engine set a percentage directly when its progress is not counted in
			 * spectra.
			 */
			public void setProgressOverride(int progress) {
				setProgress(progress);
			}

			/**
			 * Percentage of spectra processed, truncated: 30 of 120 gives 100.0 × 0.25 = 25, and
			 * 119 of 120 gives 99.
			 */
			public void setThreadProgress() {
				int prog = (int) (100.0 * ((double) specCount / (double) specNumber));
				setProgress(prog);
			}
			
			/**
			 * Asks the engine to stop, then clears done so done(), which runs once the job has
			 * stopped, re-enables the controls and shows the abort or no-crosslink message
			 * instead of opening results. A conversion has no engine to stop.
			 */
			private void terminate() {
				if (jStavroX != null) {
					jStavroX.terminateAnalysis();
				}
				done = false;
			}

			@Override
			public Void doInBackground() {
				done = false;
				setProgress(0);
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// While the job runs, the file, start, data and settings buttons are disabled and
				// only cancel is enabled; done() reverses this.
				boolean status = false;
				startButton.setEnabled(status);
				loadFastaButton.setEnabled(status);
				loadMgfButton.setEnabled(status);
				loadDataButton.setEnabled(status);
				loadSettingsButton.setEnabled(status);
				cancelButton.setEnabled(true);

				startTime = System.currentTimeMillis();

				boolean terminated = false;
				// ResultHandler gets this task so it can report progress through it; conversion
				// always counts as done, so done() opens the converted file.
				if (type==CONVERT_RESULTS) {
					ResultHandler.convertHRS(resultFile, this);
					done=true;
				}
				else if (type == STANDARD) {
					jStavroX = new JStavroX(0, massFile,
							fastaFile, Settings.getHomeDir() + "properties.ssf",
							false);
					// initiateAnalysis returns true when the run was terminated; results are shown
					// only if at least one candidate was counted and the run was not terminated.
					terminated = jStavroX.initiateAnalysis(this);
					if (candidateCount > 0 && !terminated) {
						done = true;
					}
				} else {
					// List exports build the engine with the last flag true; each type calls one
					// print method, and the run counts as done unless that method reports
					// termination.
					jStavroX = new JStavroX(0, massFile,
							fastaFile, Settings.getHomeDir() + "properties.ssf",
							true);
					if (type == INCLUSIONLIST_ALL) {
						terminated = jStavroX.printAllCandidates(this, 0);
						if (!terminated){
							done = true;
						}
					}
					if (type == FULLLIST_ALL) {
						terminated = jStavroX.printAllCandidates(this, 1);
						if (!terminated) {
							done = true;
						}
					}
					if (type == INCLUSIONLIST_PEPTIDE) {
						terminated = jStavroX.printAllPeptides(this, 0);
						if (!terminated){
							done = true;
						}
					}
					if (type == FULLLIST_PEPTIDE) {
						terminated = jStavroX.printAllPeptides(this, 1);
						if (!terminated){
							done = true;
						}
					}
					if (type == INCLUSIONLIST_IDENTIFIED) {
						terminated = jStavroX.printIdentifiedCandidates(
								this, 0);
						if (!terminated){
							done = true;
						}
					}
				}
				// The engine reference is released so its data can be reclaimed; the bar is then
				// filled to 100 whatever the outcome.
				jStavroX = null;
				setProgress(100);
				return null;
			}

			@Override
			public void done() {
				// Runs on the event dispatch thread after doInBackground returns; only STANDARD
				// and CONVERT_RESULTS open a result view, while list exports just restore the
				// controls.
				Toolkit.getDefaultToolkit().beep();
				if (type == STANDARD) {
					if (done) {
						// A finished analysis is read from the engine's directory value with
						// ".zhrs" appended.
						File file = new File(JStavroX.getDir() + ".zhrs");
						firePropertyChange("infoText", "",
								"loading Results to view");
						MainFrame frame = new MainFrame(file);
						firePropertyChange(
								"infoText",
								"",
								"Done in "
										+ JStavroX.longToTime(System
												.currentTimeMillis()
												- startTime));
						frame.setSize(1100, 700);
						frame.setIconImage(MainStavroXWindow.StavroXIcon);
						frame.setVisible(true);
                                                frame.showDecoy();
						frame.setDefaultCloseOperation(HIDE_ON_CLOSE);
					} else {
						if (candidateCount == 0) {
							firePropertyChange("infoText", "",
									"No crosslink identified!");
						} else {
							firePropertyChange("infoText", "",
									"Analysis aborted.");
						}
					}
				}else if (type == CONVERT_RESULTS) {
					if (done) {
						// The converted result is opened from the .hrs path as returned by
						// FileHandler.getFileNoExtension with ".zhrs" appended.
						File file = new File(FileHandler.getFileNoExtension(resultFile) + ".zhrs");
						firePropertyChange("infoText", "",
								"loading Results to view");
						MainFrame frame = new MainFrame(file);
						firePropertyChange(
								"infoText",
								"",
								"Done in "
										+ JStavroX.longToTime(System
												.currentTimeMillis()
												- startTime));
						frame.setSize(1100, 700);
						frame.setIconImage(MainStavroXWindow.StavroXIcon);
						frame.setVisible(true);
                        frame.showDecoy();
						frame.setDefaultCloseOperation(HIDE_ON_CLOSE);
					} else {
						if (candidateCount == 0) {
							firePropertyChange("infoText", "",
									"No crosslink identified!");
						} else {
							firePropertyChange("infoText", "",
									"Analysis aborted.");
						}
					}
				}					
				// Controls are restored and task is cleared so the next command builds a new
				// worker; System.gc() requests collection of the finished job's data.
				boolean status = true;
				startButton.setEnabled(status);
				loadFastaButton.setEnabled(status);
				loadMgfButton.setEnabled(status);
				loadDataButton.setEnabled(status);
				loadSettingsButton.setEnabled(status);
				cancelButton.setEnabled(false);
				setCursor(null); // turn off the wait cursor
				task = null;
				System.gc();
			}
		}

		private void convertFile(String file) {		
			// Conversion runs in its own Task with the same listener wiring, so it reports into
			// the same progress bar and info area and its done() opens the new .zhrs file.
			task = new Task(file,CONVERT_RESULTS);
			task.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if ("progress" == evt.getPropertyName()) {
						int progress = (Integer) evt.getNewValue();
						progressBar.setValue(progress);
					}
					if ("infoText" == evt.getPropertyName()) {
						infoArea.setText((String) evt.getNewValue());
					}
				}
			});
			task.execute();
		}
		/**
		 * Starts a list export of the given type; each export needs a Fasta file, and the
		 * identified list also needs an MS file.
		 */
		private void generateList(int type) {
			if (fastaFile == null) {
				MessageWindow.showMessageDialog("No Fasta-File loaded!",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (massFile == null
					&& (type == INCLUSIONLIST_IDENTIFIED || type == CONVERT_RESULTS)) {
				MessageWindow.showMessageDialog("No MS-File loaded!", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The type is set before execute because doInBackground reads it once to choose the
			// engine call.
			task = new Task();
			task.setType(type);
			if (type == INCLUSIONLIST_IDENTIFIED) {
				task.setSpecNumber(MassDataHandler.countSpectra(massFile));
			}
			task.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if ("progress" == evt.getPropertyName()) {
						int progress = (Integer) evt.getNewValue();
						progressBar.setValue(progress);
					}
					if ("infoText" == evt.getPropertyName()) {
						infoArea.setText((String) evt.getNewValue());
					}
				}
			});
			task.execute();
		}
	}

	/**
	 * These buttons are fields because Task enables and disables them and createMenuBar forwards
	 * menu items to their listeners.
	 */
	private JPanel panel = new JPanel();
	private JButton loadDataButton = new JButton("Previous Data");
	private JButton loadSettingsButton = new JButton("Settings");
	private JButton helpButton = new JButton("Help");
	private JButton updateButton = new JButton("Check for Updates");
	private JButton queueButton = new JButton("Job Queue");
	/**
	 * The panel defined above, not a JProgressBar; menu handlers reach its buttons and
	 * generateList through this field.
	 */
	private ProgressBar progressBar = new ProgressBar();
	private JButton versionInfo = new JButton("Info");

	/**
	 * Create a GUI containing buttons.
	 */
	StartFrame(String title) {
		super(title);
		
			// show the new functions on first start of this version
		if (Update.isNewer(version, Settings.getProperty("VERSION"))) {
			MessageWindow
					.showMessageDialog(
							"<HTML><BODY>"
									+ "<B>New functions in StavroX 3.4.12</B><br>"
									+ "<UL><LI>added support for z' and z'' ions</LI>"
									+ "<LI>Quicker analysis of large datasets</LI>"
									+ "<LI>Bug-Fix in Spectrum View</LI><UL>",
							"First start of version 3.4.12", JOptionPane.INFORMATION_MESSAGE);
			Settings.updateIni("VERSION", version);
		}		
		
		setMinimumSize(new Dimension(600, 600));
		// Menu items look up the button listeners only when clicked, so building the menu before
		// those listeners are added is fine.
		setJMenuBar(createMenuBar());

		final ResultFilter resultFilter = new ResultFilter();
		loadDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JFileChooser resultChooser = new JFileChooser(Settings
						.getProperty("DIR"));
				resultChooser.setFileFilter(resultFilter);
				int returnVal = resultChooser.showOpenDialog(StartFrame.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = resultChooser.getSelectedFile();
					String ext = FileHandler.getExtension(file
							.getAbsolutePath());
					// Files ending in hrs must first be converted; convertFile does this in a Task
					// whose done() opens the resulting .zhrs file, and every other extension opens
					// directly.
					if (ext.equalsIgnoreCase("hrs")) {
						// rerun! files have to be converted!
						MessageWindow
								.showMessageDialog(
										"The StavroX filesystem has changed. *.hrs Files have to be converted to *.zhrs files before opening. \n A new result file will be created. The original files will not be changed!",
										"convert results to new file format", JOptionPane.INFORMATION_MESSAGE);
						String fileName = file.getAbsolutePath();
						progressBar.convertFile(fileName);
						
					} else {
						MainFrame frame = new MainFrame(file);
						// Only a directly opened file updates the remembered directory.
						Settings.updateIni("DIR", file.getParent());
						frame.setSize(1100, 700);
						frame.setVisible(true);
						frame.setIconImage(MainStavroXWindow.StavroXIcon);
						frame.setDefaultCloseOperation(HIDE_ON_CLOSE);
					}
				}
			}
		});

		loadSettingsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Standard settings are applied to properties.ssf before the dialog opens;
				// APPLICATION_MODAL blocks the rest of the application until the dialog closes.
				SettingsFrame.setStandardSettings(Settings.getHomeDir()
						+ "properties.ssf");
				SettingsFrame dialog = new SettingsFrame(Settings.getHomeDir()
						+ "properties.ssf");
				dialog.setIconImage(MainStavroXWindow.StavroXIcon);
				dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				dialog.setVisible(true);
			}
		});
		versionInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// -1 is JOptionPane.PLAIN_MESSAGE, so the license text is shown without an icon.
				MessageWindow.showMessageDialog(getInfo(),
						"License Info", -1);
			}
		});

		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openHelp();
			}
		});

		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A status of 0 means no newer version; any other value offers to open the
					// download page in the browser, and an IOException from the check or the
					// browse shows the connection message.
					int status = Update.check();
					if (status == 0) {
						MessageWindow.showMessageDialog("You are running the most recent version of StavroX!",
								"No update found.", JOptionPane.INFORMATION_MESSAGE);
					} else {
						int returnVal = JOptionPane.showConfirmDialog(null, "<HTML><BODY>" +
								"There is an update available!<br>" +
								"You can download the newest version from http://www.software-site.example/ or " +
								"you can directly download it. <br><br>Do you want to directly download " +
								"the most recent version to your computer?",
								"Update available", JOptionPane.YES_NO_OPTION);
						if (returnVal == JOptionPane.YES_OPTION) {
							String url = Update.getDownloadSite();
							Desktop.getDesktop().browse(URI.create(url));
						} 
					}
				} catch (IOException error) {
					MessageWindow.showMessageDialog("<HTML><BODY>There was a Problem downloading the version info from the internet.<br>" +
							"Please check your internet connection and firewall or visit www.software-site.example!",
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		queueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JobQueue jobQueue = new JobQueue();
				jobQueue.setIconImage(MainStavroXWindow.StavroXIcon);
				jobQueue.setVisible(true);
			}
		});

		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		panel.setBorder(BorderFactory.createTitledBorder("StavroX"));
		panel.setLayout(new GridBagLayout());
		panel.setMinimumSize(new Dimension(300, 300));
		JLabel picture = new JLabel();
		try {
			// The image is loaded from a resource beside this class and scaled to 256 by 256; any
			// failure, including a missing resource, shows an error and leaves the picture label
			// empty.
			BufferedImage myPicture = ImageIO.read(getClass().getResource("StavroX.png"));
			myPicture = resizeImage(myPicture, 256, 256);
			picture = new JLabel(new ImageIcon(myPicture));
		} catch (Exception e) {
			MessageWindow.showMessageDialog("Error loading image.",
					"Error", JOptionPane.ERROR_MESSAGE);
		}

		// Buttons fill rows 2 to 4 in two columns; the picture in row 0 and the version text in
		// row 1 span both columns.
		gc.fill = gc.HORIZONTAL;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 10;
		gc.weighty = 0;
		gc.gridx = 0;
		gc.insets = new Insets(5, 5, 5, 5);
		gc.gridy = 2;
		panel.add(queueButton, gc);
		gc.gridy = 3;
		panel.add(helpButton, gc);
		gc.gridy = 4;
		panel.add(versionInfo, gc);
		gc.gridx = 1;
		gc.gridy = 2;
		panel.add(loadDataButton, gc);
		gc.gridy = 3;
		panel.add(loadSettingsButton, gc);
		gc.gridy = 4;
		panel.add(updateButton, gc);
		gc.gridy = 0;
		gc.gridx = 0;
		gc.gridwidth = 2;
		gc.weighty = 1;
		panel.add(picture, gc);
		gc.insets = new Insets(10, 50, 50, 5);
		gc.gridy = 1;
		gc.weightx = 2;
		gc.anchor = gc.CENTER;
		gc.fill = gc.BOTH;
		panel.add(new JLabel(
				"<HTML><body>"
						+ "<p style='text-align:center;'>"
						+ "Version: "
						+ version
						+ "<br>Copyright 2014 Jane Doe"
						+ "<br>University of Halle-Wittenberg"
						+ "</p></body></html>"), gc);

		gc.gridwidth = 1;
		gc.insets = new Insets(0, 0, 0, 0);

		// The tool panel goes west at its preferred width and the ProgressBar panel fills the
		// remaining center area.
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
		add(progressBar, BorderLayout.CENTER);
	}

	public static String getVersion() {
		return version;
	}

	/**
	 * Builds an italic, padded label used as a non-clickable section title inside the Generate
	 * menu.
	 */
	private JLabel createHeader(String text) {
		JLabel header = new JLabel();
		header.setFont(header.getFont().deriveFont(Font.ITALIC));
		header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		header.setText(text);
		return header;
	}

	/**
	 * Each item calls the first listener of the matching button with a null event; the listeners
	 * registered in this file never read the event, so null is accepted. Analysis items carry Alt
	 * key accelerators.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		JMenu menu = new JMenu("Analysis");
		menu.setMnemonic(KeyEvent.VK_A);
		menuBar.add(menu);
		JMenuItem menuItem = new JMenuItem("Load Fasta-File");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.ALT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressBar.loadFastaButton.getActionListeners()[0]
						.actionPerformed(null);
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Load MGF");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
				ActionEvent.ALT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressBar.loadMgfButton.getActionListeners()[0]
						.actionPerformed(null);
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Open Settings");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.ALT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadSettingsButton.getActionListeners()[0].actionPerformed(null);
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Open previous Data");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,
				ActionEvent.ALT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadDataButton.getActionListeners()[0].actionPerformed(null);
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Open JobQueue");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				ActionEvent.ALT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queueButton.getActionListeners()[0].actionPerformed(null);
			}
		});
		menu.add(menuItem);

		menu = new JMenu("Generate");
		menu.setMnemonic(KeyEvent.VK_G);
		menuBar.add(menu);
		menu.add(createHeader("information lists:"));
		menuItem = new JMenuItem("all theoretical candidates");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Generate items go through generateList, which checks the needed files before
				// starting a Task.
				progressBar.generateList(ProgressBar.FULLLIST_ALL);
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem("theoretical peptides");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressBar.generateList(ProgressBar.FULLLIST_PEPTIDE);
			}
		});
		menu.add(menuItem);
		menu.addSeparator();
		menu.add(createHeader("inclusion Lists (Thermo Fusion):"));
		menuItem = new JMenuItem("all theoretical cross links");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressBar.generateList(ProgressBar.INCLUSIONLIST_ALL);
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem("identified cross links");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressBar.generateList(ProgressBar.INCLUSIONLIST_IDENTIFIED);
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("theoretical peptides");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressBar.generateList(ProgressBar.INCLUSIONLIST_PEPTIDE);
			}
		});
		menu.add(menuItem);

		menu = new JMenu("?");
		menuBar.add(menu);
		menuItem = new JMenuItem("Help");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				helpButton.getActionListeners()[0].actionPerformed(null);
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem("Info");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				versionInfo.getActionListeners()[0].actionPerformed(null);
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem("Check for updates");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateButton.getActionListeners()[0].actionPerformed(null);
			}
		});
		menu.add(menuItem);

		return menuBar;
	}

	/*
	 * Opens the online help in the browser.
	 */
	private void openHelp() {
		// The help page opens in the system browser; a failed browse is ignored without a message.
		try {
			String url = "http://www.software-site.example/help.php";
			Desktop.getDesktop().browse(URI.create(url));
		} catch (IOException e) {
		}
	}

	/**
	 * Returns fixed HTML for the license dialog; the 900-pixel div makes the dialog wrap the text
	 * at that width.
	 */
	private static String getInfo() {
		return "<HTML><body><div style='width:900px;'>"
				+ "<p style='text-align:justify;'>"
				+ "You are currently using <b>Version "
				+ version
				+ " of StavroX. check for updates on www.software-site.example</p>"
				+ "<br>"
				+ "<p style='text-align:justify;'>"
				+ "This is the StavroX Freeware Software License Agreement, which applies"
				+ " to all software products available for download from the StavroX website,"
				+ " unless labeled as something other than freeware. All software available"
				+ " for download via the StavroX website are copyright "
				+ "University of Halle-Wittenberg, Department of Biochemistry & "
				+ "Biotechnology, General Biochemsitry, Jane Doe, unless otherwise stated. "
				+ "Copyright law protects this software program and any associated material. "
				+ "University of Halle-Wittenberg, Department of Biochemistry & "
				+ "Biotechnology, General Biochemsitry, Jane Doe "
				+ "retain s title to and ownership in the copyright "
				+ "of the software program and the associated materials. This "
				+ "software is not provided as public domain software. "
				+ "</p>"
				+ " <h2>Freeware License Rights:</h2> "
				+ " <p style='text-align:justify;'>"
				+ "All\tsoftware products available for download from "
				+ "associated website(s), unless labeled otherwise, are provided "
				+ "as freeware. Freeware products are provided free of charge. "
				+ "Freeware software may be used as many times as you like, "
				+ "for as long as you like. You may copy and distribute copies "
				+ "of this program provided that you keep this copyright notice "
				+ "and disclaimer of warranty intact, and recipients must be "
				+ "bound by the terms therein. You must not charge money or "
				+ "fees for the software product to anyone except to cover "
				+ "distribution costs. The copyright holder reserves the right "
				+ "to reclassify this software as a non-freeware product at "
				+ "any time (i.e. shareware, licensed royalty software, or "
				+ "public domain). Doing so will not modify the license "
				+ "agreement of previously distributed executables. "
				+ " </p>"
				+ "<h2>Warranty:</h2> "
				+ "<p style='text-align:justify;'>"
				+ "This program is provided 'as is' without warranties of "
				+ "any kind, either expressed or implied, including, but not "
				+ "limited to, the implied warranties of merchantability and "
				+ "fitness for a particular purpose. The entire risk as to the "
				+ "quality and performance of the program is with you. "
				+ "Should the program prove defective, you assume the cost "
				+ "of all necessary servicing, repair or correction. In no "
				+ "event will any copyright holder be liable to you for "
				+ "damages, including any general, special, incidental or "
				+ "consequential damages arising out of the use or inability "
				+ "to use the program (including but not limited to loss of "
				+ "data or data being rendered inaccurately or losses "
				+ "sustained by you or third parties or a failure of the "
				+ "program to operate with any other programs). "
				+ "Patent claims generated through the usage of the software cannot be directed towards the copyright holders. "
				+ " </p>"
				+ "<h2>Technical Support:</h2> "
				+ "<p style='text-align:justify;'> "
				+ "Technical support may be provided via e-mail and/or "
				+ "website postings. While every effort is made to provide "
				+ "timely technical support no guarantees whatsoever are "
				+ "implied that technical support will be provided or that "
				+ "technical support, when provided, will be accurate. "
				+ "Software offered on this site is basically unsupported "
				+ "and supplied on an as-is basis. "
				+ "Code "
				+ " </p>"
				+ "<h2>Distribution:</h2> "
				+ "<p style='text-align:justify;'> "
				+ "You may not modify, adapt, translate or create "
				+ "derivative works based upon the software. You will not "
				+ "reverse engineer, decompile, disassemble or otherwise "
				+ "attempt to discover the source code of the software except "
				+ "to the extent you may be expressly permitted by copyright "
				+ "holders. "
				+ " </p>"
				+ " <h2>Agreement:</h2> "
				+ " <p style='text-align:justify;'> "
				+ "By using our software products you are automatically agreeing "
				+ "to and show that you have read and understood the terms and "
				+ "conditions contained within this Freeware Software License "
				+ "Agreement. This Freeware Software License Agreement is is "
				+ "effective while you use and continue to make use of these "
				+ "software products. If you do not agree with our Freeware "
				+ "Software License Agreement you must not use our software "
				+ "products - this Freeware Software License Agreement will then "
				+ "not apply to you. This Freeware Software License Agreement "
				+ "is subject to change without notice. Any company names, "
				+ "logos, trademarks and product names mentioned or shown on "
				+ "associated website(s) or in software products may be "
				+ "copyrighted, trademarked or registered trademarked by their "
				+ "respective owners.</p></div> ";
	}

	private static BufferedImage resizeImage(final BufferedImage originalImage,
			final int IMG_WIDTH, final int IMG_HEIGHT) {
		// Type 0 is TYPE_CUSTOM, which the BufferedImage constructor rejects, so ARGB is used for
		// such images.
		int type = originalImage.getType() == 0 ? BufferedImage.TYPE_INT_ARGB
				: originalImage
						.getType();
		BufferedImage resizedImage = new BufferedImage(IMG_WIDTH, IMG_HEIGHT,
				type);
		Graphics2D g = resizedImage.createGraphics();
		g.setComposite(AlphaComposite.Src);

		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// drawImage scales the whole source to the target size in one step.
		g.drawImage(originalImage, 0, 0, IMG_WIDTH, IMG_HEIGHT, null);
		g.dispose();
		return resizedImage;
	}

	void updateAvailable() {
		// Recolors and relabels the update button to announce a newer version; repaint shows the
		// change at once.
		updateButton.setBackground(Color.red);
		updateButton.setForeground(Color.white);
		updateButton
				.setText("new Update available!");
		repaint();
	}

	private String wordWrap(String text, int maxWidth) {
		// Each pass cuts one line just after a separator found from index maxWidth − dev onward,
		// or at maxWidth when none lies close enough. With maxWidth 50, a "/" at index 48 gives
		// distance 2, pos becomes 1 and the line is characters 0 to 48; with no nearby separator,
		// pos becomes 0 and the line is 50 characters long. Every line ends in "\n", and text
		// shorter than 50 becomes a single line.
		String newText = new String("");
		int wrap[] = new int[8];
		int dev = 4;
		do {
			wrap[0] = maxWidth - text.indexOf(".", maxWidth - dev);
			wrap[1] = maxWidth - text.indexOf("/", maxWidth - dev);
			wrap[2] = maxWidth - text.indexOf("\\", maxWidth - dev);
			wrap[3] = maxWidth - text.indexOf("-", maxWidth - dev);
			wrap[4] = maxWidth - text.indexOf("+", maxWidth - dev);
			wrap[5] = maxWidth - text.indexOf("_", maxWidth - dev);
			wrap[6] = maxWidth - text.indexOf(" ", maxWidth - dev);
			wrap[7] = maxWidth - text.indexOf("#", maxWidth - dev);
			int pos = getMinValue(wrap);
			if (pos > dev) {
				pos = 1;
			}
			pos -= 1;
			// Math.min keeps the last piece within the remaining text, which ends the loop.
			int subInt = Math.min(text.length(), maxWidth - pos);
			newText += (text.substring(0, subInt) + "\n");
			text = text.substring(subInt, text.length());
		} while (text.length() > 0);
		return newText;
	}

	private static int getMinValue(int[] numbers) {
		// Compares entries from index 1 onward, ignoring negative ones (separators past maxWidth);
		// 100 is returned when none qualifies, and wordWrap then treats the result as having no
		// nearby break.
		int minValue = 100;
		for (int i = 1; i < numbers.length; i++) {
			if (numbers[i] >= 0 && numbers[i] < minValue) {
				minValue = numbers[i];
			}
		}
		return minValue;
	}

	/**
	 * Summarizes the current settings for the user to confirm.
	 */
	private String checkSettings() {
		// Builds the protease, variable and static modification sections separately, then joins
		// them with the crosslinker, mass deviations, mass limits and S/N ratio into the text of
		// the start confirmation dialog.
		StringBuilder builder = new StringBuilder();
		builder.append("Protease sites:\n");
		// An unspecific digest lists only the peptide length range; otherwise each protease site
		// is listed, and NONE appears when there are no sites.
		if (Settings.getUnspecificDigest()) {
			builder.append("unspecific digest: \n Minimum peptide length:");
			builder.append(Settings.getMinPepLength());
			builder.append("\n Maximum peptide length:");
			builder.append(Settings.getMaxPepLength() + "\n");
		} else if (Settings.sites.size() != 0) {
			for (int i = 0; i < Settings.sites.size(); i++) {
				ProteaseSite site = Settings.sites.get(i);
				String blocked;
				// A blocked value of a single space means nothing blocks the site, so no "Blocked
				// by" text is added.
				if (site.getBlocked().equals(" "))
					blocked = "";
				else {
					blocked = " Blocked by: " + site.getBlocked();
				}
				builder.append("   " + site.getUserSite() + " Miscleavage: "
						+ site.getMissed() + blocked + "\n");
			}
		} else {
			builder.append("NONE\n");
		}
		String proteaseSites = builder.toString();

		builder = new StringBuilder();
		builder.append("Variable Modifications:\n");
		if (Settings.modVector.size() != 0) {
			for (int i = 0; i < Settings.modVector.size(); i++) {
				Modification mod = Settings.modVector.get(i);
				builder.append("   From: " + mod.getFrom() + " to: "
						+ mod.getTo() + " Maximum: "
						+ mod.getMaxMod() + "\n");
			}
		} else {
			builder.append("NONE\n");
		}
		String varMod = builder.toString();

		builder = new StringBuilder();
		builder.append("Static Modifications:\n");
		// Static modifications list only from and to, since only variable ones carry a maximum
		// count.
		if (Settings.statVector.size() != 0) {
			for (int i = 0; i < Settings.statVector.size(); i++) {
				Modification mod = Settings.statVector.get(i);
				builder.append("   From: " + mod.getFrom() + " to: "
						+ mod.getTo() + "\n");
			}
		} else {
			builder.append("NONE\n");
		}
		String statMod = builder.toString();

		return proteaseSites
				+ "\n"
				+ varMod
				+ "\n"
				+ statMod
				+ "\n"
				+ "CrossLinker:\n"
				+ (Settings.getUsedCrosslinker().toSettingsString()
						+ "\n\n"
						+ "Precursor Mass Deviation: " + Settings.getPrecisionMS() + " ppm\n"
						+ "Fragment Mass Deviation: " + Settings.getPrecisionMS2() + " " + Settings.getMS2UnitString() + "\n\n"
						+ "Lower Mass Limit: " + Settings.getMinMass() + " Da\n"
						+ "Upper Mass Limit: " + Settings.getMaxMass() + " Da\n\n"
						+ "S/N Ratio: " + Settings.getSnRatio() + "\n");			
	}
}
