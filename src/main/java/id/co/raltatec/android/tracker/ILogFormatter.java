package id.co.raltatec.android.tracker;

import id.co.raltatec.android.tracker.model.SLogEvent;

/**
 * Turns an event into the text written to the log file, and gives the text between entries.
 */
public interface ILogFormatter {
    /**
     * Formats one event; entries are joined with separator().
     */
    String format(SLogEvent aEvent);

    String separator();
}
