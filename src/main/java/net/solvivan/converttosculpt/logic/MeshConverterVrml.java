/*
 * Converts between MeshData and VRML 1.0 text. Writing builds the point and index blocks in one
 * reused StringBuilder and wraps them in a scene that defines the mesh once under DEF inside a
 * Switch and places it again through USE under an identity MatrixTransform. Reading loads the
 * whole stream into a string and uses StringUtil to find DEF elements and the Separator elements
 * inside them. Each Separator that holds coordinates and a coordIndex becomes a MeshData. Failures
 * of single elements go to messages, and the method throws only when no mesh at all is produced.
 * Indices stay 0-based as VRML writes them, with -1 closing each face.
 */
package net.solvivan.converttosculpt.logic;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.solvivan.converttosculpt.data.BVector3d;
import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.exception.InvalidMeshDataException;
import net.solvivan.converttosculpt.exception.InvalidVrmlException;

public class MeshConverterVrml implements MeshConverter {
    @Override
    public void writeMeshData(MeshData md, OutputStream out) throws IOException, InvalidMeshDataException {
        String vrmlStr = convertMeshDataToVrml(md);
        // Uses the platform default charset; the stream is flushed but not closed.
        OutputStreamWriter writer = new OutputStreamWriter(out);
        writer.write(vrmlStr);
        writer.flush();
    }

    /**
     * Unlike the OBJ writer, this method iterates all four arrays and every texture index row
     * without null checks, so each of them must be present.
     */
    public static String convertMeshDataToVrml(MeshData md) {
        BVector3d[] coordinate = md.getCoordinate();
        BVector3d[] texCoordinate = md.getTexCoordinate();
        short[][] coordIndex = md.getCoordIndex();
        short[][] texCoordIndex = md.getTexCoordIndex();


        DecimalFormat df = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        df.setMinimumFractionDigits(6);
        df.setMaximumFractionDigits(6);


        StringBuilder sb = new StringBuilder(1024 * 1024);
        sb.delete(0, sb.length());
        // Points are joined by ",\n" with nothing after the last one, for example "0.000000
        // 1.000000 2.000000,\n1.000000 ...".
        for (int i = 0; i < coordinate.length; i++) {
            if (i > 0) {
                sb.append(",\n");
            }
            BVector3d v = coordinate[i];
            sb.append(df.format(v.x));
            sb.append(" ");
            sb.append(df.format(v.y));
            sb.append(" ");
            sb.append(df.format(v.z));
        }
        String coordinateStr = sb.toString();

        // Each block empties and reuses the same builder; the previous block's text has already
        // been copied out by toString.
        sb.delete(0, sb.length());
        // Indices are written as stored, each followed by a comma, and every face ends with -1, so
        // {0,1,2} becomes "0,1,2,-1", the form convertStrToCoordIndex reads back.
        for (int i = 0; i < coordIndex.length; i++) {
            if (i > 0) {
                sb.append(",\n");
            }
            short[] ci = coordIndex[i];
            for (int j = 0; j < ci.length; j++) {
                sb.append(ci[j]);
                sb.append(",");
            }
            sb.append("-1");
        }
        String coordIndexStr = sb.toString();

        sb.delete(0, sb.length());
        // Only x and y are written; z is dropped.
        for (int i = 0; i < texCoordinate.length; i++) {
            if (i > 0) {
                sb.append(",\n");
            }
            BVector3d v = texCoordinate[i];
            sb.append(df.format(v.x));
            sb.append(" ");
            sb.append(df.format(v.y));
        }
        String texCoordinateStr = sb.toString();

        sb.delete(0, sb.length());
        for (int i = 0; i < texCoordIndex.length; i++) {
            if (i > 0) {
                sb.append(",\n");
            }
            short[] ci = texCoordIndex[i];
            for (int j = 0; j < ci.length; j++) {
                sb.append(ci[j]);
                sb.append(",");
            }
            sb.append("-1");
        }
        String texCoordIndexStr = sb.toString();


        sb.delete(0, sb.length());
        sb.append("#VRML V1.0 ascii\n");
        sb.append("# ConvertToSculpt build ");
        sb.append(VersionBundle.getBuildNumber());
        sb.append("\n");
        sb.append("Separator {\n");
        sb.append("Switch {\n");
        // readMeshData takes only the single word after DEF as the name, so a name containing
        // spaces would not be read back whole.
        sb.append("\tDEF " + md.getName() + "\n");
        sb.append("\tSeparator {\n");
        sb.append("\t\tCoordinate3 {\n");
        sb.append("\t\t\tpoint [\n");
        sb.append(coordinateStr);
        sb.append("\t\t\t]\n");
        sb.append("\t\t}\n");
        sb.append("\t\tTextureCoordinate2 {\n");
        sb.append("\t\t\tpoint [\n");
        sb.append(texCoordinateStr);
        sb.append("\t\t\t]\n");
        sb.append("\t\t}\n");
        sb.append("\t\tIndexedFaceSet {\n");
        sb.append("\t\t\tcoordIndex [\n");
        sb.append(coordIndexStr);
        sb.append("\t\t\t]\n");
        sb.append("\t\t\ttextureCoordIndex [\n");
        sb.append(texCoordIndexStr);
        sb.append("\t\t\t]\n");
        sb.append("\t\t}\n");
        sb.append("\t}\n");
        sb.append("}\n");
        sb.append("Separator {\n");
        sb.append("\tSeparator {\n");
        sb.append("\t\tMatrixTransform {\n");
        sb.append("\t\tmatrix\n");
        sb.append("\t\t\t1.000000 0.000000 0.000000 0.000000\n");
        sb.append("\t\t\t0.000000 1.000000 0.000000 0.000000\n");
        sb.append("\t\t\t0.000000 0.000000 1.000000 0.000000\n");
        sb.append("\t\t\t0.000000 0.000000 0.000000 1.000000\n");
        sb.append("\t\t}\n");
        sb.append("\t\tUSE " + md.getName() + "\n");
        sb.append("\t}\n");
        sb.append("}\n");
        sb.append("}\n");
        return sb.toString();
    }

    public void readMeshData(InputStream in, List<MeshData> result, List<String> messages)
            throws IOException, InvalidMeshDataException {
        InputStreamReader reader = new InputStreamReader(in);

        int i;
        StringBuilder sb = new StringBuilder(1024 * 1024);
        // Reads the whole stream character by character with the default charset and keeps it in
        // memory as one string.
        while ((i = reader.read()) != -1) {
            sb.append((char) i);
        }

        String src = sb.toString();
        int n = 0;
        ArrayList<String> defList = StringUtil.getElementFullString(src, "DEF", '{', '}');
        for (int j = 0; j < defList.size(); j++) {
            // Splits into at most three parts: the leading word, the name and the remainder. An
            // element without a remainder is skipped.
            String[] splited = defList.get(j).split("\\s+", 3);
            if (splited.length >= 3) {
                String name = splited[1];
                // DEFの後の単語をnameとして用意
                ArrayList<String> separatorList = StringUtil
                        .getElementString(splited[2], "Separator", '{', '}');
                // SeparatorをArrayListに保存
                for (String str : separatorList) {
                    // 入れ子のSeparatorを含む要素は読み飛ばす
                    if (str.indexOf("Separator") == -1) {
                        // Any exception, including the RuntimeException from point parsing, is
                        // recorded and the loop moves on, so one bad Separator does not stop the
                        // others.
                        try {
                            MeshData md = convertSeparatorElementToMeshData(name, str);
                            // A null result means the Separator lacked coordinates or a
                            // coordIndex; it is neither stored nor counted.
                            if (md != null) {
                                result.add(md);
                                n++;
                            }
                        } catch (Exception e) {
                            messages.add(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // n counts stored meshes across all DEF elements. Zero means failure even when messages
        // already hold the reasons.
        if (n == 0) {
            throw new InvalidVrmlException("Load VRML failed.");
        }
    }

    /**
     * Uses the first IndexedFaceSet with its first coordIndex and textureCoordIndex lists, and the
     * first point list of the first Coordinate3 and of the first TextureCoordinate2. Texture data
     * is optional. Number errors are rethrown as InvalidVrmlException carrying the mesh name.
     */
    public static MeshData convertSeparatorElementToMeshData(String name, String sepElement)
            throws InvalidVrmlException, IOException {
        MeshData meshData = new MeshData();
        meshData.setName(name);
        ArrayList<String> faceSetList = StringUtil.getElementString(sepElement,
                "IndexedFaceSet", '{', '}');
        if (faceSetList.size() > 0) {
            String faceSetElement = faceSetList.get(0);
            ArrayList<String> coordIndexList = StringUtil.getElementString(faceSetElement,
                    "coordIndex", '[', ']');
            if (coordIndexList.size() > 0) {
                try {
                    meshData.setCoordIndex(convertStrToCoordIndex(coordIndexList.get(0)));
                } catch (NumberFormatException e) {
                    throw new InvalidVrmlException(name + " : coordIndex is invalid.", e);
                }
            }
            ArrayList<String> texCoordIndexList = StringUtil.getElementString(faceSetElement,
                    "textureCoordIndex", '[', ']');
            if (texCoordIndexList.size() > 0) {
                try {
                    meshData.setTexCoordIndex(convertStrToCoordIndex(texCoordIndexList.get(0)));
                } catch (NumberFormatException e) {
                    throw new InvalidVrmlException(name + " : textureCoordIndex is invalid.", e);
                }
            }
        }
        ArrayList<String> coordinateList = StringUtil.getElementString(sepElement,
                "Coordinate3", '{', '}');
        if (coordinateList.size() > 0) {
            ArrayList<String> pointList = StringUtil.getElementString(coordinateList.get(0),
                    "point", '[', ']');
            if (pointList.size() > 0) {
                try {
                    meshData.setCoordinate(convertStrToCoordinate(pointList.get(0)));
                } catch (NumberFormatException e) {
                    throw new InvalidVrmlException(name + " : Coordinate3 is invalid.", e);
                }
            }
        }
        ArrayList<String> texCoordinateList = StringUtil.getElementString(sepElement,
                "TextureCoordinate2", '{', '}');
        if (texCoordinateList.size() > 0) {
            ArrayList<String> pointList = StringUtil.getElementString(texCoordinateList.get(0),
                    "point", '[', ']');
            if (pointList.size() > 0) {
                try {
                    meshData.setTexCoordinate(convertStrToTexCoordinate(pointList.get(0)));
                } catch (NumberFormatException e) {
                    throw new InvalidVrmlException(name + " : TextureCoordinate2 is invalid.", e);
                }
            }
        }
        // Coordinates and coordIndex are both required; texture data alone is not enough to make a
        // mesh.
        if (meshData.getCoordinate() == null || meshData.getCoordIndex() == null) {
            return null;
        }
        return meshData;
    }

    /**
     * coordIndexの文字列を変換する
     *
     * @param arg
     *            カンマと空白で区切られた数値をshort型へ変換します<br>
     *            また、-1の部分で一つの配列に分割します。
     * @throws NumberFormatException
     */
    private static short[][] convertStrToCoordIndex(String arg) throws NumberFormatException {
        // Throws NullPointerException explicitly on null input.
        if (arg == null) throw new NullPointerException();
        String tmp = StringUtil.stripChars(arg.trim(), "", ",");
        // Splits on a comma followed by optional whitespace, or on whitespace alone, so "0, 1,2
        // -1" gives 0, 1, 2 and -1.
        String[] t = tmp.split("(,\\s*)|\\s+");
        // カンマと空白でsplit
        if (t.length == 1 && t[0].length() == 0) return new short[0][];
        // 要素数が0の場合
        short[] buf = new short[t.length];
        // Neither a single face nor the number of faces can exceed the token count, so t.length
        // bounds both buffers.
        short[][] resultBuf = new short[t.length][];
        int p = 0;
        // resultBufの書き込み位置
        int c = 0;
        // bufの書き込み位置
        for (int i = 0; i < t.length; i++) {
            short n = Short.parseShort(t[i].trim()); // 数値変換
            // Only -1 closes a face; other negative values are kept as indices. For example, "0,
            // 1, 2, -1, 2, 3, 0, -1" gives {0,1,2} and {2,3,0}, and numbers after the last -1 are
            // dropped because nothing flushes buf for them.
            if (n == -1) {
                // -1の場合は途切れ目なので
                resultBuf[p] = new short[c];
                System.arraycopy(buf, 0, resultBuf[p], 0, c);
                // そこまでの配列をコピー
                p++; // 書き込み位置を一つ移動
                c = 0;
            } else {
                buf[c] = n;
                c++;
            }
        }
        // Trims the result to the p faces actually closed.
        short[][] result = new short[p][];
        // 有効な分だけ領域を確保
        System.arraycopy(resultBuf, 0, result, 0, p);
        return result;
    }

    /**
     * coordinateの文字列を変換する
     *
     * @param arg
     *            カンマと空白で区切られた数値をdouble型へ変換します
     * @throws NumberFormatException
     */

    private static BVector3d[] convertStrToCoordinate(String arg) throws NumberFormatException {
        if (arg == null) throw new NullPointerException();
        String tmp = StringUtil.stripChars(arg.trim(), "", ",");
        // Points are separated by commas and the numbers within a point by whitespace, so "0 0 0,
        // 1 0 0" gives two vectors.
        String[] t1 = tmp.split(",\\s*");
        if (t1.length == 1 && t1[0].length() == 0) return new BVector3d[0];
        BVector3d[] result = new BVector3d[t1.length];
        for (int i = 0; i < t1.length; i++) {
            String[] t2 = t1[i].split("\\s+");
            // A point must have exactly three values, so "1 2" or "1 2 3 4" throws a plain
            // RuntimeException. That exception is not a NumberFormatException, so it skips the
            // wrapping in convertSeparatorElementToMeshData and reaches the catch in readMeshData
            // with this message.
            if (t2.length != 3) {
                throw new RuntimeException("Invalid Coordinate : " + t1[i]);
            }
            double x = Double.parseDouble(t2[0].trim()); // 数値変換
            double y = Double.parseDouble(t2[1].trim());
            double z = Double.parseDouble(t2[2].trim());
            result[i] = new BVector3d(x, y, z);
        }
        return result;
    }

    /**
     * Same as convertStrToCoordinate, but each point needs exactly two numbers and z is set to 0.
     */
    private static BVector3d[] convertStrToTexCoordinate(String arg) throws NumberFormatException {
        if (arg == null) throw new NullPointerException();
        String tmp = StringUtil.stripChars(arg.trim(), "", ",");
        String[] t1 = tmp.split(",\\s*");
        if (t1.length == 1 && t1[0].length() == 0) return new BVector3d[0];
        BVector3d[] result = new BVector3d[t1.length];
        for (int i = 0; i < t1.length; i++) {
            String[] t2 = t1[i].split("\\s+");
            // A texture point needs exactly two values; any other count throws a RuntimeException,
            // as in convertStrToCoordinate.
            if (t2.length != 2) {
                throw new RuntimeException("Invalid Coordinate : " + t1[i]);
            }
            double x = Double.parseDouble(t2[0].trim()); // 数値変換
            double y = Double.parseDouble(t2[1].trim());
            result[i] = new BVector3d(x, y, 0);
        }
        return result;
    }
}
