/*
 * Shows the help layout and does nothing more; fonts come from the ViewPump-wrapped context set up
 * in BaseActivity.
 */
package com.talsazo.unmillonen60sDemo.activity;

import android.os.Bundle;

import com.talsazo.unmillonen60sDemo.R;

/**
 * Explains how the game is played.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
