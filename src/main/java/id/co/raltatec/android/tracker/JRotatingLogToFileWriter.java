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
     * Static, so shared by every writer instance in the process.
     */
    private static Semaphore mRotateMutex = new Semaphore(1);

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
     * Rotation proceeds even if tryAcquire fails, and release then adds a permit, so the semaphore
     * can count above one.
     */
    protected void forceRotate() {
        mRotateMutex.tryAcquire();
        NLog.d("JRotatingLogToFileWriter", "rotating - force rotate: " + mFilename);
        mRotator.rotate(JRotatingLogToFileWriter.this.mFilename);
        mRotateMutex.release();
        return;
    }
}
