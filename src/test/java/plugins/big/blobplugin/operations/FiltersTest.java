/*
 * Tests Filters.gaussianBlur, gradient and gradientDirection on small DOUBLE volumes built here or
 * with ramp and view from ImageDescriptorTest. Blur must keep a constant, keep an impulse's total
 * and spread it symmetrically and decreasingly; gradient of the ramp must give the slopes 1, 10
 * and 100 per step in x, y and z; filtering a view must match filtering its copy; and mismatched
 * sizes must throw.
 */
package plugins.big.blobplugin.operations;

import static org.junit.Assert.*;
import static plugins.big.blobplugin.descriptors.ImageDescriptorTest.assertSameValues;
import static plugins.big.blobplugin.descriptors.ImageDescriptorTest.ramp;
import static plugins.big.blobplugin.descriptors.ImageDescriptorTest.view;

import icy.type.DataType;

import org.junit.Test;

import plugins.big.blobplugin.descriptors.ImageDescriptor;

public class FiltersTest {
    private static ImageDescriptor image(int width, int height, int depth) {
        return new ImageDescriptor(width, height, depth, DataType.DOUBLE);
    }

    private static ImageDescriptor constant(int width, int height, int depth, double val) {
        ImageDescriptor desc = image(width, height, depth);
        desc.fill(val);
        return desc;
    }

    @Test
    public void gaussianBlurKeepsConstantImage() throws Exception {
        // Depth 1 and 4 cover both the single-slice and the volume case.
        for (int depth : new int[] { 1, 4 }) {
            ImageDescriptor dst = image(8, 6, depth);
            Filters.gaussianBlur(constant(8, 6, depth, 7), dst, 1.5);
            for (double v : dst.getData())
                assertEquals(7, v, 1e-12);
        }
    }

    @Test
    public void gaussianBlurSpreadsImpulseSymmetrically() throws Exception {
        ImageDescriptor src = image(9, 9, 1), dst = image(9, 9, 1);
        // The only non-zero voxel, in the centre of the 9x9 image.
        src.setValue(4, 4, 1);
        Filters.gaussianBlur(src, dst, 1);
        double sum = 0;
        for (double v : dst.getData())
            sum += v;
        // The whole blurred image must still add up to the impulse's 1.
        assertEquals(1, sum, 1e-12);
        // d up to 3 keeps 4 + d and 4 - d inside the 9-pixel image.
        for (int d = 1; d <= 3; d++) {
            assertEquals(dst.value(4 + d, 4), dst.value(4 - d, 4), 1e-15);
            assertEquals(dst.value(4 + d, 4), dst.value(4, 4 + d), 1e-15);
            // Values must fall strictly as they move away from the centre.
            assertTrue(dst.value(4 + d - 1, 4) > dst.value(4 + d, 4));
        }
    }

    @Test
    public void gaussianBlurOfViewEqualsBlurOfItsCopy() throws Exception {
        ImageDescriptor view = ramp(10, 8, 1).subImage(2, 1, 6, 5);
        // dst is itself a view, so the blur must write through the parent's offsets; copyDst is a
        // plain 6x5 image for comparison.
        ImageDescriptor dst = image(10, 8, 1).subImage(2, 1, 6, 5), copyDst = image(6, 5, 1);
        // Written into the parent at (4, 3) through the view, and made before the copy so both
        // inputs hold it.
        view.setValue(2, 2, 500);
        Filters.gaussianBlur(view, dst, 1.2);
        Filters.gaussianBlur(new ImageDescriptor(view), copyDst, 1.2);
        assertSameValues(copyDst, dst);
    }

    @Test
    public void gradientGivesRampSlope() throws Exception {
        ImageDescriptor src = ramp(6, 6, 6), Fx = image(6, 6, 6), Fy = image(6, 6, 6), Fz = image(6, 6, 6);
        Filters.gradient(src, Fx, Fy, Fz);
        // Only the interior 1 to 4 is checked, away from the mirrored borders where the slope
        // changes.
        for (int z = 1; z < 5; z++)
            for (int y = 1; y < 5; y++)
                for (int x = 1; x < 5; x++) {
                    assertEquals(1, Fx.value(x, y, z), 1e-9);
                    assertEquals(10, Fy.value(x, y, z), 1e-9);
                    assertEquals(100, Fz.value(x, y, z), 1e-9);
                }
    }

    @Test
    public void gradientOfViewGivesRampSlope() throws Exception {
        // Each output is a view of its own copy of parent, so it has the 4x5x3 size of
        // view(parent) without sharing its array.
        ImageDescriptor parent = ramp(10, 5, 3), Fx = view(new ImageDescriptor(parent)),
                Fy = view(new ImageDescriptor(parent)), Fz = view(new ImageDescriptor(parent));
        Filters.gradient(view(parent), Fx, Fy, Fz);
        // View (1, 1, 1) is parent (3, 1, 1), inside the view on every axis.
        assertEquals(1, Fx.value(1, 1, 1), 1e-9);
        assertEquals(10, Fy.value(1, 1, 1), 1e-9);
        assertEquals(100, Fz.value(1, 1, 1), 1e-9);
    }

    @Test
    public void gradient2DOfRampMirrorsAboutTheEndPixels() throws Exception {
        ImageDescriptor Fx = image(8, 4, 1), Fy = image(8, 4, 1);
        Filters.gradient(ramp(8, 4, 1), Fx, Fy, null);
        assertEquals(10, Fy.value(3, 2), 1e-9);
        assertEquals(1, Fx.value(3, 2), 1e-9);
        // At the end pixels, mirroring makes the neighbours on both sides equal, so the x slope is
        // 0 there, not 1.
        assertEquals(0, Fx.value(0, 2), 0);
        assertEquals(0, Fx.value(7, 2), 0);

        // Two slices, fewer than the kernel's half width, mirror more than once.
        ImageDescriptor twoSlices = image(5, 5, 2);
        Filters.gaussianBlur(constant(5, 5, 2, 7), twoSlices, 1.5);
        assertEquals(7, twoSlices.value(2, 2, 1), 1e-12);
    }

    @Test
    public void gradientDirectionGivesAngles() throws Exception {
        // Fx = 1, Fy = 2, Fz = -3 everywhere.
        ImageDescriptor Fx = constant(3, 3, 2, 1), Fy = constant(3, 3, 2, 2), Fz = constant(3, 3, 2, -3);
        ImageDescriptor Alpha = image(3, 3, 2), Beta = image(3, 3, 2), Gamma = image(3, 3, 2);
        Filters.gradientDirection(Fx, Fy, Fz, Alpha, Beta, Gamma);
        // Alpha = atan2(Fy, Fx), Beta = atan2(Fz, Fy) and Gamma = atan2(Fx, Fz), matched exactly.
        assertEquals(Math.atan2(2, 1), Alpha.value(2, 1, 1), 0);
        assertEquals(Math.atan2(-3, 2), Beta.value(2, 1, 1), 0);
        assertEquals(Math.atan2(1, -3), Gamma.value(2, 1, 1), 0);
    }

    @Test
    public void filtersRejectDifferentSizes() {
        // other differs from the rest in height only.
        ImageDescriptor a = image(4, 4, 4), b = image(4, 4, 4), other = image(4, 5, 4);
        assertThrows(Exception.class, () -> Filters.gaussianBlur(a, other, 1));
        assertThrows(Exception.class, () -> Filters.gradient(a, b, b, other));
        assertThrows(Exception.class, () -> Filters.gradientDirection(a, b, b, a, b, other));
    }
}
