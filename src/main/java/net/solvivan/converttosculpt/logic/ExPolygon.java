package net.solvivan.converttosculpt.logic;

import java.awt.Polygon;

/**
 * contains()の精度をよくするように改造したPolygon
 *
 */
class ExPolygon extends Polygon {

    public ExPolygon(int[] xpoints, int[] ypoints, int npoints) {
        super(xpoints, ypoints, npoints);
    }

    /**
     * The int overload widens to double so both overloads share one test.
     */
    public boolean containsEx(int x, int y) {
        return containsEx((double) x, (double) y);
    }

    /**
     * Tests if a point is inside the Polygon's boundary.
     *
     * @param x a specified X coordinate
     * @param y a specified Y coordinate
     * @return true if the point (x, y) is inside
     * the boundary; false otherwise
     */
    @SuppressWarnings("null")
    public boolean containsEx(double x, double y) {
        // Counts how many edges a ray from (x, y) toward +x crosses; an odd count means inside. A
        // point lying exactly on an edge returns true at once.
        int hits = 0;

        // Fewer than three vertices enclose no area.
        if (npoints <= 2) {
            return false;
        }

        int lastx = xpoints[npoints - 1];
        int lasty = ypoints[npoints - 1];
        int curx;
        int cury;

        // 前の頂点は continue した場合も更新する
        for (int i = 0; i < npoints; lastx = curx, lasty = cury, i++) {
            int leftx;
            curx = xpoints[i];
            cury = ypoints[i];

            // Horizontal edges never cross the ray, so they are skipped. This also keeps lasty -
            // cury below from being zero.
            if (cury != lasty) {
                double test1;
                double test2;
                if (curx < lastx) {
                    if (x > lastx) {
                        continue;
                    }
                    leftx = curx;
                } else {
                    if (x > curx) {
                        continue;
                    }
                    leftx = lastx;
                }

                // The y range takes the edge's lower endpoint, and of its upper endpoint only the
                // vertex itself, so a ray through a vertex between two edges crosses once.
                if (cury < lasty) {
                    if (y < cury || y > lasty || (y == lasty && x != lastx)) {
                        continue;
                    }
                    // The point is left of both endpoints, so the ray surely crosses this edge.
                    if (x < leftx) {
                        hits++;
                        continue;
                    }
                    test1 = x - curx;
                    test2 = y - cury;
                } else {
                    if (y < lasty || y > cury || (y == cury && x != curx)) {
                        continue;
                    }
                    if (x < leftx) {
                        hits++;
                        continue;
                    }
                    test1 = x - lastx;
                    test2 = y - lasty;
                }

                // t is the edge's x offset from its lower endpoint at height y. For edge
                // (0,0)-(4,2) at y=1, t = 1 / -2 * -4 = 2, so a point at x=1 (test1 1) is left of
                // the edge and counts.
                double t = test2 / (lasty - cury) * (lastx - curx);
                if (test1 < t) {
                    hits++;
                } else if (test1 == t) {
                    return true;
                }
            } else if (y == cury && (x - curx) * (x - lastx) <= 0) {
                // On a horizontal edge.
                return true;
            }
        }

        return (hits & 1) != 0;
    }
}
