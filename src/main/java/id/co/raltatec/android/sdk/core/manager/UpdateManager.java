/*
 * Makes one update check per checkForUpdateL call. The request goes through
 * MgSdkOkHttp3RequestFactory, and the answer comes back in OnOkComplete. That handler checks the
 * response in stages: the transport check, then parsing, then the platform's error number. Each
 * failure reaches the listener once, as KErrGeneral with a readable message and both flags false.
 * On success the dialog is shown first and the listener is called after it. The dialog's Update
 * button leads to openStorePage. The same Activity is used for the request, the strings, the
 * dialog and the store launch, so it has to stay usable until the answer arrives.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.ClientUpdateResponse;

/**
 * Asks the platform whether the installed version of the game has an update. An available or
 * required update is shown to the player with a button to the store page; a required one can't be
 * dismissed otherwise. The listener gets the platform's answer.
 */
public class UpdateManager {

    private static final String KTag = "UpdateManager";

    private Activity mActivity;
    private UpdateManagerListener mListener;

    public UpdateManager(Activity aActivity, UpdateManagerListener aListener) {
        mActivity = aActivity;
        mListener = aListener;
    }

    public void checkForUpdateL() {
        NLog.d(KTag, "checkForUpdateL() called");
        MgSdkOkHttp3RequestFactory.getInstance(mActivity).postClientUpdateCheckRequestPckg(new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // validateResponse returns null when the status code and body pass its checks. Any
                // other value is the message handed straight to the listener.
                String errorMessage = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
                if (errorMessage != null) {
                    mListener.onUpdateChecked(TError.KErrGeneral, errorMessage, false, false);
                    return;
                }
                ClientUpdateResponse response = MgSdkResponseParser.ToResponse(aResponse, ClientUpdateResponse.class);
                // A null here means the body couldn't be read as a ClientUpdateResponse.
                if (response == null) {
                    mListener.onUpdateChecked(TError.KErrGeneral, mActivity.getString(SdkUtils.lblCantReadMessage), false, false);
                } else if (response.getError() != TError.KErrNone.Number()) {
                    NLog.d(KTag, "checkForUpdateL - error: " + response.getError() + " message: " + response.getMessage());
                    mListener.onUpdateChecked(TError.KErrGeneral, mActivity.getString(SdkUtils.msgFailAccessServer), false, false);
                } else {
                    boolean required = response.isUpdateRequired();
                    // A required update counts as available. For example, required = true with an
                    // available flag of false still gives available = true, so the dialog opens
                    // and the listener gets (true, true).
                    boolean available = required || response.isUpdateAvailable();
                    if (available) {
                        showUpdateDialog(required);
                    }
                    mListener.onUpdateChecked(TError.KErrNone, response.getMessage(), available, required);
                }
            }
        });
    }

    private void showUpdateDialog(boolean aRequired) {
        // For a required update, setCancelable(false) stops the back key and outside taps from
        // closing the dialog. Only the Update button then leaves it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setMessage(aRequired ? SdkUtils.msgUpdateRequired : SdkUtils.msgUpdateAvailable)
                .setCancelable(!aRequired)
                .setPositiveButton(SdkUtils.lblUpdate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        openStorePage();
                    }
                });
        // Only an optional update gets a Close button. Its null listener just dismisses the
        // dialog.
        if (!aRequired) {
            builder.setNegativeButton(SdkUtils.lblClose, null);
        }
        builder.show();
    }

    private void openStorePage() {
        final String appPackageName = mActivity.getPackageName();
        // The market scheme opens the Play Store app. If no app handles it,
        // ActivityNotFoundException is thrown and the web store page is opened instead.
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
