/*
 * A plain holder for four convert options with defaults. The setters accept any value, with no
 * range check.
 */
package net.solvivan.converttosculpt.logic;

/**
 * Convert options: the vertex grid drawn one pixel a vertex, and the size of the saved texture.
 */
public class RenderingConf {
    /**
     * The vertex grid defaults to 33 by 33, drawn one pixel a vertex.
     */
    private int vertexNumX = 33;
    private int vertexNumY = 33;
    /**
     * The saved texture defaults to 64 by 64 pixels.
     */
    private int imageWidth = 64;
    private int imageHeight = 64;

    public int getVertexNumX() {
        return vertexNumX;
    }

    public void setVertexNumX(int vertexNumX) {
        this.vertexNumX = vertexNumX;
    }

    public int getVertexNumY() {
        return vertexNumY;
    }

    public void setVertexNumY(int vertexNumY) {
        this.vertexNumY = vertexNumY;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
