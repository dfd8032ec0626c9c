/*
 * Holds one named mesh: vertex positions, texture coordinates and per-face index rows into each
 * array. The copy constructor and set rebuild the vertex arrays element by element, while the
 * index arrays are cloned only at the outer level, so the short rows stay shared with the source;
 * the plain setters and getters hand over the arrays themselves.
 */
package net.solvivan.converttosculpt.data;

public class MeshData {
    private String name;
    private short[][] coordIndex;
    private short[][] texCoordIndex;
    private BVector3d[] coordinate;
    private BVector3d[] texCoordinate;

    public MeshData() {
    }
    
    public MeshData(MeshData src){
        if (src == null){
            throw new NullPointerException();
        }
        set(src);
    }

    /**
     * Every array argument must be non-null, since clone() and length are called on each without a
     * check.
     */
    public MeshData(String name, short[][] coordIndex, BVector3d[] coordinate,
            short[][] texCoordIndex, BVector3d[] texCoordinate) {
        this.name = name;
        this.coordIndex = coordIndex.clone();
        this.texCoordIndex = texCoordIndex.clone();
        {
            BVector3d[] cs = coordinate;
            this.coordinate = new BVector3d[cs.length];
            for (int i = 0; i < cs.length; i++) {
                this.coordinate[i] = new BVector3d(cs[i]);
            }
        }
        {
            BVector3d[] tcs = texCoordinate;
            this.texCoordinate = new BVector3d[tcs.length];
            for (int i = 0; i < tcs.length; i++) {
                this.texCoordinate[i] = new BVector3d(tcs[i]);
            }
        }
    }
    
    /**
     * Null arrays in src leave this object's current arrays untouched, so set merges rather than
     * replaces; only the name is always overwritten, even with null.
     */
    public void set(MeshData src) {
        name = src.getName();
        if (src.getCoordIndex() != null) {
            this.coordIndex = src.getCoordIndex().clone();
        }
        if (src.getTexCoordIndex() != null) {
            this.texCoordIndex = src.getTexCoordIndex().clone();
        }
        {
            BVector3d[] cs = src.getCoordinate();
            if (cs != null) {
                this.coordinate = new BVector3d[cs.length];
                for (int i = 0; i < cs.length; i++) {
                    this.coordinate[i] = new BVector3d(cs[i]);
                }
            }
        }
        {
            BVector3d[] tcs = src.getTexCoordinate();
            if (tcs != null) {
                this.texCoordinate = new BVector3d[tcs.length];
                for (int i = 0; i < tcs.length; i++) {
                    this.texCoordinate[i] = new BVector3d(tcs[i]);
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

    /**
     * Stores the reference as given, so later edits to the caller's array show through here.
     */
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
}
