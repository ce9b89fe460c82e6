/*
 * Helpers that test and convert numeric strings, falling back to false or 0.0 instead of throwing.
 */
package com.cytavel.allpay.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

public class NumberUtils {

    public static boolean isNumeric(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }

        // Accepts an optional leading minus, digits, and an optional fraction: "-3.5" and "42"
        // match, but "+3", ".5", "3." and "1e5" do not.
        return string.matches("-[0-9]+(\\.[0-9]+)?|[0-9]+(\\.[0-9]+)?");
    }

    /**
     * Anything isNumeric rejects, such as "abc" or "1e5", yields 0.0.
     */
    public static double toDoubleOrZero(String string) {
        if (NumberUtils.isNumeric(string)) {
            return Double.parseDouble(string);
        }
        return 0.0;
    }

    public static boolean isPositive(String numStr) {
        if (TextUtils.isEmpty(numStr)) {
            return false;
        }
        try {
            // BigDecimal also accepts forms the regex rejects, such as "1e3" or "+2"; text like
            // "abc" throws NumberFormatException, which is caught so the method returns false.
            BigDecimal bigDecimal = new BigDecimal(numStr);
            BigDecimal compareValue = new BigDecimal("0");
            // Strictly greater than zero, so "0" and "0.00" return false.
            return (bigDecimal.compareTo(compareValue) > 0);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return false;
    }

}
