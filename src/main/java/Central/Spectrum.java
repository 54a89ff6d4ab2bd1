/*
 * Holds one MS/MS spectrum: its peaks and precursor data, plus statistics derived from them. A
 * reader sets mass, charge, scan and retention, adds peaks with addEntry, and then calls finish().
 * When the charge is above zero, finish() turns mass and charge into a fixed-point precursor and
 * fills in max, highIntensity, the relative intensities, noise and the data count. Until then
 * those fields stay at zero. getPeakSum and getIntenseSum compare peaks against the noise and max
 * stored at that point, while getNoise recomputes noise on every call.
 */
package Central;

import Main.Settings;

import java.util.UUID;
import java.util.Vector;

public class Spectrum {

	private double mass, noise, max;
	private long precursor;
	private int charge, highIntensity, data;
	/**
	 * retention keeps " " unless setRetention is given a string that still has characters after
	 * its spaces are removed.
	 */
	private String retention = " ", scan;
	private Vector<SpectrumEntry> spectrum = new Vector<SpectrumEntry>();
	private UUID uuid;
	private int minRetention = 0, maxRetention = 0, meanRetention = 0;

	
	public int getMinRetention(){
		return minRetention;
	}
	public int getMaxRetention(){
		return maxRetention;
	}
	public int getMeanRetention(){
		return meanRetention;
	}
	
	
	public Spectrum() {
		this.uuid = UUID.randomUUID();
	}

	public UUID getUUID() {
		return this.uuid;
	}

	public void setUUID(String id) {
		this.uuid = UUID.fromString(id);
	}

	/**
	 * Fills a new array from the Vector so callers cannot add or remove peaks, though the entries
	 * themselves are the stored objects.
	 */
	public SpectrumEntry[] getSpectrum() {
		SpectrumEntry[] temp = new SpectrumEntry[spectrum.size()];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = spectrum.get(i);
		}
		return temp;
	}

	public double getPeakSum() {
		double peakSum = 0;
		for (int i = 0; i < spectrum.size(); i++) {
			// Before noise has been computed it is zero, so every peak with positive intensity is
			// counted.
			if (spectrum.get(i).getIntensity() > noise * Settings.getSnRatio()) {
				peakSum += spectrum.get(i).getIntensity();
			}
		}
		return peakSum;
	}

	public double getIntenseSum() {
		double intenseSum = 0;
		double maxRange = Settings.getMaxRange();
		for (int i = 0; i < spectrum.size(); i++) {
			double intensity = spectrum.get(i).getIntensity(); 
			if (intensity > max * maxRange) {
				intenseSum += intensity;
			}
		}
		return intenseSum;
	}

	public String getRetention() {
		return retention;
	}
	
	public void setRetention(String retention){
		// Spaces are stripped first, so " 120 - 180 " parses like "120-180". That gives min 120,
		// max 180 and mean 150; "95" gives 95 for all three.
		retention = retention.replaceAll(" ", "");
		if (retention.length() > 0) {
			this.retention = retention;
		}
		String[] dataArray = retention.split("-");
		if (dataArray.length > 0){
			// A non-integer part such as "12.5", or an empty string, leaves the previous min, max
			// and mean unchanged.
			try {
				minRetention = Integer.parseInt(dataArray[0]);
				maxRetention = Integer.parseInt(dataArray[dataArray.length-1]);
				meanRetention = (minRetention + maxRetention)/2;
			} catch (NumberFormatException e){}
		}
	}

	public void setMass(double mass) {
		this.mass = mass;
	}

	public double getNoise() {
		calcNoise();
		return noise;
	}

	public int getDataCount() {
		return data;
	}

	public double getMass() {
		return mass;
	}

	public double getRealMass() {
		return precursor / 100000000.0;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public int getCharge() {
		return charge;
	}

	public void setScan(String scan) {
		this.scan = scan;
	}

	public String getScan() {
		return scan;
	}

	public long getPrecursorMass() {
		return precursor;
	}

	public double getMax() {
		return max;
	}

	public int getHighIntensity() {
		return highIntensity;
	}

	// Stores the singly charged precursor mass as a fixed-point value in units of 1e-8
	public void finish() {
		if (charge > 0) {
			// charge - 1 multiples of Settings.Proton() are subtracted. For example, m/z 500.5 at
			// z 2 gives 100100000000 before one proton is removed.
			precursor = (long) (mass * charge * 100000000.0) - (charge - 1)
					* Settings.Proton();
			calcHighIntens();
			calcNoise();
		}
	}

	public void addEntry(double mass, double intensity) {
		spectrum.add(new SpectrumEntry(mass, intensity));
	}

	private void calcHighIntens() {
		max = 0;
		// First pass finds the largest intensity; the second counts peaks above max times the
		// configured range fraction; the third stores each intensity divided by max.
		for (int i = 0; i < spectrum.size(); i++) {
			max = Math.max(spectrum.get(i).getIntensity(), max);
		}
		double maxRange = Settings.getMaxRange();
		highIntensity = 0;
		for (int i = 0; i < spectrum.size(); i++) {
			double intensity = spectrum.get(i).getIntensity();
			if (intensity > max * maxRange) {
				highIntensity++;
			}
		}
		for (int i = 0; i < spectrum.size(); i++) {
			spectrum.get(i).setRelIntensity(spectrum.get(i).getIntensity() / max);

		}
	}

	// Repeatedly averages the intensities below the S/N threshold until the estimate stops decreasing
	private void calcNoise() {
		// Starts from the mean of all intensities. Example with intensities 1, 2, 3 and 100 at S/N
		// 3: the mean is 26.5, so the threshold is 79.5, which gives a new mean of 2. The next
		// threshold is 6, which again gives 2, so the loop stops.
		double tempNoise = 0;
		for (int i = 0; i < spectrum.size(); i++) {
			tempNoise += spectrum.get(i).getIntensity();
		}
		tempNoise = tempNoise / spectrum.size();

		double noise;
		int j;
		do {
			noise = tempNoise;
			tempNoise = 0;
			j = 0;
			for (int i = 0; i < spectrum.size(); i++) {
				if (spectrum.get(i).getIntensity() <= noise * Settings.getSnRatio()) {
					tempNoise += spectrum.get(i).getIntensity();
					j++;
				}
			}
			tempNoise = tempNoise / j;
		} while (tempNoise < noise);
		// j counts the peaks at or below the last threshold, so data is the number above it; in
		// the example that is 1.
		data = spectrum.size() - j;
		this.noise = tempNoise;
	}
	public String toString(){
		// Reports the precursor converted back from fixed point and the count of peaks above
		// noise.
		return String.format("m/z: %s\tz: %s\tPeaks: %s\tScan: %s", getRealMass(), charge, data, scan);
	}

}
