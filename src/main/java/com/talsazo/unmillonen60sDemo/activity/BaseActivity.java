package com.talsazo.unmillonen60sDemo.activity;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.talsazo.unmillonen60sDemo.utils.Util;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base of the app's screens: views are inflated through ViewPump, so Calligraphy gives them the
 * default font.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Wrapping here, before any layout is inflated, lets ViewPump intercept every view this
     * activity creates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Elevation in dp.
     */
    public void setElevation(View view, float elevation) {
        // A null view is ignored; the dp value is converted to pixels before being applied.
        if (view != null) {
            ViewCompat.setElevation(view, Util.convertDpToPixel(elevation, this));
        }
    }
}
