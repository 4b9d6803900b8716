package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.File;
import java.util.Comparator;

/**
 * Renames the live internal file "name" to "name.<time in ms>" and keeps only the newest
 * mMaxFiles rotated pages. An empty or missing live file is not rotated.
 */
public class JTimeBasedFileRotator implements IFileRotator {

    /**
     * Oldest page first, by the number after the last dot.
     */
    public static final Comparator<File> KOldestFirst = new Comparator<File>() {
        @Override
        public int compare(File aLeft, File aRight) {
            return Long.compare(pageNumber(aLeft), pageNumber(aRight));
        }
    };

    private Context mContext;
    private int mMaxFiles;

    public JTimeBasedFileRotator(Context aContext, int aMaxFiles) {
        // The application context is kept so that the rotator does not hold on to an Activity.
        mContext = aContext.getApplicationContext();
        mMaxFiles = aMaxFiles;
    }

    private static long pageNumber(File aFile) {
        String name = aFile.getName();
        // The part after the last dot must be a plain number. For example, "log.txt.1700000000000"
        // gives 1700000000000.
        return Long.parseLong(name.substring(name.lastIndexOf('.') + 1));
    }

    @Override
    public synchronized TError rotate(String aFilename) {
        // When the live file is empty or missing, nothing is renamed or deleted.
        if (NFileUtils.GetFileSize(mContext, aFilename) <= 0) {
            return TError.KErrNotFound;
        }

        // The pages are sorted oldest first, so the last entry is the newest page.
        File[] pages = NFileUtils.FilterFiles(mContext, aFilename + "[\\.][0-9]+", KOldestFirst);

        // A page name never repeats, even for two rotations within the same millisecond.
        long number = System.currentTimeMillis();
        if (pages.length > 0) {
            // Example: if the newest page is 1000 and the clock also reads 1000, the new page
            // becomes 1001.
            number = Math.max(number, pageNumber(pages[pages.length - 1]) + 1);
        }

        File live = new File(mContext.getFilesDir(), aFilename);
        // If the rename fails, the old pages are left as they were.
        if (!live.renameTo(new File(mContext.getFilesDir(), aFilename + "." + number))) {
            NLog.e("JTimeBasedFileRotator", "Failed to rotate " + aFilename);
            return TError.KErrGeneral;
        }

        // The new page counts too: delete the oldest beyond mMaxFiles.
        for (int i = 0; i < pages.length + 1 - mMaxFiles; i++) {
            // Example: 5 old pages and mMaxFiles 3 give 5 + 1 - 3 = 3 deletions, pages[0..2]. With
            // fewer pages than that, nothing is deleted.
            NLog.d("JTimeBasedFileRotator", "rotate - deleting: " + pages[i].getName());
            NFileUtils.DeleteFromInternalStorage(mContext, pages[i].getName());
        }
        return TError.KErrNone;
    }
}
