/*
 * Tests Update.check against a version file written to a temporary folder and exposed through the
 * update.url system property. The tests check the returned flag, the download site taken from the
 * file's second line, and the IOException raised when the file is absent.
 */
package Main;

import static org.junit.Assert.assertEquals;

import GUI.StartFrame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		// Cleared after each test so later tests never read a URL pointing into a deleted
		// temporary folder.
		System.clearProperty("update.url");
	}

	private int check(String version) throws IOException {
		File file = new File(folder.getRoot(), "app.version");
		Files.write(file.toPath(), List.of(version, "https://downloads.example/"));
		System.setProperty("update.url", file.toURI().toString());
		return Update.check();
	}

	@Test
	public void newerVersionIsOfferedWithItsDownloadPage() throws IOException {
		assertEquals(1, check("3.5.0"));
		assertEquals("https://downloads.example/", Update.getDownloadSite());
		assertEquals(0, check(StartFrame.getVersion()));
	}

	@Test(expected = IOException.class)
	public void missingVersionFileFails() throws IOException {
		System.setProperty("update.url", new File(folder.getRoot(), "none").toURI().toString());
		Update.check();
	}
}
