/*
 * Tests ImageDescriptor's loading from a Sequence, its voxel access out of range, sub-image views
 * and their clamping, writes made through views, copying, inverse and export to IcyBufferedImage.
 * The public static helpers ramp, assertSameValues and view are also imported by FiltersTest.
 * Because ramp gives each voxel the value 100z + 10y + x, a read from the wrong position shows up
 * as a wrong number, and view is the fixed window over x 2 to 5 that assertRegionOnly assumes.
 */
package plugins.big.blobplugin.descriptors;

import static org.junit.Assert.*;

import icy.image.IcyBufferedImage;
import icy.sequence.Sequence;
import icy.type.DataType;

import java.util.function.DoubleUnaryOperator;

import org.junit.Test;

public class ImageDescriptorTest {
    /**
     * A full volume with value 100*z + 10*y + x at (x, y, z).
     */
    public static ImageDescriptor ramp(int width, int height, int depth) {
        // Values stay distinct only while width and height are at most 10; beyond that, (10, 0, 0)
        // and (0, 1, 0) would both read 10.
        ImageDescriptor desc = new ImageDescriptor(width, height, depth, DataType.DOUBLE);
        for (int z = 0; z < depth; z++)
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    desc.setValue(x, y, z, 100 * z + 10 * y + x);
        return desc;
    }

    public static void assertSameValues(ImageDescriptor expected, ImageDescriptor actual) {
        // Loops over expected's size only, so actual may be larger; values must agree within 1e-9.
        for (int z = 0; z < expected.depth; z++)
            for (int y = 0; y < expected.height; y++)
                for (int x = 0; x < expected.width; x++)
                    assertEquals(expected.value(x, y, z), actual.value(x, y, z), 1e-9);
    }

    // x 2 to 5 of a 10x5x3 image
    public static ImageDescriptor view(ImageDescriptor parent) {
        // Arguments are start x, y, z then width, height, depth; the result is a view whose writes
        // reach parent, as the fill and inverse tests show.
        return parent.subImage(2, 0, 0, 4, 5, 3);
    }

    @Test
    public void loadsOneChannelAtTimeTFromSequence() {
        // Two time points by three slices of 4x2 images with two USHORT channels, each pixel
        // holding 1000t + 100c + 10z + i.
        Sequence sequence = new Sequence();
        for (int t = 0; t < 2; t++)
            for (int z = 0; z < 3; z++) {
                IcyBufferedImage image = new IcyBufferedImage(4, 2, 2, DataType.USHORT);
                for (int c = 0; c < 2; c++) {
                    double[] values = new double[8];
                    for (int i = 0; i < 8; i++)
                        values[i] = 1000 * t + 100 * c + 10 * z + i;
                    image.setDataXYAsDouble(c, values);
                }
                sequence.setImage(t, z, image);
            }

        // Channel and time are both 1, so every expected value starts at 1000 + 100 = 1100
        // whichever argument is which.
        double[] data = new ImageDescriptor(sequence, 1, 1).getData();
        // The 24 values are 4 * 2 pixels in 3 slices, slice by slice: i = 13 is slice 1, pixel 5,
        // so 1100 + 10 + 5 = 1115.
        for (int i = 0; i < 24; i++)
            assertEquals(1100 + 10 * (i / 8) + i % 8, data[i], 0);
    }

    @Test
    public void voxelAccessOutOfRange() {
        ImageDescriptor desc = ramp(4, 3, 2);
        double[] before = desc.getData().clone();
        // One step outside each face of the 4x3x2 volume in turn.
        int[][] outside = { { -1, 0, 0 }, { 4, 0, 0 }, { 0, -1, 0 }, { 0, 3, 0 }, { 0, 0, -1 }, { 0, 0, 2 } };
        for (int[] p : outside) {
            // Reads outside give NaN, and the writes to the same points must leave the data
            // untouched, as checked after the loop.
            assertTrue(Double.isNaN(desc.value(p[0], p[1], p[2])));
            desc.setValue(p[0], p[1], p[2], -1);
        }
        assertArrayEquals(before, desc.getData(), 0);
    }

    @Test
    public void subImageClampsFarEdgeAndIsNullPastIt() {
        ImageDescriptor parent = ramp(10, 5, 3);
        // x 7 to 14 is clamped to the last pixel, 9, leaving width 3.
        assertEquals(3, parent.subImage(7, 0, 8, 5).width);
        // A start at x = 10, equal to the width, lies past the image and gives null.
        assertNull(parent.subImage(10, 0, 2, 5));
    }

    @Test
    public void subImageClampsNearEdgeAndIsNullBeforeIt() {
        ImageDescriptor parent = ramp(10, 5, 3);
        // x -3 to 1 clamps to 0 to 1 (width 2), y -4 to 0 to just 0 (height 1), z -1 to 1 to 0 to
        // 1 (depth 2), and the start at the origin gives offset 0.
        ImageDescriptor clamped = parent.subImage(-3, -4, -1, 5, 5, 3);
        assertEquals(2, clamped.width);
        assertEquals(1, clamped.height);
        assertEquals(2, clamped.depth);
        assertEquals(0, clamped.offset);
        // x -10 to -6 lies wholly before the image, so the result is null.
        assertNull(parent.subImage(-10, 0, 0, 5, 5, 3));
    }

    @Test
    public void nestedViewReadsParentPixels() {
        ImageDescriptor parent = ramp(10, 5, 3);
        // Offsets add up: the outer view starts at (2, 1, 1) and the inner one at (1, 1, 1) within
        // it, so inner (0, 0, 0) is parent (3, 2, 2).
        ImageDescriptor nested = parent.subImage(2, 1, 1, 6, 3, 2).subImage(1, 1, 1, 2, 2, 1);
        assertEquals(parent.value(3, 2, 2), nested.value(0, 0, 0), 0);
        assertEquals(parent.value(4, 3, 2), nested.value(1, 1, 0), 0);
    }

    // Checks that only x 2 to 5 of a 10x5x3 ramp hold inside(v) in place of v.
    private static void assertRegionOnly(ImageDescriptor parent, DoubleUnaryOperator inside) {
        for (int z = 0; z < 3; z++)
            for (int y = 0; y < 5; y++)
                for (int x = 0; x < 10; x++) {
                    // Recomputes the ramp value rather than keeping a copy of the data.
                    double v = 100 * z + 10 * y + x;
                    // Inside the window the value must be inside(v): for inverse, (3, 0, 0) holds
                    // 3 and must become 252.
                    assertEquals(((x >= 2) && (x < 6)) ? inside.applyAsDouble(v) : v, parent.value(x, y, z), 0);
                }
    }

    @Test
    public void fillOnViewWritesItsRegionOnly() {
        ImageDescriptor parent = ramp(10, 5, 3);
        view(parent).fill(-1);
        assertRegionOnly(parent, v -> -1);
    }

    @Test
    public void inverseOnViewChangesItsRegionOnly() {
        ImageDescriptor parent = ramp(10, 5, 3);
        view(parent).inverse(255);
        assertRegionOnly(parent, v -> 255 - v);
    }

    @Test
    public void copyHasSameValuesInItsOwnArray() {
        ImageDescriptor desc = ramp(4, 3, 2);
        // The copy must have its own array: setting -1 in it leaves the original's 100 + 10 + 1 =
        // 111.
        ImageDescriptor copy = new ImageDescriptor(desc);
        assertArrayEquals(desc.getData(), copy.getData(), 0);
        copy.setValue(1, 1, 1, -1);
        assertEquals(111, desc.value(1, 1, 1), 0);
    }

    @Test
    public void copyOfViewHoldsTheViewsPixels() {
        ImageDescriptor view = view(ramp(10, 5, 3));
        // Compared voxel by voxel over the view's 4x5x3 extent, so the copy must hold the view's
        // pixels, not the parent's first ones.
        assertSameValues(view, new ImageDescriptor(view));
    }

    @Test
    public void inverseDependsOnType() {
        for (DataType type : DataType.values()) {
            ImageDescriptor desc = new ImageDescriptor(2, 2, type);
            // Every type keeps 0.25 unrounded, so the expectation is 255 - 0.25 = 254.75 for all
            // integer types and UNDEFINED, and 1 - 0.25 = 0.75 for FLOAT and DOUBLE.
            desc.fill(0.25);
            desc.inverse();
            double max = ((type == DataType.FLOAT) || (type == DataType.DOUBLE)) ? 1 : 255;
            assertEquals(type.name(), max - 0.25, desc.value(1, 1), 0);
        }
    }

    @Test
    public void fillImagesCopiesEachSlice() {
        ImageDescriptor desc = ramp(4, 3, 2);
        IcyBufferedImage[] images = { new IcyBufferedImage(4, 3, 2, DataType.DOUBLE),
                new IcyBufferedImage(4, 3, 2, DataType.DOUBLE) };
        // Channel 1 of each two-channel image receives slice z; channel 0 is left unchecked.
        desc.fillImages(images, 1);
        for (int z = 0; z < 2; z++)
            for (int y = 0; y < 3; y++)
                for (int x = 0; x < 4; x++)
                    assertEquals(desc.value(x, y, z), images[z].getData(x, y, 1), 0);
    }

    @Test
    public void fillImagesOfViewCopiesEachSliceOfTheView() {
        ImageDescriptor view = view(ramp(10, 5, 3));
        IcyBufferedImage[] images = new IcyBufferedImage[3];
        for (int z = 0; z < 3; z++)
            images[z] = new IcyBufferedImage(4, 5, 1, DataType.DOUBLE);
        // Slice z of the view goes to images[z], each sized to the view's 4x5.
        view.fillImages(images, 0);
        for (int z = 0; z < 3; z++)
            assertEquals(view.value(0, 0, z), images[z].getData(0, 0, 0), 0);
        // The view's far corner (3, 4, 2) is parent (5, 4, 2), value 245.
        assertEquals(view.value(3, 4, 2), images[2].getData(3, 4, 0), 0);
    }
}
