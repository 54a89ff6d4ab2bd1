/*
 * Keeps a list of analysis jobs, each made of a FASTA file, a mass spectrum file, a settings file
 * and an output file, and runs them one after another in the background. The user can add, remove,
 * reorder, save and load jobs. QueueModel holds the job list that the table and the buttons share.
 * Start copies that list into a Task, a SwingWorker that runs one JStavroX analysis per job and
 * forwards its progress and info text to the status column and the info area. AddDialog collects
 * the four paths, checks the output name, and hands the new Job back to the frame as a
 * ButtonEvent, sent through the frame's listenerList by fireButtonEvent.
 */
package GUI;

import Central.Job;

import FileHandler.CSVHandler;
import FileHandler.FileHandler;
import FileHandler.MassDataHandler;

import Filter.CSVFilter;
import Filter.FastaFilter;
import Filter.MassFilter;
import Filter.ResultFilter;
import Filter.SettingsFilter;

import Main.JStavroX;
import Main.Settings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class JobQueue extends JFrame {

	private static final long serialVersionUID = 2833962152566627177L;

	/**
	 * Runs the queued jobs in order on a worker thread. Its public setters are meant to be called
	 * by the running analysis. Property changes from a SwingWorker are delivered on the event
	 * thread, so the listener can update Swing components directly.
	 */
	public class Task extends SwingWorker<Void, Void> {
		/**
		 * Number of spectra in the current job's mass file. It is set before each analysis and is
		 * the denominator in setThreadProgress.
		 */
		private int specNumber;
		private int progress;
		/**
		 * Count of spectra handled so far, written through setSpectraCount.
		 */
		private int specCount = 0;
		/**
		 * Written by the worker thread and read by the stop buttons on the event thread, so
		 * volatile makes the latest analysis visible to terminate.
		 */
		private volatile JStavroX jStavroX;
		/**
		 * Set by terminateAll and read only after a job's analysis has returned, so the running
		 * job ends before the loop stops.
		 */
		private boolean cancelAll = false;
		/**
		 * A copy of the model's list taken at start, so adding, removing or moving rows does not
		 * change what this task iterates over.
		 */
		private final Vector<Job> queueVector;

		private Task(Vector<Job> queueVector) {
			this.queueVector = queueVector;
		}

		/**
		 * With elapsed zero the text is sent as it is. Otherwise it is sent only while spectra
		 * remain and the text is not empty, with the elapsed time appended. The old value passed
		 * is "", and SwingWorker fires no event when old and new values are equal, so an empty
		 * text with zero elapsed time never reaches the info area.
		 */
		public void setText(String text, long elapsed) {
			if (elapsed == 0) {
				firePropertyChange("infoText", "", text);
			} else {
				if (specCount < specNumber && !text.equals("")) {
					text = text + "\nTime elapsed: " + JStavroX.longToTime(elapsed);
					firePropertyChange("infoText", "", text);
				}
			}
		}

		public int getSpecNumber() {
			return specNumber;
		}

		public void setSpecNumber(int specNumber) {
			this.specNumber = specNumber;
		}

		/**
		 * Returns specNumber, the same value as getSpecNumber.
		 */
		public int getCandNumber() {
			return specNumber;
		}

		public void setSpectraCount(int spectraCount) {
			specCount = spectraCount;
		}

		/**
		 * Turns the spectrum count into a percentage, truncated. For example, 37 of 150 gives
		 * 24.66, which becomes 24. The cap matters because setProgress rejects values above 100.
		 * If specNumber is zero, a positive count divides to infinity, which casts to
		 * Integer.MAX_VALUE and is then capped to 100; a zero count gives NaN, which casts to 0.
		 */
		public void setThreadProgress() {
			int prog = (int) (100 * ((double) specCount / specNumber));
			if (prog > 100) {
				prog = 100;
			}
			setProgress(prog);
		}

		/**
		 * Stops only the analysis that is running now. Between jobs the field is null and this
		 * does nothing. The loop then goes on to the next job unless cancelAll is set.
		 */
		private void terminate() {
			if (jStavroX != null) {
				jStavroX.terminateAnalysis();
			}
		}
		
		/**
		 * The flag stops the loop once the current analysis returns. The direct call to done gives
		 * the beep at once, on the calling thread.
		 */
		private void terminateAll() {
			terminate();
			this.cancelAll = true;
			done();
		}
		
		/**
		 * For each job it registers a progress listener bound to that job, counts the spectra,
		 * runs the analysis with this task as its callback, records the result, and removes the
		 * listener so the next job's progress is not written to this row.
		 */
		@Override
		public Void doInBackground() {
			setProgress(progress);
			boolean terminated = false;
			for (int i = 0; i < queueVector.size(); i++) {
				Job job = queueVector.get(i);
		        this.progress = 0;
				
				PropertyChangeListener listener = new PropertyChangeListener() {
		            public void propertyChange(PropertyChangeEvent evt) {
		                // Progress arrives as 0 to 100 and is shown as a status such as "42%";
		                // setJob then asks the table to redraw that job's row.
		                if ("progress" == evt.getPropertyName()) {
		                    int progress = (Integer) evt.getNewValue();
		                    job.setStatus(progress + "%");
		                    model.setJob(job);
		                }
		                if ("infoText" == evt.getPropertyName()) {
		                	infoArea.setText((String)evt.getNewValue());
		                }
		            }
		        };
		        addPropertyChangeListener(listener);
		        
		        // The count must be set before the analysis starts so that setThreadProgress has
		        // its denominator.
		        setSpecNumber(MassDataHandler.countSpectra(job.getMassFile()));
		        jStavroX = new JStavroX(1, job.getMassFile(), job.getFastaFile(), job.getSettingsFile(), job.getOutputFile());
		        // The returned flag decides whether the row shows Cancelled or Done.
		        terminated = jStavroX.initiateAnalysis(this);
		        if (terminated) {
		        	job.setStatus("Cancelled");
		        } else {
			        job.setStatus("Done");		        	
		        }
		        // This runs on the worker thread, so the table event is posted to the event
		        // thread.
		        SwingUtilities.invokeLater(() -> model.setJob(job));
		        // Cleared so that a stop request made between jobs has no analysis to terminate.
		        jStavroX = null;
		        removePropertyChangeListener(listener);
				
				if (cancelAll) {
					break;
				}
				
			}

			return null;
		}

		/**
		 * SwingWorker calls this on the event thread after doInBackground returns; terminateAll
		 * also calls it directly.
		 */
		@Override
		public void done() {
			Toolkit.getDefaultToolkit().beep();
			System.gc();
		}
	}

	/**
	 * Shows the latest infoText that a running task sends.
	 */
	private JTextArea infoArea = new JTextArea("");
	private QueueModel model = new QueueModel();
	/**
	 * Holds the ButtonListeners that AddDialog registers; fireButtonEvent walks through it.
	 */
	private EventListenerList listenerList = new EventListenerList();
	private JTable table;
	/**
	 * The latest worker. Start checks whether it has finished, and the stop buttons act on it.
	 */
	private Task task;

	/**
	 * Returns false without doing anything while an earlier task is still running. Otherwise it
	 * resets every status to "waiting" and starts a new worker.
	 */
	private boolean startQueue(int start) {
		if (task != null && !task.isDone()) {
			return false;
		}
		model.initiate();
		// the task works on its own list, so the table may change while it runs
		task = new Task(new Vector<Job>(model.getQueue()));
		task.execute();
		
		return true;
	}

	public JobQueue() {

		JButton addBtn = new JButton("Add");
		JButton remBtn = new JButton("Del");
		JButton startBtn = new JButton("Start");
		JButton upBtn = new JButton("˄");
		JButton downBtn = new JButton("˅");
		JButton openBtn = new JButton("Open Selected Jobs");
		JButton stopAll = new JButton("Stop All Jobs");
		JButton stopSelected = new JButton(
				"Stop Running Job");

		JButton saveBtn = new JButton("Save");
		JButton loadBtn = new JButton("Load");
		// The Open button stays disabled until a mouse release selects rows whose last row has the
		// status done.
		openBtn.setEnabled(false);
		openBtn.setEnabled(false);

		Dimension size = new Dimension();
		size.width = 700;
		size.height = 520;
		setSize(size);
		setMinimumSize(size);
		setTitle("Job Queue");

		infoArea.setBackground(getBackground());
		infoArea.setEditable(false);
		infoArea.setFocusable(false);

		// Cells show shortened paths, and the tooltip shows the full value of the cell under the
		// mouse, taken from getFullValueAt. Each call to getCellRenderer returns a new plain
		// renderer.
		table = new JTable(model) {
			private static final long serialVersionUID = -5042586082367830014L;

			public String getToolTipText(MouseEvent e) {
				String tip = null;
				java.awt.Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				tip = String.valueOf(model.getFullValueAt(rowIndex, colIndex));
				return tip;
			}
			// Implement table cell tool tips.

			public TableCellRenderer getCellRenderer(int row, int column) {
				return new DefaultTableCellRenderer();
			}                            
		};
		
		table.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			// The button's state follows the last selected row the loop checks. For example,
			// selected rows 1 (done) and 3 (waiting) leave it disabled. getSelectedRows returns an
			// empty array when nothing is selected, so the button then keeps its previous state.
			@Override
			public void mouseReleased(MouseEvent e) {
				int[] rowIndices = table.getSelectedRows();
				if (rowIndices == null) {
					return;
				}
				for (int i=0; i<rowIndices.length; i++) {
					Job job = model.getJob(rowIndices[i]);
					if (job.getStatus().equalsIgnoreCase("done")) {
						openBtn.setEnabled(true);
					} else {
						openBtn.setEnabled(false);
					}
				}
			}
			
		});

		UIManager.put("Table.alternateRowColor", new Color(240, 240, 240));

		final CSVFilter csvFilter = new CSVFilter();
		// Writes one line per table row using Job.toEntry. If FileHandler.getExtension does not
		// report csv, ".csv" is appended, so "queue" becomes "queue.csv". The chosen folder is
		// saved as the next start directory.
		saveBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				String csvFile = null;
				final JFileChooser fc1 = new JFileChooser(Settings.getProperty("DIR"));
				fc1.setFileFilter(csvFilter);
				fc1.setSelectedFile(new File("jobQueue.csv"));

				int returnVal = fc1.showSaveDialog(JobQueue.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					csvFile = fc1.getSelectedFile().getAbsolutePath();
					if (!FileHandler.getExtension(csvFile)
							.equalsIgnoreCase("csv")) {
						csvFile += ".csv";
					}
					Settings.updateIni("DIR", new File(csvFile).getParent());

					try {
						PrintWriter pw = null;

						FileWriter fw = new FileWriter(csvFile);
						BufferedWriter bw = new BufferedWriter(fw);
						pw = new PrintWriter(bw);
						
						for (int i=0; i<model.getRowCount(); i++) {
							pw.println(model.getJob(i).toEntry());
						}

						if (pw != null) {
							pw.close();
						}
					} catch (IOException ex) {
						MessageWindow.showMessageDialog(
								"Error initiating Queue File. " + ex, "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});
		
		// Replaces the whole queue with the jobs read from the file. The first four fields of each
		// row are passed in order to the Job constructor, so a row with fewer than four fields
		// throws ArrayIndexOutOfBoundsException and the queue is left unchanged.
		loadBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String csvFile = null;
				final JFileChooser fc1 = new JFileChooser(Settings.getProperty("DIR"));
				fc1.setFileFilter(csvFilter);
				Vector<Job> jobs = new Vector<Job>();

				int returnVal = fc1.showOpenDialog(JobQueue.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					csvFile = fc1.getSelectedFile().getAbsolutePath();
					Settings.updateIni("DIR", new File(csvFile).getParent());
					Vector<String[]> jobQueue = CSVHandler.loadSettings(csvFile);
					for (int i=0; i<jobQueue.size(); i++) {
						String[] dataArray = jobQueue.get(i);
						Job job = new Job(dataArray[0],dataArray[1],dataArray[2],dataArray[3]);
						jobs.add(job);
					}
					model.setQueue(jobs);					
				}
			}
			
		});

		// Opens a result window for each selected job whose status is done. A failure on one row
		// shows a message, and the loop goes on with the next row.
		openBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int[] rowIndices = table.getSelectedRows();
				if (rowIndices == null) {
					return;
				}
				for (int i=0; i<rowIndices.length; i++) {
				
				try {
					Job job = model.getJob(rowIndices[i]);
					if (job.getStatus().equalsIgnoreCase("done")) {
						File outputFile = new File(job.getOutputFile());
						MainFrame frame = new MainFrame(outputFile);
						frame.setSize(1100, 700);
						frame.setIconImage(MainStavroXWindow.StavroXIcon);
						frame.setVisible(true);
						frame.showDecoy();
						frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
					}
				} catch (Exception ex) {
					MessageWindow.showMessageDialog("Could not load File", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			}

		});

		stopAll.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (task != null) {
					task.terminateAll();
				}
			}

		});

		// Ends only the job that is running; the queue then continues with the next job.
		stopSelected.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (task != null) {
					task.terminate();
				}
			}

		});

		// Passes view indices straight to the model, which treats them as list positions.
		upBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				model.moveUp(table.getSelectedRows());
			}

		});

		downBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				model.moveDown(table.getSelectedRows());
			}

		});

		startBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The boolean result is ignored, so clicking Start while a task is running does
				// nothing.
				startQueue(0);
			}

		});

		addBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Collects the output paths already queued so that the dialog can reject a
				// duplicate output file.
				Vector<Job> queueVector = model.getQueue();
				Vector<String> resultFiles = new Vector<String>();
				for (int i=0; i<queueVector.size(); i++) {
					Job job = queueVector.get(i);
					resultFiles.add(job.getOutputFile());
				}

				final AddDialog addDialog = new AddDialog(resultFiles);
				addDialog.setModal(true);
				// Add sends an event with a Job and Cancel sends one with null. Either way the
				// dialog then closes and removes this listener. The dialog is modal, so setVisible
				// blocks until that happens.
				addDialog.addButtonListener(new ButtonListener() {
					public void buttonEventOccurred(ButtonEvent event) {
						if (event.getJob() != null) {
							model.addJob(event.getJob());
						}
						addDialog.close(this);
					}

				});

				addDialog.setVisible(true);
			}

		});

		remBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Removes rows from last to first so that earlier removals do not shift the
				// indices still to come. With rows {1,3}, row 3 goes first and then row 1. Going
				// forward would remove row 1 and then the row that was at 4.
				int[] rows = table.getSelectedRows();
				if (rows.length > 0) {
					for (int i=rows.length-1; i>=0; i--) {
						model.removeJob(table.convertRowIndexToModel(rows[i]));
					}
				}
			}

		});

		// Places the move, add and delete buttons in column 2, rows 1 to 4, and the file and run
		// buttons in rows 7 to 12. The table spans rows 0 to 5 and the info area rows 6 to 12, in
		// columns 0 to 1. Glue cells with weight take up spare height, and the table's weightx of
		// 100 gives it most of the width.
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.insets = new Insets(10, 10, 10, 10);

		gc.gridx = 2;
		gc.gridy = 1;
		add(upBtn, gc);

		gc.gridy = 2;
		add(addBtn, gc);

		gc.gridy = 3;
		add(remBtn, gc);

		gc.gridy = 4;
		add(downBtn, gc);

		gc.gridwidth = 2;
		gc.gridy = 7;
		add(loadBtn,gc);
		
		gc.gridy = 8;
		add(saveBtn, gc);

		gc.gridy = 9;
		add(openBtn, gc);

		gc.gridy = 10;
		add(startBtn, gc);

		gc.gridy = 11;
		add(stopAll, gc);

		gc.gridy = 12;
		add(stopSelected, gc);

		gc.gridwidth = 1;
		gc.weighty = 1;
		gc.gridy = 0;
		add(Box.createGlue(), gc);
		
		gc.gridy = 5;
		add(Box.createGlue(), gc);

		gc.gridy = 6;
		add(Box.createGlue(), gc);

		gc.weightx = 1;
		gc.weighty = 0;
		gc.gridx = 3;
		gc.gridy = 0;
		add(Box.createGlue(), gc);	
		
		gc.weightx = 100;
		gc.weighty = 1;
		gc.gridheight = 6;
		gc.gridwidth = 2;
		gc.gridx = 0;
		gc.gridy = 0;
		add(new JScrollPane(table), gc);

		gc.gridheight = 7;
		gc.gridwidth = 2;
		gc.gridy = 6;
		add(infoArea, gc);

	}

	/**
	 * Keeps the text from the last separator on, with "..." in front. On a system using "/",
	 * "/data/run/a.mgf" becomes ".../a.mgf". A name without a separator is returned unchanged.
	 */
	private static String shortFile(String file) {
		int dash = file.lastIndexOf(File.separator);
		if (dash >= 0) {
			return "..." + file.substring(dash);
		}
		return file;
	}

	/**
	 * A table model over a Vector of jobs with its own listener list. addJob, moveUp, moveDown,
	 * setQueue, setJob (for a job it finds) and removeJob (for a non-negative index) notify the
	 * listeners. initiate and setValueAt do not.
	 */
	private class QueueModel implements TableModel {
		private Vector<Job> queueVector = new Vector<Job>();
		private Vector<TableModelListener> listeners = new Vector<TableModelListener>();

		/**
		 * Sends an INSERT event for the new last row. A column of -1 means all columns.
		 */
		private void addJob(Job job) {
			int index = queueVector.size();
			queueVector.add(job);

			TableModelEvent e = new TableModelEvent(this, index, index, -1,
					TableModelEvent.INSERT);
			for (int i = 0, n = listeners.size(); i < n; i++) {
				listeners.get(i).tableChanged(e);
			}
		}

		/**
		 * Sets every job to "waiting". set stores the same object back at the same position.
		 */
		private void initiate() {
			for (int i = 0; i < queueVector.size(); i++) {
				Job job = queueVector.get(i);
				job.setStatus("waiting");
				queueVector.set(i, job);
			}
		}

		/**
		 * Expects indices in ascending order, as getSelectedRows gives them. A selected run that
		 * starts at row 0 stays in place, so jobs cannot pass through the top. With {0,2}: row 0
		 * makes top 1; row 2 moves to 1 and top becomes 2. With {2,3}: row 2 moves to 1 and row 3
		 * moves to 2, so the block shifts up by one.
		 */
		private void moveUp(int[] rowIndices) {
		    // tricky coding! top tracks what is in the max position
		    int top = 0; 
		    if (rowIndices.length > 0) {
		    	for (int i = 0; i<rowIndices.length; i++) {
		    		int row = rowIndices[i];
		    		if (row > top) {
		    			Job job = queueVector.get(row);
		    			queueVector.remove(row);
		    			queueVector.add(row - 1, job);
		    			if (row == top + 1) {
		    				top = row;
		    			}
		    		} else if (row == top) {
		    			top = row +1;
		    		}
		    	}
		    }
		    TableModelEvent e = new TableModelEvent(this);
		    for (int i = 0, n = listeners.size(); i < n; i++) {
		    	listeners.get(i).tableChanged(e);
		    }
		}

		/**
		 * The mirror of moveUp. It walks the indices from last to first with the bound at the last
		 * row, so a selected run that ends at the bottom stays in place. On five rows, {2,4}: row
		 * 4 makes top 3; row 2 moves to 3 and top becomes 2.
		 */
		private void moveDown(int[] rowIndices) {
		    // tricky coding! top tracks what is in the max position
		    int top = queueVector.size() - 1;
		    if (rowIndices.length > 0) {
		    	for (int i = rowIndices.length - 1; i >= 0; i--) {
		    		int row = rowIndices[i];
		    		if (row < top) {
		    			Job job = queueVector.get(row);
		    			queueVector.remove(row);
		    			queueVector.add(row + 1, job);
		    			if (row == top - 1) {
		    				top = row;
		    			}
		    		} else if (row == top) {
		    			top = row - 1;
		    		}
		    	}
		    }
		    TableModelEvent e = new TableModelEvent(this);
		    for (int i = 0, n = listeners.size(); i < n; i++) {
		    	listeners.get(i).tableChanged(e);
		    }
		    
		}

		/**
		 * Throws ArrayIndexOutOfBoundsException for an index outside the list.
		 */
		private Job getJob(int rowIndex) {
			return queueVector.get(rowIndex);
		}
		
		/**
		 * Does not store anything. It finds the first element equal to the job and tells the
		 * listeners that row changed. A job removed from the table while a task still holds it is
		 * found nowhere, so no event is sent.
		 */
		private void setJob(Job job) {
			int rowIndex = queueVector.indexOf(job);
			if (rowIndex >= 0) {
				TableModelEvent e = new TableModelEvent(this, rowIndex);
				for (int i = 0, n = listeners.size(); i < n; i++) {
					listeners.get(i).tableChanged(e);
				}
			}
		}

		/**
		 * Skips a negative index.
		 */
		private void removeJob(int rowIndex) {
			if (rowIndex >= 0) {
				queueVector.remove(rowIndex);
				TableModelEvent e = new TableModelEvent(this);
				for (int i = 0, n = listeners.size(); i < n; i++) {
					listeners.get(i).tableChanged(e);
				}
			}
		}

		/**
		 * Uses the given Vector itself as the model's list, then redraws the whole table.
		 */
		public void setQueue(Vector<Job> queueVector) {
			this.queueVector = queueVector;
			TableModelEvent e = new TableModelEvent(this);
			for (int i = 0, n = listeners.size(); i < n; i++) {
				listeners.get(i).tableChanged(e);
			}
		}
		
		/**
		 * Returns the live list. The Add button reads it directly, and startQueue copies it before
		 * running.
		 */
		public Vector<Job> getQueue() {
			return queueVector;
		}

		/**
		 * Five columns, matching the names in getColumnName.
		 */
		public int getColumnCount() {
			return 5;
		}

		public int getRowCount() {
			return queueVector.size();
		}

		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return "Fasta-File";
			case 1:
				return "MS-File";
			case 2:
				return "Settings-File";
			case 3:
				return "Output-File";
			case 4:
				return "Status";
			default:
				return null;
			}
		}

		/**
		 * Path columns are shortened by shortFile, while getFullValueAt returns the full strings
		 * for tooltips.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			Job job = queueVector.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return shortFile(job.getFastaFile());
			case 1:
				return shortFile(job.getMassFile());
			case 2:
				return shortFile(job.getSettingsFile());
			case 3:
				return shortFile(job.getOutputFile());
			case 4:
				return job.getStatus();
			default:
				return null;
			}
		}
		
		private Object getFullValueAt(int rowIndex, int columnIndex) {
			Job job = queueVector.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return job.getFastaFile();
			case 1:
				return job.getMassFile();
			case 2:
				return job.getSettingsFile();
			case 3:
				return job.getOutputFile();
			case 4:
				return job.getStatus();
			default:
				return null;
			}
		}

		/**
		 * Only columns 0 to 3 are declared as String.
		 */
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			case 3:
				return String.class;
			default:
				return null;
			}
		}

		public void addTableModelListener(TableModelListener l) {
			listeners.add(l);
		}

		public void removeTableModelListener(TableModelListener l) {
			listeners.remove(l);
		}

		/**
		 * No cell can be edited, so the table never calls setValueAt through editing.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * An empty value leaves the job unchanged.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Job job = queueVector.get(rowIndex);
			String value = aValue.toString();
			if (value.length() > 0) {
				switch (columnIndex) {
				case 0:
					job.setFastaFile(aValue.toString());
					break;
				case 1:
					job.setMassFile(aValue.toString());
					break;
				case 2:
					job.setSettingsFile(aValue.toString());
					break;
				case 3:
					job.setOutputFile(aValue.toString());
					break;
				case 4:
					job.setStatus(aValue.toString());
					break;
				default:
					break;
				}
				table.repaint();
			}
			queueVector.set(rowIndex, job);
		}
	}

	/**
	 * Holds the four chosen paths in fields. Add checks them and sends a ButtonEvent carrying a
	 * new Job, and Cancel or closing the window sends one with a null job.
	 */
	private class AddDialog extends JDialog {

		private static final long serialVersionUID = -3098199046429878039L;

		private String fastaFile;
		private String massFile;
		private String settingsFile;
		private String outputFile;
		/**
		 * The output paths already queued when the dialog opened; checkOutputFile compares against
		 * them without regard to case.
		 */
		private final Vector<String> resultFiles;

		private AddDialog(Vector<String> resultFiles) {
			this.fastaFile = null;
			this.massFile = null;
			this.settingsFile = null;
			this.outputFile = null;
			setTitle("Add Job");
			final JLabel fastaField = new JLabel();
			final JLabel massField = new JLabel();
			final JLabel settingsField = new JLabel();
			final JLabel outputField = new JLabel();
			fastaField.setText("no File selected");
			massField.setText("no File selected");
			settingsField.setText("no File selected");
			outputField.setText("no File selected");
			this.resultFiles = resultFiles;

			
			Dimension size = new Dimension();
			size.width = 600;
			size.height = 300;
			setSize(size);
			setMinimumSize(size);

			final JButton addBtn = new JButton("Add");
			final JButton cancelBtn = new JButton("Cancel");
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// closing the window cancels, so the listener is removed as by Cancel
					cancelBtn.doClick();
				}
			});
			final JButton fastaBtn = new JButton("Fasta-File");
			final JButton settingsBtn = new JButton("Settings-File");
			final JButton massBtn = new JButton("MS-File");
			final JButton outputBtn = new JButton("Output-File");

			final MassFilter massFilter = new MassFilter();
			// Choosing a mass file also proposes an output file: the mass path without its
			// extension, as FileHandler gives it, plus ".zhrs". This replaces any earlier output
			// choice.
			massBtn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					JFileChooser fc1 = new JFileChooser(Settings.getProperty("DIR"));
					fc1.setFileFilter(massFilter);

					int returnVal = fc1.showOpenDialog(JobQueue.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						massFile = fc1.getSelectedFile().getAbsolutePath();
						Settings.updateIni("DIR", new File(massFile).getParent());
						massField.setText(massFile);
						outputFile = FileHandler.getFileNoExtension(massFile)
								+ ".zhrs";
						outputField.setText(outputFile);
					}
				}

			});

			final FastaFilter fastaFilter = new FastaFilter();
			fastaBtn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					JFileChooser fc2 = new JFileChooser(Settings.getProperty("DIR"));
					fc2.setFileFilter(fastaFilter);

					int returnVal = fc2.showOpenDialog(JobQueue.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						fastaFile = fc2.getSelectedFile().getAbsolutePath();
						Settings.updateIni("DIR", new File(fastaFile).getParent());
						fastaField.setText(fastaFile);
					}
				}

			});

			final SettingsFilter settingsFilter = new SettingsFilter();
			settingsBtn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					JFileChooser fc1 = new JFileChooser(Settings.getProperty("DIR"));
					fc1.setFileFilter(settingsFilter);

					int returnVal = fc1.showOpenDialog(JobQueue.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						settingsFile = fc1.getSelectedFile().getAbsolutePath();
						Settings.updateIni("DIR", new File(settingsFile).getParent());
						settingsField.setText(settingsFile);
					}
				}

			});

			final ResultFilter resultFilter = new ResultFilter();
			outputBtn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					JFileChooser fc1 = new JFileChooser(Settings.getProperty("DIR"));
					fc1.setFileFilter(resultFilter);

					int returnVal = fc1.showOpenDialog(JobQueue.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						outputFile = fc1.getSelectedFile().getAbsolutePath();
						// The check ignores case, so "res" becomes "res.zhrs" and "RES.ZHRS" is
						// kept as it is.
						if (!outputFile.toLowerCase().endsWith(".zhrs")) {
							outputFile += ".zhrs";
						}
						Settings.updateIni("DIR", new File(outputFile).getParent());
						outputField.setText(outputFile);
					}
				}

			});

			addBtn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// All four paths are required. checkOutputFile may replace outputFile with a
					// newly chosen name before the Job is built, in the order fasta, settings,
					// mass, output.
					if (fastaFile == null || massFile == null || settingsFile == null || outputFile == null) {
						MessageWindow.showMessageDialog("Error creating Job. Select all Files!",
								"Error", JOptionPane.ERROR_MESSAGE);
					} else {
						boolean cancel = checkOutputFile(outputFile);
						// When the check cancels, no event is sent and the dialog stays open with
						// its current choices.
						if (!cancel)
							fireButtonEvent(new ButtonEvent(addBtn, new Job(
									fastaFile, settingsFile, massFile, outputFile)));
					}
				}

			});

			cancelBtn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					fireButtonEvent(new ButtonEvent(cancelBtn, null));
				}

			});

			// Buttons sit in column 0, aligned to the line end, and the path labels in column 1,
			// aligned to the line start, with Add and Cancel in row 4.
			Container c = getContentPane();
			setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			
			gc.anchor = GridBagConstraints.LINE_END;
			gc.weightx = 0;
			gc.weighty = 1;
			gc.insets = new Insets(10, 10, 10, 10);

			gc.gridx = 0;
			gc.gridy = 0;
			gc.fill = GridBagConstraints.HORIZONTAL;
			c.add(fastaBtn, gc);

			gc.gridy = 1;
			c.add(massBtn, gc);

			gc.gridy = 2;
			c.add(settingsBtn, gc);

			gc.gridy = 3;
			c.add(outputBtn, gc);

			gc.fill = GridBagConstraints.NONE;
			gc.gridy = 4;
			c.add(addBtn, gc);

			gc.anchor = GridBagConstraints.LINE_START;
			gc.gridx = 1;
			gc.gridy = 0;
			gc.weightx = 1;
			c.add(fastaField, gc);

			gc.gridy = 1;
			c.add(massField, gc);

			gc.gridy = 2;
			c.add(settingsField, gc);

			gc.gridy = 3;
			c.add(outputField, gc);

			gc.gridy = 4;
			c.add(cancelBtn, gc);

		}

		/**
		 * Returns true to cancel. A path that does not exist and is not queued is created as an
		 * empty file, and the method returns false. A queued path asks whether to choose a new
		 * name, where OK counts as No. An existing file asks whether to overwrite it: Yes accepts
		 * and No chooses a new name. Both callers pass the current outputFile, so the parameter
		 * and the field name the same path.
		 */
		private boolean checkOutputFile(String file) {
			boolean isUnique = true;
			for (int i=0; i<resultFiles.size(); i++) {
				if (outputFile.equalsIgnoreCase(resultFiles.get(i))) {
					isUnique = false;
				}
			}
			
			boolean cancel = true;
			File f = new File(file);
			if (!f.exists() && isUnique) {
				try {
					// If creation fails, a message is shown and cancel stays true.
					f.createNewFile();
					cancel = false;
				} catch (IOException e) {
					MessageWindow.showMessageDialog(
							"File could not be created. " + e, "Error",
							JOptionPane.ERROR_MESSAGE);
				}
			} else {
				int choice;
				if (!isUnique) {
					choice = JOptionPane
							.showConfirmDialog(
									null,"Result file (" + outputFile + ") is already in the Job Queue!\nChoose New Output Filename?",
									"Choose New Output Filename?", JOptionPane.OK_CANCEL_OPTION);
					// confirming means picking a new file name
					if (choice == JOptionPane.OK_OPTION)
						choice = JOptionPane.NO_OPTION;
				} else {
					choice = JOptionPane
							.showConfirmDialog(
									null,
									"Overwrite existing file?",
									"Result file (" + outputFile
											+ ") already exists!",
									JOptionPane.YES_NO_CANCEL_OPTION);
				}

				if (choice == JOptionPane.YES_OPTION)
					cancel = false;
				if (choice == JOptionPane.NO_OPTION)
				{
					ResultFilter resultFilter = new ResultFilter();
					// The chooser opens in the mass file's folder.
					JFileChooser fc = new JFileChooser(new File(massFile).getParent());
					fc.setFileFilter(resultFilter);

					int returnVal = fc.showSaveDialog(null);

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						outputFile = fc.getSelectedFile().getAbsolutePath();
						String fName = outputFile.toLowerCase();
						if (!fName.endsWith(".zhrs")) {
							outputFile += ".zhrs";
						}
						// The new name goes through the same checks again, until one is accepted
						// or the user backs out. Backing out leaves cancel true.
						cancel = checkOutputFile(outputFile);
					}
				}
			}
			return cancel;
		}

		/**
		 * Removes the listener before disposing, because listenerList belongs to the frame and is
		 * shared by every dialog opened from it.
		 */
		private void close(ButtonListener listener) {
			removeButtonListener(listener);
			dispose();
		}

		private void addButtonListener(ButtonListener listener) {
			listenerList.add(ButtonListener.class, listener);
		}

		private void removeButtonListener(ButtonListener listener) {
			listenerList.remove(ButtonListener.class, listener);
		}

	}

	/**
	 * EventListenerList stores pairs of class and listener, so the loop steps by two and calls
	 * each ButtonListener it finds.
	 */
	private void fireButtonEvent(ButtonEvent event) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i = i + 2) {
			if (listeners[i] == ButtonListener.class) {
				((ButtonListener) listeners[i + 1]).buttonEventOccurred(event);
			}
		}
	}

	/**
	 * The source is the button that was pressed. The job is null when the dialog was cancelled.
	 */
	private class ButtonEvent extends EventObject {

		private static final long serialVersionUID = -8742053641306601109L;

		private Job job;

		public Job getJob() {
			return job;
		}

		private ButtonEvent(JButton source, Job job) {
			super(source);
			this.job = job;
		}

	}

	private interface ButtonListener extends EventListener {
		public void buttonEventOccurred(ButtonEvent event);
	}

}
