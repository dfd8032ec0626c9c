/*
 * Casts rays from a point against a mesh of triangles and quads. calcSphereMap builds a rotation
 * from three axis angles, walks a longitude/latitude grid of directions, and for each one asks
 * calcIntersectMinMaxPoint for the hits. That method runs every face through the polygon overload,
 * which splits quads into two triangles, then through the triangle overload, which finishes in the
 * plane overload. Only the farthest hit per direction is kept, set into dest[i][j], so every cell
 * of dest must already hold a vector.
 */
package net.solvivan.converttosculpt.data;

public class BMath {
    /**
     * ${dest}にこのMeshDataを球面展開したデータを格納する.
     * 格納されるデータは、各方向のレイとメッシュの交点のうち最も遠いものの座標である。交点がない場合はposとなる。
     * 
     * @param longitudes
     *            longitudesは経度の算出に利用される変数. 2πがこの値で割られて使用される.
     * @param latitudes
     *            latitudesは緯度の算出に利用される変数. πが(この値-1)で割られて使用される.
     */
    public static void calcSphereMap(BVector3d[][] dest,
            int longitudes, int latitudes, MeshData meshData, BVector3d pos, BVector3d axisAngle) {
        BQuaternion4d quat = new BQuaternion4d();
        BQuaternion4d qy = new BQuaternion4d();
        BQuaternion4d qz = new BQuaternion4d();
        quat.setAxisAngle(new BVector3d(1, 0, 0), axisAngle.x);
        qy.setAxisAngle(new BVector3d(0, 1, 0), axisAngle.y);
        qz.setAxisAngle(new BVector3d(0, 0, 1), axisAngle.z);
        quat.mul(qy);
        quat.mul(qz);
        BVector3d dir = new BVector3d();
        BVector3d tMin = new BVector3d();
        BVector3d tMax = new BVector3d();
        // lon divides by longitudes so 2π is not repeated, while lati divides by latitudes-1 so
        // both poles are sampled: longitudes 4 and latitudes 3 give lon 0, π/2, π, 3π/2 and lati
        // -π/2, 0, π/2.
        double rangeLon = longitudes;
        double rangelati = latitudes - 1;
        for (int i = 0; i < longitudes; i++) {
            double lon = i / rangeLon;
            lon = lon * 2.0 * Math.PI;
            for (int j = 0; j < latitudes; j++) {
                double lati = j / rangelati;
                lati -= 0.5;
                lati *= Math.PI;
                dir.x = Math.cos(lon) * Math.cos(lati);
                dir.y = Math.sin(lon) * Math.cos(lati);
                dir.z = Math.sin(lati);
                quat.rotate(dir);
                calcIntersectMinMaxPoint(tMin, tMax, meshData, pos, dir);
                dest[i][j].set(tMax);
            }
        }
    }

    /**
     * Hits are ranked by dot(dir, hit), measured from the origin rather than from pos; the first
     * hit seeds both extremes, and with no hit both outputs become pos.
     */
    public static void calcIntersectMinMaxPoint(BVector3d destMin, BVector3d destMax,
            MeshData meshData, BVector3d pos, BVector3d dir) {
        BVector3d[] css = meshData.getCoordinate();
        short[][] cis = meshData.getCoordIndex();
        // pg is reused for each face; a face of more than four indices throws, and j ends as the
        // face size, passed on as num, so entries left over from an earlier, larger face are never
        // read.
        BVector3d[] pg = new BVector3d[4];
        BVector3d tmp = new BVector3d();
        double minDist = 0;
        double maxDist = 0;
        boolean detectedFlag = false;
        for (int i = 0; i < cis.length; i++) {
            int j;
            for (j = 0; j < cis[i].length; j++) {
                if (j >= pg.length) {
                    throw new RuntimeException("Invalid polygon.");
                }
                pg[j] = css[cis[i][j]];
            }
            if (calcIntersectPoint(tmp, pg, j, pos, dir)) {
                double distance = BVector3d.getDot(dir, tmp);
                if (detectedFlag) {
                    if (distance > maxDist) {
                        maxDist = distance;
                        destMax.set(tmp);
                    }
                    if (distance < minDist) {
                        minDist = distance;
                        destMin.set(tmp);
                    }
                } else {
                    maxDist = distance;
                    destMax.set(tmp);
                    minDist = distance;
                    destMin.set(tmp);
                    detectedFlag = true;
                }
            }
        }
        if (!detectedFlag) {
            // 三角形とレイの交点がなかった場合
            destMin.set(pos);
            destMax.set(pos);
        }
    }

    /**
     * A quad is tested as triangles (0,1,2) and (2,3,0), and the first hit wins; any count other
     * than 3 or 4, including faces under three vertices, throws.
     */
    public static boolean calcIntersectPoint(BVector3d dest, BVector3d[] pg, int num, BVector3d pos,
            BVector3d dir) {
        if ((num == 3) && (pg.length >= 3)) {
            return calcIntersectPoint(dest, pg[0], pg[1], pg[2], pos, dir);
        } else if ((num == 4) && (pg.length >= 4)) {
            if (calcIntersectPoint(dest, pg[0], pg[1], pg[2], pos, dir)) {
                return true;
            }
            if (calcIntersectPoint(dest, pg[2], pg[3], pg[0], pos, dir)) {
                return true;
            }
            return false;
        }
        throw new RuntimeException("Invalid polygon : " + num);
    }

    /**
     * The signs of (ti-pos)×(tj-pos)·dir for the three edges agree when the line through pos meets
     * the triangle, whatever the winding; since this tests the whole line, the plane step can
     * return a point behind pos.
     */
    public static boolean calcIntersectPoint(BVector3d dest, BVector3d t1, BVector3d t2,
            BVector3d t3, BVector3d pos, BVector3d dir) {
        BVector3d tmp1 = new BVector3d();
        BVector3d tmp2 = new BVector3d();
        BVector3d tmp3 = new BVector3d();
        tmp1.set(t1);
        tmp1.sub(pos);
        tmp2.set(t2);
        tmp2.sub(pos);
        BVector3d.getCross(tmp3, tmp1, tmp2);
        double d1 = BVector3d.getDot(tmp3, dir);
        tmp1.set(t2);
        tmp1.sub(pos);
        tmp2.set(t3);
        tmp2.sub(pos);
        BVector3d.getCross(tmp3, tmp1, tmp2);
        double d2 = BVector3d.getDot(tmp3, dir);
        tmp1.set(t3);
        tmp1.sub(pos);
        tmp2.set(t1);
        tmp2.sub(pos);
        BVector3d.getCross(tmp3, tmp1, tmp2);
        double d3 = BVector3d.getDot(tmp3, dir);
        if (((d1 >= 0) && (d2 >= 0) && (d3 >= 0)) || ((d1 <= 0) && (d2 <= 0) && (d3 <= 0))) {
            // レイが三角形の平面上にある場合, 強制的に交点なし
            if ((d1 == 0) && (d2 == 0) && (d3 == 0)) {
                return false;
            }
            BVector3d v12 = new BVector3d(t2);
            BVector3d v23 = new BVector3d(t3);
            v12.sub(t1);
            v23.sub(t2);
            BVector4d plane = new BVector4d();
            BVector3d n = new BVector3d();
            // n = (t2-t1)×(t3-t2) and d = -n·t1 make n·p + d zero for every point p on the plane;
            // collinear vertices give a zero normal and count as no hit.
            BVector3d.getCross(n, v12, v23);
            if (n.isZero()) {
                return false;
            }
            plane.a = n.x;
            plane.b = n.y;
            plane.c = n.z;
            plane.d = -BVector3d.getDot(n, t1);
            return calcIntersectPoint(dest, plane, pos, dir);
        }
        return false;
    }

    public static boolean calcIntersectPoint(BVector3d dest, BVector4d plane, BVector3d pos,
            BVector3d dir) {
        double t1 = plane.a * pos.x + plane.b * pos.y + plane.c * pos.z + plane.d;
        if (t1 == 0) {
            dest.set(pos);
            return true;
        }
        // Solving n·(pos+t·dir)+d = 0 gives t = -t1/t2: for plane z=2 (c 1, d -2), pos at the
        // origin and dir (0,0,1), t1 is -2, t2 is 1 and t is 2.
        double t2 = plane.a * dir.x + plane.b * dir.y + plane.c * dir.z;
        if (t2 == 0) {
            // 平行なので交点なし
            return false;
        }
        // tが直線上('始点+方向ベクトル*t')のパラメータ
        double t = -t1 / t2;
        dest.set(pos);
        dest.scaleAdd(t, dir);
        return true;
    }
}
