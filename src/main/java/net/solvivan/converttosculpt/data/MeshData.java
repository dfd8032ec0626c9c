/*
 * Holds one named mesh as vertex and texture-coordinate arrays, plus per-face index rows that
 * point into them. Each coordIndex row lists positions in coordinate, and the matching
 * texCoordIndex row lists positions in texCoordinate. The two copying paths fill the fields, and
 * isValid then checks these links, throwing InvalidMeshDataException at the first break it finds.
 * Getters and setters hand out and store the arrays themselves.
 */
package net.solvivan.converttosculpt.data;

import net.solvivan.converttosculpt.exception.InvalidMeshDataException;

public class MeshData {
	private String name;
	private short[][] coordIndex;
	private short[][] texCoordIndex;
	private BVector3d[] coordinate;
	private BVector3d[] texCoordinate;

	public MeshData() {

	}

	/**
	 * Rejects null up front because set would dereference src immediately.
	 */
	public MeshData(MeshData src) {
		if (src==null) {
			throw new NullPointerException();
		}
		set(src);
	}

	/**
	 * The index arrays are cloned only at the outer level, so the short rows stay shared with the
	 * caller, while each BVector3d is copied. Unlike set, every array argument and every vector
	 * element here must be non-null.
	 */
	public MeshData(
			String name,
			short[][] coordIndex,
			BVector3d[] coordinate,
			short[][] texCoordIndex,
			BVector3d[] texCoordinate) {
		this.name = name;
		this.coordIndex = coordIndex.clone();
		this.texCoordIndex = texCoordIndex.clone();
		BVector3d[] cs = coordinate;
		this.coordinate = new BVector3d[cs.length];
		for(int i=0; i<cs.length; i++) {
			this.coordinate[i] = new BVector3d(cs[i]);
		}
		BVector3d[] tcs = texCoordinate;
		this.texCoordinate = new BVector3d[tcs.length];
		for(int i=0; i<tcs.length; i++) {
			this.texCoordinate[i] = new BVector3d(tcs[i]);
		}
	}

	/**
	 * A field whose source array is null keeps its current value rather than being cleared, and
	 * null vector entries are copied as null. The name is overwritten even when it is null.
	 */
	public void set(MeshData src) {
		this.name = src.getName();
		if (src.getCoordIndex()!=null) {
			this.coordIndex = src.getCoordIndex().clone();
		}
		if (src.getTexCoordIndex()!=null) {
			this.texCoordIndex = src.getTexCoordIndex().clone();
		}
		BVector3d[] cs = src.getCoordinate();
		if (cs!=null) {
			this.coordinate = new BVector3d[cs.length];
			for(int i=0; i<cs.length; i++) {
				if (cs[i]!=null) {
					this.coordinate[i] = new BVector3d(cs[i]);
				} else {
					this.coordinate[i] = null;
				}
			}
		}
		BVector3d[] tcs = src.getTexCoordinate();
		if (tcs!=null) {
			this.texCoordinate = new BVector3d[tcs.length];
			for(int i=0; i<tcs.length; i++) {
				if (tcs[i]!=null) {
					this.texCoordinate[i] = new BVector3d(tcs[i]);
				} else {
					this.texCoordinate[i] = null;
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public short[][] getCoordIndex() {
		return coordIndex;
	}

	public short[][] getTexCoordIndex() {
		return texCoordIndex;
	}

	public BVector3d[] getCoordinate() {
		return coordinate;
	}

	public BVector3d[] getTexCoordinate() {
		return texCoordinate;
	}

	public void setCoordIndex(short[][] coordIndex) {
		this.coordIndex = coordIndex;
	}

	public void setTexCoordIndex(short[][] texCoordIndex) {
		this.texCoordIndex = texCoordIndex;
	}

	public void setCoordinate(BVector3d[] coordinate) {
		this.coordinate = coordinate;
	}

	public void setTexCoordinate(BVector3d[] texCoordinate) {
		this.texCoordinate = texCoordinate;
	}

	/**
	 * Reports by throwing rather than by a return value, so a normal return means the mesh passed.
	 * texCoordIndex is optional, but when present it needs one row per coordIndex row and a
	 * non-null texCoordinate. Null texture rows are skipped.
	 */
	public void isValid() throws InvalidMeshDataException {
		if (coordinate==null) {
			throw new InvalidMeshDataException("coordinate is null");
		}
		for(int i=0; i<coordinate.length; i++) {
			if (coordinate[i]==null) {
				throw new InvalidMeshDataException("coordinate containes null : index = " + i);
			}
		}
		if (coordIndex==null) {
			throw new InvalidMeshDataException("coordIndex is null");
		}
		for(int i=0; i<coordIndex.length; i++) {
			short[] ci = coordIndex[i];
			if (ci==null) {
				throw new InvalidMeshDataException("coordIndex containes null : index = " + i);
			}
			for(int j=0; j<ci.length; j++) {
				// Valid indices run from 0 to coordinate.length-1; with three vertices, both 3 and
				// -1 are rejected.
				if (ci[j]<0 || coordinate.length<=ci[j]) {
					throw new InvalidMeshDataException("coordIndex("+i+","+j+") is out of bounds of coordinate : " + ci[j]);
				}
			}
		}
		if (texCoordIndex!=null) {
			if (texCoordIndex.length!=coordIndex.length) {
				throw new InvalidMeshDataException("length of coordIndex and texCoordIndex is mismatch");
			}
			if (texCoordinate==null) {
				throw new InvalidMeshDataException("texCoordinate is null");
			}
			for(int i=0; i<texCoordIndex.length; i++) {
				short[] tci = texCoordIndex[i];
				if (tci!=null) {
					for(int j=0; j<tci.length; j++) {
						if (tci[j]<0 || texCoordinate.length<=tci[j]) {
							throw new InvalidMeshDataException("texCoordIndex("+i+","+j+") is out of bounds of coordinate : " + tci[j]);
						}
					}
				}
			}
		}
	}
}
