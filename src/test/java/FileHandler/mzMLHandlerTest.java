/*
 * Builds a tiny mzML file as text to test reading it. The array helper encodes values as
 * little-endian 64- or 32-bit floats, optionally zlib-compressed, then Base64, with cvParams
 * stating precision, compression and array type. The spectrum helper wraps an m/z array and an
 * intensity array with a scan start time in minutes and an optional precursor block. One test
 * reads back the MS/MS spectra, and the other checks that truncated compressed data makes
 * decompression throw.
 */
package FileHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import Central.Spectrum;
import Central.SpectrumEntry;

import Main.Settings;
import Main.TestData;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class mzMLHandlerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String array(double[] values, boolean bits64, boolean zlib, String type) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * (bits64 ? 8 : 4)).order(ByteOrder.LITTLE_ENDIAN);
		for (double value : values) {
			if (bits64) buffer.putDouble(value); else buffer.putFloat((float) value);
		}
		byte[] bytes = buffer.array();
		if (zlib) {
			Deflater deflater = new Deflater();
			deflater.setInput(bytes);
			deflater.finish();
			// The output buffer is 64 bytes larger than the input, so one deflate call holds all
			// of this small data; copyOf trims it to the byte count returned.
			byte[] out = new byte[bytes.length + 64];
			bytes = Arrays.copyOf(out, deflater.deflate(out));
		}
		// The accession pairs follow the flags: bits64 chooses between the two precision terms,
		// and zlib between compressed and uncompressed.
		return "<binaryDataArray><cvParam accession=\"" + (bits64 ? "MS:1000523" : "MS:1000521") + "\"/>"
				+ "<cvParam accession=\"" + (zlib ? "MS:1000574" : "MS:1000576") + "\"/><cvParam accession=\"" + type
				+ "\"/><binary>" + Base64.getEncoder().encodeToString(bytes) + "</binary></binaryDataArray>";
	}

	private static String spectrum(String id, String precursor, boolean bits64, boolean zlib) {
		double[] masses = { 100.5, 200.25, 300.125 };
		double[] intensities = { 10, 10, 1000 };
		return "\n<spectrum id=\"" + id + "\"><scanList><scan><cvParam accession=\"MS:1000016\" value=\"1.5\" unitName=\"minute\"/>"
				+ "</scan></scanList>" + precursor + "<binaryDataArrayList>" + array(masses, bits64, zlib, "MS:1000514")
				+ array(intensities, bits64, zlib, "MS:1000515") + "</binaryDataArrayList></spectrum>";
	}

	@Test
	public void readsTheMsMsSpectraOfAnMzMLFile() throws Exception {
		Settings.load(TestData.SETTINGS);
		// The %s slot takes an optional charge cvParam next to the selected ion m/z of 500.25.
		String ion = "<precursorList><precursor><selectedIonList><selectedIon>"
				+ "<cvParam accession=\"MS:1000744\" value=\"500.25\"/>%s</selectedIon></selectedIonList></precursor></precursorList>";
		File file = new File(folder.getRoot(), "data.mzML");
		// Scan 1 has no precursor, scan 2 carries charge 2 and an id with a prefix, and scan 3 has
		// no charge and uses uncompressed 32-bit arrays.
		Files.writeString(file.toPath(), "<?xml version=\"1.0\"?><mzML><run><spectrumList>"
				+ spectrum("scan=1", "", true, true)
				+ spectrum("controllerType=0 scan=2", String.format(ion, "<cvParam accession=\"MS:1000041\" value=\"2\"/>"), true, true)
				+ spectrum("scan=3", String.format(ion, ""), false, false) + "</spectrumList></run></mzML>");

		// countSpectra counts all three spectrum elements, including the one without a precursor.
		assertEquals(3, MassDataHandler.countSpectra(file.getPath()));
		MassDataHandler.openFile(file.getPath());
		// Scan 1 is not returned, so the first spectrum read is scan 2, its number taken from the
		// "scan=" part of a longer id.
		Spectrum first = MassDataHandler.getNextSpectrum();
		assertEquals("2", first.getScan());
		assertEquals(2, first.getCharge());
		assertEquals(500.25, first.getMass(), 0);
		// The scan start time of 1.5 minutes is stored as 90.0 seconds.
		assertEquals("90.0", first.getRetention());
		SpectrumEntry[] peaks = first.getSpectrum();
		assertEquals(3, peaks.length);
		assertEquals(300.125, peaks[2].getMass(), 0);
		assertEquals(1000, peaks[2].getIntensity(), 0);
		Spectrum second = MassDataHandler.getNextSpectrum();
		// Scan 3 has no charge cvParam and reads back with charge 1.
		assertEquals(1, second.getCharge());
		// The tolerance allows for the 32-bit float storage of this spectrum.
		assertEquals(200.25, second.getSpectrum()[1].getMass(), 1e-5);
		// Both spectra with precursors have been read, so no spectrum is left.
		assertEquals(false, MassDataHandler.isReady());
	}

	@Test(timeout = 10000)
	public void truncatedCompressedPeaksEndTheDecompression() {
		// The regex strips everything outside the binary element, leaving the raw compressed
		// bytes; the array type is irrelevant here.
		byte[] peaks = Base64.getDecoder().decode(array(new double[] { 100.5, 200.25, 300.125, 400.5 }, true, true, "")
				.replaceAll(".*<binary>|</binary>.*", ""));
		// With half the stream cut off, decompress must throw DataFormatException, and the timeout
		// fails the test if it does not finish within ten seconds.
		assertThrows(DataFormatException.class, () -> mzXMLHandler.decompress(Arrays.copyOf(peaks, peaks.length / 2)));
	}
}
