/*
 * Converts between MeshData and Wavefront OBJ text. Writing builds the whole file in memory as one
 * string and sends it through a writer that uses the platform default charset. Reading goes line
 * by line, collecting v, vt and f records into lists, and turns them into one MeshData each time
 * the next o line or the end of the stream is reached. In OBJ, face indices are 1-based and count
 * across the whole file, while MeshData holds them 0-based and local to its own mesh, so both
 * directions shift them.
 */
package net.solvivan.converttosculpt.logic;

import java.io.BufferedReader;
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
import net.solvivan.converttosculpt.exception.InvalidObjException;

public class MeshConverterObj implements MeshConverter {
    @Override
    public void writeMeshData(MeshData md, OutputStream out) throws IOException, InvalidMeshDataException {
        String objStr = convertMeshDataToObj(md);
        // Uses the platform default charset; the stream is flushed but not closed, so closing is
        // left to the caller.
        OutputStreamWriter writer = new OutputStreamWriter(out);
        writer.write(objStr);
        writer.flush();
    }

    /**
     * MeshDataをObjファイル形式の文字列へ変換
     */

    public static String convertMeshDataToObj(MeshData md) {
        // A mesh without texture data, or a face without a texture index row, is written with
        // vertex indices alone; a texture row must be at least as long as its coordIndex row.
        String name = md.getName();
        BVector3d[] coordinate = md.getCoordinate();
        BVector3d[] texCoordinate = md.getTexCoordinate();
        short[][] coordIndex = md.getCoordIndex();
        short[][] texCoordIndex = md.getTexCoordIndex();

        // Fixed six fraction digits with a point and no grouping, e.g. 0.5 is written as 0.500000.
        DecimalFormat df = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        df.setMinimumFractionDigits(6);
        df.setMaximumFractionDigits(6);
        StringBuilder sb = new StringBuilder(1024 * 1024);
        sb.append("# ConvertToSculpt build " + VersionBundle.getBuildNumber() + "\n");
        sb.append("# www.meshtools.example\n");
        // String concatenation turns a null name into the text "o null".
        sb.append("o " + name + "\n");
        for (int i = 0; i < coordinate.length; i++) {
            sb.append("v ");
            BVector3d v = coordinate[i];
            sb.append(df.format(v.x));
            sb.append(" ");
            sb.append(df.format(v.y));
            sb.append(" ");
            sb.append(df.format(v.z));
            sb.append("\n");
        }
        // A null texture array skips the vt block entirely.
        for (int i = 0; texCoordinate != null && i < texCoordinate.length; i++) {
            sb.append("vt ");
            BVector3d v = texCoordinate[i];
            sb.append(df.format(v.x));
            sb.append(" ");
            sb.append(df.format(v.y));
            sb.append(" ");
            sb.append(df.format(v.z));
            sb.append("\n");
        }
        for (int i = 0; i < coordIndex.length; i++) {
            sb.append("f ");
            short[] ci = coordIndex[i];
            // A texture row may itself be null, because readMeshData stores null for faces without
            // complete texture indices; such a face is then written with vertex indices alone.
            short[] tci = texCoordIndex != null ? texCoordIndex[i] : null;
            for (int j = 0; j < ci.length; j++) {
                if (j > 0) {
                    sb.append(" ");
                }
                // MeshData indices are 0-based and OBJ indices are 1-based, so a face {0,1,2} with
                // texture row {3,4,5} is written as "f 1/4 2/5 3/6".
                sb.append(ci[j] + 1);
                if (tci != null) {
                    sb.append("/");
                    sb.append(tci[j] + 1);
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public void readMeshData(InputStream in, List<MeshData> result, List<String> messages) throws IOException,
            InvalidMeshDataException {
        // Uses the platform default charset; the stream is read until readLine returns null and is
        // not closed here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        // 設定する領域を宣言
        ArrayList<short[]> coordIndexList = new ArrayList<short[]>(2048);
        // Holds one entry per face, null when the face lacks texture indices, so it always stays
        // the same length as coordIndexList.
        ArrayList<short[]> texCoordIndexList = new ArrayList<short[]>(2048);
        ArrayList<BVector3d> coordinateList = new ArrayList<BVector3d>(2048);
        ArrayList<BVector3d> texCoordinateList = new ArrayList<BVector3d>(2048);

        // vCount and vtCount count every v and vt record in the whole file; the offsets keep those
        // counts as they stood when the current o line was read.
        int vCount = 0;
        // vの数
        int vtCount = 0;
        // vtの数
        int vOffset = 0;
        // v番目のオフセット
        int vtOffset = 0;
        // vt番目のオフセット

        boolean firstTimeFlag = true;
        // firstTimeFlag stays true until the first o line, and that line only starts an object, so
        // nothing is stored for records read before it, though their v and vt records still count
        // toward the offsets. A stream with no o line adds nothing to result.
        String name = null;
        String src;
        int lineNum = 0;
        // The loop makes one extra pass with src null after the last line, so the final object is
        // stored by the same code that handles an o line.
        do {
            src = reader.readLine();
            lineNum++;
            String[] tokens = null;
            if (src != null) {
                // Splits off the keyword and keeps the rest of the line whole, so a name may
                // contain spaces. Blank lines, lines starting with whitespace, comments and
                // keywords such as vn, g or usemtl match no branch and are skipped.
                tokens = src.split("\\s+", 2);
            }
            try {
                if (tokens == null || tokens[0].equals("o")) {
                    if (!firstTimeFlag) {
                        MeshData meshData = new MeshData();
                        meshData.setName(name);
                        meshData.setCoordinate(coordinateList.toArray(new BVector3d[coordinateList.size()]));
                        meshData.setCoordIndex(coordIndexList.toArray(new short[coordIndexList.size()][]));
                        // Texture data is attached only when both texture lists are non-empty;
                        // otherwise no texture data is set on the mesh.
                        if (texCoordinateList.size() > 0 && texCoordIndexList.size() > 0) {
                            meshData.setTexCoordinate(texCoordinateList.toArray(new BVector3d[texCoordinateList.size()]));
                            meshData.setTexCoordIndex(texCoordIndexList.toArray(new short[texCoordIndexList.size()][]));
                        }
                        result.add(meshData);
                    } else {
                        firstTimeFlag = false;
                    }
                    // At the end of the stream the pending object has just been stored, so the
                    // loop stops here.
                    if (tokens == null) break;
                    if (tokens.length >= 2) {
                        // 初期化処理
                        name = tokens[1];
                        coordinateList.clear();
                        texCoordinateList.clear();
                        coordIndexList.clear();
                        texCoordIndexList.clear();
                        // For example, after an object with 8 vertices vOffset is 8, so "f 9 10
                        // 11" in the next object stores 0, 1 and 2.
                        vOffset = vCount;
                        vtOffset = vtCount;
                    } else {
                        // An o line without a name is rejected.
                        throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
                    }
                } else if (tokens[0].equals("v")) {
                    if (tokens.length == 2) {
                        String[] tokens2 = tokens[1].split("\\s+");
                        // Values after the third number, if any, are ignored.
                        if (tokens2.length >= 3) {
                            double x = Double.parseDouble(tokens2[0]);
                            double y = Double.parseDouble(tokens2[1]);
                            double z = Double.parseDouble(tokens2[2]);
                            coordinateList.add(new BVector3d(x, y, z));
                            vCount++;
                        } else {
                            throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
                        }
                    } else {
                        throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
                    }
                } else if (tokens[0].equals("vt")) {
                    if (tokens.length == 2) {
                        String[] tokens2 = tokens[1].split("\\s+");
                        if (tokens2.length >= 2) {
                            double x = Double.parseDouble(tokens2[0]);
                            double y = Double.parseDouble(tokens2[1]);
                            // Any third value on a vt line is ignored and z is stored as 0.
                            texCoordinateList.add(new BVector3d(x, y, 0));
                            vtCount++;
                        } else {
                            throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
                        }
                    } else {
                        throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
                    }
                } else if (tokens[0].equals("f")) {
                    if (tokens.length == 2) {
                        String[] tokens2 = tokens[1].split("\\s+");
                        short[] ci = new short[tokens2.length];
                        short[] tci = new short[tokens2.length];
                        // One missing or unparsable texture index disables texture for the whole
                        // face. For example, "f 1//2 2//3 3//4" gives an empty strs[1], whose
                        // parse throws NumberFormatException, so that face gets a null texture
                        // row.
                        boolean enableTex = true;
                        for (int i = 0; i < tokens2.length; i++) {
                            String[] strs = tokens2[i].split("/");
                            // Short.parseShort rejects values above 32767 with
                            // NumberFormatException, which the outer catch turns into
                            // InvalidObjException with the line number.
                            ci[i] = (short) (Short.parseShort(strs[0]) - 1 - vOffset);
                            // A negative index counts back from the last vertex read so far;
                            // with vOffset 8 and 10 vertices in this object, "-1" becomes -10
                            // and then 9.
                            if (ci[i] < 0) ci[i] = (short) (coordinateList.size() + ci[i] + 1 + vOffset);
                            if (strs.length > 1) {
                                try {
                                    tci[i] = (short) (Short.parseShort(strs[1]) - 1 - vtOffset);
                                    if (tci[i] < 0) tci[i] = (short) (texCoordinateList.size() + tci[i] + 1 + vtOffset);
                                } catch (NumberFormatException e) {
                                    enableTex = false;
                                }
                            } else {
                                enableTex = false;
                            }
                        }
                        coordIndexList.add(ci);
                        if (enableTex) {
                            texCoordIndexList.add(tci);
                        } else {
                            texCoordIndexList.add(null);
                        }
                    } else {
                        throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
                    }
                }
            } catch (NumberFormatException e) {
                // Covers number errors from v, vt and f lines alike and reports the line number
                // and text of the line.
                throw new InvalidObjException("invalid line (" + lineNum + "): " + src, e);
            }
        } while (src != null);
    }
}
