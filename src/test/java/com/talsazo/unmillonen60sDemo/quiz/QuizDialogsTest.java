/*
 * Exercises the quiz screen's in-game dialogs. They cover losing, buying time and checking answers
 * with diamonds, the stop-time and exit confirmations, and the dialog after a question with its
 * rating, sharing and rewarded video. Each test stores a diamond count, opens step 0 from a fresh
 * home screen through QuizPlayTest's helpers, presses start and waits for bets before acting. The
 * controller field keeps the quiz lifecycle so a test can destroy the screen. Timers run in real
 * time, so every wait goes through waitUntil.
 */
package com.talsazo.unmillonen60sDemo.quiz;

import static com.talsazo.unmillonen60sDemo.TestUtil.waitUntil;
import static com.talsazo.unmillonen60sDemo.quiz.QuizPlayTest.ANSWERS;
import static com.talsazo.unmillonen60sDemo.quiz.QuizPlayTest.betAll;
import static com.talsazo.unmillonen60sDemo.quiz.QuizPlayTest.correctAnswer;
import static com.talsazo.unmillonen60sDemo.quiz.QuizPlayTest.openStep;
import static com.talsazo.unmillonen60sDemo.quiz.QuizPlayTest.stopTimeAndWaitNext;
import static com.talsazo.unmillonen60sDemo.quiz.QuizPlayTest.waitForBets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.activity.HomeActivity;
import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizDialogsTest {

    /**
     * Set by startAndWaitForBets; stopTimeAndExitAskFirst uses it to take the quiz through
     * destroy.
     */
    private ActivityController<QuizActivity> controller;

    /**
     * Stores the diamond count first, then opens step 0, presses start and returns once the
     * answers take bets.
     */
    private QuizActivity startAndWaitForBets(int diamonds) {
        User user = SharedPreferencesUser.getUser(RuntimeEnvironment.getApplication());
        user.diamonds = diamonds;
        SharedPreferencesUser.setUser(RuntimeEnvironment.getApplication(), user);
        controller = openStep(Robolectric.buildActivity(HomeActivity.class).setup(), 0);
        QuizActivity quiz = controller.get();
        quiz.findViewById(R.id.buttonStart).performClick();
        waitForBets(quiz);
        return quiz;
    }

    /**
     * Reads the stored count rather than the screen, so it checks what was persisted.
     */
    private static int diamonds(QuizActivity quiz) {
        return SharedPreferencesUser.getUser(quiz).diamonds;
    }

    @Test
    public void losingEverythingOffersTryAgain() {
        QuizActivity quiz = startAndWaitForBets(0);
        // correct % 4 + 1 always picks another answer (1→2, 2→3, 3→4, 4→1), so the whole pool is
        // lost.
        betAll(quiz, correctAnswer(quiz) % 4 + 1);
        stopTimeAndWaitNext(quiz);
        TextView moneyWon = quiz.findViewById(R.id.textViewMoneyWon);
        assertEquals("$0", moneyWon.getText().toString());
        // A zero win is shown in red.
        assertEquals(quiz.getResources().getColor(R.color.red), moneyWon.getCurrentTextColor());

        quiz.findViewById(R.id.buttonNext).performClick();
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.dialog_quiz_lose).getVisibility());
        // A loss adds no step won.
        assertEquals(0, SharedPreferencesUser.getUser(quiz).steps_won);
        quiz.findViewById(R.id.buttonLoseTryAgain).performClick();
        // Try again restarts QuizActivity for the same step, passed in the paramstep extra, and
        // finishes this screen.
        Intent again = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(0, ((Step) again.getParcelableExtra("paramstep")).id);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void diamondsBuyTimeAndCheckAnswers() {
        QuizActivity quiz = startAndWaitForBets(1);
        View moreTime = quiz.findViewById(R.id.dialog_quiz_more_time);
        // Seconds left before spending the single diamond.
        int seconds = quiz.getQuizTimeManager().getCurrentSeconds();
        quiz.findViewById(R.id.buttonMoreTimeShowDialog).performClick();
        assertEquals(View.VISIBLE, moreTime.getVisibility());
        quiz.findViewById(R.id.buttonMoreTimeAccept).performClick();
        assertEquals(View.GONE, moreTime.getVisibility());
        assertEquals(0, diamonds(quiz));
        // Asserts a rise of at least 28 seconds rather than an exact amount, since the real-time
        // clock may tick between the two reads.
        assertTrue(quiz.getQuizTimeManager().getCurrentSeconds() >= seconds + 28);
        assertEquals("0", ((TextView) quiz.findViewById(R.id.textViewNumDiamonds)).getText().toString());

        // Without diamonds neither dialog can be accepted.
        quiz.findViewById(R.id.buttonMoreTimeShowDialog).performClick();
        // With 0 diamonds, the accept button of each dialog is disabled and cancel just hides the
        // dialog.
        assertFalse(quiz.findViewById(R.id.buttonMoreTimeAccept).isEnabled());
        quiz.findViewById(R.id.buttonMoreTimeCancel).performClick();
        quiz.findViewById(ANSWERS[0]).findViewById(R.id.imageViewShowIfAnswerIsOk).performClick();
        assertFalse(quiz.findViewById(R.id.buttonShowIsOk).isEnabled());
        quiz.findViewById(R.id.buttonShowIsOkCancel).performClick();

        {
            // Stores one diamond again for the answer check.
            User user = SharedPreferencesUser.getUser(quiz);
            user.diamonds = 1;
            SharedPreferencesUser.setUser(quiz, user);
        }
        // Checks the right answer, so the icon shown afterwards must be the correct one.
        int right = correctAnswer(quiz);
        View answer = quiz.findViewById(ANSWERS[right - 1]);
        answer.findViewById(R.id.imageViewShowIfAnswerIsOk).performClick();
        View checkDialog = quiz.findViewById(R.id.dialog_quiz_show_is_ok);
        assertEquals(View.VISIBLE, checkDialog.getVisibility());
        // The dialog shows the text of the answer in that slot, taken from the quiz's last
        // answers.
        assertEquals(quiz.getLastAnswers()[right - 1], ((TextView) quiz.findViewById(R.id.textViewAnswerToCheck)).getText().toString());
        // Accepting costs the diamond, sets the correct icon and disables that answer's check
        // button so it cannot be paid for twice.
        quiz.findViewById(R.id.buttonShowIsOk).performClick();
        assertEquals(View.GONE, checkDialog.getVisibility());
        assertEquals(0, diamonds(quiz));
        ImageView icon = answer.findViewById(R.id.imageViewAnswerIsOkOrNot);
        assertEquals(R.drawable.img_correct, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(answer.findViewById(R.id.imageViewShowIfAnswerIsOk).isEnabled());
    }

    @Test
    public void stopTimeAndExitAskFirst() {
        QuizActivity quiz = startAndWaitForBets(0);
        View stopDialog = quiz.findViewById(R.id.dialog_quiz_stop_time);
        // Declining the stop dialog must leave the clock running and bets open.
        quiz.findViewById(R.id.buttonStopTime).performClick();
        stopDialog.findViewById(R.id.buttonNo).performClick();
        assertEquals(View.GONE, stopDialog.getVisibility());
        int seconds = quiz.getQuizTimeManager().getCurrentSeconds();
        // The seconds going down within 3 s shows the clock still runs.
        waitUntil(() -> quiz.getQuizTimeManager().getCurrentSeconds() < seconds, 3000);
        assertTrue(quiz.findViewById(ANSWERS[0]).findViewById(R.id.linearLayoutAdd).isEnabled());

        View exitDialog = quiz.findViewById(R.id.dialog_quiz_exit);
        // Back opens the exit dialog instead of leaving; no keeps the quiz, and yes finishes it.
        quiz.onBackPressed();
        assertEquals(View.VISIBLE, exitDialog.getVisibility());
        exitDialog.findViewById(R.id.buttonNo).performClick();
        assertEquals(View.GONE, exitDialog.getVisibility());
        assertFalse(quiz.isFinishing());
        quiz.onBackPressed();
        exitDialog.findViewById(R.id.buttonYes).performClick();
        assertTrue(quiz.isFinishing());
        // Once the screen is gone its clock ticks no more.
        controller.pause().stop().destroy();
        // After destroy, the time text must not change over 1.5 s; waitUntil here serves only as a
        // wait that keeps draining the looper.
        TextView time = quiz.findViewById(R.id.textViewTime);
        String shown = time.getText().toString();
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end, 3000);
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void nextDialogRatesSharesAndRewardsAVideo() {
        QuizActivity quiz = startAndWaitForBets(0);
        View banner = quiz.findViewById(R.id.linearLayoutBanner);
        // The banner stays hidden until bets are placed, then shows.
        assertEquals(View.GONE, banner.getVisibility());
        betAll(quiz, correctAnswer(quiz));
        assertEquals(View.VISIBLE, banner.getVisibility());
        stopTimeAndWaitNext(quiz);
        // Kept to compare with the shared text.
        String question = quiz.getCurrentQuestion().question;

        quiz.findViewById(R.id.buttonFeedback).performClick();
        View feedback = quiz.findViewById(R.id.dialog_quiz_feedback_question);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        ((RatingBar) quiz.findViewById(R.id.ratingBarFeedbackQuestion)).setRating(2.5f);
        // A rating of 2.5 reads as Medium.
        assertEquals("Medium", ((TextView) quiz.findViewById(R.id.textViewRatingSelected)).getText().toString());
        quiz.findViewById(R.id.buttonSendFeedback).performClick();
        assertEquals(View.GONE, feedback.getVisibility());
        // After sending, the feedback button is disabled, so a question is rated once.
        assertFalse(quiz.findViewById(R.id.buttonFeedback).isEnabled());

        quiz.findViewById(R.id.buttonShareQuestion).performClick();
        Intent chooser = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the question, a newline and the first answer labelled a).
        assertTrue(text.startsWith(question + "\na) " + quiz.getLastAnswers()[0]));
        quiz.findViewById(R.id.buttonShareQuestionWhatsapp).performClick();
        // The second share button, with its target app not installed, shows this toast instead of
        // sharing.
        assertEquals(quiz.getString(R.string.share_question_whatsapp_no_installed), ShadowToast.getTextOfLatestToast());

        View video = quiz.findViewById(R.id.layoutRewardedVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Two taps open two confirmations; the second finds the ad watched and shows nothing.
        video.performClick();
        // Both dialogs are opened before either is answered.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        video.performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first confirmation pays, so the total is 1 rather than 2, and the video entry
        // is then hidden.
        assertEquals(1, diamonds(quiz));
        assertEquals("1", ((TextView) quiz.findViewById(R.id.textViewNumDiamonds)).getText().toString());
        assertEquals(View.GONE, video.getVisibility());
    }
}
