/*
 * Stores a 3D image of doubles in one flat array, addressed as offset + x + y*yStep + z*zStep.
 * Constructors allocate a compact zeroed array, copy another descriptor, or read one time point
 * and channel of an Icy Sequence plane by plane. subImage returns views that share the parent's
 * array and strides but have their own offset and size. Because of that sharing, setValue, fill
 * and inverse on a view write into the parent. fillImages packs the region back into one Icy image
 * per z-plane.
 */
package plugins.big.blobplugin.descriptors;

import icy.image.IcyBufferedImage;
import icy.sequence.Sequence;
import icy.type.DataType;

public class ImageDescriptor {
    private double[] data = null;

    /**
     * Strides into the backing array. A compact image has yStep = width, zStep = width * height
     * and offset 0, and views keep the parent's strides. Example: in a 4x3x2 image, (1, 2, 1) maps
     * to 1 + 2*4 + 1*12 = 21.
     */
    public final int width, height, depth,
    yStep, zStep, offset;

    public final DataType type;

    public ImageDescriptor(int width, int height, DataType type) {
        this(width, height, 1, type);
    }

    public ImageDescriptor(int width, int height, int depth, DataType type) {
        super();
        yStep = this.width = width;
        this.height = height;
        this.depth = depth;
        zStep = width * height;
        this.type = type;
        offset = 0;
        this.data = new double[depth * width * height];
    }

    /**
     * Reads through value(), so copying a view gives a compact array with offset 0 that holds only
     * the view's region.
     */
    public ImageDescriptor(ImageDescriptor desc) {
        this(desc.width, desc.height, desc.depth, desc.type);
        for (int z = 0; z < depth; z++)
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    this.data[index(x, y, z)] = desc.value(x, y, z);
    }

    public ImageDescriptor(Sequence sequence) {
        this(sequence, 0, 0);
    }

    public ImageDescriptor(Sequence sequence, int t) {
        this(sequence, t, 0);
    }

    /**
     * Filling with a running index matches index() only because the new array is compact, with x
     * varying fastest.
     */
    public ImageDescriptor(Sequence sequence, int t, int canal) {
        this(sequence.getWidth(), sequence.getHeight(),
                sequence.getSizeZ(), sequence.getDataType_());
        IcyBufferedImage srcImage;

        int index = 0;
        for (int z = 0; z < depth; z++) {
            srcImage = sequence.getImage(t, z);
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    this.data[index++] = srcImage.getData(x, y, canal);
        }
    }

    public int index(int x, int y) {
        return index(x, y, 0);
    }

    public int index(int x, int y, int z) {
        return offset + x + y * yStep + z * zStep;
    }

    public double value(int x, int y) {
        return value(x, y, 0);
    }

    /**
     * Bounds are the view's own size, so a view never reads outside its region; coordinates
     * outside give NaN instead of throwing.
     */
    public double value(int x, int y, int z) {
        if ((x < 0) || (x >= width) || (y < 0) || (y >= height)
                || (z < 0) || (z >= depth))
            return Double.NaN;
        else
            return data[index(x, y, z)];
    }

    public void setValue(int x, int y, double val) {
        setValue(x, y, 0, val);
    }

    /**
     * Writes outside the view are dropped without error.
     */
    public void setValue(int x, int y, int z, double val) {
        if ((x < 0) || (x >= width) || (y < 0) || (y >= height)
                || (z < 0) || (z >= depth))
            return;
        else
            data[index(x, y, z)] = val;
    }

    public void inverse() {
        // Integer types and UNDEFINED are inverted against 255, and FLOAT and DOUBLE against 1.0,
        // so 200 in a UBYTE image becomes 55.
        switch(type) {
            case UBYTE:
            case BYTE:
            case USHORT:
            case SHORT:
            case UINT:
            case INT:
            case ULONG:
            case LONG:
            case UNDEFINED:
                inverse(255.0);
                break;
            case FLOAT:
            case DOUBLE:
                inverse(1.0);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the backing array itself. For a view this is the parent's whole array, so index it
     * with offset and strides.
     */
    public double[] getData() {
        return data;
    }

    /**
     * Uses offset and strides, so only this view's region changes.
     */
    public void inverse(double val) {
        for (int z = 0; z < depth; z++)
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    data[index(x, y, z)] = (val - data[index(x, y, z)]);
    }

    public ImageDescriptor subImage(int x0, int y0, int x_size, int y_size) {
        return subImage(x0, y0, 0, x_size, y_size, depth);
    }

    public ImageDescriptor subImage(int x0, int y0, int z0,
            int x_size, int y_size, int z_size) {
        // Clamps both edges. Example: width 10, x0 7, x_size 8 gives x_size 3; x0 -3, x_size 5
        // gives x0 0, x_size 2.
        x_size = Math.min(x0 + x_size, width) - Math.max(x0, 0);
        y_size = Math.min(y0 + y_size, height) - Math.max(y0, 0);
        z_size = Math.min(z0 + z_size, depth) - Math.max(z0, 0);
        x0 = Math.max(x0, 0);
        y0 = Math.max(y0, 0);
        z0 = Math.max(z0, 0);
        // An empty region after clamping gives null. For example, width 10, x0 12, x_size 3 gives
        // x_size -2.
        if ((x_size <= 0) || (y_size <= 0) || (z_size <= 0))
            return null;
        else
            return new ImageDescriptor(x0, y0, z0, x_size, y_size, z_size, this);
    }

    public void fill(double val) {
        for (int z = 0; z < depth; z++)
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    data[offset + x + y * yStep + z * zStep] = val;
    }

    /**
     * Walks the region with i1 and packs each plane into a width*height buffer for images[z], so
     * images needs at least depth entries. At each row end i1 skips yStep - width, which is 7 for
     * a 3-wide view of a 10-wide parent.
     */
    public void fillImages(IcyBufferedImage[] images, int canal) {
        int x, y, z, i1, i2;
        double[] buffer;

        i1 = offset;

        buffer = new double[width * height];
        for (z = 0; z < depth; z++) {
            i2 = 0;
            for (y = 0; y < height; y++) {
                for (x = 0; x < width; x++) {
                    buffer[i2] = data[i1];
                    i1++;
                    i2++;
                }
                i1 += (yStep - width);
            }
            images[z].setDataXYAsDouble(canal, buffer);
            // Skips the rest of the parent's plane; for a compact image this adds zero.
            i1 += (zStep - height * yStep);
        }
    }

    // View on a region of another descriptor, sharing its data array
    private ImageDescriptor(int x0, int y0, int z0,
            int x_size, int y_size, int z_size,
            ImageDescriptor other) {
        super();
        width = x_size;
        height = y_size;
        depth = z_size;
        // The offset is the parent's index of (x0, y0, z0), which already includes the parent's
        // offset, so views of views address the right elements.
        offset = other.index(x0, y0, z0);
        yStep = other.yStep;
        zStep = other.zStep;
        type = other.type;

        this.data = other.data;
    }
}
