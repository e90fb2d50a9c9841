/*
 * Stores the local User as one Gson JSON string in the private "user" preferences file. Each add
 * method loads the user, changes its counters in memory and writes the whole object back with a
 * synchronous commit.
 */
package com.talsazo.unmillonen60sDemo.data.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talsazo.unmillonen60sDemo.data.model.User;

/**
 * Keeps the local player as JSON in preferences.
 */
public class SharedPreferencesUser {
    private static final String PREFERENCES = "user";
    private static final String USER = "user";
    private static final Gson GSON = new Gson();

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null when no user is stored yet.
     */
    public static User getUser(Context context) {
        String json = get(context).getString(USER, null);
        return json == null ? null : GSON.fromJson(json, User.class);
    }

    /**
     * commit writes before returning and reports whether the write succeeded.
     */
    public static boolean setUser(Context context, User user) {
        return get(context).edit().putString(USER, GSON.toJson(user)).commit();
    }

    /**
     * The first question of a step: one step and one question played with the step's money.
     */
    public static void addMoneyStepQuestionPlayed(Context context, int money) {
        // A user must already be stored: otherwise getUser returns null and the next line throws a
        // NullPointerException.
        User user = getUser(context);
        user.money_played += money;
        user.steps_played++;
        user.questions_played++;
        setUser(context, user);
    }

    public static void addQuestionPlayed(Context context) {
        User user = getUser(context);
        user.questions_played++;
        setUser(context, user);
    }

    public static void addQuestionWon(Context context) {
        User user = getUser(context);
        user.questions_won++;
        setUser(context, user);
    }

    /**
     * Counts one won step and adds its money: steps_won 2 and money_won 10000 with money 50000
     * become 3 and 60000.
     */
    public static void addStepWonAndMoney(Context context, int money) {
        User user = getUser(context);
        user.steps_won++;
        user.money_won += money;
        setUser(context, user);
    }
}
