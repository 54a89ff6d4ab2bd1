/*
 * Prints a component as a single page through the platform print dialog. printComponent wraps the
 * component in this Printable and prints only if the user confirms. A printer error is reported
 * through MessageWindow. Any page index above zero is refused.
 */
package GUI;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

/**
 * Prints a component on one page, scaled to fit the page.
 */
class PrintUtilities implements Printable {
	private Component component;

	static void printComponent(Component component) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new PrintUtilities(component));
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				MessageWindow.showMessageDialog("Error printing: " + e, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private PrintUtilities(Component component) {
		this.component = component;
	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		// The smaller of the two ratios keeps the aspect ratio. For example, a 1000x500 component
		// on a 500x700 area gives min(0.5, 1.4) = 0.5.
		double scale = Math.min(pageFormat.getImageableWidth() / component.getWidth(),
				pageFormat.getImageableHeight() / component.getHeight());
		g2d.scale(scale, scale);
		component.printAll(g2d);
		return PAGE_EXISTS;
	}
}
