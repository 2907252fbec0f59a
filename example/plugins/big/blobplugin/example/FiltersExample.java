/*
 * Reads each image file named after sigma into slice z of a Sequence at t = 0, keeping band 0 of
 * its raster as one UBYTE channel, and wraps the sequence in an ImageDescriptor. The filters run
 * as a chain, each reading the one before: gaussianBlur fills blurred, gradient turns that into
 * Fx, Fy and Fz, and gradientDirection turns those into the angles Alpha, Beta and Gamma. The
 * blurred volume is then copied into one double image per slice and printed, rounded, beside
 * Alpha.
 */
package plugins.big.blobplugin.example;

import icy.image.IcyBufferedImage;
import icy.sequence.Sequence;
import icy.type.DataType;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import plugins.big.blobplugin.descriptors.ImageDescriptor;
import plugins.big.blobplugin.operations.Filters;

/**
 * Loads image files as the z slices of a Sequence, as Icy would, then blurs the volume and prints
 * the blurred values and the gradient angle Alpha of each slice.
 */
public class FiltersExample {
    public static void main(String[] args) throws Exception {
        // At least sigma and one file are needed; exit status 2 marks a usage error.
        if (args.length < 2) {
            System.err.println("usage: FiltersExample sigma image-file [image-file ...]");
            System.exit(2);
        }
        double sigma = Double.parseDouble(args[0]);

        // The host's part: one grey UBYTE image per z slice, at t = 0.
        Sequence sequence = new Sequence();
        for (int z = 0; z < args.length - 1; z++) {
            // ImageIO.read returns null, rather than throwing, when no installed reader accepts
            // the file.
            BufferedImage file = ImageIO.read(new File(args[z + 1]));
            if (file == null)
                throw new IOException("cannot read " + args[z + 1] + " as an image");
            Raster raster = file.getRaster();
            IcyBufferedImage image = new IcyBufferedImage(raster.getWidth(), raster.getHeight(), 1,
                    DataType.UBYTE);
            // With a null array, getSamples allocates width * height doubles in row-major order,
            // the x + y * width layout the printing loop reads back.
            image.setDataXYAsDouble(0, raster.getSamples(0, 0, raster.getWidth(),
                    raster.getHeight(), 0, (double[]) null));
            sequence.setImage(0, z, image);
        }

        ImageDescriptor src = new ImageDescriptor(sequence);
        int width = src.width, height = src.height, depth = src.depth;
        ImageDescriptor blurred = new ImageDescriptor(width, height, depth, DataType.DOUBLE);
        Filters.gaussianBlur(src, blurred, sigma);

        ImageDescriptor Fx = new ImageDescriptor(width, height, depth, DataType.DOUBLE);
        ImageDescriptor Fy = new ImageDescriptor(width, height, depth, DataType.DOUBLE);
        // Fz, Beta and Gamma exist only for more than one slice; Filters is passed null for them,
        // as FiltersTest's 2D gradient test also does.
        ImageDescriptor Fz = (depth > 1) ? new ImageDescriptor(width, height, depth, DataType.DOUBLE) : null;
        Filters.gradient(blurred, Fx, Fy, Fz);
        ImageDescriptor Alpha = new ImageDescriptor(width, height, depth, DataType.DOUBLE);
        ImageDescriptor Beta = (depth > 1) ? new ImageDescriptor(width, height, depth, DataType.DOUBLE) : null;
        ImageDescriptor Gamma = (depth > 1) ? new ImageDescriptor(width, height, depth, DataType.DOUBLE) : null;
        Filters.gradientDirection(Fx, Fy, Fz, Alpha, Beta, Gamma);

        IcyBufferedImage[] images = new IcyBufferedImage[depth];
        for (int z = 0; z < depth; z++)
            images[z] = new IcyBufferedImage(width, height, 1, DataType.DOUBLE);
        // Writes slice z of blurred into channel 0 of images[z].
        blurred.fillImages(images, 0);

        for (int z = 0; z < depth; z++) {
            double[] values = images[z].getDataXYAsDouble(0);
            System.out.println("z = " + z + ": blurred | Alpha (radians)");
            for (int y = 0; y < height; y++) {
                StringBuilder line = new StringBuilder();
                for (int x = 0; x < width; x++)
                    line.append(String.format("%4d", Math.round(values[x + y * width])));
                line.append("  |");
                for (int x = 0; x < width; x++)
                    line.append(String.format("%6.2f", Alpha.value(x, y, z)));
                System.out.println(line);
            }
        }
    }
}
