/*
 * Stand-in for the Icy host program, which no registry here serves: images indexed by time t and
 * slice z. Its size and type are those of the first image at t = 0.
 */
package icy.sequence;

import icy.image.IcyBufferedImage;
import icy.type.DataType;

import java.util.ArrayList;
import java.util.List;

public class Sequence {
    private final List<List<IcyBufferedImage>> images = new ArrayList<>();

    /**
     * Accepts any image size or type, unlike Icy's Sequence, which rejects an image incompatible
     * with the sequence.
     */
    public void setImage(int t, int z, IcyBufferedImage image) {
        while (images.size() <= t)
            images.add(new ArrayList<>());
        List<IcyBufferedImage> slices = images.get(t);
        while (slices.size() <= z)
            slices.add(null);
        slices.set(z, image);
    }

    public IcyBufferedImage getImage(int t, int z) {
        if ((t >= images.size()) || (z >= images.get(t).size()))
            return null;
        return images.get(t).get(z);
    }

    public int getWidth() {
        return (getImage(0, 0) == null) ? 0 : getImage(0, 0).getWidth();
    }

    public int getHeight() {
        return (getImage(0, 0) == null) ? 0 : getImage(0, 0).getHeight();
    }

    public int getSizeZ() {
        return images.isEmpty() ? 0 : images.get(0).size();
    }

    public DataType getDataType_() {
        return (getImage(0, 0) == null) ? DataType.UNDEFINED : getImage(0, 0).getDataType_();
    }
}
