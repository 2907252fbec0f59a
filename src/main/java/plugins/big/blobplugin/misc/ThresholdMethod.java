package plugins.big.blobplugin.misc;

/**
 * Methods for choosing the binarization threshold.
 */
public enum ThresholdMethod {
    /**
     * Declaration order fixes ordinal() and values() order.
     */
    Manual,
    KMean;
}
