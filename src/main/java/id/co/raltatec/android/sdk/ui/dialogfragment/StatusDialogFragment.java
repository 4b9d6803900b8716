/*
 * Shows a message with an OK button. The factory stores the message and two flags in the
 * arguments, and onCreate reads them back. The OK button and the cancel path then choose between
 * dismissing the dialog, calling an optional listener and finishing the host activity. The
 * instance is retained across configuration changes.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class StatusDialogFragment extends BaseDialogFragment {
    /**
     * Also used as the fragment tag in showDialog.
     */
    private final String KTag = "StatusDialogFragment";
	private final int buttonOkId = ViewUtil.getId("btnOk");
    private final int labelStatusId = ViewUtil.getId("txtLabel");

    // Bundle argument keys
    private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
    private static final String mExitActivityWhenClickedKey = "id.co.raltatec.android.sdk.ui.dialogfragment.exit_activity_when_clicked";
    private static final String mCloseDialogWhenClickedKey = "id.co.raltatec.android.sdk.ui.dialogfragment.close_dialog_when_clicked";

    // Member variables
    private String mMessage;
    private boolean mExitActivityWhenClicked;
    private boolean mCloseDialogWhenClicked;

    private StatusDialogFragmentClickListener mOnClickListener;

    /* ****************************************************************************************
     * Factory Methods
     * ****************************************************************************************/
    public static StatusDialogFragment newInstance(Context context, String message, boolean exitActivityWhenClicked) {
        // This overload always sets closeDialogWhenClicked to true.
        return newInstance(context, message, true, exitActivityWhenClicked);
    }

    public static StatusDialogFragment newInstance(Context context, String message, boolean closeDialogWhenClicked, boolean exitActivityWhenClicked) {
        StatusDialogFragment statusDialog = new StatusDialogFragment();

        int popupStatusId = ViewUtil.getLayoutId(context, "popup_raltatec_status");
        Bundle bundle = new Bundle();
        bundle.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", popupStatusId);
        bundle.putString(mMessageKey, message);
        bundle.putBoolean(mExitActivityWhenClickedKey, exitActivityWhenClicked);
        bundle.putBoolean(mCloseDialogWhenClickedKey, closeDialogWhenClicked);
        statusDialog.setArguments(bundle);
        return statusDialog;
    }

    /* ****************************************************************************************
     * Override Methods
     * ****************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate");
        super.onCreate(savedInstanceState);
        // This method and this method alone enables an activity to maintain fragment state during
        // screen rotations without having to take any extra steps. (Rather than redisplaying
        // the view entirely, it simply displays the same fragment instance with the latest orientation/configuration)
        setRetainInstance(true);

        Bundle bundle = this.getArguments();
        // Without arguments, the message stays null and both flags stay false, so OK does nothing
        // unless a listener is set.
        if (bundle != null) {
            mMessage = bundle.getString(mMessageKey);
            mExitActivityWhenClicked = bundle.getBoolean(mExitActivityWhenClickedKey);
            mCloseDialogWhenClicked = bundle.getBoolean(mCloseDialogWhenClickedKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);

        Button btnOk   = (Button) mView.findViewById(buttonOkId);
        TextView tvStatus = (TextView) mView.findViewById(labelStatusId);

        tvStatus.setText(mMessage);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes first. After that, a set listener takes precedence and the exit
                // flag is ignored. Example: close true, exit true, no listener: the dialog is
                // dismissed and then the activity finishes.
                if (mCloseDialogWhenClicked) {
                    // Avoids IllegalStateException after onSaveInstanceState
                    dismissAllowingStateLoss();
                }

                if (mOnClickListener != null) {
                    mOnClickListener.onOK();
                } else if (mExitActivityWhenClicked) {
                    getActivity().finish();
                }
            }
        });

        return mView;
    }

    @Override
    public void onDestroyView() {
        NLog.d(KTag, "onDestroyView");

        // Clearing the dismiss message keeps the retained dialog from being dismissed when its
        // view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The listener is dropped here, and it is not in the arguments, so it is not restored with
        // them.
        mOnClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Unlike OK, a cancel calls the listener only when the close flag is true; the exit flag
        // applies only when there is no listener.
        if (mOnClickListener != null) {
            if (mCloseDialogWhenClicked) {
                mOnClickListener.onOK();
            }
        } else if (mExitActivityWhenClicked) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /* ****************************************************************************************
     * Public Methods
     * ****************************************************************************************/
    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        NLog.d(KTag, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    public void setStatusDialogFragmentClickListener(StatusDialogFragmentClickListener onClickListener) {
        // Held only in this field, not in the arguments bundle.
        this.mOnClickListener = onClickListener;
    }

    /* ****************************************************************************************
     * Interface Implementation Methods
     * ****************************************************************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //needed to set width height
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /* ****************************************************************************************
     * Inner Classes
     * ****************************************************************************************/

    public static abstract class StatusDialogFragmentClickListener {
        /**
         * Called from the OK button, and from a cancel when the close flag is set.
         */
        public abstract void onOK();
    }
}
