/*
 * Runs the cash-out flow: checks that the user may cash out, shows a dialog for dialing code and
 * phone number, looks up operators for that number, and then sends the cash-out request. One
 * instance is shared. Each public entry point stores the calling Activity and listener in fields,
 * and later callbacks use them. Guest users are first sent to the welcome screen to update their
 * credentials, and onActivityResult reopens the flow. Every HTTP response comes back through
 * OnComplete, which hides the loading dialog and calls a handler by task index.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SNominal;
import id.co.raltatec.android.sdk.core.model.SOperator;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.DialingCodeListResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.OperatorListResponse;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.CashOutDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CashOutManager {
    private static final String KTag = "CashOutManager";
    /**
     * A valid number is only 6 to 12 ASCII digits. For example, "81234567" passes, while "12345"
     * (too short) and "+6281234567" (has a plus sign) fail.
     */
    private static final String mPhoneRegex = "^[0-9]{6,12}$";

    /**
     * Task indexes passed to OnComplete. KHttpTaskIndexCheckCashOutRate has no case there, so a
     * response under that index is ignored.
     */
    private static final int KHttpTaskIndexGetSupportedDialingCode = 0;
    private static final int KHttpTaskIndexGetCashOutOperator = 1;
    private static final int KHttpTaskIndexExecuteCashOut = 2;
    private static final int KHttpTaskIndexCheckCashOutRate = 3;

    //external object
    private SharedPreferencesManager mPrefsManager;
    private Activity mActivity;
    private CashOutListener mListener;

    //internal variable
    private DialogFragment mOpenedDialog;
    private List<String> mDialingCodeList;
    private List<SOperator> mOperatorList;

    private static CashOutManager mInstance;

    /**
     * The instance is built once from the application context, so later context arguments have no
     * effect. Activities are passed per call instead.
     */
    public static CashOutManager getInstance(Context aContext) {
        if (mInstance == null) {
            mInstance = new CashOutManager(aContext.getApplicationContext());
        }
        return mInstance;
    }

    public CashOutManager(Context aContext) {
        mPrefsManager = SharedPreferencesManager.getInstance(aContext);
    }

    /**
     * With no saved server, the request still goes out with server id -1, and only an error is
     * logged. The loading dialog shown here is hidden in OnComplete.
     */
    public void doExecuteCashOut(Activity aActivity, CashOutListener aListener, final String aTransactionId, final String aSku, final String aDialingCode, final String aPhoneNumber) {
        mActivity = aActivity;
        mListener = aListener;

        SGameServer lastServer = mPrefsManager.loadLastServer();
        long serverId = -1;

        if (lastServer != null) {
            serverId = lastServer.getServerId();
        } else {
            NLog.e(KTag, "server hasn't been set yet");
        }

        SdkUtils.showConnectingToPlatformDialog(aActivity, false);
        MgSdkOkHttp3RequestFactory.getInstance(mActivity)
                .postExecuteCashOutRequestPckg(
                        serverId, mPrefsManager.loadMgToken(), aDialingCode, aPhoneNumber, aTransactionId, aSku,
                        new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                            @Override
                            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                OnComplete(KHttpTaskIndexExecuteCashOut, aStatusCode, aResponse);
                            }
                        }
        );
    }

    /**
     * Does nothing more than checkAndResume's status dialog when there is no token or no server. A
     * guest is sent to the welcome activity in credential-update mode. The result arrives at the
     * host Activity, and this manager sees it only when that Activity calls onActivityResult.
     * Other users get the fixed dialing codes +62 and +86.
     */
    public void openCashOutDialog(Activity aActivity, CashOutListener aListener) {
        mActivity = aActivity;
        mListener = aListener;

        if (checkAndResume()) {
            boolean bIsGuestUser =  mPrefsManager.loadIsTemporaryGuest();

            if (bIsGuestUser) {
                Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
                intent.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
                intent.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgOnCashOutVerifyGuestRequestCode);
                mActivity.startActivityForResult(intent, Constants.KMgOnCashOutVerifyGuestRequestCode);
            } else {
                mDialingCodeList = new ArrayList<>();
                mDialingCodeList.add("+62");
                mDialingCodeList.add("+86");

                openCashOutDialog(aListener, null);
            }
        }
    }

    /**
     * When the dialog is already open, only its operator list is refreshed with aOperatorList. A
     * null list is passed for the first open.
     */
    private void openCashOutDialog(CashOutListener aListener, final List<SOperator> aOperatorList) {
        NLog.d(KTag, "openCashOutDialog() Called");
        SdkUtils.hideLoadingDialog(mActivity);

        boolean isDialogAlreadyOpen = isDialogAlreadyOpened(mOpenedDialog, "CashOutDialogFragment");
        if (isDialogAlreadyOpen) {
            NLog.d(KTag, "dialogAlreadyOpen. RefreshView");
            final CashOutDialogFragment popupDialog = (CashOutDialogFragment) mOpenedDialog;
            popupDialog.refreshView(aOperatorList);
        } else {
            NLog.d(KTag, "dialog is not opened.");
            final CashOutDialogFragment popupDialog = CashOutDialogFragment.newInstance(mActivity, (ArrayList<String>) mDialingCodeList);

            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NLog.d(KTag, "onClick Called()");

                    // Submitting runs in two steps. With no operator chosen yet, it asks the
                    // server for operators for this number. Once an operator is chosen, it starts
                    // the cash-out with the selected nominal's SKU.
                    if (view == popupDialog.getSubmitButton()) {
                        String dialingCode = popupDialog.getDialingCode();
                        String phoneNumber = popupDialog.getPhoneNumber();
                        final SOperator operator = popupDialog.getOperator();

                        boolean isValidPhoneNumber = phoneNumber != null && !phoneNumber.isEmpty() && Pattern.matches(mPhoneRegex, phoneNumber);
                        if (!isValidPhoneNumber) {
                            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgPhoneNumberRequired), false);
                            return;
                        }

                        //  user phone number is valid.  //
                        if (operator == null) {
                            SdkUtils.showConnectingToPlatformDialog(mActivity, false);
                            NLog.d(KTag, "sending request to postCashOutOperatorPckg");
                            MgSdkOkHttp3RequestFactory.getInstance(mActivity).postCashOutOperatorPckg(
                                    mPrefsManager.loadMgToken(), dialingCode, phoneNumber,
                                    new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                                        @Override
                                        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                            OnComplete(KHttpTaskIndexGetCashOutOperator, aStatusCode, aResponse);
                                        }
                                    }
                            );
                        } else {
                            SNominal selectedNominal = popupDialog.getNominal();
                            doExecuteCashOut(mActivity, mListener, "TestCashoutTransaction", selectedNominal.getSku(), dialingCode, phoneNumber);
                        }
                    }
                }
            });

            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    NLog.d(KTag, "popupDialog.MGDialogFragmentListener.onDismiss() Called");
                    mOpenedDialog = null;
                }
            });

            popupDialog.showDialog(mActivity.getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    /**
     * Compares the tag with ==, so it is true only for the same String reference as aTag, not just
     * equal text.
     */
    protected boolean isDialogAlreadyOpened(DialogFragment aOpenedDialog, String aTag) {

        boolean result = (
                aOpenedDialog != null &&
                        aOpenedDialog.getTag() == aTag
        );

        return result;
    }

    /**
     * Requires a stored token of non-zero length and a saved server. Each failure shows its own
     * status dialog and returns false.
     */
    private boolean checkAndResume() {
        boolean result = false;
        String token = mPrefsManager.loadMgToken();

        if (token.length() == 0) {
            NLog.d(KTag, "Authentication token is null, disallow topup.");
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgInvalidToken), false);
        } else {
            SGameServer lastServer = mPrefsManager.loadLastServer();

            if (lastServer == null) {
                SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgServerNotSelected), false);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * A non-null description from validateResponse is shown to the user as it is. On that path the
     * listener gets no onCashOutFinished call, even for a cash-out request.
     */
    public void OnComplete(int aRequestCode, int aStatusCode, byte[] aResponse) {
        NLog.d(KTag, "OnComplete, requestCode: " + aRequestCode);
        SdkUtils.hideLoadingDialog(mActivity);

        String errorDescription = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);

        if (errorDescription != null) {
            SdkUtils.showStatusDialog(mActivity, errorDescription, false);
            return;
        }

        switch (aRequestCode) {
            case KHttpTaskIndexGetSupportedDialingCode:
                handleGetSupportedDialingCode(aResponse);
                break;

            case KHttpTaskIndexGetCashOutOperator:
                handleGetCashOutOperator(aResponse);
                break;

            case KHttpTaskIndexExecuteCashOut:
                handleExecuteCashout(aResponse);
                break;
        }

    }

    /**
     * Replaces the fixed dialing codes with the server's list and reopens the dialog. If the
     * dialog is already open, it is refreshed with a null operator list instead.
     */
    private void handleGetSupportedDialingCode(byte[] aResponse) {
        NLog.d(KTag, "handleGetSupportedDialingCode");

        DialingCodeListResponse response = MgSdkResponseParser.ToResponse(aResponse, DialingCodeListResponse.class);

        if (response != null) {
            if (response.getDialingCodeList() != null) {
                mDialingCodeList = response.getDialingCodeList();
                openCashOutDialog(mListener, null);
            } else {
                SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgNoTopupOptions), false);
            }
        } else {
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgFailedToConnectPleaseTryAgain), false);
        }
    }

    /**
     * The operator list is kept in mOperatorList and passed to the dialog, so the next submit can
     * choose an operator and go to the cash-out step.
     */
    private void handleGetCashOutOperator(byte[] aResponse) {
        NLog.d(KTag, "handleGetCashOutOperator");

        OperatorListResponse response = MgSdkResponseParser.ToResponse(aResponse, OperatorListResponse.class);

        if (response != null) {
            if (response.getOperatorList() != null) {
                mOperatorList = response.getOperatorList();
                openCashOutDialog(mListener, mOperatorList);
            } else {
                SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgNoTopupOptions), false);
            }
        } else {
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgFailedToConnectPleaseTryAgain), false);
        }
    }

    /**
     * On a server error the server's message is shown. A parse failure shows a generic connection
     * message instead. Both report KErrGeneral, and only error code KErrNone reports success.
     */
    private void handleExecuteCashout(byte[] aResponse) {
        NLog.d(KTag, "handleExecuteCashout");

        MgBaseResponse response = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);

        if (response != null) {
            if (response.getError() != TError.KErrNone.Number()) {
                SdkUtils.showStatusDialog(mActivity, response.getMessage(), false);
                // A server-side error reaches the listener as KErrGeneral, as does an unparsable
                // response.
                mListener.onCashOutFinished(TError.KErrGeneral, "");
            } else {
                NLog.d(KTag, "errorCode: " + response.getError());
                SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgTopupThankyou), false);
                mListener.onCashOutFinished(TError.KErrNone, "");
            }
        } else {
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgFailedToConnectPleaseTryAgain), false);
            mListener.onCashOutFinished(TError.KErrGeneral, "");
        }
    }

    /**
     * onCashOutFinished gets KErrNone, KErrGeneral or KErrCancel from the code below.
     */
    public interface CashOutListener {
        void onCashOutOperatorSubmit(String aDialingCode, String aPhoneNumber, String aOperatorCode, String aNominal, long aPrice, String aProductCode);
        void onCashOutFinished(TError aError, String aMessage);
    }

    /**
     * Other request codes are ignored. On RESULT_OK the whole public path runs again, so the
     * token, server and guest checks are repeated, and a user still marked as guest is sent back
     * to the welcome screen. Any other result code ends with KErrCancel.
     */
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        if (aRequestCode == Constants.KMgOnCashOutVerifyGuestRequestCode) {
            if (aResultCode == Activity.RESULT_OK) {
                openCashOutDialog(mActivity, mListener);
            } else {
                mListener.onCashOutFinished(TError.KErrCancel, "");
            }
        }
    }
}
