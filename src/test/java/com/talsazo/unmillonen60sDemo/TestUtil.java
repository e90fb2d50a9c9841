/*
 * Shared helpers for the Robolectric tests. waitUntil polls a condition while real time passes and
 * drains the paused main looper. step and question read one row by id through the content resolver
 * into model objects. cell digs one home-map cell out of the grid's nested view groups, and
 * startQuiz builds and sets up the quiz screen from an intent the home screen started. The quiz
 * tests chain them: cell gives the view to tap, startQuiz launches the screen that tap asked for,
 * and waitUntil lets its timers fire.
 */
package com.talsazo.unmillonen60sDemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.data.model.Question;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbQuestion;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbStep;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import android.content.ContentUris;
import android.database.Cursor;

/**
 * Helpers of the tests: the quiz's timers run in real time, so waiting lets them post to the main
 * looper and runs what they posted.
 */
public final class TestUtil {
    private TestUtil() {
    }

    /**
     * The condition is checked before the deadline, so one that is already true returns at once
     * even with a zero timeout. Each round costs about 20 ms of sleep plus 20 ms of looper time,
     * and a condition that never turns true fails the test once timeoutMillis of wall-clock time
     * has passed.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The real sleep lets timers that run on wall-clock time come due; the interrupt
                // is rethrown unchecked so callers need no throws clause.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Advances the paused main looper's clock and runs each task due in that window, which
            // is how the timers' posts reach the views.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Queries the provider's item uri for this id; try-with-resources closes the cursor once the
     * row is copied into a Step.
     */
    public static Step step(Context context, long id) {
        try (Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(DbStep.CONTENT_URI, id),
                DbStep.PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            return Step.toObject(cursor);
        }
    }

    /**
     * Same lookup for a question, but it returns null when no row matches; DataLayerTest relies on
     * that after deleting rows.
     */
    public static Question question(Context context, long id) {
        try (Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(DbQuestion.CONTENT_URI, id),
                DbQuestion.PROJECTION, null, null, null)) {
            return cursor.moveToFirst() ? Question.toObject(cursor) : null;
        }
    }

    /** The home map's cell of an adapter position: column position / 4, row position % 4. */
    public static View cell(Activity home, int position) {
        // The grid's first child is a scroll container, whose first child's first child holds one
        // group per column; for example, position 6 lands in column 1, row 2.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) home.findViewById(R.id.gridview)).getChildAt(0);
        ViewGroup columns = (ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        return ((ViewGroup) columns.getChildAt(position / 4)).getChildAt(position % 4);
    }

    /**
     * setup drives create, start, post-create, resume and visible, so the returned activity is
     * already on screen.
     */
    public static ActivityController<QuizActivity> startQuiz(Intent intent) {
        return Robolectric.buildActivity(QuizActivity.class, intent).setup();
    }
}
