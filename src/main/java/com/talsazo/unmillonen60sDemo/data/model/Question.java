/*
 * Holds one question row. toObject fills it from a Cursor, and DBDataLoader fills it from JSON
 * with Gson and then copies it into ContentValues.
 */
package com.talsazo.unmillonen60sDemo.data.model;

import android.database.Cursor;

import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbQuestion;

/**
 * One question: a row of dbQuestion. solution is the number (1 to 4) of the right answer.
 */
public class Question {
    /**
     * Row id; for English questions it is also the number LevelManager turns into a level.
     */
    public int id;
    public int level;
    public int type;
    /**
     * attempts, passed, moneyplayed and moneywon are running counters that DBQuestionManager
     * increases; loading sets them to zero.
     */
    public int attempts;
    public int passed;
    public int moneyplayed;
    public int moneywon;
    public String question;
    public String answer1;
    public String answer2;
    public String answer3;
    public String answer4;
    public int solution;

    /**
     * Finds each column by name with getColumnIndexOrThrow, so the cursor must include all
     * thirteen columns or an IllegalArgumentException is thrown. It reads the current row without
     * moving the cursor.
     */
    public static Question toObject(Cursor cursor) {
        Question question = new Question();
        question.id = cursor.getInt(cursor.getColumnIndexOrThrow(DbQuestion.Columns.ID.getName()));
        question.level = cursor.getInt(cursor.getColumnIndexOrThrow(DbQuestion.Columns.LEVEL.getName()));
        question.type = cursor.getInt(cursor.getColumnIndexOrThrow(DbQuestion.Columns.TYPE.getName()));
        question.attempts = cursor.getInt(cursor.getColumnIndexOrThrow(DbQuestion.Columns.ATTEMPTS.getName()));
        question.passed = cursor.getInt(cursor.getColumnIndexOrThrow(DbQuestion.Columns.PASSED.getName()));
        question.moneyplayed = cursor.getInt(cursor.getColumnIndexOrThrow(DbQuestion.Columns.MONEYPLAYED.getName()));
        question.moneywon = cursor.getInt(cursor.getColumnIndexOrThrow(DbQuestion.Columns.MONEYWON.getName()));
        question.question = cursor.getString(cursor.getColumnIndexOrThrow(DbQuestion.Columns.QUESTION.getName()));
        question.answer1 = cursor.getString(cursor.getColumnIndexOrThrow(DbQuestion.Columns.ANSWER1.getName()));
        question.answer2 = cursor.getString(cursor.getColumnIndexOrThrow(DbQuestion.Columns.ANSWER2.getName()));
        question.answer3 = cursor.getString(cursor.getColumnIndexOrThrow(DbQuestion.Columns.ANSWER3.getName()));
        question.answer4 = cursor.getString(cursor.getColumnIndexOrThrow(DbQuestion.Columns.ANSWER4.getName()));
        question.solution = cursor.getInt(cursor.getColumnIndexOrThrow(DbQuestion.Columns.SOLUTION.getName()));
        return question;
    }
}
