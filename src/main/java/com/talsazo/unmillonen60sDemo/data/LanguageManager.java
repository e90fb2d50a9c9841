/*
 * Chooses formats and resources from JuegoDelMillonApplication.LANGUAGE: Spanish when it equals
 * "es", US English for any other value, including null.
 */
package com.talsazo.unmillonen60sDemo.data;

import com.talsazo.unmillonen60sDemo.JuegoDelMillonApplication;
import com.talsazo.unmillonen60sDemo.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Date;
import java.util.Locale;

/**
 * Money, question-type titles and dates in the language of the questions.
 */
public class LanguageManager {

    private static boolean isSpanish() {
        // The comparison starts from the literal, so a null LANGUAGE gives false instead of
        // throwing.
        return "es".equals(JuegoDelMillonApplication.LANGUAGE);
    }

    public static Format getCurrencyFormat() {
        if (isSpanish()) {
            // Spanish amounts use Spain's grouping symbol and a trailing euro sign, so 1000000
            // becomes "1.000.000 €"; the English pattern gives "$1,000,000".
            return new DecimalFormat("#,##0 \u20AC", DecimalFormatSymbols.getInstance(new Locale("es", "ES")));
        }
        return new DecimalFormat("$#,##0", DecimalFormatSymbols.getInstance(Locale.US));
    }

    public static int getStringArrayTypes() {
        return isSpanish() ? R.array.question_types_es : R.array.question_types_en;
    }

    public static String getShortDate(long millis) {
        Locale locale = isSpanish() ? new Locale("es", "ES") : Locale.US;
        return DateFormat.getDateInstance(DateFormat.SHORT, locale).format(new Date(millis));
    }
}
