/*
 * Reads and writes meshes as X3D XML through the DOM. Writing builds an X3D, Scene, Shape,
 * IndexedFaceSet tree from one MeshData, turns index rows into lists ended by -1 and points into
 * fixed six-decimal text, then serializes the tree with an indenting Transformer. Reading parses
 * the whole stream and turns each IndexedFaceSet into a MeshData named from the nearest DEF. It
 * records each failing face set in messages and continues, and throws only when nothing loaded.
 * Parsing of numbers on the read side goes through splitNumbers, which accepts white space and
 * commas alike.
 */
package net.solvivan.converttosculpt.logic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import net.solvivan.converttosculpt.data.BVector3d;
import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.exception.InvalidMeshDataException;
import net.solvivan.converttosculpt.exception.InvalidX3dException;

/**
 * Holds no fields; each method works only on its arguments and locals.
 */
public class MeshConverterX3d implements MeshConverter {
    /**
     * Writes one Shape named by DEF, holding an IndexedFaceSet with Coordinate and
     * TextureCoordinate. Flushed but not closed, as the other writers.
     */
    @Override
    public void writeMeshData(MeshData md, OutputStream out) throws IOException, InvalidMeshDataException {
        // Using US symbols makes the decimal separator a dot whatever the default locale. With
        // exactly six fraction digits, 0.5 is written "0.500000" and -1 is written "-1.000000".
        DecimalFormat df = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        df.setMinimumFractionDigits(6);
        df.setMaximumFractionDigits(6);
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // Appended before the root element, so the comment comes first in the output.
            doc.appendChild(doc.createComment(" ConvertToSculpt build " + VersionBundle.getBuildNumber() + " "));
            Element x3d = doc.createElement("X3D");
            x3d.setAttribute("profile", "Interchange");
            x3d.setAttribute("version", "3.0");
            Element scene = doc.createElement("Scene");
            Element shape = doc.createElement("Shape");
            shape.setAttribute("DEF", md.getName());
            Element faceSet = doc.createElement("IndexedFaceSet");
            faceSet.setAttribute("coordIndex", convertCoordIndexToStr(md.getCoordIndex()));
            faceSet.setAttribute("texCoordIndex", convertCoordIndexToStr(md.getTexCoordIndex()));
            Element coordinate = doc.createElement("Coordinate");
            coordinate.setAttribute("point", convertCoordinateToStr(md.getCoordinate(), 3, df));
            Element texCoordinate = doc.createElement("TextureCoordinate");
            texCoordinate.setAttribute("point", convertCoordinateToStr(md.getTexCoordinate(), 2, df));
            // The tree is attached only after every attribute is set. The comment was appended
            // first, so X3D becomes the document element after it.
            doc.appendChild(x3d);
            x3d.appendChild(scene);
            scene.appendChild(shape);
            shape.appendChild(faceSet);
            faceSet.appendChild(coordinate);
            faceSet.appendChild(texCoordinate);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without this the output would be written on one line.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        } catch (TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
        // Runs after a successful transform; the stream stays open for the caller.
        out.flush();
    }

    /**
     * Each face's indices, then -1: {{0,1,2},{2,3,0}} gives "0 1 2 -1 2 3 0 -1".
     */
    private static String convertCoordIndexToStr(short[][] coordIndex) {
        StringBuilder sb = new StringBuilder();
        for (short[] ci : coordIndex) {
            for (short index : ci) {
                sb.append(index).append(' ');
            }
            sb.append("-1 ");
        }
        // Drops the trailing space. An empty index array gives "", and a face with no indices
        // gives "-1".
        return sb.toString().trim();
    }

    /**
     * The first num components of each point, points separated by ", ".
     */
    private static String convertCoordinateToStr(BVector3d[] coordinate, int num, DecimalFormat df) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < coordinate.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            BVector3d v = coordinate[i];
            sb.append(df.format(v.x)).append(' ').append(df.format(v.y));
            // Any num other than 3 writes only x and y. With num 2, (0.5, 1, 0) becomes "0.500000
            // 1.000000".
            if (num == 3) {
                sb.append(' ').append(df.format(v.z));
            }
        }
        return sb.toString();
    }

    /**
     * Every IndexedFaceSet becomes one mesh, named by the DEF of the nearest element around it
     * that has one, itself included. A face set that fails is reported in messages and skipped.
     * The DTD named in a DOCTYPE is not loaded.
     */
    @Override
    public void readMeshData(InputStream in, List<MeshData> result, List<String> messages)
            throws IOException, InvalidMeshDataException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Stops the parser from fetching a DTD named in a DOCTYPE. A parser that does not know
            // this feature throws ParserConfigurationException, which is reported below as
            // InvalidX3dException.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (ParserConfigurationException e) {
            throw new InvalidX3dException(e.getMessage(), e);
        } catch (SAXException e) {
            // Malformed XML ends the whole read here, before any mesh is built.
            throw new InvalidX3dException("Load X3D failed : " + e.getMessage(), e);
        }
        int n = 0;
        // Matches IndexedFaceSet elements at any depth, in document order.
        NodeList faceSets = doc.getElementsByTagName("IndexedFaceSet");
        for (int i = 0; i < faceSets.getLength(); i++) {
            Element faceSet = (Element) faceSets.item(i);
            String name = null;
            // Walks up from the face set itself and stops at the Document node, which is not an
            // Element. When no element has DEF, name stays null and any message starts with
            // "null".
            for (Node node = faceSet; node instanceof Element; node = node.getParentNode()) {
                if (((Element) node).hasAttribute("DEF")) {
                    name = ((Element) node).getAttribute("DEF");
                    break;
                }
            }
            try {
                MeshData md = new MeshData();
                md.setName(name);
                // A missing coordIndex attribute reads as an empty string, which gives a mesh with
                // no faces rather than an error.
                md.setCoordIndex(convertStrToCoordIndex(faceSet.getAttribute("coordIndex")));
                String point = getPoint(faceSet, "Coordinate");
                if (point == null) {
                    // Thrown inside the try, so the catch below reports it and only this face set
                    // is skipped.
                    throw new InvalidX3dException("Coordinate is missing.");
                }
                md.setCoordinate(convertStrToCoordinate(point, 3));
                if (faceSet.hasAttribute("texCoordIndex")) {
                    md.setTexCoordIndex(convertStrToCoordIndex(faceSet.getAttribute("texCoordIndex")));
                }
                String texPoint = getPoint(faceSet, "TextureCoordinate");
                if (texPoint != null) {
                    md.setTexCoordinate(convertStrToCoordinate(texPoint, 2));
                }
                // If isValid throws, the catch below runs and the mesh is never added to result.
                md.isValid();
                result.add(md);
                n++;
            } catch (Exception e) {
                messages.add(name + " : " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Fails only when no mesh at all was loaded; partial success returns normally.
        if (n == 0) {
            // Also reached when the document holds no IndexedFaceSet at all.
            throw new InvalidX3dException("Load X3D failed.");
        }
    }

    /**
     * The point attribute of the first element named tag inside faceSet, or null when there is
     * none.
     */
    private static String getPoint(Element faceSet, String tag) {
        // Searches every descendant, not only direct children, and takes the first match in
        // document order.
        NodeList list = faceSet.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            return null;
        }
        // A matching element without a point attribute gives an empty string, which yields zero
        // points rather than null.
        return ((Element) list.item(0)).getAttribute("point");
    }

    /**
     * Numbers separated by white space and/or commas, split into faces at each -1. A last face
     * with no -1 after it is kept: "0 1 2 -1 2 3 0" gives {{0,1,2},{2,3,0}}.
     */
    private static short[][] convertStrToCoordIndex(String arg) throws NumberFormatException {
        ArrayList<short[]> faces = new ArrayList<short[]>();
        ArrayList<Short> face = new ArrayList<Short>();
        for (String token : splitNumbers(arg)) {
            // Short.parseShort rejects text such as "1.0" and any value outside -32768..32767 with
            // NumberFormatException, which the caller catches.
            short index = Short.parseShort(token);
            if (index == -1) {
                // Two -1 in a row add an empty face: "0 1 2 -1 -1" gives {{0,1,2},{}}.
                faces.add(toShortArray(face));
                face.clear();
            } else {
                face.add(index);
            }
        }
        if (face.size() > 0) {
            faces.add(toShortArray(face));
        }
        return faces.toArray(new short[faces.size()][]);
    }

    private static short[] toShortArray(List<Short> list) {
        short[] result = new short[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * num numbers a point; with two, z is 0. "0 0 0, 1 0 0" and "0 0 0 1 0 0" both give two
     * points for num 3.
     */
    private static BVector3d[] convertStrToCoordinate(String arg, int num) throws NumberFormatException,
            InvalidX3dException {
        String[] t = splitNumbers(arg);
        // The count must divide evenly by num: seven numbers with num 3 give "Invalid point count
        // : 7". Commas carry no grouping, so only the total count matters.
        if (t.length % num != 0) {
            throw new InvalidX3dException("Invalid point count : " + t.length);
        }
        BVector3d[] result = new BVector3d[t.length / num];
        for (int i = 0; i < result.length; i++) {
            double x = Double.parseDouble(t[i * num]);
            double y = Double.parseDouble(t[i * num + 1]);
            double z = (num == 3) ? Double.parseDouble(t[i * num + 2]) : 0;
            result[i] = new BVector3d(x, y, z);
        }
        return result;
    }

    private static String[] splitNumbers(String arg) {
        // Strips leading and trailing separators first because String.split keeps an empty first
        // token. Without this, " 1, 2" would split into "", "1" and "2", and parsing the empty
        // token would fail.
        String tmp = StringUtil.stripChars(arg, " \t\r\n,", " \t\r\n,");
        // Guards the all-separator or empty case: "".split gives one empty token, not zero tokens.
        if (tmp.length() == 0) {
            return new String[0];
        }
        // Any run of white space and commas counts as one separator, so "1,, 2" gives "1" and "2".
        return tmp.split("[\\s,]+");
    }
}
