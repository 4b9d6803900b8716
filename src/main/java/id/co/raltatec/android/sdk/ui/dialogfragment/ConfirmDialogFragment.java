/*
 * Asks the user to confirm a message. newInstance stores the layout id and the message, onCreate
 * reads the message into mMessage, and onCreateView shows it and wires both buttons. Each button
 * requests dismissal first and then reports onOK or onCancel to the listener set through
 * setConfirmDialogFragmentClickListener. A cancel by back or an outside touch reaches the listener
 * through the dialog's own cancel callback instead.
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

/**
 * Message dialog with OK and Cancel. Both buttons close it; cancelling it by back or an outside
 * touch counts as Cancel.
 */
public class ConfirmDialogFragment extends BaseDialogFragment {
    /**
     * Instance fields, unlike the static message key, so each dialog resolves these when it is
     * constructed.
     */
    private final String KTag = "ConfirmDialogFragment";
    private final int buttonOkId = ViewUtil.getId("btnOk");
    private final int buttonCancelId = ViewUtil.getId("btnCancel");
    private final int labelMessageId = ViewUtil.getId("txtLabel");

    // Bundle argument keys
    private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";

    // Member variables
    private String mMessage;

    private ConfirmDialogFragmentClickListener mOnClickListener;

    /* ****************************************************************************************
     * Factory Methods
     * ****************************************************************************************/
    public static ConfirmDialogFragment newInstance(Context context, String message) {
        ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();

        int popupConfirmId = ViewUtil.getLayoutId(context, "popup_raltatec_confirm");
        Bundle bundle = new Bundle();
        // Must match BaseDialogFragment's layout key, which its onCreateView reads to pick the
        // layout to inflate.
        bundle.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", popupConfirmId);
        bundle.putString(mMessageKey, message);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    /* ****************************************************************************************
     * Override Methods
     * ****************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate");
        super.onCreate(savedInstanceState);
        // Retained so the listener set in code survives rotation.
        setRetainInstance(true);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments mMessage stays null and the label shows empty text.
            mMessage = bundle.getString(mMessageKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);

        Button btnOk = (Button) mView.findViewById(buttonOkId);
        Button btnCancel = (Button) mView.findViewById(buttonCancelId);
        TextView tvMessage = (TextView) mView.findViewById(labelMessageId);

        tvMessage.setText(mMessage);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avoids IllegalStateException after onSaveInstanceState
                dismissAllowingStateLoss();
                // Dismissal is requested before the listener runs; with no listener the button
                // just closes the dialog.
                if (mOnClickListener != null) {
                    mOnClickListener.onOK();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (mOnClickListener != null) {
                    mOnClickListener.onCancel();
                }
            }
        });

        return mView;
    }

    @Override
    public void onDestroyView() {
        NLog.d(KTag, "onDestroyView");

        // For a retained instance, clearing the dismiss message keeps the dialog, which is torn
        // down with the view on rotation, from dismissing the retained fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // With the listener dropped, any callback after destroy does nothing.
        mOnClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only back or an outside touch reach here, because the buttons dismiss rather than
        // cancel, so Cancel is never reported twice.
        if (mOnClickListener != null) {
            mOnClickListener.onCancel();
        }
    }

    /* ****************************************************************************************
     * Public Methods
     * ****************************************************************************************/
    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    public void setConfirmDialogFragmentClickListener(ConfirmDialogFragmentClickListener onClickListener) {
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

    public static abstract class ConfirmDialogFragmentClickListener {
        /**
         * Both callbacks run on the main thread from click or cancel handling, after dismissal has
         * been requested.
         */
        public abstract void onOK();
        public abstract void onCancel();
    }
}
