/*
 * Holds the four file paths of one queued search and a status string that starts as "waiting". The
 * getters and setters let the queue change any of them. toEntry writes only the paths.
 */
package Central;

/**
 * One search of the job queue: its files and its status.
 */
public class Job {
    private String fastaFile;
    private String settingsFile;
    private String massFile;
    private String outputFile;
    private String status = "waiting";

    public Job(String fastaFile, String settingsFile, String massFile, String outputFile) {
        this.fastaFile = fastaFile;
        this.settingsFile = settingsFile;
        this.massFile = massFile;
        this.outputFile = outputFile;
    }

    public String getFastaFile() {
        return fastaFile;
    }

    public void setFastaFile(String fastaFile) {
        this.fastaFile = fastaFile;
    }

    public String getSettingsFile() {
        return settingsFile;
    }

    public void setSettingsFile(String settingsFile) {
        this.settingsFile = settingsFile;
    }

    public String getMassFile() {
        return massFile;
    }

    public void setMassFile(String massFile) {
        this.massFile = massFile;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The fields are joined with semicolons in the order fasta, settings, mass, output. The status
     * is left out of the line.
     */
    public String toEntry() {
        return String.format("%s;%s;%s;%s", fastaFile, settingsFile, massFile, outputFile);
    }
}
