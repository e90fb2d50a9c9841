/*
 * Holds one step row and carries it between the database, Gson and activities. toObject fills it
 * from a cursor; the Parcel constructor and writeToParcel move it through an Intent, such as
 * QuizActivity's PARAM_STEP extra; and DBDataLoader copies Gson-parsed instances into
 * ContentValues. The parcel order of the seventeen fields is a contract that both directions must
 * keep the same.
 */
package com.talsazo.unmillonen60sDemo.data.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talsazo.unmillonen60sDemo.data.provider.JuegoDelMillonContent.DbStep;

/**
 * One cell of the map: a row of dbStep.
 */
public class Step implements Parcelable {
    public int id;
    /**
     * DBStepManager sets this to 1 when a step listed in idprevious1 to idprevious4 is passed.
     */
    public int state;
    /**
     * Ids of up to four steps; passing any one of them sets this step's state to 1.
     */
    public int idprevious1;
    public int idprevious2;
    public int idprevious3;
    public int idprevious4;
    public String title;
    public String subtitle;
    public int column;
    public int row;
    public int roads;
    public int type;
    /**
     * passed and attempts are counters that DBStepManager increases; gain holds the best money
     * reached.
     */
    public int passed;
    public int attempts;
    /**
     * QuizActivity hands this level to QuizMoneyManager.
     */
    public int level;
    public int cost;
    public int gain;

    /**
     * Public no-argument constructor, used by toObject and available to Gson.
     */
    public Step() {
    }

    /**
     * Reads the current row by column name; a cursor missing any of the seventeen columns throws
     * IllegalArgumentException.
     */
    public static Step toObject(Cursor cursor) {
        Step step = new Step();
        step.id = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.ID.getName()));
        step.state = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.STATE.getName()));
        step.idprevious1 = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.IDPREVIOUS1.getName()));
        step.idprevious2 = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.IDPREVIOUS2.getName()));
        step.idprevious3 = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.IDPREVIOUS3.getName()));
        step.idprevious4 = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.IDPREVIOUS4.getName()));
        step.title = cursor.getString(cursor.getColumnIndexOrThrow(DbStep.Columns.TITLE.getName()));
        step.subtitle = cursor.getString(cursor.getColumnIndexOrThrow(DbStep.Columns.SUBTITLE.getName()));
        step.column = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.COLUMN.getName()));
        step.row = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.ROW.getName()));
        step.roads = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.ROADS.getName()));
        step.type = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.TYPE.getName()));
        step.passed = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.PASSED.getName()));
        step.attempts = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.ATTEMPTS.getName()));
        step.level = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.LEVEL.getName()));
        step.cost = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.COST.getName()));
        step.gain = cursor.getInt(cursor.getColumnIndexOrThrow(DbStep.Columns.GAIN.getName()));
        return step;
    }

    /**
     * Must read in exactly the order writeToParcel writes; a new field goes at the same position
     * in both.
     */
    protected Step(Parcel in) {
        id = in.readInt();
        state = in.readInt();
        idprevious1 = in.readInt();
        idprevious2 = in.readInt();
        idprevious3 = in.readInt();
        idprevious4 = in.readInt();
        // readString returns null where writeToParcel wrote null, so a null title or subtitle
        // comes back as null.
        title = in.readString();
        subtitle = in.readString();
        column = in.readInt();
        row = in.readInt();
        roads = in.readInt();
        type = in.readInt();
        passed = in.readInt();
        attempts = in.readInt();
        level = in.readInt();
        cost = in.readInt();
        gain = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(state);
        dest.writeInt(idprevious1);
        dest.writeInt(idprevious2);
        dest.writeInt(idprevious3);
        dest.writeInt(idprevious4);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(column);
        dest.writeInt(row);
        dest.writeInt(roads);
        dest.writeInt(type);
        dest.writeInt(passed);
        dest.writeInt(attempts);
        dest.writeInt(level);
        dest.writeInt(cost);
        dest.writeInt(gain);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    /**
     * Required by Parcelable: Android finds this static field by name to rebuild Steps from a
     * Parcel.
     */
    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel in) {
            return new Step(in);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };
}
