/*
 * Stores and reads two kinds of saved posts through one shared MediaDatabaseHelper: history rows
 * keyed by post id, and storage rows keyed by downloaded file path. Every public operation follows
 * the same cycle. open() gets a writable database and starts a transaction, the method runs its
 * query, insert or delete and answers through its callback, and close() in a finally block commits
 * the transaction and closes the helper. Rows become HistoryData by parsing the metadata column
 * back from Gson JSON. Only successful download list results are posted to the main looper; all
 * other callbacks, download list failures included, run on the calling thread.
 */
package lab.yahami.igetter.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import lab.yahami.igetter.database.model.history.HistoryData;
import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;
import lab.yahami.igetter.support.firebase.crash.CrashlyticsHelper;
import lab.yahami.igetter.utils.AppLog;
import lab.yahami.igetter.utils.Utils;

public class DatabaseInteractorImpl implements DatabaseInteractor {
    private static final String TAG = DatabaseInteractorImpl.class.getSimpleName();
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DatabaseInteractorImpl INSTANCE;

    /**
     * Database from the latest open(); it stays referenced after close(), so close() checks
     * isOpen() before touching it again.
     */
    protected SQLiteDatabase mDatabase;
    private MediaDatabaseHelper mDbHelper;

    /**
     * Load types for queryDownloadList. Image 0 and video 1 equal the values stored in is_video,
     * so they are written straight into the filter; -1 means no filter.
     */
    private static final int LOAD_DOWNLOAD_ALL = -1;
    private static final int LOAD_DOWNLOAD_IMAGE = 0;
    private static final int LOAD_DOWNLOAD_VIDEO = 1;

    private DatabaseInteractorImpl(Context context) {
        mDbHelper = new MediaDatabaseHelper(context);
    }

    /**
     * The first call creates the instance with its context; later calls return that instance and
     * ignore their context argument.
     */
    public static DatabaseInteractorImpl getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new DatabaseInteractorImpl(context);
        return INSTANCE;
    }

    /**
     * close() runs first, so a transaction left by an earlier call is ended before a new
     * connection and transaction start; every caller pairs this with close() in a finally block.
     */
    public void open() throws SQLException {
        close();
        mDatabase = mDbHelper.getWritableDatabase();
        mDatabase.beginTransaction();
    }

    /**
     * Marks any open transaction successful, so endTransaction commits rather than rolls back.
     * This happens whether or not the operation succeeded, so changes made before an exception are
     * kept. A failure while marking is reported to Crashlytics, and the finally block still ends
     * the transaction and closes the helper, which also closes mDatabase.
     */
    public void close() {
        try {
            if (mDatabase != null && mDatabase.isOpen() && mDatabase.inTransaction())
                mDatabase.setTransactionSuccessful();
        } catch (IllegalStateException ill) {
            ill.printStackTrace();
            CrashlyticsHelper.report(TAG, "[Solved] close in finally", ill.toString());
            CrashlyticsHelper.log(TAG + " close " + ill.toString());
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsHelper.report(TAG, "[Solved] close in finally", e.toString());
            CrashlyticsHelper.log(TAG + " close " + e.toString());
        } finally {
            if (mDatabase != null && mDatabase.isOpen())
                mDatabase.endTransaction();
            mDbHelper.close();
        }
    }

    /**
     * Storage rows have every history column plus downloaded_path, so the history mapping is
     * reused and the path is added on top.
     */
    private HistoryData convertStorageCursorToData(Cursor cursor) {

        HistoryData img = convertHistoryCursorToData(cursor);
        img.setDownloadedPath(cursor.getString(
                cursor.getColumnIndex(MediaDatabaseHelper.COLUMN_NAME_DW_PATH)));

        return img;
    }

    /**
     * History rows have no downloaded path, so that field stays unset. The saved date is in
     * seconds.
     */
    private HistoryData convertHistoryCursorToData(Cursor cursor) {

        HistoryData img = new HistoryData();

        // metadata holds the media object that the add methods serialized with Gson; a malformed
        // value throws here and fails the whole list load.
        Gson gson = new Gson();
        IG_4_ShortcodeMedia media = gson.fromJson(cursor.getString(
                cursor.getColumnIndex(MediaDatabaseHelper.COLUMN_NAME_METADATA)),
                IG_4_ShortcodeMedia.class);

        img.setInstaMedia(media);
        img.setPostUrl(cursor.getString(
                cursor.getColumnIndex(MediaDatabaseHelper.COLUMN_NAME_URL)));
        img.setSavedDate(cursor.getLong(
                cursor.getColumnIndex(MediaDatabaseHelper.COLUMN_NAME_DATE)));
        // is_video holds 1 for video and 0 otherwise; any other value reads as not video.
        img.setIsVideo(cursor.getInt(
                cursor.getColumnIndex(MediaDatabaseHelper.COLUMN_NAME_IS_VIDEO)) == 1);

        return img;
    }

    @Override
    public void getHistoryPostList(LoadPostsCallback callback) {
        try {
            open();

            // Newest saves come first.
            String query = String.format("SELECT * FROM %s ORDER BY %s DESC;", MediaDatabaseHelper.TABLE_NAME_HISTORY,
                    MediaDatabaseHelper.COLUMN_NAME_DATE);
            Cursor c = mDatabase.rawQuery(query, null);

            List<HistoryData> result = new ArrayList<>();
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is delivered.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                result.add(convertHistoryCursorToData(c));
                c.moveToNext();
            }
            c.close();
            // Delivered on the calling thread, unlike the download lists, which post to the main
            // looper.
            callback.onListLoaded(result);
        } catch (Exception e) {
            // Any failure, such as bad metadata JSON, ends in onDataNotAvailable with the
            // exception text; close() still runs.
            e.printStackTrace();
            callback.onDataNotAvailable(e.toString());
        } finally {
            close();
        }
    }

    @Override
    public void getDownloadPostList(LoadPostsCallback callback) {
        queryDownloadList(LOAD_DOWNLOAD_ALL, callback);
    }

    @Override
    public void getPost(GetPostCallback callback) {
    }

    @Override
    public void getDownloadVideoList(LoadPostsCallback callback) {
        queryDownloadList(LOAD_DOWNLOAD_VIDEO, callback);
    }

    @Override
    public void getDownloadImageList(LoadPostsCallback callback) {
        queryDownloadList(LOAD_DOWNLOAD_IMAGE, callback);
    }

    /**
     * Runs the unfiltered query for every load type, and for image or video closes that cursor and
     * reruns the query with an extra is_video filter. Rows whose downloaded_path is empty are left
     * out in both cases.
     */
    private void queryDownloadList(int loadType, LoadPostsCallback callback) {
        try {
            open();

            String query = "SELECT * FROM %s WHERE %s != \"\" ORDER BY %s DESC;";
            Cursor c = mDatabase.rawQuery(String.format(query, MediaDatabaseHelper.TABLE_NAME_STORAGE,
                    MediaDatabaseHelper.COLUMN_NAME_DW_PATH, MediaDatabaseHelper.COLUMN_NAME_DATE), null);
            if (loadType == LOAD_DOWNLOAD_IMAGE || loadType == LOAD_DOWNLOAD_VIDEO) {
                c.close();
                // Example: LOAD_DOWNLOAD_VIDEO formats as SELECT * FROM tbl_storage WHERE
                // downloaded_path != "" AND is_video = '1' ORDER BY date DESC; which keeps only
                // video rows.
                query = "SELECT * FROM %s WHERE %s != \"\" AND %s = '%d' ORDER BY %s DESC;";
                c = mDatabase.rawQuery(String.format(query, MediaDatabaseHelper.TABLE_NAME_STORAGE,
                        MediaDatabaseHelper.COLUMN_NAME_DW_PATH,
                        MediaDatabaseHelper.COLUMN_NAME_IS_VIDEO, loadType,
                        MediaDatabaseHelper.COLUMN_NAME_DATE), null);
            }

            List<HistoryData> result = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                result.add(convertStorageCursorToData(c));
                c.moveToNext();
            }
            c.close();
            // Success is posted to the main looper, so onListLoaded runs later on the UI thread,
            // after close() in the finally block; the failure path below calls back directly
            // instead.
            Handler handler = new Handler(Looper.getMainLooper());
            final List<HistoryData> list = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onListLoaded(list);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsHelper.report(TAG, "queryDownloadList", e.toString());
            callback.onDataNotAvailable(e.toString());
        } finally {
            close();
        }
    }

    @Override
    public void clearAllHistory(DeleteCallback callback) {
        int deletedRow = 0;
        try {
            open();
            // A null where clause deletes every history row; whatever delete returns is passed to
            // onExecuted as text.
            deletedRow = mDatabase.delete(MediaDatabaseHelper.TABLE_NAME_HISTORY, null, null);
            callback.onExecuted(String.valueOf(deletedRow));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } finally {
            close();
        }
    }

    @Override
    public void deleteHistoryPost(String postId, DeleteCallback callback) {
        int deletedRow = 0;
        try {
            open();
            AppLog.i(TAG, "post id: " + postId);
            // Parameterized match on post_id, which is unique in the history table, so at most one
            // row goes; zero deleted rows is reported through onError rather than onExecuted.
            String whereClause = MediaDatabaseHelper.COLUMN_NAME_POST_ID + " = ?";
            deletedRow = mDatabase.delete(MediaDatabaseHelper.TABLE_NAME_HISTORY, whereClause, new String[]{postId});
            if (deletedRow == 0)
                callback.onError("Failed to delete from DB");
            else
                callback.onExecuted(postId);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } finally {
            close();
        }
    }

    /**
     * Serializes the media to JSON and writes a history row stamped with the current time in
     * seconds. CONFLICT_REPLACE on the unique post_id removes an existing row for the same post
     * and inserts the new one, so saving a post again moves it to the top of the date-ordered
     * list.
     */
    @Override
    public void addHistoryPost(String postUrl, IG_4_ShortcodeMedia media, PostCallback callback) {

        AppLog.i(TAG, postUrl);
        long newRowId = -1;
        try {
            Gson gson = new Gson();
            String metadata = gson.toJson(media);

            ContentValues values = new ContentValues();
            values.put(MediaDatabaseHelper.COLUMN_NAME_URL, postUrl);
            values.put(MediaDatabaseHelper.COLUMN_NAME_POST_ID, media.getId());
            values.put(MediaDatabaseHelper.COLUMN_NAME_METADATA, metadata);
            values.put(MediaDatabaseHelper.COLUMN_NAME_DATE, Utils.getCurrentTimeInSeconds());
            values.put(MediaDatabaseHelper.COLUMN_NAME_IS_VIDEO, media.isVideo() ? 1 : 0);

            // Values are built before open(), so a null media fails at getId() without opening the
            // database; close() in finally still runs.
            open();
            newRowId = mDatabase.insertWithOnConflict(MediaDatabaseHelper.TABLE_NAME_HISTORY,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

            // insertWithOnConflict returns -1 on failure and the new row id otherwise.
            if (newRowId > -1) {
                AppLog.i(TAG, "insertWithOnConflict update the record");
                // This time comes from a second getCurrentTimeInSeconds call, so it can differ
                // slightly from the stored date.
                HistoryData result = new HistoryData(media, postUrl, Utils.getCurrentTimeInSeconds(), media.isVideo(), true, "");
                callback.onExecuted(result);
            } else {
                callback.onError("Failed to insert to database");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } finally {
            close();
        }
    }

    @Override
    public void deleteDownloadPost(String savedPath, DeleteCallback callback) {
        int deletedRow = 0;
        try {
            open();
            AppLog.i(TAG, "deleting savedPath : " + savedPath);
            // downloaded_path is unique in storage, so at most one row matches the saved path.
            String whereClause = MediaDatabaseHelper.COLUMN_NAME_DW_PATH + " = ?";
            deletedRow = mDatabase.delete(MediaDatabaseHelper.TABLE_NAME_STORAGE, whereClause, new String[]{savedPath});
            if (deletedRow == 0)
                callback.onError("Failed to delete from DB");
            else
                callback.onExecuted(savedPath);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } finally {
            close();
        }
    }

    /**
     * Works like addHistoryPost but writes to storage and includes the saved file path;
     * CONFLICT_REPLACE on the unique downloaded_path means saving to a path already recorded
     * replaces that row.
     */
    @Override
    public void addDownloadPost(String postUrl, IG_4_ShortcodeMedia media, String savedPath, PostCallback callback) {

        long newRowId = -1;
        try {
            Gson gson = new Gson();
            String metadata = gson.toJson(media);

            ContentValues values = new ContentValues();
            values.put(MediaDatabaseHelper.COLUMN_NAME_URL, postUrl);
            values.put(MediaDatabaseHelper.COLUMN_NAME_POST_ID, media.getId());
            values.put(MediaDatabaseHelper.COLUMN_NAME_METADATA, metadata);
            values.put(MediaDatabaseHelper.COLUMN_NAME_DATE, Utils.getCurrentTimeInSeconds());
            values.put(MediaDatabaseHelper.COLUMN_NAME_IS_VIDEO, media.isVideo() ? 1 : 0);
            values.put(MediaDatabaseHelper.COLUMN_NAME_DW_PATH, savedPath);

            open();
            newRowId = mDatabase.insertWithOnConflict(MediaDatabaseHelper.TABLE_NAME_STORAGE,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

            if (newRowId > -1) {
                AppLog.i(TAG, "insertWithOnConflict update the record");
                // Unlike the history result, this HistoryData carries the saved path.
                HistoryData result = new HistoryData(media, postUrl, Utils.getCurrentTimeInSeconds(), media.isVideo(), true, savedPath);
                callback.onExecuted(result);
            } else {
                callback.onError("Failed to insert to database");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } finally {
            close();
        }
    }

    /**
     * Records a storage row for savedPath with no post URL or post id, so those columns stay NULL.
     * It uses a plain insert rather than replace: a path already in storage breaks the unique
     * column, insert returns -1, and only an error is logged. With no callback, the caller learns
     * nothing of the outcome.
     */
    @Override
    public void addSyncToDownloadPost(IG_4_ShortcodeMedia media, String savedPath) {
        long newRowId = -1;
        try {
            Gson gson = new Gson();
            String metadata = gson.toJson(media);

            ContentValues values = new ContentValues();
            values.put(MediaDatabaseHelper.COLUMN_NAME_METADATA, metadata);
            // Subtracts 60 seconds from the current time, so the row sorts below rows stamped
            // now.
            values.put(MediaDatabaseHelper.COLUMN_NAME_DATE, Utils.getCurrentTimeInSeconds() - 60);
            values.put(MediaDatabaseHelper.COLUMN_NAME_IS_VIDEO, media.isVideo() ? 1 : 0);
            values.put(MediaDatabaseHelper.COLUMN_NAME_DW_PATH, savedPath);

            open();
            newRowId = mDatabase.insert(MediaDatabaseHelper.TABLE_NAME_STORAGE,
                    null,
                    values);

            if (newRowId > -1) {
                AppLog.i(TAG, "insert sync data to db " + savedPath);
            } else {
                AppLog.e(TAG, "failed to insert sync data to db " + savedPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e(TAG, e.toString() + " failed to insert sync data to db " + savedPath);
        } finally {
            close();
        }
    }

}
