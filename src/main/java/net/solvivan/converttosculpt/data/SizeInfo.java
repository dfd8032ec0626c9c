/*
 * An axis-aligned bounding box kept as six independent bounds with getters and setters. Nothing
 * enforces min <= max, so a box means something only once a caller has filled all six.
 */
package net.solvivan.converttosculpt.data;

/**
 * Bounding box: the smallest and largest coordinate on each axis.
 */
public class SizeInfo {
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	private double minZ;
	private double maxZ;

	/**
	 * Every bound starts at 0.
	 */
	public SizeInfo() {

	}

	public SizeInfo(SizeInfo src) {
		if (src==null) {
			throw new NullPointerException();
		}
		set(src);
	}

	/**
	 * Copies all six bounds from src; a null src fails on the first getter.
	 */
	public void set(SizeInfo src) {
		this.minX = src.getMinX();
		this.maxX = src.getMaxX();
		this.minY = src.getMinY();
		this.maxY = src.getMaxY();
		this.minZ = src.getMinZ();
		this.maxZ = src.getMaxZ();
	}

	public double getMinX() {
		return minX;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public double getMinY() {
		return minY;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public double getMaxY() {
		return maxY;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}

	public double getMinZ() {
		return minZ;
	}

	public void setMinZ(double minZ) {
		this.minZ = minZ;
	}

	public double getMaxZ() {
		return maxZ;
	}

	public void setMaxZ(double maxZ) {
		this.maxZ = maxZ;
	}
}
