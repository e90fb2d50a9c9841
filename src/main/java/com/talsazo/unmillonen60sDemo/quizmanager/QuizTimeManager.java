/*
 * Runs the timed flow of each quiz question in three phases: a 9-second intro that adds bills,
 * reveals four answers and shows a countdown; a 30-second answering clock; and a 4.5-second
 * wrap-up that clears bills and wrong answers and records the result. Each phase has its own
 * Timer, TimerTask, Handler and tick counter. Each task posts its ticks to its Handler, so the
 * counter logic and all QuizActivity calls run on the Handler's thread. startBefore begins a
 * question and the phases then chain: the intro's last tick starts the clock, and stopTimeGame
 * starts the wrap-up, whether the clock ran out or it was called from outside. Each startBefore
 * call advances currentQuestion, and the money read from the activity decides loss, win or pass.
 */
package com.talsazo.unmillonen60sDemo.quizmanager;

import android.os.Handler;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;
import com.talsazo.unmillonen60sDemo.data.dbmanager.DBQuestionManager;
import com.talsazo.unmillonen60sDemo.data.dbmanager.DBStepManager;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesGeneral;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;
import com.talsazo.unmillonen60sDemo.utils.SoundHelper;

import java.util.Timer;
import java.util.TimerTask;

public class QuizTimeManager {

    private static final int NUM_SECONDS = 30;
    /**
     * Handler() binds to the Looper of the thread that builds this object, and it throws if that
     * thread has none. All three handlers therefore deliver ticks to the constructing thread.
     */
    private final Handler handlerBefore = new Handler();
    private QuizActivity context;
    private Timer timerBefore;
    private TimerTask timerTaskBefore;
    /**
     * The intro has 120 steps, and its end check adds one more tick, so it runs 121 ticks numbered
     * 0 to 120.
     */
    private int numStepsBefore = NUM_SECONDS * 4;
    private int timeStartBefore = 0;
    /**
     * 9000 / 120 = 75 ms per intro tick, so tick 120 falls at 9000 ms.
     */
    private int timeStepBefore = 9000 / numStepsBefore;
    private int countBefore = 0;
    private final Handler handlerGame = new Handler();
    private Timer timerGame;
    private TimerTask timerTaskGame;
    private int numStepsGame = NUM_SECONDS;
    private int timeStartGame = 0;
    /**
     * The answering clock ticks once per second, and each tick shows the seconds left.
     */
    private int timeStepGame = 1000;
    private int countGame = 0;
    private final Handler handlerAfter = new Handler();
    private Timer timerAfter;
    private TimerTask timerTaskAfter;
    private int numStepsAfter = 5;
    private int timeStartAfter = 0;
    /**
     * 4500 / 5 = 900 ms per wrap-up tick. Ticks 0 to 5 span 0 to 4500 ms.
     */
    private int timeStepAfter = 4500 / numStepsAfter;
    private int countAfter = 0;
    /**
     * Starts at -1 so that the first startBefore advances it to question index 0.
     */
    private int currentQuestion = -1;

    /**
     * Each phase makes its Timer when it starts, so a Timer thread lives only while its phase runs.
     */
    public QuizTimeManager(QuizActivity context) {
        this.context = context;
    }

    private void initBefore() {
        // This resets countBefore to 0 and cancels the previous Timer before the new task is
        // built.
        stopBefore();
        // TimerTask.run executes on the Timer's own thread. It only posts a Runnable, so the
        // counter and the UI calls run on handlerBefore's thread.
        timerTaskBefore = new TimerTask() {
            public void run() {
                handlerBefore.post(new Runnable() {
                    public void run() {
                        // Ticks 0 to 40 add one bill each, which gives 41 bills over the first
                        // 3000 ms.
                        if (countBefore <= 40) {
                            context.getQuizMoneyManager().addBillToBills();
                        }
                        // Integer division shows each value for two ticks. The displayed time
                        // climbs from 0 to 30 over ticks 0 to 61 and then stays.
                        if ((countBefore / 2) <= NUM_SECONDS) {
                            context.getQuizActionBarManager().setTime(countBefore / 2);
                        }
                        // The answers appear every 20 ticks. At 75 ms per tick, that is 1500,
                        // 3000, 4500 and 6000 ms.
                        if (countBefore == 20) {
                            context.getQuizQuestionManager().setVisibilityAnswer(1, true);
                        } else if (countBefore == 40) {
                            context.getQuizQuestionManager().setVisibilityAnswer(2, true);
                        } else if (countBefore == 60) {
                            context.getQuizQuestionManager().setVisibilityAnswer(3, true);
                        } else if (countBefore == 80) {
                            context.getQuizQuestionManager().setVisibilityAnswer(4, true);
                        }
                        // The countdown shows 3 at tick 90 (6750 ms), 2 at tick 100, and 1 at tick
                        // 110. At tick 120 (9000 ms) it is hidden with a tic sound.
                        if (countBefore == 90) {
                            context.getQuizDialogManager().showDialogCountdown(3);
                        } else if (countBefore == 95) {

                        } else if (countBefore == 100) {
                            context.getQuizDialogManager().hideDialogCountdown();
                            context.getQuizDialogManager().showDialogCountdown(2);
                        } else if (countBefore == 105) {

                        } else if (countBefore == 110) {
                            context.getQuizDialogManager().hideDialogCountdown();
                            context.getQuizDialogManager().showDialogCountdown(1);
                        } else if (countBefore == 120) {
                            context.getQuizDialogManager().hideDialogCountdown();
                            playSoundTic();
                        }
                        countBefore++;
                        // The counter rises after the checks, so on tick 120 it becomes 121 and
                        // passes the limit. The question is shown, the intro timer is cancelled
                        // and the clock starts at once.
                        if (countBefore > numStepsBefore) {
                            context.getQuizQuestionManager().setVisibilityQuestion(true);
                            stopBefore();
                            startGame();
                        }
                    }
                });
            }
        };
    }

    /**
     * Raises the clock's limit while it runs. startGame resets the limit to NUM_SECONDS, so
     * seconds added before the clock starts are lost.
     */
    public void addMoreSeconds(int seconds) {
        numStepsGame += seconds;
    }

    /**
     * countGame is already incremented after each tick. Once 30 is shown, countGame is 1 and this
     * returns 29. Between phases countGame is 0, so it returns numStepsGame.
     */
    public int getCurrentSeconds() {
        return numStepsGame - countGame;
    }

    private void initGame() {
        stopGame();
        numStepsGame = NUM_SECONDS;
        timerTaskGame = new TimerTask() {
            public void run() {
                handlerGame.post(new Runnable() {
                    public void run() {
                        // The first tick fires with no delay, so the answer buttons become enabled
                        // as the clock first shows 30.
                        if (countGame == 0) {
                            context.getQuizActionBarManager().setEnabledButtonTime(true);
                            context.getQuizMoneyManager().setEnabledButtons(true);
                        }
                        context.getQuizActionBarManager().setTime(numStepsGame - countGame);
                        // From 11 seconds down, odd values turn the time red and even values turn
                        // it white. At 5, 3 and 1 a tic also plays, and 0 ends in white.
                        switch (numStepsGame - countGame) {
                            case 0:
                                context.getQuizActionBarManager().setColorTime(R.color.white);
                                break;
                            case 1:
                                context.getQuizActionBarManager().setColorTime(R.color.red);
                                playSoundTic();
                                break;
                            case 2:
                                context.getQuizActionBarManager().setColorTime(R.color.white);
                                break;
                            case 3:
                                context.getQuizActionBarManager().setColorTime(R.color.red);
                                playSoundTic();
                                break;
                            case 4:
                                context.getQuizActionBarManager().setColorTime(R.color.white);
                                break;
                            case 5:
                                context.getQuizActionBarManager().setColorTime(R.color.red);
                                playSoundTic();
                                break;
                            case 6:
                                context.getQuizActionBarManager().setColorTime(R.color.white);
                                break;
                            case 7:
                                context.getQuizActionBarManager().setColorTime(R.color.red);
                                break;
                            case 8:
                                context.getQuizActionBarManager().setColorTime(R.color.white);
                                break;
                            case 9:
                                context.getQuizActionBarManager().setColorTime(R.color.red);
                                break;
                            case 10:
                                context.getQuizActionBarManager().setColorTime(R.color.white);
                                break;
                            case 11:
                                context.getQuizActionBarManager().setColorTime(R.color.red);
                                break;
                            default:
                                context.getQuizActionBarManager().setColorTime(R.color.white);
                                break;
                        }
                        countGame++;
                        // The tick showing 0 brings countGame to numStepsGame + 1 and ends the
                        // clock, 30 s after it started. For example, adding 10 s when 5 is shown
                        // (countGame 26) makes the next tick show 40 - 26 = 14.
                        if (countGame > numStepsGame) {
                            stopTimeGame();
                        }
                    }
                });
            }
        };
    }

    /**
     * The tic plays only when sound is enabled in preferences and the activity reports itself
     * visible.
     */
    private void playSoundTic() {
        if (SharedPreferencesGeneral.isSoundEnabled(context) && context.isActivityVisible()) {
            SoundHelper.playSound(context, SoundHelper.SOUND.TIC);
        }
    }

    private void initAfter() {
        stopAfter();
        timerTaskAfter = new TimerTask() {
            public void run() {
                handlerAfter.post(new Runnable() {
                    public void run() {
                        // Bills are cleared at 0 ms. Wrong answers are cleared at 900, 1800 and
                        // 3600 ms, and tick 3 does nothing.
                        if (countAfter == 0) {
                            context.getQuizMoneyManager().clearBillsNoBet();
                        }
                        if (countAfter == 1) {
                            context.getQuizQuestionManager().clearAnswerWrong();
                        }
                        if (countAfter == 2) {
                            context.getQuizQuestionManager().clearAnswerWrong();
                        }
                        if (countAfter == 4) {
                            context.getQuizQuestionManager().clearAnswerWrong();
                        }
                        countAfter++;
                        // The sixth tick (countAfter 5 → 6, at 4500 ms) shows the next dialog and
                        // records the result before cancelling the wrap-up timer.
                        if (countAfter > numStepsAfter) {
                            context.getQuizDialogManager().showDialogNext();
                            // finish question
                            saveEndQuestion();
                            stopAfter();
                        }
                    }
                });
            }
        };
    }

    /**
     * Starts a question only while money is nonzero. With zero money the lose dialog appears and
     * currentQuestion stays unchanged. Past the last index the win dialog appears instead.
     */
    public void startBefore() {
        // Fin juego
        if (context.getQuizMoneyManager().getMoney() == 0) {
            context.getQuizDialogManager().showDialogLose();
            context.setDialogBackPressed(false);
            return;
        }
        // Fin step
        currentQuestion++;
        if (currentQuestion >= QuizQuestionManager.NUM_QUESTIONS) {
            context.getQuizDialogManager().showDialogWin();
            context.setDialogBackPressed(false);
            return;
        }
        // The answer controls and dialogs are reset and the question is hidden, so that the intro
        // can reveal them step by step.
        context.setDialogBackPressed(true);
        context.getQuizActionBarManager().setEnabledButtonTime(false);
        context.getQuizMoneyManager().setEnabledButtons(false);
        context.getQuizDialogManager().hideDialogShowAnswerOk();
        context.getQuizDialogManager().hideDialogMoreTime();
        context.getQuizQuestionManager().setVisibilityQuestion(false);
        context.getQuizQuestionManager().setVisibilityAnswers(false);
        context.getQuizQuestionManager().setQuestion(currentQuestion);
        context.getQuizActionBarManager().setQuestion(currentQuestion);
        context.getQuizActionBarManager().setColorTime(R.color.white);
        // Only the first question records a step attempt. Every question, the first included, then
        // records a question attempt with the current money.
        if (currentQuestion == 0) {
            SharedPreferencesUser.addMoneyStepQuestionPlayed(context, context.getQuizMoneyManager().getMoney());
            DBStepManager.addStepAttempts(context, context.getStep().id);
            AnalyticsManager.stepAttempt(context.getStep());
        } else {
            SharedPreferencesUser.addQuestionPlayed(context);
        }
        DBQuestionManager.addQuestionAttempts(context, context.getQuizQuestionManager().getQuestionId(currentQuestion), context.getQuizMoneyManager().getMoney());
        AnalyticsManager.questionAttempt(context.getQuizQuestionManager().getQuestion(currentQuestion), context.getQuizMoneyManager().getMoney(), currentQuestion);
        initBefore();
        timerBefore = new Timer();
        // Delay 0 runs the first tick at once. Timer.schedule with a period is fixed-delay, so a
        // late tick pushes the later ones back.
        timerBefore.schedule(timerTaskBefore, timeStartBefore, timeStepBefore);
    }

    private void startGame() {
        initGame();
        timerGame = new Timer();
        timerGame.schedule(timerTaskGame, timeStartGame, timeStepGame);
    }

    private void startAfter() {
        initAfter();
        timerAfter = new Timer();
        timerAfter.schedule(timerTaskAfter, timeStartAfter, timeStepAfter);
    }

    /**
     * Cancelling the Timer ends its thread. A cancelled java.util.Timer cannot schedule again, so
     * the next start makes a fresh one.
     */
    private void stopBefore() {
        if (timerTaskBefore != null)
            timerTaskBefore.cancel();
        if (timerBefore != null)
            timerBefore.cancel();
        countBefore = 0;
    }

    private void stopGame() {
        if (timerTaskGame != null)
            timerTaskGame.cancel();
        if (timerGame != null)
            timerGame.cancel();
        countGame = 0;
    }

    private void stopAfter() {
        if (timerTaskAfter != null)
            timerTaskAfter.cancel();
        if (timerAfter != null)
            timerAfter.cancel();
        countAfter = 0;
    }

    /**
     * Stops every phase and drops the ticks already posted, so nothing reaches the activity once it
     * is destroyed.
     */
    public void cancel() {
        stopBefore();
        stopGame();
        stopAfter();
        handlerBefore.removeCallbacksAndMessages(null);
        handlerGame.removeCallbacksAndMessages(null);
        handlerAfter.removeCallbacksAndMessages(null);
    }

    /**
     * Reached both from the clock's final tick and from outside callers. In both cases it disables
     * answering, cancels the clock and hands over to the wrap-up.
     */
    public void stopTimeGame() {
        context.getQuizActionBarManager().setEnabledButtonTime(false);
        context.getQuizMoneyManager().setEnabledButtons(false);
        context.getQuizDialogManager().hideDialogShowAnswerOk();
        context.getQuizDialogManager().hideDialogMoreTime();
        stopGame();
        AnalyticsManager.questionAttemptEnd();
        // These are the same two conditions that make the next startBefore show the lose or win
        // dialog. The step attempt is therefore closed here, on its last question.
        if (context.getQuizMoneyManager().getMoney() == 0 ||
                currentQuestion + 1 >= QuizQuestionManager.NUM_QUESTIONS) {
            AnalyticsManager.stepAttemptEnd();
        }
        startAfter();
    }

    private void saveEndQuestion() {
        // Nonzero money after the wrap-up counts the question as passed. When it was the last
        // question, the step is recorded as won with that money.
        if (context.getQuizMoneyManager().getMoney() != 0) {
            //Guardar en sharePreferences SI ha pasado la question
            SharedPreferencesUser.addQuestionWon(context);
            DBQuestionManager.addQuestionPassed(context, context.getQuizQuestionManager().getQuestionId(currentQuestion), context.getQuizMoneyManager().getMoney());
            AnalyticsManager.questionPassed(context.getQuizQuestionManager().getQuestion(currentQuestion), context.getQuizMoneyManager().getMoney());
            if (currentQuestion + 1 >= QuizQuestionManager.NUM_QUESTIONS) {
                SharedPreferencesUser.addStepWonAndMoney(context, context.getQuizMoneyManager().getMoney());
                DBStepManager.addStepPassed(context, context.getStep().id, context.getQuizMoneyManager().getMoney());
                AnalyticsManager.stepPassed(context.getStep(), context.getQuizMoneyManager().getMoney());
            }
        }
    }

    /**
     * Returns -1 before the first startBefore. After the last question it can equal NUM_QUESTIONS,
     * because startBefore increments before it checks.
     */
    public int getCurrentQuestion() {
        return currentQuestion;
    }
}
