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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Loading dialog kept as a single static instance; a call to getInstance with a message replaces
 * the arguments on that instance, or on a new one while the last is still added.
 */
public class StaticLoadingDialogFragment extends BaseDialogFragment {
	public static final String KTag = "StaticLoadingDialogFragment";
	// Layout resource id
	private static final int mLoadingImageId = ViewUtil.getId("imgRefreshGif");
	private static final int mLoadingAnimId  = ViewUtil.getAnimId("loading_rotate");
	private static final int mLabelStatusId  = ViewUtil.getId("txtLabel");
    // Bundle argument keys
    private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	// Member variables
    private static StaticLoadingDialogFragment mInstance = null;
	/**
	 * Static, so the message is shared across instances and holds the value from the last
	 * onCreate.
	 */
	private static String mMessage;
	private boolean mInterruptIfExist;
	private ImageView loadingImg;
	private TextView tvStatus;

	/* ****************************************************************************************
	 * Instance Accessors
	 * ****************************************************************************************/
	public static StaticLoadingDialogFragment getInstance() {
		// Returns null until the other overload has run at least once.
		return mInstance;
	}
	
	/**
	 * A new instance is made on the first call and while the last one is still added; otherwise
	 * the layout and message arguments are replaced on the existing one.
	 */
	public static StaticLoadingDialogFragment getInstance(Context context, String aMessage) {
		if (mInstance == null || mInstance.isAdded()) {
			mInstance = new StaticLoadingDialogFragment();
			// Back presses are handled by the key listener instead of cancelling the dialog
			mInstance.setCancelable(false); 
		}

		int popupLoadingId = ViewUtil.getLayoutId(context, "popup_raltatec_loading");
		Bundle bundle = new Bundle();
		bundle.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", popupLoadingId);
		bundle.putString(mMessageKey, aMessage);
		mInstance.setArguments(bundle);
		
		return mInstance;
	}
	
	/* ****************************************************************************************
	 * Override Methods
	 * ****************************************************************************************/	
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // This method and this method alone enables an activity to maintain fragment state during
	        // screen rotations without having to take any extra steps. (Rather than redisplaying
	        // the view entirely, it simply displays the same fragment instance with the latest orientation/configuration)
	        setRetainInstance(true);

	        Bundle bundle = this.getArguments();
	        if (bundle != null) {
	        	// A null bundle leaves the message from the last instance in place.
	        	mMessage = bundle.getString(mMessageKey);
	        }
	    }	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		super.onCreateView(inflater, container, savedInstance);
		
		loadingImg     = (ImageView)mView.findViewById(mLoadingImageId);
		tvStatus       = (TextView) mView.findViewById(mLabelStatusId);
		tvStatus.setText(mMessage);
		
		Animation rotation = AnimationUtils.loadAnimation(getActivity(), mLoadingAnimId);
		// Repeats without end; the spinner stops only when the view is destroyed.
		rotation.setRepeatCount(Animation.INFINITE);
		loadingImg.startAnimation(rotation);
		
		// Handle the back button
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Back is always consumed, so the dialog never closes by itself; it is only
	            // dismissed, and the activity finished, when interrupting is allowed.
	            if (keyCode == KeyEvent.KEYCODE_BACK)
	            {
	                if (event.getAction() == KeyEvent.ACTION_DOWN)
	                {
	                	NLog.d(KTag, "Back button pressed.");
	                	// Only close when interrupting is allowed
	                	if (mInterruptIfExist) {
	                		dismissAllowingStateLoss();
	                		getActivity().finish();
	                	}
	                }
	                return true;
	            }
	            return false;
	        }
	    });

		return mView;
	}
	
	@Override
	public void onDestroyView() {
	    // A retained dialog would otherwise send its dismiss message when the view is destroyed
	    // during rotation and be closed.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setDismissMessage(null);
	    
	    super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// In order to avoid a memory leak
		loadingImg  = null;
		tvStatus    = null;
		
		super.onDestroy();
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
	
	/**
	 * Decides whether Back dismisses the dialog and finishes the activity.
	 */
	public void setInterruptIfExist(boolean interruptIfExist) {
		this.mInterruptIfExist = interruptIfExist;
	}

	public boolean interruptIfExist() {
		return mInterruptIfExist;
	}
	
	/* ****************************************************************************************
	 * Interface Implementation Methods
	 * ****************************************************************************************/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//needed to set width height
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
