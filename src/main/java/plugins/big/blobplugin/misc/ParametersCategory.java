/*
 * Names three parameter groups; declaration order fixes ordinal() and values().
 */
package plugins.big.blobplugin.misc;

public enum ParametersCategory {
    Global,
    Binarization,
    Optimization;
}
