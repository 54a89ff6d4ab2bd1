/*
 * Reads an mzML file with a SAX handler into a static list of spectra, which the package then
 * reads back by index. The parse itself runs through mzXMLHandler.parse with an anonymous handler.
 * startElement opens a spectrum and records the precursor, the retention time and the array
 * encoding from cvParam accessions. characters collects the base64 text inside binary elements.
 * endElement decodes each array and, when a spectrum closes, pairs masses with intensities. Each
 * load clears the shared list first, so it replaces the spectra of the earlier load.
 */
package FileHandler;

import Central.Spectrum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class mzMLHandler {
	/**
	 * Only loadmzML fills this list, and it adds only spectra whose data count is above zero.
	 */
	private static ArrayList<Spectrum> allSpectra = new ArrayList<Spectrum>();

	static int getSpectraCount() {
		return allSpectra.size();
	}

	static Spectrum getSpectrum(int i) {
		return allSpectra.get(i);
	}

	// Load entire .mzML file
	static void loadmzML(String fileName) {
		try {
			allSpectra.clear();

			DefaultHandler handler = new DefaultHandler() {
				private Spectrum spectrum;
				private boolean selectedIon = false;
				private boolean prec64bit = true;
				private boolean zlib = false;
				private boolean intensityArray = false;
				private double[] masses;
				private double[] intensities;
				private StringBuilder sb = null;

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) throws SAXException {
					if (qName.equalsIgnoreCase("SPECTRUM")) {
						spectrum = new Spectrum();
						String id = attributes.getValue("id");
						if (id == null)
							id = " ";
						// Keeps the token after "scan=". For example, "controllerNumber=1 scan=42
						// x" gives "42". Without "scan=" the whole id is used, and a missing id
						// becomes " ".
						int scan = id.indexOf("scan=");
						spectrum.setScan(scan >= 0 ? id.substring(scan + 5).split(" ")[0] : id);
						masses = null;
						intensities = null;
					}
					// Elements outside any spectrum are ignored.
					if (spectrum == null) {
						return;
					}
					if (qName.equalsIgnoreCase("SELECTEDION")) {
						selectedIon = true;
						// The charge defaults to 1 for each selected ion, and a following
						// charge-state cvParam overwrites it.
						spectrum.setCharge(1);
					}
					if (qName.equalsIgnoreCase("BINARYDATAARRAY")) {
						// The encoding flags are reset for each array: 64-bit, uncompressed and
						// m/z, until its cvParams say otherwise.
						prec64bit = true;
						zlib = false;
						intensityArray = false;
					}
					if (qName.equalsIgnoreCase("BINARY")) {
						sb = new StringBuilder();
					}
					if (qName.equalsIgnoreCase("CVPARAM")) {
						String accession = attributes.getValue("accession");
						String value = attributes.getValue("value");
						if (accession == null) {
							return;
						}
						switch (accession) {
						case "MS:1000744": // selected ion m/z
							// The m/z and charge are taken only inside selectedIon, so other m/z
							// parameters cannot overwrite the precursor.
							if (selectedIon)
								spectrum.setMass(Double.parseDouble(value));
							break;
						case "MS:1000041": // charge state
							if (selectedIon)
								spectrum.setCharge(Integer.parseInt(value));
							break;
						case "MS:1000016": // scan start time
							double time = Double.parseDouble(value);
							// Minutes are converted to seconds, for example 1.5 becomes 90.0.
							if ("minute".equalsIgnoreCase(attributes.getValue("unitName")))
								time *= 60;
							spectrum.setRetention(String.valueOf(time));
							break;
						case "MS:1000521": // 32-bit float
							prec64bit = false;
							break;
						case "MS:1000574": // zlib compression
							zlib = true;
							break;
						case "MS:1000515": // intensity array
							intensityArray = true;
							break;
						}
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {
					if (spectrum == null) {
						return;
					}
					if (qName.equalsIgnoreCase("SELECTEDION")) {
						selectedIon = false;
					}
					if (qName.equalsIgnoreCase("BINARY")) {
						try {
							byte[] array = DatatypeConverter.parseBase64Binary(sb.toString().trim());
							if (zlib) {
								array = mzXMLHandler.decompress(array);
							}
							ByteBuffer buffer = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN);
							// The value count is the byte count divided by the value width. For
							// example, 16 bytes give two 64-bit values or four 32-bit values.
							double[] values = new double[array.length / (prec64bit ? 8 : 4)];
							for (int i = 0; i < values.length; i++) {
								values[i] = prec64bit ? buffer.getDouble() : buffer.getFloat();
							}
							if (intensityArray) {
								intensities = values;
							} else {
								masses = values;
							}
						} catch (Exception e) {
							// A failed array is skipped, and the spectrum keeps whatever arrays it
							// already has.
							e.printStackTrace();
						}
						// Resetting sb stops characters() from collecting text outside binary
						// elements.
						sb = null;
					}
					if (qName.equalsIgnoreCase("SPECTRUM")) {
						if (masses != null && intensities != null) {
							// Masses and intensities are paired up to the shorter array. If either
							// array is missing, no entries are added.
							for (int i = 0; i < Math.min(masses.length, intensities.length); i++) {
								spectrum.addEntry(masses[i], intensities[i]);
							}
						}
						spectrum.finish();
						if (spectrum.getDataCount() > 0) {
							allSpectra.add(spectrum);
						}
						spectrum = null;
					}
				}

				@Override
				public void characters(char ch[], int start, int length)
						throws SAXException {
					if (sb != null) {
						sb.append(ch, start, length);
					}
				}
			};

			mzXMLHandler.parse(fileName, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
