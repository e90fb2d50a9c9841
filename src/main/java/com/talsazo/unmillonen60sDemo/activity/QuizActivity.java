/*
 * Hosts one quiz round for the Step passed as the parcelable extra PARAM_STEP. onCreate builds the
 * five quiz managers, giving each this activity, so every manager can reach the others and the
 * step through the getters; it then opens the start dialog. The lifecycle callbacks track
 * visibility, drive the rewarded-video helper and cancel the time manager on destroy. The back key
 * either opens the exit dialog or closes the screen, depending on a flag that other code sets.
 */
package com.talsazo.unmillonen60sDemo.activity;

import android.os.Bundle;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.ads.RewardedVideoHelper;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;
import com.talsazo.unmillonen60sDemo.data.model.Question;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.quizmanager.QuizActionBarManager;
import com.talsazo.unmillonen60sDemo.quizmanager.QuizDialogManager;
import com.talsazo.unmillonen60sDemo.quizmanager.QuizMoneyManager;
import com.talsazo.unmillonen60sDemo.quizmanager.QuizQuestionManager;
import com.talsazo.unmillonen60sDemo.quizmanager.QuizTimeManager;

/**
 * Plays one step (extra "paramstep"): eight questions driven by the quiz managers, which find each
 * other through this activity.
 */
public class QuizActivity extends BaseActivity {
    /**
     * Intent extra key under which callers put the Step to play; onCreate reads it with
     * getParcelableExtra.
     */
    public static final String PARAM_STEP = "paramstep";

    private Step step;
    private QuizDialogManager quizDialogManager;
    private QuizMoneyManager quizMoneyManager;
    private QuizTimeManager quizTimeManager;
    private QuizQuestionManager quizQuestionManager;
    private QuizActionBarManager quizActionBarManager;
    private RewardedVideoHelper rewardedVideoHelper;
    /**
     * True between onResume and onPause; read from outside through isActivityVisible.
     */
    private boolean activityVisible;
    /**
     * When true, back opens the exit dialog instead of finishing; only setDialogBackPressed
     * changes it.
     */
    private boolean dialogBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        // The extra must be present: without it step is null, and building QuizMoneyManager below
        // throws on step.level.
        step = getIntent().getParcelableExtra(PARAM_STEP);

        // The money manager's constructor uses the dialog manager, so that one comes first.
        quizDialogManager = new QuizDialogManager(this);
        quizActionBarManager = new QuizActionBarManager(this);
        quizQuestionManager = new QuizQuestionManager(this, step);
        quizMoneyManager = new QuizMoneyManager(this, step.level);
        quizTimeManager = new QuizTimeManager(this);

        rewardedVideoHelper = new RewardedVideoHelper(this, findViewById(R.id.textViewNumDiamonds));
        rewardedVideoHelper.loadRewardedVideoAd(AnalyticsManager.ORIGIN_REWARDED_VIDEO_SHOW.QUIZ_NEXT_DIALOG);

        // Called last, after every manager and the ad helper exist, because the dialog can reach
        // them through this activity's getters.
        quizDialogManager.showDialogStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        rewardedVideoHelper.resume();
    }

    @Override
    protected void onPause() {
        // The flag is cleared and the helper paused before super.onPause, the reverse of the order
        // in onResume.
        activityVisible = false;
        rewardedVideoHelper.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The time manager is cancelled before super.onDestroy, so it does not outlive the
        // activity it holds.
        quizTimeManager.cancel();
        rewardedVideoHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (dialogBackPressed) {
            quizDialogManager.showDialogExit();
        } else {
            super.onBackPressed();
        }
    }

    public QuizDialogManager getQuizDialogManager() {
        return quizDialogManager;
    }

    public QuizMoneyManager getQuizMoneyManager() {
        return quizMoneyManager;
    }

    public QuizTimeManager getQuizTimeManager() {
        return quizTimeManager;
    }

    public QuizQuestionManager getQuizQuestionManager() {
        return quizQuestionManager;
    }

    public QuizActionBarManager getQuizActionBarManager() {
        return quizActionBarManager;
    }

    public Step getStep() {
        return step;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    public void setDialogBackPressed(boolean dialogBackPressed) {
        this.dialogBackPressed = dialogBackPressed;
    }

    /**
     * Asks the time manager for the current question index and looks that index up in the question
     * manager, so the two must number questions the same way.
     */
    public Question getCurrentQuestion() {
        return quizQuestionManager.getQuestion(quizTimeManager.getCurrentQuestion());
    }

    public String[] getLastAnswers() {
        return quizQuestionManager.getAnswersShown();
    }
}
