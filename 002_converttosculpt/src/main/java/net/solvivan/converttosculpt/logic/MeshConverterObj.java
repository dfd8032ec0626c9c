/*
 * Reads and writes meshes as OBJ text. convertMeshDataToObj renders one MeshData as a comment
 * header, the object name, v and vt lines and 1-based f lines, and writeMeshData sends that string
 * to a stream. readMeshData parses a stream line by line, gathering each object's vertices and
 * faces until the next o line or end of input, then rebases the file-wide indices to that object
 * and appends a new MeshData to the caller's list.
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
	public MeshConverterObj() {
	}
	
	@Override
	public void writeMeshData(MeshData meshData, OutputStream out) throws IOException, InvalidMeshDataException{
		String objStr = convertMeshDataToObj(meshData);
		OutputStreamWriter writer = new OutputStreamWriter(out);
		writer.write(objStr);
		writer.flush();
	}
	
    /**
     * Needs coordinate and coordIndex set. Without texture data the faces carry vertex indices
     * alone; with it, each texture index row must be at least as long as its vertex row.
     */
    public static String convertMeshDataToObj(MeshData meshData) {
        String name = meshData.getName();
        BVector3d[] coordinate = meshData.getCoordinate();
        BVector3d[] texCoordinate = meshData.getTexCoordinate();
        short[][] coordIndex = meshData.getCoordIndex();
        short[][] texCoordIndex = meshData.getTexCoordIndex();
        // US symbols force '.' as the decimal separator whatever the default locale, and the 0
        // pattern with six fixed fraction digits turns 0.25 into 0.250000 and -1 into -1.000000.
        DecimalFormat df = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        df.setMinimumFractionDigits(6);
        df.setMaximumFractionDigits(6);
        StringBuilder sb = new StringBuilder(1048576);
        sb.append("# ConvertToSculpt build " + VersionBundle.getBuildNumber() + "\n");
        sb.append("# www.meshtool.example\n");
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
        // Texture coordinates are optional; all three components are written, though the reader
        // keeps only two.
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
            short[] tci = texCoordIndex != null ? texCoordIndex[i] : null;
            for (int j = 0; j < ci.length; j++) {
                if (j > 0) {
                    sb.append(" ");
                }
                // OBJ indices count from 1, so stored index 0 is written as 1, and a face with
                // texture data reads like 1/1 2/2 3/3.
                sb.append((ci[j] + 1));
                if (tci != null) {
                    sb.append("/");
                    sb.append((tci[j] + 1));
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }
	
	@Override
	public void readMeshData(InputStream in, List<MeshData> result, List<String> messages) throws IOException, InvalidMeshDataException {
		// Input is decoded with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		
        ArrayList<short[]> coordIndexList = new ArrayList<short[]>(2048);
        ArrayList<short[]> texCoordIndexList = new ArrayList<short[]>(2048);
        ArrayList<BVector3d> coordinateList = new ArrayList<BVector3d>(2048);
        ArrayList<BVector3d> texCoordinateList = new ArrayList<BVector3d>(2048);
        int vCount = 0;
        int vtCount = 0;
        int vOffset = 0;
        int vtOffset = 0;
        boolean firstTimeFlag = true;
        boolean enableTex = true;
        String name = null;
        String src = null;
        int lineNum = 0;
        // A null line marks end of input and is handled like an o line, so the last object is
        // stored before the loop breaks. Lines before the first o are discarded when that o clears
        // the lists, and input with no o line at all yields no mesh.
        do {
        	src = reader.readLine();
        	lineNum++;
        	String[] tokens = null;
        	if (src!=null) {
            	// A limit of 2 splits off only the keyword; a line with leading whitespace gives
            	// an empty keyword and, like comments and blank lines, matches no branch and is
            	// ignored.
            	tokens = src.split("\\s+", 2);
        	}
        	try {
	        	if (tokens == null || tokens[0].equals("o")) {
	                if (firstTimeFlag) {
	                    firstTimeFlag = false;
	                } else {
	                    // 一つ前のデータを登録する
	                    MeshData meshData = new MeshData();
	                    meshData.setName(name);
	                    meshData.setCoordinate(coordinateList.toArray(new BVector3d[coordinateList.size()]));
	                    meshData.setCoordIndex(coordIndexList.toArray(new short[coordIndexList.size()][]));
	                    if (enableTex) {
	                        meshData.setTexCoordinate(texCoordinateList.toArray(new BVector3d[texCoordinateList.size()]));
	                        meshData.setTexCoordIndex(texCoordIndexList.toArray(new short[texCoordIndexList.size()][]));
	                    }
	                    result.add(meshData);
	                }
	                if (tokens == null) {
	                	break;
	                } else if (tokens.length < 2){
	                	throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
	                }
	                name = tokens[1];
	                enableTex = true;
	                coordinateList.clear();
	                texCoordinateList.clear();
	                coordIndexList.clear();
	                texCoordIndexList.clear();
	                // OBJ indices run across the whole file, so the counts from earlier objects
	                // become offsets that make this object's indices start at zero.
	                vOffset = vCount;
	                vtOffset = vtCount;
	            } else if (tokens[0].equals("v")) {
	            	if (tokens.length != 2) {
	            		throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
	            	}
	            	String[] tokens2 = tokens[1].split("\\s+");
	            	// At least x, y and z are required; further values on the line are ignored.
	            	if (tokens2.length < 3) {
	            		throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
	            	}
                    double x = Double.parseDouble(tokens2[0]);
                    double y = Double.parseDouble(tokens2[1]);
                    double z = Double.parseDouble(tokens2[2]);
                    coordinateList.add(new BVector3d(x, y, z));
	                vCount++;
	            } else if (tokens[0].equals("vt")) {
	            	if (tokens.length != 2) {
	            		throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
	            	}
	            	String[] tokens2 = tokens[1].split("\\s+");
	            	if (tokens2.length < 2) {
	            		throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
	            	}
                    double x = Double.parseDouble(tokens2[0]);
                    double y = Double.parseDouble(tokens2[1]);
                    // Only u and v are kept; z is always 0 here.
                    texCoordinateList.add(new BVector3d(x, y, 0));
	                vtCount++;
	            } else if (tokens[0].equals("f")) {
	            	if (tokens.length != 2) {
	            		throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
	            	}
	            	String[] tokens2 = tokens[1].split("\\s+");
	            	// Only triangles and quads are accepted, the same face sizes
	            	// BMath.calcIntersectPoint handles.
	            	if (tokens2.length < 3 || 4 < tokens2.length) {
	            		throw new InvalidObjException("invalid line (" + lineNum + "): " + src);
	            	}
	                short[] ci = new short[tokens2.length];
	                short[] tci = new short[tokens2.length];
	                for (int i = 0; i < tokens2.length; i++) {
	                    String[] strs = tokens2[i].split("/");
	                    // Example: if earlier objects had 8 vertices and 10 texture coordinates,
	                    // token 9/12 gives ci 0 and tci 1; a third, normal field is ignored.
	                    // Short.parseShort rejects values above 32767 with NumberFormatException,
	                    // reported below as an invalid line.
	                    ci[i] = (short) (Short.parseShort(strs[0]) - 1 - vOffset);
	                    if (strs.length > 1 && strs[1].length() > 0) {
	                        tci[i] = (short) (Short.parseShort(strs[1]) - 1 - vtOffset);
	                    } else {
	                        // No texture index, as in "3" or "3//5": tci[i] stays 0 for this vertex.
	                        // enableTex stays false until the next "o".
	                        enableTex = false;
	                    }
	                }
	                // tci rows are kept even when enableTex is false; they are simply not attached
	                // to the mesh.
	                coordIndexList.add(ci);
	                texCoordIndexList.add(tci);
	            }
	        } catch (NumberFormatException e) {
	        	// Parse failures carry the line number; objects already added to result stay there
	        	// when this throws.
	        	throw new InvalidObjException("invalid line (" + lineNum + "): " + src, e);
	        }
		} while (src != null);
	}

}
