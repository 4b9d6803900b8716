package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.file.IFileRotator;

import java.util.concurrent.Semaphore;

/**
 * Class untuk sistem logging
 * dengan rotate file log melalui IFileRotator.
 *
 */

public class JRotatingLogToFileWriter extends JLogToFileWriter {

    /**
     * The writer's own permit, so a rotation never runs while an event is being appended.
     */
    private static Semaphore mRotateMutex = mWriteMutex;

    private long mPageBreakSize;
    private IFileRotator mRotator;
    private boolean mIsRotated;

    public JRotatingLogToFileWriter(Context aContext, String aFilename, ILogFormatter aFormatter, long aPageBreakSize, IFileRotator aRotator) {
        super(aContext, aFilename, aFormatter);
        mPageBreakSize = aPageBreakSize;
        mRotator = aRotator;
        mIsRotated = false;
    }

    /**
     * Waits for the permit, so rotation and appending take turns.
     */
    protected void forceRotate() {
        mRotateMutex.acquireUninterruptibly();
        NLog.d("JRotatingLogToFileWriter", "rotating - force rotate: " + mFilename);
        mRotator.rotate(JRotatingLogToFileWriter.this.mFilename);
        mRotateMutex.release();
        return;
    }
}
