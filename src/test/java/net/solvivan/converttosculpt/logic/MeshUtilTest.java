/*
 * Tests MeshUtil's two operations, coordinate normalization and the texture rasterizer drawMesh.
 * The mesh helper builds each MeshData directly from coordinate and index arrays.
 */
package net.solvivan.converttosculpt.logic;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import net.solvivan.converttosculpt.data.BVector3d;
import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.data.SizeInfo;

import org.junit.Test;

public class MeshUtilTest {
    private static MeshData mesh(BVector3d[] coordinate, short[][] coordIndex, BVector3d[] texCoordinate,
            short[][] texCoordIndex) {
        MeshData md = new MeshData();
        md.setCoordinate(coordinate);
        md.setCoordIndex(coordIndex);
        md.setTexCoordinate(texCoordinate);
        md.setTexCoordIndex(texCoordIndex);
        return md;
    }

    @Test
    public void normalizeMapsTheBoxToZeroOne() {
        MeshData md = mesh(new BVector3d[] { new BVector3d(-1, 0, 2), new BVector3d(5, 4, 2),
                new BVector3d(3, -4, 2) }, new short[][] { { 0, 1, 2 } }, null, null);
        SizeInfo si = new SizeInfo();
        si.setMinX(-1);
        si.setMaxX(3);
        si.setMinY(0);
        si.setMaxY(4);
        si.setMinZ(2);
        si.setMaxZ(2);
        // x maps as (x - minX) / (maxX - minX). For example, 5 gives (5 + 1) / 4 = 1.5, and for y,
        // -4 gives -4 / 4 = -1.
        MeshUtil.normalizeCoordinate(md, si);
        // Outside the box falls outside 0..1; an axis on which the box is flat goes to 0.5.
        assertEquals("(0.0, 0.0, 0.5)", md.getCoordinate()[0].toString());
        assertEquals("(1.5, 1.0, 0.5)", md.getCoordinate()[1].toString());
        assertEquals("(1.0, -1.0, 0.5)", md.getCoordinate()[2].toString());

        // This now uses the mesh's own bounds. x runs 0 to 1.5, so 1 becomes 1 / 1.5 ≈ 0.667. y
        // runs -1 to 1, so 0 becomes 0.5. z is flat and stays 0.5.
        MeshUtil.autoNormalizeCoordinate(md);
        assertEquals("(0.0, 0.5, 0.5)", md.getCoordinate()[0].toString());
        assertEquals("(1.0, 1.0, 0.5)", md.getCoordinate()[1].toString());
        assertEquals("(0.6666666666666666, 0.0, 0.5)", md.getCoordinate()[2].toString());
    }

    @Test
    public void drawMeshInterpolatesInsideTheTexturePolygonAndSkipsFacesWithoutTexture() {
        BVector3d[] coordinate = { new BVector3d(0, 0, 1), new BVector3d(1, 0, 1), new BVector3d(1, 1, 1),
                new BVector3d(0, 1, 1) };
        // The quad covers the left half of the texture; the triangle has no texture row.
        BVector3d[] texCoordinate = { new BVector3d(0, 0, 0), new BVector3d(0.5, 0, 0),
                new BVector3d(0.5, 1, 0), new BVector3d(0, 1, 0) };
        MeshData md = mesh(coordinate, new short[][] { { 0, 1, 2, 3 }, { 0, 1, 2 } }, texCoordinate,
                new short[][] { { 0, 1, 2, 3 }, null });
        // In both drawMesh tests, the expected pixels fit column = u * (width - 1) and row = v *
        // (height - 1), with no vertical flip. The color holds the interpolated coordinate as red
        // x, green y, blue z.
        BufferedImage img = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        MeshUtil.drawMesh(md, img, 5, 3);
        // Pixel (1,1) means u = 0.25 and v = 0.5, which gives coordinate (0.5, 0.5, 1), so red and
        // green are 0x80. Pixel (2,2) is the corner (1, 1, 1). Column 3 lies past u = 0.5 and
        // keeps the image's initial black.
        assertEquals(0x0000ff, img.getRGB(0, 0) & 0xffffff);
        assertEquals(0x8080ff, img.getRGB(1, 1) & 0xffffff);
        assertEquals(0xffffff, img.getRGB(2, 2) & 0xffffff);
        assertEquals(0x000000, img.getRGB(3, 1) & 0xffffff);
    }

    @Test
    public void drawMeshFillsTheRowThroughAVertexRightOfIt() {
        // The row y = 2 runs through the right corner (4, 2). The surface lies on its texture, so
        // red and green are u and v.
        BVector3d[] texCoordinate = { new BVector3d(0, 0, 0), new BVector3d(1, 0.5, 0),
                new BVector3d(0, 1, 0) };
        MeshData md = mesh(texCoordinate, new short[][] { { 0, 1, 2 } }, texCoordinate,
                new short[][] { { 0, 1, 2 } });
        BufferedImage img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        MeshUtil.drawMesh(md, img, 5, 5);
        // The vertices fall at pixels (0,0), (4,2) and (0,4). Pixel (1,2) means u = 0.25 and v =
        // 0.5, giving 0x40 red and 0x80 green. The vertex pixel (4,2) must also be filled, so the
        // row's right end is included.
        assertEquals(0x408000, img.getRGB(1, 2) & 0xffffff);
        assertEquals(0xff8000, img.getRGB(4, 2) & 0xffffff);
    }
}
