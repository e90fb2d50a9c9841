/*
 * Turns the local User into a flat map for the online database and builds ranking queries over the
 * "users" node. Each ranking method registers a ValueEventListener through listen. That listener
 * turns the children of every snapshot into FirebaseUser objects, sorts them and passes them to
 * the caller. It stays attached and fires again on each change until removeAllUsersValueListeners
 * detaches it. The world ranking takes the top 100 by money won; the day rankings take players
 * whose userId falls on the same calendar day as the given id.
 */
package com.talsazo.unmillonen60sDemo.firebase;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.utils.Logg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the local player to the online database and reads the rankings from it. Players are
 * stored under "users/{userId}".
 */
public class FirebaseManager {
    private static final String TAG = "FirebaseManager";
    private static final String USERS = "users";
    /**
     * Only the money ranking is limited to this size; the day queries return every match.
     */
    private static final int RANKING_SIZE = 100;
    private static final String USER_ID = "userId";
    private static final String NICK = "nick";
    private static final String MONEY_WON = "moneyWon";
    private static final String MONEY_PLAYED = "moneyPlayed";
    private static final String STEPS_WON = "stepsWon";
    private static final String STEPS_PLAYED = "stepsPlayed";
    private static final String QUESTIONS_WON = "questionsWon";
    private static final String QUESTIONS_PLAYED = "questionsPlayed";

    /**
     * Parallel lists: listeners.get(i) is attached to queries.get(i), so both must grow and shrink
     * together.
     */
    private static final List<Query> queries = new ArrayList<>();
    private static final List<ValueEventListener> listeners = new ArrayList<>();

    public interface FirebaseUsersListener {
        /**
         * The players of the ranking in order, or null when the query failed.
         */
        void onFirebaseUsers(List<FirebaseUser> firebaseUsers);
    }

    public static void updateUser(Context context, User user) {
        // setValue replaces the whole child at users/{id} with mapUser's fields.
        FirebaseDatabase.getInstance().getReference(USERS).child(String.valueOf(user.id)).setValue(mapUser(user));
    }

    /**
     * Players by money won, most first.
     */
    public static void getRankingWorldMoney(FirebaseUsersListener listener) {
        // limitToLast on the moneyWon order keeps the highest 100 values, but the snapshot lists
        // them in ascending order, so listen sorts them again, most first.
        Query query = FirebaseDatabase.getInstance().getReference(USERS).orderByChild(MONEY_WON).limitToLast(RANKING_SIZE);
        listen(query, listener, MONEY_WON);
    }

    /**
     * Players who started on the local player's day, by money won.
     */
    public static void getRankingYourMoney(FirebaseUsersListener listener, long userId) {
        listen(queryOfTheDay(userId), listener, MONEY_WON);
    }

    /**
     * Players who started on the local player's day, by steps won.
     */
    public static void getRankingYourGames(FirebaseUsersListener listener, long userId) {
        listen(queryOfTheDay(userId), listener, STEPS_WON);
    }

    private static Query queryOfTheDay(long userId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(User.getIdAsTimestamp(userId));
        // The id is a time in milliseconds, so its day is found by zeroing the clock fields in the
        // device's default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayStart = calendar.getTimeInMillis();
        // The end is one millisecond before the next midnight, so an id at 15:30 gives the range
        // 00:00:00.000 to 23:59:59.999. Adding a calendar day instead of a fixed count of
        // milliseconds keeps daylight-saving days whole.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return FirebaseDatabase.getInstance().getReference(USERS).orderByChild(USER_ID)
                .startAt(dayStart).endAt(calendar.getTimeInMillis() - 1);
    }

    private static void listen(Query query, final FirebaseUsersListener listener, final String orderKey) {
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDataChange(DataSnapshot snapshot) {
                List<FirebaseUser> users = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    // Each child is read as a map; missing or non-numeric fields become 0 through
                    // number().
                    users.add(fromFirebaseUserPost((Map<String, Object>) child.getValue()));
                }
                Collections.sort(users, new Comparator<FirebaseUser>() {
                    @Override
                    public int compare(FirebaseUser a, FirebaseUser b) {
                        // STEPS_WON sorts by steps won and any other key by money won, both
                        // descending: moneyWon 500 and 900 come out as 900, 500.
                        return STEPS_WON.equals(orderKey) ? Integer.compare(b.stepsWon, a.stepsWon) : Long.compare(b.moneyWon, a.moneyWon);
                    }
                });
                listener.onFirebaseUsers(users);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Logg.w(TAG, "ranking cancelled: " + error.getMessage());
                // A failure is reported as null, not as an empty list.
                listener.onFirebaseUsers(null);
            }
        };
        // Recorded so that removeAllUsersValueListeners can detach it later; every call adds
        // another listener, even for a query already being listened to.
        queries.add(query);
        listeners.add(valueEventListener);
        query.addValueEventListener(valueEventListener);
    }

    public static void removeAllUsersValueListeners() {
        for (int i = 0; i < queries.size(); i++) {
            queries.get(i).removeEventListener(listeners.get(i));
        }
        queries.clear();
        listeners.clear();
    }

    /**
     * The nick, or "Player" and the end of the id for a player without one.
     */
    public static String getNickToShow(FirebaseUser firebaseUser, long localUserId) {
        if (firebaseUser.nick != null && !firebaseUser.nick.isEmpty()) {
            return firebaseUser.nick;
        }
        // Without a nick, the last four digits of userId are shown: 1500000012345 gives
        // "Player2345". There are no leading zeros, so 1500000010007 gives "Player7".
        return "Player" + (firebaseUser.userId % 10000);
    }

    /**
     * Keys match those that fromFirebaseUserPost reads; diamonds and installVersion are not sent.
     */
    public static Map<String, Object> mapUser(User user) {
        Map<String, Object> map = new HashMap<>();
        map.put(USER_ID, user.id);
        map.put(NICK, user.nick);
        map.put(MONEY_WON, user.money_won);
        map.put(MONEY_PLAYED, user.money_played);
        map.put(STEPS_WON, user.steps_won);
        map.put(STEPS_PLAYED, user.steps_played);
        map.put(QUESTIONS_WON, user.questions_won);
        map.put(QUESTIONS_PLAYED, user.questions_played);
        return map;
    }

    public static FirebaseUser fromFirebaseUserPost(Map<String, Object> post) {
        FirebaseUser firebaseUser = new FirebaseUser();
        // Firebase returns numbers as Long or Double, so each value goes through number() and is
        // narrowed; a missing field becomes 0.
        firebaseUser.userId = number(post.get(USER_ID)).longValue();
        firebaseUser.nick = (String) post.get(NICK);
        firebaseUser.moneyWon = number(post.get(MONEY_WON)).longValue();
        firebaseUser.moneyPlayed = number(post.get(MONEY_PLAYED)).longValue();
        firebaseUser.stepsWon = number(post.get(STEPS_WON)).intValue();
        firebaseUser.stepsPlayed = number(post.get(STEPS_PLAYED)).intValue();
        firebaseUser.questionsWon = number(post.get(QUESTIONS_WON)).intValue();
        firebaseUser.questionsPlayed = number(post.get(QUESTIONS_PLAYED)).intValue();
        return firebaseUser;
    }

    private static Number number(Object value) {
        // Null and non-number values fall back to the Integer 0.
        return value instanceof Number ? (Number) value : 0;
    }
}
