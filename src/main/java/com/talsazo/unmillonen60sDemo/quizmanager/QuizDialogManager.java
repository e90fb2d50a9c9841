/*
 * Runs the overlay dialogs that sit on top of the quiz screen: start, next question, win, lose,
 * stop time, exit, countdown, question feedback, answer check and extra time. The constructor
 * finds every overlay view in the activity's layout and wires its buttons once. Unless the no-ads
 * purchase flag is set, it also loads a banner and starts an interstitial load. Show methods
 * switch visibility, slide the opaque panel up from below and show the banner; most hide methods
 * slide it away, hide the banner and hand the banner back to the money manager. Diamonds are read
 * and written through the stored user, and timer actions go through the activity's time manager.
 */
package com.talsazo.unmillonen60sDemo.quizmanager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talsazo.unmillonen60sDemo.JuegoDelMillonApplication;
import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.ads.RewardedVideoHelper;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;
import com.talsazo.unmillonen60sDemo.data.model.Question;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesGeneral;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;
import com.talsazo.unmillonen60sDemo.utils.Logg;
import com.talsazo.unmillonen60sDemo.utils.StoreReviewHelper;
import com.plattysoft.leonids.ParticleSystem;

/**
 * Holds no game state of its own beyond view references and the interstitial. The constructor
 * dereferences the views it finds at once, so it needs the activity's content layout to be in
 * place before it runs.
 */
public class QuizDialogManager {

    /**
     * The owning activity: source of every view, string and colour, of the time and money
     * managers, and of the current step, question and answers.
     */
    private QuizActivity quizActivity;

    /**
     * Root views of each overlay. Their visibility is the only record of which dialog is open.
     */
    private View viewDialogStart;
    private View viewDialogNext;
    private View viewDialogWin;
    private View viewDialogLose;
    private View viewDialogStopTime;
    private View viewDialogExit;
    private View viewDialogCountdown;
    private View viewDialogFeedbackQuestion;
    private View viewDialogShowIsOk;
    private View viewDialogMoreTime;

    /**
     * Enabled again on each showDialogNext and disabled after a send, so the send path can fire
     * only once per showing of the next dialog.
     */
    private Button buttonQuestionFeedback;

    /**
     * Emoji rating choices on the win dialog. A click on any one dims the other two and disables
     * all three, so only one rating is recorded per win dialog.
     */
    private ImageView imageViewWinRate1;
    private ImageView imageViewWinRate2;
    private ImageView imageViewWinRate3;
    private TextView textViewWinRateMessage;
    /**
     * Diamond counter in the main layout, rewritten whenever a diamond dialog opens or a diamond
     * is spent.
     */
    private TextView textViewNumDiamonds;

    private TextView textViewMoneyWon;
    private TextView textViewAnswerToCheck;

    /**
     * Banner container. showBanner and hideBanner compare its visibility first so that resume and
     * pause are each called only on a real change.
     */
    private LinearLayout linearLayoutBanner;
    /**
     * Stays null when the no-ads flag was set at construction, or when createBanner threw before
     * the lookup, so every use is null-checked.
     */
    private AdView adViewBanner;
    /**
     * Accept button of the answer check dialog. Its listener is replaced on every
     * showDialogShowAnswerOk so that it captures the answer chosen that time.
     */
    private Button buttonShowIsOk;
    private Button buttonMoreTimeAccept;
    /**
     * Lives in the main quiz layout, not inside an overlay. It opens the extra-time dialog.
     */
    private View buttonMoreTimeShowDialog;

    /**
     * Set asynchronously by the load callback and cleared after dismissal or a show failure.
     * Nothing here loads another ad, so once it is cleared, later showInterstitial calls only
     * record the not-loaded event.
     */
    private InterstitialAd interstitialAd;

    public QuizDialogManager(QuizActivity quizActivity) {
        this.quizActivity = quizActivity;

        viewDialogStart = quizActivity.findViewById(R.id.dialog_quiz_start);
        viewDialogNext = quizActivity.findViewById(R.id.dialog_quiz_next);

        viewDialogWin = quizActivity.findViewById(R.id.dialog_quiz_win);
        viewDialogLose = quizActivity.findViewById(R.id.dialog_quiz_lose);

        viewDialogStopTime = quizActivity.findViewById(R.id.dialog_quiz_stop_time);
        viewDialogExit = quizActivity.findViewById(R.id.dialog_quiz_exit);
        viewDialogCountdown = quizActivity.findViewById(R.id.dialog_quiz_countdown);
        viewDialogFeedbackQuestion = quizActivity.findViewById(R.id.dialog_quiz_feedback_question);
        viewDialogShowIsOk = quizActivity.findViewById(R.id.dialog_quiz_show_is_ok);
        viewDialogMoreTime = quizActivity.findViewById(R.id.dialog_quiz_more_time);

        textViewNumDiamonds = quizActivity.findViewById(R.id.textViewNumDiamonds);

        linearLayoutBanner = quizActivity.findViewById(R.id.linearLayoutBanner);

        // Raises the sliding panel of the four main dialogs. These are the same layout_opaque
        // children that the slide animations move.
        quizActivity.setElevation(viewDialogStart.findViewById(R.id.layout_opaque), 8);
        quizActivity.setElevation(viewDialogWin.findViewById(R.id.layout_opaque), 8);
        quizActivity.setElevation(viewDialogLose.findViewById(R.id.layout_opaque), 8);
        quizActivity.setElevation(viewDialogNext.findViewById(R.id.layout_opaque), 8);

        // With the flag set, neither ad is created and only this analytics event is recorded.
        if (!SharedPreferencesGeneral.isNoAdsBought(quizActivity)) {
            createBanner();
        } else {
            AnalyticsManager.interstitialStepNoLoadedBought();
        }

        // Wiring has to come after the lookups above, because each findViews method calls
        // findViewById on these roots and would throw on a null root.
        findViewsDialogStart();
        findViewsDialogNext();
        findViewsDialogWin();
        findViewsDialogLose();
        findViewsDialogStopTime();
        findViewsDialogExit();
        findViewsDialogFeedbackQuestion();
        findViewsDialogShowIsOk();
        findViewsDialogMoreTime();

        // The flag is read again here and the interstitial load is started last, after every
        // listener is in place.
        if (!SharedPreferencesGeneral.isNoAdsBought(quizActivity)) {
            createInterstitial();
        }
    }

    /**
     * The background is applied on every call. Visibility and adViewBanner.resume change only when
     * the banner is not already visible, so repeated show calls never resume it twice.
     */
    public void showBanner(boolean showBackground) {
        showBannerBackground(showBackground);
        if (linearLayoutBanner.getVisibility() != View.VISIBLE) {
            linearLayoutBanner.setVisibility(View.VISIBLE);
            if (adViewBanner != null) adViewBanner.resume();
        }
    }

    /**
     * true lays a translucent colour behind the banner to match an open dialog. false passes
     * resource 0, which removes the background.
     */
    public void showBannerBackground(boolean showBackground) {
        if (showBackground) {
            linearLayoutBanner.setBackgroundResource(R.color.transparentdialogactivity);
        } else {
            linearLayoutBanner.setBackgroundResource(0);
        }
    }

    /**
     * Pauses the ad before hiding it, mirroring the resume in showBanner, and does nothing if the
     * banner is already gone.
     */
    public void hideBanner() {
        if (linearLayoutBanner.getVisibility() != View.GONE) {
            if (adViewBanner != null) adViewBanner.pause();
            linearLayoutBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception during lookup or loading is sent to analytics and swallowed. The quiz goes on
     * without a banner, and adViewBanner may still be null.
     */
    private void createBanner() {
        try {
            adViewBanner = quizActivity.findViewById(R.id.adView);
            RewardedVideoHelper.configureTestDevices();
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewBanner.loadAd(adRequest);
            // The listener only logs. Load failures are also reported to analytics with the SDK
            // error code.
            adViewBanner.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Logg.d("Banner", "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Logg.d("Banner", "onAdFailedToLoad: " + adError.getCode());
                    AnalyticsManager.bannerException("onAdFailedToLoad: " + adError.getCode());
                }

                @Override
                public void onAdLoaded() {
                    Logg.d("Banner", "onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    Logg.d("Banner", "onAdOpened");
                }
            });
        } catch (Exception e) {
            AnalyticsManager.bannerException(e.getMessage());
        }
    }

    /**
     * The load is asynchronous, and interstitialAd stays null until onAdLoaded fires. If
     * showInterstitial runs before then, it records "not loaded" and shows nothing.
     */
    private void createInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Built once and attached to whichever ad finishes loading.
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    Logg.d("Interstitial", "onAdClicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Logg.d("Interstitial", "onAdDismissedFullScreenContent");
                    AnalyticsManager.interstitialStepClosed();
                    // Dropping the reference after dismissal keeps the same ad from being shown
                    // twice.
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Show failures are reported with the same "onAdFailedToLoad" message prefix
                    // as load failures.
                    Logg.d("Interstitial", "onAdFailedToLoad: " + adError.getCode());
                    AnalyticsManager.interstitialStepException("onAdFailedToLoad: " + adError.getCode());
                    interstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                    Logg.d("Interstitial", "onAdImpression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Logg.d("Interstitial", "onAdShowedFullScreenContent");
                }
            };

            // The load uses the application context rather than the activity. The activity is
            // needed only later, for show.
            InterstitialAd.load(quizActivity.getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                            Logg.d("Interstitial", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Logg.d("Interstitial", "onAdFailedToLoad: " + adError.getCode());
                            AnalyticsManager.interstitialStepException("onAdFailedToLoad: " + adError.getCode());
                            interstitialAd = null;
                        }
                    });
            RewardedVideoHelper.configureTestDevices();
        } catch (Exception e) {
            AnalyticsManager.interstitialStepException(e.getMessage());
        }
    }

    /**
     * The flag is checked again at show time, so a purchase made after construction still
     * suppresses an ad that has already loaded.
     */
    private void showInterstitial() {
        if (SharedPreferencesGeneral.isNoAdsBought(quizActivity)) {
            AnalyticsManager.interstitialStepNoShownBought();
            return;
        }

        try {
            // Shows only an ad that has finished loading; otherwise it just records that none was
            // ready. Exceptions from show are reported and swallowed.
            if (interstitialAd != null) {
                interstitialAd.show(quizActivity);
                AnalyticsManager.interstitialStepShown();
            } else {
                AnalyticsManager.interstitialStepNoLoaded();
            }
        } catch (Exception e) {
            AnalyticsManager.interstitialStepException(e.getMessage());
        }
    }

    /**
     * The start button hides the start dialog, with its banner, and then hands control to the time
     * manager's startBefore.
     */
    private void findViewsDialogStart() {
        Button buttonStart = viewDialogStart.findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogStart();
                quizActivity.getQuizTimeManager().startBefore();
            }
        });
    }

    /**
     * Wires the next dialog: money label, feedback, continue, and two share buttons that both send
     * the text from getTextLastQuestion.
     */
    private void findViewsDialogNext() {
        textViewMoneyWon = viewDialogNext.findViewById(R.id.textViewMoneyWon);

        buttonQuestionFeedback = viewDialogNext.findViewById(R.id.buttonFeedback);
        buttonQuestionFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogFeedbackQuestion();
            }
        });

        Button buttonNext = viewDialogNext.findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides first, so the slide-out and banner hand-off begin before the time manager
                // starts the next round.
                hideDialogNext();
                quizActivity.getQuizTimeManager().startBefore();
            }
        });

        View viewShareQuestionWhatsapp = viewDialogNext.findViewById(R.id.buttonShareQuestionWhatsapp);
        viewShareQuestionWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Throws NameNotFoundException when WhatsApp is not installed
                    quizActivity.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

                    Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage("com.whatsapp");

                    // The shared text is the question block, a newline, then the share URL string.
                    // If building the question fails, getTextLastQuestion returns "", so only the
                    // newline and URL are sent.
                    String text = getTextLastQuestion() + "\n" + quizActivity.getString(R.string.url_share_question_whatsapp);
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);

                    quizActivity.startActivity(Intent.createChooser(whatsappIntent, quizActivity.getString(R.string.share_question_title)));
                    AnalyticsManager.shareQuestionWhatsapp();
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package only produces a short toast. The intent is never started,
                    // and no analytics event is recorded.
                    Toast.makeText(quizActivity, R.string.share_question_whatsapp_no_installed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The generic share does no package check and adds a subject line. Any app that accepts
        // plain text can receive it.
        View viewShareQuestion = viewDialogNext.findViewById(R.id.buttonShareQuestion);
        viewShareQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String text = getTextLastQuestion() + "\n" + quizActivity.getString(R.string.url_share_question);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, quizActivity.getString(R.string.share_question_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                quizActivity.startActivity(Intent.createChooser(sendIntent, quizActivity.getString(R.string.share_question_title)));
                AnalyticsManager.shareQuestion();
            }
        });
    }

    /**
     * Wires the win dialog: exit, the diamond reward label and the three emoji ratings.
     */
    private void findViewsDialogWin() {
        Button buttonExit = viewDialogWin.findViewById(R.id.buttonExit);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizActivity.finish();
            }
        });

        TextView textViewDialogWinDiamonds = viewDialogWin.findViewById(R.id.textViewDialogWinDiamonds);
        // Must match numDiamonds in showDialogWin, which adds 1 diamond under steps V2 and 3
        // otherwise. The label is set only once here.
        if (JuegoDelMillonApplication.isStepsV2()) {
            textViewDialogWinDiamonds.setText("+1");
        } else {
            textViewDialogWinDiamonds.setText("+3");
        }

        imageViewWinRate1 = viewDialogWin.findViewById(R.id.imageViewWinRate1);
        // The listener refers to imageViewWinRate2 and 3, which are assigned further down. That
        // works because a click can only arrive after this method has finished.
        imageViewWinRate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.ratingEmoji(1);
                imageViewWinRate2.setAlpha(0.5f);
                imageViewWinRate3.setAlpha(0.5f);
                imageViewWinRate1.setEnabled(false);
                imageViewWinRate2.setEnabled(false);
                imageViewWinRate3.setEnabled(false);
            }
        });

        imageViewWinRate2 = viewDialogWin.findViewById(R.id.imageViewWinRate2);
        imageViewWinRate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.ratingEmoji(2);
                imageViewWinRate1.setAlpha(0.5f);
                imageViewWinRate3.setAlpha(0.5f);
                imageViewWinRate1.setEnabled(false);
                imageViewWinRate2.setEnabled(false);
                imageViewWinRate3.setEnabled(false);
            }
        });

        imageViewWinRate3 = viewDialogWin.findViewById(R.id.imageViewWinRate3);
        imageViewWinRate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.ratingEmoji(3);
                imageViewWinRate1.setAlpha(0.5f);
                imageViewWinRate2.setAlpha(0.5f);
                imageViewWinRate1.setEnabled(false);
                imageViewWinRate2.setEnabled(false);
                imageViewWinRate3.setEnabled(false);

                // Only the highest rating goes on to launch the store review flow. The two lower
                // ones are recorded in analytics only.
                StoreReviewHelper storeReviewHelper = new StoreReviewHelper();
                storeReviewHelper.launch(quizActivity);
            }
        });

        textViewWinRateMessage = viewDialogWin.findViewById(R.id.textViewWinRateMessage);

        // Initial state: all emojis visible and the message hidden. This method never changes that
        // state again.
        imageViewWinRate1.setVisibility(View.VISIBLE);
        imageViewWinRate2.setVisibility(View.VISIBLE);
        imageViewWinRate3.setVisibility(View.VISIBLE);
        textViewWinRateMessage.setVisibility(View.GONE);
    }

    private void findViewsDialogLose() {
        Button buttonExit = viewDialogLose.findViewById(R.id.buttonExit);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.clickQuizDialogLostExit();
                quizActivity.finish();
            }
        });

        // Retrying builds a fresh QuizActivity for the same Step, passed under the "paramstep"
        // extra, then finishes this one. Back therefore does not return to the lost game.
        Button buttonTryAgain = viewDialogLose.findViewById(R.id.buttonLoseTryAgain);
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.clickQuizDialogLostTryAgain();
                Step step = quizActivity.getStep();
                Intent intent = new Intent(quizActivity, QuizActivity.class);
                intent.putExtra("paramstep", step);
                quizActivity.startActivity(intent);
                quizActivity.finish();
            }
        });
    }

    private void findViewsDialogStopTime() {
        Button buttonYes = viewDialogStopTime.findViewById(R.id.buttonYes);
        // Yes stops the game clock through the time manager before closing the dialog. No only
        // closes it, and the clock keeps running.
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizActivity.getQuizTimeManager().stopTimeGame();
                hideDialogStopTime();
                AnalyticsManager.clickQuizDialogStopTimeYes();
            }
        });

        Button buttonNo = viewDialogStopTime.findViewById(R.id.buttonNo);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogStopTime();
            }
        });
    }

    private void findViewsDialogExit() {
        Button buttonYes = viewDialogExit.findViewById(R.id.buttonYes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial show is requested before finish, while the activity passed to
                // show is still alive.
                showInterstitial();
                quizActivity.finish();
                AnalyticsManager.clickQuizDialogExitYes();
            }
        });

        Button buttonNo = viewDialogExit.findViewById(R.id.buttonNo);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogExit();
            }
        });
    }

    /**
     * Wires the feedback dialog: a star bar with a difficulty label, a text box, and two buttons
     * that each clear the form after use.
     */
    private void findViewsDialogFeedbackQuestion() {
        TextView textViewRatingSelected = viewDialogFeedbackQuestion.findViewById(R.id.textViewRatingSelected);

        EditText editTextFeedbackQuestion = viewDialogFeedbackQuestion.findViewById(R.id.editTextFeedbackQuestion);

        RatingBar ratingBarFeedbackQuestion = viewDialogFeedbackQuestion.findViewById(R.id.ratingBarFeedbackQuestion);
        ratingBarFeedbackQuestion.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stars are doubled and truncated. For example, 2.5 stars gives 5, which falls in
                // the <6 band and shows "medio". Bands: <2, <4, <6, <8, and 8 or more, which means
                // 4 stars or above.
                int ratingInt = (int) (ratingBarFeedbackQuestion.getRating() * 2);
                if (ratingInt < 2) {
                    textViewRatingSelected.setText(quizActivity.getString(R.string.rating_muy_facil));
                } else if (ratingInt < 4) {
                    textViewRatingSelected.setText(quizActivity.getString(R.string.rating_facil));
                } else if (ratingInt < 6) {
                    textViewRatingSelected.setText(quizActivity.getString(R.string.rating_medio));
                } else if (ratingInt < 8) {
                    textViewRatingSelected.setText(quizActivity.getString(R.string.rating_dificil));
                } else {
                    textViewRatingSelected.setText(quizActivity.getString(R.string.rating_muy_dificil));
                }
            }
        });

        Button buttonExitFeedback = viewDialogFeedbackQuestion.findViewById(R.id.buttonExitFeedback);
        buttonExitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with zero stars discards any typed message. Any non-zero rating is sent,
                // just as Send would send it, but the feedback button stays enabled.
                if (ratingBarFeedbackQuestion.getRating() != 0) {
                    int rating = (int) (ratingBarFeedbackQuestion.getRating() * 2);
                    String feedback = editTextFeedbackQuestion.getText().toString();
                    Logg.d("Feedback", "Rating: " + rating + ", Message: " + feedback);
                    AnalyticsManager.feedbackQuestion(quizActivity.getCurrentQuestion(), rating, feedback);
                }
                hideDialogFeedbackQuestion();
                editTextFeedbackQuestion.setText("");
                ratingBarFeedbackQuestion.setRating(0);
                textViewRatingSelected.setText(" ");
            }
        });

        // Send always reports, even with a rating of 0 and empty text. It then disables the
        // feedback button until the next showDialogNext.
        Button buttonSendFeedback = viewDialogFeedbackQuestion.findViewById(R.id.buttonSendFeedback);
        buttonSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int rating = (int) (ratingBarFeedbackQuestion.getRating() * 2);
                String feedback = editTextFeedbackQuestion.getText().toString();
                Logg.d("Feedback", "Rating: " + rating + ", Message: " + feedback);
                AnalyticsManager.feedbackQuestion(quizActivity.getCurrentQuestion(), rating, feedback);
                hideDialogFeedbackQuestion();
                buttonQuestionFeedback.setEnabled(false);
                editTextFeedbackQuestion.setText("");
                ratingBarFeedbackQuestion.setRating(0);
                textViewRatingSelected.setText(" ");
            }
        });
    }

    /**
     * Only Cancel is wired here. The accept listener is set on each call to showDialogShowAnswerOk
     * because it depends on the chosen answer.
     */
    private void findViewsDialogShowIsOk() {
        buttonShowIsOk = viewDialogShowIsOk.findViewById(R.id.buttonShowIsOk);
        textViewAnswerToCheck = viewDialogShowIsOk.findViewById(R.id.textViewAnswerToCheck);

        Button buttonCancel = viewDialogShowIsOk.findViewById(R.id.buttonShowIsOkCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogShowAnswerOk();
                AnalyticsManager.showQuizDialogBuyAnswerCancel();
            }
        });
    }

    /**
     * Enables or disables the main-layout button that opens the extra-time dialog. It does nothing
     * if that button was never found.
     */
    public void setEnabledButtonMoreTime(boolean enabled) {
        if (buttonMoreTimeShowDialog != null) {
            buttonMoreTimeShowDialog.setEnabled(enabled);
        }
    }

    private void findViewsDialogMoreTime() {
        buttonMoreTimeShowDialog = quizActivity.findViewById(R.id.buttonMoreTimeShowDialog);
        buttonMoreTimeShowDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogMoreTime();
            }
        });

        buttonMoreTimeAccept = viewDialogMoreTime.findViewById(R.id.buttonMoreTimeAccept);
        buttonMoreTimeAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. With no stored user or no diamonds the tap ends there,
                // although showDialogMoreTime already disables the button when the count is 0.
                hideDialogMoreTime();
                User user = SharedPreferencesUser.getUser(quizActivity);
                if (user != null && user.diamonds > 0) {
                    // The decrement is saved before time is added. For example, 3 diamonds become
                    // 2 and the clock gains 30 seconds.
                    user.diamonds--;
                    SharedPreferencesUser.setUser(quizActivity, user);
                    quizActivity.getQuizTimeManager().addMoreSeconds(30);
                    // Read after addMoreSeconds, so analytics receives the time remaining after
                    // the extra 30 seconds.
                    int currentSeconds = quizActivity.getQuizTimeManager().getCurrentSeconds();
                    textViewNumDiamonds.setText("" + user.diamonds);
                    AnalyticsManager.quizDialogBuyMoreTimeAccept(currentSeconds);
                }
            }
        });

        Button buttonCancel = viewDialogMoreTime.findViewById(R.id.buttonMoreTimeCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogMoreTime();
                AnalyticsManager.quizDialogBuyMoreTimeCancel();
            }
        });
    }

    /**
     * Switches among the four main dialogs only. Stop time, exit, countdown and the diamond
     * dialogs keep their current visibility.
     */
    public void showDialogStart() {
        viewDialogStart.setVisibility(View.VISIBLE);
        viewDialogNext.setVisibility(View.GONE);
        viewDialogWin.setVisibility(View.GONE);
        viewDialogLose.setVisibility(View.GONE);
        showBanner(true);
    }

    public void showDialogNext() {
        viewDialogStart.setVisibility(View.GONE);
        viewDialogNext.setVisibility(View.VISIBLE);
        animateBottomToTop(viewDialogNext);
        viewDialogWin.setVisibility(View.GONE);
        viewDialogLose.setVisibility(View.GONE);

        // Zero winnings show in red with no effect. Any other amount shows in blue, and 500 ms
        // later, the length of the slide-in, a one-shot burst of 100 star particles lasting 4000
        // ms starts from the money label.
        String moneyWon = quizActivity.getQuizMoneyManager().getMoneyFormatted();
        textViewMoneyWon.setText(moneyWon);
        if (quizActivity.getQuizMoneyManager().getMoney() == 0) {
            textViewMoneyWon.setTextColor(quizActivity.getResources().getColor(R.color.red));
        } else {
            textViewMoneyWon.setTextColor(quizActivity.getResources().getColor(R.color.blue4));

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ParticleSystem(quizActivity, 100, R.drawable.star_white, 4000)
                            .setSpeedRange(0.1f, 0.5f)
                            .oneShot(textViewMoneyWon, 100);
                }
            }, 500);
        }

        // Each new next dialog re-enables feedback, which a previous Send may have disabled.
        buttonQuestionFeedback.setEnabled(true);

        showBanner(true);
    }

    /**
     * Builds "question\na) …\nb) …\nc) …\nd) …" from the current question and the last four
     * answers. Any exception, such as a null question or fewer than four answers, yields "".
     */
    private String getTextLastQuestion() {
        try {
            Question question = quizActivity.getCurrentQuestion();
            String[] answers = quizActivity.getLastAnswers();
            StringBuilder text = new StringBuilder();
            text.append(question.question).append("\n");
            text.append("a) ").append(answers[0]).append("\n");
            text.append("b) ").append(answers[1]).append("\n");
            text.append("c) ").append(answers[2]).append("\n");
            text.append("d) ").append(answers[3]);
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Diamonds are added as soon as the dialog is shown, so every call awards them again. With no
     * stored user nothing is added, but the dialog still appears.
     */
    public void showDialogWin() {
        int numDiamonds;
        if (JuegoDelMillonApplication.isStepsV2()) {
            numDiamonds = 1;
        } else {
            numDiamonds = 3;
        }
        User user = SharedPreferencesUser.getUser(quizActivity);
        if (user != null) {
            user.diamonds += numDiamonds;
            SharedPreferencesUser.setUser(quizActivity, user);
        }

        viewDialogStart.setVisibility(View.GONE);
        viewDialogNext.setVisibility(View.GONE);
        viewDialogWin.setVisibility(View.VISIBLE);
        animateBottomToTop(viewDialogWin);
        viewDialogLose.setVisibility(View.GONE);

        showBanner(true);

        // After the 500 ms slide-in, two confetti streams run for 8000 ms at 8 particles per
        // second. The top-right emitter fires at angle 180 and the top-left one at 0, so each
        // points toward the centre, and the 90-degree acceleration pulls the confetti downward.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new ParticleSystem(quizActivity, 80, R.drawable.confeti2, 8000L)
                        .setSpeedModuleAndAngleRange(0.05f, 0.3f, 180, 180)
                        .setRotationSpeed(144)
                        .setAcceleration(0.00005f, 90)
                        .emit(quizActivity.findViewById(R.id.emiter_top_right), 8, 8000);
                new ParticleSystem(quizActivity, 80, R.drawable.confeti3, 8000L)
                        .setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 0)
                        .setRotationSpeed(144)
                        .setAcceleration(0.00005f, 90)
                        .emit(quizActivity.findViewById(R.id.emiter_top_left), 8, 8000);
            }
        }, 500);
    }

    public void showDialogLose() {
        viewDialogStart.setVisibility(View.GONE);
        viewDialogNext.setVisibility(View.GONE);
        viewDialogWin.setVisibility(View.GONE);
        viewDialogLose.setVisibility(View.VISIBLE);
        animateBottomToTop(viewDialogLose);
        showBanner(true);

        // The interstitial is requested after the lose dialog and banner are already showing.
        showInterstitial();
    }

    /**
     * Shown over whatever is open, with no main dialog hidden. The current seconds go only to
     * analytics.
     */
    public void showDialogStopTime(int currentSeconds) {
        viewDialogStopTime.setVisibility(View.VISIBLE);
        showBanner(true);
        AnalyticsManager.showQuizDialogStopTime(currentSeconds);
    }

    public void showDialogExit() {
        viewDialogExit.setVisibility(View.VISIBLE);
        showBanner(true);
        AnalyticsManager.showQuizDialogExit();
    }

    /**
     * Looks up the label on each call and shows the given number as plain text. It stays visible
     * until hideDialogCountdown.
     */
    public void showDialogCountdown(int count) {
        TextView textViewCount = viewDialogCountdown.findViewById(R.id.textViewCount);
        textViewCount.setText("" + count);
        viewDialogCountdown.setVisibility(View.VISIBLE);
    }

    public void showDialogFeedbackQuestion() {
        viewDialogFeedbackQuestion.setVisibility(View.VISIBLE);
        AnalyticsManager.showQuizDialogFeedbackQuestion(quizActivity.getCurrentQuestion());
    }

    /**
     * The root becomes GONE only when the 500 ms slide ends. The banner hides at once, and the
     * money manager then decides whether to show its own.
     */
    private void hideDialogStart() {
        animateTopToBottomAndGone(viewDialogStart);
        hideBanner();
        quizActivity.getQuizMoneyManager().showOrHideBanner();
    }

    private void hideDialogNext() {
        animateTopToBottomAndGone(viewDialogNext);
        hideBanner();
        quizActivity.getQuizMoneyManager().showOrHideBanner();
    }

    /**
     * Closes without animation, unlike the start and next dialogs, but hands the banner back to
     * the money manager in the same way.
     */
    private void hideDialogStopTime() {
        viewDialogStopTime.setVisibility(View.GONE);
        hideBanner();
        quizActivity.getQuizMoneyManager().showOrHideBanner();
    }

    private void hideDialogExit() {
        viewDialogExit.setVisibility(View.GONE);
        hideBanner();
        quizActivity.getQuizMoneyManager().showOrHideBanner();
    }

    /**
     * The countdown and feedback hides leave the banner untouched.
     */
    public void hideDialogCountdown() {
        viewDialogCountdown.setVisibility(View.GONE);
    }

    public void hideDialogFeedbackQuestion() {
        viewDialogFeedbackQuestion.setVisibility(View.GONE);
    }

    /**
     * Slides the opaque panel from 900 px below its place up to rest in 500 ms. The caller must
     * already have made the root visible, and a root without that child just appears.
     */
    private void animateBottomToTop(final View view) {
        View viewOpaque = view.findViewById(R.id.layout_opaque);
        if (viewOpaque != null) {
            TranslateAnimation animation = new TranslateAnimation(
                    0.0f, 0.0f,
                    900.0f, 0.0f);
            animation.setDuration(500);
            viewOpaque.startAnimation(animation);
        }
    }

    /**
     * The root is set to GONE in onAnimationEnd so the overlay keeps blocking the screen during
     * the slide-out. Without an opaque child it goes at once.
     */
    private void animateTopToBottomAndGone(final View view) {
        View viewOpaque = view.findViewById(R.id.layout_opaque);
        if (viewOpaque != null) {
            TranslateAnimation animation = new TranslateAnimation(
                    0.0f, 0.0f,
                    0.0f, 900.0f);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            viewOpaque.startAnimation(animation);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * selectedAnswer is 1-based. For example, 2 shows lastAnswers[1].
     */
    public void showDialogShowAnswerOk(final int selectedAnswer) {
        buttonShowIsOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogShowAnswerOk();
                // The user is read again at click time, so the diamond check uses the stored value
                // then, not the value from when the dialog opened.
                User user = SharedPreferencesUser.getUser(quizActivity);
                if (user != null && user.diamonds > 0) {
                    user.diamonds--;
                    SharedPreferencesUser.setUser(quizActivity, user);
                    // Spends one diamond, then asks the money manager to reveal the check. Its
                    // result, whether the answer was right, goes to analytics.
                    boolean right = quizActivity.getQuizMoneyManager().showIconAnswerOk(selectedAnswer);
                    textViewNumDiamonds.setText("" + user.diamonds);
                    AnalyticsManager.showQuizDialogBuyAnswerAccept(selectedAnswer, right);
                }
            }
        });

        String[] lastAnswers = quizActivity.getLastAnswers();
        // Any missing answer list or out-of-range entry leaves the label blank instead of
        // throwing.
        if (lastAnswers != null && lastAnswers.length > selectedAnswer - 1) {
            String textAnswer = lastAnswers[selectedAnswer - 1];
            textViewAnswerToCheck.setText(textAnswer);
        } else {
            textViewAnswerToCheck.setText("");
        }

        User user = SharedPreferencesUser.getUser(quizActivity);
        // With no stored user the method stops here. The dialog never becomes visible, even though
        // the listener and answer text were already set.
        if (user == null) return;

        textViewNumDiamonds.setText("" + user.diamonds);
        if (user.diamonds > 0) {
            buttonShowIsOk.setEnabled(true);
        } else {
            buttonShowIsOk.setEnabled(false);
            AnalyticsManager.showQuizDialogBuyAnswerBut0Diamonds();
        }

        viewDialogShowIsOk.setVisibility(View.VISIBLE);
        // Only the banner background changes here. The banner's visibility and its pause or resume
        // state are left as they are.
        showBannerBackground(true);
        AnalyticsManager.showQuizDialogBuyAnswer(selectedAnswer);
    }

    public void hideDialogShowAnswerOk() {
        viewDialogShowIsOk.setVisibility(View.GONE);
        showBannerBackground(false);
    }

    /**
     * Same gate as the answer check: no stored user means nothing is shown, and a zero balance
     * shows the dialog with Accept disabled.
     */
    public void showDialogMoreTime() {
        User user = SharedPreferencesUser.getUser(quizActivity);
        if (user == null) return;

        textViewNumDiamonds.setText("" + user.diamonds);
        if (user.diamonds > 0) {
            buttonMoreTimeAccept.setEnabled(true);
        } else {
            buttonMoreTimeAccept.setEnabled(false);
            AnalyticsManager.quizDialogBuyMoreTimeBut0Diamonds();
        }


        viewDialogMoreTime.setVisibility(View.VISIBLE);
        showBannerBackground(true);
        // The time left when the dialog opens is recorded with the show event.
        AnalyticsManager.quizDialogBuyMoreTimeShow(quizActivity.getQuizTimeManager().getCurrentSeconds());
    }

    /**
     * Removes the banner background that showDialogMoreTime added, leaving the banner's visibility
     * unchanged.
     */
    public void hideDialogMoreTime() {
        viewDialogMoreTime.setVisibility(View.GONE);
        showBannerBackground(false);
    }
}
