/*
 * Checks the content provider and the two DB managers against the database the app seeds under
 * Robolectric. The first test inserts, updates and deletes question rows and deletes a step, all
 * through the resolver. The other two call the step and question managers several times and read
 * the rows back with TestUtil to see how attempts, passes and money add up. Robolectric gives each
 * test a fresh application, so rows written in one test are not seen in another.
 */
package com.talsazo.unmillonen60sDemo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.talsazo.unmillonen60sDemo.TestUtil;
import com.talsazo.unmillonen60sDemo.data.dbmanager.DBQuestionManager;
import com.talsazo.unmillonen60sDemo.data.dbmanager.DBStepManager;
import com.talsazo.unmillonen60sDemo.data.model.Question;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbQuestion;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Resolver of the application that Robolectric creates for each test.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a whole question row: every non-text column gets 0 so none is missing, then the id
     * and question text are written over those values; a null text is kept as null in the values.
     */
    private static ContentValues questionRow(long id, String text) {
        ContentValues values = new ContentValues();
        for (DbQuestion.Columns column : DbQuestion.Columns.values()) {
            // Only columns whose declared type is not "text" get a zero; the text columns stay
            // absent unless set below.
            if (!column.getType().equals("text")) {
                values.put(column.getName(), 0);
            }
        }
        values.put(DbQuestion.Columns.ID.getName(), id);
        values.put(DbQuestion.Columns.QUESTION.getName(), text);
        return values;
    }

    @Test
    public void providerServesBothTables() {
        // Both rows are accepted even though row 901 has a null question; the next line expects
        // that question to read back as an empty string.
        assertEquals(2, resolver.bulkInsert(DbQuestion.CONTENT_URI, new ContentValues[]{questionRow(900, "A?"), questionRow(901, null)}));
        assertEquals("", TestUtil.question(RuntimeEnvironment.getApplication(), 901).question);
        // Insert returns the item uri, and its last segment is the id given in the values.
        Uri inserted = resolver.insert(DbQuestion.CONTENT_URI, questionRow(902, "B?"));
        assertEquals(902, ContentUris.parseId(inserted));

        ContentValues update = new ContentValues();
        update.put(DbQuestion.Columns.QUESTION.getName(), "C?");
        // An update on an item uri touches only that row, so it reports 1.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(DbQuestion.CONTENT_URI, 900), update, null, null));
        assertEquals("C?", TestUtil.question(RuntimeEnvironment.getApplication(), 900).question);
        // A selection narrows a single-row uri further.
        assertEquals(0, resolver.update(ContentUris.withAppendedId(DbQuestion.CONTENT_URI, 900), update, "type = ?", new String[]{"3"}));
        // Removes the three rows added above (900, 901, 902); the count of 3 holds only while no
        // seeded question has an id of 900 or more.
        assertEquals(3, resolver.delete(DbQuestion.CONTENT_URI, "_id >= ?", new String[]{"900"}));
        assertNull(TestUtil.question(RuntimeEnvironment.getApplication(), 900));

        Uri step = ContentUris.withAppendedId(DbStep.CONTENT_URI, 3);
        // An item uri reports the provider's single-row MIME type.
        assertEquals(DbStep.TYPE_ELEM_TYPE, resolver.getType(step));
        assertEquals(1, resolver.delete(step, null, null));
        // The delete of step 3 removed one row, leaving 15 in the step table.
        assertEquals(15, DBStepManager.getCount(RuntimeEnvironment.getApplication()));
        // A path the provider does not match makes query throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                Uri.withAppendedPath(JuegoDelMillonContent.CONTENT_URI, "other"), null, null, null, null));
    }

    @Test
    public void stepPassesKeepTheBestGainAndOpenTheStepsAfter() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Two attempts and two passes of step 0, the second pass with the smaller gain; the
        // assertions expect the stored gain to stay at the best one, 5000, rather than the last
        // (3000) or the sum (8000).
        DBStepManager.addStepAttempts(context, 0);
        DBStepManager.addStepAttempts(context, 0);
        DBStepManager.addStepPassed(context, 0, 5000);
        DBStepManager.addStepPassed(context, 0, 3000);
        Step step = TestUtil.step(context, 0);
        assertEquals(2, step.attempts);
        assertEquals(2, step.passed);
        assertEquals(5000, step.gain);
        // Passing step 0 sets state 1 on step 2 while steps 3 and 5 stay at 0, so the step that
        // opens is not simply the next id.
        assertEquals(1, TestUtil.step(context, 2).state);
        assertEquals(0, TestUtil.step(context, 5).state);
        assertEquals(0, TestUtil.step(context, 3).state);
    }

    @Test
    public void questionCountsKeepTheMoney() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Attempts add their money to moneyplayed, 10000 + 4000 = 14000, and count once each; the
        // pass adds its 4000 to moneywon and counts one pass.
        DBQuestionManager.addQuestionAttempts(context, 70, 10000);
        DBQuestionManager.addQuestionAttempts(context, 70, 4000);
        DBQuestionManager.addQuestionPassed(context, 70, 4000);
        Question question = TestUtil.question(RuntimeEnvironment.getApplication(), 70);
        assertEquals(2, question.attempts);
        assertEquals(14000, question.moneyplayed);
        assertEquals(1, question.passed);
        assertEquals(4000, question.moneywon);
    }
}
