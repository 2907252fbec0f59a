/*
 * Applies separable convolutions to ImageDescriptor images. gaussianBlur builds a normalized 7-tap
 * Gaussian. gradient pairs a central difference on one axis with 1/4-1/2-1/4 smoothing on the
 * others. Both pass one 1D kernel per axis to filter, which runs convolveLine along rows, columns
 * and, for depth above 1, the z axis. gradientDirection turns gradient components into atan2
 * angles. Size checks throw before anything is written, and the z-related images are only checked
 * and used when depth is above 1.
 */
package plugins.big.blobplugin.operations;

import plugins.big.blobplugin.descriptors.ImageDescriptor;

public abstract class Filters {
    public static void gaussianBlur(ImageDescriptor src,
            ImageDescriptor dst,
            double sigma) throws Exception {
        double[] kernel;
        int i;

        if ((src.width != dst.width) ||
                (src.height != dst.height) ||
                (src.depth != dst.depth))
            throw new Exception("src and dst must have the same size in Filters.gaussianBlur");
        else {
            kernel = new double[7]; // Fixed 7-tap kernel, normalized to sum 1
            double sum = 0.0;
            for (i = 0; i < kernel.length; i++) {
                // Each weight is exp(-d^2 / (2 sigma^2)) for d = i - 3, from -3 to 3. With sigma
                // 1, d = 1 gives about 0.607 against 1 at the centre, before dividing by the sum.
                sum += (kernel[i] = Math.exp(-(i - 3) * (i - 3) / (2.0 * sigma * sigma)));
            }
            for (i = 0; i < kernel.length; i++) kernel[i] /= sum;

            filter(src, dst, kernel, kernel, kernel);
        }
    }

    public static void gradient(ImageDescriptor src,
            ImageDescriptor Fx,
            ImageDescriptor Fy,
            ImageDescriptor Fz) throws Exception {
        double[] kernel1, kernel2;

        if ((src.width != Fx.width) ||
                (src.height != Fx.height) ||
                (src.depth != Fx.depth) ||
                (src.width != Fy.width) ||
                (src.height != Fy.height) ||
                (src.depth != Fy.depth) ||
                ((src.depth > 1) && ((src.width != Fz.width) ||
                        (src.height != Fz.height) ||
                        (src.depth != Fz.depth))))
            throw new Exception("src, Fx, Fy (and Fz) must have the same size in Filters.gradient");
        else {
            // With kernel1, convolveLine gives dst[i] = (src[i+1] - src[i-1]) / 2, so a ramp 0, 2,
            // 4 yields 2 in the middle. Mirrored borders make the first and last values 0.
            kernel1 = new double[] { -0.5, 0.0, 0.5 };
            kernel2 = new double[] { 0.25, 0.5, 0.25 };

            filter(src, Fx, kernel1, kernel2, kernel2);
            filter(src, Fy, kernel2, kernel1, kernel2);
            // For 2D images Fz is neither checked nor touched, so it may be null.
            if (src.depth > 1) {
                filter(src, Fz, kernel2, kernel2, kernel1);
            }
        }
    }

    public static void gradientDirection(ImageDescriptor Fx,
            ImageDescriptor Fy,
            ImageDescriptor Fz,
            ImageDescriptor Alpha,
            ImageDescriptor Beta,
            ImageDescriptor Gamma) throws Exception {
        int x, y, z;

        if ((Fx.width != Fy.width) ||
                (Fx.height != Fy.height) ||
                (Fx.depth != Fy.depth) ||
                ((Fx.depth > 1) && ((Fx.width != Fz.width) ||
                        (Fx.height != Fz.height) ||
                        (Fx.depth != Fz.depth))) ||
                (Fx.width != Alpha.width) ||
                (Fx.height != Alpha.height) ||
                (Fx.depth != Alpha.depth) ||
                ((Fx.depth > 1) && ((Fx.width != Beta.width) ||
                        (Fx.height != Beta.height) ||
                        (Fx.depth != Beta.depth))) ||
                ((Fx.depth > 1) && ((Fx.width != Gamma.width) ||
                        (Fx.height != Gamma.height) ||
                        (Fx.depth != Gamma.depth))))
            throw new Exception("Images must have the same size in Filters.gradientDirection");
        else {
            // Alpha is atan2(Fy, Fx), in [-pi, pi]; Fx = 1, Fy = 1 gives pi/4.
            for (x = 0; x < Fx.width; x++)
                for (y = 0; y < Fx.height; y++)
                    for (z = 0; z < Fx.depth; z++)
                        Alpha.setValue(x, y, z, Math.atan2(Fy.value(x, y, z), Fx.value(x, y, z)));
            // Beta and Gamma are only checked and written in 3D, so for 2D they may be null.
            if (Fx.depth > 1) {
                for (x = 0; x < Fx.width; x++)
                    for (y = 0; y < Fx.height; y++)
                        for (z = 0; z < Fx.depth; z++) {
                            Beta.setValue(x, y, z, Math.atan2(Fz.value(x, y, z), Fy.value(x, y, z)));
                            Gamma.setValue(x, y, z, Math.atan2(Fx.value(x, y, z), Fz.value(x, y, z)));
                        }
            }
        }
    }

    private static void filter(ImageDescriptor src,
            ImageDescriptor dst,
            double[] kernelX,
            double[] kernelY,
            double[] kernelZ) {
        double[] buffer1, buffer2;
        int i, x, y, z, offset;

        // For 2D, X goes into a temp buffer and Y goes into dst. For 3D, X goes into dst, Y into a
        // temp buffer, then Z back into dst. dst is written with src's offset and strides, so both
        // must share that layout.
        // The temp buffer is sized like src's backing array, as it is indexed like src.
        buffer1 = (src.depth == 1) ? new double[src.getData().length] : dst.getData();
        buffer2 = (src.depth == 1) ? dst.getData() : new double[src.getData().length];
        // Each z-plane gets its X pass, then its Y pass. Both write at src's own indices, so the
        // buffers line up with src.
        for (z = 0; z < src.depth; z++) {
            offset = src.offset + z * src.zStep;

            for (y = 0; y < src.height; y++)
                convolveLine(src.getData(), buffer1, kernelX, offset + y * src.yStep, src.width, 1);

            for (x = 0; x < src.width; x++)
                convolveLine(buffer1, buffer2, kernelY, offset + x, src.height, src.yStep);
        }
        // i walks the first plane of the region, jumping yStep - width at each row end, and each
        // position starts one z-line of the Z pass.
        if (src.depth > 1) {
            i = src.offset;
            for (y = 0; y < src.height; y++) {
                for (x = 0; x < src.width; x++) {
                    convolveLine(buffer2, dst.getData(), kernelZ, i, src.depth, src.zStep);
                    i++;
                }
                i += (src.yStep - src.width);
            }
        }
    }

    // 1D convolution along a line, with mirrored borders
    private static void convolveLine(double[] src,
            double[] dst,
            double[] kernel,
            int offset,
            int size,
            int step) {
        // k0 is the kernel half-width, 3 for 7 taps, so tap k reads position i + k - k0 and the
        // kernel is centred on i.
        int i, k, j, index, k0 = kernel.length / 2;

        index = offset;
        for (i = 0; i < size; i++) {
            // Clears the slot because dst may hold an earlier pass, as in 3D, where dst holds the
            // X pass before the Z pass overwrites it.
            dst[index] = 0;
            for (k = 0; k < kernel.length; k++) {
                j = i + k - k0;
                // Mirrors about the first and the last pixel, again on lines shorter than the
                // kernel. j = -1 reads 1, and j = size reads size - 2.
                j = Math.abs(j) % (2 * size - 2);
                if (j >= size) j = 2 * size - 2 - j;

                dst[index] += src[offset + j * step] * kernel[k];
            }
            index += step;
        }
    }

}
