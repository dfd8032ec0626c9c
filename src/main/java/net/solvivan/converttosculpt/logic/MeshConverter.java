/*
 * Defines the contract shared by MeshConverterObj and MeshConverterVrml. Reading appends each mesh
 * found in a stream to result and may add text to messages. Writing serializes one MeshData to a
 * stream.
 */
package net.solvivan.converttosculpt.logic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.exception.InvalidMeshDataException;

public interface MeshConverter {
    public void readMeshData(InputStream in, List<MeshData> result, List<String> messages)
            throws IOException, InvalidMeshDataException;

    public void writeMeshData(MeshData md, OutputStream out) throws IOException, InvalidMeshDataException;
}
