package GUI;

/**
 * One step of the zoom history of a spectrum view.
 */
class Zoom {
	private double xMax;
	private double xMin;
	private double yMax;

	Zoom(double xMax, double xMin, double yMax) {
		this.xMax = xMax;
		this.xMin = xMin;
		this.yMax = yMax;
	}

	double getXMax() {
		return xMax;
	}

	double getXMin() {
		return xMin;
	}

	double getYMax() {
		return yMax;
	}
}
