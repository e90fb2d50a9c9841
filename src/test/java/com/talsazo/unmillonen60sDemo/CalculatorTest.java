/*
 * Drives the calculator screen by tapping buttons found by their text, after starting it for step
 * 9 through the paramstep intent extra. It checks four things. Road buttons toggle bits in a
 * twelve-digit bit string and its decimal value. + moves to the next step with an empty road set.
 * Refresh loads the step for the typed column and row. Save logs a JSON list holding the edited
 * steps.
 */
package com.talsazo.unmillonen60sDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsazo.unmillonen60sDemo.CALCULATOR.CALCULATORActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private static Button button(View root, String text) {
        List<View> found = new ArrayList<>();
        // Collects every view whose text contains the label. The exact-match loop then rejects
        // buttons whose longer label merely contains it.
        root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                return (Button) view;
            }
        }
        // Fails the test when no button has exactly that text.
        throw new AssertionError("no button " + text);
    }

    private static String text(CALCULATORActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void roadsMakeTheBitsAndSaveLogsTheSteps() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CALCULATORActivity.class)
                .putExtra("paramstep", TestUtil.step(RuntimeEnvironment.getApplication(), 9));
        CALCULATORActivity calculator = Robolectric.buildActivity(CALCULATORActivity.class, intent).setup().get();
        View root = ((ViewGroup) calculator.findViewById(android.R.id.content)).getChildAt(0);
        // Step 9 sits at column 9 / 4 = 2, row 9 % 4 = 1.
        assertEquals("9", text(calculator, R.id.editTextStep));
        assertEquals("2", text(calculator, R.id.editTextCol));
        assertEquals("1", text(calculator, R.id.editTextFila));

        button(root, "1").performClick();
        button(root, "3").performClick();
        // Button 1 sets bit 0 and button 3 sets bit 2, giving binary 101, which is 5. Pressing 1
        // again clears bit 0 and leaves 4.
        assertEquals("000000000101", text(calculator, R.id.textViewBits));
        assertEquals("5", text(calculator, R.id.textViewNum));
        button(root, "1").performClick();
        assertEquals("000000000100", text(calculator, R.id.textViewBits));
        assertEquals("4", text(calculator, R.id.textViewNum));

        button(root, "+").performClick();
        // Step 10 is column 2, row 10 % 4 = 2.
        assertEquals("10", text(calculator, R.id.editTextStep));
        assertEquals("2", text(calculator, R.id.editTextFila));
        // The next step's roads start from none: step 9's road 3 is not carried over.
        button(root, "2").performClick();
        assertEquals("000000000010", text(calculator, R.id.textViewBits));
        assertEquals("2", text(calculator, R.id.textViewNum));
        ((EditText) calculator.findViewById(R.id.editTextCol)).setText("3");
        ((EditText) calculator.findViewById(R.id.editTextFila)).setText("0");
        // Column 3, row 0 selects step 3 * 4 + 0 = 12.
        button(root, "Refresh").performClick();
        assertEquals("12", text(calculator, R.id.editTextStep));

        button(root, "Save").performClick();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CALCULATORActivity")) {
            // Passes only if one log line starts with step 9 carrying roads 4, its last bits, and
            // also holds step 10 with roads 2 and step 12.
            logged |= item.msg.startsWith("json = [{\"id\":9,") && item.msg.contains("\"roads\":4,")
                    && item.msg.contains("{\"id\":10,") && item.msg.contains("\"roads\":2,") && item.msg.contains("{\"id\":12,");
        }
        assertTrue(logged);
    }
}
