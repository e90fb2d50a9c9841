/*
 * Tracks a betting round in which a fixed amount, split into equal bills, is spread over four
 * answers and an unbet pool, and shows each move with bill views. The constructor binds the four
 * answer panels, wires the tap, hold-to-repeat and reveal controls, and reads the level's amount,
 * bill size and bill image from StepF. The pool starts empty, and addBillToBills fills it with at
 * most one bill per call, taking bills back from the answers before it creates new ones. Every
 * bill move goes through betTo, which shifts one bill's value between noBet and an answer total
 * and refreshes the labels. clearAnswerWrong and clearBillsNoBet settle the round into mMoney.
 */
package com.talsazo.unmillonen60sDemo.quizmanager;

import android.animation.Animator;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.data.LanguageManager;
import com.talsazo.unmillonen60sDemo.data.model.StepF;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesGeneral;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;
import com.talsazo.unmillonen60sDemo.utils.SoundHelper;
import com.talsazo.unmillonen60sDemo.utils.Util;

import java.text.Format;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Answers are numbered 1 to 4 throughout: arrays are indexed by numAnswer - 1, and the switches
 * ignore other numbers. The bill views and the integer totals stay in step only because betTo is
 * called once for each bill view moved.
 */
public class QuizMoneyManager {

    /**
     * The hosting activity; it supplies the views, the sound check and the dialog and question
     * managers.
     */
    private QuizActivity context;

    private Format currencyFormat;
    /**
     * Amount bet on each answer; each bill moved changes it by tamBet.
     */
    private int betAnswer1 = 0;
    private int betAnswer2 = 0;
    private int betAnswer3 = 0;
    private int betAnswer4 = 0;
    /**
     * Money in the pool not yet placed on any answer; betTo only lets a bill's value leave the
     * pool while this is above zero.
     */
    private int noBet = 0;
    /**
     * Value of one bill for the level, which is the step for every total.
     */
    private int tamBet = 0;
    /**
     * Total for the round: the level's amount at start, lowered by clearAnswerWrong and replaced
     * by clearBillsNoBet.
     */
    private int mMoney = 0;
    /**
     * Bills not yet created; addBillToBills inflates a new one only while this is above zero, and
     * then decrements it.
     */
    private int numBills = 0;

    private TextView textViewNoBet;
    /**
     * The three rows of the pool. addBillToBills fills row 1 to 14 bills, then row 2 to the same
     * count, then row 3.
     */
    private LinearLayout linearLayoutBillsLine1;
    private LinearLayout linearLayoutBillsLine2;
    private LinearLayout linearLayoutBillsLine3;
    /**
     * The four answer panels. Each one's bill lines, trapdoor shadows, bet label and controls are
     * looked up inside it.
     */
    private LinearLayout linearLayoutAnswer1;
    private LinearLayout linearLayoutAnswer2;
    private LinearLayout linearLayoutAnswer3;
    private LinearLayout linearLayoutAnswer4;
    /**
     * Add and Ded controls for each answer: a tap moves one bill, and a hold repeats the move.
     */
    private LinearLayout linearLayoutAnswer1Add;
    private LinearLayout linearLayoutAnswer2Add;
    private LinearLayout linearLayoutAnswer3Add;
    private LinearLayout linearLayoutAnswer4Add;
    private LinearLayout linearLayoutAnswer1Ded;
    private LinearLayout linearLayoutAnswer2Ded;
    private LinearLayout linearLayoutAnswer3Ded;
    private LinearLayout linearLayoutAnswer4Ded;
    /**
     * Reveal controls for each answer; a tap asks the dialog manager to show that answer's dialog.
     */
    private View imageViewShowIfAnswerIsOk1;
    private View imageViewShowIfAnswerIsOk2;
    private View imageViewShowIfAnswerIsOk3;
    private View imageViewShowIfAnswerIsOk4;
    /**
     * Result icons for each answer, set by showIconAnswerOk and cleared by setEnabledButtons.
     */
    private ImageView imageViewAnswerIsOkOrNot1;
    private ImageView imageViewAnswerIsOkOrNot2;
    private ImageView imageViewAnswerIsOkOrNot3;
    private ImageView imageViewAnswerIsOkOrNot4;

    private LayoutInflater mInflater;
    /**
     * Drawable used for every bill this manager creates.
     */
    private int resIdImageBill;
    /**
     * Repeat machinery for each answer, indexed by numAnswer - 1. The task is rebuilt after each
     * cancel, and a new Timer is made on each press.
     */
    private TimerTask[] scanTaskAdd = new TimerTask[4];
    /**
     * Each Handler is bound to the Looper of the constructing thread, so tasks firing on a Timer
     * thread post their bill moves back to that thread.
     */
    private final Handler[] handlerAdd = {new Handler(), new Handler(), new Handler(), new Handler()};
    private Timer[] timerAdd = new Timer[4];
    private TimerTask[] scanTaskDed = new TimerTask[4];
    private final Handler[] handlerDed = {new Handler(), new Handler(), new Handler(), new Handler()};
    private Timer[] timerDed = new Timer[4];
    /**
     * -1 means not yet read from the saved user; showOrHideBanner tries again on each call while
     * no user is stored.
     */
    private int installVersion = -1;


    /**
     * This must run on a thread with a Looper, because the Handler field initializers call new
     * Handler(), which throws otherwise. level indexes the StepF arrays MONEY_LEVEL, BET_LEVEL and
     * DRAWABLE_ID_LEVEL_R, so it must be in their range. The constructor ends with every control
     * disabled, every repeat timer cancelled and both dialogs hidden.
     */
    public QuizMoneyManager(QuizActivity context, int level) {

        this.context = context;
        betAnswer1 = 0;
        betAnswer2 = 0;
        betAnswer3 = 0;
        betAnswer4 = 0;
        noBet = 0;

        currencyFormat = LanguageManager.getCurrencyFormat();

        textViewNoBet = context.findViewById(R.id.textViewNoBet);
        linearLayoutBillsLine1 = context.findViewById(R.id.linearLayoutBillsLine1);
        linearLayoutBillsLine2 = context.findViewById(R.id.linearLayoutBillsLine2);
        linearLayoutBillsLine3 = context.findViewById(R.id.linearLayoutBillsLine3);
        linearLayoutAnswer1 = context.findViewById(R.id.linearLayoutAnswer1);
        linearLayoutAnswer2 = context.findViewById(R.id.linearLayoutAnswer2);
        linearLayoutAnswer3 = context.findViewById(R.id.linearLayoutAnswer3);
        linearLayoutAnswer4 = context.findViewById(R.id.linearLayoutAnswer4);
        context.setElevation(linearLayoutAnswer1.findViewById(R.id.layoutBackgroundAnswer), 8);
        context.setElevation(linearLayoutAnswer2.findViewById(R.id.layoutBackgroundAnswer), 8);
        context.setElevation(linearLayoutAnswer3.findViewById(R.id.layoutBackgroundAnswer), 8);
        context.setElevation(linearLayoutAnswer4.findViewById(R.id.layoutBackgroundAnswer), 8);
        linearLayoutAnswer1Add = linearLayoutAnswer1.findViewById(R.id.linearLayoutAdd);
        linearLayoutAnswer2Add = linearLayoutAnswer2.findViewById(R.id.linearLayoutAdd);
        linearLayoutAnswer3Add = linearLayoutAnswer3.findViewById(R.id.linearLayoutAdd);
        linearLayoutAnswer4Add = linearLayoutAnswer4.findViewById(R.id.linearLayoutAdd);
        linearLayoutAnswer1Ded = linearLayoutAnswer1.findViewById(R.id.linearLayoutDed);
        linearLayoutAnswer2Ded = linearLayoutAnswer2.findViewById(R.id.linearLayoutDed);
        linearLayoutAnswer3Ded = linearLayoutAnswer3.findViewById(R.id.linearLayoutDed);
        linearLayoutAnswer4Ded = linearLayoutAnswer4.findViewById(R.id.linearLayoutDed);
        // A tap on Add moves one bill from the pool to that answer; the Ded listeners below move
        // one bill back.
        linearLayoutAnswer1Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAddBillToAnswer(linearLayoutAnswer1, 1);
            }
        });
        linearLayoutAnswer2Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAddBillToAnswer(linearLayoutAnswer2, 2);
            }
        });
        linearLayoutAnswer3Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAddBillToAnswer(linearLayoutAnswer3, 3);
            }
        });
        linearLayoutAnswer4Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAddBillToAnswer(linearLayoutAnswer4, 4);
            }
        });
        linearLayoutAnswer1Ded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDedBillToAnswer(linearLayoutAnswer1, 1);
            }
        });
        linearLayoutAnswer2Ded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDedBillToAnswer(linearLayoutAnswer2, 2);
            }
        });
        linearLayoutAnswer3Ded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDedBillToAnswer(linearLayoutAnswer3, 3);
            }
        });
        linearLayoutAnswer4Ded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDedBillToAnswer(linearLayoutAnswer4, 4);
            }
        });
        // These run alongside the click listeners. They return false, so the view still handles
        // the gesture and a tap still fires onClick on release.
        linearLayoutAnswer1Add.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchAddBillToAnswer(linearLayoutAnswer1, 1, event);
            }
        });
        linearLayoutAnswer2Add.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchAddBillToAnswer(linearLayoutAnswer2, 2, event);
            }
        });
        linearLayoutAnswer3Add.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchAddBillToAnswer(linearLayoutAnswer3, 3, event);
            }
        });
        linearLayoutAnswer4Add.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchAddBillToAnswer(linearLayoutAnswer4, 4, event);
            }
        });
        linearLayoutAnswer1Ded.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchDedBillToAnswer(linearLayoutAnswer1, 1, event);
            }
        });
        linearLayoutAnswer2Ded.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchDedBillToAnswer(linearLayoutAnswer2, 2, event);
            }
        });
        linearLayoutAnswer3Ded.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchDedBillToAnswer(linearLayoutAnswer3, 3, event);
            }
        });
        linearLayoutAnswer4Ded.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchDedBillToAnswer(linearLayoutAnswer4, 4, event);
            }
        });
        imageViewShowIfAnswerIsOk1 = linearLayoutAnswer1.findViewById(R.id.imageViewShowIfAnswerIsOk);
        imageViewShowIfAnswerIsOk2 = linearLayoutAnswer2.findViewById(R.id.imageViewShowIfAnswerIsOk);
        imageViewShowIfAnswerIsOk3 = linearLayoutAnswer3.findViewById(R.id.imageViewShowIfAnswerIsOk);
        imageViewShowIfAnswerIsOk4 = linearLayoutAnswer4.findViewById(R.id.imageViewShowIfAnswerIsOk);
        imageViewAnswerIsOkOrNot1 = linearLayoutAnswer1.findViewById(R.id.imageViewAnswerIsOkOrNot);
        imageViewAnswerIsOkOrNot2 = linearLayoutAnswer2.findViewById(R.id.imageViewAnswerIsOkOrNot);
        imageViewAnswerIsOkOrNot3 = linearLayoutAnswer3.findViewById(R.id.imageViewAnswerIsOkOrNot);
        imageViewAnswerIsOkOrNot4 = linearLayoutAnswer4.findViewById(R.id.imageViewAnswerIsOkOrNot);
        // A tap only opens the dialog for that answer; showIconAnswerOk marks the result and
        // disables the control.
        imageViewShowIfAnswerIsOk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShowAnswerOk(1);
            }
        });
        imageViewShowIfAnswerIsOk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShowAnswerOk(2);
            }
        });
        imageViewShowIfAnswerIsOk3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShowAnswerOk(3);
            }
        });
        imageViewShowIfAnswerIsOk4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShowAnswerOk(4);
            }
        });

        // Only the TimerTasks are built here. No Timer exists until the first ACTION_DOWN creates
        // one.
        timerAdd(1);
        timerAdd(2);
        timerAdd(3);
        timerAdd(4);
        timerDed(1);
        timerDed(2);
        timerDed(3);
        timerDed(4);

        mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMoney = StepF.MONEY_LEVEL[level];
        tamBet = StepF.BET_LEVEL[level];
        resIdImageBill = StepF.DRAWABLE_ID_LEVEL_R[level];
        // Integer division drops any remainder: 10500 with a bill of 1000 gives 10 bills.
        // BET_LEVEL for the level must be nonzero, or this division throws ArithmeticException.
        numBills = mMoney / tamBet;

        // All labels start at zero, because neither the pool nor the answers hold bills yet.
        textViewNoBet.setText(currencyFormat.format(noBet));
        ((TextView) linearLayoutAnswer1.findViewById(R.id.textViewBet)).setText(currencyFormat.format(betAnswer1));
        ((TextView) linearLayoutAnswer2.findViewById(R.id.textViewBet)).setText(currencyFormat.format(betAnswer2));
        ((TextView) linearLayoutAnswer3.findViewById(R.id.textViewBet)).setText(currencyFormat.format(betAnswer3));
        ((TextView) linearLayoutAnswer4.findViewById(R.id.textViewBet)).setText(currencyFormat.format(betAnswer4));

        //Disable buttons
        setEnabledButtons(false);

        //Hide dialogs
        context.getQuizDialogManager().hideDialogShowAnswerOk();
        context.getQuizDialogManager().hideDialogMoreTime();
    }

    private void clickShowAnswerOk(int numAnswer) {
        context.getQuizDialogManager().showDialogShowAnswerOk(numAnswer);
    }

    /**
     * Asks the question manager whether the answer is correct, disables that answer's reveal
     * control until setEnabledButtons enables it again, shows the correct or incorrect image, and
     * returns the verdict. A number outside 1 to 4 changes no view but still returns the verdict.
     */
    public boolean showIconAnswerOk(int numAnswer) {
        boolean answerIsOk = context.getQuizQuestionManager().isCorrectAnswer(numAnswer);
        int drawable = (answerIsOk) ? R.drawable.img_correct : R.drawable.img_incorrect_black;

        switch (numAnswer) {
            case 1:
                imageViewShowIfAnswerIsOk1.setEnabled(false);
                imageViewAnswerIsOkOrNot1.setImageResource(drawable);
                break;
            case 2:
                imageViewShowIfAnswerIsOk2.setEnabled(false);
                imageViewAnswerIsOkOrNot2.setImageResource(drawable);
                break;
            case 3:
                imageViewShowIfAnswerIsOk3.setEnabled(false);
                imageViewAnswerIsOkOrNot3.setImageResource(drawable);
                break;
            case 4:
                imageViewShowIfAnswerIsOk4.setEnabled(false);
                imageViewAnswerIsOkOrNot4.setImageResource(drawable);
                break;
        }

        return answerIsOk;
    }

    /**
     * Puts one bill into the pool. It takes the top bill back from answer 1 first, then from 2, 3
     * and 4, and creates a new bill only when all four answers are empty. Example: with 2 bills on
     * answer 3 and none on answers 1 and 2, one call leaves 1 bill on answer 3, lowers betAnswer3
     * by tamBet and raises noBet by tamBet.
     */
    public void addBillToBills() {

        int numAnswer = 0;
        ImageView imageView = null;

        // numAnswer has to name the answer the bill came from, because betTo(numAnswer, false)
        // lowers that answer's total.
        try {
            imageView = (ImageView) dedBillFromAnswer(linearLayoutAnswer1);
            if (imageView == null) {
                numAnswer = 1;
                imageView = (ImageView) dedBillFromAnswer(linearLayoutAnswer2);
                numAnswer = 2;
            } else {
                numAnswer = 1;
            }
            if (imageView == null) {
                imageView = (ImageView) dedBillFromAnswer(linearLayoutAnswer3);
                numAnswer = 3;
            }
            if (imageView == null) {
                imageView = (ImageView) dedBillFromAnswer(linearLayoutAnswer4);
                numAnswer = 4;
            }
        } catch (Exception e) {
            // If an exception is thrown, imageView and numAnswer keep the values set before it and
            // the method carries on.
            e.getMessage();
        }

        if (imageView == null && numBills > 0) {
            // The bill is inflated without a parent, then detached from its RelativeLayout by
            // removeAllViews, because a view that still has a parent cannot be added to a pool
            // row.
            RelativeLayout relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.layout_bill, null);
            imageView = relativeLayout.findViewById(R.id.imageViewBill);
            relativeLayout.removeAllViews();
            imageView.setImageResource(resIdImageBill);
            numBills--;
            // 0 matches no case in betTo, so only noBet grows: a new bill adds tamBet to the pool
            // without taking it from any answer.
            numAnswer = 0;
        }

        if (imageView != null) {
            addBillToBills(imageView);
            betTo(numAnswer, false);
        }

        // Every answer's trapdoor is drawn closed after each call, whether or not a bill moved.
        closeAllAnswerTraps();
    }

    /**
     * Moves the first bill of the last-filled pool row onto the answer. With an empty pool nothing
     * changes, and betTo's own check on noBet guards the money move.
     */
    private void onClickAddBillToAnswer(LinearLayout linearLayout, int numAnswer) {
        View view = dedBillFromBills();
        if (view != null) {
            addBillToAnswer(view, linearLayout);
            betTo(numAnswer, true);
        }
    }

    /**
     * Moves the answer's top bill back to the pool. An answer with no bills is left alone, so its
     * total is never lowered without a bill to match.
     */
    private void onClickDedBillToAnswer(LinearLayout linearLayout, int numAnswer) {
        View view = dedBillFromAnswer(linearLayout);
        if (view != null) {
            addBillToBills(view);
            betTo(numAnswer, false);
        }
    }

    /**
     * Pressing starts a repeat: after 300 ms, and then every 100 ms while held, one more bill
     * moves onto this answer. The existing timers are cancelled first, which rebuilds the tasks,
     * because a TimerTask that has already been scheduled cannot be scheduled again, and a fresh
     * Timer is made for the press, because a cancelled Timer throws IllegalStateException on
     * schedule. Lifting the finger, or the system cancelling the gesture, ends the repeat.
     */
    private boolean onTouchAddBillToAnswer(LinearLayout linearLayout, final int numAnswer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    cancelTimerAdd(numAnswer);
                    cancelTimerDed(numAnswer);
                    timerAdd[numAnswer - 1] = new Timer();
                    timerAdd[numAnswer - 1].schedule(scanTaskAdd[numAnswer - 1], 300, 100);
                } catch (IllegalStateException e) {
                    //Nothing
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelTimerAdd(numAnswer);
                break;
        }

        // Returning false leaves the gesture to the view, so a tap still fires the click listener
        // on release.
        return false;
    }

    /**
     * Mirror of the add handler: holding removes one bill from this answer after 300 ms and then
     * every 100 ms until ACTION_UP or ACTION_CANCEL.
     */
    private boolean onTouchDedBillToAnswer(LinearLayout linearLayout, final int numAnswer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    cancelTimerAdd(numAnswer);
                    cancelTimerDed(numAnswer);
                    timerDed[numAnswer - 1] = new Timer();
                    timerDed[numAnswer - 1].schedule(scanTaskDed[numAnswer - 1], 300, 100);
                } catch (IllegalStateException e) {
                    //Nothing
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelTimerDed(numAnswer);
                break;
        }

        return false;
    }

    /**
     * Cancelling the Timer ends its thread; a fresh task replaces the old one, and the next
     * ACTION_DOWN makes a fresh Timer, so it always has an unscheduled task and a live Timer.
     */
    private void cancelTimerAdd(int numAnswer) {
        if (scanTaskAdd[numAnswer - 1] != null) scanTaskAdd[numAnswer - 1].cancel();
        if (timerAdd[numAnswer - 1] != null) timerAdd[numAnswer - 1].cancel();
        timerAdd(numAnswer);
    }

    /**
     * The same reset for the deduct side of the answer: cancel the task and the Timer, then build
     * a new unscheduled task.
     */
    private void cancelTimerDed(int numAnswer) {
        if (scanTaskDed[numAnswer - 1] != null) scanTaskDed[numAnswer - 1].cancel();
        if (timerDed[numAnswer - 1] != null) timerDed[numAnswer - 1].cancel();
        timerDed(numAnswer);
    }

    /**
     * Stores a new, unscheduled add task for the answer. A number outside 1 to 4 leaves the array
     * unchanged.
     */
    private void timerAdd(final int numAnswer) {
        switch (numAnswer) {
            case 1:
                scanTaskAdd[numAnswer - 1] = scanTaskAdd1();
                break;
            case 2:
                scanTaskAdd[numAnswer - 1] = scanTaskAdd2();
                break;
            case 3:
                scanTaskAdd[numAnswer - 1] = scanTaskAdd3();
                break;
            case 4:
                scanTaskAdd[numAnswer - 1] = scanTaskAdd4();
                break;
        }
    }

    /**
     * Runs on the Timer's thread, so it only posts the bill move to handlerAdd[0] and the view
     * work happens on the Handler's thread. scanTaskAdd2 to scanTaskAdd4 differ only in the answer
     * number and the Handler index.
     */
    private TimerTask scanTaskAdd1() {
        return new TimerTask() {
            @Override
            public void run() {
                handlerAdd[0].post(new Runnable() {
                    @Override
                    public void run() {
                        onClickAddBillToAnswer(linearLayoutAnswer1, 1);
                    }
                });
            }
        };
    }

    private TimerTask scanTaskAdd2() {
        return new TimerTask() {
            @Override
            public void run() {
                handlerAdd[1].post(new Runnable() {
                    @Override
                    public void run() {
                        onClickAddBillToAnswer(linearLayoutAnswer2, 2);
                    }
                });
            }
        };
    }

    private TimerTask scanTaskAdd3() {
        return new TimerTask() {
            @Override
            public void run() {
                handlerAdd[2].post(new Runnable() {
                    @Override
                    public void run() {
                        onClickAddBillToAnswer(linearLayoutAnswer3, 3);
                    }
                });
            }
        };
    }

    private TimerTask scanTaskAdd4() {
        return new TimerTask() {
            @Override
            public void run() {
                handlerAdd[3].post(new Runnable() {
                    @Override
                    public void run() {
                        onClickAddBillToAnswer(linearLayoutAnswer4, 4);
                    }
                });
            }
        };
    }

    /**
     * Deduct counterpart of timerAdd; it refills scanTaskDed for the answer.
     */
    private void timerDed(final int numAnswer) {
        switch (numAnswer) {
            case 1:
                scanTaskDed[numAnswer - 1] = scanTaskDed1();
                break;
            case 2:
                scanTaskDed[numAnswer - 1] = scanTaskDed2();
                break;
            case 3:
                scanTaskDed[numAnswer - 1] = scanTaskDed3();
                break;
            case 4:
                scanTaskDed[numAnswer - 1] = scanTaskDed4();
                break;
        }
    }

    /**
     * Posts one deduction from answer 1 on each tick. scanTaskDed2 to scanTaskDed4 use the next
     * Handler and answer.
     */
    private TimerTask scanTaskDed1() {
        return new TimerTask() {
            @Override
            public void run() {
                handlerDed[0].post(new Runnable() {
                    @Override
                    public void run() {
                        onClickDedBillToAnswer(linearLayoutAnswer1, 1);
                    }
                });
            }
        };
    }

    private TimerTask scanTaskDed2() {
        return new TimerTask() {
            @Override
            public void run() {
                handlerDed[1].post(new Runnable() {
                    @Override
                    public void run() {
                        onClickDedBillToAnswer(linearLayoutAnswer2, 2);
                    }
                });
            }
        };
    }

    private TimerTask scanTaskDed3() {
        return new TimerTask() {
            @Override
            public void run() {
                handlerDed[2].post(new Runnable() {
                    @Override
                    public void run() {
                        onClickDedBillToAnswer(linearLayoutAnswer3, 3);
                    }
                });
            }
        };
    }

    private TimerTask scanTaskDed4() {
        return new TimerTask() {
            @Override
            public void run() {
                handlerDed[3].post(new Runnable() {
                    @Override
                    public void run() {
                        onClickDedBillToAnswer(linearLayoutAnswer4, 4);
                    }
                });
            }
        };
    }

    /**
     * If the answer panel has no relativeLayoutBills view, the bill view is left unattached.
     */
    private void addBillToAnswer(View v, LinearLayout layout) {
        RelativeLayout relativeLayoutBills = layout.findViewById(R.id.relativeLayoutBills);

        if (relativeLayoutBills != null) {
            addBillToAnswer(v, relativeLayoutBills);
        }
    }

    private void addBillToAnswer(View v, RelativeLayout relativeLayoutBills) {
        LinearLayout linearLayoutLine;

        for (int i = 0; i <= 9; i++) {
            linearLayoutLine = getLine(relativeLayoutBills, i);
            if (i == 0 && linearLayoutLine.getChildCount() < 4) {
                linearLayoutLine.addView(v);
                return;
            } else {
                if (getLine(relativeLayoutBills, i - 1).getChildCount() != linearLayoutLine.getChildCount()) {
                    linearLayoutLine.addView(v);
                    return;
                }
            }
        }
    }

    /**
     * Returns null when the answer has no relativeLayoutBills view or holds no bills.
     */
    private View dedBillFromAnswer(LinearLayout layout) {
        RelativeLayout relativeLayoutBills = layout.findViewById(R.id.relativeLayoutBills);

        if (relativeLayoutBills != null) {
            return dedBillFromAnswer(relativeLayoutBills);
        } else {
            return null;
        }
    }

    private View dedBillFromAnswer(RelativeLayout relativeLayoutBills) {
        LinearLayout linearLayoutLine;

        for (int i = 9; i >= 0; i--) {
            linearLayoutLine = getLine(relativeLayoutBills, i);
            if (linearLayoutLine.getChildCount() > 0) {
                return dedBillFromLine(linearLayoutLine);
            }
        }

        return null;
    }

    /**
     * Fades each of the ten lines while sliding it 150 dp down over 800 ms. The bills are removed
     * only when each animation ends, so the lines keep their children while it runs.
     */
    private void removeAllBillsFromAnswer(LinearLayout layout) {
        RelativeLayout relativeLayoutBills = layout.findViewById(R.id.relativeLayoutBills);

        if (relativeLayoutBills != null) {
            LinearLayout linearLayoutLine;

            for (int i = 9; i >= 0; i--) {
                linearLayoutLine = getLine(relativeLayoutBills, i);
                final LinearLayout linearLayout = linearLayoutLine;
                float moveDown = Util.convertDpToPixel(150, context);
                linearLayoutLine.animate()
                        .alpha(0)
                        .translationY(moveDown)
                        .setDuration(800)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Resetting alpha and translation after clearing lets the same
                                // line show bills again in its normal place.
                                linearLayout.removeAllViews();
                                linearLayout.setAlpha(1f);
                                linearLayout.setTranslationY(0f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            }

            //Trampilla y sonido
            layout.findViewById(R.id.viewAnswerShadow).setVisibility(View.GONE);
            // Swaps the closed shadow for the open one and fades it in over 400 ms;
            // closeAnswerTrap reverses the swap.
            final View view = layout.findViewById(R.id.viewAnswerOpenShadow);
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0);
            view.animate()
                    .alpha(1)
                    .setDuration(400)
                    .start();
            if (SharedPreferencesGeneral.isSoundEnabled(context) && context.isActivityVisible()) {
                SoundHelper.playSound(context, SoundHelper.SOUND.TRAPDOOR);
            }
        }
    }

    private void closeAllAnswerTraps() {
        closeAnswerTrap(linearLayoutAnswer1);
        closeAnswerTrap(linearLayoutAnswer2);
        closeAnswerTrap(linearLayoutAnswer3);
        closeAnswerTrap(linearLayoutAnswer4);
    }

    /**
     * Shows the closed shadow and hides the open one, undoing the trapdoor opened by
     * removeAllBillsFromAnswer.
     */
    private void closeAnswerTrap(View v) {
        View view = v.findViewById(R.id.viewAnswerShadow);
        view.setVisibility(View.VISIBLE);
        view = v.findViewById(R.id.viewAnswerOpenShadow);
        view.setVisibility(View.GONE);
    }

    /**
     * Removes and returns the line's first child. Every caller checks first that the line is not
     * empty, since getChildAt(0) on an empty line returns null.
     */
    private static View dedBillFromLine(LinearLayout linearLayoutLine) {
        View view = linearLayoutLine.getChildAt(0);
        linearLayoutLine.removeView(view);
        return view;
    }

    private static LinearLayout getLine(RelativeLayout relativeLayoutBills, int id) {
        LinearLayout linearLayoutLine;
        switch (id) {
            case 0:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills0);
                break;
            case 1:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills1);
                break;
            case 2:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills2);
                break;
            case 3:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills3);
                break;
            case 4:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills4);
                break;
            case 5:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills5);
                break;
            case 6:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills6);
                break;
            case 7:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills7);
                break;
            case 8:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills8);
                break;
            case 9:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills9);
                break;
            default:
                linearLayoutLine = relativeLayoutBills.findViewById(R.id.linearLayoutBills0);
        }

        return linearLayoutLine;
    }

    /**
     * Row 1 takes bills while it holds at most 13, so it fills to 14. Row 2 then takes a bill
     * whenever its count differs from row 1, which fills it to 14. Every later bill goes to row 3.
     * Example: rows of 14, 14 and 3 put the next bill on row 3.
     */
    private void addBillToBills(View v) {
        if (linearLayoutBillsLine1.getChildCount() <= 13) {
            linearLayoutBillsLine1.addView(v);
        } else if (linearLayoutBillsLine1.getChildCount() != linearLayoutBillsLine2.getChildCount()) {
            linearLayoutBillsLine2.addView(v);
        } else {
            linearLayoutBillsLine3.addView(v);
        }
    }

    /**
     * Takes from row 3, then row 2, then row 1, so the row filled last empties first and row 1
     * stays full while the other rows hold bills. Returns null when the pool is empty.
     */
    private View dedBillFromBills() {

        if (linearLayoutBillsLine3.getChildCount() > 0) {
            View view = linearLayoutBillsLine3.getChildAt(0);
            linearLayoutBillsLine3.removeView(view);
            return view;
        }

        if (linearLayoutBillsLine2.getChildCount() > 0) {
            View view = linearLayoutBillsLine2.getChildAt(0);
            linearLayoutBillsLine2.removeView(view);
            return view;
        }

        if (linearLayoutBillsLine1.getChildCount() > 0) {
            View view = linearLayoutBillsLine1.getChildAt(0);
            linearLayoutBillsLine1.removeView(view);
            return view;
        }

        return null;
    }

    /**
     * Clears only the views; the caller resets noBet.
     */
    private void removeAllBillsFromBills() {
        linearLayoutBillsLine1.removeAllViews();
        linearLayoutBillsLine2.removeAllViews();
        linearLayoutBillsLine3.removeAllViews();
    }

    /**
     * Shifts one bill's value between the pool and an answer. Adding moves tamBet out of noBet
     * only while noBet is above zero; otherwise it returns before any label changes. Removing
     * always credits noBet and debits the named answer, and numAnswer 0 debits no answer. Example:
     * with noBet 3000 and tamBet 1000, adding to answer 2 gives noBet 2000 and betAnswer2 1000.
     */
    private synchronized void betTo(int numAnswer, boolean add) {
        if (add) {
            if (noBet > 0) {
                noBet -= tamBet;
                switch (numAnswer) {
                    case 1:
                        betAnswer1 += tamBet;
                        break;
                    case 2:
                        betAnswer2 += tamBet;
                        break;
                    case 3:
                        betAnswer3 += tamBet;
                        break;
                    case 4:
                        betAnswer4 += tamBet;
                        break;
                }
            } else {
                return;
            }
        } else {
            noBet += tamBet;
            switch (numAnswer) {
                case 1:
                    betAnswer1 -= tamBet;
                    break;
                case 2:
                    betAnswer2 -= tamBet;
                    break;
                case 3:
                    betAnswer3 -= tamBet;
                    break;
                case 4:
                    betAnswer4 -= tamBet;
                    break;
            }
        }

        // The labels and the banner are updated only after an accepted move.
        refreshTextViewsBet(numAnswer);

        showOrHideBanner();
    }

    /**
     * Reads installVersion from the saved user once and caches it. It acts only when
     * installVersion is 250000 or above: it shows the banner when noBet is zero and hides it while
     * money remains unbet. Below that value, or while no user is saved, nothing changes.
     */
    public void showOrHideBanner() {
        if (installVersion == -1) {
            User user = SharedPreferencesUser.getUser(context);
            if (user != null) {
                installVersion = user.installVersion;
            }
        }

        if (installVersion >= 250000) {
            if (noBet == 0) {
                context.getQuizDialogManager().showBanner(false);
            } else if (noBet > 0) {
                context.getQuizDialogManager().hideBanner();
            }
        }
    }

    /**
     * Always refreshes the pool label, but only the named answer's label. 0 or any other number
     * refreshes just the pool label.
     */
    private void refreshTextViewsBet(int numAnswer) {
        textViewNoBet.setText(currencyFormat.format(noBet));
        switch (numAnswer) {
            case 1:
                ((TextView) linearLayoutAnswer1.findViewById(R.id.textViewBet)).setText(currencyFormat.format(betAnswer1));
                break;
            case 2:
                ((TextView) linearLayoutAnswer2.findViewById(R.id.textViewBet)).setText(currencyFormat.format(betAnswer2));
                break;
            case 3:
                ((TextView) linearLayoutAnswer3.findViewById(R.id.textViewBet)).setText(currencyFormat.format(betAnswer3));
                break;
            case 4:
                ((TextView) linearLayoutAnswer4.findViewById(R.id.textViewBet)).setText(currencyFormat.format(betAnswer4));
                break;
        }
    }

    /**
     * Toggles the eight bill controls, the four reveal controls and the more-time button. It also
     * clears the result icons and cancels all eight repeat timers, so a press held across the
     * switch stops repeating. A disabled view gets neither its click listener nor its touch
     * listener called.
     */
    public void setEnabledButtons(boolean enabled) {
        linearLayoutAnswer1Add.setEnabled(enabled);
        linearLayoutAnswer2Add.setEnabled(enabled);
        linearLayoutAnswer3Add.setEnabled(enabled);
        linearLayoutAnswer4Add.setEnabled(enabled);
        linearLayoutAnswer1Ded.setEnabled(enabled);
        linearLayoutAnswer2Ded.setEnabled(enabled);
        linearLayoutAnswer3Ded.setEnabled(enabled);
        linearLayoutAnswer4Ded.setEnabled(enabled);
        imageViewShowIfAnswerIsOk1.setEnabled(enabled);
        imageViewShowIfAnswerIsOk2.setEnabled(enabled);
        imageViewShowIfAnswerIsOk3.setEnabled(enabled);
        imageViewShowIfAnswerIsOk4.setEnabled(enabled);
        imageViewAnswerIsOkOrNot1.setImageDrawable(null);
        imageViewAnswerIsOkOrNot2.setImageDrawable(null);
        imageViewAnswerIsOkOrNot3.setImageDrawable(null);
        imageViewAnswerIsOkOrNot4.setImageDrawable(null);
        context.getQuizDialogManager().setEnabledButtonMoreTime(enabled);
        cancelTimerAdd(1);
        cancelTimerAdd(2);
        cancelTimerAdd(3);
        cancelTimerAdd(4);
        cancelTimerDed(1);
        cancelTimerDed(2);
        cancelTimerDed(3);
        cancelTimerDed(4);
    }

    /**
     * Removes the stake from a wrong answer. mMoney drops by that answer's bet before the bet is
     * zeroed, the bills play the drop animation and the trapdoor opens. Example: mMoney 10000 with
     * betAnswer3 4000 leaves mMoney 6000. A number outside 1 to 4 changes nothing except
     * refreshing the pool label.
     */
    public void clearAnswerWrong(int numAnswerWrong) {
        switch (numAnswerWrong) {
            case 1:
                mMoney -= betAnswer1;
                removeAllBillsFromAnswer(linearLayoutAnswer1);
                betAnswer1 = 0;
                break;
            case 2:
                mMoney -= betAnswer2;
                removeAllBillsFromAnswer(linearLayoutAnswer2);
                betAnswer2 = 0;
                break;
            case 3:
                mMoney -= betAnswer3;
                removeAllBillsFromAnswer(linearLayoutAnswer3);
                betAnswer3 = 0;
                break;
            case 4:
                mMoney -= betAnswer4;
                removeAllBillsFromAnswer(linearLayoutAnswer4);
                betAnswer4 = 0;
                break;
        }
        refreshTextViewsBet(numAnswerWrong);
    }

    /**
     * Sets mMoney to the sum of the four answer bets, so money left in the pool is dropped, then
     * clears the pool rows and zeroes noBet. Example: bets of 2000, 0, 3000 and 0 with 5000 unbet
     * give mMoney 5000.
     */
    public void clearBillsNoBet() {
        mMoney = betAnswer1 + betAnswer2 + betAnswer3 + betAnswer4;
        removeAllBillsFromBills();
        noBet = 0;
    }

    public int getMoney() {
        return mMoney;
    }

    /**
     * Uses the currency format read from LanguageManager in the constructor.
     */
    public String getMoneyFormatted() {
        return currencyFormat.format(mMoney);
    }
}
