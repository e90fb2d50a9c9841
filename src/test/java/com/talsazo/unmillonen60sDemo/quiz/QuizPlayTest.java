/*
 * Plays step 0 from start to finish and provides the helpers the other quiz tests import: opening
 * a step from the home grid, waiting for bets, betting the whole pool on one answer, finding the
 * right answer and stopping the clock. A round goes open, then start, then for each question: wait
 * for bets, bet, stop the clock, wait for the next dialog and press next. The test then checks the
 * stored user and step rows and the win dialog's vote icons. Last, it checks that the home grid
 * unlocks step 2.
 */
package com.talsazo.unmillonen60sDemo.quiz;

import static com.talsazo.unmillonen60sDemo.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.TestUtil;
import com.talsazo.unmillonen60sDemo.activity.HomeActivity;
import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuizPlayTest {

    /**
     * Answer layout ids in display order, so answer n (1 to 4) is ANSWERS[n - 1].
     */
    static final int[] ANSWERS = {R.id.linearLayoutAnswer1, R.id.linearLayoutAnswer2, R.id.linearLayoutAnswer3, R.id.linearLayoutAnswer4};

    /** Taps the home grid's cell and starts the screen it asks for. */
    public static ActivityController<QuizActivity> openStep(ActivityController<HomeActivity> home, int position) {
        // The click only requests the activity; Robolectric records the intent, and the quiz is
        // built from it by hand after the home screen is paused and stopped, as it would be behind
        // the quiz.
        TestUtil.cell(home.get(), position).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());
        home.pause().stop();
        return TestUtil.startQuiz(intent);
    }

    /** Waits until the answers take bets. */
    public static void waitForBets(QuizActivity quiz) {
        View add = quiz.findViewById(R.id.linearLayoutAnswer1).findViewById(R.id.linearLayoutAdd);
        // A 15 s limit covers the real-time countdown before the answers open.
        waitUntil(add::isEnabled, 15000);
    }

    /** Moves every bill of the pool onto one answer (1 to 4). */
    static void betAll(QuizActivity quiz, int answer) {
        View add = quiz.findViewById(ANSWERS[answer - 1]).findViewById(R.id.linearLayoutAdd);
        // 41 taps are enough to empty the pool, as the test below checks: the first bill line
        // holds 10 before the bet and 0 after.
        for (int i = 0; i < 41; i++) {
            add.performClick();
        }
    }

    static int correctAnswer(QuizActivity quiz) {
        // Asks the question manager about each slot from 1 to 4; if none is right, the helper
        // fails the test.
        for (int i = 1; i <= 4; i++) {
            if (quiz.getQuizQuestionManager().isCorrectAnswer(i)) {
                return i;
            }
        }
        throw new AssertionError("no right answer");
    }

    /** Stops the clock through its dialog and waits for the next dialog. */
    static void stopTimeAndWaitNext(QuizActivity quiz) {
        // Yes in the stop dialog ends the question; the next dialog appears once the result is
        // shown, waited for up to 15 s.
        quiz.findViewById(R.id.buttonStopTime).performClick();
        View dialog = quiz.findViewById(R.id.dialog_quiz_stop_time);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        dialog.findViewById(R.id.buttonYes).performClick();
        View next = quiz.findViewById(R.id.dialog_quiz_next);
        waitUntil(() -> next.getVisibility() == View.VISIBLE, 15000);
    }

    @Test
    public void winningAStepKeepsTheResultsAndOpensTheNextStep() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        QuizActivity quiz = openStep(home, 0).get();
        // The quiz takes step 0 from the intent and opens with its start dialog visible.
        assertEquals(0, quiz.getStep().id);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.dialog_quiz_start).getVisibility());

        quiz.findViewById(R.id.buttonStart).performClick();
        // Eight questions, each won with the whole pool; every result reads $10,000, which is also
        // the step's stored gain.
        for (int question = 0; question < 8; question++) {
            waitForBets(quiz);
            assertEquals(10, ((ViewGroup) quiz.findViewById(R.id.linearLayoutBillsLine1)).getChildCount());
            betAll(quiz, correctAnswer(quiz));
            assertEquals(0, ((ViewGroup) quiz.findViewById(R.id.linearLayoutBillsLine1)).getChildCount());
            stopTimeAndWaitNext(quiz);
            assertEquals("$10,000", ((TextView) quiz.findViewById(R.id.textViewMoneyWon)).getText().toString());
            quiz.findViewById(R.id.buttonNext).performClick();
        }
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.dialog_quiz_win).getVisibility());

        User user = SharedPreferencesUser.getUser(quiz);
        // Winning the step gives three diamonds and counts one step, eight questions and 10000 in
        // money.
        assertEquals(3, user.diamonds);
        assertEquals(1, user.steps_won);
        assertEquals(1, user.steps_played);
        assertEquals(10000, user.money_won);
        assertEquals(8, user.questions_won);
        assertEquals(8, user.questions_played);
        Step step = TestUtil.step(quiz, 0);
        assertEquals(1, step.attempts);
        assertEquals(1, step.passed);
        assertEquals(10000, step.gain);
        // Step 2 opens after step 0 while step 5 stays shut, matching DataLayerTest.
        assertEquals(1, TestUtil.step(quiz, 2).state);
        assertEquals(0, TestUtil.step(quiz, 5).state);

        // The votes are told apart by colour: red, the icon's amber, green.
        assertEquals(quiz.getColor(R.color.red), ((ImageView) quiz.findViewById(R.id.imageViewWinRate1)).getImageTintList().getDefaultColor());
        // The middle vote has no tint, so it keeps the icon's own colour.
        assertNull(((ImageView) quiz.findViewById(R.id.imageViewWinRate2)).getImageTintList());
        assertEquals(quiz.getColor(R.color.green), ((ImageView) quiz.findViewById(R.id.imageViewWinRate3)).getImageTintList().getDefaultColor());
        // The top emoji votes once and asks for the store review, which fails quietly here.
        quiz.findViewById(R.id.imageViewWinRate3).performClick();
        // After one vote, every vote icon is disabled and dimmed to half alpha.
        assertFalse(quiz.findViewById(R.id.imageViewWinRate1).isEnabled());
        assertEquals(0.5f, quiz.findViewById(R.id.imageViewWinRate1).getAlpha(), 0f);
        // Lets the work posted by the review request run.
        shadowOf(Looper.getMainLooper()).idle();

        quiz.findViewById(R.id.dialog_quiz_win).findViewById(R.id.buttonExit).performClick();
        assertTrue(quiz.isFinishing());
        // Returning to the home screen lets it refresh its grid; the padlock on step 2's cell must
        // disappear within 5 s.
        home.start().resume();
        waitUntil(() -> TestUtil.cell(home.get(), 2).findViewById(R.id.imageViewPadlock).getVisibility() == View.GONE, 5000);
    }
}
