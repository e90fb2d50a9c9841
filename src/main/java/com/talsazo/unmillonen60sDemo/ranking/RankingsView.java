/*
 * Hosts the ranking screen: three tab buttons that each load a ranking from FirebaseManager into a
 * RecyclerView, a pinned row for the local user, and a detail panel opened by tapping a row.
 * Selecting a tab marks its button, underlines one of the two column titles, empties the list and
 * hides the pinned row, then fills the list when the reply arrives. The view is its own adapter
 * listener, so binding events toggle the pinned row and taps open UserDetailView. setLocalUser
 * must be called before any tab is selected, since the requests and the pinned row read localUser.
 */
package com.talsazo.unmillonen60sDemo.ranking;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;
import com.talsazo.unmillonen60sDemo.data.LanguageManager;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.firebase.FirebaseManager;
import com.talsazo.unmillonen60sDemo.firebase.FirebaseUser;
import com.talsazo.unmillonen60sDemo.utils.Util;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class RankingsView extends FrameLayout implements RankingItemAdapter.Listener {

    private View buttonRankingYourMoney;
    private View buttonRankingYourGames;
    private View buttonRankingWorld;
    /**
     * Pinned row wrapped by localUserItemViewHolder. It is shown when the list is filled and when
     * the local row is recycled, and hidden when the list is cleared or the local row is bound.
     */
    private FrameLayout viewItemLocalUser;
    private RecyclerView recyclerView;

    private TextView textViewRankingTitleGames;
    private TextView textViewRankingTitleMoney;

    private RankingItemAdapter rankingItemAdapter;

    /**
     * Created in setLocalUser around viewItemLocalUser, so updateLocalUserView needs setLocalUser
     * to have run first.
     */
    private RankingItemAdapter.RankingItemViewHolder localUserItemViewHolder;
    private User localUser;
    /**
     * Position given to the last updateLocalUserView call. It is reused when a nick edit rebinds
     * the pinned row without a new list.
     */
    private int lastPosition;
    private UserDetailView viewUserDetail;

    private void initViews() {
        buttonRankingYourMoney = findViewById(R.id.buttonRankingYourMoney);
        buttonRankingYourGames = findViewById(R.id.buttonRankingYourGames);
        buttonRankingWorld = findViewById(R.id.buttonRankingWorld);
        viewItemLocalUser = findViewById(R.id.viewItemLocalUser);
        recyclerView = findViewById(R.id.recyclerView);
        textViewRankingTitleGames = findViewById(R.id.textViewRankingTitleGames);
        textViewRankingTitleMoney = findViewById(R.id.textViewRankingTitleMoney);
        viewUserDetail = findViewById(R.id.viewUserDetail);
        this.buttonRankingYourMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnRankingYourMoney();
            }
        });
        this.buttonRankingYourGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnRankingYourGames();
            }
        });
        this.buttonRankingWorld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnRankingWorld();
            }
        });
    }

    public RankingsView(Context context) {
        super(context);
        initialize();
    }

    public RankingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RankingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        inflate(getContext(), R.layout.layout_rankings, this);
        initViews();
        recyclerView.setHasFixedSize(true);
        rankingItemAdapter = new RankingItemAdapter();
        // The adapter reports binding and click events back to this view, which implements its
        // Listener.
        rankingItemAdapter.setListener(this);
        recyclerView.setAdapter(rankingItemAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }


    /**
     * localUser must already be set, because its id is sent with the request.
     */
    public void clickOnRankingYourMoney() {
        buttonRankingYourMoney.setSelected(true);
        buttonRankingYourGames.setSelected(false);
        buttonRankingWorld.setSelected(false);
        textViewRankingTitleGames.setText(R.string.ranking_title_games_won);
        textViewRankingTitleMoney.setText(Html.fromHtml("<u>" + getContext().getString(R.string.ranking_title_money_won) + "</u>"));
        clearListInfo();
        AnalyticsManager.rankingGet(AnalyticsManager.RANKING_SELECTED.YOUR_MONEY);
        FirebaseManager.getRankingYourMoney(new FirebaseManager.FirebaseUsersListener() {
            @Override
            public void onFirebaseUsers(List<FirebaseUser> firebaseUsers) {
                // The reply can arrive after the user has switched tabs. Checking this button's
                // selection drops stale lists so they don't overwrite the current tab. A null list
                // is treated as a failed request and only shows a toast and logs the error.
                if (buttonRankingYourMoney.isSelected()) {
                    if (firebaseUsers != null) {
                        setListWithUsers(firebaseUsers);
                    } else {
                        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                        AnalyticsManager.rankingGetError(AnalyticsManager.RANKING_SELECTED.YOUR_MONEY);
                    }
                }
            }
        }, localUser.id);
    }


    public void clickOnRankingYourGames() {
        buttonRankingYourMoney.setSelected(false);
        buttonRankingYourGames.setSelected(true);
        buttonRankingWorld.setSelected(false);
        textViewRankingTitleGames.setText(Html.fromHtml("<u>" + getContext().getString(R.string.ranking_title_games_won) + "</u>"));
        textViewRankingTitleMoney.setText(R.string.ranking_title_money_won);
        clearListInfo();
        AnalyticsManager.rankingGet(AnalyticsManager.RANKING_SELECTED.YOUR_GAMES);
        FirebaseManager.getRankingYourGames(new FirebaseManager.FirebaseUsersListener() {
            @Override
            public void onFirebaseUsers(List<FirebaseUser> firebaseUsers) {
                if (buttonRankingYourGames.isSelected()) {
                    if (firebaseUsers != null) {
                        setListWithUsers(firebaseUsers);
                    } else {
                        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                        AnalyticsManager.rankingGetError(AnalyticsManager.RANKING_SELECTED.YOUR_GAMES);
                    }
                }
            }
        }, localUser.id);
    }


    /**
     * Unlike the other two tabs, the world ranking request takes no user id.
     */
    public void clickOnRankingWorld() {
        buttonRankingYourMoney.setSelected(false);
        buttonRankingYourGames.setSelected(false);
        buttonRankingWorld.setSelected(true);
        textViewRankingTitleGames.setText(R.string.ranking_title_games_won);
        textViewRankingTitleMoney.setText(Html.fromHtml("<u>" + getContext().getString(R.string.ranking_title_money_won) + "</u>"));
        clearListInfo();
        AnalyticsManager.rankingGet(AnalyticsManager.RANKING_SELECTED.GENERAL);
        FirebaseManager.getRankingWorldMoney(new FirebaseManager.FirebaseUsersListener() {
            @Override
            public void onFirebaseUsers(List<FirebaseUser> firebaseUsers) {
                if (buttonRankingWorld.isSelected()) {
                    if (firebaseUsers != null) {
                        setListWithUsers(firebaseUsers);
                    } else {
                        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                        AnalyticsManager.rankingGetError(AnalyticsManager.RANKING_SELECTED.GENERAL);
                    }
                }
            }
        });
    }

    /**
     * Finds the local user's index, or -1 when absent, which the pinned row then shows as a dash.
     * For example, if the local user's id is at index 7, the pinned row shows position 8.
     */
    private void setListWithUsers(List<FirebaseUser> firebaseUsers) {
        int position = -1;
        for (int i = 0; i < firebaseUsers.size(); i++) {
            if (firebaseUsers.get(i).userId == localUser.id) {
                position = i;
                break;
            }
        }
        // An empty adapter means a tab click just cleared the list. The slide-up (from 200 dp to 0
        // over 700 ms, decelerating) therefore plays when a tab's results first appear, not when a
        // list replaces one already shown.
        if (rankingItemAdapter.getItemCount() == 0) {
            TranslateAnimation animation = new TranslateAnimation(
                    0.0f, 0.0f,
                    Util.convertDpToPixel(200.0f, getContext()), 0.0f);
            animation.setDuration(700);
            animation.setInterpolator(new DecelerateInterpolator());
            recyclerView.startAnimation(animation);
        }

        rankingItemAdapter.setFirebaseUsers(firebaseUsers);
        rankingItemAdapter.notifyDataSetChanged();
        // The pinned row is shown here. When the local user's row is bound on the next layout
        // pass, the adapter's enter event hides it again.
        if (localUser != null) {
            updateLocalUserView(localUser, position);
            viewItemLocalUser.setVisibility(VISIBLE);
        }
    }

    /**
     * Also hides the pinned row, so it does not show an old position while the new ranking loads.
     */
    private void clearListInfo() {
        rankingItemAdapter.setFirebaseUsers(new ArrayList<FirebaseUser>());
        rankingItemAdapter.notifyDataSetChanged();
        viewItemLocalUser.setVisibility(GONE);
    }


    @Override
    public void onLocalUserLeavesTheInterface() {
        viewItemLocalUser.setVisibility(VISIBLE);
    }

    @Override
    public void onLocalUserEntersTheInterface() {
        viewItemLocalUser.setVisibility(GONE);
    }


    @Override
    public void onItemClickListener(FirebaseUser firebaseUser, int position) {
        viewUserDetail.setFirebaseUser(firebaseUser, localUser.id);
        viewUserDetail.show();
        viewUserDetail.setListener(new UserDetailView.Listener() {
            @Override
            public void onLocalUserUpdated(User localUser) {
                RankingsView.this.setLocalUser(localUser);
                updateLocalUserView(localUser, lastPosition);
            }
        });
        // Logs whether the tapped row is the local user's, together with its zero-based position.
        boolean isLocalUser = (firebaseUser.userId == localUser.id);
        AnalyticsManager.rankingClickItem(firebaseUser.userId, isLocalUser, position);
    }


    /**
     * Must run before any tab is selected or updateLocalUserView is called. It also fills the tab
     * labels through setRankingMenuDate.
     */
    public void setLocalUser(User localUser) {
        this.localUser = localUser;
        rankingItemAdapter.setLocalUserId(this.localUser.id);
        // The pinned row reuses the list item's view holder, so it is drawn with the same
        // formatting as a list row.
        localUserItemViewHolder = new RankingItemAdapter.RankingItemViewHolder(viewItemLocalUser, this.localUser.id);
        setRankingMenuDate(this, this.localUser.id);
    }

    public void updateLocalUserView(User localUser, int position) {
        lastPosition = position;
        // Converts the locally stored User into the map form sent to Firebase and then back into a
        // FirebaseUser, so that bindTitular can take it.
        FirebaseUser firebaseUser = FirebaseManager.fromFirebaseUserPost(FirebaseManager.mapUser(localUser));
        // Passing this view as the listener makes a tap on the pinned row open the detail panel,
        // just like a list row.
        localUserItemViewHolder.bindTitular(firebaseUser, position, this);
    }

    public void pauseView() {
        FirebaseManager.removeAllUsersValueListeners();
    }


    /**
     * Takes a root view to search for the labels; setLocalUser passes this view itself.
     */
    public void setRankingMenuDate(View view, long userId) {
        Format currencyFormat = LanguageManager.getCurrencyFormat();
        // Isolates the currency symbol by formatting zero and removing digits, separators and
        // spaces. For example, "0,00 €" with a non-breaking space becomes "€", and "$0.00" becomes
        // "$".
        String currencySymbol = currencyFormat.format(0).replace("0", "").replace(".", "").replace(",", "").replace("\u00A0", ""/*non-breaking space*/).trim();
        ((TextView) view.findViewById(R.id.textViewRankingCurrencySymbol)).setText(currencySymbol);

        // The date comes from the user id through User.getIdAsTimestamp. When it matches today's
        // short date, the today string replaces it in both labels.
        String shortDate = LanguageManager.getShortDate(User.getIdAsTimestamp(userId));
        if (shortDate.equals(LanguageManager.getShortDate(System.currentTimeMillis()))) {
            shortDate = view.getContext().getString(R.string.ranking_your_today);
        }
        ((TextView) view.findViewById(R.id.textViewRankingYourMoney)).setText(view.getContext().getString(R.string.ranking_menu_your) + "\n" + shortDate);

        TextView textViewYourGames = view.findViewById(R.id.textViewRankingYourGames);
        textViewYourGames.setText(view.getContext().getString(R.string.ranking_menu_games) + "\n" + shortDate);
        setDrawableTintColor(textViewYourGames);

        // Only the games and world labels get a tinted drawable; the money label keeps its
        // drawable unchanged.
        setDrawableTintColor(view.findViewById(R.id.textViewRankingWorld));
    }

    private void setDrawableTintColor(TextView textView) {
        // Index 1 of getCompoundDrawables is the top drawable. The tinted wrapper is put back in
        // the top slot, with the other three slots set to null.
        Drawable buttonDrawable = textView.getCompoundDrawables()[1];
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, getResources().getColor(R.color.blue2));
        // SRC_IN keeps the drawable's shape and replaces its colours with blue2.
        DrawableCompat.setTintMode(buttonDrawable, PorterDuff.Mode.SRC_IN);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, buttonDrawable, null, null);
    }

}
