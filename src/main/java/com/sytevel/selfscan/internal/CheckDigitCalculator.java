/*
 * Computes a modulo-10 check digit character from the digits just left of a position, weighting 3
 * and 1 alternately, stopping at a non-digit or after maxchars digits.
 */
package com.sytevel.selfscan.internal;

public class CheckDigitCalculator {
    public static char computeCheckDigit(String s, int position, int maxchars) {
        int weight = 3;
        int sum = 0;

        // Weights alternate 3, 1, 3, ... starting from the digit left of the check digit
        for (int i = position - 1; i >= 0 && position - i <= maxchars; i--) {
            char c = s.charAt(i);
            if (!Character.isDigit(c))
                break;
            sum += (c - 48) * weight;
            weight = (3 + 1) - weight;
        }

        // Digits '12' before position 2 give 2*3+1*1=7, so the result is '3'; a multiple of ten
        // gives '0'.
        int remainder = (sum % 10 != 0) ? 10 - (sum % 10) : 0;

        return (char) (remainder + 48);
    }
}
