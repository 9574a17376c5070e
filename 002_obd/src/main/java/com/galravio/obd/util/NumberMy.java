/*
 * Formats a whole number with two decimals using default-locale symbols, e.g. 5 becomes 5.00.
 */
package com.galravio.obd.util;

import java.text.DecimalFormat;

public class NumberMy {

    /**
     * 金额格式,保留两位小数
     */
    public static String toMoney(long value) {
        return new DecimalFormat("0.00").format(value);
    }
}
