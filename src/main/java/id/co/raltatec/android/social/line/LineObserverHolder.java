package id.co.raltatec.android.social.line;

/**
 * Wraps one ILineSessionObserver in a final field.
 */
final class LineObserverHolder {
    final ILineSessionObserver aObserver;
    LineObserverHolder(ILineSessionObserver aObserver) { this.aObserver = aObserver; }
}
