/*
 * Tests the panel end to end. Load buttons read resource files into the shape list and the size
 * display. In each conversion tab, Convert followed by the Save buttons writes a PNG and mesh
 * files into a temporary folder. The saved meshes are then loaded back, both through the panel and
 * directly through the converters. The chooser's file field is the answer to every dialog, so load
 * and save set it just before clicking.
 */
package net.solvivan.converttosculpt.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.solvivan.converttosculpt.data.BVector3d;
import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.logic.MeshConverter;
import net.solvivan.converttosculpt.logic.MeshConverterObj;
import net.solvivan.converttosculpt.logic.MeshConverterVrml;
import net.solvivan.converttosculpt.logic.MeshConverterX3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real panel: buttons are found by their text and clicked, and every open or save
 * dialog is answered with a prepared file.
 */
public class ConvertToSculptPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * No window ever opens. Both dialogs approve at once, and getSelectedFile returns whatever
     * file was last assigned.
     */
    static class PreparedFileChooser extends JFileChooser {
        File file;

        @Override
        public int showOpenDialog(Component parent) {
            return APPROVE_OPTION;
        }

        @Override
        public int showSaveDialog(Component parent) {
            return APPROVE_OPTION;
        }

        @Override
        public File getSelectedFile() {
            return file;
        }
    }

    private PreparedFileChooser chooser = new PreparedFileChooser();
    /**
     * The panel gets the chooser through its constructor, which lets these tests answer all of its
     * dialogs.
     */
    private ConvertToSculptPanel panel = new ConvertToSculptPanel(chooser);

    @Test
    public void loadListsShapesAndShowsFileAndFirstSize() throws Exception {
        load("Load Obj", resource("two.obj"));
        assertArrayEquals(new Object[] { "quad", "tri" }, shownShapes());
        assertEquals(resource("two.obj").toString(), findAll(panel, ConvertToSculptPanel.FileSelectPanel.class)
                .get(0).fieldFileName.getText());
        // The values come in the order Min X, Max X, Min Y, Max Y, Min Z, Max Z. Here x runs 0 to
        // 2, y runs 0 to 1, and z is flat at 0.
        assertArrayEquals(new double[] { 0, 2, 0, 1, 0, 0 }, shownSize(), 0);

        load("Load VRML", resource("shapes.wrl"));
        assertArrayEquals(new Object[] { "wedge", "quad" }, shownShapes());
        assertArrayEquals(new double[] { 0, 3, 0, 2, 0, 1 }, shownSize(), 0);

        // A DOCTYPE with the DTD's web address, and points without commas.
        load("Load X3D", resource("shapes.x3d"));
        assertArrayEquals(new Object[] { "cube", "quad" }, shownShapes());
        assertArrayEquals(new double[] { -1, 1, -1, 1, -1, 1 }, shownSize(), 0);
    }

    @Test
    public void standardConvertDrawsQuadCornersIntoPng() throws Exception {
        load("Load Obj", resource("two.obj"));
        Container tab = tab("StandartConvert");
        click(tab, "Convert");
        BufferedImage img = ImageIO.read(save(tab, "Save PNG", "standard.png"));
        assertEquals(64, img.getWidth());
        assertEquals(64, img.getHeight());
        // v = 0 is at the bottom. Red is x, green is y, both normalized over the quad.
        assertEquals(0x000000, img.getRGB(0, 63) & 0xffff00);
        assertEquals(0xff0000, img.getRGB(63, 63) & 0xffff00);
        assertEquals(0xffff00, img.getRGB(63, 0) & 0xffff00);
        assertEquals(0x00ff00, img.getRGB(0, 0) & 0xffff00);
    }

    @Test
    public void forceSphereMapSavesPngAndMeshes() throws Exception {
        convertCubeAndSave("ForceSphareMap", "cube.obj");
    }

    @Test
    public void forceCylinderMapsSavePngAndMeshes() throws Exception {
        convertCubeAndSave("ForceCylinderMap", "cube.obj");
        convertCubeAndSave("ForceCylinder2Map", "cube.obj");
    }

    @Test
    public void savedMeshesLoadBackWithLargeCoordinatesUnderADecimalCommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale changes only around this one conversion and is restored in finally,
        // so the other tests keep the original.
        Locale.setDefault(Locale.GERMANY);
        try {
            convertCubeAndSave("ForceSphareMap", "bigcube.obj");
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Converts the cube at the default options and checks the PNG and the three saved meshes,
     * each loaded back through the panel.
     */
    private void convertCubeAndSave(String tabTitle, String cube) throws Exception {
        load("Load Obj", resource(cube));
        Container tab = tab(tabTitle);
        click(tab, "Convert");

        BufferedImage img = ImageIO.read(save(tab, "Save PNG", tabTitle + ".png"));
        // The first and last rows are the poles or the axis ends; no row between collapses.
        for (int y = 1; y < img.getHeight() - 1; y++) {
            boolean varies = false;
            for (int x = 1; x < img.getWidth(); x++) {
                varies |= img.getRGB(x, y) != img.getRGB(0, y);
            }
            assertTrue(tabTitle + " row " + y, varies);
        }

        List<MeshData> vrml = saveAndLoadBack(tab, "Save VRML 1.0", "Load VRML", tabTitle + ".wrl",
                new MeshConverterVrml());
        List<MeshData> obj = saveAndLoadBack(tab, "Save OBJ", "Load Obj", tabTitle + ".obj",
                new MeshConverterObj());
        List<MeshData> x3d = saveAndLoadBack(tab, "Save X3D", "Load X3D", tabTitle + ".x3d",
                new MeshConverterX3d());
        // The OBJ read-back is the reference. With the default options it has 32 * 33 = 1056
        // points.
        BVector3d[] expected = obj.get(0).getCoordinate();
        assertEquals(32 * 33, expected.length);
        // VRML and X3D must give the same points as OBJ. The comparison uses toString, so each
        // value must survive each file format without change.
        for (List<MeshData> mds : new List[] { vrml, x3d }) {
            BVector3d[] actual = mds.get(0).getCoordinate();
            assertEquals(expected.length, actual.length);
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i].toString(), actual[i].toString());
            }
        }
    }

    private List<MeshData> saveAndLoadBack(Container tab, String saveButton, String loadButton,
            String name, MeshConverter converter) throws Exception {
        // The saved file goes through the panel first, whose list must show just "cube". It is
        // then read again with the given converter to get its coordinates.
        File file = save(tab, saveButton, name);
        load(loadButton, file);
        assertArrayEquals(new Object[] { "cube" }, shownShapes());
        List<MeshData> mds = new ArrayList<MeshData>();
        FileInputStream in = new FileInputStream(file);
        converter.readMeshData(in, mds, new ArrayList<String>());
        in.close();
        return mds;
    }

    private File resource(String name) throws Exception {
        return new File(getClass().getResource("/" + name).toURI());
    }

    private void load(String button, File file) {
        chooser.file = file;
        click(panel, button);
    }

    private File save(Container tab, String button, String name) {
        chooser.file = new File(tmp.getRoot(), name);
        click(tab, button);
        return chooser.file;
    }

    private Container tab(String title) {
        JTabbedPane tabs = findAll(panel, JTabbedPane.class).get(0);
        // indexOfTab matches the title exactly. An unknown title gives -1, and getComponentAt then
        // throws.
        return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
    }

    private void click(Container container, String text) {
        // Buttons are tried in findAll's depth-first order, and only the first one whose text
        // matches is clicked.
        for (AbstractButton button : findAll(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                button.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private Object[] shownShapes() {
        // The first JList in the tree is taken to be the shape list.
        JList list = findAll(panel, JList.class).get(0);
        Object[] items = new Object[list.getModel().getSize()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getModel().getElementAt(i);
        }
        return items;
    }

    /**
     * Min X, Max X, Min Y, Max Y, Min Z, Max Z as DisplaySizeInfoPanel shows them.
     */
    private double[] shownSize() {
        // The fields come in component order, and makeLayout adds them in LABELS order, so index i
        // of the result matches LABELS[i].
        List<JTextField> fields = findAll(findAll(panel, DisplaySizeInfoPanel.class).get(0), JTextField.class);
        double[] size = new double[fields.size()];
        for (int i = 0; i < size.length; i++) {
            size[i] = Double.parseDouble(fields.get(i).getText());
        }
        return size;
    }

    /**
     * Collects matches depth-first in pre-order. A matching container comes before its own
     * children, and matches nested at any depth are included.
     */
    private static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                result.add(type.cast(c));
            }
            if (c instanceof Container) {
                result.addAll(findAll((Container) c, type));
            }
        }
        return result;
    }
}
