package com.talsazo.unmillonen60sDemo.firebase;

/**
 * A player as stored in the online database.
 */
public class FirebaseUser {
    /**
     * Money totals are long while step and question counts are int; each won value sits beside its
     * played one.
     */
    public long userId;
    public String nick;
    public long moneyWon;
    public long moneyPlayed;
    public int stepsWon;
    public int stepsPlayed;
    public int questionsWon;
    public int questionsPlayed;
}
