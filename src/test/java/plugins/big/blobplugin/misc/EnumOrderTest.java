/*
 * Pins the declared order of ParametersCategory, TargetBrightness and ThresholdMethod by comparing
 * each values() with a fixed array, so any reordering, inserted or removed constant makes the test
 * fail.
 */
package plugins.big.blobplugin.misc;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EnumOrderTest {
    @Test
    public void enumsKeepDeclaredOrder() {
        assertArrayEquals(new ParametersCategory[] { ParametersCategory.Global,
                ParametersCategory.Binarization, ParametersCategory.Optimization },
                ParametersCategory.values());
        assertArrayEquals(new TargetBrightness[] { TargetBrightness.Dark, TargetBrightness.Bright },
                TargetBrightness.values());
        assertArrayEquals(new ThresholdMethod[] { ThresholdMethod.Manual, ThresholdMethod.KMean },
                ThresholdMethod.values());
    }
}
