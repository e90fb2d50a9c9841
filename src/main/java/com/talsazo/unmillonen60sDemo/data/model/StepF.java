package com.talsazo.unmillonen60sDemo.data.model;

import com.talsazo.unmillonen60sDemo.R;

/**
 * Fixed tables of the steps: per level the money played, the size of one bill and its image; per
 * question type the colour of its cells. MONEY_LEVEL / BET_LEVEL stays at 40 bills or fewer.
 */
public class StepF {
    /**
     * Indexed by level 0 to 4; getMoneyLevel throws ArrayIndexOutOfBoundsException outside that
     * range.
     */
    public static final int[] MONEY_LEVEL = {10000, 50000, 100000, 500000, 1000000};
    /**
     * Level 0 gives 10000 / 1000 = 10 bills; level 4 gives 1000000 / 25000 = 40.
     */
    public static final int[] BET_LEVEL = {1000, 2500, 5000, 25000, 25000};
    public static final int[] DRAWABLE_ID_LEVEL_R = {R.drawable.bill_level0, R.drawable.bill_level1,
            R.drawable.bill_level2, R.drawable.bill_level3, R.drawable.bill_level4};
    public static final int[] COLOR_TYPE = {0xFF1E88E5, 0xFF43A047, 0xFF8E24AA, 0xFFF4511E};

    public static int getMoneyLevel(int level) {
        return MONEY_LEVEL[level];
    }
}
