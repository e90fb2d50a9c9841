/*
 * Lets a user pick a step and toggle twelve road buttons for it, packing the chosen roads into an
 * integer stored on that step. The starting step comes from the launching intent. The minus, plus
 * and refresh handlers move to another step by clearing the road state and registering that step.
 * Each road press flips one character in mBits, decodes the bits to a number and records it
 * through addStep. mSteps collects every step visited, and the save handler logs it as JSON with
 * the current bit value; step ids split into a column and a row, four rows per column.
 */
package com.talsazo.unmillonen60sDemo.CALCULATOR;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.utils.Logg;

import java.util.ArrayList;

public class CALCULATORActivity extends Activity {

    private static final String TAG = CALCULATORActivity.class.getSimpleName();

    public final static String PARAM_STEP = "paramstep";

    /**
     * Road constants are zero-based indexes into mBits and mRoadButtons, so ROAD_01 addresses
     * position 0 and ROAD_12 position 11.
     */
    public final static int ROAD_01 = 0;
    public final static int ROAD_02 = 1;
    public final static int ROAD_03 = 2;
    public final static int ROAD_04 = 3;
    public final static int ROAD_05 = 4;
    public final static int ROAD_06 = 5;
    public final static int ROAD_07 = 6;
    public final static int ROAD_08 = 7;
    public final static int ROAD_09 = 8;
    public final static int ROAD_10 = 9;
    public final static int ROAD_11 = 10;
    public final static int ROAD_12 = 11;


    /**
     * mStep is only the starting step passed in, while mSteps holds one entry per visited step id,
     * in the order each id was first registered.
     */
    Step mStep = null;
    ArrayList<Step> mSteps = null;
    /**
     * One character per road, '1' when pressed; index 0 is road 1, so the string reads left to
     * right from road 1 to road 12.
     */
    StringBuilder mBits = new StringBuilder("000000000000");
    /** The road buttons pressed so far, by road index, so moving to another step can clear them. */
    View[] mRoadButtons = new View[12];
    EditText editTextCol;
    EditText editTextFila;
    EditText editTextStep;
    TextView textViewNum;
    TextView textViewBits;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without a parcelable step the activity finishes before any view is bound, so the
            // click handlers never run with null fields.
            mStep = extras.getParcelable(PARAM_STEP);
        }
        if (mStep == null) {
            Logg.e(TAG, "mStep == null");
            finish();
            return;
        }

        if (mSteps == null)
            mSteps = new ArrayList<>();

        editTextStep = findViewById(R.id.editTextStep);
        editTextCol = findViewById(R.id.editTextCol);
        editTextFila = findViewById(R.id.editTextFila);
        textViewNum = findViewById(R.id.textViewNum);
        textViewBits = findViewById(R.id.textViewBits);
        editTextStep.setText(String.valueOf(mStep.id));
        // Four rows per column: id 9 gives column 2 and row 1.
        editTextCol.setText(String.valueOf(mStep.id / 4));
        editTextFila.setText(String.valueOf(mStep.id % 4));
        // Registers the starting step with roads 0 if it is new; a null roads argument means there
        // is no road value to write.
        addStep(mStep.id, mStep.id / 4, mStep.id % 4, null);
    }

    public void onClickMenos(View v) {
        // Integer.valueOf throws NumberFormatException if the field is empty or not a whole
        // number, and the same holds for every field parsed in this class.
        int intStep = Integer.valueOf(editTextStep.getText().toString()) - 1;
        editTextStep.setText(String.valueOf(intStep));
        editTextCol.setText(String.valueOf(intStep / 4));
        editTextFila.setText(String.valueOf(intStep % 4));
        resetRoads();
        addStep(intStep, intStep / 4, intStep % 4, null);
    }

    public void onClickMas(View v) {
        int intStep = Integer.valueOf(editTextStep.getText().toString()) + 1;
        editTextStep.setText(String.valueOf(intStep));
        editTextCol.setText(String.valueOf(intStep / 4));
        editTextFila.setText(String.valueOf(intStep % 4));
        resetRoads();
        addStep(intStep, intStep / 4, intStep % 4, null);
    }

    /**
     * Rebuilds the step id from the typed column and row, the inverse of the split used elsewhere:
     * column 2, row 1 gives 9. The row is not limited to 0–3, so column 1, row 5 also gives 9.
     */
    public void onClickRefresh(View v) {
        int intCol = Integer.valueOf(editTextCol.getText().toString());
        int intFila = Integer.valueOf(editTextFila.getText().toString());
        int intStep = intCol * 4 + intFila;
        editTextStep.setText(String.valueOf(intStep));
        resetRoads();
        addStep(intStep, intStep / 4, intStep % 4, null);
    }

    public void onClickGuardar(View v) {

        String s_bits = mBits.toString();
        s_bits = new StringBuilder(s_bits).reverse().toString();
        Logg.e(TAG, "s_bits = " + s_bits);

        // Same decoding as in calcular; the value is only logged, and mSteps is serialized as it
        // stands.
        int roads = Integer.valueOf(s_bits, 2);
        Logg.e(TAG, "roads = " + roads);

        Gson gson = new Gson();
        String json = gson.toJson(mSteps);
        Logg.e(TAG, "json = " + json);

    }

    public void onClickRoad01(View v) {
        calcular(v, ROAD_01);
    }

    public void onClickRoad02(View v) {
        calcular(v, ROAD_02);
    }

    public void onClickRoad03(View v) {
        calcular(v, ROAD_03);
    }

    public void onClickRoad04(View v) {
        calcular(v, ROAD_04);
    }

    public void onClickRoad05(View v) {
        calcular(v, ROAD_05);
    }

    public void onClickRoad06(View v) {
        calcular(v, ROAD_06);
    }

    public void onClickRoad07(View v) {
        calcular(v, ROAD_07);
    }

    public void onClickRoad08(View v) {
        calcular(v, ROAD_08);
    }

    public void onClickRoad09(View v) {
        calcular(v, ROAD_09);
    }

    public void onClickRoad10(View v) {
        calcular(v, ROAD_10);
    }

    public void onClickRoad11(View v) {
        calcular(v, ROAD_11);
    }

    public void onClickRoad12(View v) {
        calcular(v, ROAD_12);
    }

    /**
     * Toggles one road on the pressed button, then recomputes the whole 12-bit value from mBits
     * and stores it on the step whose id is in the step field.
     */
    public synchronized void calcular(View v, int road) {

        // El tag de la vista guarda si el camino está activo (1) o no (0)
        Integer intTag = (Integer) v.getTag();
        // Remembered so resetRoads can turn this button gray again when the step changes.
        mRoadButtons[road] = v;
        // A button with no tag yet counts as off, so its first press turns it on.
        if (intTag == null || intTag == 0) {
            v.setTag(1);
            v.setBackgroundColor(getResources().getColor(R.color.green));
            mBits.setCharAt(road, '1');
        } else {
            v.setTag(0);
            v.setBackgroundColor(getResources().getColor(R.color.gray));
            mBits.setCharAt(road, '0');
        }

        // El bit del camino 1 es el menos significativo
        String s_bits = mBits.toString();
        // With roads 1 and 3 pressed, mBits is "101000000000", reversed to "000000000101" and
        // parsed as 5.
        s_bits = new StringBuilder(s_bits).reverse().toString();
        Logg.e(TAG, "s_bits = " + s_bits);

        int roads = Integer.valueOf(s_bits, 2);
        Logg.e(TAG, "roads = " + roads);

        // Column and row are read back from their fields, but addStep only uses the id and the
        // roads value.
        int intStep = Integer.valueOf(editTextStep.getText().toString());
        int intCol = Integer.valueOf(editTextCol.getText().toString());
        int intFila = Integer.valueOf(editTextFila.getText().toString());
        addStep(intStep, intCol, intFila, roads);


        textViewBits.setText(s_bits);
        textViewNum.setText(String.valueOf(roads));
    }

    /**
     * Each step's roads start from none, as the first step's do, so moving to another step clears
     * the bits and the pressed road buttons.
     */
    private void resetRoads() {
        // Tags go back to 0 so the next press on each button turns it on again.
        mBits = new StringBuilder("000000000000");
        for (View button : mRoadButtons) {
            if (button != null) {
                button.setTag(0);
                button.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        }
    }

    /**
     * Finds the step by id and overwrites its roads only when roads is non-null, so a step
     * revisited by navigation keeps its stored value until a road is pressed; an unknown id is
     * appended with roads defaulting to 0. Column and row are not stored.
     */
    private void addStep(int id, int col, int fila, Integer roads) {
        // The empty-list case and the not-found case below create the step the same way.
        if (mSteps.size() == 0) {
            Step step = new Step();
            step.id = id;
            if (roads != null)
                step.roads = roads;
            else
                step.roads = 0;
            mSteps.add(step);
        } else {
            boolean encontrado = false;
            for (int i=0; i<mSteps.size(); i++) {
                if (mSteps.get(i).id == id) {
                    Step step = mSteps.get(i);
                    if (roads != null)
                        step.roads = roads;
                    encontrado = true;
                    break;
                }
            }
            if (!encontrado) {
                Step step = new Step();
                step.id = id;
                if (roads != null)
                    step.roads = roads;
                else
                    step.roads = 0;
                mSteps.add(step);
            }
        }
    }
}
