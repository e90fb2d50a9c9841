/*
 * Loads up to eight questions for one step, once, in the constructor, and then shows them one at a
 * time on the question view and the four answer views. setQuestion must run before
 * getAnswersShown, isCorrectAnswer or clearAnswerWrong give meaningful results. It picks the
 * current question, reshuffles the shared order list and resets the cleared flags, and those three
 * methods all read that state. Answer numbers passed in are screen positions 1 to 4; order maps
 * them to the stored answer numbers that are compared with the question's solution.
 */
package com.talsazo.unmillonen60sDemo.quizmanager;

import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.data.model.Question;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The eight questions of a step, of the step's type, those played fewest times and easiest first.
 * Shows a question with its answers in a shuffled order; answer numbers (1 to 4) are positions
 * on screen.
 */
public class QuizQuestionManager {
    public static final int NUM_QUESTIONS = 8;

    private final QuizActivity context;
    private final List<Question> questions = new ArrayList<>();
    private final TextView textViewQuestion;
    private final TextView[] textViewAnswers = new TextView[4];
    /** Which stored answer (1 to 4) stands at each position on screen. */
    private final List<Integer> order = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
    /**
     * cleared[i] becomes true once clearAnswerWrong has dropped the answer at screen position i +
     * 1 for the current question; setQuestion resets all four flags.
     */
    private final boolean[] cleared = new boolean[4];
    private Question question;

    public QuizQuestionManager(QuizActivity context, Step step) {
        this.context = context;
        textViewQuestion = context.findViewById(R.id.textViewQuestion);
        int[] answerIds = {R.id.linearLayoutAnswer1, R.id.linearLayoutAnswer2, R.id.linearLayoutAnswer3, R.id.linearLayoutAnswer4};
        for (int i = 0; i < 4; i++) {
            LinearLayout answer = context.findViewById(answerIds[i]);
            textViewAnswers[i] = answer.findViewById(R.id.textViewAnswer);
        }
        // Filters by the step's type and sorts by attempts, then level, both ascending. The least
        // played questions come first, and among equal attempts the lower level comes first.
        Cursor cursor = context.getContentResolver().query(DbQuestion.CONTENT_URI, DbQuestion.PROJECTION,
                DbQuestion.Columns.TYPE.getName() + " = ?", new String[]{String.valueOf(step.type)},
                DbQuestion.Columns.ATTEMPTS.getName() + " ASC, " + DbQuestion.Columns.LEVEL.getName() + " ASC");
        try {
            // Stops at NUM_QUESTIONS rows even when more rows match. With fewer matches the list
            // is shorter, and getQuestion returns null past its end.
            while (cursor.moveToNext() && questions.size() < NUM_QUESTIONS) {
                questions.add(Question.toObject(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    public Question getQuestion(int index) {
        // An out-of-range index yields null instead of throwing, unlike getQuestionId and
        // setQuestion, which index the list directly.
        return (index >= 0 && index < questions.size()) ? questions.get(index) : null;
    }

    public long getQuestionId(int index) {
        return questions.get(index).id;
    }

    public void setQuestion(int index) {
        question = questions.get(index);
        // Each question gets a fresh shuffle; for example, order [3,1,4,2] puts stored answer 3 at
        // screen position 1.
        Collections.shuffle(order);
        Arrays.fill(cleared, false);
        textViewQuestion.setText(question.question);
        String[] answers = getAnswersShown();
        for (int i = 0; i < 4; i++) {
            textViewAnswers[i].setText(answers[i]);
        }
    }

    /**
     * The four answers of the question on screen, in the order shown.
     */
    public String[] getAnswersShown() {
        if (question == null) {
            return null;
        }
        String[] stored = {question.answer1, question.answer2, question.answer3, question.answer4};
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            // Trace: with order [3,1,4,2], shown becomes {answer3, answer1, answer4, answer2}.
            shown[i] = stored[order.get(i) - 1];
        }
        return shown;
    }

    public boolean isCorrectAnswer(int numAnswer) {
        // With order [3,1,4,2] and solution 4, only screen position 3 is correct.
        return order.get(numAnswer - 1) == question.solution;
    }

    public void setVisibilityQuestion(boolean visible) {
        textViewQuestion.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setVisibilityAnswers(boolean visible) {
        for (int i = 1; i <= 4; i++) {
            setVisibilityAnswer(i, visible);
        }
    }

    public void setVisibilityAnswer(int numAnswer, boolean visible) {
        textViewAnswers[numAnswer - 1].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Drops the next wrong answer still on the board; its bet is lost.
     */
    public void clearAnswerWrong() {
        for (int i = 1; i <= 4; i++) {
            // Scans positions 1 to 4 in screen order and drops the first one that is not yet
            // cleared and is wrong. Once every wrong position is cleared, a call does nothing.
            if (!cleared[i - 1] && !isCorrectAnswer(i)) {
                cleared[i - 1] = true;
                // Passes the screen position, not the stored answer number.
                context.getQuizMoneyManager().clearAnswerWrong(i);
                return;
            }
        }
    }
}
