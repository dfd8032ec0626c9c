/*
 * Runs a round trip on a fixed local X3D file. It reads the file's meshes, samples the first one
 * into a num by num grid of vectors with BMath.calcSphereMap from the origin, and rebuilds a mesh
 * from that grid with MeshUtil. It then writes that mesh as VRML text to a fixed output file. Any
 * exception is printed and ends the run.
 */
package net.solvivan.converttosculpt.debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import net.solvivan.converttosculpt.data.BMath;
import net.solvivan.converttosculpt.data.BVector3d;
import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.logic.MeshConverterVrml;
import net.solvivan.converttosculpt.logic.MeshConverterX3d;
import net.solvivan.converttosculpt.logic.MeshUtil;

public class ForceConvertTest {

	public static void main(String[] args) {
		try {
			FileInputStream fin = new FileInputStream("/home/exampleuser/tmp/test.x3d");
			ArrayList<String> msgs = new ArrayList<String>();
			ArrayList<MeshData> mds = new ArrayList<MeshData>();
			new MeshConverterX3d().readMeshData(fin, mds, msgs);
			
			// Only the first mesh read is used; if no mesh was read, get(0) throws and the catch
			// prints it.
			MeshData md = mds.get(0);
			
			// Grid size for both directions; every dest cell is allocated before the call because
			// the array is passed in to be written, not created by the callee.
			int num = 4;
			
			BVector3d pos = new BVector3d(0,0,0);
			BVector3d[][] dest = new BVector3d[num][num];
			for (int i=0; i<num; i++){
				for(int j=0; j<num; j++) {
					dest[i][j] = new BVector3d();
				}
			}
			BVector3d axisAngle = new BVector3d();
			
			System.out.println("mesh -> vector");
			BMath.calcSphereMap(dest, num, num, md, pos, axisAngle);

			System.out.println("vector -> mesh");
			// The same num values and mesh name carry over, so the rebuilt mesh matches the grid
			// just filled.
			MeshData convertedMeshData = MeshUtil.convertBVector3dToMeshData(md.getName(), dest, num, num, true);
			File fout = new File("/home/exampleuser/tmp/test_out2.wrl");

			System.out.println("mesh -> Vrml");
			String vrmlStr = MeshConverterVrml.convertMeshDataToVrml(convertedMeshData);
			System.out.println("Vrml -> file");
			FileWriter writer = new FileWriter(fout);
			writer.write(vrmlStr);
			writer.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
