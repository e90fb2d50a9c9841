/*
 * Builds the home activity with native graphics on a 411 by 820 dp screen and runs pending
 * main-thread work. It then reads the header and all sixteen grid cells through TestUtil.cell, and
 * finally draws the window's decor view into an ARGB bitmap written as PNG.
 */
package com.talsazo.unmillonen60sDemo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talsazo.unmillonen60sDemo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command of the README: starts the app as Android does, prints the home screen and
 * saves a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets pending main-thread work run, so the cells are filled and the root has a size
        // before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        System.out.println("Money won: " + ((TextView) home.findViewById(R.id.textViewHomeMoneyWon)).getText()
                + "   Diamonds: " + ((TextView) home.findViewById(R.id.textViewNumDiamonds)).getText());
        for (int i = 0; i < 16; i++) {
            TextView title = TestUtil.cell(home, i).findViewById(R.id.textViewTitle);
            TextView money = TestUtil.cell(home, i).findViewById(R.id.textViewStepMoney);
            // Column and row follow the grid numbering; for example, cell 9 is column 2, row 1.
            System.out.println("Cell " + i + " (column " + i / 4 + ", row " + i % 4 + "): " + title.getText() + " " + money.getText());
        }
        // Needs a laid-out root, because createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home.png");
    }
}
