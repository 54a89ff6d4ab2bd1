/*
 * Stores one peak's mass and raw intensity, both set once at construction, plus a relative
 * intensity that Spectrum sets to intensity divided by the spectrum's maximum.
 */
package Central;

public class SpectrumEntry {

	private double mass, intensity, relIntensity;

	/**
	 * Package-private, so peaks are created through Spectrum.addEntry.
	 */
	SpectrumEntry(double mass, double intensity) {
		this.mass = mass;
		this.intensity = intensity;
	}

	public void setRelIntensity(double relIntensity) {
		this.relIntensity = relIntensity;
	}

	public double getRelIntensity() {
		return relIntensity;
	}

	public double getMass() {
		return mass;
	}

	public double getIntensity() {
		return intensity;
	}

}
