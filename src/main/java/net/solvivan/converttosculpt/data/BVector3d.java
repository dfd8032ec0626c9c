/*
 * A mutable 3D vector. Instance methods overwrite this vector's own fields, and the static helpers
 * read their arguments and write only to an explicit destination, so one object can be reused
 * across many steps instead of allocating new ones.
 */
package net.solvivan.converttosculpt.data;

/**
 * Mutable 3D vector with public fields. Operations change this vector in place.
 */
public class BVector3d {
    public double x;
    public double y;
    public double z;

    public BVector3d() {
    }

    public BVector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the components, so later changes to src do not reach this vector.
     */
    public BVector3d(BVector3d src) {
        assert src != null;
        this.set(src);
    }

    public void set(BVector3d src) {
        assert src != null;
        x = src.x;
        y = src.y;
        z = src.z;
    }

    public void sub(BVector3d v) {
        assert v != null;
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    public void scale(double k) {
        x *= k;
        y *= k;
        z *= k;
    }

    /**
     * Sets this = this + k * v.
     */
    public void scaleAdd(double k, BVector3d v) {
        assert v != null;
        x += k * v.x;
        y += k * v.y;
        z += k * v.z;
    }

    /**
     * Divides by the Euclidean length: (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8).
     */
    public void normalize() {
        double len = Math.sqrt(x * x + y * y + z * z);
        x /= len;
        y /= len;
        z /= len;
    }

    public boolean isZero() {
        // Exact comparison, so a tiny component such as 1e-300 keeps the vector nonzero, while
        // -0.0 counts as zero.
        return x == 0 && y == 0 && z == 0;
    }

    public static double getDot(BVector3d a, BVector3d b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * dest = a x b. dest may be a or b, because every component is computed before any is stored.
     */
    public static void getCross(BVector3d dest, BVector3d a, BVector3d b) {
        double tx = a.y * b.z - a.z * b.y;
        double ty = a.z * b.x - a.x * b.z;
        double tz = a.x * b.y - a.y * b.x;
        dest.x = tx;
        dest.y = ty;
        dest.z = tz;
    }

    /**
     * Euclidean distance: (0, 0, 0) to (1, 2, 2) gives 3.
     */
    public static double getDistance(BVector3d a, BVector3d b) {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
