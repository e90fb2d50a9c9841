/*
 * Runs the review in two asynchronous stages: requestReviewFlow fetches a ReviewInfo, and only if
 * that succeeds does launchReviewFlow show the flow with it. Each stage reports an analytics
 * event.
 */
package com.talsazo.unmillonen60sDemo.utils;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;

/**
 * Asks Play for its in-app review. Without the Play Store the request fails and nothing shows.
 */
public class StoreReviewHelper {
    private static final String TAG = "StoreReviewHelper";

    public void launch(final Activity activity) {
        try {
            final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
            reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    // A failed request ends here with only a warning, and neither analytics event
                    // is sent.
                    if (!task.isSuccessful()) {
                        Logg.w(TAG, "requestReviewFlow failed");
                        return;
                    }
                    AnalyticsManager.ratingStoreLaunched();
                    reviewManager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Runs when the flow's task finishes, whether or not it succeeded,
                            // because isSuccessful is not checked here.
                            AnalyticsManager.ratingStoreCompleted();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Logg.w(TAG, "review not available: " + e.getMessage());
        }
    }
}
