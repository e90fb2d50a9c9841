package com.talsazo.unmillonen60sDemo.data.model;

/**
 * The local player and its counters. The id is the creation time in milliseconds.
 */
public class User {
    /**
     * Also sent as userId; the day rankings group players by the day this falls on.
     */
    public long id;
    public String nick;
    public long money_won;
    public long money_played;
    public int steps_won;
    public int steps_played;
    public int questions_won;
    public int questions_played;
    public int diamonds;
    public int installVersion;

    public User(long id, int installVersion) {
        this.id = id;
        this.installVersion = installVersion;
    }

    /**
     * The id already is a timestamp, so it is returned unchanged.
     */
    public static long getIdAsTimestamp(long id) {
        return id;
    }
}
