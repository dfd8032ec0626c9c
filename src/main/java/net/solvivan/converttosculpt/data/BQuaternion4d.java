/*
 * Quaternion w + xi + yj + zk of doubles with mutable public fields, used to rotate BVector3d
 * values in place. setAxisAngle builds a unit rotation, mul composes rotations on the right, and
 * rotate applies the result to a vector.
 */
package net.solvivan.converttosculpt.data;

public class BQuaternion4d {
    public double w;
    public double x;
    public double y;
    public double z;

    public BQuaternion4d() {
    }

    public BQuaternion4d(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BQuaternion4d(BQuaternion4d src) {
        assert src != null;
        this.set(src);
    }

    public void set(BQuaternion4d src) {
        assert src != null;
        w = src.w;
        x = src.x;
        y = src.y;
        z = src.z;
    }

    /**
     * Flips only the vector part, giving the conjugate, which rotate uses as the inverse; that
     * holds for unit quaternions such as setAxisAngle builds.
     */
    public void negate() {
        x = -x;
        y = -y;
        z = -z;
    }

    /**
     * Hamilton product this*q stored into this, so a.mul(b) makes a = a*b; the temporaries keep
     * all four terms reading the old values.
     */
    public void mul(BQuaternion4d q) {
        assert q != null;
        double tw = w * q.w - x * q.x - y * q.y - z * q.z;
        double tx = w * q.x + x * q.w + y * q.z - z * q.y;
        double ty = w * q.y + y * q.w + z * q.x - x * q.z;
        double tz = w * q.z + z * q.w + x * q.y - y * q.x;
        w = tw;
        x = tx;
        y = ty;
        z = tz;
    }

    /**
     * Computes q*(0,v)*conj(q) and keeps its vector part. For example, setAxisAngle((0,0,1), pi/2)
     * gives w=z=0.7071, and rotating (1,0,0) then yields (0,1,0).
     */
    public void rotate(BVector3d v) {
        assert v != null;
        // v = q x v x q-1
        BQuaternion4d r = new BQuaternion4d(this);
        BQuaternion4d t = new BQuaternion4d(0, v.x, v.y, v.z);
        BQuaternion4d q = new BQuaternion4d(this);
        q.negate();
        r.mul(t);
        r.mul(q);
        v.x = r.x;
        v.y = r.y;
        v.z = r.z;
    }

    /**
     * A zero axis yields the identity; otherwise the axis is normalized so the result has length
     * 1.
     */
    public void setAxisAngle(BVector3d axis, double angle) {
        assert axis != null;
        if (axis.isZero()) {
            w = 1;
            x = 0;
            y = 0;
            z = 0;
        } else {
            BVector3d n = new BVector3d(axis);
            n.normalize();
            double c = Math.cos(angle / 2);
            double s = Math.sin(angle / 2);
            w = c;
            x = n.x * s;
            y = n.y * s;
            z = n.z * s;
        }
    }

    @Override
    public String toString() {
        return "(" + w + ", " + x + ", " + y + ", " + z + ")";
    }
}
