/*
 * Checks how the home screen promotes another app, with the screen run under a Spanish locale
 * qualifier. When that app is absent, the screen shows a link and a dialog on creation and stores
 * a counter in SharedPreferencesGeneral. The dialog's positive button opens the market uri and
 * sets that counter to 100, and the link falls back to the web page when no market app resolves.
 * When the app is installed, there is no dialog and the counter stays at 0.
 */
package com.talsazo.unmillonen60sDemo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.activity.HomeActivity;
import com.talsazo.unmillonen60sDemo.data.sharedpreferences.SharedPreferencesGeneral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
public class WallTest {
    /**
     * The store uri the screen tries first, and the web page it falls back to.
     */
    private static final String MARKET = "market://details?id=com.talsazo.wall";
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.talsazo.wall";

    @Test
    public void wallLinkAndDialogOpenTheStorePage() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View link = home.findViewById(R.id.textViewWallGame);
        assertEquals(View.VISIBLE, link.getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The stored value is 1 after the first showing.
        assertEquals(1, SharedPreferencesGeneral.getWallDialog(home));
        // Shown at most once in three days.
        controller.pause().resume();
        // The same dialog object still being latest means the return showed no new one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MARKET, shadowOf(home).getNextStartedActivity().getDataString());
        // After accepting, the stored value jumps to 100, compared with 1 after showing.
        assertEquals(100, SharedPreferencesGeneral.getWallDialog(home));

        // No market app: the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, only intents that resolve can be started; the browser entry
        // is registered for the web uri alone, so the market uri no longer resolves and the link
        // falls back to the page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        link.performClick();
        assertEquals(WEB, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void noWallDialogWhenThatAppIsInstalled() {
        PackageInfo wall = new PackageInfo();
        wall.packageName = "com.talsazo.wall";
        // Installing a package with that name makes the screen skip the dialog and leave the
        // counter at 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wall);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, SharedPreferencesGeneral.getWallDialog(RuntimeEnvironment.getApplication()));
    }
}
