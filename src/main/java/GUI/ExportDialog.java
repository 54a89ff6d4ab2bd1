/*
 * Saves any component as an EPS, EMF, JPG or PNG image chosen in a save dialog. The fileName and
 * directory fields are shared between saveComponentToFile and its property listener: the listener
 * tracks the folder the user browses to, and when the file type changes it rewrites the typed name
 * with the new extension. On approval, the extension picks a FreeHEP VectorGraphics target, and
 * the component is printed into it.
 */
package GUI;

import FileHandler.FileHandler;

import Filter.UniversalFilter;

import Main.Settings;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.ImageGraphics2D;
import org.freehep.graphicsio.emf.EMFGraphics2D;
import org.freehep.graphicsio.ps.EPSGraphics2D;

/**
 * File export utility dialog.
 *
 * Exports an image to a file of a user-defined type.
 */
class ExportDialog {


    /**
     * These fields are shared state between the method and its anonymous listener. fileName also
     * acts as the sentinel that getFileName returns when no text field is found.
     */
    private String
        fileName,
        directory;


    void saveComponentToFile(final Component comp) {


        // The chooser starts on "export.EPS" in the folder stored under the DIR setting, matching
        // EPS, the first filter added.
        fileName = Settings.getProperty("DIR") + File.separator + "export." + "EPS";


        final JFileChooser chooser = new JFileChooser(fileName);

        chooser.setSelectedFile(new File(fileName));
        directory = chooser.getCurrentDirectory().getPath();
        // With the accept-all filter switched off, only the four UniversalFilter instances can be
        // selected.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new UniversalFilter("EPS"));
        chooser.addChoosableFileFilter(new UniversalFilter("EMF"));
        chooser.addChoosableFileFilter(new UniversalFilter("JPG"));
        chooser.addChoosableFileFilter(new UniversalFilter("PNG"));


        /**
         * <code>PropertyChangeListener</code> detects when user picks another file type in chooser
         * and changes the proper extension to the file name in the <code>JTextField</code>.
         */
        chooser.addPropertyChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {

                    if (event.getPropertyName().equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY)) {

                        // The cast holds because the accept-all filter is disabled and only
                        // UniversalFilter instances are added.
                        UniversalFilter filter = (UniversalFilter) chooser.getFileFilter();

                        // The name currently typed in the chooser's text field gets the new
                        // filter's extension and is joined to the tracked directory; for example,
                        // "plot.EPS" becomes "plot.PNG" when PNG is chosen.
                        fileName = directory + File.separator + FileHandler.changeExtension(getFileName(chooser.getComponents()), filter.getExtension());

                        chooser.setSelectedFile(new File(fileName));
                    }


                    /**
                     * <code>PropertyChangeListener</code> detects when user picks directory in <code>JFileChooser</code>,
                     * and updates <code>directory</code> field.
                     */
                    if (event.getPropertyName().equals(JFileChooser.DIRECTORY_CHANGED_PROPERTY)) {
                        // Keeping directory up to date means a later filter change rebuilds the
                        // path in the folder the user browsed to, not the starting one.
                        directory = event.getNewValue().toString();
                    }
                }
            }

        );

        int returnVal = chooser.showSaveDialog(null);


        if (returnVal == JFileChooser.APPROVE_OPTION) {

            fileName = chooser.getSelectedFile().getAbsolutePath();

            try {


                VectorGraphics g = null;


                // Uppercasing the extension lets "chart.png" and "chart.PNG" both match the "PNG"
                // case.
                switch (FileHandler.getExtension(fileName).toUpperCase()) {
                    case "EMF":
                        g = new EMFGraphics2D(new File(fileName), comp.getSize());
                        break;
                    case "PNG":
                        g = new ImageGraphics2D(new File(fileName), comp.getSize(), "png");
                        break;
                    case "JPG":
                        g = new ImageGraphics2D(new File(fileName), comp.getSize(), "jpg");
                        break;
                    case "EPS":
                        g = new EPSGraphics2D(new File(fileName), comp.getSize());
                        break;
                    default:

                        /**
                         * If user omitted extension, default to EPS.
                         */
                        fileName = FileHandler.getFileNoExtension(fileName) + ".EPS";
                        g = new EPSGraphics2D(new File(fileName), comp.getSize());
                        break;
                }


                // The component paints itself into the export graphics between startExport and
                // endExport, and endExport completes the output file.
                g.startExport();
                comp.print(g);
                g.endExport();


            } catch (FileNotFoundException ex) {
                MessageWindow.showMessageDialog("Error saving graphic. " + ex, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    /**
     * Recursively searches for file name in components in JFileChooser.
     */
    private String getFileName(Component[] comp) {

        // The search is depth-first through nested panels, and the first JTextField found anywhere
        // decides the name.
        for (int x = 0; x < comp.length; x++) {
            if (comp[x] instanceof JPanel) {
                String name = getFileName(((JPanel) comp[x]).getComponents());
                // the recursion hands back fileName itself when no text field was found
                if (name != fileName) {
                    return name;
                }
            } else if (comp[x] instanceof JTextField) {
                return ((JTextField) comp[x]).getText();
            }
        }

        return fileName;
    }


}
