package com.talsazo.unmillonen60sDemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.jess.ui.TwoWayGridView;
import com.talsazo.unmillonen60sDemo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeShowsEveryStep() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = controller.get();
        TwoWayGridView grid = home.findViewById(R.id.gridview);
        assertEquals(16, grid.getAdapter().getCount());
        System.out.println(((TextView) home.findViewById(R.id.textViewHomeMoneyWon)).getText());
    }
}
