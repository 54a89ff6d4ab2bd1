/*
 * Round-trips a Job through the queue file. The entry from toEntry is written as a single line and
 * read back through CSVHandler.loadSettings. Its first four fields then rebuild a job with the
 * same fasta, settings, mass and output paths, in constructor order.
 */
package Central;

import static org.junit.Assert.assertEquals;

import FileHandler.CSVHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedQueueLoadsBackInItsOrder() throws Exception {
		Job job = new Job("db.fasta", "properties.ssf", "data.mgf", "data.zhrs");
		// TemporaryFolder deletes this file after the test, so runs do not share queue files.
		File csv = folder.newFile("jobQueue.csv");
		Files.write(csv.toPath(), List.of(job.toEntry()));
		// as JobQueue's Load reads it
		String[] dataArray = CSVHandler.loadSettings(csv.getPath()).get(0);
		Job loaded = new Job(dataArray[0], dataArray[1], dataArray[2], dataArray[3]);
		assertEquals("db.fasta", loaded.getFastaFile());
		assertEquals("properties.ssf", loaded.getSettingsFile());
		assertEquals("data.mgf", loaded.getMassFile());
		assertEquals("data.zhrs", loaded.getOutputFile());
	}
}
