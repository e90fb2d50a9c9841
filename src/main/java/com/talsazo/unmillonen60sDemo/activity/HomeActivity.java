/*
 * Runs the home screen of the quiz game. It shows the step grid, the player's money and diamonds,
 * a rankings drawer, and the in-app store for diamond packs and ad removal. onCreate wires the
 * views, starts the billing processor and preloads a rewarded video. Each onResume rebuilds the
 * step grid from a CursorLoader, refreshes the user header and may show one prompt: rating, buy
 * diamonds or install the wall app. Billing callbacks then credit diamonds or switch the app to
 * no-ads mode, and write the result to shared preferences and
 * JuegoDelMillonApplication.USER_STATUS.
 */
package com.talsazo.unmillonen60sDemo.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.talsazo.unmillonen60sDemo.CALCULATOR.CALCULATORActivity;
import com.talsazo.unmillonen60sDemo.JuegoDelMillonApplication;
import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.adapter.StepCursorAdapter;
import com.talsazo.unmillonen60sDemo.ads.RewardedVideoHelper;
import com.talsazo.unmillonen60sDemo.analytics.AnalyticsManager;
import com.talsazo.unmillonen60sDemo.data.LanguageManager;
import com.talsazo.unmillonen60sDemo.data.dbmanager.DBStepManager;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.model.User;
import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesGeneral;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesUser;
import com.talsazo.unmillonen60sDemo.firebase.FirebaseManager;
import com.talsazo.unmillonen60sDemo.ranking.RankingsView;
import com.talsazo.unmillonen60sDemo.utils.Logg;
import com.talsazo.unmillonen60sDemo.utils.SoundHelper;
import com.talsazo.unmillonen60sDemo.utils.StoreReviewHelper;
import com.talsazo.unmillonen60sDemo.utils.Util;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the loader callback for the step grid, the grid's click listener and the billing
 * handler, so all three flows report back into this one activity.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, TwoWayAdapterView.OnItemClickListener, BillingProcessor.IBillingHandler {
    /**
     * Loader id passed to initLoader; the same id on every resume makes LoaderManager reuse the
     * existing loader instead of creating a new one.
     */
    private static final int ID_CURSOR = 0;
    /**
     * Store product ids for the five consumable diamond packs; onProductPurchased and
     * renderSkuDetails match on these exact strings.
     */
    private static final String PRODUCT_ID_DIAMONDS_N1 = "com.talsazo.milliondrop.diamonds.n1";
    private static final String PRODUCT_ID_DIAMONDS_N2 = "com.talsazo.milliondrop.diamonds.n2";
    private static final String PRODUCT_ID_DIAMONDS_N3 = "com.talsazo.milliondrop.diamonds.n3";
    private static final String PRODUCT_ID_DIAMONDS_N4 = "com.talsazo.milliondrop.diamonds.n4";
    private static final String PRODUCT_ID_DIAMONDS_N5 = "com.talsazo.milliondrop.diamonds.n5";
    /**
     * Non-consumable product: once bought, it is never consumed, and removeAdsAfterPurchase
     * records it in preferences.
     */
    private static final String PRODUCT_ID_NO_ADS = "com.talsazo.milliondrop.noads";
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Package checked by isPackageInstalled in initMenu; it matches the id in the store links of
     * goToInstallWall.
     */
    private static final String WALL_PACKAGE = "com.talsazo.wall";
    private static DecimalFormat sDecimalFormat = new DecimalFormat("#,###,###,###,###,###,###");
    /**
     * Default pack sizes, used to credit a purchase until renderSkuDetails overwrites them from
     * the store titles. They are static, so values read from the store carry over to later
     * instances of this activity.
     */
    private static int NUM_DIAMONDS_N1 = 20;
    private static int NUM_DIAMONDS_N2 = 50;
    private static int NUM_DIAMONDS_N3 = 160;
    private static int NUM_DIAMONDS_N4 = 400;
    private static int NUM_DIAMONDS_N5 = 1000;
    /**
     * Stays null when in-app billing is unavailable or its setup throws, which is why every use
     * checks for null and for isInitialized.
     */
    private BillingProcessor billingProcessor;
    private ImageView buttonNoAds;
    /**
     * In-layout panel, not a dialog window. It is shown or hidden through visibility, and
     * onBackPressed closes it before leaving the screen.
     */
    private View dialogBuyDiamonds;
    private ImageView imageViewCloseDialogBuy;
    /**
     * Tapping the diamond counter opens the buy panel. It stays disabled until
     * onBillingInitialized, so the panel cannot be asked for before product details can be
     * fetched.
     */
    private View layoutNumDiamonds;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private StepCursorAdapter mGridAdapter;
    private TwoWayGridView mGridView;
    private Toolbar mToolbar;
    private RankingsView rankingsView;
    private RewardedVideoHelper rewardedVideoHelper;
    private TextView textViewHomeMoneyWon;
    private TextView textViewNumDiamonds;
    private TextView textViewWallGame;
    /**
     * Steps won when initMenu first ran in this activity instance; -1 means not yet captured. The
     * rating prompt only appears once the user has won more steps than this during the same
     * instance.
     */
    private int stepWonThisSession = -1;

    private void initViews() {
        this.rankingsView = findViewById(R.id.viewRankings);
        this.textViewWallGame = findViewById(R.id.textViewWallGame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
        // The step count is cached in the application object and read from the database only while
        // the cached value is still 0. onResume repeats this check.
        if (JuegoDelMillonApplication.getNumSteps() == 0) {
            JuegoDelMillonApplication.setNumSteps(DBStepManager.getCount(this));
        }
        this.mToolbar = findViewById(R.id.layout_toolbar);
        setSupportActionBar(this.mToolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.layout_actionbar_home);
        // The custom title is padded by 73dp, converted to pixels, so it does not sit under the
        // drawer toggle icon.
        findViewById(R.id.textViewCustomToolbarTitle).setPadding((int) Util.convertDpToPixel(73.0f, this), 0, 0, 0);
        this.mDrawerLayout = findViewById(R.id.drawer_layout);
        this.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The drawer holds the rankings view. Closing it pauses that view and ends the
        // ranking-shown analytics interval, and opening it starts one. Both paths rebuild the
        // options menu.
        this.mDrawerToggle = new ActionBarDrawerToggle(this, this.mDrawerLayout, this.mToolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                HomeActivity.this.supportInvalidateOptionsMenu();
                HomeActivity.this.rankingsView.pauseView();
                AnalyticsManager.rankingLayoutShownEnd();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                HomeActivity.this.supportInvalidateOptionsMenu();
                AnalyticsManager.rankingLayoutShownStart();
            }
        };
        this.mDrawerLayout.setDrawerListener(this.mDrawerToggle);
        this.mDrawerLayout.setFocusableInTouchMode(false);
        this.textViewHomeMoneyWon = findViewById(R.id.textViewHomeMoneyWon);
        this.buttonNoAds = findViewById(R.id.imageViewNoAds);
        this.textViewNumDiamonds = findViewById(R.id.textViewNumDiamonds);
        this.imageViewCloseDialogBuy = findViewById(R.id.imageViewCloseDialogBuy);
        this.dialogBuyDiamonds = findViewById(R.id.dialogBuyDiamonds);
        this.layoutNumDiamonds = findViewById(R.id.layoutNumDiamonds);
        // Disabled until billing reports it is initialized, in onBillingInitialized.
        this.layoutNumDiamonds.setEnabled(false);
        this.layoutNumDiamonds.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                AnalyticsManager.showDialogBuyDiamonds(AnalyticsManager.ORIGIN_SHOW_BUY_DIALOG.BUY_BUTTON);
                HomeActivity.this.initBuyDiamondsDialog();
            }
        });
        this.imageViewCloseDialogBuy.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                HomeActivity.this.dialogBuyDiamonds.setVisibility(View.GONE);
            }
        });
        // The wall link in the layout is only visible and clickable for device locales whose
        // country is France or Spain.
        if (isCountryToShowWallDialog()) {
            this.textViewWallGame.setVisibility(View.VISIBLE);
            this.textViewWallGame.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    AnalyticsManager.wallClickToInstall();
                    HomeActivity.this.goToInstallWall();
                }
            });
        } else {
            this.textViewWallGame.setVisibility(View.GONE);
        }
        // Both the "service unavailable" result and any exception from setup leave
        // billingProcessor null and log the same analytics event. The rest of the screen keeps
        // working without the store.
        try {
            if (BillingProcessor.isIabServiceAvailable(this)) {
                // Passing this as the handler routes the purchase, error and initialization
                // callbacks back to this activity.
                this.billingProcessor = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
                this.billingProcessor.initialize();
            } else {
                Logg.d(TAG, "billingErrorNoAvailable");
                AnalyticsManager.billingErrorNoAvailable();
            }
        } catch (Exception exception) {
            Logg.d(TAG, "billingExceptionNoAvailable");
            AnalyticsManager.billingErrorNoAvailable();
        }
        // Runs right after billing setup, but only reads preferences, so it does not wait for
        // onBillingInitialized.
        initNoAds();
        // The helper gets the diamond counter view so it can update it itself after a rewarded
        // video pays out.
        this.rewardedVideoHelper = new RewardedVideoHelper(this, this.textViewNumDiamonds);
        this.rewardedVideoHelper.loadRewardedVideoAd(AnalyticsManager.ORIGIN_REWARDED_VIDEO_SHOW.HOME_BUY_DIALOG);
        setElevation(findViewById(R.id.layout_opaque), 8.0f);
        setElevation(findViewById(R.id.viewRankingButtonsHome), 12.0f);
        setElevation(findViewById(R.id.layoutRankingTitle), 8.0f);
        // Pushes the locally stored user to the backend each time the activity is created.
        FirebaseManager.updateUser(this, SharedPreferencesUser.getUser(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (JuegoDelMillonApplication.getNumSteps() == 0) {
            JuegoDelMillonApplication.setNumSteps(DBStepManager.getCount(this));
        }
        // Builds a new adapter on every resume; initLoader then hands the loader's existing
        // cursor, if any, to this fresh adapter through onLoadFinished.
        initGrid();
        // initMenu returns the user it loaded from preferences, so the ranking buttons use the
        // same snapshot as the header.
        User user = initMenu();
        this.rewardedVideoHelper.resume();
        initRankingButtons(user);
        // Runs on every resume, but only calls the network when no user is signed in yet.
        signInAnonymouslyIfNeeded();
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the buy-diamonds panel if it is open; only a second press leaves
        // the activity.
        if (this.dialogBuyDiamonds.getVisibility() == View.VISIBLE) {
            this.dialogBuyDiamonds.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Signs in anonymously only when there is no current user. The result is just logged, and
     * nothing waits for it.
     */
    private void signInAnonymouslyIfNeeded() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            Logg.i(TAG, "FirebaseAuth - User already login");
        } else {
            mAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {

                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Logg.d(HomeActivity.TAG, "FirebaseAuth - signInAnonymously:success");
                    } else {
                        Logg.w(HomeActivity.TAG, "FirebaseAuth - signInAnonymously:failure");
                    }
                }
            });
        }
    }

    /**
     * Creates a new StepCursorAdapter for the grid; its cursor arrives later through the loader
     * callbacks.
     */
    private void initGrid() {
        this.mGridView = findViewById(R.id.gridview);
        this.mGridAdapter = new StepCursorAdapter(this);
        this.mGridView.setAdapter(this.mGridAdapter);
        this.mGridView.setOnItemClickListener(this);
        this.mGridView.setSelector(R.color.transparent);
        // Starts the loader on the first call. Later calls with the same id reconnect to it, so
        // the grid shows the cached steps without a new query.
        getSupportLoaderManager().initLoader(ID_CURSOR, null, this);
    }

    /**
     * Each of the three buttons opens the left drawer and switches the rankings view to one tab.
     * The user is then passed to the view so it can show the date menu and highlight the local
     * player.
     */
    private void initRankingButtons(User user) {
        View view = findViewById(R.id.viewRankingButtonsHome);
        view.findViewById(R.id.buttonRankingYourMoney).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                AnalyticsManager.rankingHomeButton(AnalyticsManager.RANKING_SELECTED.YOUR_MONEY);
                HomeActivity.this.mDrawerLayout.openDrawer(Gravity.LEFT);
                HomeActivity.this.rankingsView.clickOnRankingYourMoney();
            }
        });
        view.findViewById(R.id.buttonRankingYourGames).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                AnalyticsManager.rankingHomeButton(AnalyticsManager.RANKING_SELECTED.YOUR_GAMES);
                HomeActivity.this.mDrawerLayout.openDrawer(Gravity.LEFT);
                HomeActivity.this.rankingsView.clickOnRankingYourGames();
            }
        });
        view.findViewById(R.id.buttonRankingWorld).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                AnalyticsManager.rankingHomeButton(AnalyticsManager.RANKING_SELECTED.GENERAL);
                HomeActivity.this.mDrawerLayout.openDrawer(Gravity.LEFT);
                HomeActivity.this.rankingsView.clickOnRankingWorld();
            }
        });
        this.rankingsView.setRankingMenuDate(view, user.id);
        this.rankingsView.setLocalUser(user);
    }

    @Override
    protected void onPause() {
        // Pauses the rewarded video and the rankings view, and closes the ranking analytics
        // interval in case the drawer was still open, since onDrawerClosed would not fire.
        this.rewardedVideoHelper.pause();
        this.rankingsView.pauseView();
        AnalyticsManager.rankingLayoutShownEnd();
        super.onPause();
    }

    /**
     * Reads the user from preferences, refreshes the money and diamond texts, then shows at most
     * one prompt per call. The order is: rating dialog, then the buy-diamonds panel, then an
     * analytics event if the wall app is installed, and otherwise the wall dialog, which still has
     * its own time, country and count checks.
     */
    private User initMenu() {
        User user = SharedPreferencesUser.getUser(this);
        // Publishes the user id globally for other screens.
        JuegoDelMillonApplication.USER_ID = user.id;
        Format format = LanguageManager.getCurrencyFormat();
        this.textViewHomeMoneyWon.setText(format.format(Long.valueOf(user.money_won)));
        this.textViewNumDiamonds.setText(user.diamonds + "");
        // Captured only on the first resume, so it marks the steps won when this instance started.
        if (this.stepWonThisSession == -1) {
            this.stepWonThisSession = user.steps_won;
        }
        // Rating needs all of these: at least 3 steps won, a zero from Util.getRamdon(0, 2), more
        // steps won than when this instance started, rating not yet done, and more than 23 hours
        // since the last rating prompt.
        if (user.steps_won >= 3 && Util.getRamdon(0, 2) == 0 && this.stepWonThisSession < user.steps_won && !SharedPreferencesGeneral.getRatingDone(this) && isTimeToShowRatingDialog(user.steps_won)) {
            showRatingDialog();
        } else if (user.diamonds == 0 && user.steps_won >= 10 && Util.getRamdon(0, 20) == 0 && !SharedPreferencesGeneral.isNoAdsBought(this)) {
            this.dialogBuyDiamonds.setVisibility(View.VISIBLE);
            AnalyticsManager.showDialogBuyDiamonds(AnalyticsManager.ORIGIN_SHOW_BUY_DIALOG.RANDOM_0_DIAMONDS);
        } else if (isPackageInstalled(WALL_PACKAGE, getPackageManager())) {
            AnalyticsManager.wallDialogIsInstalled();
        } else {
            showWallDialog();
        }
        return user;
    }

    /**
     * The argument is not read; only the time since the last rating prompt decides the result.
     */
    private boolean isTimeToShowRatingDialog(int numStepsWon) {
        // 82,800,000 ms is 23 hours. For example, a prompt stored 24 hours ago gives 86,400,000 >
        // 82,800,000, which is true; one stored 22 hours ago gives false.
        if (System.currentTimeMillis() - SharedPreferencesGeneral.getRatingLastDialog(this) > 82800000) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // The drawer toggle handles the toolbar home button first, opening or closing the rankings
        // drawer.
        if (this.mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_feedback_app:
                AnalyticsManager.clickMenuHomeFeedbackApp();
                i = new Intent(this, FeedbackAppActivity.class);
                break;
            case R.id.action_help:
                AnalyticsManager.clickMenuHomeHelp();
                i = new Intent(this, HelpActivity.class);
                break;
            case R.id.action_share:
                AnalyticsManager.clickMenuHomeShare();
                // Implicit SEND intent with plain text, so the system picks the sharing app.
                i = new Intent();
                i.setAction("android.intent.action.SEND");
                i.putExtra("android.intent.extra.TEXT", getString(R.string.share_text_actionbar));
                i.setType("text/plain");
                break;
            case R.id.action_sound:
                // Flips the stored sound setting and swaps the icon. The trapdoor sound plays only
                // when sound is turned back on.
                if (SharedPreferencesGeneral.isSoundEnabled(this)) {
                    SharedPreferencesGeneral.setSoundEnabled(this, false);
                    item.setIcon(getResources().getDrawable(R.drawable.ic_volume_off));
                    AnalyticsManager.clickSound(false);
                } else {
                    SharedPreferencesGeneral.setSoundEnabled(this, true);
                    item.setIcon(getResources().getDrawable(R.drawable.ic_volume_on));
                    SoundHelper.playSound(this, SoundHelper.SOUND.TRAPDOOR);
                    AnalyticsManager.clickSound(true);
                }
                // A null intent means the item was handled here and no activity is started.
                i = null;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        if (i != null) {
            startActivity(i);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // Item 0 of the inflated home menu is treated as the sound toggle; its icon reflects the
        // stored setting each time the menu is rebuilt.
        if (SharedPreferencesGeneral.isSoundEnabled(this)) {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_volume_on));
        } else {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_volume_off));
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every step row through the content provider with the DbStep projection, and no
        // selection or sort order.
        return new CursorLoader(this, JuegoDelMillonContent.DbStep.CONTENT_URI, JuegoDelMillonContent.DbStep.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the cursor it replaces.
        this.mGridAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader resets so the adapter holds no closed cursor.
        this.mGridAdapter.changeCursor(null);
    }

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is a Cursor at the clicked row, and Step.toObject builds the step
        // from it. The step then goes as the "paramstep" extra to the quiz or calculator screen.
        Step step = Step.toObject((Cursor) parent.getItemAtPosition(position));
        // Steps of type 20 are played in the calculator screen
        if (step.type != 20) {
            Intent i = new Intent(this, QuizActivity.class);
            i.putExtra("paramstep", step);
            startActivity(i);
            return;
        }
        Intent i = new Intent(this, CALCULATORActivity.class);
        i.putExtra("paramstep", step);
        startActivity(i);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.startActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsManager.stopActivity(this);
    }

    /**
     * Saves the show time before building the dialog, so the 23-hour gap counts from when the
     * dialog is shown, whatever the user answers.
     */
    private void showRatingDialog() {
        AnalyticsManager.ratingShow();
        SharedPreferencesGeneral.setRatingLastDialog(this, System.currentTimeMillis());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(getString(R.string.rating_title));
        builder.setMessage(getString(R.string.rating_message));
        builder.setPositiveButton(getString(R.string.rating_i_like), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                AnalyticsManager.ratingILike();
                SharedPreferencesGeneral.setRatingDone(HomeActivity.this, true);
                new StoreReviewHelper().launch(HomeActivity.this);
            }
        });
        builder.setNegativeButton(getString(R.string.rating_could_improve), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                AnalyticsManager.ratingCouldImprove();
                SharedPreferencesGeneral.setRatingDone(HomeActivity.this, true);
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, FeedbackAppActivity.class));
            }
        });
        builder.setNeutralButton(getString(R.string.rating_later), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                AnalyticsManager.ratingLater();
            }
        });
        builder.show();
    }

    /**
     * Restores the no-ads state from preferences and sets USER_STATUS. If no-ads is not bought, it
     * sets FREE and attaches a purchase click. The red button only becomes visible later, in
     * onBillingInitialized.
     */
    private void initNoAds() {
        if (SharedPreferencesGeneral.isNoAdsBought(this)) {
            JuegoDelMillonApplication.USER_STATUS = "NO_ADS";
            this.buttonNoAds.setImageResource(R.drawable.no_ads_green);
            this.buttonNoAds.setVisibility(View.VISIBLE);
            Logg.d(TAG, "noAdsIsAlreadyBought");
            AnalyticsManager.noAdsIsAlreadyBought();
            return;
        }
        JuegoDelMillonApplication.USER_STATUS = "FREE";
        this.buttonNoAds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logg.d(HomeActivity.TAG, "clickBuyNoAds");
                AnalyticsManager.clickBuyNoAds();
                // Clicks before billing is ready, or when billing is unavailable, only log
                // analytics and start no purchase.
                if (HomeActivity.this.billingProcessor != null && HomeActivity.this.billingProcessor.isInitialized()) {
                    HomeActivity.this.billingProcessor.purchase(HomeActivity.this, HomeActivity.PRODUCT_ID_NO_ADS);
                }
            }
        });
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        Logg.d(TAG, "onProductPurchased: " + productId);
        AnalyticsManager.productPurchased(productId);

        // Shared callback for the async consume calls; it only logs the outcome.
        BillingProcessor.IPurchasesResponseListener blocking = new BillingProcessor.IPurchasesResponseListener() {

            public void onPurchasesSuccess() {
                Logg.d(HomeActivity.TAG, "onPurchasesSuccess");
            }

            public void onPurchasesError() {
                Logg.d(HomeActivity.TAG, "onPurchasesError");
            }
        };
        switch (productId) {
            case PRODUCT_ID_NO_ADS:
                removeAdsAfterPurchase();
                return;
            case PRODUCT_ID_DIAMONDS_N1:
                // If crediting the diamonds fails, the method returns without consuming the
                // purchase or changing the ads state.
                if (sumDiamonds(NUM_DIAMONDS_N1)) {
                    this.billingProcessor.consumePurchaseAsync(PRODUCT_ID_DIAMONDS_N1, blocking);
                    // Any diamond purchase also switches the app to no-ads and refreshes the
                    // counter from the stored user, which sumDiamonds has just updated.
                    removeAdsAfterPurchase();
                    return;
                }
                return;
            case PRODUCT_ID_DIAMONDS_N2:
                if (sumDiamonds(NUM_DIAMONDS_N2)) {
                    this.billingProcessor.consumePurchaseAsync(PRODUCT_ID_DIAMONDS_N2, blocking);
                    removeAdsAfterPurchase();
                    return;
                }
                return;
            case PRODUCT_ID_DIAMONDS_N3:
                if (sumDiamonds(NUM_DIAMONDS_N3)) {
                    this.billingProcessor.consumePurchaseAsync(PRODUCT_ID_DIAMONDS_N3, blocking);
                    removeAdsAfterPurchase();
                    return;
                }
                return;
            case PRODUCT_ID_DIAMONDS_N4:
                if (sumDiamonds(NUM_DIAMONDS_N4)) {
                    this.billingProcessor.consumePurchaseAsync(PRODUCT_ID_DIAMONDS_N4, blocking);
                    removeAdsAfterPurchase();
                    return;
                }
                return;
            case PRODUCT_ID_DIAMONDS_N5:
                if (sumDiamonds(NUM_DIAMONDS_N5)) {
                    this.billingProcessor.consumePurchaseAsync(PRODUCT_ID_DIAMONDS_N5, blocking);
                    removeAdsAfterPurchase();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Sets USER_STATUS to NO_ADS, shows the green button, stores the flag so initNoAds restores it
     * later, and shows the diamond count again from preferences.
     */
    private void removeAdsAfterPurchase() {
        JuegoDelMillonApplication.USER_STATUS = "NO_ADS";
        this.buttonNoAds.setImageResource(R.drawable.no_ads_green);
        this.buttonNoAds.setVisibility(View.VISIBLE);
        SharedPreferencesGeneral.setNoAdsBought(this, true);
        this.textViewNumDiamonds.setText(SharedPreferencesUser.getUser(this).diamonds + "");
    }

    /**
     * Delegates to the rewarded-video helper, so diamonds from purchases and from videos go
     * through one crediting path.
     */
    private boolean sumDiamonds(int diamonds) {
        return RewardedVideoHelper.sumDiamonds(this, diamonds);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Logg.d(TAG, "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Logg.d(TAG, "onBillingError: " + errorCode);
        AnalyticsManager.billingError(errorCode);
    }

    @Override
    public void onBillingInitialized() {
        Logg.d(TAG, "onBillingInitialized");
        AnalyticsManager.billingInitialized();
        if (!SharedPreferencesGeneral.isNoAdsBought(this)) {
            Logg.d(TAG, "onBillingInitialized, button to visible");
            this.buttonNoAds.setImageResource(R.drawable.no_ads_red);
            this.buttonNoAds.setVisibility(View.VISIBLE);
        }
        this.layoutNumDiamonds.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        // The processor is null when billing was unavailable, so it is released only when it was
        // created.
        if (this.billingProcessor != null) {
            Logg.d(TAG, "onDestroy release");
            this.billingProcessor.release();
        }
        this.rewardedVideoHelper.destroy();
        super.onDestroy();
    }

    /**
     * Takes the first space-separated token of a store product title as the pack size. For
     * example, "160 Diamonds" gives 160. A non-numeric first token, or a null title, throws inside
     * the try and the current count is kept.
     */
    private int getNumDiamonds(String diamonds, int currentValue) {
        try {
            return Integer.parseInt(diamonds.split(" ")[0]);
        } catch (Exception e) {
            return currentValue;
        }
    }

    /**
     * Gives the six product tiles an elevation and wires the video tile at once. It then asks the
     * store for the five diamond SKUs, and only a successful, non-null reply fills the tiles and
     * shows the panel. Without billing, the panel stays hidden and only an analytics event is
     * logged.
     */
    private void initBuyDiamondsDialog() {
        View layoutProductVideo = findViewById(R.id.layoutProductVideo);
        View layoutProduct1 = findViewById(R.id.layoutProduct1);
        View layoutProduct2 = findViewById(R.id.layoutProduct2);
        View layoutProduct3 = findViewById(R.id.layoutProduct3);
        View layoutProduct4 = findViewById(R.id.layoutProduct4);
        View layoutProduct5 = findViewById(R.id.layoutProduct5);
        setElevation(layoutProductVideo, 4.0f);
        setElevation(layoutProduct1, 4.0f);
        setElevation(layoutProduct2, 4.0f);
        setElevation(layoutProduct3, 4.0f);
        setElevation(layoutProduct4, 4.0f);
        setElevation(layoutProduct5, 4.0f);
        // The video tile works without billing; the helper decides whether an ad is ready.
        layoutProductVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (HomeActivity.this.rewardedVideoHelper != null) {
                    HomeActivity.this.rewardedVideoHelper.showRewardedVideoIfPossible();
                }
            }
        });
        if (this.billingProcessor != null && this.billingProcessor.isInitialized()) {
            ArrayList<String> skus = new ArrayList<>();
            skus.add(PRODUCT_ID_DIAMONDS_N1);
            skus.add(PRODUCT_ID_DIAMONDS_N2);
            skus.add(PRODUCT_ID_DIAMONDS_N3);
            skus.add(PRODUCT_ID_DIAMONDS_N4);
            skus.add(PRODUCT_ID_DIAMONDS_N5);
            this.billingProcessor.getPurchaseListingDetailsAsync(skus, new BillingProcessor.ISkuDetailsResponseListener() {

                public void onSkuDetailsResponse(List<SkuDetails> products) {
                    // A null list and an error callback are both treated as failure, and the panel
                    // stays hidden.
                    if (products == null) {
                        AnalyticsManager.billingErrorInitDialog();
                        return;
                    }
                    HomeActivity.this.renderSkuDetails(products, layoutProduct1, layoutProduct2, layoutProduct3, layoutProduct4, layoutProduct5);
                    // The panel opens only after the tiles have their prices, so it never shows
                    // unfilled product rows.
                    HomeActivity.this.dialogBuyDiamonds.setVisibility(View.VISIBLE);
                }

                public void onSkuDetailsError(String error) {
                    AnalyticsManager.billingErrorInitDialog();
                }
            });
        } else {
            AnalyticsManager.billingErrorInitDialog();
        }
    }

    /**
     * Matches each returned SKU to its tile. It updates the static pack size from the title, shows
     * size and localized price, and sets a click that buys that SKU. Ids not in the five-pack list
     * are ignored, and a tile with no matching SKU keeps its old text and click.
     */
    private void renderSkuDetails(List<SkuDetails> products, View layoutProduct1, View layoutProduct2, View layoutProduct3, View layoutProduct4, View layoutProduct5) {
        for (SkuDetails details : products) {
            switch (details.productId) {
                case PRODUCT_ID_DIAMONDS_N1:
                    // Overwrites the static default, so a later onProductPurchased credits the
                    // amount shown to the user.
                    NUM_DIAMONDS_N1 = getNumDiamonds(details.title, NUM_DIAMONDS_N1);
                    ((TextView) layoutProduct1.findViewById(R.id.textViewDiamonds)).setText(NUM_DIAMONDS_N1 + "");
                    ((TextView) layoutProduct1.findViewById(R.id.textViewPrice)).setText(details.priceText);
                    layoutProduct1.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Checks billing again at click time, because the processor may be
                            // released or not ready by the time the panel is tapped.
                            if (HomeActivity.this.billingProcessor == null || !HomeActivity.this.billingProcessor.isInitialized()) {
                                AnalyticsManager.purchaseProductDiamondsNotInitialized(HomeActivity.PRODUCT_ID_DIAMONDS_N1);
                                return;
                            }
                            AnalyticsManager.purchaseProductDiamonds(HomeActivity.PRODUCT_ID_DIAMONDS_N1);
                            HomeActivity.this.billingProcessor.purchase(HomeActivity.this, HomeActivity.PRODUCT_ID_DIAMONDS_N1);
                        }
                    });
                    break;
                case PRODUCT_ID_DIAMONDS_N2:
                    NUM_DIAMONDS_N2 = getNumDiamonds(details.title, NUM_DIAMONDS_N2);
                    ((TextView) layoutProduct2.findViewById(R.id.textViewDiamonds)).setText(NUM_DIAMONDS_N2 + "");
                    ((TextView) layoutProduct2.findViewById(R.id.textViewPrice)).setText(details.priceText);
                    layoutProduct2.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (HomeActivity.this.billingProcessor == null || !HomeActivity.this.billingProcessor.isInitialized()) {
                                AnalyticsManager.purchaseProductDiamondsNotInitialized(HomeActivity.PRODUCT_ID_DIAMONDS_N2);
                                return;
                            }
                            AnalyticsManager.purchaseProductDiamonds(HomeActivity.PRODUCT_ID_DIAMONDS_N2);
                            HomeActivity.this.billingProcessor.purchase(HomeActivity.this, HomeActivity.PRODUCT_ID_DIAMONDS_N2);
                        }
                    });
                    break;
                case PRODUCT_ID_DIAMONDS_N3:
                    NUM_DIAMONDS_N3 = getNumDiamonds(details.title, NUM_DIAMONDS_N3);
                    ((TextView) layoutProduct3.findViewById(R.id.textViewDiamonds)).setText(NUM_DIAMONDS_N3 + "");
                    ((TextView) layoutProduct3.findViewById(R.id.textViewPrice)).setText(details.priceText);
                    layoutProduct3.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (HomeActivity.this.billingProcessor == null || !HomeActivity.this.billingProcessor.isInitialized()) {
                                AnalyticsManager.purchaseProductDiamondsNotInitialized(HomeActivity.PRODUCT_ID_DIAMONDS_N3);
                                return;
                            }
                            AnalyticsManager.purchaseProductDiamonds(HomeActivity.PRODUCT_ID_DIAMONDS_N3);
                            HomeActivity.this.billingProcessor.purchase(HomeActivity.this, HomeActivity.PRODUCT_ID_DIAMONDS_N3);
                        }
                    });
                    break;
                case PRODUCT_ID_DIAMONDS_N4:
                    NUM_DIAMONDS_N4 = getNumDiamonds(details.title, NUM_DIAMONDS_N4);
                    ((TextView) layoutProduct4.findViewById(R.id.textViewDiamonds)).setText(NUM_DIAMONDS_N4 + "");
                    ((TextView) layoutProduct4.findViewById(R.id.textViewPrice)).setText(details.priceText);
                    layoutProduct4.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (HomeActivity.this.billingProcessor == null || !HomeActivity.this.billingProcessor.isInitialized()) {
                                AnalyticsManager.purchaseProductDiamondsNotInitialized(HomeActivity.PRODUCT_ID_DIAMONDS_N4);
                                return;
                            }
                            AnalyticsManager.purchaseProductDiamonds(HomeActivity.PRODUCT_ID_DIAMONDS_N4);
                            HomeActivity.this.billingProcessor.purchase(HomeActivity.this, HomeActivity.PRODUCT_ID_DIAMONDS_N4);
                        }
                    });
                    break;
                case PRODUCT_ID_DIAMONDS_N5:
                    NUM_DIAMONDS_N5 = getNumDiamonds(details.title, NUM_DIAMONDS_N5);
                    ((TextView) layoutProduct5.findViewById(R.id.textViewDiamonds)).setText(NUM_DIAMONDS_N5 + "");
                    ((TextView) layoutProduct5.findViewById(R.id.textViewPrice)).setText(details.priceText);
                    layoutProduct5.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (HomeActivity.this.billingProcessor == null || !HomeActivity.this.billingProcessor.isInitialized()) {
                                AnalyticsManager.purchaseProductDiamondsNotInitialized(HomeActivity.PRODUCT_ID_DIAMONDS_N5);
                                return;
                            }
                            AnalyticsManager.purchaseProductDiamonds(HomeActivity.PRODUCT_ID_DIAMONDS_N5);
                            HomeActivity.this.billingProcessor.purchase(HomeActivity.this, HomeActivity.PRODUCT_ID_DIAMONDS_N5);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Shows the wall dialog only when more than 72 hours have passed since the last one, the
     * locale country is France or Spain, and it has been shown fewer than 3 times. Count and time
     * are saved before it is built, so a dismissed dialog still uses up one show.
     */
    private void showWallDialog() {
        if (isTimeToShowWallDialog() && isCountryToShowWallDialog()) {
            int countWallDialog = SharedPreferencesGeneral.getWallDialog(this);
            if (countWallDialog < 3) {
                SharedPreferencesGeneral.setWallDialog(this, countWallDialog + 1);
                AnalyticsManager.wallDialogShow();
                SharedPreferencesGeneral.setWallLastDialog(this, System.currentTimeMillis());
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                builder.setTitle(getString(R.string.dialog_wall_title));
                builder.setMessage(getString(R.string.dialog_wall_message));
                builder.setView(R.layout.layout_dialog_wall);
                builder.setPositiveButton(R.string.dialog_wall_button_accept, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsManager.wallDialogAccept();
                        // Accepting sets the counter to 100, far above the limit of 3, so the
                        // dialog never appears again.
                        SharedPreferencesGeneral.setWallDialog(HomeActivity.this, 100);
                        HomeActivity.this.goToInstallWall();
                    }
                });
                builder.setNeutralButton(R.string.dialog_wall_button_later, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsManager.wallDialogLater();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        AnalyticsManager.wallDialogCancelled();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 259,200,000 ms is 72 hours, so the dialog appears at most once every three days.
     */
    private boolean isTimeToShowWallDialog() {
        return System.currentTimeMillis() - SharedPreferencesGeneral.getWallLastDialog(this) > 259200000L;
    }

    /**
     * Compares the lower-cased ISO country of the default locale with "fr" and "es".
     */
    private boolean isCountryToShowWallDialog() {
        String country = Locale.getDefault().getCountry();
        return country != null && (country.toLowerCase().equals("fr") || country.toLowerCase().equals("es"));
    }

    /**
     * Opens the Play Store app page first. If no activity can handle the market scheme, it falls
     * back to the same page on the Play Store website.
     */
    private void goToInstallWall() {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.talsazo.wall")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.talsazo.wall")));
        }
    }
}
