/*
 * Shows a star-rating dialog with a message, a submit button and a cancel button, and reports the
 * result to a RatingDialogFragmentListener. newInstance puts the layout id and the message into
 * the fragment arguments, and onCreate reads the message back. onCreateView wires up the views in
 * mView, so it relies on the base call running first. The listener must be set through
 * setRatingDialogFragmentListener before the user acts, and onDestroy drops it.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class RatingDialogFragment extends BaseDialogFragment {

    private final String KTag = "RatingDialogFragment";
    /**
     * Argument key for the message; newInstance writes the layout id next to it under a separate
     * key.
     */
    private static final String mRatingMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.rating_message";

    /**
     * View ids are looked up by name through ViewUtil when each instance is constructed, then
     * found in the inflated view.
     */
    private final int buttonSubmitId;
    private final int buttonCancelId;
    private final int ratingBarId;
    private final int labelStatusId;

    private String mMessage;

    private RatingDialogFragmentListener mOnClickListener;

    public static RatingDialogFragment newInstance(Context context, String aMessage) {
        final RatingDialogFragment ratingDialog = new RatingDialogFragment();

        final int ratingBarDialogId = ViewUtil.getLayoutId(context, "popup_raltatec_rating_bar");

        final Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", ratingBarDialogId);
        args.putString(mRatingMessageKey, aMessage);
        ratingDialog.setArguments(args);

        return ratingDialog;
    }

    public RatingDialogFragment() {
        super();

        buttonSubmitId = ViewUtil.getId("btnSubmit");
        buttonCancelId = ViewUtil.getId("btnCancel");
        ratingBarId = ViewUtil.getId("ratingBar");
        labelStatusId = ViewUtil.getId("txtLabel");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mMessage and the listener across configuration changes, and
        // onDestroyView checks this flag.
        setRetainInstance(true);

        Bundle bundle = getArguments();

        if (bundle != null) {
            mMessage = bundle.getString(mRatingMessageKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final Button btnOk = mView.findViewById(buttonSubmitId);
        final Button btnCancel = mView.findViewById(buttonCancelId);
        final RatingBar ratingBar = mView.findViewById(ratingBarId);
        // The rating starts at zero, so submit does nothing until the user picks a rating.
        ratingBar.setRating(0);
        // A RatingBar's progress drawable has three layers: background (0), secondary progress (1)
        // and progress (2). Each layer gets its own tint with SRC_ATOP, so the color follows the
        // star shapes.
        final LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#26ce61"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#FFFF00"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.parseColor("#BDC3C7"), PorterDuff.Mode.SRC_ATOP);
        final TextView tvStatus = mView.findViewById(labelStatusId);
        tvStatus.setText(mMessage);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener or a rating of 0 the click is ignored and the dialog stays
                // open. For example, a rating of 3.5 dismisses the dialog and then calls
                // onSubmit(3.5).
                if (mOnClickListener != null && ratingBar.getRating() > 0) {
                    dismiss();
                    mOnClickListener.onSubmit(ratingBar.getRating());
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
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
        // For a retained fragment, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during a configuration change.
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the listener so the fragment keeps no reference to the caller after it is
        // destroyed.
        mOnClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnClickListener != null) {
            mOnClickListener.onCancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showDialog(final FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    public void setRatingDialogFragmentListener(final RatingDialogFragmentListener aOnClickListener) {
        mOnClickListener = aOnClickListener;
    }

    public static abstract class RatingDialogFragmentListener {
        public abstract void onSubmit(float rating);
        public abstract void onCancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the dialog window to wrap its content after a configuration change.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
