package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.IFileRotator;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Tracker that rotates the log file and uploads rotated pages through JJsonLogFileSender, deleting
 * them only after a successful send.
 */
public class JRaltatecTracker extends JRotatingLogToFileWriter {

    public static byte SESSION_RETURNING = 0;
    public static byte SESSION_FIRST_INSTALL = 1;
    public static byte SESSION_SECOND_VISIT = 2;

    // mutex for available internet,
    private static Semaphore mHttpMutex = new Semaphore(1);

    // session_id dibuat saat first send terjadi, 0 when no on going session
    private long mSessionId;

    /**
     * Single worker thread, so forced sends run one at a time in submission order.
     */
    ExecutorService service = Executors.newFixedThreadPool(1);

    private boolean onEndSession = false;

    /**
     * Runs after each send attempt; the mutex is released whether the send succeeded or failed.
     */
    private MJsonLogFileSenderObserver mHttpObserver = new MJsonLogFileSenderObserver() {
        @Override
        public void onComplete(JJsonLogFileSender aSender, TError aError) {
            NLog.d("JRaltatecTracker", "mHttpObserver::onComplete - error: "+ aError.Number());
            // Rotated files are kept on failure so a later send can retry them.
            if(aError == TError.KErrNone) {
                unsafeFlush();
            }

            // A pending end of session is applied only after the send completes, so the finished
            // send still carried the old session id, and before the next send may start.
            if(onEndSession) {
                endSession();
                onEndSession = false;
            }
            // return available internet mutex
            mHttpMutex.release();

            NLog.d("JRaltatecTracker", "Lock released");
        }
    };

    private JJsonLogFileSender mLogSender;

    public JRaltatecTracker(Context aContext, String aFilename, ILogFormatter aFormatter, long aPageBreakSize, IFileRotator aRotator, String aUrl) {
        super(aContext.getApplicationContext(), aFilename, aFormatter, aPageBreakSize, aRotator);

        mLogSender = new JJsonLogFileSender(aContext.getApplicationContext(), aFilename, aUrl, mHttpObserver);
    }

    private void unsafeFlush() {
        // Matches only rotated pages, the filename followed by a dot and digits, such as "log.3";
        // the live file is left alone.
        File[] logList = NFileUtils.FilterFiles(mContext, mFilename + "[\\.][0-9]+", null);
        for (File f: logList) {
            NLog.d("JRaltatecTracker", "unsafeFlush - deleting: " + f.getName());
            NFileUtils.DeleteFromInternalStorage(mContext, f.getName());
        }
    }

    /**
     * The session-end flag is set once the previous send has completed and read in the observer
     * of this send.
     */
    public void forceSend(final byte aSessionStatus, final boolean aEndSession) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                // Waits until the previous send has completed, so this rotation's page is not
                // flushed by the previous send's success.
                mHttpMutex.acquireUninterruptibly();
                onEndSession = aEndSession;

                forceRotate();

                NLog.d("JRaltatecTracker","Force Send Log");

                // A session id is created on the first send after start or end of session, taken
                // from the current time in milliseconds.
                if (mSessionId == 0) {
                    mSessionId = System.currentTimeMillis();
                }

                mLogSender.execute(aSessionStatus, mSessionId);
            }
        });
    }

    private void endSession() {
        mSessionId = 0;
    }

    public void setAuth(String aAuth) {
        mLogSender.setAuth(aAuth);
    }
}
