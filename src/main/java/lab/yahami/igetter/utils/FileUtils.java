/*
 * Resolves names against an app folder on external storage and does file chores there: deleting
 * one file or a folder's files, copying, cleaning names, looking up MIME types and listing media
 * files. getAbsolutePath places relative names under the app folder, while deleteFilesInFolder and
 * loadFileList prefix relative folders with only the storage root. Most failures come back as
 * false, null or an empty string; copy and getMimeType can throw.
 */
package lab.yahami.igetter.utils;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();
    private static final String FOLDER_NAME = "InstaDownloader";

    /**
     * Returns false when the path is missing or the delete fails; each case is logged.
     */
    public static boolean delete(String filePath) {

        File file = new File(filePath);

        if (!file.exists()) {
            AppLog.e(TAG, "not exist " + file.getAbsolutePath());
            return false;
        }

        if (!file.delete()) {
            AppLog.e(TAG, "not deleted " + file.getAbsolutePath());
            return false;
        }

        AppLog.e(TAG, "file deleted " + file.getAbsolutePath());

        return true;
    }

    /**
     * Returns the resolved absolute path when that file exists, and null for a null or empty name
     * or a missing file.
     */
    public static String alreadyExists(String filePath) {

        if (filePath != null && !"".equals(filePath)) {

            String absFile = getAbsolutePath(filePath);
            File file = new File(getAbsolutePath(filePath));

            if (file.exists()) {

                return absFile;
            }
        }

        return null;
    }

    /**
     * A name already starting with the app folder path is returned unchanged; any other non-empty
     * name, e.g. "a.jpg", becomes <storage root>/InstaDownloader/a.jpg. Null or empty gives an
     * empty string.
     */
    public static String getAbsolutePath(String fileName) {

        if (fileName != null && !"".equals(fileName)) {

            if (!fileName.startsWith(Environment.getExternalStorageDirectory() + File.separator + FOLDER_NAME)) {
                fileName = Environment.getExternalStorageDirectory() + File.separator + FOLDER_NAME + File.separator + fileName;
            }

            AppLog.i(TAG, fileName);
            return fileName;

        } else {
            return "";
        }
    }

    /**
     * Only whether the argument is empty matters: a non-empty name yields the app folder, null or
     * empty yields the storage root.
     */
    public static String getAbsoluteFolderPath(String fileName) {

        if (fileName != null && !"".equals(fileName)) {

            return Environment.getExternalStorageDirectory() + File.separator + FOLDER_NAME;

        } else {

            return Environment.getExternalStorageDirectory().toString();
        }
    }

    /**
     * Deletes only the direct entries of the folder and does not check each delete result, so true
     * means the folder existed and was listed, including when it was empty.
     */
    public static boolean deleteFilesInFolder(String folderPath) {

        if (folderPath == null || "".equals(folderPath.trim())) {
            AppLog.e(TAG, "folderPath invalid");
            return false;
        }

        if (!folderPath.startsWith(Environment.getExternalStorageDirectory().toString())) {
            folderPath = Environment.getExternalStorageDirectory() + File.separator + folderPath;
        }

        File file = new File(folderPath);

        if (!file.exists()) {
            AppLog.e(TAG, "folder not exist: " + folderPath);
            return false;
        }

        if (!file.isDirectory()) {
            AppLog.e(TAG, "folder not Dir: " + folderPath);
            return false;
        }

        String[] files = file.list();

        if (files == null || files.length == 0) {
            AppLog.e(TAG, "non files in: " + folderPath);

            return true;
        }

        for (int i = 0; i < files.length; i++) {
            new File(file, files[i]).delete();
        }

        return true;
    }

    /**
     * Example: " a/b?c.d " trims to "a/b?c.d", the slash makes it "a-b?c.d", the question mark is
     * dropped, and the dot becomes an underscore, giving "a-bc_d"; runs of underscores then
     * collapse to one. A null name throws from trim.
     */
    public static String verifyFileNameString(String fileName) {

        return fileName
            .trim()
            .replaceAll("[/]", "-")
            .replaceAll("\\\\+", "")
            .replaceAll("[?]", "")
            .replaceAll("[+.^:,@\u2026*\\(\\)\\[\\]\\{\\}\\s]", "_")
            .replaceAll("[_]{2,}", "_");
    }

    /**
     * Both names are resolved with getAbsolutePath; the target is overwritten and its absolute
     * path returned.
     */
    public static String copy(String src, String dst) throws IOException {
        // Both files are closed however the copy ends.
        try (InputStream inputStream = new FileInputStream(new File(getAbsolutePath(src)));
             OutputStream outputStream = new FileOutputStream(new File(getAbsolutePath(dst)))) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        }

        return getAbsolutePath(dst);
    }

    /**
     * The extension is parsed URL-style from the path; an unknown extension gives null.
     */
    public static String getMimeType(String path) throws Exception {

        String extension = MimeTypeMap.getFileExtensionFromUrl(path);

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Creates the folder if needed, then returns absolute paths of its non-directory entries whose
     * names end with one of the listed media extensions. Returns null for a null or empty path, a
     * SecurityException from mkdirs, a folder still missing, or one that cannot be listed.
     */
    public static List<String> loadFileList(String folderPath) {

        if (folderPath == null || folderPath.isEmpty()) {
            return null;
        }

        if (!folderPath.startsWith(Environment.getExternalStorageDirectory().toString())) {
            folderPath = Environment.getExternalStorageDirectory() + File.separator + folderPath;
        }

        File file = new File(folderPath);

        try {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();

        } catch (SecurityException e) {
            AppLog.e(TAG, "unable to write on the sd card " + e.toString());
            return null;
        }

        List<String> absolutePathFileList = null;

        if (file.exists()) {
            String[] fileNames = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {

                    File file = new File(dir, name);
                    String[] filter = new String[]{".jpg", ".png", ".mp4", ".wmv", ".avi", ".flv"};

                    // Matching is case-sensitive, so "photo.JPG" is left out.
                    return !file.isDirectory() && isTypesOf(name, filter);
                }

                private boolean isTypesOf(String name, String[] filter) {

                    if (filter.length == 0) {
                        return true;
                    }

                    for (String item : filter) {
                        if (name.endsWith(item)) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            if (fileNames == null) {
                return null;
            }

            absolutePathFileList = new ArrayList<String>();

            for (String fileName : fileNames) {
                absolutePathFileList.add(folderPath + File.separator + fileName);
            }
        }

        return absolutePathFileList;
    }
}
