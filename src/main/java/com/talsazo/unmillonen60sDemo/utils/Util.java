package com.talsazo.unmillonen60sDemo.utils;

import android.content.Context;

import java.util.Random;

public class Util {
    private static final Random RANDOM = new Random();

    public static float convertDpToPixel(float dp, Context context) {
        // Example: 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int getRamdon(int min, int max) {
        // Example: min 1 and max 6 give 1 to 6. If max is below min, the bound is 0 or less and
        // nextInt throws.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
