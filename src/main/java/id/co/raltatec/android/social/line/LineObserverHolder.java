/*
 * Wraps one ILineSessionObserver in a final, package-private field.
 */
package id.co.raltatec.android.social.line;

final class LineObserverHolder {
    final ILineSessionObserver mObserver;
    LineObserverHolder(ILineSessionObserver aObserver) { mObserver = aObserver; }
}
