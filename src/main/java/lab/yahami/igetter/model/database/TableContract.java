/*
 * Holds the table and column names of two SQLite tables as constants. BaseColumns adds the _ID and
 * _COUNT column names to each table class.
 */
package lab.yahami.igetter.model.database;

import android.provider.BaseColumns;

public final class TableContract {

    public abstract static class HistoryTable implements BaseColumns {
        public static final String TABLE_NAME = "tbl_history";
        public static final String COLUMN_POST_ID = "post_id";
        public static final String COLUMN_POST_URL = "post_url";
        public static final String COLUMN_METADATA = "metadata";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_IS_VIDEO = "is_video";

    }

    /**
     * Has the same columns as the history table plus the path of the downloaded file.
     */
    public abstract static class StorageTable implements BaseColumns {
        public static final String TABLE_NAME = "tbl_storage";
        public static final String COLUMN_POST_ID = "post_id";
        public static final String COLUMN_POST_URL = "post_url";
        public static final String COLUMN_METADATA = "metadata";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_IS_VIDEO = "is_video";
        public static final String COLUMN_DOWNLOADED_PATH = "downloaded_path";
    }

}
