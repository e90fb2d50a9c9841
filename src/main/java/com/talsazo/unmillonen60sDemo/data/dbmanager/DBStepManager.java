/*
 * Queries and updates the step table through the content provider. getCount counts rows. The two
 * update methods read one step by id, write larger counters back and skip unknown ids; a pass also
 * changes the state of the rows that list this step as a previous one.
 */
package com.talsazo.unmillonen60sDemo.data.dbmanager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbStep;

/**
 * Reads and updates the steps through JuegoDelMillonProvider.
 */
public class DBStepManager {

    public static int getCount(Context context) {
        // Only the id column is requested, because only the row count is used; a null cursor
        // counts as zero.
        Cursor cursor = context.getContentResolver().query(DbStep.CONTENT_URI, new String[]{DbStep.Columns.ID.getName()}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static Step getStep(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, DbStep.PROJECTION, null, null, null);
        try {
            // Maps the first row only; finally closes the cursor even when mapping throws.
            return cursor.moveToFirst() ? Step.toObject(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public static void addStepAttempts(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(DbStep.CONTENT_URI, id);
        Step step = getStep(context, uri);
        if (step == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only the attempts column is written, so all other columns keep their stored values.
        values.put(DbStep.Columns.ATTEMPTS.getName(), step.attempts + 1);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Counts the pass, keeps the best gain and opens every step that names this one as a previous
     * step.
     */
    public static void addStepPassed(Context context, long id, int money) {
        Uri uri = ContentUris.withAppendedId(DbStep.CONTENT_URI, id);
        Step step = getStep(context, uri);
        if (step == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(DbStep.Columns.PASSED.getName(), step.passed + 1);
        // Gain keeps the best result: with 20000 stored, a new 15000 leaves 20000 and a new 30000
        // replaces it.
        values.put(DbStep.Columns.GAIN.getName(), Math.max(step.gain, money));
        context.getContentResolver().update(uri, values, null, null);

        ContentValues open = new ContentValues();
        open.put(DbStep.Columns.STATE.getName(), 1);
        String stepId = String.valueOf(id);
        // A single update over the whole table sets state to 1 on each row whose idprevious1 to
        // idprevious4 holds this id. The id is bound four times, once for each placeholder, and
        // rows already at 1 are rewritten unchanged.
        context.getContentResolver().update(DbStep.CONTENT_URI, open,
                DbStep.Columns.IDPREVIOUS1.getName() + " = ? OR " + DbStep.Columns.IDPREVIOUS2.getName() + " = ? OR "
                        + DbStep.Columns.IDPREVIOUS3.getName() + " = ? OR " + DbStep.Columns.IDPREVIOUS4.getName() + " = ?",
                new String[]{stepId, stepId, stepId, stepId});
    }
}
