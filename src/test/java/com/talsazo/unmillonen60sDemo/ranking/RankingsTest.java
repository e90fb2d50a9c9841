/*
 * Drives HomeActivity under Robolectric against the in-process database stub. setUp clears the
 * users node and writes three other players around the locally stored one. Each test starts the
 * activity, idles the main looper so posted database deliveries run, and then checks what the
 * ranking list shows. Player ids placed whole days before the local id fall outside the day
 * rankings but stay in the world ranking, and the expected lists rely on this. Rows are read from
 * the RecyclerView's attached child views, so checks wait until the expected number is laid out.
 */
package com.talsazo.unmillonen60sDemo.ranking;

import static com.talsazo.unmillonen60sDemo.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.activity.HomeActivity;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;
import com.talsazo.unmillonen60sDemo.firebase.FirebaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankingsTest {
    /**
     * A day in milliseconds, 24 × 3600 × 1000 = 86,400,000. Subtracting multiples of it from the
     * local id puts a player on an earlier day, as the expected rankings show.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * The users node that every ranking reads, shared by setUp and writePlayer.
     */
    private DatabaseReference users;
    private User local;

    /** Another device's app writing its player. */
    private void writePlayer(long id, String nick, long money, int steps) {
        User user = new User(id, 1);
        user.nick = nick;
        user.money_won = money;
        user.steps_won = steps;
        // Stores the map from FirebaseManager.mapUser under the id as a string key. In the stub
        // this notifies every listener, so open rankings refresh once the looper runs.
        users.child(String.valueOf(id)).setValue(FirebaseManager.mapUser(user));
    }

    @Before
    public void setUp() {
        users = FirebaseDatabase.getInstance().getReference("users");
        // Null removes the whole node, so players left by an earlier test do not join this test's
        // rankings.
        users.setValue(null);
        // The local player's id anchors the others: Ann and Bob get ids just above it, and Cid
        // gets one three days below it.
        local = SharedPreferencesUser.getUser(RuntimeEnvironment.getApplication());
        local.nick = "Me";
        // Saved back so that the activity reads the nick Me when it writes and lists the local
        // player.
        SharedPreferencesUser.setUser(RuntimeEnvironment.getApplication(), local);
        writePlayer(local.id + 1, "Ann", 50000, 1);
        writePlayer(local.id + 2, "Bob", 20000, 5);
        // Cid is the richest, so he leads the world ranking, yet his earlier-day id keeps him out
        // of both day rankings.
        writePlayer(local.id - 3 * DAY, "Cid", 900000, 2);
    }

    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs what setup posted to the main looper, such as the stub's first listener deliveries,
        // before the test looks at any views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static List<String> nicks(RecyclerView recyclerView) {
        List<String> nicks = new ArrayList<>();
        // Only child views attached to the RecyclerView are read, so rows that are not laid out
        // are missing from the list.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            nicks.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.textViewNick)).getText().toString());
        }
        return nicks;
    }

    private static List<String> waitForRows(RecyclerView recyclerView, int rows) {
        // Waits, through TestUtil.waitUntil with 5000 as its limit, until exactly that many rows
        // are attached, then reads their nicks.
        waitUntil(() -> recyclerView.getChildCount() == rows, 5000);
        return nicks(recyclerView);
    }

    @Test
    public void homeWritesThePlayerAndSignsIn() throws Exception {
        // FirebaseAuth is one shared instance that can keep its user from an earlier test, so its
        // private currentUser field is cleared by reflection; the assertion then shows that
        // starting HomeActivity signed in again.
        Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
        startHome();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        List<String> seen = new ArrayList<>();
        FirebaseManager.getRankingYourMoney(firebaseUsers -> firebaseUsers.forEach(u -> seen.add(u.nick + ":" + u.userId)), local.id);
        shadowOf(Looper.getMainLooper()).idle();
        // Me appears only because starting home wrote the local player to the users node, and Cid
        // is absent because his id is three days earlier.
        assertEquals(List.of("Ann:" + (local.id + 1), "Bob:" + (local.id + 2), "Me:" + local.id), seen);
    }

    @Test
    public void eachRankingButtonOpensItsOrder() {
        HomeActivity home = startHome();
        View homeButtons = home.findViewById(R.id.viewRankingButtonsHome);
        RecyclerView recyclerView = home.findViewById(R.id.recyclerView);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);

        assertEquals("Your day\ntoday", ((TextView) homeButtons.findViewById(R.id.textViewRankingYourMoney)).getText().toString());
        homeButtons.findViewById(R.id.buttonRankingWorld).performClick();
        waitUntil(() -> {
            // computeScroll steps the drawer's opening animation, since no frames are drawn here
            // to advance it.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        }, 5000);
        // For the three test players the world order runs by money from highest down (900000,
        // 50000, 20000), with the local player last.
        assertEquals(List.of("Cid", "Ann", "Bob", "Me"), waitForRows(recyclerView, 4));
        TextView first = recyclerView.getChildAt(0).findViewById(R.id.textViewPosition);
        TextView fourth = recyclerView.getChildAt(3).findViewById(R.id.textViewPosition);
        assertEquals("1", first.getText().toString());
        // Only the first position carries a StyleSpan; the fourth position, checked over its first
        // character, has none.
        assertEquals(1, ((Spanned) first.getText()).getSpans(0, 1, StyleSpan.class).length);
        assertEquals(0, ((Spanned) fourth.getText()).getSpans(0, 1, StyleSpan.class).length);
        TextView localNick = recyclerView.getChildAt(3).findViewById(R.id.textViewNick);
        // The local row is marked by an underline over both characters of Me and by the blue
        // ranking background.
        assertEquals(1, ((Spanned) localNick.getText()).getSpans(0, 2, UnderlineSpan.class).length);
        assertEquals(home.getResources().getColor(R.color.blue_ranking_item),
                ((ColorDrawable) recyclerView.getChildAt(3).getBackground()).getColor());
        // The pinned local row stays hidden while the local player appears in the list itself.
        assertEquals(View.GONE, home.findViewById(R.id.viewItemLocalUser).getVisibility());

        homeButtons.findViewById(R.id.buttonRankingYourMoney).performClick();
        assertEquals(List.of("Ann", "Bob", "Me"), waitForRows(recyclerView, 3));
        View drawerButtons = home.findViewById(R.id.viewRankings);
        drawerButtons.findViewById(R.id.buttonRankingYourGames).performClick();
        // The games ranking, opened from the drawer's own buttons, puts Bob (5 steps) before Ann
        // (1 step), then Me.
        waitUntil(() -> nicks(recyclerView).equals(List.of("Bob", "Ann", "Me")), 5000);

        // A change that only the world ranking sees reaches a ranking no longer chosen: dropped.
        writePlayer(local.id - 5 * DAY, "Dan", 1, 1);
        // Runs the posted deliveries, so any stray update has landed before the adapter count,
        // still three, is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, recyclerView.getAdapter().getItemCount());

        // With a hundred richer players the local one is not listed: the pinned row shows "-".
        for (int i = 0; i < 100; i++) {
            // Subtracting i from an id ten days back keeps the hundred keys distinct, and money
            // from 1000 to 1099 keeps them all below Cid, who stays first.
            writePlayer(local.id - 10 * DAY - i, "P" + i, 1000 + i, 0);
        }
        drawerButtons.findViewById(R.id.buttonRankingWorld).performClick();
        View pinned = home.findViewById(R.id.viewItemLocalUser);
        waitUntil(() -> pinned.getVisibility() == View.VISIBLE, 5000);
        assertEquals("Cid", nicks(recyclerView).get(0));
        assertEquals("-", ((TextView) pinned.findViewById(R.id.textViewPosition)).getText().toString());
    }

    @Test
    public void userDetailShowsStatsAndEditsOnlyTheLocalNick() {
        HomeActivity home = startHome();
        home.findViewById(R.id.viewRankingButtonsHome).findViewById(R.id.buttonRankingWorld).performClick();
        RecyclerView recyclerView = home.findViewById(R.id.recyclerView);
        // Waits for the four world rows so that the clicks below land on laid-out children.
        waitForRows(recyclerView, 4);
        View detail = home.findViewById(R.id.viewUserDetail);
        EditText nick = home.findViewById(R.id.editTextNick);

        // Another player's row opens the detail with the nick field disabled and his stats
        // formatted, with 900000 shown as $900,000.
        recyclerView.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Cid", nick.getText().toString());
        assertFalse(nick.isEnabled());
        assertEquals("$900,000", ((TextView) detail.findViewById(R.id.textViewMoneyWon)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.textViewStepsWon)).getText().toString());
        detail.findViewById(R.id.buttonClose).performClick();
        assertEquals(View.GONE, detail.getVisibility());

        recyclerView.getChildAt(3).performClick();
        assertTrue(nick.isEnabled());
        nick.setText("Eve");
        // The editor's done action commits the nick: it is saved to shared preferences at once,
        // and it reaches the list only after the database update is delivered.
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Eve", SharedPreferencesUser.getUser(home).nick);
        waitUntil(() -> nicks(recyclerView).contains("Eve"), 5000);
        assertEquals("Eve", ((TextView) home.findViewById(R.id.viewItemLocalUser).findViewById(R.id.textViewNick)).getText().toString());
    }
}
