/*
 * The internal-storage helpers resolve names against the app's files directory, while the external
 * ones build paths under a named folder of the external storage root. Reads share readAll, which
 * drains and closes a stream; writes encode text as UTF-8 and close their stream in finally.
 * Failures surface in three ways: the Save*Storage methods throw IOException,
 * SaveByteArrayToInternal returns a TError, and the loaders return null or "" after logging at
 * debug level.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers. "Internal" files live in the app's files directory, "external" ones in a folder
 * of the shared external storage.
 */
public class NFileUtils {

    private static final String KTag = "NFileUtils";

    /**
     * Closes the given stream even when reading fails, so callers hand over its ownership.
     */
    private static byte[] readAll(InputStream aIn) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = aIn.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            aIn.close();
        }
    }

    public static void SaveToInternalStorage(Context aContext, String aFilename, String aText, boolean aAppend) throws IOException {
        // MODE_PRIVATE replaces any existing content, and MODE_APPEND adds to the end, creating
        // the file if needed.
        FileOutputStream out = aContext.openFileOutput(aFilename, aAppend ? Context.MODE_APPEND : Context.MODE_PRIVATE);
        try {
            out.write(aText.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static TError SaveByteArrayToInternal(Context aContext, byte[] aBytes, String aFilename) {
        try {
            FileOutputStream out = aContext.openFileOutput(aFilename, Context.MODE_PRIVATE);
            try {
                out.write(aBytes);
            } finally {
                out.close();
            }
            return TError.KErrNone;
        } catch (IOException e) {
            NLog.e(KTag, "Failed to save " + aFilename, e);
            // Any open or write failure becomes KErrGeneral; the exception is logged, not
            // rethrown.
            return TError.KErrGeneral;
        }
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static byte[] LoadByteArrayFromInternal(Context aContext, String aFilename) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it takes
            // the null path and is logged only at debug level.
            return readAll(aContext.openFileInput(aFilename));
        } catch (IOException e) {
            NLog.d(KTag, "Failed to load " + aFilename + ": " + e.getMessage());
            return null;
        }
    }

    public static boolean IsExist(Context aContext, String aFilename) {
        // False for a directory with that name as well as for a missing entry.
        return new File(aContext.getFilesDir(), aFilename).isFile();
    }

    /**
     * The size in bytes, 0 for a missing file.
     */
    public static long GetFileSize(Context aContext, String aFilename) {
        // File.length also gives 0 for a directory or an unreadable entry, so 0 does not prove the
        // file exists.
        return new File(aContext.getFilesDir(), aFilename).length();
    }

    public static boolean DeleteFromInternalStorage(Context aContext, String aFilename) {
        return aContext.deleteFile(aFilename);
    }

    /**
     * The internal files whose whole name matches the regex, ordered by the comparator if one is
     * given; never null.
     */
    public static File[] FilterFiles(Context aContext, String aRegex, Comparator<File> aComparator) {
        List<File> matches = new ArrayList<File>();
        // listFiles gives null on an I/O error, which leads to an empty result array.
        File[] files = aContext.getFilesDir().listFiles();
        if (files != null) {
            for (File f : files) {
                // String.matches needs the whole name to match: the regex log_\d+ accepts "log_12"
                // but not "log_12.txt".
                if (f.isFile() && f.getName().matches(aRegex)) {
                    matches.add(f);
                }
            }
        }
        File[] result = matches.toArray(new File[0]);
        if (aComparator != null) {
            // Sorts the array in place; without a comparator, the order is whatever listFiles
            // returned.
            Arrays.sort(result, aComparator);
        }
        return result;
    }

    public static void SaveToExternalStorage(String aFolder, String aFilename, String aText, boolean aAppend) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), aFolder);
        // mkdirs also creates missing parent folders; if the folder still cannot be made, nothing
        // is written.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // With aAppend false, an existing file is truncated first.
        FileOutputStream out = new FileOutputStream(new File(folder, aFilename), aAppend);
        try {
            out.write(aText.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * The file's text, or "" (this very constant: callers compare with !=) when it is missing,
     * empty or unreadable.
     */
    public static String LoadFromExternalStorage(String aFolder, String aFilename) {
        try {
            File file = new File(new File(Environment.getExternalStorageDirectory(), aFolder), aFilename);
            // A missing file has length 0, so the read is skipped and the empty string is returned
            // without logging.
            if (file.length() > 0) {
                return new String(readAll(new FileInputStream(file)), "UTF-8");
            }
        } catch (IOException e) {
            NLog.d(KTag, "Failed to load " + aFilename + ": " + e.getMessage());
        }
        return "";
    }
}
