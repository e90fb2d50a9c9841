/*
 * Describes the two SQLite tables behind the provider. For each table it holds the table name, a
 * content URI under the root URI, the MIME types for a whole table and for a single row, a default
 * projection, and a Columns enum whose declaration order sets the column order everywhere. The
 * provider's database helper calls createTable when the database is created and upgradeTable when
 * the stored version differs. bulkInsert compiles the string from getBulkInsertString once and
 * then calls bindValuesInBulkInsert for each row, so the hard-coded bind indexes there must follow
 * the enum order.
 */
package com.talsazo.unmillonen60sDemo.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talsazo.unmillonen60sDemo.data.provider.util.ColumnMetadata;

/**
 * Root of every content URI here. The private constructor means only the nested table classes can
 * extend it, and they have private constructors too, so nothing is ever instantiated.
 */
public abstract class JuegoDelMillonContent {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.talsazo.unmillonen60sDemo.provider.JuegoDelMillonProvider");

    /*
     * Avoid instantiating this class.
     */
    private JuegoDelMillonContent() {
    }

    /**
     * Schema and insert helpers for the step table. Its URI, for example, is the root URI plus
     * "/dbStep".
     */
    public static final class DbStep extends JuegoDelMillonContent {
        public static final String TABLE_NAME = "dbStep";
        public static final Uri CONTENT_URI = Uri.parse(JuegoDelMillonContent.CONTENT_URI + "/" + TABLE_NAME);
        /**
         * Returned by the provider's getType for a whole-table URI; TYPE_ELEM_TYPE is returned for
         * a "dbStep/<id>" URI.
         */
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/juegodelmillon-dbstep";
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/juegodelmillon-dbstep";
        /**
         * All 17 columns in enum order, listed by hand rather than built from Columns.values(), so
         * a new column must be added here as well.
         */
        public static final String[] PROJECTION = new String[] {
                Columns.ID.getName(),
                Columns.STATE.getName(),
                Columns.IDPREVIOUS1.getName(),
                Columns.IDPREVIOUS2.getName(),
                Columns.IDPREVIOUS3.getName(),
                Columns.IDPREVIOUS4.getName(),
                Columns.TITLE.getName(),
                Columns.SUBTITLE.getName(),
                Columns.COLUMN.getName(),
                Columns.ROW.getName(),
                Columns.ROADS.getName(),
                Columns.TYPE.getName(),
                Columns.PASSED.getName(),
                Columns.ATTEMPTS.getName(),
                Columns.LEVEL.getName(),
                Columns.COST.getName(),
                Columns.GAIN.getName()
        };
        private static final String LOG_TAG = DbStep.class.getSimpleName();

        private DbStep() {
        }

        /**
         * Emits one "name type, " pair per enum constant, for example "CREATE TABLE dbStep (_id
         * integer, state integer, ..., gain integer, PRIMARY KEY (_id));". The PRIMARY KEY clause
         * follows the last ", ", so no trimming is needed.
         */
        public static void createTable(SQLiteDatabase db) {
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
            for (final Columns column : Columns.values()) {
                builder.append(column.getName()).append(" ").append(column.getType()).append(", ");
            }
            builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("));");
            db.execSQL(builder.toString());
        }

        /**
         * Only an old version below 1 is handled: the table is dropped and rebuilt, and every row
         * is lost. An equal version returns without change. Any other difference throws, so old 1
         * and new 2 fails the database open until a branch for it is added here.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion
                        + ", data will be lost!");
                final StringBuilder sb = new StringBuilder();
                sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";");
                db.execSQL(sb.toString());
                createTable(db);
                return;
            }
            if (oldVersion != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version "
                        + newVersion);
            }
        }

        /**
         * Columns supported by JuegoDelMillonProvider. To add a new column, first
         * add it to the DB by incrementing DATABASE_VERSION and changing
         * upgradeTable(), then add it here. Note that the order of enum values
         * determines the table column ordering.
         */
        public enum Columns implements ColumnMetadata {
            /**
             * The name "_id" matches BaseColumns._ID, which the provider's row-URI clause filters
             * on, and createTable makes it the primary key.
             */
            ID("_id", "integer"),
            STATE("state","integer"),
            IDPREVIOUS1("idprevious1","integer"),
            IDPREVIOUS2("idprevious2","integer"),
            IDPREVIOUS3("idprevious3","integer"),
            IDPREVIOUS4("idprevious4","integer"),
            TITLE("title","text"),
            SUBTITLE("subtitle","text"),
            COLUMN("column","integer"),
            ROW("row","integer"),
            ROADS("roads","integer"),
            TYPE("type","integer"),
            PASSED("passed","integer"),
            ATTEMPTS("attempts","integer"),
            LEVEL("level","integer"),
            COST("cost","integer"),
            GAIN("gain","integer");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * The ordinal is the zero-based position of the column in PROJECTION and in the
             * created table, because both follow the enum order.
             */
            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }

        }
        /**
         * Builds "INSERT INTO dbStep ( _id, state, ..., gain ) VALUES (?, ?, ..., ?)" with one
         * placeholder per enum constant, 17 here. The placeholders are filled by
         * bindValuesInBulkInsert.
         */
        static String getBulkInsertString() {
            final StringBuilder columns = new StringBuilder();
            final StringBuilder bindings = new StringBuilder();

            for (final Columns column : Columns.values()) {
                columns.append(column.getName());
                columns.append(", ");

                bindings.append("?, ");
            }
            // Removes the trailing ", " that the loop leaves after the last column name and after
            // the last placeholder.
            columns.setLength(columns.length() - 2);
            bindings.setLength(bindings.length() - 2);

            final StringBuilder builder = new StringBuilder();
            builder.append("INSERT INTO ")
                    .append(TABLE_NAME)
                    .append(" ( ")
                    .append(columns)
                    .append(" ) VALUES (")
                    .append(bindings)
                    .append(")");
            return builder.toString();
        }

        /**
         * Binds by 1-based position in enum order, so index 7 is TITLE, the seventh constant.
         * Every integer column must be present and convertible: getAsLong returns null otherwise,
         * and unboxing that null for bindLong throws NullPointerException. In bulkInsert that
         * exception aborts the whole transaction.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns.ID.getName()));
            statement.bindLong(2, values.getAsLong(Columns.STATE.getName()));
            statement.bindLong(3, values.getAsLong(Columns.IDPREVIOUS1.getName()));
            statement.bindLong(4, values.getAsLong(Columns.IDPREVIOUS2.getName()));
            statement.bindLong(5, values.getAsLong(Columns.IDPREVIOUS3.getName()));
            statement.bindLong(6, values.getAsLong(Columns.IDPREVIOUS4.getName()));
            // A missing or null title is stored as an empty string rather than SQL NULL. The
            // subtitle below follows the same rule.
            String contenttitle = values.getAsString(Columns.TITLE.getName());
            statement.bindString(7, contenttitle == null ? "" : contenttitle);
            String contentsubtitle = values.getAsString(Columns.SUBTITLE.getName());
            statement.bindString(8, contentsubtitle == null ? "" : contentsubtitle);
            statement.bindLong(9, values.getAsLong(Columns.COLUMN.getName()));
            statement.bindLong(10, values.getAsLong(Columns.ROW.getName()));
            statement.bindLong(11, values.getAsLong(Columns.ROADS.getName()));
            statement.bindLong(12, values.getAsLong(Columns.TYPE.getName()));
            statement.bindLong(13, values.getAsLong(Columns.PASSED.getName()));
            statement.bindLong(14, values.getAsLong(Columns.ATTEMPTS.getName()));
            statement.bindLong(15, values.getAsLong(Columns.LEVEL.getName()));
            statement.bindLong(16, values.getAsLong(Columns.COST.getName()));
            statement.bindLong(17, values.getAsLong(Columns.GAIN.getName()));
        }
    }

    /**
     * Schema and insert helpers for the question table: 13 columns covering the question text,
     * four answer texts, the solution and play counters.
     */
    public static final class DbQuestion extends JuegoDelMillonContent {
        public static final String TABLE_NAME = "dbQuestion";
        public static final Uri CONTENT_URI = Uri.parse(JuegoDelMillonContent.CONTENT_URI + "/" + TABLE_NAME);
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/juegodelmillon-dbquestion";
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/juegodelmillon-dbquestion";
        /**
         * Matches the enum order by hand, like the step projection.
         */
        public static final String[] PROJECTION = new String[] {
                Columns.ID.getName(),
                Columns.LEVEL.getName(),
                Columns.TYPE.getName(),
                Columns.ATTEMPTS.getName(),
                Columns.PASSED.getName(),
                Columns.MONEYPLAYED.getName(),
                Columns.MONEYWON.getName(),
                Columns.QUESTION.getName(),
                Columns.ANSWER1.getName(),
                Columns.ANSWER2.getName(),
                Columns.ANSWER3.getName(),
                Columns.ANSWER4.getName(),
                Columns.SOLUTION.getName()
        };
        private static final String LOG_TAG = DbQuestion.class.getSimpleName();

        private DbQuestion() {
        }

        /**
         * Same construction as the step table, giving "CREATE TABLE dbQuestion (_id integer, level
         * integer, ..., solution integer, PRIMARY KEY (_id));".
         */
        public static void createTable(SQLiteDatabase db) {
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
            for (final Columns column : Columns.values()) {
                builder.append(column.getName()).append(" ").append(column.getType()).append(", ");
            }
            builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("));");
            db.execSQL(builder.toString());
        }

        /**
         * Same version rule as the step table: below 1 drops and recreates, an equal version is a
         * no-op, and anything else throws.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion
                        + ", data will be lost!");
                final StringBuilder sb = new StringBuilder();
                sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";");
                db.execSQL(sb.toString());
                createTable(db);
                return;
            }
            if (oldVersion != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version "
                        + newVersion);
            }
        }

        /**
         * Columns supported by JuegoDelMillonProvider. To add a new column, first
         * add it to the DB by incrementing DATABASE_VERSION and changing
         * upgradeTable(), then add it here. Note that the order of enum values
         * determines the table column ordering.
         */
        public enum Columns implements ColumnMetadata {
            /**
             * Constant order fixes the column order in the table, in PROJECTION and in the
             * bulk-insert bindings below.
             */
            ID("_id", "integer"),
            LEVEL("level", "integer"),
            TYPE("type", "integer"),
            ATTEMPTS("attempts", "integer"),
            PASSED("passed", "integer"),
            MONEYPLAYED("moneyplayed", "integer"),
            MONEYWON("moneywon", "integer"),
            QUESTION("question", "text"),
            ANSWER1("answer1", "text"),
            ANSWER2("answer2", "text"),
            ANSWER3("answer3", "text"),
            ANSWER4("answer4", "text"),
            SOLUTION("solution", "integer");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }

        }
        /**
         * Produces an INSERT with 13 columns and 13 "?" placeholders in enum order.
         */
        static String getBulkInsertString() {
            final StringBuilder columns = new StringBuilder();
            final StringBuilder bindings = new StringBuilder();

            for (final Columns column : Columns.values()) {
                columns.append(column.getName());
                columns.append(", ");

                bindings.append("?, ");
            }
            columns.setLength(columns.length() - 2);
            bindings.setLength(bindings.length() - 2);

            final StringBuilder builder = new StringBuilder();
            builder.append("INSERT INTO ")
                    .append(TABLE_NAME)
                    .append(" ( ")
                    .append(columns)
                    .append(" ) VALUES (")
                    .append(bindings)
                    .append(")");
            return builder.toString();
        }

        /**
         * Indexes 1 to 7 and 13 are integers and must be present, or the unboxing for bindLong
         * throws. Indexes 8 to 12 are texts, and a missing text becomes an empty string.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns.ID.getName()));
            statement.bindLong(2, values.getAsLong(Columns.LEVEL.getName()));
            statement.bindLong(3, values.getAsLong(Columns.TYPE.getName()));
            statement.bindLong(4, values.getAsLong(Columns.ATTEMPTS.getName()));
            statement.bindLong(5, values.getAsLong(Columns.PASSED.getName()));
            statement.bindLong(6, values.getAsLong(Columns.MONEYPLAYED.getName()));
            statement.bindLong(7, values.getAsLong(Columns.MONEYWON.getName()));
            String contentquestion = values.getAsString(Columns.QUESTION.getName());
            statement.bindString(8, contentquestion == null ? "" : contentquestion);
            String contentanswer1 = values.getAsString(Columns.ANSWER1.getName());
            statement.bindString(9, contentanswer1 == null ? "" : contentanswer1);
            String contentanswer2 = values.getAsString(Columns.ANSWER2.getName());
            statement.bindString(10, contentanswer2 == null ? "" : contentanswer2);
            String contentanswer3 = values.getAsString(Columns.ANSWER3.getName());
            statement.bindString(11, contentanswer3 == null ? "" : contentanswer3);
            String contentanswer4 = values.getAsString(Columns.ANSWER4.getName());
            statement.bindString(12, contentanswer4 == null ? "" : contentanswer4);
            // SOLUTION is last in the enum, so it takes the final placeholder, index 13, after the
            // four answers.
            statement.bindLong(13, values.getAsLong(Columns.SOLUTION.getName()));
        }
    }
}
