/*
 * Reads an mzXML file with a SAX parser and keeps its scans as a shared static list of spectra,
 * which the count and index getters then read. loadmzXML empties the list and builds a handler
 * whose flags track whether the parser is inside a scan, a precursor m/z or a peaks element. Text
 * inside the last two is buffered, and it is applied when the element closes. Peak text is
 * Base64-decoded, optionally zlib-inflated, and split into big-endian m/z and intensity pairs of
 * 32 or 64 bits. Only scans that end with at least one data entry are stored.
 */
package FileHandler;

import Central.Spectrum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class mzXMLHandler {
	/**
	 * Filled by loadmzXML and cleared at the start of each load, so it only ever holds the most
	 * recently parsed file.
	 */
	private static ArrayList<Spectrum> allSpectra = new ArrayList<Spectrum>();
	
	/**
	 * Inflates zlib data in chunks of twice the input size until the stream reports it is
	 * finished. If a pass yields no bytes and the inflater still wants input, the data was cut
	 * short, so it ends the inflater and throws rather than looping.
	 */
	static byte[] decompress(byte[] byteArray) throws IOException, DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(byteArray);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(byteArray.length);
		byte[] tempArray = new byte[byteArray.length * 2];

		while (!inflater.finished()) {
			int count = inflater.inflate(tempArray);
			if (count == 0 && inflater.needsInput()) {
				inflater.end();
				throw new DataFormatException("incomplete compressed data");
			}
			outputStream.write(tempArray, 0, count);
		}
		inflater.end();

		outputStream.close();
		return outputStream.toByteArray();
	}

	static int getSpectraCount() {
		return allSpectra.size();
	}

	static Spectrum getSpectrum(int i) {
		return allSpectra.get(i);
	}
	
	// Load entire .mzXML file
	static void loadmzXML(String fileName) {
		// Parse or I/O failures are printed, not rethrown, so after an error the list keeps
		// whatever scans were stored before the failure.
		try {
			allSpectra.clear();

			DefaultHandler handler = new DefaultHandler() {
				// if current element is peaks, scan, precursor m/z
				boolean peaks = false;
				boolean scan = false;
				boolean precmz = false;
				
				// Both default to true, so a peaks element lacking precision or compressionType
				// attributes is decoded as 64-bit zlib data.
				boolean prec64bit = true;
				boolean zlib = true;

				private Spectrum spectrum;
				StringBuilder sb = null;

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) throws SAXException {					
					if (qName.equalsIgnoreCase("SCAN")) {
						spectrum = new Spectrum();
						// A scan without a num attribute gets a single space as its scan number
						// instead of null.
						String scanNumber = attributes.getValue("num");
						if(scanNumber == null)
							scanNumber = " ";
						spectrum.setScan(scanNumber);
						spectrum.setRetention(attributes.getValue("retentionTime"));
						
						scan = true;
					}

					if (qName.equalsIgnoreCase("PRECURSORMZ")) {
						int charge = 1;
						try{
							// Integer.parseInt throws NumberFormatException on null as well as on
							// bad text, so a missing or non-numeric precursorCharge leaves the
							// charge at 1.
							charge = Integer.parseInt(attributes.getValue("precursorCharge"));
						} catch(NumberFormatException e){}
						spectrum.setCharge(charge);	
						precmz = true;
						sb = new StringBuilder();
					}
					
					if (qName.equalsIgnoreCase("PEAKS")) {
						peaks = true;
						
						String precision = attributes.getValue("precision");
						if(precision != null)
							prec64bit = precision.equals("64");
						
						String compress = attributes.getValue("compressionType");
						if(compress != null)
							zlib = compress.equals("zlib");
						
						sb = new StringBuilder();						
					}
				}

				// Called when ends element </....>
				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {
					
					// The scan flag guards against a closing scan tag arriving without a matching
					// start handled here.
					if (scan && qName.equalsIgnoreCase("SCAN")) {
						spectrum.finish();
						
						if (spectrum.getDataCount() > 0) {
							allSpectra.add(spectrum);
						}
						
						scan = false;
					}
					
					if (precmz && qName.equalsIgnoreCase("PRECURSORMZ")) {
						// The buffered text is parsed as a double, so surrounding whitespace is
						// tolerated but an empty precursor element throws.
						spectrum.setMass(Double.parseDouble(sb.toString()));
						
						precmz = false;
						sb = null;
					}

					// End of peaks
					if (peaks && sb != null) {
						try {
							// Peak text of two characters or fewer is skipped, so the scan gets no
							// entries from this element.
							if(sb.length() > 2) {
								byte[] array = DatatypeConverter.parseBase64Binary(sb.toString());
								
								
								byte[] decompressedArray;
								
								if(zlib) {	
									// decompress
									decompressedArray = decompress(array);
								} else {
									decompressedArray = array;
								}
								
								if(prec64bit) {
									// Each peak takes 16 bytes, 8 for m/z and then 8 for
									// intensity, so for example 32 decoded bytes give two peaks,
									// read at offsets 0 and 16.
									for(int i = 0; i < decompressedArray.length; i += 16) {
										byte[] byteArray = new byte[8];
										
										for(int k = 0; k < 8; k ++) {
											byteArray[k] = decompressedArray[i + k];
										}
										// ByteBuffer reads big-endian by default, matching the
										// network byte order used for mzXML peak data.
										double mass = ByteBuffer.wrap(byteArray).getDouble();

										for(int k = 0; k < 8; k ++) {
											byteArray[k] = decompressedArray[i + k + 8];
										}
										double intensity = ByteBuffer.wrap(byteArray).getDouble();
										
										spectrum.addEntry(mass, intensity);
									}
								} else {
									// In 32-bit mode each peak is 8 bytes, two floats widened to
									// double, so 16 bytes give peaks at offsets 0 and 8.
									for(int i = 0; i < decompressedArray.length; i += 8) {
										byte[] byteArray = new byte[4];
										
										for(int k = 0; k < 4; k ++) {
											byteArray[k] = decompressedArray[i + k];
										}
										double mass = ByteBuffer.wrap(byteArray).getFloat();

										for(int k = 0; k < 4; k ++) {
											byteArray[k] = decompressedArray[i + k + 4];
										}
										double intensity = ByteBuffer.wrap(byteArray).getFloat();
										
										spectrum.addEntry(mass, intensity);
									}
								}
							}

						} catch (IOException | DataFormatException e) {
							e.printStackTrace();
						}
						
						// Clearing sb stops characters from buffering anything more until the next
						// peaks or precursor element starts.
						peaks = false;
						sb = null;
					}
				}

				// Called to get element value
				@Override
				public void characters(char ch[], int start, int length)
						throws SAXException {			
					// The buffer is non-null only while one of these flags is set, and the parser
					// may deliver one element's text in several calls.
					if (peaks || precmz) {						
						sb.append(ch, start, length);
					}
				}
			};

			parse(fileName, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// parses an XML file without resolving external entities or DTDs
	static void parse(String fileName, DefaultHandler handler) throws Exception {
		// The three features below turn off loading of external general entities, external
		// parameter entities and external DTDs before the parser is built.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();

		saxParser.parse(fileName, handler);
	}
}
