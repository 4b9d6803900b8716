/*
 * Asks the user to verify an account, either through Facebook or with email and password, and
 * shows an optional message and the game logo. Each choice dismisses the dialog first and then
 * calls the matching method on the registered listener, if there is one. Cancelling the dialog
 * finishes the hosting activity. The retained instance clears its dismiss message so that the
 * dialog survives configuration changes.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class VerifyDialogFragment extends BaseDialogFragment {
    final private String KTag = "VerifyDialogFragment";

    /**
     * Key for the message in the arguments; it must match between newInstance and onCreate.
     */
    private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.verifydialogfragment.message";
    private final int btnVerifyFacebookId = ViewUtil.getId("btnVerifyFacebook");
    private final int btnVerifyEmailAndPasswordId = ViewUtil.getId("btnVerifyEmailAndPassword");
    private final int txtMessageId = ViewUtil.getId("txtMessage");
    private final int mImgPlatformId = ViewUtil.getId("imgPlatform");

    private String mMessage;
    private VerifyDialogFragmentClickListener mOnClickListener;
    private ImageView mImgPlatform;

    public static VerifyDialogFragment newInstance(Context context, String aMessage) {
        VerifyDialogFragment verifyDialog = new VerifyDialogFragment();

        int verifyDialogLayoutId = ViewUtil.getLayoutId(context, "popup_verify");

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", verifyDialogLayoutId);
        args.putString(mMessageKey, aMessage);
        verifyDialog.setArguments(args);

        return verifyDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate");
        super.onCreate(savedInstanceState);

        // The retained instance keeps mMessage and the listener across configuration changes,
        // which onDestroyView depends on.
        setRetainInstance(true);

        // passing value
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMessage = bundle.getString(mMessageKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // find view
        mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
        RelativeLayout btnVerifyFacebook = (RelativeLayout) mView.findViewById(btnVerifyFacebookId);
        RelativeLayout btnVerifyEmailAndPassword = (RelativeLayout) mView.findViewById(btnVerifyEmailAndPasswordId);
        TextView tvStatus = (TextView) mView.findViewById(txtMessageId);
        setGameLogo(mImgPlatform);

        // set value
        if (mMessage != null && !mMessage.isEmpty()) {
            tvStatus.setText(mMessage);
        } else {
            tvStatus.setVisibility(View.GONE);
        }

        btnVerifyFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the callback runs, and with no listener set the
                // click only closes the dialog.
                dismiss();

                if (mOnClickListener != null) {
                    mOnClickListener.onVerifyFacebook();
                }
            }
        });

        btnVerifyEmailAndPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (mOnClickListener != null) {
                    mOnClickListener.onVerifyEmailAndPassword();
                }
            }
        });

        return mView;
    }

    @Override
    public void onDestroyView() {
        NLog.d(KTag, "onDestroyView");
        // For a retained fragment, the dialog's dismiss message would fire when the view is
        // destroyed on a configuration change and close the dialog. Clearing it first keeps the
        // dialog shown once the view is rebuilt.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Because the listener is dropped here, a new one must be set if a fresh show is wanted.
        mOnClickListener = null;
        super.onDestroy();
    }

    /**
     * A cancel, such as from the back key, ends the whole hosting activity rather than returning
     * to it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // tell the parent that action has been canceled
        getActivity().finish();
    }

    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    public void setVerifyDialogFragmentClickListener(VerifyDialogFragmentClickListener aOnClickListener) {
        mOnClickListener = aOnClickListener;
    }

    /**
     * Callers subclass this and implement both callbacks. Neither callback receives the dialog,
     * whose dismissal has already been requested when they run.
     */
    abstract public static class VerifyDialogFragmentClickListener {
        abstract public void onVerifyFacebook();

        abstract public void onVerifyEmailAndPassword();
    }

}
