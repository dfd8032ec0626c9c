/*
 * Holds a plane as four coefficients, the normal (a, b, c) and the offset d, so the plane z = 10
 * is (0, 0, 1, -10).
 */
package net.solvivan.converttosculpt.data;

/**
 * The plane a*x + b*y + c*z + d = 0.
 */
public class BVector4d {
    public double a;
    public double b;
    public double c;
    public double d;

    public BVector4d() {
    }

    public BVector4d(double a, double b, double c, double d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
