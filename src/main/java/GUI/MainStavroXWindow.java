/*
 * Command-line entry point that sends the arguments into one of four modes. Arguments beginning
 * with a dash set local flags or Settings options, and all others are collected in order as paths.
 * With an image flag, the first path is read as a zhrs result archive, every result is exported as
 * an image, and main returns. With no paths the start window opens; with a single path a
 * viewer chosen by file extension opens; with four or more paths a batch search runs without any
 * window. The windowed modes build frames on the event dispatch thread, and the main thread sleeps
 * two seconds before the update check uses the static frame field.
 */
package GUI;

import Central.Core;
import Central.LinkPositions;
import Central.Result;

import FileHandler.FileHandler;
import FileHandler.ResultHandler;
import FileHandler.SaveCandidates;

import Main.JStavroX;
import Main.Settings;
import Main.Update;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Class {@code MainStavroXWindow} is the start Point of the software.
 * 
 * The software can be used in several ways.
 * 
 * (1) Run the jar without file arguments:
 *     No parameters needed, the StartFrame will open
 *     
 * (2) Run the jar with one parameter:
 *     The given file will be opened.
 *     Depending on file type the appropriate gui will be started:
 *     zhrs			-> MainFrame
 *     hrs			-> converted to zhrs, then MainFrame
 *     ssf			-> SettingsFrame
 *     
 *     Example:
 * 		java -jar StavroX.jar myresults.zhrs
 * 		
 * (3) Run the jar with n>=4 arguments: no gui will open -> needed for batch running
 *     Input: MS-file, Database [fasta], settingsfile [ssf], resultfile
 *     5th argument is optional: a path where the log will be written.
 *     
 *     Examples:
 *     	start a search: java -jar StavroX.jar msdatafile.ms2 database.fasta settings.ssf /output/resultfile
 * 		With a customized log: java -jar StavroX.jar msdatafile.ms2 database.fasta settings.ssf /output/resultfile /output/log.txt
 *   
 * (4) Options:
 * 		-d			: perform no decoy search
 * 		-m			: do not run multiple threads at the same time
 *      -l			: do not write a logfile
 *      -ia			: save all candidates of a results file as images
 *      -ib			: save best candidate of a result file as image
 *      -png		: image save format is png (default emf)
 *      
 *      Example 1: create an image with best candidate of a given results file
 *      	java -jar StavroX.jar myresults.zhrs -ib -png
 *      Example 2: create an image for each candidate of a given results file
 *      	java -jar StavroX.jar myresults.zhrs -ia
 * 		
 */
public class MainStavroXWindow{

	/**
	 * Assigned inside the event-thread runnables before any window is built, and then set as the
	 * icon of each window created.
	 */
	public static Image StavroXIcon;
	/**
	 * Holds the result of Update.check; a nonzero value makes the start window announce an update.
	 * The value is read only right after Update.check assigns it.
	 */
	private static int updateCheck = 4;
	/**
	 * Assigned on the event dispatch thread when the start window is built; the main thread reads
	 * it after its sleep to report an available update.
	 */
	private static volatile StartFrame frame;
	
    /**
     * main method
     * @param args String[]
     */
    public static void main(String[] args) {

        // Printed before any redirection of standard output, so this line always reaches the
        // console.
        System.out.println(Core.getDate()+"Starting StavroX version " + StartFrame.getVersion());
        // Non-option arguments in their given order. Position matters: index 0 is the input for
        // image export, and indices 0 to 4 are the batch inputs and optional log path.
        Vector<String> files = new Vector<>();

        // monitor process
        boolean log = true; // write log file as default
        // monitor generating image candidates option
        boolean saveCands = false;
        // saveAll only matters together with saveCands, and png only changes the file extension of
        // exported images.
        boolean saveAll = false;
        boolean png = false;

        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // possible options
                if (args[i].startsWith("-")) {
                    // Lowercasing also accepts forms like "-D". Each case ends with continue,
                    // which in a switch continues the for loop, so no dash argument (unknown ones
                    // included) reaches files.add.
                    switch (args[i].toLowerCase()) {
                        case "-l":
                            log = false;
                            System.out.println(Core.getDate()+"Argument -l : no external logfile will be written");
                            continue;
                        case "-d":
                            // -d and -m change Settings immediately, so they apply to whichever
                            // mode runs afterwards.
                            Settings.setPerformDecoy(false);
                            System.out.println(Core.getDate()+"Argument -d : No decoy search will be performed.");
                            continue;
                        case "-m":
                            Settings.setRunInBackground(true);
                            System.out.println(Core.getDate()+"Argument -m : MeroX will not be running multiple threads at the same time!");
                            continue;
                        case "-ib":
                            saveCands = true;
                            System.out.println(Core.getDate()+"Argument -ib : best Candidates from zhrs file will be written to image files.");
                            continue;
                        case "-ia":
                            // -ia sets both flags, so it includes -ib's behaviour whatever order
                            // the two options appear in.
                            saveCands = true;
                            saveAll = true;
                            System.out.println(Core.getDate()+"Argument -ia : all Candidates from zhrs file will be written to image files (emf).");
                            continue;
                        case "-png":
                            png = true;
                            System.out.println(Core.getDate()+"Argument -png : images will be written as png.");
                            continue;
                        default:
                            // unknown options are ignored
                            continue;
                    }
                }

                files.add(args[i]);
            }

        }

        // handle save candidates
        if (saveCands){
            // convert zhrs to a object vector
            String zipFile = files.get(0);
            // Settings from the archive are loaded before its results. The first path is used
            // whatever its extension, and with no path argument files.get(0) throws.
            ResultHandler.loadSettings(zipFile);
            Vector<Result> resultVector = ResultHandler.loadResult(zipFile);
            String dir = FileHandler.getFileNoExtension(zipFile);
            String ext;

            if (png) {
                ext = ".png";
            } else {
                ext = ".emf";
            }

            // create a folder with the name of the input file without ext
            File f = new File(dir);

            if (!f.exists()) {
                f.mkdir();
            }

            // print candidates to image files
            for (int i = 0; i < resultVector.size(); i++) {
                Result res = resultVector.get(i);
                // Each result's spectrum is read from the archive by its spectrum id and attached
                // before the image is produced.
                res.setSpectrum(ResultHandler.getSpectrum(res.getSpecID(), zipFile));
                // With saveAll there is one image per link position. Example: result 3 with link
                // positions 5 and 12 and png gives "0000003_<candidate>_5-12.png" inside the
                // folder.
                if (saveAll) {
                    Vector<LinkPositions> linkPos = res.getLinkPositions();
                    for (int j = 0; j < linkPos.size(); j++) {
                        SaveCandidates saveCandidate = new SaveCandidates(res, linkPos.get(j), dir + File.separator + textInt(i) + "_" +
                        		res.getCandidate().toFileName() + "_" + linkPos.get(j).getLinkPos1() + "-" + linkPos.get(j).getLinkPos2() + ext);
                        saveCandidate.print();
                    }
                } else {
                    // Otherwise only the best link position is exported, and its toString text
                    // forms the suffix of the name.
                    SaveCandidates saveCandidate = new SaveCandidates(res, res.getBestLinkPos(),dir + File.separator + textInt(i) + "_" +
                    		res.getCandidate().toFileName() + "_" +res.getBestLinkPos().toString() + ext );
                    saveCandidate.print();
                }
            }

            // Returning here means image export never opens a window or starts a search, even when
            // four or more paths were given.
            return;
        }

        // use start frame
        if (files.size() == 0) {
            // write log file? then do it
            if (log) {
                try {
                    // Sends all later output, including the Core-dated messages, to log.txt in the
                    // working directory; -l skips this step.
                    System.setOut(new PrintStream(new FileOutputStream("log.txt")));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Swing components are created on the event dispatch thread. invokeLater returns at
            // once, so the main thread goes on to the sleep below.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // getResource resolves the name relative to the package of the anonymous
                    // class, which is GUI.
                    Image icon = Toolkit.getDefaultToolkit().getImage(getClass()
                        .getResource("Logo.png") );
                	StavroXIcon = icon;
            		
            		frame = new StartFrame("StavroX");
                    frame.setSize(550, 320);
                    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                    frame.setIconImage(StavroXIcon);
                    frame.setVisible(true);                    
                }
            });
  
            // give the window time to open
            try {
                // The frame field is only set once the runnable has run on the event thread. The
                // pause gives it time before updateAvailable is called; an interrupt only shortens
                // the wait.
                Thread.sleep(2000);
            } catch (InterruptedException e) {

            }


            // Only the exact text "FALSE" turns the startup check off; any other value turns it
            // on.
            if(Settings.getProperty("UPDATE").equals("FALSE")){
               Settings.setCheckForUpdateOnStartup(false);
            } else {
                Settings.setCheckForUpdateOnStartup(true);
            }

            // check for updates
            if (Settings.getCheckForUpdateOnStartup()) {
                try {
                    // A nonzero result tells the start window about an update. An IOException is
                    // swallowed, so startup continues without any notice.
                    updateCheck = Update.check();
                    if (updateCheck != 0 && frame != null) {
                        frame.updateAvailable();
                    }
                } catch (IOException e) {
                }
            }
            // file included --> open gui
        } else if (files.size() == 1) {
            // READ mode
            System.out.println(Core.getDate()+"Starting StavroX viewer");
            // Reached when exactly one path is given, with or without options. Output is
            // redirected to log.txt unless -l is given.
            if (log) {
                try {
                    System.setOut(new PrintStream(new FileOutputStream("log.txt")));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                	Image icon = Toolkit.getDefaultToolkit().getImage(getClass()
        	                .getResource("images/Logo.png") );
                	StavroXIcon = icon;
        		
                    File file = new File(files.get(0));

                    // The extension is lowercased, so "ZHRS" also matches. An extension other than
                    // zhrs, ssf or hrs opens no window.
                    switch (FileHandler.getExtension(file.getAbsolutePath()).toLowerCase()) {
                        // Start main gui
                        case "zhrs":
                            MainFrame frame = new MainFrame(file);
                            // Saves the opened file's directory under DIR in the ini file.
                            Settings.updateIni("DIR", file.getParent());
                            frame.setSize(1100, 700);
                            frame.setVisible(true);
                            frame.setIconImage(StavroXIcon);
                            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                            break;
                        // start settings check
                        case "ssf":
                        	SettingsFrame.setStandardSettings(file.getAbsolutePath());
                        	SettingsFrame dialog = new SettingsFrame(file.getAbsolutePath());
                            dialog.setIconImage(StavroXIcon);
                            dialog.setVisible(true);
                            dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                            break;
                        // convert hrs
                        case "hrs":
                            String fileName = file.getAbsolutePath();
                            // The following path expects the converted archive next to the source
                            // file with the same base name; it is then opened exactly like a zhrs
                            // file.
                            ResultHandler.convertHRS(fileName, null);
                            file = new File(FileHandler.getFileNoExtension(fileName) + ".zhrs");
                            MainFrame frame2 = new MainFrame(file);
                            Settings.updateIni("DIR", file.getParent());
                            frame2.setSize(1100, 700);
                            frame2.setVisible(true);
                            frame2.setIconImage(StavroXIcon);
                            frame2.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                            break;
                    }

                }});

            // give the window time to open
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {

            }

            String update = Settings.getProperty("UPDATE");
          if(update.equals("FALSE")){
              Settings.setCheckForUpdateOnStartup(false);
          } else {
              Settings.setCheckForUpdateOnStartup(true);
          }

          // check for updates
          if (Settings.getCheckForUpdateOnStartup()) {
              try {
            	  updateCheck = Update.check();
                  // the viewer has no start window to announce an update in
                  if (updateCheck != 0 && frame != null) {
                      frame.updateAvailable();
                  }
              } catch (IOException e) {
              }
          }

            // BATCH Mode
        } else if (files.size() >= 4) {
            // no gui is started, creates displayable results in file

            System.out.println(Core.getDate()+"starting analysis with:");
            // Batch input order is fixed: MS data, FASTA database, settings file, result file.
            System.out.println(Core.getDate()+"MS-File: " + files.get(0));
            System.out.println(Core.getDate()+"Fasta-File: " + files.get(1));
            System.out.println(Core.getDate()+"Settings-File: " + files.get(2));
            System.out.println(Core.getDate()+"Result-File: " + files.get(3));
            JStavroX jStavroX = new JStavroX(2, files.get(0), files.get(1), files.get(2), files.get(3));

            // set output log file
            try {
                // Printed before the redirection, so the log path still shows on the console. With
                // only four paths, get(4) throws, the exception is ignored, and output stays on
                // the console.
                System.out.println(Core.getDate()+"Log written to: " + files.get(4));
                System.setOut(new PrintStream(new FileOutputStream(files.get(4))));
            } catch (FileNotFoundException e) {
                System.out.println(Core.getDate()+"Log file could not be written: " + e.getMessage());
            } catch (Exception e) {
            }

            // start analysis
            boolean terminated = jStavroX.initiateAnalysis(null);
            // check if analysis terminated
            if (terminated) {
                System.out.println(Core.getDate()+"Analysis terminated");
            } else {
                System.out.println(Core.getDate()+"Analysis done");
            }
        }

    } // main

    // left-pads the number with zeros to 7 digits
    private static String textInt(int i) {
        // Pads with leading zeros to seven characters, e.g. 42 becomes "0000042", so image names
        // sort in result order. Numbers with seven or more digits are returned unchanged.
        String result = i + "";

        while (result.length() < 7) {
            result = "0" + result;
        }

        return result;
    }

} // class MainStavroXWindow
