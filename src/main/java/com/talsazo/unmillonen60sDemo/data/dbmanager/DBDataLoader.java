/*
 * Fills the step and question tables from JSON assets through the content provider, once per
 * bundled question version. loadIfNeeded returns early when the stored version already reaches
 * QUESTION_VERSION. Otherwise it parses steps.json and the question file for the language with
 * Gson, turns each object into ContentValues, replaces both tables, and records the new version
 * only after that. An English install takes each question's level from LevelManagerEn instead of
 * from the JSON.
 */
package com.talsazo.unmillonen60sDemo.data.dbmanager;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.talsazo.unmillonen60sDemo.JuegoDelMillonApplication;
import com.talsazo.unmillonen60sDemo.data.model.Question;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbQuestion;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbStep;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesGeneral;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Puts the bundled steps and the questions of the app's language (Spanish, else English) into the
 * database when the stored question version is below the bundled one.
 */
public class DBDataLoader {
    /**
     * Raising this number makes every install with a lower stored version reload both tables on
     * its next call, which resets step progress and question counters.
     */
    public static final int QUESTION_VERSION = 1;

    public static void loadIfNeeded(Context context) {
        // A fresh install reads 0 from preferences, so 0 >= 1 is false and the load runs.
        if (SharedPreferencesGeneral.getQuestionVersion(context) >= QUESTION_VERSION) {
            return;
        }
        Gson gson = new Gson();
        Step[] steps = read(context, gson, "steps.json", Step[].class);
        boolean spanish = "es".equals(JuegoDelMillonApplication.LANGUAGE);
        Question[] questions = read(context, gson, spanish ? "questions_es.json" : "questions_en.json", Question[].class);
        // Null marks Spanish, where the JSON level is kept; English asks LevelManagerEn for a
        // level by question id.
        LevelManager levelManager = spanish ? null : new LevelManagerEn();

        ContentValues[] stepValues = new ContentValues[steps.length];
        for (int i = 0; i < steps.length; i++) {
            Step step = steps[i];
            ContentValues values = new ContentValues();
            // Every step field, including state, passed and attempts, comes from the asset, so a
            // reload puts the map back to the bundled values.
            values.put(DbStep.Columns.ID.getName(), step.id);
            values.put(DbStep.Columns.STATE.getName(), step.state);
            values.put(DbStep.Columns.IDPREVIOUS1.getName(), step.idprevious1);
            values.put(DbStep.Columns.IDPREVIOUS2.getName(), step.idprevious2);
            values.put(DbStep.Columns.IDPREVIOUS3.getName(), step.idprevious3);
            values.put(DbStep.Columns.IDPREVIOUS4.getName(), step.idprevious4);
            values.put(DbStep.Columns.TITLE.getName(), step.title);
            values.put(DbStep.Columns.SUBTITLE.getName(), step.subtitle);
            values.put(DbStep.Columns.COLUMN.getName(), step.column);
            values.put(DbStep.Columns.ROW.getName(), step.row);
            values.put(DbStep.Columns.ROADS.getName(), step.roads);
            values.put(DbStep.Columns.TYPE.getName(), step.type);
            values.put(DbStep.Columns.PASSED.getName(), step.passed);
            values.put(DbStep.Columns.ATTEMPTS.getName(), step.attempts);
            values.put(DbStep.Columns.LEVEL.getName(), step.level);
            values.put(DbStep.Columns.COST.getName(), step.cost);
            values.put(DbStep.Columns.GAIN.getName(), step.gain);
            stepValues[i] = values;
        }
        ContentValues[] questionValues = new ContentValues[questions.length];
        for (int i = 0; i < questions.length; i++) {
            Question question = questions[i];
            ContentValues values = new ContentValues();
            values.put(DbQuestion.Columns.ID.getName(), question.id);
            values.put(DbQuestion.Columns.LEVEL.getName(), levelManager == null ? question.level : levelManager.getLevel(question.id));
            values.put(DbQuestion.Columns.TYPE.getName(), question.type);
            // Play counters start at zero whatever the JSON holds.
            values.put(DbQuestion.Columns.ATTEMPTS.getName(), 0);
            values.put(DbQuestion.Columns.PASSED.getName(), 0);
            values.put(DbQuestion.Columns.MONEYPLAYED.getName(), 0);
            values.put(DbQuestion.Columns.MONEYWON.getName(), 0);
            values.put(DbQuestion.Columns.QUESTION.getName(), question.question);
            values.put(DbQuestion.Columns.ANSWER1.getName(), question.answer1);
            values.put(DbQuestion.Columns.ANSWER2.getName(), question.answer2);
            values.put(DbQuestion.Columns.ANSWER3.getName(), question.answer3);
            values.put(DbQuestion.Columns.ANSWER4.getName(), question.answer4);
            values.put(DbQuestion.Columns.SOLUTION.getName(), question.solution);
            questionValues[i] = values;
        }

        // Each table is emptied before its bulk insert, so only rows from the asset remain
        // afterwards.
        context.getContentResolver().delete(DbStep.CONTENT_URI, null, null);
        context.getContentResolver().bulkInsert(DbStep.CONTENT_URI, stepValues);
        context.getContentResolver().delete(DbQuestion.CONTENT_URI, null, null);
        context.getContentResolver().bulkInsert(DbQuestion.CONTENT_URI, questionValues);
        // Written last, so if reading or inserting throws, the old version stays and the next call
        // tries again.
        SharedPreferencesGeneral.setQuestionVersion(context, QUESTION_VERSION);
    }

    private static <T> T read(Context context, Gson gson, String asset, Class<T> type) {
        // Assets are decoded as UTF-8, and try-with-resources closes the reader. A missing or
        // unreadable asset becomes an IllegalStateException, which stops loadIfNeeded before any
        // table is touched.
        try (Reader reader = new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + asset, e);
        }
    }
}
