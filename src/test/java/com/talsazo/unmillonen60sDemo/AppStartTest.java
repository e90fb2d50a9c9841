/*
 * Robolectric tests of what the application sets up when it starts: the chosen language, the steps
 * and questions loaded into the database, the stored user and the default font. Each test reads
 * through the app's content provider and preference helpers. The third test removes the stored
 * language and runs onCreate again to see what a second start decides.
 */
package com.talsazo.unmillonen60sDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.widget.TextView;

import com.talsazo.unmillonen60sDemo.activity.HomeActivity;
import com.talsazo.unmillonen60sDemo.data.dbmanager.DBStepManager;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbQuestion;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesGeneral;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.github.inflationx.calligraphy3.TypefaceUtils;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static int questionCount(Application app) {
        // A null projection and selection count every question row, and try-with-resources closes
        // the cursor.
        try (Cursor cursor = app.getContentResolver().query(DbQuestion.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void freshInstallTakesTheDeviceLanguageAndLoadsEnglishLevels() {
        Application app = RuntimeEnvironment.getApplication();
        // The default test locale is English, so a fresh install takes en.
        assertEquals("en", JuegoDelMillonApplication.LANGUAGE);
        assertEquals("en", SharedPreferencesGeneral.getLanguage(app));
        assertEquals(16, DBStepManager.getCount(app));
        assertEquals(32, questionCount(app));
        assertEquals(0, TestUtil.question(app, 1).level);
        assertEquals(50, TestUtil.question(app, 70).level);
        assertEquals(100, TestUtil.question(app, 161).level);
        User user = SharedPreferencesUser.getUser(app);
        assertEquals(BuildConfig.VERSION_CODE, user.installVersion);
        // Asserts that the user id is a millisecond timestamp less than a minute old, that is,
        // created by this start.
        assertTrue(System.currentTimeMillis() - user.id < 60000);

        // The default font reaches the views.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView money = home.findViewById(R.id.textViewHomeMoneyWon);
        // assertSame expects the very same Typeface instance that TypefaceUtils returns for that
        // font path.
        assertSame(TypefaceUtils.load(home.getAssets(), "fonts/Artifika-Regular.ttf"), money.getTypeface());
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void spanishDeviceGetsSpanishQuestions() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("es", JuegoDelMillonApplication.LANGUAGE);
        assertEquals(32, questionCount(app));
        assertTrue(TestUtil.question(app, 1).question.startsWith("¿"));
        assertEquals(100, TestUtil.question(app, 32).level);
    }

    @Test
    public void questionsLoadedBeforeMeanSpanishAndAreNotLoadedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        long userId = SharedPreferencesUser.getUser(app).id;
        // Removing only the language key keeps the questions already in the database. The restart
        // must then settle on Spanish without reloading questions and must keep the same user.
        app.getSharedPreferences("general", 0).edit().remove("language").commit();
        ((JuegoDelMillonApplication) app).onCreate();
        assertEquals("es", JuegoDelMillonApplication.LANGUAGE);
        assertEquals("es", SharedPreferencesGeneral.getLanguage(app));
        assertEquals(32, questionCount(app));
        assertNotNull(TestUtil.question(app, 70));
        // An unchanged id shows the stored user was not recreated on the second start.
        assertEquals(userId, SharedPreferencesUser.getUser(app).id);
    }
}
