/*
 * Rounds doubles half-up to a given number of decimal places through BigDecimal: roundDouble(2.25,
 * 1) gives 2.3.
 */
package com.bridavo.xjz.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /**
     * 四舍五入保留 scale 位小数，例如 roundDouble(5.24288, 1) 得 5.2
     */
    public static double roundDouble(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
