/*
 * Shows a non-cancelable loading popup: a rotating image with a status message taken from the
 * fragment arguments. newInstance packs the layout id and the message into the arguments, onCreate
 * reads the message back, and onCreateView puts it on the label, starts an endless rotation and
 * installs a back-key handler. The instance is retained across configuration changes, and
 * onDestroyView keeps the retained dialog from being dismissed along with its view.
 * setInterruptIfExist decides whether the back key closes the popup and finishes the host
 * activity.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class LoadingDialogFragment extends BaseDialogFragment {

	public static final String KTag									= "LoadingDialogFragment";
	
	
	private static final String mMessageKey							= "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	
	private static final int mLoadingImageId						= ViewUtil.getId("imgRefreshGif");
	private static final int mLoadingAnimId							= ViewUtil.getAnimId("loading_rotate");
	
	private static final int mLabelStatusId  						= ViewUtil.getId("txtLabel");
	

	private String mMessage;
	private ImageView loadingImg;
	private TextView tvStatus;

	private boolean mInterruptIfExist;

	/**
	 * The context is used only to look up the layout id by name. Turning off cancelable means the
	 * dialog does not close through the normal cancel path.
	 */
	public static LoadingDialogFragment newInstance(Context context, String aMessage) {
		LoadingDialogFragment loadingDialog = new LoadingDialogFragment();

		int popupLoadingId = ViewUtil.getLayoutId(context, "popup_raltatec_loading");
		
		loadingDialog.setCancelable(false);
		
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", popupLoadingId);
		args.putString(mMessageKey, aMessage);
		loadingDialog.setArguments(args);
		return loadingDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mInterruptIfExist across rotation. That flag lives only in
		// the field, not in the arguments, so a recreated fragment would lose it.
		setRetainInstance(true);
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mMessage = bundle.getString(mMessageKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base call runs first, and the lookups below read mView after it.
		super.onCreateView(inflater, container, savedInstanceState);

		
		loadingImg = (ImageView)mView.findViewById(mLoadingImageId);
		tvStatus = (TextView)mView.findViewById(mLabelStatusId);
		tvStatus.setText(mMessage);

		Animation rotationAnimation = AnimationUtils.loadAnimation(getActivity(), mLoadingAnimId);
		// This overrides the repeat count in the animation resource, so the image keeps spinning
		// until its view goes away.
		rotationAnimation.setRepeatCount(Animation.INFINITE);

		loadingImg.startAnimation(rotationAnimation);

		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						NLog.d(KTag, "Back button pressed.");
						if (mInterruptIfExist) {
							dismissAllowingStateLoss();
							getActivity().finish();
						}
					}
					// Every back event, down or up, is consumed, so the back key never reaches the
					// default handling. Only when mInterruptIfExist is set does the down event
					// dismiss the popup and finish the activity.
					return true;
				}
				return false;
			}
		});

		return mView;
	}
	
	@Override
	public void onDestroyView() {
		// With a retained instance, clearing the dismiss message before the view is torn down on a
		// configuration change keeps the dialog from being dismissed along with it.
		if ((getDialog() != null) && getRetainInstance())
	        getDialog().setDismissMessage(null);
	    super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		loadingImg = null;
		tvStatus = null;
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	/**
	 * This can be set before or after showing, because the back handler reads the field each time
	 * a key arrives.
	 */
	public void setInterruptIfExist(boolean interruptIfExist) {
		mInterruptIfExist = interruptIfExist;
	}

	public boolean interruptIfExist() {
		return mInterruptIfExist;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change the window is reset to wrap its content, so it resizes to
        // the new screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
