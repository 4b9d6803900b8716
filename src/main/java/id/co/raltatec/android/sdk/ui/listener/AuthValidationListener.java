/*
 * Callback receiving one boolean result of an authentication validation.
 */
package id.co.raltatec.android.sdk.ui.listener;

public interface AuthValidationListener {
    void onComplete(boolean aValid);
}
