/*
 * Robolectric tests of the home screen: the header values, the sixteen cells of the step grid, the
 * roads between steps and what a tap on a cell opens. startHome clears
 * StepViewHolder.question_types, builds the activity and runs the main looper, so the grid is
 * populated before any cell is read. Cells are addressed by position through TestUtil.cell;
 * position i lies at column i / 4 and row i % 4, the same numbering as step ids. tap sends real
 * touch events to the grid rather than calling click listeners, so it depends on where each cell
 * actually lies.
 */
package com.talsazo.unmillonen60sDemo;

import static com.talsazo.unmillonen60sDemo.TestUtil.cell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jess.ui.TwoWayGridView;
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
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static HomeActivity startHome() {
        // The static field outlives a single test in the same process. Clearing it keeps one
        // test's value from leaking into the next.
        StepViewHolder.question_types = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs pending main-thread work before the test reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** Where a view lies in the home grid, in pixels from the grid's top left corner. */
    private static int[] place(HomeActivity home, View view) {
        int[] grid = new int[2];
        int[] at = new int[2];
        home.findViewById(R.id.gridview).getLocationInWindow(grid);
        view.getLocationInWindow(at);
        // Both locations are window coordinates, so subtracting gives a position relative to the
        // grid. For example, a cell at 300,500 in a grid at 0,200 gives 300,300.
        return new int[]{at[0] - grid[0], at[1] - grid[1]};
    }

    /** A finger's tap on a cell of the grid. */
    private static void tap(HomeActivity home, int position) {
        View grid = home.findViewById(R.id.gridview);
        View cell = cell(home, position);
        int[] at = place(home, cell);
        // Aims at the centre of the cell.
        float x = at[0] + cell.getWidth() / 2f;
        float y = at[1] + cell.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Pausing 50 ms between down and up, then idling a full second, lets the grid recognise a
        // tap and run any delayed work before the test reads the started intent.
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
        // Marks step 0 as passed with 5000 before the screen starts, which the first cell's
        // percent and roads reflect below.
        DBStepManager.addStepPassed(RuntimeEnvironment.getApplication(), 0, 5000);
        HomeActivity home = startHome();
        // In the default English locale the amount shows a dollar sign and thousands commas.
        assertEquals("$25,000", ((TextView) home.findViewById(R.id.textViewHomeMoneyWon)).getText().toString());
        assertEquals("4", ((TextView) home.findViewById(R.id.textViewNumDiamonds)).getText().toString());

        assertEquals(16, ((TwoWayGridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
        View open = cell(home, 0);
        assertEquals("General knowledge", text(open, R.id.textViewTitle));
        assertEquals("$10,000", text(open, R.id.textViewStepMoney));
        assertEquals(View.GONE, open.findViewById(R.id.imageViewPadlock).getVisibility());
        // A weight of 50 matches 5000 won out of the $10,000 shown on this cell.
        assertEquals(50f, ((LinearLayout.LayoutParams) open.findViewById(R.id.linearLayoutPercent).getLayoutParams()).weight, 0f);
        assertEquals(View.VISIBLE, open.findViewById(R.id.linearLayoutRoad05).getVisibility());
        assertEquals(View.INVISIBLE, open.findViewById(R.id.linearLayoutRoad03).getVisibility());
        assertEquals(View.GONE, cell(home, 2).findViewById(R.id.imageViewPadlock).getVisibility());
        // After only step 0 has passed, cell 2 is open while cell 5 is still locked.
        assertEquals(View.VISIBLE, cell(home, 5).findViewById(R.id.imageViewPadlock).getVisibility());
        assertEquals(View.GONE, cell(home, 1).findViewById(R.id.linearLayoutQuiz).getVisibility());
        assertEquals(View.VISIBLE, cell(home, 6).findViewById(R.id.linearLayoutBridge).getVisibility());
        assertEquals("$1,000,000", text(cell(home, 15), R.id.textViewStepMoney));
        assertEquals("Level 4", text(cell(home, 12), R.id.textViewTitle));

        // Four rows per column: the first step at the top left, cell i at column i / 4, row i % 4.
        int size = open.getWidth();
        assertArrayEquals(new int[]{0, 0}, place(home, open));
        assertArrayEquals(new int[]{0, size}, place(home, cell(home, 1)));
        assertArrayEquals(new int[]{size, 0}, place(home, cell(home, 4)));
        // Cell 15 is column 15 / 4 = 3, row 15 % 4 = 3.
        assertArrayEquals(new int[]{3 * size, 3 * size}, place(home, cell(home, 15)));
    }

    /** Roads to the four sides: column and row steps, the cell's road bit, the neighbour's. */
    private static final int[][] SIDES = {{0, -1, 1, 16}, {1, 0, 4, 64}, {0, 1, 16, 1}, {-1, 0, 64, 4}};

    @Test
    public void roadsJoinEachStepToTheStepsItOpens() {
        Context context = RuntimeEnvironment.getApplication();
        // For every step and each of its listed previous steps, walks outward from that previous
        // step over connected cells.
        for (int id = 0; id < 16; id++) {
            Step step = TestUtil.step(context, id);
            for (int previous : new int[]{step.idprevious1, step.idprevious2, step.idprevious3, step.idprevious4}) {
                // A negative value marks an unused previous slot.
                if (previous < 0) {
                    continue;
                }
                // From the previous step along road and bridge cells, without passing a step.
                Deque<Step> road = new ArrayDeque<>(Collections.singleton(TestUtil.step(context, previous)));
                Set<Integer> seen = new HashSet<>();
                boolean reached = false;
                while (!road.isEmpty()) {
                    Step from = road.pop();
                    for (int[] side : SIDES) {
                        // Trace: from step 5 (column 1, row 1), the side {1, 0, 4, 64} checks bit
                        // 4 and looks at column 2, row 1, which is step 9. Step 9 must carry bit
                        // 64 back.
                        int column = from.id / 4 + side[0];
                        int row = from.id % 4 + side[1];
                        // A side is followed only inside the 4 by 4 grid and only if the current
                        // cell has that side's road bit.
                        if (column < 0 || column > 3 || row < 0 || row > 3 || (from.roads & side[2]) == 0) {
                            continue;
                        }
                        Step to = TestUtil.step(context, column * 4 + row);
                        // The neighbour must have the matching road back. seen.add returns false
                        // for a visited cell, which stops cycles.
                        if ((to.roads & side[3]) != 0 && seen.add(to.id)) {
                            reached |= to.id == id;
                            // Only cells of type 20 or 22 are walked on. Any other cell, including
                            // the target, can be reached but not crossed.
                            if (to.type == 20 || to.type == 22) {
                                road.push(to);
                            }
                        }
                    }
                }
                assertTrue("no road from step " + previous + " to step " + id, reached);
            }
        }
    }

    @Test
    public void tapsOpenQuizStepsAndRoadCellsOnly() {
        HomeActivity home = startHome();
        tap(home, 0);
        // getNextStartedActivity removes the intent it returns, so each later call sees only newer
        // starts.
        Intent quiz = shadowOf(home).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // The step travels as a Parcelable extra under paramstep.
        assertEquals(0, ((Step) quiz.getParcelableExtra("paramstep")).id);

        // The road cell below the first step opens the calculator at column 0, row 1.
        tap(home, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CALCULATORActivity.class.getName(), intent.getComponent().getClassName());
        // Starts the calculator from the home screen's own intent, so the assertions check the
        // column and row that intent carries.
        CALCULATORActivity calculator = Robolectric.buildActivity(CALCULATORActivity.class, intent).setup().get();
        assertEquals("0", ((TextView) calculator.findViewById(R.id.editTextCol)).getText().toString());
        assertEquals("1", ((TextView) calculator.findViewById(R.id.editTextFila)).getText().toString());

        // A locked step and an empty cell take no tap.
        tap(home, 2);
        tap(home, 4);
        // Null here means neither tap started an activity, because the earlier intents were
        // already taken.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
