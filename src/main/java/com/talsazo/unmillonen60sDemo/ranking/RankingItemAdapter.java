/*
 * Lists ranking entries from a list of FirebaseUser objects, one row per entry. It tells a
 * listener when a row showing the local user is bound or recycled away, and when any row is
 * tapped. The adapter inflates layout_ranking_item, and its holder formats position, steps, nick
 * and money as HTML, marking the top three and the local user's row. The holder is public so
 * RankingsView can reuse it for a pinned copy of the local user's row outside the list.
 */
package com.talsazo.unmillonen60sDemo.ranking;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.data.LanguageManager;
import com.talsazo.unmillonen60sDemo.firebase.FirebaseManager;
import com.talsazo.unmillonen60sDemo.firebase.FirebaseUser;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class RankingItemAdapter extends RecyclerView.Adapter<RankingItemAdapter.RankingItemViewHolder> {

    private List<FirebaseUser> firebaseUsers = new ArrayList<>();
    /**
     * Zero until setLocalUserId is called. Each holder copies this value when it is created, so a
     * later change reaches only holders created afterwards.
     */
    private long localUserId = 0;
    private Listener listener;


    /**
     * Keeps the given list itself, not a copy. The caller must call notifyDataSetChanged
     * afterwards, as RankingsView does.
     */
    public void setFirebaseUsers(List<FirebaseUser> firebaseUsers) {
        this.firebaseUsers = firebaseUsers;
    }

    @Override
    public RankingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ranking_item, parent, false);

        return new RankingItemViewHolder(layoutView, localUserId);
    }

    @Override
    public void onBindViewHolder(RankingItemViewHolder holder, int position) {
        // A recycled holder still carries the user it showed last. If that was the local user, the
        // local row is leaving the screen and the listener can show the pinned copy. This runs
        // before the enter check, so rebinding the same holder to the local user ends with the
        // enter event.
        if (holder != null && holder.getFirebaseUser() != null && holder.getFirebaseUser().userId == localUserId) {
            if (listener != null) {
                listener.onLocalUserLeavesTheInterface();
            }
        }

        FirebaseUser firebaseUser = firebaseUsers.get(position);

        if (firebaseUser.userId == localUserId) {
            if (listener != null) {
                listener.onLocalUserEntersTheInterface();
            }
        }

        holder.bindTitular(firebaseUser, position, listener);
    }


    @Override
    public int getItemCount() {
        return firebaseUsers.size();
    }


    public void setLocalUserId(long localUserId) {
        this.localUserId = localUserId;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class RankingItemViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewPosition;
        private TextView textViewSteps;
        private TextView textViewNick;
        private TextView textViewMoney;
        private final Format currencyFormat;
        private long localUserId;
        private FirebaseUser firebaseUser;

        private void initViews(View view) {
            textViewPosition = view.findViewById(R.id.textViewPosition);
            textViewSteps = view.findViewById(R.id.textViewSteps);
            textViewNick = view.findViewById(R.id.textViewNick);
            textViewMoney = view.findViewById(R.id.textViewMoney);
        }

        public RankingItemViewHolder(View itemView, long localUserId) {
            super(itemView);
            this.localUserId = localUserId;
            this.initViews(itemView);
            currencyFormat = LanguageManager.getCurrencyFormat();
        }


        /**
         * Builds each text with HTML tags and Html.fromHtml. The nick and money are underlined
         * when this holder's own localUserId matches the bound user, and that user's row also gets
         * the blue background.
         */
        public void bindTitular(FirebaseUser firebaseUser, int position, Listener listener) {
            this.firebaseUser = firebaseUser;

            String boldTagIn = "";
            String boldTagOut = "";
            // The top three positions (0, 1, 2) are drawn in bold; -1 (not in the list) is not.
            if (position >= 0 && position < 3) {
                boldTagIn = "<b>";
                boldTagOut = "</b>";
            }

            String underlineIn = "";
            String underlineOut = "";
            if (localUserId == firebaseUser.userId) {
                underlineIn = "<u>";
                underlineOut = "</u>";
            }

            // Positions are zero-based, so index 4 is shown as 5, and -1 is shown as a dash.
            textViewPosition.setText(Html.fromHtml(boldTagIn + (position != -1 ? (position + 1) : "-") + boldTagOut));
            textViewSteps.setText(Html.fromHtml(boldTagIn + firebaseUser.stepsWon + boldTagOut));
            textViewNick.setText(Html.fromHtml(boldTagIn + underlineIn + FirebaseManager.getNickToShow(firebaseUser, this.localUserId) + underlineOut + boldTagOut));
            showDebugInfo();
            textViewMoney.setText(Html.fromHtml(boldTagIn + underlineIn + currencyFormat.format(firebaseUser.moneyWon) + underlineOut + boldTagOut));
            if (firebaseUser.userId == localUserId) {
                itemView.setBackgroundResource(R.color.blue_ranking_item);
            } else {
                itemView.setBackgroundResource(R.color.transparent);
            }
            // The listener and position are captured at bind time. Each bind installs a new click
            // listener that replaces the one from the holder's previous row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClickListener(firebaseUser, position);
                    }
                }
            });
        }

        /**
         * Null until the first bindTitular. The adapter reads it to learn which user a recycled
         * holder showed before.
         */
        public FirebaseUser getFirebaseUser() {
            return firebaseUser;
        }

        private void showDebugInfo() {
        }
    }


    /**
     * The enter and leave events come only from onBindViewHolder, for rows showing the local user,
     * while item clicks come from the holders.
     */
    public interface Listener {
        void onLocalUserLeavesTheInterface();

        void onLocalUserEntersTheInterface();

        void onItemClickListener(FirebaseUser firebaseUser, int position);
    }
}
