/*
 * Tests MeshConverterObj in three ways: reading OBJ text into one MeshData per object, writing a
 * MeshData back out as OBJ, and rejecting a malformed line with its line number. The read helper
 * feeds a string as UTF-8 bytes, so inputs can be built inline as well as taken from resources.
 */
package net.solvivan.converttosculpt.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.exception.InvalidObjException;

import org.junit.Test;

public class MeshConverterObjTest {
    @Test
    public void indicesAreLocalToEachObjectAndNegativeOnesCountBack() throws Exception {
        ArrayList<MeshData> mds = new ArrayList<MeshData>();
        new MeshConverterObj().readMeshData(getClass().getResourceAsStream("/two.obj"), mds,
                new ArrayList<String>());
        // The "tri" mesh holds only its own three vertices, and both its faces index them from 0.
        // This shows that indices are rebased for each object.
        assertEquals(2, mds.size());
        assertArrayEquals(new short[] { 0, 1, 2, 3 }, mds.get(0).getTexCoordIndex()[0]);
        MeshData tri = mds.get(1);
        assertEquals("tri", tri.getName());
        assertEquals(3, tri.getCoordinate().length);
        assertArrayEquals(new short[] { 0, 1, 2 }, tri.getCoordIndex()[0]);
        assertArrayEquals(new short[] { 0, 1, 2 }, tri.getCoordIndex()[1]);
        // A mesh without texture indices gets a null table, not an empty one.
        assertNull(tri.getTexCoordIndex());
    }

    @Test
    public void facesWithoutTextureAreWrittenWithVertexIndicesAlone() throws Exception {
        // The second face of "a" has no texture index, and "b" has no texture at all.
        ArrayList<MeshData> mds = read("o a\nv 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 0 1\n"
                + "f 1/1 2/2 3/3\nf 3 2 1\no b\nv 0 0 1\nv 1 0 1\nv 0 1 1\nf 4 5 6\n");
        assertEquals(2, mds.size());
        for (MeshData md : mds) {
            // Each mesh is written to OBJ and read back. assertArrayEquals compares the index
            // tables deeply, including null rows and a null table, so faces that lack texture
            // indices must survive the round trip.
            MeshData back = read(MeshConverterObj.convertMeshDataToObj(md)).get(0);
            assertArrayEquals(md.getCoordIndex(), back.getCoordIndex());
            assertArrayEquals(md.getTexCoordIndex(), back.getTexCoordIndex());
        }
    }

    @Test
    public void brokenLineIsReportedWithItsNumber() throws Exception {
        // The third line, "v 1 x 0", contains a non-number. Lines are counted from 1, so the
        // message must start with "invalid line (3)".
        String obj = "o a\nv 0 0 0\nv 1 x 0\n";
        try {
            read(obj);
            fail();
        } catch (InvalidObjException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("invalid line (3)"));
        }
    }

    private static ArrayList<MeshData> read(String obj) throws Exception {
        ArrayList<MeshData> mds = new ArrayList<MeshData>();
        new MeshConverterObj().readMeshData(new ByteArrayInputStream(obj.getBytes("UTF-8")), mds,
                new ArrayList<String>());
        return mds;
    }
}
