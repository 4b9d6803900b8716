/*
 * Shows the login popup with username and password fields plus login, register, account-list and
 * forgot-password controls, and lets the host read the entered values and views through getters.
 * newInstance packs the layout id, an optional saved account and the exit-on-back flag into the
 * arguments, and onCreate reads them back. onCreateView fills the fields and attaches the shared
 * click handler. A saved account pre-fills a masked password and marks the input as coming from
 * the account list until the password field gains focus. In exit-on-back mode the back key asks
 * for confirmation through a ConfirmDialogFragment instead of closing the popup.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SAccount;

public class RaltatecLoginDialogFragment extends BaseDialogFragment {

	public static final String KTag								= "RaltatecLoginDialogFragment";
	
	private static final String mAccountKey						= "id.co.raltatec.android.sdk.ui.dialogfragment.account";
	private static final String mExitOnBackKey					= "id.co.raltatec.android.sdk.ui.dialogfragment.exitOnBack";

	private final int mButtonLoginId							= ViewUtil.getId("btnLogin");
	private final int mBtnLoginRegistrationId					= ViewUtil.getId("btnLoginRegister");
	private final int mEditUsernameId							= ViewUtil.getId("edtUsername");
	private final int mEditPasswordId							= ViewUtil.getId("edtPassword");
	private final int mFlAccountListId							= ViewUtil.getId("btnAccountList");
	private final int mTxtForgotPasswordId						= ViewUtil.getId("txtForgotPassword");
	private final int mImgPlatformId							= ViewUtil.getId("imgPlatform");

	private SAccount mAccount;
	
	private Button mBtnLogin;
	private Button mBtnLoginRegistration;
	private EditText edtUsername;
	private EditText edtPassword;
	private FrameLayout mBtnAccountList;
	private TextView mTxtForgotPassword;
	private ImageView mImgPlatform;
	
	/**
	 * True while the password field holds the placeholder for a saved account rather than typed
	 * text. Callers read it through getFromAccountList.
	 */
	private boolean mFromAccountList = false;
	
	private boolean mExitOnBack = false;
	
	/**
	 * Creates a new login dialog with its arguments.
	 * @param context : Context of currently activity
	 */
	public static RaltatecLoginDialogFragment newInstance(Context context, SAccount aAccount, boolean exitOnBack) {
		RaltatecLoginDialogFragment dialog = new RaltatecLoginDialogFragment();

		int activityLoginLayoutId = ViewUtil.getLayoutId(context, "popup_login");
		
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", activityLoginLayoutId);
		args.putBoolean(mExitOnBackKey, exitOnBack);
		args.putParcelable(mAccountKey, aAccount);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mAccount = (SAccount) bundle.getParcelable(mAccountKey);
			mExitOnBack = bundle.getBoolean(mExitOnBackKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NLog.d(KTag, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);

		
		mBtnLogin = (Button)mView.findViewById(mButtonLoginId);
		mBtnLoginRegistration = (Button)mView.findViewById(mBtnLoginRegistrationId);
		edtUsername = (EditText)mView.findViewById(mEditUsernameId);
		edtPassword = (EditText)mView.findViewById(mEditPasswordId);
		mBtnAccountList = (FrameLayout)mView.findViewById(mFlAccountListId);
		mTxtForgotPassword = (TextView)mView.findViewById(mTxtForgotPasswordId);
		mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
		setGameLogo(mImgPlatform);

		// The password shown for a saved account is a fixed placeholder, not the real one.
		// getPassword returns that placeholder until the user edits the field.
		if(mAccount != null) {
			edtUsername.setText(mAccount.getUsername());
			edtPassword.setText("******");
			
			mFromAccountList = true;
		}
		else {
			// Without an account, the last used username from shared preferences is pre-filled,
			// and the password stays empty.
			String lastUsername = SharedPreferencesManager.getInstance(getActivity()).loadLastUsername();
			if(lastUsername != null) {
				edtUsername.setText(lastUsername);
			}
		}

		//listener
		mBtnLogin.setOnClickListener(mClickHandler);
		mBtnLoginRegistration.setOnClickListener(mClickHandler);
		mBtnAccountList.setOnClickListener(mClickHandler);
		mTxtForgotPassword.setOnClickListener(mClickHandler);
		
		
		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the password field clears the placeholder and the flag, so a typed
				// password replaces it. This also happens without a saved account, and it clears
				// whatever text the field held.
				if (hasFocus) {
				    edtPassword.setText("");
				    mFromAccountList = false;
				}
			}
		});
		
		
		if (mExitOnBack) {
			// Cancelling always dismisses the dialog, so touching outside it must not cancel it.
			getDialog().setCanceledOnTouchOutside(false);
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back events are consumed whether down or up. Only the down event opens the
					// confirmation, so one press shows one confirmation.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							NLog.d(KTag, "on full screen welcome dialog fragment");
							
							final ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(
										RaltatecLoginDialogFragment.this.getActivity(), 
										getString(SdkUtils.msgCloseApplication));
							confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
								@Override
								public void onOK() {
									// OK forwards to onDismiss only when a listener is set. Cancel
									// leaves the login popup as it is.
									if (mListener != null)
										mListener.onDismiss();
								}

								@Override
								public void onCancel() {}
							});
							confirmDialog.showDialog(getFragmentManager());
						}
						
						return true;
					}
					return false;
				}
			});
		}

		return mView;
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
	    // In exit-on-back mode neither back nor a touch outside cancels the dialog.
	    if (!mExitOnBack)
	       	super.onCancel(dialog);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		NLog.d(KTag, "onStart() Called");
		
		// This runs on every start, so the SDK is told the login UI is ready each time the popup
		// becomes visible again.
		RaltatecAndroidSdk.getInstance(getActivity()).notifyUIReady(Constants.UIType.LoginUI);
	}
	
	@Override
	public void onDestroy() {
		// View references are dropped here, and the getters below return null from this point on.
		mBtnLogin = null;
		mBtnLoginRegistration = null;
		edtUsername = null;
		edtPassword = null;
		mBtnAccountList = null;
		mTxtForgotPassword = null;
		mImgPlatform = null;
		
		super.onDestroy();
	}
	
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
	
	/**
	 * This reads the field view, so it may only be called between onCreateView and onDestroy, and
	 * the same holds for getPassword.
	 */
	public String getUsername() {
		return edtUsername.getText().toString();
	}
	
	public String getPassword() {
		return edtPassword.getText().toString();
	}
	
	/**
	 * Exposed so the host can read or rewire the control. It is null before onCreateView and after
	 * onDestroy.
	 */
	public Button getBtnLogin() {
		return mBtnLogin;
	}
	
	public Button getBtnLoginRegistration() {
		return mBtnLoginRegistration;
	}
	
	public FrameLayout getBtnAccountList() {
		return mBtnAccountList;
	}



	public boolean getFromAccountList() {
		return mFromAccountList;
	}
	
	public TextView getTxtForgotPassword() {
		return mTxtForgotPassword;
	}
}
