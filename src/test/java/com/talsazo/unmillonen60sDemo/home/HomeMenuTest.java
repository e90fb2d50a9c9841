/*
 * Drives the home screen's toolbar menu and its prompts under Robolectric. It covers the sound
 * toggle and its effect on a quiz opened from the home grid, the help, share and feedback entries,
 * the diamond store dialog, and the rating dialog. Player state is written through
 * SharedPreferencesUser before the screen is built or resumed. Because the prompts are picked by
 * chance, returnUntil pauses and resumes the screen until one appears. The quiz part reuses
 * QuizPlayTest's helpers to open step 0 and wait for the first question.
 */
package com.talsazo.unmillonen60sDemo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.activity.FeedbackAppActivity;
import com.talsazo.unmillonen60sDemo.activity.HelpActivity;
import com.talsazo.unmillonen60sDemo.activity.HomeActivity;
import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesGeneral;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;
import com.talsazo.unmillonen60sDemo.quiz.QuizPlayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * Reads the stored user, overwrites diamonds and steps won, and stores it back, so every other
     * field keeps its stored value.
     */
    private static void setUser(int diamonds, int stepsWon) {
        User user = SharedPreferencesUser.getUser(RuntimeEnvironment.getApplication());
        user.diamonds = diamonds;
        user.steps_won = stepsWon;
        SharedPreferencesUser.setUser(RuntimeEnvironment.getApplication(), user);
    }

    /** The home prompts are chosen by chance on each return to the screen. */
    private static void returnUntil(ActivityController<HomeActivity> home, BooleanSupplier shown) {
        // Each round is a pause, a resume and a drain of the main looper, which gives the
        // chance-based prompt up to 500 returns; the final assert fails the test if it never
        // showed.
        for (int i = 0; i < 500 && !shown.getAsBoolean(); i++) {
            home.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    /**
     * Looks the item up in the menu inflated into the toolbar.
     */
    private static MenuItem menuItem(HomeActivity home, int id) {
        return ((Toolbar) home.findViewById(R.id.layout_toolbar)).getMenu().findItem(id);
    }

    @Test
    public void soundToggleFlipsIconAndSettingAndTheQuizFollowsIt() {
        // Every fake media source gets a 100 ms duration so players can be prepared, and the
        // create listener counts each MediaPlayer the app makes; that count is what the sound
        // assertions read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AtomicInteger sounds = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        MenuItem sound = menuItem(home, R.id.action_sound);
        assertEquals(R.drawable.ic_volume_on, shadowOf(sound.getIcon()).getCreatedFromResId());
        // Turning sound off stores the setting and swaps the icon without creating any player.
        home.onOptionsItemSelected(sound);
        assertFalse(SharedPreferencesGeneral.isSoundEnabled(home));
        assertEquals(R.drawable.ic_volume_off, shadowOf(sound.getIcon()).getCreatedFromResId());
        assertEquals(0, sounds.get());

        // Silent: the countdown's tic does not play.
        QuizActivity quiz = QuizPlayTest.openStep(controller, 0).get();
        quiz.findViewById(R.id.buttonStart).performClick();
        // Waiting for bets lets the start countdown run in full, so a count still at 0 means no
        // player was made during it.
        QuizPlayTest.waitForBets(quiz);
        assertEquals(0, sounds.get());
        quiz.finish();

        // openStep paused and stopped the home screen, so it is brought back to resumed before its
        // menu is used again.
        controller.start().resume();
        home.onOptionsItemSelected(sound);
        assertTrue(SharedPreferencesGeneral.isSoundEnabled(home));
        assertEquals(R.drawable.ic_volume_on, shadowOf(sound.getIcon()).getCreatedFromResId());
        // Turning sound on creates one player at once (count 1), and the quiz countdown then adds
        // one more (count 2).
        assertEquals(1, sounds.get());
        quiz = QuizPlayTest.openStep(controller, 0).get();
        quiz.findViewById(R.id.buttonStart).performClick();
        QuizPlayTest.waitForBets(quiz);
        assertEquals(2, sounds.get());
    }

    @Test
    public void menuOpensHelpFeedbackAndShare() {
        // Each menu item starts an activity; the shadow records these intents and
        // getNextStartedActivity returns them in order.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onOptionsItemSelected(menuItem(home, R.id.action_help));
        assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(menuItem(home, R.id.action_share));
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.share_text_actionbar), share.getStringExtra(Intent.EXTRA_TEXT));
        home.onOptionsItemSelected(menuItem(home, R.id.action_feedback_app));
        Intent feedbackIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackAppActivity.class.getName(), feedbackIntent.getComponent().getClassName());

        // The feedback screen is built from the very intent the menu started, so it gets the same
        // extras.
        FeedbackAppActivity feedback = Robolectric.buildActivity(FeedbackAppActivity.class, feedbackIntent).setup().get();
        ((RatingBar) feedback.findViewById(R.id.ratingBarFeedbackApp)).setRating(4);
        ((EditText) feedback.findViewById(R.id.editTextFeedbackApp)).setText("More questions");
        // Sending with a rating and some text closes the screen.
        feedback.findViewById(R.id.buttonSendFeedbackApp).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void buyDiamondsDialogAndPurchases() {
        // Starts with no diamonds and no steps won.
        setUser(0, 0);
        // Play's billing service is present but cannot be reached.
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Registers a service that resolves for the billing bind action but is declared
        // unbindable, so the bind attempt finds it and then fails.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(billing,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(billing);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View dialog = home.findViewById(R.id.dialogBuyDiamonds);
        TextView counter = home.findViewById(R.id.textViewNumDiamonds);

        // The store never answered: the counter opens nothing and no product can be bought.
        home.findViewById(R.id.layoutNumDiamonds).performClick();
        // Drains the looper so any work the click posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imageViewNoAds).getVisibility());

        // Offered by chance to a player with ten steps won and no diamonds.
        setUser(0, 10);
        // The dialog appears only on a later return, after the user has ten steps won; the close
        // button and then the back key each hide it, and back does not finish the screen while the
        // dialog is open.
        returnUntil(controller, () -> dialog.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.imageViewCloseDialogBuy).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        returnUntil(controller, () -> dialog.getVisibility() == View.VISIBLE);
        home.onBackPressed();
        assertEquals(View.GONE, dialog.getVisibility());
        assertFalse(home.isFinishing());

        // Rewarded video from the dialog.
        View video = home.findViewById(R.id.layoutRewardedVideo);
        // The rewarded-video entry stays visible even though the store never answered.
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the video adds one diamond, shown as 1 on the counter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", counter.getText().toString());

        // Calls the purchase callback directly for product n2; the test expects 1 + 50 = 51
        // diamonds, the no-ads flag set and the no-ads icon switched to its green drawable.
        home.onProductPurchased("com.talsazo.milliondrop.diamonds.n2", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51, SharedPreferencesUser.getUser(home).diamonds);
        assertEquals("51", counter.getText().toString());
        assertTrue(SharedPreferencesGeneral.isNoAdsBought(home));
        assertEquals(R.drawable.no_ads_green, shadowOf(((android.widget.ImageView) home.findViewById(R.id.imageViewNoAds)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ratingDialogAnswers() {
        // With three steps won, no dialog appears at start; once four are stored, a later return
        // shows one.
        setUser(5, 3);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertNull(ShadowDialog.getLatestDialog());
        setUser(5, 4);
        returnUntil(controller, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral answer leaves rating not done, so the dialog may come back.
        rating.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPreferencesGeneral.getRatingDone(home));

        // Not again within 23 hours.
        for (int i = 0; i < 30; i++) {
            // Thirty returns in a row, and none of them may open a new dialog while the last one
            // is that recent.
            controller.pause().resume();
        }
        assertEquals(rating, ShadowDialog.getLatestDialog());

        // Setting the last-shown time to 0 lifts the time gate.
        SharedPreferencesGeneral.setRatingLastDialog(home, 0);
        returnUntil(controller, () -> ShadowDialog.getLatestDialog() != rating);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative answer marks rating done and opens the feedback screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesGeneral.getRatingDone(home));
        assertEquals(FeedbackAppActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Clears both flags so the dialog can come once more; the current latest dialog is kept so
        // a new one can be told apart.
        SharedPreferencesGeneral.setRatingDone(home, false);
        SharedPreferencesGeneral.setRatingLastDialog(home, 0);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        returnUntil(controller, () -> ShadowDialog.getLatestDialog() != second);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer also marks rating done.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesGeneral.getRatingDone(home));
    }
}
