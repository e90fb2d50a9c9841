/*
 * Runs once per process start: picks and stores the language, reports language facts to analytics,
 * loads database data if needed, and creates the stored user on first launch. It then sets the
 * default font for views inflated through ViewPump and turns on local persistence for the Firebase
 * database. The static fields, including numSteps, are shared process-wide.
 */
package com.talsazo.unmillonen60sDemo;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;
import com.talsazo.unmillonen60sDemo.data.dbmanager.DBDataLoader;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesGeneral;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;
import com.talsazo.unmillonen60sDemo.utils.Logg;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Locale;

public class JuegoDelMillonApplication extends Application {
    public static long USER_ID = 0;
    public static String LANGUAGE;
    public static String USER_STATUS = "FREE";
    AnalyticsManager analyticsManager;
    /**
     * Zero until setNumSteps is called, so isStepsV2 reports false before then.
     */
    private static int numSteps = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        this.analyticsManager = new AnalyticsManager();
        AnalyticsManager.initialize(this);

        LANGUAGE = SharedPreferencesGeneral.getLanguage(this);
        // With no saved language, a nonzero stored question version selects Spanish; otherwise the
        // device language is taken. It is then saved, so this branch runs only while nothing is
        // stored.
        if (LANGUAGE == null) {
            if (SharedPreferencesGeneral.getQuestionVersion(this) != 0) {
                LANGUAGE = "es";
            } else {
                LANGUAGE = Locale.getDefault().getLanguage();
            }
            SharedPreferencesGeneral.setLanguage(this, LANGUAGE);
            AnalyticsManager.languageNewUser(LANGUAGE);
        } else {
            // Any exception here is swallowed, so the analytics comparison cannot stop startup.
            try {
                String deviceLanguage = Locale.getDefault().getLanguage();
                if (!LANGUAGE.equals(deviceLanguage)) {
                    AnalyticsManager.languageDifferent(LANGUAGE, deviceLanguage);
                }
            } catch (Exception ignored) {
            }
        }
        Logg.d("Application", "Language: " + LANGUAGE);

        DBDataLoader.loadIfNeeded(this);
        // The user is created only when none is stored, so its creation time and version code stay
        // those of the first launch.
        if (SharedPreferencesUser.getUser(this) == null) {
            SharedPreferencesUser.setUser(this, new User(System.currentTimeMillis(), BuildConfig.VERSION_CODE));
        }

        // Views inflated through ViewPump use this font as default unless they set the fontPath
        // attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Artifika-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        //Persistencia local de la BBDD
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }

    /**
     * True only above 100 steps: 101 gives true, 100 gives false.
     */
    public static boolean isStepsV2() {
        return (numSteps>100);
    }
    public static void setNumSteps(int numSteps) {
        JuegoDelMillonApplication.numSteps = numSteps;
    }
    public static int getNumSteps() {
        return numSteps;
    }
}
