package com.talsazo.unmillonen60sDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsazo.unmillonen60sDemo.CALCULATOR.CALCULATORActivity;
import com.talsazo.unmillonen60sDemo.activity.HomeActivity;
import com.talsazo.unmillonen60sDemo.activity.QuizActivity;
import com.talsazo.unmillonen60sDemo.adapter.StepViewHolder;
import com.talsazo.unmillonen60sDemo.data.dbmanager.DBStepManager;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static HomeActivity startHome() {
        StepViewHolder.question_types = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static GridView grid(HomeActivity home) {
        return (GridView) ((ViewGroup) home.findViewById(R.id.gridview)).getChildAt(0);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** A finger's tap on a cell of the grid. */
    private static void tap(GridView grid, int position) {
        View cell = grid.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void headerAndGridShowTheUserAndEveryStep() {
        User user = SharedPreferencesUser.getUser(RuntimeEnvironment.getApplication());
        user.money_won = 25000;
        user.diamonds = 4;
        SharedPreferencesUser.setUser(RuntimeEnvironment.getApplication(), user);
        DBStepManager.addStepPassed(RuntimeEnvironment.getApplication(), 0, 5000);
        HomeActivity home = startHome();
        assertEquals("$25,000", ((TextView) home.findViewById(R.id.textViewHomeMoneyWon)).getText().toString());
        assertEquals("4", ((TextView) home.findViewById(R.id.textViewNumDiamonds)).getText().toString());

        GridView grid = grid(home);
        assertEquals(16, grid.getAdapter().getCount());
        View open = grid.getChildAt(0);
        assertEquals("General knowledge", text(open, R.id.textViewTitle));
        assertEquals("$10,000", text(open, R.id.textViewStepMoney));
        assertEquals(View.GONE, open.findViewById(R.id.imageViewPadlock).getVisibility());
        assertEquals(50f, ((LinearLayout.LayoutParams) open.findViewById(R.id.linearLayoutPercent).getLayoutParams()).weight, 0f);
        assertEquals(View.VISIBLE, open.findViewById(R.id.linearLayoutRoad03).getVisibility());
        assertEquals(View.INVISIBLE, open.findViewById(R.id.linearLayoutRoad01).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.imageViewPadlock).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(5).findViewById(R.id.imageViewPadlock).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.linearLayoutQuiz).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(6).findViewById(R.id.linearLayoutBridge).getVisibility());
        grid.smoothScrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View last = grid.getChildAt(15 - grid.getFirstVisiblePosition());
        assertEquals("$1,000,000", text(last, R.id.textViewStepMoney));
        assertEquals("Level 4", text(grid.getChildAt(12 - grid.getFirstVisiblePosition()), R.id.textViewTitle));
    }

    @Test
    public void tapsOpenQuizStepsAndRoadCellsOnly() {
        HomeActivity home = startHome();
        GridView grid = grid(home);
        tap(grid, 0);
        Intent quiz = shadowOf(home).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(0, ((Step) quiz.getParcelableExtra("paramstep")).id);

        tap(grid, 1);
        Intent calculator = shadowOf(home).getNextStartedActivity();
        assertEquals(CALCULATORActivity.class.getName(), calculator.getComponent().getClassName());
        assertEquals(1, ((Step) calculator.getParcelableExtra("paramstep")).id);

        // A locked step and an empty cell take no tap.
        tap(grid, 2);
        tap(grid, 3);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
