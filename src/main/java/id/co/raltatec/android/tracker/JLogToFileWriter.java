package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.tracker.model.SMgLogEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Appends formatted events to one internal file, putting a separator before every entry except the
 * first.
 */
public class JLogToFileWriter {

    private static Semaphore mWriteMutex = new Semaphore(1);

    protected Context mContext;

    protected String mFilename;

    private ILogFormatter mFormatter;

    public JLogToFileWriter(Context aContext, String aFilename, ILogFormatter aFormatter) {
        mContext = aContext;
        mFilename = aFilename;
        mFormatter = aFormatter;
    }

    public void log(String aEvent, double aValue, Map<String, Object> aParams, Map<String, Object> aUser, List<Map<String, Object>> aItems) {
        // Null or empty event names are silently ignored.
        if (aEvent == null || aEvent.length() == 0) {
            return;
        }

        SMgLogEvent e = new SMgLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent, aValue, aParams, aUser, aItems);

        writeToFile(e);
    }

    /**
     * Formats the event, adds a separator when the file is non-empty, and appends it.
     */
    protected void writeToFile(final SMgLogEvent aEvent) {
                    try {
                        String eventText = mFormatter.format(aEvent);
                        if (eventText == null || eventText.isEmpty()) {
                            return;
                        }

                        String text = "";

                        // The result of tryAcquire is ignored, so writing goes ahead even when the
                        // permit is held.
                        mWriteMutex.tryAcquire();
                        NLog.d("JLogToFileWriter", "writeToFile - lock acquired");

                        // A file size of zero means the first entry, so no leading comma, keeping
                        // the file joinable into a JSON array.
                        if (NFileUtils.GetFileSize(mContext, mFilename) > 0) {
                            text += mFormatter.separator();
                        }

                        text += eventText;

                        NLog.d("JLogToFileWriter", "writeToFile - text: " + text);

                        NFileUtils.SaveToInternalStorage(mContext, mFilename, text, true);

                        // An exception from the save skips this release, leaving the permit taken.
                        mWriteMutex.release();
                        NLog.d("JLogToFileWriter", "writeToFile - lock released");
                    } catch (Exception e) {
                        NLog.d("JLogToFileWriter", "writeToFile - Exception : " + e.getMessage());
                        e.printStackTrace();
                    }
    }
}
