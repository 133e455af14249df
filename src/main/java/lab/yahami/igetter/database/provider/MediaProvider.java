/*
 * Exposes the storage and history SQLite tables through a ContentProvider. Each call maps its URI
 * through the static matcher to a table in either its whole-table or its single-row form, then
 * runs the matching SQLiteDatabase operation through the helper created in onCreate. Changes are
 * reported to the content resolver, and query sets the request URI as each cursor's notification
 * URI, so open cursors can refresh. Every operation throws IllegalArgumentException for an unknown
 * URI, and inserts accept only the whole-table form.
 */
package lab.yahami.igetter.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import lab.yahami.igetter.database.sqlite.MediaDatabaseHelper;

public class MediaProvider extends ContentProvider {
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int STORAGE_LIST = 1;
    private static final int STORAGE_ID = 2;

    private static final int HISTORY_LIST = 5;
    private static final int HISTORY_ID = 6;

    static {
        sUriMatcher.addURI(MediaContract.AUTHORITY, "tbl_storage", STORAGE_LIST);
        // "#" matches only a numeric segment, so ".../tbl_storage/12" maps to STORAGE_ID while
        // ".../tbl_storage/abc" maps to nothing and is rejected.
        sUriMatcher.addURI(MediaContract.AUTHORITY, "tbl_storage" + "/#", STORAGE_ID);
        sUriMatcher.addURI(MediaContract.AUTHORITY, "tbl_history", HISTORY_LIST);
        sUriMatcher.addURI(MediaContract.AUTHORITY, "tbl_history" + "/#", HISTORY_ID);
    }

    private MediaDatabaseHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // This only constructs the helper. The database itself is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        mDbHelper = new MediaDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Whole-table URIs get the cursor.dir type and single-row URIs get the cursor.item type of
        // the same table.
        switch (sUriMatcher.match(uri)) {
            case STORAGE_LIST:
                return MediaContract.TblStorage.MIME_CONTENT_TYPE;

            case STORAGE_ID:
                return MediaContract.TblStorage.MIME_CONTENT_ITEM_TYPE;

            case HISTORY_LIST:
                return MediaContract.TblHistory.MIME_CONTENT_TYPE;

            case HISTORY_ID:
                return MediaContract.TblHistory.MIME_CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case STORAGE_LIST:
                queryBuilder.setTables("tbl_storage");
                // The default newest-first order is filled in only for whole-table queries.
                // Single-row queries pass the caller's sortOrder through unchanged.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = MediaContract.TblStorage.SORT_ORDER_DEFAULT;
                }
                break;

            case STORAGE_ID:
                queryBuilder.setTables("tbl_storage");
                // appendWhere restricts the query to one row and is combined with the caller's
                // selection using AND. For example, ".../tbl_storage/7" adds "_id = 7". The
                // matcher has already ensured that the segment is numeric.
                queryBuilder.appendWhere(MediaContract.TblStorage._ID + " = " + uri.getLastPathSegment());
                break;

            case HISTORY_LIST:
                queryBuilder.setTables("tbl_history");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = MediaContract.TblHistory.SORT_ORDER_DEFAULT;
                }
                break;

            case HISTORY_ID:
                queryBuilder.setTables("tbl_history");
                queryBuilder.appendWhere(MediaContract.TblHistory._ID + " = " + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the request URI lets observers of that URI be told about the notifyChange
        // calls made by insert, delete and update.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLiteConstraintException {
        // Single-row URIs are rejected here, before the database is opened for writing.
        if (sUriMatcher.match(uri) != STORAGE_LIST && sUriMatcher.match(uri) != HISTORY_LIST) {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        long id;
        switch (sUriMatcher.match(uri)) {
            case STORAGE_LIST:
                // With CONFLICT_REPLACE, an existing row that clashes on a unique constraint is
                // removed and the new row is inserted in its place. insertWithOnConflict returns
                // -1 when the insert fails.
                id = db.insertWithOnConflict("tbl_storage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return getUriForId(id, uri);

            case HISTORY_LIST:
                id = db.insertWithOnConflict("tbl_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return getUriForId(id, uri);

            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    /**
     * Turns the insert result into a row URI and notifies observers of that row. For example, id
     * 15 on ".../tbl_history" gives ".../tbl_history/15". A result of -1, or any id that is not
     * positive, throws SQLException instead of returning a URI.
     */
    private Uri getUriForId(long id, Uri uri) {
        if (id > 0) {
            Uri itemUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(itemUri, null);
            return itemUri;
        }
        throw new SQLException("Problem while inserting into uri: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        String id;
        switch (sUriMatcher.match(uri)) {
            case STORAGE_LIST:
                // The caller's selection is passed straight through. With a null selection,
                // SQLiteDatabase.delete removes every row in the table.
                rowsDeleted = db.delete("tbl_storage", selection, selectionArgs);
                break;

            case STORAGE_ID:
                // The row id is prepended to any caller selection. For example,
                // ".../tbl_storage/7" with "is_video = ?" gives "_id = 7 AND is_video = ?", and
                // selectionArgs still fill the caller's placeholders.
                id = MediaContract.TblStorage._ID + " = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    id += " AND " + selection;
                }
                rowsDeleted = db.delete("tbl_storage", id, selectionArgs);
                break;

            case HISTORY_LIST:
                rowsDeleted = db.delete("tbl_history", selection, selectionArgs);
                break;

            case HISTORY_ID:
                id = MediaContract.TblHistory._ID + " = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    id += " AND " + selection;
                }
                rowsDeleted = db.delete("tbl_history", id, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers are notified only when at least one row was removed, using the URI the caller
        // passed in.
        if (rowsDeleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        String id;
        switch (sUriMatcher.match(uri)) {
            case STORAGE_LIST:
                rowsUpdated = db.update("tbl_storage", values, selection, selectionArgs);
                break;

            case STORAGE_ID:
                // This builds the same combined where clause as delete does, so an id URI can
                // update at most that one row.
                id = MediaContract.TblStorage._ID + " = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    id += " AND " + selection;
                }
                rowsUpdated = db.update("tbl_storage", values, id, selectionArgs);
                break;

            case HISTORY_LIST:
                rowsUpdated = db.update("tbl_history", values, selection, selectionArgs);
                break;

            case HISTORY_ID:
                id = MediaContract.TblHistory._ID + " = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    id += " AND " + selection;
                }
                rowsUpdated = db.update("tbl_history", values, id, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // As with delete, observers are notified only when the update changed at least one row.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

}
