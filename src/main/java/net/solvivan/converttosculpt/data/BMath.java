/*
 * Builds grids of points on a mesh's surface by casting lines from a centre through its triangles
 * and quads. The three map methods each turn axisAngle into one quaternion and generate one
 * direction per grid cell: rings along an axis for the cylinder maps, longitude and latitude for
 * the sphere map. Each cell of dest gets the hit that lies furthest along its direction.
 * calcIntersectMinMaxPoint finds that hit by scanning every polygon of the MeshData through the
 * polygon, triangle and plane overloads of calcIntersectPoint in turn. dest must already hold a
 * BVector3d in every cell, since results are written with set.
 */
package net.solvivan.converttosculpt.data;

public class BMath {
    /**
     * Finds the axis extent start..end as the nearest and furthest mesh hits along the rotated z
     * axis through pos. For each interior ring, at an even fraction i/(subdivides-1) of that span,
     * it then casts outward in the rotated xy plane. Column angles are j/(longitudes-1) of a full
     * turn, so the first and last columns share angle 0; with longitudes 5 the angles are 0, 90,
     * 180, 270 and 360 degrees. dest is indexed [longitude][ring].
     */
    public static void calcCylinderMap(BVector3d[][] dest, int longitudes, int subdivides,
            MeshData meshData, BVector3d pos, BVector3d axisAngle) {
        // quat ends as qx*qy*qz; since mul multiplies on the right, rotate applies the z angle
        // first, then y, then x.
        BQuaternion4d quat = new BQuaternion4d();
        BQuaternion4d qy = new BQuaternion4d();
        BQuaternion4d qz = new BQuaternion4d();
        quat.setAxisAngle(new BVector3d(1, 0, 0), axisAngle.x);
        qy.setAxisAngle(new BVector3d(0, 1, 0), axisAngle.y);
        qz.setAxisAngle(new BVector3d(0, 0, 1), axisAngle.z);
        quat.mul(qy);
        quat.mul(qz);

        BVector3d start = new BVector3d();
        BVector3d end = new BVector3d();

        BVector3d dir = new BVector3d();
        dir.x = 0;
        dir.y = 0;
        dir.z = 1;
        quat.rotate(dir);

        calcIntersectMinMaxPoint(start, end, meshData, pos, dir);

        BVector3d diff = new BVector3d();
        diff.set(end);
        diff.sub(start);
        BVector3d ppos = new BVector3d();

        // CoV = CoordinateOfVector
        BVector3d cov = new BVector3d();
        BVector3d cov0 = new BVector3d();
        BVector3d cov1 = new BVector3d();
        // Ring i sits at start + k*diff; with subdivides 5 the interior rings fall at k 0.25, 0.5
        // and 0.75.
        for (int i = 1; i < subdivides - 1; i++) {
            double k = i / (double) (subdivides - 1);
            ppos.set(start);
            ppos.scaleAdd(k, diff);

            for (int j = 0; j < longitudes; j++) {
                double rad = j / (double) (longitudes - 1);
                rad *= Math.PI * 2;
                cov.x = Math.cos(rad);
                cov.y = Math.sin(rad);
                cov.z = 0;
                quat.rotate(cov);
                // Only the furthest hit along cov is kept; a direction with no hit stores ppos
                // itself, because calcIntersectMinMaxPoint falls back to its pos.
                calcIntersectMinMaxPoint(cov0, cov1, meshData, ppos, cov);

                dest[j][i].set(cov1);
            }
        }
        // Rows 0 and subdivides-1 collapse to the axis ends, written here because the ring loop
        // skips them.
        for (int j = 0; j < longitudes; j++) {
            dest[j][0].set(start);
            dest[j][subdivides - 1].set(end);
        }
    }

    /**
     * Same grid as calcCylinderMap, but spaced adaptively. A first pass measures the radius of
     * every cell. The change in radius between neighbouring columns, and between successive rings,
     * becomes a weight per column and per ring gap. Those weights then redistribute the sample
     * fractions so that rough regions get denser rows and columns. bias is added to every weight,
     * so a larger bias pulls the spacing towards even.
     */
    public static void calcCylinderMap2(BVector3d[][] dest, int longitudes, int subdivides,
            double bias, MeshData meshData, BVector3d pos, BVector3d axisAngle) {
        BQuaternion4d quat = new BQuaternion4d();
        BQuaternion4d qy = new BQuaternion4d();
        BQuaternion4d qz = new BQuaternion4d();
        quat.setAxisAngle(new BVector3d(1, 0, 0), axisAngle.x);
        qy.setAxisAngle(new BVector3d(0, 1, 0), axisAngle.y);
        qz.setAxisAngle(new BVector3d(0, 0, 1), axisAngle.z);
        quat.mul(qy);
        quat.mul(qz);

        BVector3d start = new BVector3d();
        BVector3d end = new BVector3d();

        BVector3d dir = new BVector3d();
        dir.x = 0;
        dir.y = 0;
        dir.z = 1;
        quat.rotate(dir);

        BVector3d spStart = new BVector3d();
        BVector3d spEnd = new BVector3d();
        calcIntersectMinMaxPoint(start, end, meshData, pos, dir);

        // distsLon[j][i] holds the distance from the ring centre to the outermost hit; the end
        // rows are forced to 0 after the loop.
        double[][] distsLon = new double[longitudes][subdivides];

        BVector3d diff = new BVector3d();
        diff.set(end);
        diff.sub(start);
        BVector3d ppos = new BVector3d();

        BVector3d cov = new BVector3d();
        for (int i = 1; i < subdivides - 1; i++) {
            double k = i / (double) (subdivides - 1);
            ppos.set(start);
            ppos.scaleAdd(k, diff);

            for (int j = 0; j < longitudes; j++) {
                double rad = j / (double) (longitudes - 1);
                rad *= Math.PI * 2;
                cov.x = Math.cos(rad);
                cov.y = Math.sin(rad);
                cov.z = 0;
                quat.rotate(cov);
                calcIntersectMinMaxPoint(spStart, spEnd, meshData, ppos, cov);

                distsLon[j][i] = BVector3d.getDistance(spEnd, ppos);
            }
        }
        for (int j = 0; j < longitudes; j++) {
            distsLon[j][0] = 0;
            distsLon[j][subdivides - 1] = 0;
        }

        // Each column weight starts at bias and then accumulates its neighbour differences over
        // all rings; the initial bias in difDistsSub is overwritten below.
        double[] difDistsLon = new double[longitudes];
        double[] difDistsSub = new double[subdivides - 1];
        for (int i = 0; i < difDistsSub.length; i++) {
            difDistsSub[i] = bias;
        }
        for (int j = 0; j < difDistsLon.length; j++) {
            difDistsLon[j] = bias;
        }

        // distsSub[i] sums the same neighbour differences across ring i, giving one roughness
        // value per ring.
        double[] distsSub = new double[subdivides];
        for (int i = 0; i < subdivides; i++) {
            distsSub[i] = 0;
            for (int j = 0; j < longitudes; j++) {
                double difDistLon;
                if (j == 0) {
                    // Columns wrap, and the first and last columns both sample angle 0, so across
                    // the seam each compares against the column next to the other. Radii 1,3,1
                    // give the middle column 2+2=4. At least two columns are needed.
                    difDistLon = Math.abs(distsLon[j][i] - distsLon[longitudes - 2][i])
                            + Math.abs(distsLon[j][i] - distsLon[j + 1][i]);
                } else if (j == longitudes - 1) {
                    difDistLon = Math.abs(distsLon[j][i] - distsLon[j - 1][i])
                            + Math.abs(distsLon[j][i] - distsLon[1][i]);
                } else {
                    difDistLon = Math.abs(distsLon[j][i] - distsLon[j - 1][i])
                            + Math.abs(distsLon[j][i] - distsLon[j + 1][i]);
                }
                difDistsLon[j] += difDistLon;
                distsSub[i] += difDistLon;
            }
        }

        // Gap weight i is how much roughness changes from ring i to ring i+1; rings of roughness 2
        // and 5 with bias 0.1 give 3.1.
        for (int i = 0; i < difDistsSub.length; i++) {
            difDistsSub[i] = Math.abs(distsSub[i] - distsSub[i + 1]);
            difDistsSub[i] += bias;
        }

        double difSub = 0;
        double difLon = 0;
        for (int i = 0; i < difDistsSub.length; i++) {
            difSub += difDistsSub[i];
        }
        for (int j = 0; j < longitudes; j++) {
            difLon += difDistsLon[j];
        }

        // After normalising, each weight array sums to 1; with a positive bias neither sum can be
        // zero, since every term includes bias.
        for (int i = 0; i < difDistsSub.length; i++) {
            difDistsSub[i] /= difSub;
        }
        for (int j = 0; j < longitudes; j++) {
            difDistsLon[j] /= difLon;
        }

        double[] ratesSub = new double[subdivides - 1];
        double[] ratesLon = new double[longitudes];
        {// Longitudes
            // Inverts the cumulative weight. Evenly spaced targets dr = dp/longitudes are each
            // mapped into the source segment sp whose cumulative range [sr1,sr2) contains them,
            // interpolating linearly, so heavy segments collect more columns. With weights 0.75
            // and 0.25 and longitudes 2, targets 0 and 0.5 both fall in segment 0 and give rates 0
            // and 0.5*(0.5/0.75)=0.333.
            int sp = 0;
            int dp = 0;
            double sr1 = 0;
            double sr2 = 0;
            double dr = 0;
            double baseRate = 1d / longitudes;
            while (sp < ratesLon.length) {
                sr2 += difDistsLon[sp];
                sp++;
                while (dr < sr2 && dp < ratesLon.length) {
                    ratesLon[dp] = (sp - 1) * baseRate
                            + baseRate * ((dr - sr1) / (sr2 - sr1));
                    dp++;
                    dr = dp * baseRate;
                }
                sr1 = sr2;
            }
            // Any target the walk did not reach is clamped to 1.
            for (int i = dp; i < longitudes; i++) {
                ratesLon[i] = 1;
            }
        }
        {// Latitudes
            // Same inversion over the subdivides-1 ring gaps; ratesSub[0] is always 0, and the
            // second pass reads only entries 1 to subdivides-2 as axis fractions.
            int sp = 0;
            int dp = 0;
            double sr1 = 0;
            double sr2 = 0;
            double dr = 0;
            double baseRate = 1d / ratesSub.length;
            while (sp < ratesSub.length) {
                sr2 += difDistsSub[sp];
                sp++;
                while (dr < sr2 && dp < ratesSub.length) {
                    ratesSub[dp] = (sp - 1) * baseRate
                            + baseRate * ((dr - sr1) / (sr2 - sr1));
                    dp++;
                    dr = dp * baseRate;
                }
                sr1 = sr2;
            }
            for (int i = dp; i < ratesSub.length; i++) {
                ratesSub[i] = 1;
            }
        }

        BVector3d diffRates = new BVector3d();
        diffRates.set(end);
        diffRates.sub(start);
        BVector3d ppos2 = new BVector3d();
        BVector3d cov2 = new BVector3d();

        BVector3d start2 = new BVector3d();
        BVector3d end2 = new BVector3d();
        // Second pass repeats the casting of the first with the remapped fractions. Each rate
        // stays below sp*baseRate, so columns span [0, 1) of a turn unless clamped to 1.
        for (int i = 1; i < subdivides - 1; i++) {
            double k = ratesSub[i];
            ppos2.set(start);
            ppos2.scaleAdd(k, diffRates);

            for (int j = 0; j < longitudes; j++) {
                double rad = ratesLon[j];
                rad *= Math.PI * 2;
                cov2.x = Math.cos(rad);
                cov2.y = Math.sin(rad);
                cov2.z = 0;
                quat.rotate(cov2);
                calcIntersectMinMaxPoint(start2, end2, meshData, ppos2, cov2);

                dest[j][i].set(end2);
            }
        }
        for (int j = 0; j < longitudes; j++) {
            dest[j][0].set(start);
            dest[j][subdivides - 1].set(end);
        }
    }

    /**
     * Fills dest[longitude][latitude] with the furthest hit from pos in each spherical direction,
     * rotated by the same qx*qy*qz as the cylinder maps. Longitudes step by i/longitudes of a
     * turn, so no column repeats angle 0. Latitudes run from -90 to +90 degrees inclusive; with
     * latitudes 3 they are -90, 0 and 90, and all columns meet at the poles.
     */
    public static void calcSphereMap(BVector3d[][] dest, int longitudes, int latitudes,
            MeshData meshData, BVector3d pos, BVector3d axisAngle) {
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

        double rangeLon = (longitudes);
        double rangelati = (latitudes - 1);
        for (int i = 0; i < longitudes; i++) {
            double longitude = i / rangeLon;
            longitude *= 2 * Math.PI;
            for (int j = 0; j < latitudes; j++) {
                double latitude = j / rangelati;

                latitude -= 0.5;
                latitude *= Math.PI;

                // Unit vector from longitude and latitude; at latitude 90 degrees it is (0,0,1)
                // whatever the longitude.
                dir.x = Math.cos(longitude) * Math.cos(latitude);
                dir.y = Math.sin(longitude) * Math.cos(latitude);
                dir.z = Math.sin(latitude);
                quat.rotate(dir);
                calcIntersectMinMaxPoint(tMin, tMax, meshData, pos, dir);

                dest[i][j].set(tMax);
            }
        }
    }

    /**
     * Intersects the whole line through pos along dir, in both directions, with every polygon. The
     * hits with the least and greatest dot(dir, hit) go to destMin and destMax. That dot equals
     * dot(dir,pos) plus t times |dir| squared, so its order matches the parameter t along the
     * line. Ties keep the first polygon found, and with no hit both outputs become pos.
     */
    public static void calcIntersectMinMaxPoint(BVector3d destMin, BVector3d destMax,
            MeshData meshData, BVector3d pos, BVector3d dir) {
        BVector3d[] css = meshData.getCoordinate();
        short[][] cis = meshData.getCoordIndex();

        // pg is reused across polygons; a triangle leaves a stale fourth slot, which is ignored
        // because only j vertices are passed on. Polygons of more than four vertices throw.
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
                if (detectedFlag == true) {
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
            destMin.set(pos);
            destMax.set(pos);
        }
    }

    /**
     * Dispatches on vertex count: a triangle is tested directly and a quad as triangles (0,1,2)
     * and (2,3,0), returning the first hit; any other count throws.
     */
    public static boolean calcIntersectPoint(BVector3d dest, BVector3d[] pg, int num,
            BVector3d pos, BVector3d dir) {
        if (num == 3 && (pg.length >= 3)) {
            return calcIntersectPoint(dest, pg[0], pg[1], pg[2], pos, dir);
        } else if (num == 4 && (pg.length >= 4)) {
            if (calcIntersectPoint(dest, pg[0], pg[1], pg[2], pos, dir)) {
                return true;
            }
            if (calcIntersectPoint(dest, pg[2], pg[3], pg[0], pos, dir)) {
                return true;
            }
            return false;
        } else {
            throw new RuntimeException("Invalid polygon : " + num);
        }
    }

    /**
     * Works in two steps: the signed volumes of each edge with dir, seen from pos, tell whether
     * the line passes inside or on the triangle, then the hit point comes from the triangle's
     * plane.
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

        // The line passes through when all three volumes share a sign, with zero counting as
        // either, which admits hits on an edge; all three zero means the line lies in the
        // triangle's plane and is rejected.
        if ((d1 >= 0 && d2 >= 0 && d3 >= 0) || (d1 <= 0 && d2 <= 0 && d3 <= 0)) {
            if (d1 == 0 && d2 == 0 && d3 == 0) {
                return false;
            }
        } else {
            return false;
        }

        BVector3d v12 = new BVector3d(t2);
        BVector3d v23 = new BVector3d(t3);
        v12.sub(t1);
        v23.sub(t2);
        BVector4d plane = new BVector4d();
        BVector3d n = new BVector3d();
        // Normal from two edges; plane.d is chosen so that t1 satisfies a*x+b*y+c*z+d = 0.
        BVector3d.getCross(n, v12, v23);
        if (n.isZero()) {
            // Triangle lines are collinear.
            return false;
        }
        plane.a = n.x;
        plane.b = n.y;
        plane.c = n.z;
        plane.d = -BVector3d.getDot(n, t1);

        return calcIntersectPoint(dest, plane, pos, dir);
    }

    /**
     * Solves plane(pos + t*dir) = 0 for t. For the plane z=0, i.e. (0,0,1,0), with pos (0,0,2) and
     * dir (0,0,-1): t1 is 2, t2 is -1, t is 2 and dest is the origin. A pos already on the plane
     * is returned as is, even when dir is parallel.
     */
    public static boolean calcIntersectPoint(BVector3d dest, BVector4d plane, BVector3d pos,
            BVector3d dir) {
        double t1 = plane.a * pos.x + plane.b * pos.y + plane.c * pos.z + plane.d;
        if (t1 == 0) {
            dest.set(pos);
            return true;
        }
        double t2 = plane.a * dir.x + plane.b * dir.y + plane.c * dir.z;
        if (t2 == 0) {
            // The ray direction is parallel to the plane.
            return false;
        } else {
            double t = -t1 / t2;
            dest.set(pos);
            dest.scaleAdd(t, dir);
            return true;
        }
    }
}
