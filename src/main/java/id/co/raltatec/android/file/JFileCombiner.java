package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Joins the internal files whose names match a regex, oldest page first, with a separator
 * between them, and reports the bytes to the observer on the calling thread. Empty files are
 * skipped; no matching content gives KErrNotFound.
 */
public class JFileCombiner {

    private Context mContext;
    private MFileCombinerObserver mObserver;
    private String mFilenameRegex;
    private String mSeparator;

    public JFileCombiner(Context aContext, MFileCombinerObserver aObserver, String aFilenameRegex, String aSeparator) {
        mContext = aContext;
        mObserver = aObserver;
        mFilenameRegex = aFilenameRegex;
        mSeparator = aSeparator;
    }

    public void execute() {
        TError error = TError.KErrNone;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (File f : NFileUtils.FilterFiles(mContext, mFilenameRegex, JTimeBasedFileRotator.KOldestFirst)) {
                byte[] bytes = NFileUtils.LoadByteArrayFromInternal(mContext, f.getName());
                // A file that vanished or could not be read is skipped like an empty one, not
                // reported as an error.
                if (bytes == null || bytes.length == 0) {
                    continue;
                }
                // The separator goes only between contents. Pages A, B and C give A sep B sep C,
                // with none at either end.
                if (out.size() > 0) {
                    out.write(mSeparator.getBytes("UTF-8"));
                }
                out.write(bytes);
            }
        } catch (Exception e) {
            NLog.e("JFileCombiner", "Failed to combine files", e);
            // The bytes gathered before the failure still go to the observer, together with
            // KErrGeneral.
            error = TError.KErrGeneral;
        }

        if (error == TError.KErrNone && out.size() == 0) {
            error = TError.KErrNotFound;
        }
        // The observer is called exactly once on the calling thread, whatever the outcome.
        mObserver.onComplete(this, error, out.toByteArray());
    }
}
