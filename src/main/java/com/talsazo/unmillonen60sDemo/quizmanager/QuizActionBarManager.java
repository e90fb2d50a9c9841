/*
 * Binds the quiz screen's top bar views once, in the constructor, and then lets the quiz update
 * them through small setters. The stop-time button starts disabled. When pressed, it reads the
 * current seconds from the activity's time manager and passes them to the dialog manager, so both
 * managers must be reachable from the activity before the button is enabled. The diamond count is
 * read once from the stored user and is never refreshed by this class.
 */
package com.talsazo.unmillonen60sDemo.quizmanager;

import android.view.View;
import android.widget.TextView;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;

/**
 * The quiz's action bar: seconds left, question number, diamonds and the stop-time button.
 */
public class QuizActionBarManager {
    private final QuizActivity context;
    private final TextView textViewTime;
    private final TextView textViewQuestionNumber;
    private final View buttonStopTime;

    public QuizActionBarManager(final QuizActivity context) {
        this.context = context;
        textViewTime = context.findViewById(R.id.textViewTime);
        textViewQuestionNumber = context.findViewById(R.id.textViewQuestionNumber);
        buttonStopTime = context.findViewById(R.id.buttonStopTime);
        buttonStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.getQuizDialogManager().showDialogStopTime(context.getQuizTimeManager().getCurrentSeconds());
            }
        });
        // Starts disabled so the stop-time dialog cannot open until the quiz calls
        // setEnabledButtonTime(true).
        setEnabledButtonTime(false);
        User user = SharedPreferencesUser.getUser(context);
        // With no stored user, the diamond view keeps whatever text the layout gave it.
        if (user != null) {
            ((TextView) context.findViewById(R.id.textViewNumDiamonds)).setText(String.valueOf(user.diamonds));
        }
    }

    public void setTime(int seconds) {
        textViewTime.setText(String.valueOf(seconds));
    }

    public void setColorTime(int colorRes) {
        textViewTime.setTextColor(context.getResources().getColor(colorRes));
    }

    /**
     * index is 0 for the first of the eight questions.
     */
    public void setQuestion(int index) {
        // The resource gets index + 1, so index 0 shows as question 1 and index 7 as question 8.
        textViewQuestionNumber.setText(context.getString(R.string.question_number, index + 1));
    }

    public void setEnabledButtonTime(boolean enabled) {
        buttonStopTime.setEnabled(enabled);
    }
}
