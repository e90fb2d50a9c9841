/*
 * Adds to the per-question statistics in the question table through the content provider. Each
 * public method reads the row by id, adds to the stored values and writes them back, and does
 * nothing when no row has that id.
 */
package com.talsazo.unmillonen60sDemo.data.dbmanager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talsazo.unmillonen60sDemo.data.model.Question;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbQuestion;

/**
 * Counts attempts and passes of the questions, and the money played and won on them, through
 * JuegoDelMillonProvider.
 */
public class DBQuestionManager {

    private static Question getQuestion(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, DbQuestion.PROJECTION, null, null, null);
        try {
            // Only the first row is mapped; finally closes the cursor even when mapping throws.
            return cursor.moveToFirst() ? Question.toObject(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts one attempt and adds the money staked: attempts 2 and moneyplayed 5000 with money
     * 1000 become 3 and 6000.
     */
    public static void addQuestionAttempts(Context context, long id, int money) {
        Uri uri = ContentUris.withAppendedId(DbQuestion.CONTENT_URI, id);
        Question question = getQuestion(context, uri);
        if (question == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(DbQuestion.Columns.ATTEMPTS.getName(), question.attempts + 1);
        values.put(DbQuestion.Columns.MONEYPLAYED.getName(), question.moneyplayed + money);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Same read-add-write pattern for a pass: passed goes up by one and money is added to
     * moneywon.
     */
    public static void addQuestionPassed(Context context, long id, int money) {
        Uri uri = ContentUris.withAppendedId(DbQuestion.CONTENT_URI, id);
        Question question = getQuestion(context, uri);
        if (question == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(DbQuestion.Columns.PASSED.getName(), question.passed + 1);
        values.put(DbQuestion.Columns.MONEYWON.getName(), question.moneywon + money);
        context.getContentResolver().update(uri, values, null, null);
    }
}
