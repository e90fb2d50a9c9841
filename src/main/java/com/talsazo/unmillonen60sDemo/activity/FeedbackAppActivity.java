/*
 * Shows the app-feedback form and, when the send button is tapped, passes the star rating and the
 * typed message to AnalyticsManager.feedbackApp, then closes the screen.
 */
package com.talsazo.unmillonen60sDemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;

/**
 * A form to rate the app and leave a message; send reports both and closes.
 */
public class FeedbackAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_app);
        final RatingBar ratingBar = findViewById(R.id.ratingBarFeedbackApp);
        final EditText editTextMessage = findViewById(R.id.editTextFeedbackApp);
        findViewById(R.id.buttonSendFeedbackApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is doubled and cut to an int, so half stars survive: 3.5 stars become
                // 7 and 4 stars become 8. Both values are read when the button is tapped, not when
                // the screen is built.
                AnalyticsManager.feedbackApp((int) (ratingBar.getRating() * 2), editTextMessage.getText().toString());
                finish();
            }
        });
    }
}
