/*
 * Tests MeshConverterX3d on inline X3D strings. readMeshData appends meshes to result and error
 * texts to messages, and both are fields so each test can inspect them.
 */
package net.solvivan.converttosculpt.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.exception.InvalidX3dException;

import org.junit.Test;

public class MeshConverterX3dTest {
    private ArrayList<MeshData> result = new ArrayList<MeshData>();
    private ArrayList<String> messages = new ArrayList<String>();

    private void read(String x3d) throws Exception {
        new MeshConverterX3d().readMeshData(new ByteArrayInputStream(x3d.getBytes("UTF-8")), result,
                messages);
    }

    @Test
    public void notXmlAndNoFaceSetAreRefused() throws Exception {
        // The VRML header is not XML, and the empty scene has no IndexedFaceSet. Both must throw
        // InvalidX3dException, and fail names the input that did not.
        for (String x3d : new String[] { "#VRML V1.0 ascii", "<X3D><Scene/></X3D>" }) {
            try {
                read(x3d);
                fail(x3d);
            } catch (InvalidX3dException e) {
                // expected
            }
        }
    }

    @Test
    public void failingFaceSetIsReportedAndSkipped() throws Exception {
        // The point list of "bad" has five numbers, which is not a multiple of three, so only that
        // shape fails and reading goes on.
        read("<X3D><Scene>"
                + "<Shape DEF='bad'><IndexedFaceSet coordIndex='0 1 2'><Coordinate point='0 0 0 1 0'/></IndexedFaceSet></Shape>"
                + "<Shape DEF='good'><IndexedFaceSet coordIndex='0 1 2'><Coordinate point='0 0 0, 1 0 0, 0 1 0'/></IndexedFaceSet></Shape>"
                + "</Scene></X3D>");
        // Only "good" reaches result, named after its DEF. A single message, starting with the DEF
        // of the failing shape, is recorded for "bad".
        assertEquals(1, result.size());
        assertEquals("good", result.get(0).getName());
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("bad"));
    }
}
