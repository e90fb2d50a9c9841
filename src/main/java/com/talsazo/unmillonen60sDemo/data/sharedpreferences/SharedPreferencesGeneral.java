/*
 * Typed get and set pairs over one private preferences file, with one key per setting. Each getter
 * gives a default for a missing key. Each setter writes with apply, so later reads see the value
 * at once while the disk write happens in the background.
 */
package com.talsazo.unmillonen60sDemo.data.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings and the state of the prompts.
 */
public class SharedPreferencesGeneral {
    /**
     * File name; renaming it or any key below makes existing installs read the defaults.
     */
    private static final String PREFERENCES = "general";
    private static final String LANGUAGE = "language";
    private static final String QUESTION_VERSION = "question_version";
    private static final String SOUND_ENABLED = "sound_enabled";
    private static final String NO_ADS_BOUGHT = "no_ads_bought";
    private static final String RATING_DONE = "rating_done";
    private static final String RATING_LAST_DIALOG = "rating_last_dialog";
    private static final String WALL_DIALOG = "wall_dialog";
    private static final String WALL_LAST_DIALOG = "wall_last_dialog";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getLanguage(Context context) {
        // Null until setLanguage has run.
        return get(context).getString(LANGUAGE, null);
    }

    public static void setLanguage(Context context, String language) {
        get(context).edit().putString(LANGUAGE, language).apply();
    }

    public static int getQuestionVersion(Context context) {
        // 0 on a fresh install, which is below DBDataLoader.QUESTION_VERSION and so triggers the
        // first data load.
        return get(context).getInt(QUESTION_VERSION, 0);
    }

    public static void setQuestionVersion(Context context, int version) {
        get(context).edit().putInt(QUESTION_VERSION, version).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        // Sound stays on until it is turned off.
        return get(context).getBoolean(SOUND_ENABLED, true);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        get(context).edit().putBoolean(SOUND_ENABLED, enabled).apply();
    }

    public static boolean isNoAdsBought(Context context) {
        // False until setNoAdsBought stores true.
        return get(context).getBoolean(NO_ADS_BOUGHT, false);
    }

    public static void setNoAdsBought(Context context, boolean bought) {
        get(context).edit().putBoolean(NO_ADS_BOUGHT, bought).apply();
    }

    public static boolean getRatingDone(Context context) {
        return get(context).getBoolean(RATING_DONE, false);
    }

    public static void setRatingDone(Context context, boolean done) {
        get(context).edit().putBoolean(RATING_DONE, done).apply();
    }

    public static long getRatingLastDialog(Context context) {
        // 0 when no time has been stored yet.
        return get(context).getLong(RATING_LAST_DIALOG, 0);
    }

    public static void setRatingLastDialog(Context context, long millis) {
        get(context).edit().putLong(RATING_LAST_DIALOG, millis).apply();
    }

    public static int getWallDialog(Context context) {
        // A counter that changes only through setWallDialog; 0 when unset.
        return get(context).getInt(WALL_DIALOG, 0);
    }

    public static void setWallDialog(Context context, int count) {
        get(context).edit().putInt(WALL_DIALOG, count).apply();
    }

    public static long getWallLastDialog(Context context) {
        return get(context).getLong(WALL_LAST_DIALOG, 0);
    }

    public static void setWallLastDialog(Context context, long millis) {
        get(context).edit().putLong(WALL_LAST_DIALOG, millis).apply();
    }
}
