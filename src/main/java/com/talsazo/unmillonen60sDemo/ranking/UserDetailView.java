/*
 * Shows a ranking entry's nick along with its won and played money, steps and questions, and lets
 * the local user rename themselves. setFirebaseUser fills the panel and records the starting id
 * and nick, and it enables nick editing only when the shown user is the local one. A rename is
 * saved by updateUser when the keyboard's Done action fires or the panel is hidden. updateUser
 * writes the stored user, sends it through FirebaseManager and reports it to the listener.
 */
package com.talsazo.unmillonen60sDemo.ranking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;
import com.talsazo.unmillonen60sDemo.data.LanguageManager;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;
import com.talsazo.unmillonen60sDemo.firebase.FirebaseManager;
import com.talsazo.unmillonen60sDemo.firebase.FirebaseUser;

import java.text.Format;

public class UserDetailView extends FrameLayout {
    private View buttonEdit;
    private EditText editTextNick;
    private View buttonClose;

    private TextView textViewMoneyWon;
    private TextView textViewMoneyPlayed;
    private TextView textViewStepsWon;
    private TextView textViewStepsPlayed;
    private TextView textViewQuestionsWon;
    private TextView textViewQuestionsPlayed;

    /**
     * Id and nick of the user passed to setFirebaseUser. updateUser compares against them to
     * decide whether the nick changed and whether the stored user may be written.
     */
    private long startUserId;
    private String startNick;
    private Listener listener;

    private void initViews() {
        buttonEdit = findViewById(R.id.buttonEdit);
        editTextNick = findViewById(R.id.editTextNick);
        buttonClose = findViewById(R.id.buttonClose);
        textViewMoneyWon = findViewById(R.id.textViewMoneyWon);
        textViewMoneyPlayed = findViewById(R.id.textViewMoneyPlayed);
        textViewStepsWon = findViewById(R.id.textViewStepsWon);
        textViewStepsPlayed = findViewById(R.id.textViewStepsPlayed);
        textViewQuestionsWon = findViewById(R.id.textViewQuestionsWon);
        textViewQuestionsPlayed = findViewById(R.id.textViewQuestionsPlayed);

        // Enables and focuses the nick field, then asks the input method service for the soft
        // keyboard.
        this.buttonEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextNick.setEnabled(true);
                editTextNick.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextNick, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        this.buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    public UserDetailView(Context context) {
        super(context);
        initialize();
    }

    public UserDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public UserDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        inflate(getContext(), R.layout.layout_user_detail, this);
        initViews();
        // IME_ACTION_DONE gives the keyboard the Done key handled in setFirebaseUser.
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen editor.
        editTextNick.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
    }

    public void setFirebaseUser(FirebaseUser user, long localUserId) {
        this.startUserId = user.userId;
        this.startNick = user.nick;

        // The editor action listener is set or cleared on every call, so a panel reused for
        // another user drops the previous local-user handler.
        if (user.userId == localUserId) {
            buttonEdit.setVisibility(VISIBLE);
            editTextNick.setEnabled(true);
            editTextNick.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true consumes Done after hiding the keyboard and saving; any other
                    // action is left to default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextNick.getWindowToken(), 0);
                        updateUser();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            buttonEdit.setVisibility(INVISIBLE);
            editTextNick.setEnabled(false);
            editTextNick.setOnEditorActionListener(null);
        }
        // Shows getNickToShow for the user, while startNick keeps user.nick.
        editTextNick.setText(FirebaseManager.getNickToShow(user, localUserId));

        Format currencyFormat = LanguageManager.getCurrencyFormat();
        textViewMoneyWon.setText(currencyFormat.format(user.moneyWon));
        showDeleteButtonIfDebug(user, currencyFormat);
        textViewMoneyPlayed.setText(currencyFormat.format(user.moneyPlayed));
        textViewStepsWon.setText(String.valueOf(user.stepsWon));
        textViewStepsPlayed.setText(String.valueOf(user.stepsPlayed));
        textViewQuestionsWon.setText(String.valueOf(user.questionsWon));
        textViewQuestionsPlayed.setText(String.valueOf(user.questionsPlayed));
    }


    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hiding also runs updateUser, so closing the panel saves an edited nick.
     */
    public void hide() {
        setVisibility(GONE);
        updateUser();
    }

    /**
     * Nothing is written unless the text differs from startNick and the stored user's id equals
     * startUserId. For example, with startNick "Player" and text "Player2" for the local user, the
     * method saves "Player2", notifies the listener and makes "Player2" the new startNick, so a
     * second hide does not save it again.
     */
    private void updateUser() {
        String updatedNick = editTextNick.getText().toString();
        if (!updatedNick.equals(startNick)) {
            User user = SharedPreferencesUser.getUser(getContext());
            if (user.id == startUserId) {
                user.nick = updatedNick;
                SharedPreferencesUser.setUser(getContext(), user);
                FirebaseManager.updateUser(getContext(), user);
                if (listener != null) {
                    listener.onLocalUserUpdated(user);
                }
                AnalyticsManager.rankingEditNick(startNick, updatedNick);
                this.startNick = updatedNick;
            }
        }
    }


    private void showDeleteButtonIfDebug(FirebaseUser user, Format format) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by RankingsView to refresh its pinned row with the renamed user.
     */
    public interface Listener {
        void onLocalUserUpdated(User localUser);
    }
}
