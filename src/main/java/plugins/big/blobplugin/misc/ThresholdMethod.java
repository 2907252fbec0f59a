package plugins.big.blobplugin.misc;

/**
 * Methods for choosing the binarization threshold. Declaration order fixes ordinal() and values()
 * order.
 */
public enum ThresholdMethod {
    Manual,
    KMean;
}
