package net.solvivan.converttosculpt.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import net.solvivan.converttosculpt.logic.MeshConverterObj;

import org.junit.Test;

public class BMathTest {
    /**
     * The box x, y in -1..1, z in -2..2, as ForceCylinder2Map maps it: centre at the origin, no
     * rotation, bias 0.5.
     */
    @Test
    public void cylinderMap2KeepsRingsInsideTheBoxAndSymmetric() throws Exception {
        ArrayList<MeshData> mds = new ArrayList<MeshData>();
        new MeshConverterObj().readMeshData(getClass().getResourceAsStream("/cube.obj"), mds,
                new ArrayList<String>());
        MeshData box = mds.get(0);
        for (BVector3d v : box.getCoordinate()) {
            v.z *= 2;
        }
        for (int numY : new int[] { 33, 17 }) {
            int numX = 32;
            BVector3d[][] dest = new BVector3d[numX][numY];
            for (int i = 0; i < numX; i++) {
                for (int j = 0; j < numY; j++) {
                    dest[i][j] = new BVector3d();
                }
            }
            BMath.calcCylinderMap2(dest, numX, numY, 0.5, box, new BVector3d(), new BVector3d());

            assertEquals(-2, dest[0][0].z, 1e-9);
            assertEquals(2, dest[0][numY - 1].z, 1e-9);
            for (int i = 1; i < numY - 1; i++) {
                double z = dest[0][i].z;
                assertTrue("ring " + i + " of " + numY + " at " + z, dest[0][i - 1].z < z && z < 2);
                assertEquals("ring " + i + " of " + numY, -dest[0][numY - 1 - i].z, z, 1e-6);
                for (int j = 0; j < numX; j++) {
                    BVector3d v = dest[j][i];
                    // Every ray from the axis hits a wall, none collapses onto the axis.
                    assertEquals(1, Math.max(Math.abs(v.x), Math.abs(v.y)), 1e-9);
                }
            }
            int mid = numY / 2;
            // Rings crowd near the ends, where the radius jumps from the axis to the wall.
            assertTrue(dest[0][1].z - dest[0][0].z < dest[0][mid + 1].z - dest[0][mid].z);
            assertEquals(-1, dest[16][mid].x, 1e-6);
            assertEquals(0, dest[16][mid].y, 1e-6);
            for (int j = 1; j < 16; j++) {
                assertEquals(dest[j][mid].x, dest[numX - j][mid].x, 1e-6);
                assertEquals(-dest[j][mid].y, dest[numX - j][mid].y, 1e-6);
            }
        }
    }
}
