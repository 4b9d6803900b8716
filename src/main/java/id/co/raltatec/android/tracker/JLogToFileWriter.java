/*
 * Appends tracker events to one internal-storage file as formatted text. log builds an SMgLogEvent
 * stamped with the current time, and writeToFile turns it into text with the ILogFormatter. It
 * then takes a static one-permit semaphore shared by all writers. Under that permit it prepends
 * the formatter's separator when the file already has content, then appends the text.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.tracker.model.SMgLogEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class JLogToFileWriter {

    /**
     * Static, so writers for different files also wait on each other.
     */
    protected static Semaphore mWriteMutex = new Semaphore(1);

    protected Context mContext;

    protected String mFilename;

    private ILogFormatter mFormatter;

    public JLogToFileWriter(Context aContext, String aFilename, ILogFormatter aFormatter) {
        mContext = aContext;
        mFilename = aFilename;
        mFormatter = aFormatter;
    }

    public void log(String aEvent, double aValue, Map<String, Object> aParams, Map<String, Object> aUser, List<Map<String, Object>> aItems) {
        // Null or empty event names are dropped without writing.
        if (aEvent == null || aEvent.length() == 0) {
            return;
        }

        SMgLogEvent e = new SMgLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent, aValue, aParams, aUser, aItems);

        writeToFile(e);
    }

    protected void writeToFile(final SMgLogEvent aEvent) {
                    try {
                        String eventText = mFormatter.format(aEvent);
                        // A formatter returning null or empty text means nothing is written and no
                        // permit is taken.
                        if (eventText == null || eventText.isEmpty()) {
                            return;
                        }

                        String text = "";

                        // Waits for the permit, so the size check and the append of two events
                        // (or a rotation) never interleave.
                        mWriteMutex.acquireUninterruptibly();
                        NLog.d("JLogToFileWriter", "writeToFile - lock acquired");

                        // With JJsonFormat, the first event writes {a} and each later one writes
                        // ,{b}, so the file holds {a},{b} as comma-joined objects.
                        if (NFileUtils.GetFileSize(mContext, mFilename) > 0) {
                            text += mFormatter.separator();
                        }

                        text += eventText;

                        NLog.d("JLogToFileWriter", "writeToFile - text: " + text);

                        // Released even when the save throws, so later events are not blocked.
                        try {
                            NFileUtils.SaveToInternalStorage(mContext, mFilename, text, true);
                        } finally {
                            mWriteMutex.release();
                        }
                        NLog.d("JLogToFileWriter", "writeToFile - lock released");
                    } catch (Exception e) {
                        NLog.d("JLogToFileWriter", "writeToFile - Exception : " + e.getMessage());
                        e.printStackTrace();
                    }
    }
}
