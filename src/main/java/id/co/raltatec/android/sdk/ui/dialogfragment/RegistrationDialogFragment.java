/*
 * Shows a registration form that either creates an account or, for the two verify request codes,
 * updates credentials for the last saved username. newInstance stores the layout id and the
 * request code in the arguments, and onCreate reads the request code back. onCreateView then binds
 * the fields and chooses the title and button labels for the mode. Clicks on the complete and EULA
 * buttons go to the shared mClickHandler, and the back button calls mListener.onDismiss. The
 * caller reads the entered text and the request code through the getters. These work only between
 * onCreateView and onDestroy, because the views are bound in the first and nulled in the second.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

public class RegistrationDialogFragment extends BaseDialogFragment {
    /**
     * Tag passed to show in showDialog; it is public, so code outside the class can read it.
     */
    public static final String KTag = "RegistrationDialogFragment";

    /**
     * Argument key for the request code, which selects between registration and credential update.
     */
    private static final String mRequestCodeKey = "id.co.raltatec.android.sdk.ui.dialogfragment.update_credentials_mode";

    private EditText mEdtUsername;
    private EditText mEdtPassword;
    private EditText mEdtPasswordConf;
    private EditText mEdtEmail;

    private TextView mTxtTitle;

    private Button mBtnCompleteRegistration;
    private Button mBtnBack;
    private Button mBtnEula;

    private ImageView mImgPlatform;

    /**
     * Ids are looked up by name in field initializers, so they are set before onCreateView uses
     * them.
     */
    private final int mBtnCompleteRegistrationId = ViewUtil.getId("btnCompleteRegistration");
    private final int mBtnRegistrationBackId = ViewUtil.getId("btnRegistrationBack");
    private final int mBtnRegistrationEulaId = ViewUtil.getId("btnRegistrationEula");
    private final int mRegistrationEditUsernameId = ViewUtil.getId("edtRegistrationUsername");
    private final int mRegistrationEditPasswordId = ViewUtil.getId("edtRegistrationPassword");
    private final int mRegistrationEditPasswordConfigId = ViewUtil.getId("edtRegistrationPasswordConf");
    private final int mRegistrationEditEmailId = ViewUtil.getId("edtRegistrationEmail");
    private final int mTxtRegistrationTitleId = ViewUtil.getId("txtRegistrationTitle");
    private final int mImgPlatformId = ViewUtil.getId("imgPlatform");

    /**
     * Stays 0 if the fragment has no arguments.
     */
    private int mRequestCode;

    public static RegistrationDialogFragment newInstance(Context context, int requestCode) {
        final RegistrationDialogFragment registrationDialog = new RegistrationDialogFragment();

        final int registrationActivityLayoutId = ViewUtil.getLayoutId(context, "popup_register");

        final Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", registrationActivityLayoutId);
        // The request code travels in the arguments, so onCreate can read it back when the
        // fragment is re-created.
        args.putInt(mRequestCodeKey, requestCode);
        registrationDialog.setArguments(args);

        return registrationDialog;
    }

    public RegistrationDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // getInt returns 0 when the key is missing.
            mRequestCode = bundle.getInt(mRequestCodeKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // Each cast assumes the layout defines that id with the matching widget type.
        mEdtUsername = (EditText) mView.findViewById(mRegistrationEditUsernameId);
        mEdtPassword = (EditText) mView.findViewById(mRegistrationEditPasswordId);
        mEdtPasswordConf = (EditText) mView.findViewById(mRegistrationEditPasswordConfigId);
        mEdtEmail = (EditText) mView.findViewById(mRegistrationEditEmailId);
        mTxtTitle = (TextView) mView.findViewById(mTxtRegistrationTitleId);
        mBtnCompleteRegistration = (Button) mView.findViewById(mBtnCompleteRegistrationId);
        mBtnBack = (Button) mView.findViewById(mBtnRegistrationBackId);
        mBtnEula = (Button) mView.findViewById(mBtnRegistrationEulaId);
        mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);

        setGameLogo(mImgPlatform);

        // Credential update modes reuse the last saved username and lock it
        if(mRequestCode == Constants.KMgVerifyPlayNowRequestCode || mRequestCode == Constants.KMgVerifyLineRequestCode) {
            // The username field shows the saved name and can't be focused or edited, so
            // getUsername returns that saved name.
            String username = SharedPreferencesManager.getInstance(getActivity()).loadLastUsername();
            mEdtUsername.setText(username);
            mEdtUsername.setFocusable(false);
            mEdtUsername.setEnabled(false);
            mTxtTitle.setText(getString(SdkUtils.lblUpdateVerify));
            mBtnCompleteRegistration.setText(getString(SdkUtils.lblUpdate));
        } else {
            // In registration mode the title is the lblRegisterAccount string filled with the
            // platform name in upper case; for example, a name of abc gives ABC.
            mTxtTitle.setText(String.format(getString(SdkUtils.lblRegisterAccount, mPlatform.getName().toUpperCase())));
        }

        // Both buttons share mClickHandler, and the caller can also reach them through
        // getBtnCompleteRegistration and getBtnEula.
        mBtnCompleteRegistration.setOnClickListener(mClickHandler);
        mBtnEula.setOnClickListener(mClickHandler);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back doesn't dismiss the dialog here; it only reports onDismiss to mListener.
                mListener.onDismiss();
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        // Dropping the view references lets the widgets be garbage-collected; after this the
        // getters can no longer read them.
        mEdtUsername = null;
        mEdtPassword = null;
        mEdtPasswordConf = null;
        mEdtEmail = null;
        mTxtTitle = null;
        mBtnCompleteRegistration = null;
        mBtnBack = null;
        mBtnEula = null;
        mImgPlatform = null;

        super.onDestroy();
    }

    public void showDialog(final FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    /**
     * Each text getter reads the field's current content, so call it before onDestroy clears the
     * references.
     */
    public String getUsername() {
        return  mEdtUsername.getText().toString();
    }

    public String getPassword() {
        return mEdtPassword.getText().toString();
    }

    public String getPasswordConf() {
        return mEdtPasswordConf.getText().toString();
    }

    public String getEmail() {
        return mEdtEmail.getText().toString();
    }

    public Button getBtnCompleteRegistration() {
        return mBtnCompleteRegistration;
    }

    public Button getBtnEula() {
        return mBtnEula;
    }

    /**
     * Lets the caller tell whether the submitted form is a registration or a credential update.
     */
    public int getRequestCode() {return mRequestCode; }
}
