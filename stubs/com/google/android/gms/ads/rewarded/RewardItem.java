/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose API artifact is not
 * served here: a plain ad service with no network. Loads succeed; showing reports the ad shown and
 * then dismissed, and a rewarded ad grants its reward (one) before it is dismissed.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
