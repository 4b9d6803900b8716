package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * Moves a live internal file aside as a rotated page.
 */
public interface IFileRotator {
    /**
     * aFilename is the live file's name. The outcome is reported as a TError rather than thrown.
     */
    TError rotate(String aFilename);
}
