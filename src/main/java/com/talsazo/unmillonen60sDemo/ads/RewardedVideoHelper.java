/*
 * Loads one rewarded ad at a time and, once one is loaded, shows a tappable layout that asks the
 * user to confirm before playing it. loadRewardedVideoAd must run first: it finds
 * layoutRewardedVideo in the activity, sets its click to showRewardedVideoIfPossible, and starts a
 * load unless an ad is already held or a load is in progress, which mIsRewardedVideoLoading tracks
 * under mLock. When the user earns the reward, sumDiamonds adds the amount to the stored user's
 * diamonds and the diamond counter is refreshed. Dismissing the ad clears rewardedAd, so the next
 * call to loadRewardedVideoAd fetches a new one.
 */
package com.talsazo.unmillonen60sDemo.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;
import com.talsazo.unmillonen60sDemo.utils.Logg;

/**
 * Rewarded Video
 */
public class RewardedVideoHelper {
    public static final String REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * True from the start of a load until one of its load callbacks runs; changed only under
     * mLock, so repeated calls cannot start overlapping loads.
     */
    private boolean mIsRewardedVideoLoading;

    private final Object mLock = new Object();

    private View layoutRewardedVideo;
    private Activity activity;
    /**
     * Kept from the latest load call and reported when an ad is shown.
     */
    private AnalyticsManager.ORIGIN_REWARDED_VIDEO_SHOW origin;
    private TextView textViewNumDiamonds;
    /**
     * Holds the loaded ad; it is null before a load finishes and after dismissal, and
     * showRewardedVideoIfPossible does nothing while it is null.
     */
    private RewardedAd rewardedAd;

    public RewardedVideoHelper(Activity activity, TextView textViewNumDiamonds) {
        this.activity = activity;
        this.textViewNumDiamonds = textViewNumDiamonds;
    }

    public void loadRewardedVideoAd(AnalyticsManager.ORIGIN_REWARDED_VIDEO_SHOW origin) {
        this.origin = origin;

        // Looked up again on each call; if the activity has no such view, the method returns
        // before any load starts.
        layoutRewardedVideo = activity.findViewById(R.id.layoutRewardedVideo);
        if (layoutRewardedVideo == null) {
            return;
        }

        // The layout is hidden and its listener set only when no ad is held, so a button for a
        // ready ad stays visible.
        if (rewardedAd == null) {
            Logg.d("REWARDED VIDEO", "RewardedAd()");

            layoutRewardedVideo.setVisibility(View.GONE);
            layoutRewardedVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardedVideoIfPossible();
                }
            });
        }

        if (rewardedAd != null) {
            Logg.d("REWARDED VIDEO", "rewardedVideoAd already loaded");
            layoutRewardedVideo.setVisibility(View.VISIBLE);
            AnalyticsManager.rewardedVideoAlreadyLoaded();
        } else {
            synchronized (mLock) {

                // The flag is tested and set inside one lock, so two calls cannot both start a
                // load; each load callback clears it under the same lock.
                if (!mIsRewardedVideoLoading) {
                    mIsRewardedVideoLoading = true;
                    configureTestDevices();

                    // The callback is attached to the ad only after it loads, so it covers only
                    // that ad's full-screen lifecycle.
                    FullScreenContentCallback fullScreenContentCallback =
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    int code = adError.getCode();
                                    Logg.d("REWARDED VIDEO", "onRewardedVideoAdFailedToShow: " + code);
                                    AnalyticsManager.rewardedVideoFailedToShow(code);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    rewardedAd = null;
                                }
                            };

                    AdRequest adRequest = new AdRequest.Builder().build();

                    RewardedAd.load(activity, REWARDED_AD_UNIT_ID,
                            adRequest, new RewardedAdLoadCallback() {
                                @Override
                                public void onAdLoaded(RewardedAd ad) {
                                    // The ad is stored before the layout is made visible, so a tap
                                    // on the shown layout finds it.
                                    rewardedAd = ad;
                                    rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                                    Logg.d("REWARDED VIDEO", "onRewardedVideoAdLoaded");
                                    synchronized (mLock) {
                                        mIsRewardedVideoLoading = false;
                                    }
                                    layoutRewardedVideo.setVisibility(View.VISIBLE);
                                    AnalyticsManager.rewardedVideoLoaded();
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    int code = adError.getCode();
                                    Logg.d("REWARDED VIDEO", "onRewardedVideoAdFailedToLoad: " + code);
                                    synchronized (mLock) {
                                        mIsRewardedVideoLoading = false;
                                    }
                                    if (layoutRewardedVideo != null) {
                                        layoutRewardedVideo.setVisibility(View.GONE);
                                    }
                                    AnalyticsManager.rewardedVideoFailed(code);
                                }
                            });
                    // Logged when the request is sent, before either load callback runs.
                    AnalyticsManager.rewardedVideoLoad();
                } else {
                    Logg.d("REWARDED VIDEO", "rewardedVideoAd is loading");
                }
            }
        }
    }

    public void showRewardedVideoIfPossible() {
        // With no loaded ad a tap does nothing, so tapping while a load is in progress is ignored.
        if (rewardedAd != null) {
            Logg.d("REWARDED VIDEO", "layoutRewardedVideo.onClick");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.DialogTheme);

            alertDialog.setTitle(R.string.rewarded_video_confirmation_title);
            alertDialog.setMessage(R.string.rewarded_video_confirmation_message);

            alertDialog.setPositiveButton(R.string.rewarded_video_confirmation_accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The ad is shown only after the user confirms in the dialog; cancelling keeps
                    // the loaded ad for later. Another confirmation dialog may have shown it already.
                    if (rewardedAd == null) {
                        return;
                    }
                    rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Logg.d("REWARDED VIDEO", "onRewarded: " + rewardItem.getAmount());
                            // The amount is saved to the stored user first, then the counter
                            // rereads that user, so it shows the saved total.
                            sumDiamonds(activity, rewardItem.getAmount());
                            // The layout stays hidden after the reward until a later load succeeds
                            // and shows it again.
                            layoutRewardedVideo.setVisibility(View.GONE);

                            if (textViewNumDiamonds != null) {
                                User user = SharedPreferencesUser.getUser(activity);
                                if (user != null) {
                                    textViewNumDiamonds.setText("" + user.diamonds);
                                }
                            }

                            AnalyticsManager.rewardedVideo();

                        }
                    });

                    // Logged right after the ad is shown, whether or not the reward is earned
                    // later.
                    AnalyticsManager.rewardedVideoShow(origin);
                }
            });

            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Returns false when no user is stored; otherwise returns the result of saving the updated
     * user. A user with 10 diamonds given 5 is saved with 15.
     */
    public static boolean sumDiamonds(Context context, int diamonds) {
        User user = SharedPreferencesUser.getUser(context);
        if (user != null) {
            user.diamonds += diamonds;
            return SharedPreferencesUser.setUser(context, user);
        } else {
            return false;
        }
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void resume() {
    }

    public static void configureTestDevices() {
    }
}
