/*
 * Writes and reads result archives: a zip holding a semicolon-separated candidate table
 * (Result.csv), a two-column score table (decoyBase.csv), the search settings (properties.ssf) and
 * one text entry per spectrum under spectra/. Writing goes through one shared static zip stream,
 * so the order is startZipStream, then any of saveSpectrum, saveResults, saveDecoy and
 * saveSettings, then closeZipStream, and only one archive can be written at a time. The loaders
 * each open the archive by name and read one entry: loadResult builds results that carry only
 * spectrum headers, and getSpectrum fetches the peaks later by the spectrum UUID. convertHRS turns
 * an older layout, a directory of per-candidate text files beside a result table, into such an
 * archive by reading each file with loadResultFile and passing the data to the writers. Errors are
 * reported through message dialogs or the console and are not thrown to the caller.
 */
package FileHandler;

import Central.Candidate;
import Central.Core;
import Central.Decoy;
import Central.LinkPositions;
import Central.Result;
import Central.Spectrum;
import Central.SpectrumEntry;

import GUI.MessageWindow;
import GUI.StartFrame;

import Main.Settings;

import Molecules.Aminoacid;
import Molecules.CrossLinker;
import Molecules.Modification;
import Molecules.Peptide;
import Molecules.ProteaseSite;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.xml.bind.DatatypeConverter;

/**
 * Class for writing and retrieving result data from file
 */
public class ResultHandler {

    /**Output stream for result files*/
    private static FileOutputStream fos;

    /**Buffered stream for result and spectrum files*/
    private static BufferedOutputStream bos;

    /**Zip stream for result files*/
    private static ZipOutputStream zos;

    /**
     * Private method converting doubles to bytes
     * @param in input double value
     * @return byte array representing double value
     */
    private static byte[] doubleToBytes(double in) {
        // Packs the IEEE 754 bit pattern most significant byte first, the same big-endian order
        // ByteBuffer.getDouble uses in getSpectrum; for 1.0 the bits are 0x3FF0000000000000,
        // giving bytes 3F F0 00 00 00 00 00 00.
        byte[] output = new byte[8];
        long bits = Double.doubleToLongBits(in);
        for (int i = 0; i < 8; i++) {
            // The shift (7 - i) * 8 puts the top byte first: i = 0 shifts by 56 and i = 7 by 0,
            // and the mask keeps only the low eight bits before the narrowing cast.
            output[i] = (byte)((bits >> ((7 - i) * 8)) & 0xff);
        }
        return output;
    }

    /**
     * Save scored candidates to result file
     * @param resultVector result Vector to be saved to file
     */
    public static void saveResults(Vector<String> resultVector) {
        // Needs startZipStream to have run. Each string becomes one line and no header is written,
        // so loadResult treats every line as data; the entry stays open until the next
        // putNextEntry or closeZipStream ends it.
        try {
            // create Entry
            zos.putNextEntry(new ZipEntry("Result.csv"));
            for (int i = 0; i < resultVector.size(); i++) {
                zos.write((resultVector.get(i) + "\n").getBytes());
            }
        } catch (IOException IOex) {
            MessageWindow.showMessageDialog("Error saving Result File. " + IOex, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Save result decoy to file
     * @param decoyAnalysis decoy to be saved to file
     */
    public static void saveDecoy(Decoy decoyAnalysis) {

        // decoyBase.csv holds one row per index, "data;decoy", and loadDecoy reads the two columns
        // back separately.
        Vector<Double> data = decoyAnalysis.getDataVector();
        Vector<Double> decoy = decoyAnalysis.getDecoyVector();

        try {
            // create Entry
            zos.putNextEntry(new ZipEntry("decoyBase.csv"));

            // A 0.0 is added to an empty column so the entry always has at least one row.
            if (data.size() == 0) {
                data.add(0.0);
            }
            if (decoy.size() == 0) {
                decoy.add(0.0);
            }

            // Rows run to the longer column; a missing data value is written as a space and a
            // missing decoy value as nothing. For example, data [1.0, 2.0] and decoy [3.0] give
            // "1.0;3.0" and "2.0;", which loadDecoy reads back as the same two columns.
            int max = Math.max(data.size(), decoy.size());
            String entry;

            for (int i = 0; i < max; i++) {
                entry = "";
                if (i < data.size()) {
                    entry += data.get(i).toString();
                } else {
                    entry += " ";
                }
                entry += ";";
                if (i < decoy.size()) {
                    entry += decoy.get(i).toString();
                } 
                zos.write((entry + "\n").getBytes());
            }
        } catch (IOException IOex) {
            MessageWindow.showMessageDialog("Error initiating Decoy File. " + IOex, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Method for saving settings to file
     */
    public static void saveSettings() {
        // Plain key=value lines come first, then sections that open with a header line and close
        // with END; readSettings relies on those headers and END lines to know which list a row
        // belongs to.
        try {
        //create Entry
            zos.putNextEntry(new ZipEntry("properties.ssf"));

            // readSettings finds each key by substring, so no key may occur inside another one:
            // "PRECISIONMS=" does not occur in "PRECISIONMS2=", because the 2 comes before the
            // "=", and likewise "DIGITSMS=" does not occur in "DIGITSMSMS=".
            zos.write(("MINMASS=" + Settings.getMinMass() + "\n").getBytes());
            zos.write(("MAXMASS=" + Settings.getMaxMass() + "\n").getBytes());
            zos.write(("PRECISIONMS=" + Settings.getPrecisionMS() + "\n").getBytes());
            zos.write(("PRECISIONMS2=" + Settings.getPrecisionMS2() + "\n").getBytes());
            zos.write(("MS2UNIT=" + Settings.getMS2UnitString() + "\n").getBytes());
            zos.write(("SNRATIO=" + Settings.getSnRatio() + "\n").getBytes());
            zos.write(("MAXRANGE=" + Settings.getMaxRange() + "\n").getBytes());
            zos.write(("PROTONMASS=" + Settings.ProtonRealMass() + "\n").getBytes());
            zos.write(("IONTYPE=" + Settings.getIonType() + "\n").getBytes());

            zos.write(("DIGITSMSMS=" + Settings.getDigitsMSMS() + "\n").getBytes());
            zos.write(("DIGITSMS=" + Settings.getDigitsMS() + "\n").getBytes());
            zos.write(("DIGITSDEVIATION=" + Settings.getDigitsDeviation() + "\n").getBytes());
            zos.write(("MINPEPLENGTH=" + Settings.getMinPepLength() + "\n").getBytes());
            zos.write(("MAXPEPLENGTH=" + Settings.getMaxPepLength() + "\n").getBytes());
            // Booleans are written as 1 or 0 because readSettings parses them with
            // Integer.parseInt and treats only 1 as true.
            zos.write(("UNSPECIFICDIGEST=" + (Settings.getUnspecificDigest() ? "1" : "0") + "\n").getBytes());

            zos.write(("LOSSSETTING=" + Settings.getLossSetting() + "\n").getBytes());
            zos.write(("MAXLOSSES=" + Settings.getMaxLosses() + "\n").getBytes());
            zos.write(("INCLUDESPECIFIC=" + (Settings.getIncludeSpecific() ? "1" : "0") + "\n").getBytes());
            zos.write(("SPECIFICLOSS=" + Settings.getSpecificLoss() + "\n").getBytes());
            zos.write(("SCOREDEPTH=" + Settings.getScoreDepth() + "\n").getBytes());
            zos.write(("SCORECUTOFF=" + Settings.getScoreCutOff() + "\n").getBytes());
            zos.write(("PRESCORE=" + (Settings.getPreScore() ? "1" : "0") + "\n").getBytes());

            zos.write(("N_VALUE=" + Settings.getIsotopicDev() + "\n").getBytes());
            zos.write(("D_VALUE=" + Settings.getIsotopicDist() + "\n").getBytes());

            // One "code;mass" row per element; readSettings empties the element list when it meets
            // this header and then refills it from these rows.
            zos.write("ELEMENTS\n".getBytes());
            for (int i = 0; i < Settings.elements.size(); i++) {
                Settings.Element e = Settings.elements.get(i);
                zos.write((e.getCode() + ";" + e.getRealMass() + "\n").getBytes());
            }
            zos.write("END\n".getBytes());

            // Rows are "name;code;elements"; on reading, only the first character of the code
            // field is kept.
            zos.write("AMINOACIDS\n".getBytes());
            for (int i = 0; i < Settings.codeVector.size(); i++) {
                Aminoacid aa = Settings.codeVector.get(i);
                zos.write((aa.getName() + ";" + aa.getCode() + ";" + aa.getElementCode() + "\n").getBytes());
            }
            zos.write("END\n".getBytes());

            // The header line also carries the index of the used cross-linker, which readSettings
            // parses from the text after "=".
            zos.write(("CROSSLINKER=" + Settings.getUsedXl() + "\n").getBytes());
            for (int i = 0; i < Settings.xLinkerVector.size(); i++) {
                CrossLinker xl = Settings.xLinkerVector.get(i);
                // Isotopically coded linkers get two extra fields, heavy part and retention
                // difference; readSettings tells the two forms apart by field count, four against
                // six.
                if (xl.isIsotopicallyCoded()) {
                    zos.write((xl.getName() + ";" + xl.getElementCode() + ";" + xl.getSpecificity1() + ";" + xl.getSpecificity2() + ";" + xl.getHeavy() + ";" + xl.getRetentionDiff() + "\n").getBytes());
                } else {
                    zos.write((xl.getName() + ";" + xl.getElementCode() + ";" + xl.getSpecificity1() + ";" + xl.getSpecificity2() + "\n").getBytes());
                }
            }
            zos.write("END\n".getBytes());


            zos.write("PROTEASE\n".getBytes());
            for (int i = 0; i < Settings.sites.size(); i++) {
                ProteaseSite s = Settings.sites.get(i);
                // Three fields per site; readSettings also accepts two fields, in which case the
                // blocked value becomes a single space.
                zos.write((s.getUserSite() + ";" + s.getMissed() + ";" + s.getBlocked() + "\n").getBytes());
            }
            zos.write("END\n".getBytes());

            zos.write("VARMODIFICATION\n".getBytes());
            for (int i = 0; i < Settings.modVector.size(); i++) {
                Modification vm = Settings.modVector.get(i);
                // Rows are "from;to;max"; readSettings keeps only the first character of from and
                // to, and uses 0 when max is missing.
                zos.write((vm.getFrom() + ";" + vm.getTo() + ";" + vm.getMaxMod() + "\n").getBytes());
            }
            zos.write("END\n".getBytes());

            zos.write("STATMODIFICATION\n".getBytes());
            for (int i = 0; i < Settings.statVector.size(); i++) {
                Modification sm = Settings.statVector.get(i);
                zos.write((sm.getFrom() + ";" + sm.getTo() + "\n").getBytes());
            }
            zos.write("END\n".getBytes());

            // SITE and UPDATE are stored in the ini through Settings.updateIni and not in the
            // archive; readSettings reads them back through Settings.getProperty.
            Settings.updateIni("UPDATE", Settings.getCheckForUpdateOnStartup() ? "TRUE" : "FALSE");
            Settings.updateIni("SITE", Settings.getSiteProtein() ? "TRUE" : "FALSE");

        } catch (IOException ex) {
            MessageWindow.showMessageDialog("Error saving settings file\n" + "Check Rights", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Save raw spectrum to result file
     * @param spec spectrum to be saved to file
     * @return false if the spectrum could not be written, true if it is in the file
     */
    public static boolean saveSpectrum(Spectrum spec) {
        try {
            // The loop body always ends in break or return, so it runs at most once.
            for (int i = 0; i < 10; i++) {
                try {
                    // The directory entry is added on the first call only; later calls get
                    // ZipOutputStream's duplicate-entry ZipException, which is ignored.
                    zos.putNextEntry(new ZipEntry("spectra/"));
                } catch (ZipException Zex) {}
                try {
                    // A UUID that is already in the archive also raises the duplicate-entry
                    // ZipException; returning true lets convertHRS keep the result row, because
                    // the peaks are already stored.
                    zos.putNextEntry(new ZipEntry("spectra/" + spec.getUUID().toString() + ".txt"));
                } catch (ZipException Zex) {
                    return true; // already saved
                }
                // Four header lines come first, in the order getSpectrum reads them: scan,
                // retention, mass, charge.
                zos.write((spec.getScan() + "\n").getBytes());
                zos.write((spec.getRetention() + "\n").getBytes());
                zos.write((spec.getMass() + "\n").getBytes());
                zos.write((spec.getCharge() + "\n").getBytes());
                SpectrumEntry[] entries = spec.getSpectrum();
                // Each double becomes its own 12-character Base64 block (8 bytes padded to 12
                // characters), with mass before intensity and all peaks on one line with no
                // separators; getSpectrum decodes the whole text and reads it back in 16-byte
                // steps.
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < entries.length; j++) {
                    double mass = entries[j].getMass();
                    double intensity = entries[j].getIntensity();
                    sb.append(DatatypeConverter.printBase64Binary(doubleToBytes(mass)));
                    sb.append(DatatypeConverter.printBase64Binary(doubleToBytes(intensity)));
                }
                zos.write(sb.toString().getBytes());
                zos.closeEntry();
                break;
            }
        } catch (IOException IOex) {
            // A write failure goes to the console and returns false, and convertHRS then leaves
            // this result out of Result.csv.
            System.out.println(Core.getDate() + "Error saving spectrum " + spec.getScan() + ": " + IOex);
            return false;
        }
        return true;
    }

    /**
     * Initializing output streams for result files (Zipstream)
     * @param fileName name of result file
     */
    public static void startZipStream(String fileName) {
        // Any old file is removed first, and a SecurityException from the delete is ignored;
        // FileOutputStream truncates an existing file in any case.
        try {
            new File(fileName).delete();
        } catch (SecurityException se) {

        }
        //open file for output
        try {
            fos = new FileOutputStream(fileName);
        } catch (FileNotFoundException ex) {
            // The dialog is shown, and the code then carries on with no file.
            MessageWindow.showMessageDialog("File Error: " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
            fos = null;
        }
        //create necessary structures; nothing is written when the file could not be opened
        bos = new BufferedOutputStream(fos != null ? fos : OutputStream.nullOutputStream());
        // The static fields are overwritten without closing earlier streams, so closeZipStream
        // must run before another archive is started.
        zos = new ZipOutputStream(bos);
    }

    /**
     * Close output streams for result file
     */
    public static void closeZipStream() {
        //close data streams
        try {
            // Closing the zip stream ends the last entry, writes the zip directory and closes the
            // buffered and file streams below it; without this call the archive cannot be read.
            zos.close();
        } catch (IOException ioex) {
            MessageWindow.showMessageDialog("IO Exception closing Zip file: ", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Retrieving result vector from result file
     * @param zipFile result file name
     * @return result vector
     */
    public static Vector<Result> loadResult(String zipFile) {
        Vector<Result> resultVector = new Vector<Result>();
        // The archive is opened fresh on every call, and try-with-resources closes it, along with
        // the streams it handed out, even on failure.
        try (ZipFile zf = new ZipFile(zipFile)) {
            // ZipFile finds the entry by name, so a new ZipEntry with the same name is enough; a
            // missing entry ends in the catch below, and an empty vector is returned.
            InputStream in = zf.getInputStream(new ZipEntry("Result.csv"));
            InputStreamReader streamReader = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(streamReader);
            String line = br.readLine();

            while (line != null) {

                // Columns read here: 0 score, 1 mass, 2 charge, 6 to 13 the two peptides with two
                // integer bounds each, 14 scan, 15 selected flag, 16 an int passed to Result, 18
                // retention, 19 misc, 20 and 21 the best link position, 22 all link positions
                // joined by "#", 23 UUID and, optionally, 24 a cross-linker. Any exception in a
                // row ends the loop, and the rows parsed before it are still returned.
                String[] dataArray = line.split(";");
                Candidate cand = new Candidate(new Peptide(dataArray[7], dataArray[6], true,
                                       Integer.parseInt(dataArray[8]), Integer.parseInt(dataArray[9])),
                                 new Peptide(dataArray[11], dataArray[10], true,
                                       Integer.parseInt(dataArray[12]), Integer.parseInt(dataArray[13])),
                                 Settings.getUsedCrosslinker(), true);
                // Only the header goes into this spectrum; the peaks stay in the archive until
                // getSpectrum loads them by the column 23 UUID, the same id saveSpectrum uses as
                // the entry name.
                Spectrum newspec = new Spectrum();

                newspec.setCharge(Integer.parseInt(dataArray[2]));
                newspec.setMass(Double.parseDouble(dataArray[1]));
                newspec.setScan(dataArray[14]);
                newspec.setRetention(dataArray[18]);
                newspec.setUUID(dataArray[23]);
                newspec.finish();

                Result newresult = new Result(cand, newspec, Double.parseDouble(dataArray[0]), new Vector<LinkPositions>(), Integer.parseInt(dataArray[16]));
                newresult.setSelected(Boolean.parseBoolean(dataArray[15]));
                double score = Double.parseDouble(dataArray[0]);
                newresult.setScore(score);
                newresult.setMisc(dataArray[19]);
                newresult.setUUID(dataArray[23]);
                
                // Rows without column 24 throw ArrayIndexOutOfBoundsException, which is ignored,
                // so the candidate keeps Settings.getUsedCrosslinker from construction.
                try {
                    newresult.getCandidate().setCrossLinker(new CrossLinker(dataArray[24]));
                } catch (ArrayIndexOutOfBoundsException ex) {}

                Vector<LinkPositions> linkPos = new Vector<LinkPositions>();

                // A single position has no "#" and yields one element; an empty column yields one
                // empty string, which is still passed to LinkPositions.
                String[] linkData = dataArray[22].split("#");
                for (int i = 0; i < linkData.length; i++) {
                    linkPos.add(new LinkPositions(linkData[i]));
                }
                newresult.setLinkPositions(linkPos);

                // The score is cut to an int for the best link position, so 57.9 becomes 57.
                LinkPositions bestLinkPos = new LinkPositions((int)score, dataArray[20], dataArray[21]);
                newresult.setBestLinkPos(bestLinkPos);

                resultVector.add(newresult);
                line = br.readLine();
            }

            br.close();
            streamReader.close();
            in.close();
        } catch (Exception exception) {
            MessageWindow.showMessageDialog("Error loading Result. " + exception, "Error", JOptionPane.ERROR_MESSAGE);
        }
        return resultVector;
    }

    /**
     * Retrieving spectrum from result file
     * @param uuid spectrum id
     * @param zipFile result file name
     * @return spectrum
     */
    public static Spectrum getSpectrum(UUID uuid, String zipFile) {
        // The UUID is set before reading, and finish runs after the try, so even a failed load
        // returns a finished spectrum that carries the id and any peaks added before the failure.
        Spectrum spec = new Spectrum();
        spec.setUUID(uuid.toString());
        try (ZipFile zf = new ZipFile(zipFile)) {
            InputStream in = zf.getInputStream(new ZipEntry("spectra/" + uuid.toString() + ".txt"));
            InputStreamReader streamReader = new InputStreamReader(in);

            
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(streamReader);
            
            // The first four lines are the header in saveSpectrum's order; the lines after them
            // are joined without separators into one Base64 text.
            String scan = br.readLine();
            String rt = br.readLine();
            String massString = br.readLine();
            String chargeString = br.readLine();
            String read = br.readLine();
            while (read != null) {
                sb.append(read);
                read = br.readLine();
            }
            spec.setScan(scan);
            spec.setRetention(rt);
            spec.setMass(Double.parseDouble(massString));
            spec.setCharge(Integer.parseInt(chargeString));
            
            br.close();
            streamReader.close();
            in.close();

            // Each 16-byte step is one peak, with bytes i to i+7 the mass and i+8 to i+15 the
            // intensity, both big-endian as doubleToBytes wrote them. The decoded length must
            // therefore be a multiple of 16; otherwise the last step throws, and the catch reports
            // it while keeping the earlier peaks.
            byte[] array = DatatypeConverter.parseBase64Binary(sb.toString());

            for (int i = 0; i < array.length; i += 16) {
                //get mass
                byte[] byteArray = new byte[8];
                for (int k = 0; k < 8; k++) {
                    byteArray[k] = array[i + k];
                }
                // ByteBuffer.wrap shares the array instead of copying it, but getDouble reads at
                // once, so byteArray can be reused for the intensity.
                double mass = ByteBuffer.wrap(byteArray).getDouble();
                //get intensity
                for (int k = 0; k < 8; k++) {
                    byteArray[k] = array[i + k + 8];
                }
                double intensity = ByteBuffer.wrap(byteArray).getDouble();
                //add entry
                spec.addEntry(mass, intensity);
            }
        } catch (Exception ex) {
            MessageWindow.showMessageDialog("Error loading Spectrum. " + ex, "Error", JOptionPane.ERROR_MESSAGE);
        }
        spec.finish();
        return spec;
    }

    /**
     * Retrieving settings from result file
     * @param zipFile result file name
     */
    public static void loadSettings(String zipFile) {
        try (ZipFile zf = new ZipFile(zipFile)) {
            // readSettings is called inside the try, so the ZipFile stays open while its stream is
            // read and is closed afterwards.
            readSettings(zf.getInputStream(new ZipEntry("properties.ssf")));
        } catch (Exception exception) {
            MessageWindow.showMessageDialog("Error loading Settings. " + exception, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads settings in the .ssf format, as Settings.save writes them
     * @param in stream of the settings
     */
    static void readSettings(InputStream in) {
        // Each line is matched by substring on its uppercase form, so keys ignore case and one
        // line can trigger several checks, while values are taken from the line as written. A
        // NumberFormatException skips only that key, but any other exception, such as a key with
        // nothing after "=", ends the whole read at the catch below.
        try (InputStreamReader streamReader = new InputStreamReader(in)) {
            BufferedReader br = new BufferedReader(streamReader);
            int number;
            String line = br.readLine();
            String upperCase;
            String[] dataArray;
            double value;

            boolean aminoacids = false;
            boolean crosslinker = false;
            boolean elements = false;
            boolean protease = false;
            boolean varModification = false;
            boolean statModification = false;

            while (line != null) {
                upperCase = line.toUpperCase();
                if (upperCase.contains("MAXMASS=")) {
                    dataArray = line.split("=");
                    try {
                        value = Double.parseDouble(dataArray[1]);
                        Settings.setMaxMass(value);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("MINMASS=")) {
                    dataArray = line.split("=");
                    try {
                        value = Double.parseDouble(dataArray[1]);
                        Settings.setMinMass(value);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("PRECISIONMS=")) {
                    dataArray = line.split("=");
                    try {
                        value = Double.parseDouble(dataArray[1]);
                        Settings.setPrecisionMS(value);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("PRECISIONMS2=")) {
                    dataArray = line.split("=");
                    try {
                        value = Double.parseDouble(dataArray[1]);
                        Settings.setPrecisionMS2(value);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("MS2UNIT=")) {
                    dataArray = line.split("=");
                    try {
                        // The value is compared case-sensitively, so only exactly "ppm" selects
                        // true and anything else, "PPM" included, selects false.
                        if (dataArray[1].equals("ppm")) {
                            Settings.setMS2Unit(true);
                        } else {
                            Settings.setMS2Unit(false);
                        }
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("SNRATIO=")) {
                    dataArray = line.split("=");
                    try {
                        value = Double.parseDouble(dataArray[1]);
                        Settings.setSnRatio(value);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("MAXRANGE=")) {
                    dataArray = line.split("=");
                    try {
                        value = Double.parseDouble(dataArray[1]);
                        Settings.setMaxRange(value);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("PROTONMASS=")) {
                    dataArray = line.split("=");
                    try {
                        value = Double.parseDouble(dataArray[1]);
                        Settings.setProton(value);
                    } catch (NumberFormatException numForm) {

                    }
                }
                // No parse is needed here, and the text after "=" is stored as it stands.
                if (upperCase.contains("IONTYPE=")) {
                    dataArray = line.split("=");
                    Settings.setIonType(dataArray[1]);
                }
                if (upperCase.contains("DIGITSMSMS=")) {
                    dataArray = line.split("=");
                    try {
                        number = Integer.parseInt(dataArray[1]);
                        Settings.setDigitsMSMS(number);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("DIGITSMS=")) {
                    dataArray = line.split("=");
                    try {
                        number = Integer.parseInt(dataArray[1]);
                        Settings.setDigitsMS(number);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("DIGITSDEVIATION=")) {
                    dataArray = line.split("=");
                    try {
                        number = Integer.parseInt(dataArray[1]);
                        Settings.setDigitsDeviation(number);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("LOSSSETTING=")) {
                    dataArray = line.split("=");
                    try {
                        int lossSetting = Integer.parseInt(dataArray[1]);
                        Settings.setLossSetting(lossSetting);
                    } catch (NumberFormatException numForm) {

                    }
                }

                if (upperCase.contains("MAXLOSSES=")) {
                    dataArray = line.split("=");
                    try {
                        int maxLosses = Integer.parseInt(dataArray[1]);
                        Settings.setMaxLosses(maxLosses);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("INCLUDESPECIFIC=")) {
                    dataArray = line.split("=");
                    try {
                        int includeSpecific = Integer.parseInt(dataArray[1]);
                        Settings.setIncludeSpecific(includeSpecific == 1);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("SCOREDEPTH=")) {
                    dataArray = line.split("=");
                    try {
                        int scoreDepth = Integer.parseInt(dataArray[1]);
                        Settings.setScoreDepth(scoreDepth);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("SCORECUTOFF=")) {
                    dataArray = line.split("=");
                    try {
                        double scoreCutOff = Double.parseDouble(dataArray[1]);
                        Settings.setScoreCutOff(scoreCutOff);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("SPECIFICLOSS=")) {
                    // Limit -1 keeps a trailing empty field: "SPECIFICLOSS=" splits to
                    // ["SPECIFICLOSS", ""] and not to one element, so an empty loss is stored as
                    // "" without an index error.
                    dataArray = line.split("=", -1);
                    try {
                        Settings.setSpecificLoss(dataArray[1]);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("PRESCORE=")) {
                    dataArray = line.split("=");
                    try {
                        int includeSpecific = Integer.parseInt(dataArray[1]);
                        Settings.setPreScore(includeSpecific == 1);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("N_VALUE=")) {
                    dataArray = line.split("=");
                    try {
                        int isotopicDev = Integer.parseInt(dataArray[1]);
                        Settings.setIsotopicDev(isotopicDev);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("D_VALUE=")) {
                    dataArray = line.split("=");
                    try {
                        double isotopicDist = Double.parseDouble(dataArray[1]);
                        Settings.setIsotopicDist(isotopicDist);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("MINPEPLENGTH=")) {
                    dataArray = line.split("=");
                    try {
                        int pepLength = Integer.parseInt(dataArray[1]);
                        Settings.setMinPepLength(pepLength);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("MAXPEPLENGTH=")) {
                    dataArray = line.split("=");
                    try {
                        int pepLength = Integer.parseInt(dataArray[1]);
                        Settings.setMaxPepLength(pepLength);
                    } catch (NumberFormatException numForm) {

                    }
                }
                if (upperCase.contains("UNSPECIFICDIGEST=")) {
                    dataArray = line.split("=");
                    try {
                        int unspecificDigest = Integer.parseInt(dataArray[1]);
                        Settings.setUnspecificDigest(unspecificDigest == 1);
                    } catch (NumberFormatException numForm) {

                    }
                }
                // Any line whose uppercase form contains END closes all sections at once; this
                // check comes before the row handlers, so the END line is never parsed as a row.
                if (upperCase.contains("END")) {
                    aminoacids = false;
                    crosslinker = false;
                    elements = false;
                    protease = false;
                    varModification = false;
                    statModification = false;
                }
                // The row handlers run before the header checks further down, so a header line
                // sets its flag only after this pass and is not itself parsed as a row.
                if (elements) {
                    dataArray = line.split(";");
                    value = Double.parseDouble(dataArray[1]);
                    Settings.addElement(new Settings.Element(dataArray[0], value));
                }
                if (aminoacids) {
                    dataArray = line.split(";");
                    Settings.addCode(new Aminoacid(dataArray[0], dataArray[1].charAt(0), dataArray[2]));
                }
                if (crosslinker) {
                    dataArray = line.split(";");
                    // Four fields is the plain form from saveSettings; the longer form adds the
                    // heavy part and a retention difference, and the retention difference falls
                    // back to 20 when it is missing or cannot be parsed.
                    if (dataArray.length == 4) {
                        Settings.addCrossLinker(new CrossLinker(dataArray[0], dataArray[1],
                                dataArray[2], dataArray[3], true, false, 20));
                    } else {
                        int retentionDiff = 20;
                        try {
                            retentionDiff = Integer.parseInt(dataArray[5]);
                        } catch (Exception exe){

                        }
                        Settings.addCrossLinker(new CrossLinker(dataArray[0], dataArray[1], dataArray[2],
                                dataArray[3], dataArray[4], retentionDiff));
                    }
                }
                if (protease) {
                    dataArray = line.split(";");
                    // A missed count that is not a number throws NumberFormatException here, which
                    // ends the whole read at the outer catch.
                    number = Integer.parseInt(dataArray[1]);      
                    String block;
                    if (dataArray.length > 2) {
                        block = dataArray[2];
                    }else{
                        block = " ";
                    }
                    Settings.addSite(new ProteaseSite(dataArray[0], number, block));
                }
                // With only two fields the maximum becomes 0, the same value static modifications
                // always get.
                if (varModification) {
                    dataArray = line.split(";");
                    if (dataArray.length > 2) {
                        number = Integer.parseInt(dataArray[2]);
                    } else {
                        number = 0;
                    }
                    Settings.addVarModification(new Modification(dataArray[0].charAt(0), dataArray[1].charAt(0), number));
                }
                if (statModification) {
                    dataArray = line.split(";");
                    Settings.addStatModification(new Modification(dataArray[0].charAt(0), dataArray[1].charAt(0), 0));
                }
                // Each header first clears its list in Settings, so a loaded file replaces the
                // list and does not add to it; a section absent from the file leaves the current
                // list as it was.
                if (upperCase.contains("ELEMENTS")) {
                    Settings.elements.clear();
                    elements = true;
                }
                if (upperCase.contains("AMINOACIDS")) {
                    Settings.codeVector.clear();
                    aminoacids = true;
                }
                // CROSSLINKER= is both a value and a section header; an index that cannot be
                // parsed leaves the used linker unchanged, but the list is still cleared.
                if (upperCase.contains("CROSSLINKER=")) {
                    dataArray = line.split("=");
                    try {
                        Settings.setUsedXl(Integer.parseInt(dataArray[1]));
                    } catch (NumberFormatException numform) {

                    }
                    Settings.xLinkerVector.clear();
                    crosslinker = true;
                }
                if (upperCase.contains("PROTEASE")) {
                    Settings.sites.clear();
                    protease = true;
                }
                if (upperCase.contains("VARMODIFICATION")) {
                    Settings.modVector.clear();
                    varModification = true;
                }
                if (upperCase.contains("STATMODIFICATION")) {
                    Settings.statVector.clear();
                    statModification = true;
                }
                line = br.readLine();
            }
            br.close();
            in.close();
        } catch (Exception exception) {
            MessageWindow.showMessageDialog("Error loading Settings. " + exception, "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Read from the ini after the file, even when reading it failed: SITE is on only for
        // exactly "TRUE", while UPDATE is on unless it is exactly "FALSE".
        Settings.setSiteProtein(Settings.getProperty("SITE").equals("TRUE"));
        Settings.setCheckForUpdateOnStartup(!Settings.getProperty("UPDATE").equals("FALSE"));
        
    }

    /**
     * Retrieving decoy data from result file
     * @param zipFile result file name
     * @return decoy
     */
    public static Decoy loadDecoy(String zipFile) {
        // Data and decoy values are parsed in separate trys, so " ;3.0" still yields the decoy
        // 3.0, and "2.0;" splits into one field and adds only data. A missing file or entry leaves
        // both vectors empty and still returns a Decoy.
        Vector<Double> data = new Vector<Double>();
        Vector<Double> decoy = new Vector<Double>();
        try (ZipFile zf = new ZipFile(zipFile)) {
            InputStream in = zf.getInputStream(new ZipEntry("decoyBase.csv"));
            InputStreamReader streamReader = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(streamReader);
            String line = br.readLine();
            while (line != null) {
                String[] dataArray = line.split(";");
                try {
                    data.add(Double.parseDouble(dataArray[0]));
                } catch (Exception Ex) {}
                try {
                    if (dataArray.length == 2) {
                        decoy.add(Double.parseDouble(dataArray[1]));
                    }
                } catch (Exception Ex) {}
                line = br.readLine();
            }
            br.close();
            streamReader.close();
            in.close();
        } catch (Exception exception) {
            MessageWindow.showMessageDialog("Error loading Decoy. " + exception, "Error", JOptionPane.ERROR_MESSAGE);
        }
        return new Decoy(data, decoy);
    }

    /**
     * Converts a result directory with its result file into a zhrs file
     * @param file result file of the directory
     * @param task progress task, or null for console output
     */
    public static void convertHRS(String file, StartFrame.ProgressBar.Task task) {

        Vector<String> resultVector = new Vector<String>();
        File resultFile = new File(file);
        // The directory path is the result file's path without its extension, and the archive is
        // written next to it as that path plus ".zhrs".
        String dir = FileHandler.getFileNoExtension(resultFile.getPath());

        // The settings are loaded first, so the cross-linker given to each Candidate and the
        // settings written by saveSettings at the end come from the converted run.
        Settings.load(dir + File.separator + "properties.ssf");
        startZipStream(dir + ".zhrs");
        if (task != null) {
            task.setProgressOverride(0);
            task.setText("loading result file", 0);
        } else {
            System.out.println(Core.getDate() + "loading result file");
        }

        try (BufferedReader result = new BufferedReader(new FileReader(file))) {
            String line = result.readLine();
            String[] dataArray;
            Candidate cand;
            Spectrum newspec;
            Result newresult;
            while (line != null) {
                // The old result table uses the same columns as Result.csv up to 19, with column
                // 17 the folder number; Result uses that number when it builds the name of the
                // per-candidate file.
                dataArray = line.split(";");
                cand = new Candidate(new Peptide(dataArray[7], dataArray[6], true,
                                       Integer.parseInt(dataArray[8]), Integer.parseInt(dataArray[9])),
                                 new Peptide(dataArray[11], dataArray[10], true,
                                       Integer.parseInt(dataArray[12]), Integer.parseInt(dataArray[13])),
                                 Settings.getUsedCrosslinker(), true);
                newspec = new Spectrum();
                newspec.setCharge(Integer.parseInt(dataArray[2]));
                newspec.setMass(Double.parseDouble(dataArray[1]));
                newspec.setScan(dataArray[14]);
                newspec.setRetention(dataArray[18]);
                newspec.finish();
                newresult = new Result(cand, newspec, Double.parseDouble(dataArray[0]), new Vector<LinkPositions>(), Integer.parseInt(dataArray[16]));
                newresult.setFolder(Integer.parseInt(dataArray[17]));

                // loadInstant true reads the whole file, peaks included; if the file fails, the
                // call returns null, res.getSpectrum throws, and the copy loop ends.
                Result res = loadResultFile(dir + File.separator + newresult.toFileName(), true);

                // The spectrum from the per-candidate file replaces the header-only one built
                // above; its retention comes from the table because loadResultFile sets none.
                newspec = res.getSpectrum();
                newspec.setRetention(dataArray[18]);
                boolean saved = saveSpectrum(newspec);
                newresult.setSpectrum(newspec);

                // Starting at -101, the first position that scores above -101 becomes best, and
                // later ones replace it only with a strictly higher score, so scores 5, 9, 9 pick
                // the second position. If no score is above -101, no best position is set.
                int max = -101;
                for (int i = 0; i < res.getLinkPositions().size(); i++) {
                    LinkPositions linkPos = res.getLinkPositions().get(i);
                    int score = linkPos.getScore();
                    if (score > max) {
                        newresult.setBestLinkPos(linkPos);
                        max = score;
                    }
                }
                newresult.setLinkPositions(res.getLinkPositions());


                newresult.setSelected(Boolean.parseBoolean(dataArray[15]));
                newresult.setScore(Double.parseDouble(dataArray[0]));
                newresult.setMisc(dataArray[19]);
                // Rows whose spectrum could not be written are left out of Result.csv, so every
                // table row has its spectrum entry.
                if (saved) {
                    resultVector.add(newresult.toEntry());
                }
                line = result.readLine();
                if (task != null) {
                    task.setProgressOverride(0);
                    task.setText("copying candidates (" + resultVector.size() + " copied)", 0);
                } else {
                    System.out.println(Core.getDate() + "copying candidates (" + resultVector.size() + " copied)");
                }
            }
        } catch (Exception exception) {
            // A bad row ends the copy, but the method goes on and completes the archive with the
            // rows collected so far.
            MessageWindow.showMessageDialog("Error loading Result. " + exception, "Error", JOptionPane.ERROR_MESSAGE);
        }

        if (task != null) {
            task.setProgressOverride(0);
            task.setText("loading decoy file", 0);
        } else {
            System.out.println(Core.getDate() + "load decoy file");
        }
        Vector<Double> data = new Vector<Double>();
        Vector<Double> decoy = new Vector<Double>();

        file = dir + File.separator + "decoyBase.csv";
        try {
            BufferedReader decoyBase = new BufferedReader(new FileReader(file));
            String[] dataArray;

            // Here data and decoy share one try, unlike in loadDecoy, so a row whose data field
            // does not parse also loses its decoy value.
            for (String line = decoyBase.readLine(); line != null;line = decoyBase.readLine()) {
                dataArray = line.split(";");
                try {
                    data.add(Double.parseDouble(dataArray[0]));
                    if (dataArray.length == 2) {
                        decoy.add(Double.parseDouble(dataArray[1]));
                    }
                } catch (Exception ex) {}
            }
            decoyBase.close();
        } catch (Exception exception) {
            MessageWindow.showMessageDialog("Error loading Decoy. " + exception, "Error", JOptionPane.ERROR_MESSAGE);
        }
        if (task != null) {
            task.setProgressOverride(0);
            task.setText("finalizing zhrs-File", 0);
        } else {
            System.out.println(Core.getDate() + "finalizing zhrs-File");
        }
        // These entries follow all the spectra in the order Result.csv, decoyBase.csv,
        // properties.ssf; closeZipStream then completes the archive.
        saveResults(resultVector);
        saveDecoy(new Decoy(data, decoy));
        saveSettings();
        closeZipStream();
    }

    /**
     * Private method for retrieving result data from file
     * @param file file to be loaded
     * @param loadInstant boolean indicating instant loading requirement
     * @return result object
     */
    private static Result loadResultFile(String file, boolean loadInstant) {
        // Reads an older per-candidate text file: key lines and a LINKPOSITIONS section up to END,
        // then an MGF-style block from BEGIN IONS to END IONS that holds the spectrum. After a
        // read or parse error it shows a dialog and returns null.
        int identifier = 0;
        Vector<LinkPositions> linkPositions = new Vector<LinkPositions>();
        Result tempResult = null;
        Spectrum tempSpectrum = new Spectrum();
        Peptide pep1 = null;
        Peptide pep2 = null;
        CrossLinker xl;
        Candidate tempCandidate = null;
        boolean linkPos = false;
        boolean mgf = false;
        boolean specInfo = false;
        try {
            BufferedReader resultfile = new BufferedReader(new FileReader(file));
            String line = resultfile.readLine();
            String upperCase;
            String[] dataArray;
            int charge;
            int from;
            int to;
            double precursor;
            while (line != null) {
                upperCase = line.toUpperCase();
                if (!mgf) {
                    if (upperCase.contains("IDENTIFIER=")) {
                        dataArray = line.split("=");
                        identifier = Integer.parseInt(dataArray[1]);
                    }
                    // Fields 1 and 4 become the peptide strings and fields 2 and 3 its integer
                    // bounds; a field that does not parse ends the read with null.
                    if (upperCase.contains("PEPTIDE1=")) {
                        dataArray = line.split(";");
                        from = Integer.parseInt(dataArray[2]);
                        to = Integer.parseInt(dataArray[3]);
                        pep1 = new Peptide(dataArray[1], dataArray[4], false, from, to);
                    }
                    if (upperCase.contains("PEPTIDE2=")) {
                        dataArray = line.split(";");
                        from = Integer.parseInt(dataArray[2]);
                        to = Integer.parseInt(dataArray[3]);
                        pep2 = new Peptide(dataArray[1], dataArray[4], false, from, to);
                    }
                    // The candidate is built from pep1 and pep2 as they are at this line, so both
                    // peptide lines must come before it; otherwise a null peptide is used.
                    if (upperCase.contains("CROSSLINKER=")) {
                        dataArray = line.split(";");
                        xl = new CrossLinker(dataArray[1], dataArray[2], dataArray[3], dataArray[4],true, false, 20);
                        tempCandidate = new Candidate(pep1, pep2, xl, false);
                    }

                    // As in readSettings, END is checked before the row handler and the header
                    // after it, so neither line is parsed as a link position; the header must
                    // equal LINKPOSITIONS exactly, apart from case.
                    if (upperCase.contains("END")) {
                        linkPos = false;
                    }
                    if (linkPos) {
                        dataArray = line.split(";");
                        linkPositions.add(new LinkPositions(Integer.parseInt(dataArray[0]), dataArray[1], dataArray[2]));
                    }
                    if (upperCase.equals("LINKPOSITIONS")) {
                        linkPos = true;
                    }
                    if (upperCase.contains("BEGIN IONS")) {
                        tempSpectrum = new Spectrum();
                        mgf = true;
                    }
                } else {
                    // Values are cut at fixed offsets after each key: "PEPMASS=" is 8 characters,
                    // "CHARGE=" 7 and "SCANS=" 6. Only the one character at offset 7 is read as
                    // the charge, so "CHARGE=3+" gives 3.
                    if (upperCase.contains("PEPMASS")) {
                        try {
                            precursor = Double.parseDouble(line.substring(8));
                        } catch (NumberFormatException numForm) {
                            precursor = 0;
                        }
                        tempSpectrum.setMass(precursor);
                    }
                    if (upperCase.contains("CHARGE")) {

                        try {
                            charge = Integer.parseInt(String.valueOf(line.charAt(7)));
                        } catch (NumberFormatException numForm) {
                            charge = 0;
                        }
                        tempSpectrum.setCharge(charge);
                    }
                    if (upperCase.contains("SCANS")) {
                        tempSpectrum.setScan(line.substring(6));
                        specInfo = true;
                    }
                    if (upperCase.contains("END IONS")) {
                        tempSpectrum.finish();
                        mgf = false;
                    }
                    // Every line in the block, key lines included, is also tried as "mass
                    // intensity"; key lines and "END IONS" have no space or do not parse, and
                    // peaks with a mass of 0 or below are skipped.
                    dataArray = line.split(" ");
                    double mass = 0;
                    double intensity = 0;
                    try {
                        if (dataArray.length > 1) {
                            mass = Double.parseDouble(dataArray[0]);
                            intensity = Double.parseDouble(dataArray[1]);
                        }
                        if (mass > 0) {
                            tempSpectrum.addEntry(mass, intensity);
                        }
                    } catch (Exception ex) {

                    }
                }
                line = resultfile.readLine();
                // Without loadInstant, reading stops right after the SCANS line, so the spectrum
                // keeps its header and only the peaks listed before SCANS.
                if (!loadInstant && specInfo) {
                    line = null;
                    tempSpectrum.finish();
                }
            }
            resultfile.close();
            // The result gets a fixed score of 1; convertHRS sets the real score from column 0 of
            // the table.
            tempResult = new Result(tempCandidate, tempSpectrum, 1, linkPositions, identifier);
        } catch (Exception exception) {
            MessageWindow.showMessageDialog("Error in Result File. " + exception, "Error", JOptionPane.ERROR_MESSAGE);
        }
        return tempResult;
    }
}
