package com.jaltetix.reader.tileView.geom;

/**
 * A set of scaling helpers that work with ints, rounding outputs to the nearest int in the process.
 */
public class FloatMathHelper {
    /**
     * Scales {@code subject} by {@code factor}, returning the nearest integer to the result.
     */
    public static int scale(int subject, float factor) {
        // Adding 0.5 before the cast rounds to nearest for non-negative results, e.g. 3 * 1.5f =
        // 4.5 gives 5.
        return (int) ((subject * factor) + 0.5);
    }

    /**
     * Divides {@code subject} by {@code factor}, returning the nearest integer to the result.
     */
    public static int unscale(int subject, float factor) {
        return (int) ((subject / factor) + 0.5);
    }
}
