package net.solvivan.converttosculpt.logic;

import java.awt.image.BufferedImage;

import net.solvivan.converttosculpt.data.BVector3d;
import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.data.SizeInfo;

/**
 * Static helpers that measure and normalize a mesh, draw it as a sculpt texture and build a mesh
 * from a grid of points.
 */
public class MeshUtil {
    /**
     * ExPolygon takes integer vertices, so texture polygons are handed to it in units of
     * 1/SUBPIXEL pixel.
     */
    private static final int SUBPIXEL = 1024;

    /**
     * The smallest and largest coordinate on each axis. A mesh without coordinates gives all 0.
     */
    public static SizeInfo calcSizeInfo(MeshData md) {
        SizeInfo si = new SizeInfo();
        BVector3d[] cs = md.getCoordinate();
        for (int i = 0; i < cs.length; i++) {
            BVector3d v = cs[i];
            // The first point seeds every bound.
            if (i == 0 || v.x < si.getMinX()) si.setMinX(v.x);
            if (i == 0 || v.x > si.getMaxX()) si.setMaxX(v.x);
            if (i == 0 || v.y < si.getMinY()) si.setMinY(v.y);
            if (i == 0 || v.y > si.getMaxY()) si.setMaxY(v.y);
            if (i == 0 || v.z < si.getMinZ()) si.setMinZ(v.z);
            if (i == 0 || v.z > si.getMaxZ()) si.setMaxZ(v.z);
        }
        return si;
    }

    /**
     * Rewrites the coordinates in place so that the box min..max becomes 0..1 on each axis. Points
     * outside the box fall outside 0..1; minX -1 and maxX 3 turn x 1 into 0.5 and x 5 into 1.5.
     */
    public static void normalizeCoordinate(MeshData md, SizeInfo si) {
        for (BVector3d v : md.getCoordinate()) {
            v.x = normalize(v.x, si.getMinX(), si.getMaxX());
            v.y = normalize(v.y, si.getMinY(), si.getMaxY());
            v.z = normalize(v.z, si.getMinZ(), si.getMaxZ());
        }
    }

    public static void autoNormalizeCoordinate(MeshData md) {
        normalizeCoordinate(md, calcSizeInfo(md));
    }

    private static double normalize(double value, double min, double max) {
        // A box that is flat on this axis has no scale, so its points go to the middle.
        if (max == min) {
            return 0.5;
        }
        return (value - min) / (max - min);
    }

    /**
     * Fills img, vertexNumX by vertexNumY pixels, from a normalized mesh through its texture
     * coordinates. Pixel (px, py) stands for the texture point (px / (vertexNumX - 1), py /
     * (vertexNumY - 1)). Each pixel in a face's texture polygon, edges included, takes the surface
     * point there as red = x, green = y, blue = z. Faces without a texture index row are skipped.
     */
    public static void drawMesh(MeshData md, BufferedImage img, int vertexNumX, int vertexNumY) {
        BVector3d[] cs = md.getCoordinate();
        BVector3d[] tcs = md.getTexCoordinate();
        short[][] cis = md.getCoordIndex();
        short[][] tcis = md.getTexCoordIndex();
        BVector3d p = new BVector3d();
        for (int f = 0; f < cis.length; f++) {
            short[] ci = cis[f];
            short[] tci = tcis[f];
            // The OBJ reader leaves a null row for a face without texture indices.
            if (tci == null) {
                continue;
            }
            int n = Math.min(ci.length, tci.length);
            // The face's texture polygon in pixels, and in 1/SUBPIXEL pixels for ExPolygon.
            double[] tx = new double[n];
            double[] ty = new double[n];
            int[] sx = new int[n];
            int[] sy = new int[n];
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (int k = 0; k < n; k++) {
                tx[k] = tcs[tci[k]].x * (vertexNumX - 1);
                ty[k] = tcs[tci[k]].y * (vertexNumY - 1);
                sx[k] = (int) Math.round(tx[k] * SUBPIXEL);
                sy[k] = (int) Math.round(ty[k] * SUBPIXEL);
                minX = Math.min(minX, sx[k]);
                maxX = Math.max(maxX, sx[k]);
                minY = Math.min(minY, sy[k]);
                maxY = Math.max(maxY, sy[k]);
            }
            ExPolygon pg = new ExPolygon(sx, sy, n);
            int x0 = Math.max(0, (int) Math.ceil(minX / (double) SUBPIXEL));
            int x1 = Math.min(vertexNumX - 1, (int) Math.floor(maxX / (double) SUBPIXEL));
            int y0 = Math.max(0, (int) Math.ceil(minY / (double) SUBPIXEL));
            int y1 = Math.min(vertexNumY - 1, (int) Math.floor(maxY / (double) SUBPIXEL));
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    if (pg.containsEx(x * SUBPIXEL, y * SUBPIXEL)
                            && interpolate(p, cs, ci, tx, ty, n, x, y)) {
                        img.setRGB(x, y, (toColor(p.x) << 16) | (toColor(p.y) << 8) | toColor(p.z));
                    }
                }
            }
        }
    }

    /**
     * Sets dest to the surface point at texture pixel (x, y). The face is cut into the triangles
     * (0, k, k+1), so a quad splits along 0-2 as in BMath, and the triangle that holds the point
     * best gives the barycentric weights. Returns false when every triangle is flat in texture
     * space.
     */
    private static boolean interpolate(BVector3d dest, BVector3d[] cs, short[] ci, double[] tx,
            double[] ty, int n, double x, double y) {
        double best = Double.NEGATIVE_INFINITY;
        for (int k = 1; k < n - 1; k++) {
            double area = (tx[k] - tx[0]) * (ty[k + 1] - ty[0]) - (tx[k + 1] - tx[0]) * (ty[k] - ty[0]);
            if (area == 0) {
                continue;
            }
            double w1 = ((x - tx[0]) * (ty[k + 1] - ty[0]) - (tx[k + 1] - tx[0]) * (y - ty[0])) / area;
            double w2 = ((tx[k] - tx[0]) * (y - ty[0]) - (x - tx[0]) * (ty[k] - ty[0])) / area;
            double w0 = 1 - w1 - w2;
            double inside = Math.min(w0, Math.min(w1, w2));
            if (inside > best) {
                best = inside;
                dest.set(cs[ci[0]]);
                dest.scale(w0);
                dest.scaleAdd(w1, cs[ci[k]]);
                dest.scaleAdd(w2, cs[ci[k + 1]]);
            }
        }
        return best != Double.NEGATIVE_INFINITY;
    }

    /**
     * 0..1 to 0..255, clamped.
     */
    private static int toColor(double v) {
        return Math.max(0, Math.min(255, (int) Math.round(v * 255)));
    }

    /**
     * Builds a mesh from the grid v[i][j] of numX columns and numY rows: one quad between each pair
     * of neighbouring columns and rows, with texture coordinates u = i / (texture columns - 1) and
     * v = j / (numY - 1). With closeSideEdge, quads also join the last column back to column 0
     * through one more texture column at u = 1, so numX = vertexNumX - 1 columns fill a
     * vertexNumX-wide texture one pixel a vertex.
     */
    public static MeshData convertBVector3dToMeshData(String name, BVector3d[][] v, int numX,
            int numY, boolean closeSideEdge) {
        int texNumX = closeSideEdge ? numX + 1 : numX;
        BVector3d[] coordinate = new BVector3d[numX * numY];
        BVector3d[] texCoordinate = new BVector3d[texNumX * numY];
        for (int j = 0; j < numY; j++) {
            for (int i = 0; i < numX; i++) {
                coordinate[j * numX + i] = new BVector3d(v[i][j]);
            }
            for (int i = 0; i < texNumX; i++) {
                texCoordinate[j * texNumX + i] = new BVector3d(i / (double) (texNumX - 1),
                        j / (double) (numY - 1), 0);
            }
        }
        int quadNumX = texNumX - 1;
        short[][] coordIndex = new short[quadNumX * (numY - 1)][];
        short[][] texCoordIndex = new short[quadNumX * (numY - 1)][];
        int f = 0;
        for (int j = 0; j < numY - 1; j++) {
            for (int i = 0; i < quadNumX; i++) {
                // With closeSideEdge the column after the last one is column 0.
                int i2 = (i + 1) % numX;
                coordIndex[f] = new short[] { (short) (j * numX + i), (short) (j * numX + i2),
                        (short) ((j + 1) * numX + i2), (short) ((j + 1) * numX + i) };
                texCoordIndex[f] = new short[] { (short) (j * texNumX + i), (short) (j * texNumX + i + 1),
                        (short) ((j + 1) * texNumX + i + 1), (short) ((j + 1) * texNumX + i) };
                f++;
            }
        }
        MeshData md = new MeshData();
        md.setName(name);
        md.setCoordinate(coordinate);
        md.setCoordIndex(coordIndex);
        md.setTexCoordinate(texCoordinate);
        md.setTexCoordIndex(texCoordIndex);
        return md;
    }
}
