/*
 * Keeps download records in one SQLite table keyed by URL, opened through a nested
 * SQLiteOpenHelper. DownloadFile objects go in through toValues and come back through query, which
 * reads cursor columns by their place in COLUMNS and sorts by the created column. A file is
 * inserted when queued, its row is rewritten by URL as it progresses, and it is finally marked
 * done with its path at 100 percent. The two processing queries return only rows whose status is
 * waiting or running.
 */
package lab.yahami.downloader.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import lab.yahami.downloader.model.DownloadFile;

/**
 * The downloader's table of files: one row per URL, from queued to done.
 */
public class DatabaseExecutor {

    private static final String TABLE = "tbl_download";
    /**
     * Order matters: query reads each column by its index in this array, so reordering or
     * inserting a name changes which value lands in which DownloadFile field.
     */
    private static final String[] COLUMNS = {"url", "absolute_path", "file_name", "original_url",
            "cache_path", "percent", "status", "created"};

    private final Helper mHelper;

    public DatabaseExecutor(Context context) {
        // The helper keeps the application context, so it never holds on to the activity or
        // service that created the executor.
        mHelper = new Helper(context.getApplicationContext());
    }

    /**
     * Adds the file, or replaces the row of the same URL. False when nothing was written.
     */
    public boolean insertFile(DownloadFile file) {
        return mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(file),
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Any status; url is the primary key, so at most one row can match.
     */
    public DownloadFile queryAFile(String url) {
        List<DownloadFile> files = query("url = ?", new String[]{url});
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * The file of this URL while it is not done and has not failed.
     */
    public DownloadFile queryAProcessingFile(String url) {
        List<DownloadFile> files = query("url = ? AND status IN (?, ?)", new String[]{url,
                String.valueOf(DownloadFile.STATUS_WAITING), String.valueOf(DownloadFile.STATUS_RUNNING)});
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * Files not done and not failed, oldest first.
     */
    public List<DownloadFile> queryProcessingList() {
        return query("status IN (?, ?)", new String[]{String.valueOf(DownloadFile.STATUS_WAITING),
                String.valueOf(DownloadFile.STATUS_RUNNING)});
    }

    /**
     * Rewrites every column of the row with this URL, status included; when no row has the URL,
     * nothing is written.
     */
    public void updateProcessingFile(DownloadFile file) {
        mHelper.getWritableDatabase().update(TABLE, toValues(file), "url = ?", new String[]{file.getUrl()});
    }

    /**
     * Sets only path, percent and status; the other columns keep what the last insert or update
     * wrote.
     */
    public void updateProcessingToDownloaded(String url, String absolutePath) {
        ContentValues values = new ContentValues();
        values.put("absolute_path", absolutePath);
        values.put("percent", 100);
        values.put("status", DownloadFile.STATUS_DONE);
        mHelper.getWritableDatabase().update(TABLE, values, "url = ?", new String[]{url});
    }

    private List<DownloadFile> query(String selection, String[] args) {
        List<DownloadFile> files = new ArrayList<>();
        // The try-with-resources block closes the cursor even if reading a row throws. Ordering
        // compares the created values as text, since that column is TEXT.
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, COLUMNS, selection, args,
                null, null, "created ASC")) {
            while (cursor.moveToNext()) {
                // Indexes follow COLUMNS: 5 is percent and 7 is created, both constructor
                // arguments, while 6 is status, which the constructor has no slot for.
                DownloadFile file = new DownloadFile(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getInt(5), cursor.getString(7));
                file.setDownloadStatus(cursor.getInt(6));
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Writes all eight columns, url included, so an insert with CONFLICT_REPLACE swaps in a whole
     * row and an update by URL keeps the same key.
     */
    private static ContentValues toValues(DownloadFile file) {
        ContentValues values = new ContentValues();
        values.put("url", file.getUrl());
        values.put("absolute_path", file.getAbsolutePath());
        values.put("file_name", file.getFileName());
        values.put("original_url", file.getOriginalUrl());
        values.put("cache_path", file.getCachePath());
        values.put("percent", file.getPercent());
        values.put("status", file.getDownloadStatus());
        values.put("created", file.getCreatedTime());
        return values;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // File downloader.db at schema version 1; onUpgrade runs only when this number is
            // raised above the installed one.
            super(context, "downloader.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // url as primary key is what lets CONFLICT_REPLACE in insertFile replace the earlier
            // row of the same URL. absolute_path has NOT NULL, so a file must carry a path to be
            // stored.
            db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, absolute_path TEXT NOT NULL,"
                    + " file_name TEXT, original_url TEXT, cache_path TEXT, percent INTEGER DEFAULT 0,"
                    + " status INTEGER DEFAULT 0, created TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
