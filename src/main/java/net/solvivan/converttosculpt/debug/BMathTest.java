/*
 * Prints three BMath.calcIntersectPoint results for a ray from the origin whose direction has an x
 * part near zero. The ray is tested against a plane given as four values, then against the two
 * triangles that split the quad ts along its ts[0] to ts[2] diagonal. The same dest is reused for
 * every call.
 */
package net.solvivan.converttosculpt.debug;

import net.solvivan.converttosculpt.data.BMath;
import net.solvivan.converttosculpt.data.BVector3d;
import net.solvivan.converttosculpt.data.BVector4d;

public class BMathTest {
	public static void main(String[] args) {
		BVector3d[] ts = new BVector3d[4];
		ts[0] = new BVector3d(-1.0, 0.333334, 0.0);
		ts[1] = new BVector3d(-1.0, -0.333333, 0.0);
		ts[2] = new BVector3d(1.0, -0.333333, 0.0);
		ts[3] = new BVector3d(1.0, 0.333333, 0.0);

		BVector3d pos = new BVector3d(0, 0, 0);
		// x is cos(PI/2)
		BVector3d dir = new BVector3d(6.123233995736766e-17, 0, 1);
		BVector3d dest = new BVector3d();
		
		BVector4d plane = new BVector4d(0,0,1,-10);
		boolean f = BMath.calcIntersectPoint(dest, plane, pos, dir);
		System.out.println(f);
		System.out.println(dest);

		f = BMath.calcIntersectPoint(dest, ts[0], ts[1], ts[2], pos, dir);
		System.out.println(f);
		System.out.println(dest);

		f = BMath.calcIntersectPoint(dest, ts[2], ts[3], ts[0], pos, dir);
		System.out.println(f);
		System.out.println(dest);
		

	}
}
