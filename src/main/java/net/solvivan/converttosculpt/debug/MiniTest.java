/*
 * Prints Math.floor(0.0), which is the double 0.0, shown as 0.0.
 */
package net.solvivan.converttosculpt.debug;

public class MiniTest {
	public static void main(String[] args) {
		System.out.println(Math.floor(0.0));
	}
}
