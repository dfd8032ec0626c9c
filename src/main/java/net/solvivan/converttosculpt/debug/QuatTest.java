/*
 * Builds quat as the product of π/2 rotations about the x, y and z axes, applied with mul in that
 * order. It prints each part and the combined quaternion, then rotates the unit x vector with quat
 * and prints it before and after.
 */
package net.solvivan.converttosculpt.debug;

import net.solvivan.converttosculpt.data.BQuaternion4d;
import net.solvivan.converttosculpt.data.BVector3d;

public class QuatTest {
	public static void main(String[] args) {
		BVector3d axisAngle = new BVector3d();
		axisAngle.x =
			Math.PI/2;
		axisAngle.y =
			Math.PI/2;
		axisAngle.z =
			Math.PI/2;
		BQuaternion4d quat = new BQuaternion4d();
		BQuaternion4d qx = new BQuaternion4d();
		BQuaternion4d qy = new BQuaternion4d();
		BQuaternion4d qz = new BQuaternion4d();
		// quat starts equal to qx, so the two following mul calls append qy and then qz.
		quat.setAxisAngle(new BVector3d(1,0,0), axisAngle.x);
		qx.setAxisAngle(new BVector3d(1,0,0), axisAngle.x);
		qy.setAxisAngle(new BVector3d(0,1,0), axisAngle.y);
		qz.setAxisAngle(new BVector3d(0,0,1), axisAngle.z);
		quat.mul(qy);
		quat.mul(qz);
		
		BVector3d vec = new BVector3d(1,0,0);
		
		System.out.println("qx   : " + qx);
		System.out.println("qy   : " + qy);
		System.out.println("qz   : " + qz);
		System.out.println("quat : " + quat);
		System.out.println("axis : " + axisAngle);
		System.out.println("vec  : " + vec);
		quat.rotate(vec);
		System.out.println("vec  : " + vec);
	}
}
