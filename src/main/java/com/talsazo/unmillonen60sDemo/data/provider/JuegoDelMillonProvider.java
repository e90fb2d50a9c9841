/*
 * Serves the two tables through a ContentProvider. A static UriMatcher is filled by the UriType
 * enum constructors, each registering its path with its own ordinal as the match code, so a match
 * code selects the UriType, and with it the table and MIME type. Every operation goes through
 * getDatabase, which lazily opens one shared SQLiteDatabase; opening it creates or upgrades the
 * tables through DatabaseHelper. A "table/#" URI adds "_id = ?" as the first selection clause with
 * the id as the first argument, while a plain table URI passes the selection through. Insert,
 * update, delete and bulk insert notify observers of the URI, and query cursors watch that URI.
 */
package com.talsazo.unmillonen60sDemo.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public final class JuegoDelMillonProvider extends ContentProvider {

    private static final String LOG_TAG = JuegoDelMillonProvider.class.getSimpleName();

    /**
     * Authority of this content provider.
     */
    public static final String AUTHORITY = "com.talsazo.unmillonen60sDemo.provider.JuegoDelMillonProvider";
    static final boolean ACTIVATE_ALL_LOGS = false;

    /**
     * The URI for the integrity check
     */
    static final Uri URI_INTEGRITY_CHECK = Uri.parse("content://" + AUTHORITY + "/integrityCheck");

    /** The database version */
    public static final int DATABASE_VERSION = 1;
    /**
     * File name handed to the helper, which creates the database on first open.
     */
    protected final static String DATABASE_NAME = "JuegoDelMillonProvider.db";

    /**
     * The database that the provider uses as its underlying data store
     */
    private SQLiteDatabase mDatabase;

    /**
     * The content provider uri types
     */
    private enum UriType {
        /**
         * Each constant holds a matcher path, a table and a MIME type. DB_STEP matches
         * ".../dbStep", and DB_STEP_ID matches ".../dbStep/42" because "#" stands for a number.
         */
        DB_STEP(JuegoDelMillonContent.DbStep.TABLE_NAME, JuegoDelMillonContent.DbStep.TABLE_NAME, JuegoDelMillonContent.DbStep.TYPE_DIR_TYPE),
        DB_STEP_ID(JuegoDelMillonContent.DbStep.TABLE_NAME + "/#", JuegoDelMillonContent.DbStep.TABLE_NAME, JuegoDelMillonContent.DbStep.TYPE_ELEM_TYPE),
        DB_QUESTION(JuegoDelMillonContent.DbQuestion.TABLE_NAME, JuegoDelMillonContent.DbQuestion.TABLE_NAME, JuegoDelMillonContent.DbQuestion.TYPE_DIR_TYPE),
        DB_QUESTION_ID(JuegoDelMillonContent.DbQuestion.TABLE_NAME + "/#", JuegoDelMillonContent.DbQuestion.TABLE_NAME, JuegoDelMillonContent.DbQuestion.TYPE_ELEM_TYPE);

        /**
         * Runs once per constant when the enum class initializes. It relies on sUriMatcher already
         * being assigned, which the static block after that field's declaration ensures.
         */
        UriType(String path, String tableName, String type) {
            mTableName = tableName;
            mType = type;
            sUriMatcher.addURI(AUTHORITY, path, ordinal());
        }

        String getTableName() {
            return mTableName;
        }

        String getType() {
            return mType;
        }

        private String mTableName;

        private String mType;
    }

    /**
     * The database helper used by this provider
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Opening through this helper calls onCreate for a new file, or onUpgrade when the stored
         * version differs from DATABASE_VERSION.
         */
        DatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(LOG_TAG, "Creating JuegoDelMillonProvider database");
            JuegoDelMillonContent.DbStep.createTable(db);
            JuegoDelMillonContent.DbQuestion.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both tables receive the same version pair. An unsupported pair throws from the first
            // call, and the database open fails.
            JuegoDelMillonContent.DbStep.upgradeTable(db, oldVersion, newVersion);
            JuegoDelMillonContent.DbQuestion.upgradeTable(db, oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }

    /**
     * The URI matcher used by this content provider.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Initializing the enum registers every uri type with the matcher
        UriType.values();
    }

    /**
     * Detect which operation is currently tried to do
     * 
     * @param uri
     * @return
     */
    private static UriType matchUri(Uri uri) {
        // UriMatcher returns NO_MATCH (-1) for an unknown URI, which is rejected here. Otherwise
        // the code is the ordinal registered by the constructor, so ".../dbQuestion/7" yields 3,
        // which indexes DB_QUESTION_ID.
        int uriMatch = sUriMatcher.match(uri);

        if (uriMatch < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return UriType.class.getEnumConstants()[uriMatch];
    }

    @Override
    public boolean onCreate() {
        // All initialization is done lazily
        return true;
    }

    /**
     * Gets the database for the calling thread, creating it if necessary.
     *
     * @return The database.
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        // Reopens when the field is unset or the database was closed. The method is synchronized
        // so concurrent callers share a single instance.
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = new DatabaseHelper(context, DATABASE_NAME).getWritableDatabase();
            if (mDatabase != null) {
                mDatabase.setLockingEnabled(true);
            }
        }
        return mDatabase;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        final UriType type = matchUri(uri);
        int count = -1;
        final SQLiteDatabase db = getDatabase(getContext());
        switch (type) {
            case DB_STEP_ID:
            case DB_QUESTION_ID: {
                // For ".../dbStep/42" the path segments are ["dbStep", "42"], so segment 1 is the
                // row id as a string.
                final String segment = uri.getPathSegments().get(1);
                // whereWithId puts "_id = ?" first and addIdToSelectionArgs puts the id at index
                // 0, so the caller's own arguments keep their order behind it.
                count = db.delete(
                        type.getTableName(),
                        whereWithId(selection),
                        addIdToSelectionArgs(segment, selectionArgs));
                break;
            }
            case DB_STEP:
            case DB_QUESTION: {
                count = db.delete(type.getTableName(), selection, selectionArgs);
                break;
            }
            default: {
                break;
            }
        }
        // Observers of the URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        final UriType type = matchUri(uri);
        return type.getType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final UriType type = matchUri(uri);

        Uri loadedUri;
        final SQLiteDatabase db = getDatabase(getContext());

        switch (type) {
            case DB_STEP:
            case DB_QUESTION: {
                // Only whole-table URIs are accepted, and a row URI falls to the default branch
                // and throws.
                final long rowId = db.insert(type.getTableName(), "foo", values);
                // SQLiteDatabase.insert returns -1 on failure, and then null is returned.
                // Otherwise the new row id is appended, so ".../dbStep" with id 5 gives
                // ".../dbStep/5".
                loadedUri = rowId == -1 ? null : ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        return loadedUri;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Each operation calls back into this provider's insert, update or delete, which use the
        // same database instance and so run inside this transaction. Passing results lets later
        // operations back-reference earlier ones.
        final SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {
            final ContentProviderResult[] results = new ContentProviderResult[operations.size()];
            final int length = operations.size();
            for (int i = 0; i < length; i++) {
                results[i] = operations.get(i).apply(this, results, i);
                // If another thread is waiting, this may commit the work done so far and start a
                // new transaction. A later exception then rolls back only the operations after
                // that yield, because setTransactionSuccessful is skipped and endTransaction
                // discards the rest.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        final UriType type = matchUri(uri);
        final Context context = getContext();
        final SQLiteDatabase database = getDatabase(context);
        database.beginTransaction();
        try {
            switch (type) {
                case DB_STEP: {
                    try (SQLiteStatement statement = database
                            .compileStatement(JuegoDelMillonContent.DbStep
                                    .getBulkInsertString())) {
                        for (ContentValues vals : values) {
                            JuegoDelMillonContent.DbStep.bindValuesInBulkInsert(statement, vals);
                            statement.execute();
                            // Clears the previous row's values before the statement is bound again
                            // for the next row.
                            statement.clearBindings();
                        }
                    }
                    database.setTransactionSuccessful();
                    // Equals the input length because reaching this point means every row executed
                    // without an exception.
                    numInserted = values.length;
                    break;
                }
                case DB_QUESTION: {
                    try (SQLiteStatement statement = database
                            .compileStatement(JuegoDelMillonContent.DbQuestion
                                    .getBulkInsertString())) {
                        for (ContentValues vals : values) {
                            JuegoDelMillonContent.DbQuestion.bindValuesInBulkInsert(statement, vals);
                            statement.execute();
                            statement.clearBindings();
                        }
                    }
                    database.setTransactionSuccessful();
                    numInserted = values.length;
                    break;
                }
                default: {
                    // Row URIs are rejected; the exception still passes through finally, which
                    // ends the transaction without committing.
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }
        } finally {
            database.endTransaction();
        }
        context.getContentResolver().notifyChange(uri, null);
        return numInserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        final UriType type = matchUri(uri);
        Cursor cursor = null;

        final SQLiteDatabase database = getDatabase(getContext());

        switch (type) {
            case DB_STEP_ID:
            case DB_QUESTION_ID: {
                // As in delete, segment 1 is the numeric id that the matcher's "#" accepted.
                final String segment = uri.getPathSegments().get(1);
                cursor = database.query(
                        type.getTableName(),
                        projection,
                        whereWithId(selection),
                        addIdToSelectionArgs(segment, selectionArgs),
                        null,
                        null,
                        sortOrder);
                break;
            }
            case DB_STEP:
            case DB_QUESTION: {
                cursor = database.query(
                        type.getTableName(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
        }

        // No notification for test cursors.
        if (cursor != null && !isTemporary()) {
            // Makes the cursor observe this URI, so notifyChange from insert, update, delete or
            // bulkInsert on it reaches the cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Add an "_ID = ?" clause to a selection.
     *
     * @param selection The original selection clause, or null to not select.
     * @return The new selection clause.
     */
    private String whereWithId(String selection) {
        // "level = ?" becomes "_id = ? AND (level = ?)", and null becomes "_id = ?". The
        // parentheses keep an OR in the caller's clause from bypassing the id filter.
        final StringBuilder sb = new StringBuilder(256);
        sb.append(BaseColumns._ID + " = ?");
        if (selection != null) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Add the value of {@code id} to {@code selectionArgs}. Note that this
     * assumes {@code id} is always the first clause.
     *
     * @param id The id to be added to the selection arguments.
     * @param selectionArgs The original selection arguments.
     * @return The new selection selection arguments.
     */
    private String[] addIdToSelectionArgs(String id, String[] selectionArgs) {
        // A null array becomes ["42"]. Otherwise ["3"] becomes ["42", "3"], matching the clause
        // order produced by whereWithId.
        if (selectionArgs == null) {
            return new String[] { id };
        }

        final int length = selectionArgs.length + 1;
        final String[] newSelectionArgs = new String[length];
        newSelectionArgs[0] = id;
        System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
        return newSelectionArgs;
    }

    /**
     * Mirrors delete: a row URI narrows the update by id, a table URI uses the caller's selection,
     * and the SQLite row count is returned after observers of the URI are notified.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final UriType type = matchUri(uri);
        int count = -1;
        final SQLiteDatabase db = getDatabase(getContext());
        switch (type) {
            case DB_STEP_ID:
            case DB_QUESTION_ID: {
                final String segment = uri.getPathSegments().get(1);
                count = db.update(type.getTableName(), values, whereWithId(selection),
                        addIdToSelectionArgs(segment, selectionArgs));
                break;
            }
            case DB_STEP:
            case DB_QUESTION: {
                count = db.update(type.getTableName(), values, selection, selectionArgs);
                break;
            }
            default: {
                break;
            }
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
