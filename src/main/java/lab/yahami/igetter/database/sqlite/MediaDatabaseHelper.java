/*
 * Defines the schema of the app's SQLite file and creates its two tables on first open: a history
 * table with one row per post id, and a storage table with one row per downloaded file path. Both
 * keep the media as JSON in metadata, plus a 0/1 video flag.
 */
package lab.yahami.igetter.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaDatabaseHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs only when the database file doesn't exist yet, so edits to the CREATE
     * statements below do not reach databases already created at this version.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "igetter.db";

    public static final String TABLE_NAME_HISTORY = "tbl_history";
    public static final String COLUMN_NAME_ROWID = "_id";
    public static final String COLUMN_NAME_URL = "post_url";
    public static final String COLUMN_NAME_POST_ID = "post_id";
    public static final String COLUMN_NAME_METADATA = "metadata";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_IS_VIDEO = "is_video";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * post_id is NOT NULL UNIQUE, which makes it the conflict key for replacing inserts into
     * history.
     */
    private static final String SQL_CREATE_TABLE_HISTORY =
            "CREATE TABLE " + TABLE_NAME_HISTORY + " (" +
                    COLUMN_NAME_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME_POST_ID + TEXT_TYPE + " NOT NULL UNIQUE" + COMMA_SEP +
                    COLUMN_NAME_URL + TEXT_TYPE + " NOT NULL" + COMMA_SEP +
                    COLUMN_NAME_METADATA + TEXT_TYPE + " NOT NULL" + COMMA_SEP +
                    COLUMN_NAME_DATE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_IS_VIDEO + INTEGER_TYPE + " DEFAULT 0" +
                    ")";

    public static final String TABLE_NAME_STORAGE = "tbl_storage";
    public static final String COLUMN_NAME_DW_PATH = "downloaded_path";
    /**
     * Here only downloaded_path is NOT NULL UNIQUE; post_id and post_url may be NULL, and the path
     * is the conflict key for replacing inserts.
     */
    private static final String SQL_CREATE_TABLE_DOWNLOAD =
            "CREATE TABLE " + TABLE_NAME_STORAGE + " (" +
                    COLUMN_NAME_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME_POST_ID + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_METADATA + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DATE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_IS_VIDEO + INTEGER_TYPE + " DEFAULT 0" + COMMA_SEP +
                    COLUMN_NAME_DW_PATH + TEXT_TYPE + " NOT NULL UNIQUE" +
                    ")";

    public MediaDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates both tables on the database that SQLiteOpenHelper supplies.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_HISTORY);
        db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
