/*
 * Formats numbers for display: as counts in units of ten thousand with a "W" suffix, or with a
 * fixed number of decimal places.
 */
package com.obvobex.core.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberUtil {

    /**
     * Below 10000 it rounds toward negative infinity to a whole number, so 9999.9 gives "9999" and
     * -3.5 gives "-4". From 10000 up it divides by 10000 to two places and trims trailing zeros:
     * 12345 gives "1.23W", 15000 gives "1.5W" and 20000 gives "2W".
     */
    public static String getTenThousandOfANumber(double number) {
        try {
            if (number < 10000) {
                return new BigDecimal(Double.toString(number)).setScale(0, BigDecimal.ROUND_FLOOR).toPlainString();
            }
            DecimalFormat df = new DecimalFormat("0.00");
            String val = df.format(number / 10000.0);
            // Relies on "." as the decimal separator. In a locale that uses a comma, arr has one
            // element, arr[1] throws, and the raw double text is returned.
            String[] arr = val.split("\\.");
            if ("00".equals(arr[1])) {
                return arr[0] + "W";
            }
            if ('0' == arr[1].charAt(1)) {
                return arr[0] + "." + arr[1].charAt(0) + "W";
            }
            return val + "W";
        } catch (Exception e) {
            // nothing
        }
        return "" + number;
    }

    /**
     * Uses the pattern "0." plus digits zeros, e.g. digits 2 turns 3.14159 into "3.14" and 3 into
     * "3.00"; digits 0 uses "0" and gives "3". The fallback format does not pad zeros.
     */
    public static String toFixed(double number, int digits) {
        String result;
        try {
            StringBuilder pattern = new StringBuilder(digits > 0 ? "0." : "0");
            for (int i = 0; i < digits; i++) {
                pattern.append("0");
            }
            DecimalFormat df = new DecimalFormat(pattern.toString());
            result = df.format(number);
        } catch (Exception e) {
            // Fallback with the locale's number format, which may add grouping, for example
            // 12345.678 with 2 digits giving "12,345.68".
            try {
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMaximumFractionDigits(digits);
                result = format.format(number);
            } catch (Exception ex) {
                result = "" + number;
            }
        }
        return result;
    }
}
