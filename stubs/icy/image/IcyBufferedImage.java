/*
 * Stand-in for the Icy host program, which no registry here serves: an image of width x height
 * pixels in numComponents channels. It keeps every channel as doubles, whatever its DataType.
 */
package icy.image;

import icy.type.DataType;

public class IcyBufferedImage {
    private final int width, height;
    private final DataType dataType;
    private final double[][] data;

    public IcyBufferedImage(int width, int height, int numComponents, DataType dataType) {
        this.width = width;
        this.height = height;
        this.dataType = dataType;
        data = new double[numComponents][width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public DataType getDataType_() {
        return dataType;
    }

    public double getData(int x, int y, int c) {
        return data[c][x + y * width];
    }

    // Copies values, so the caller may reuse its array for the next image.
    public void setDataXYAsDouble(int c, double[] values) {
        // Values are kept unconverted, unlike Icy, which stores them in the image's DataType.
        System.arraycopy(values, 0, data[c], 0, width * height);
    }

    public double[] getDataXYAsDouble(int c) {
        return data[c].clone();
    }
}
