/*
 * Shows a login-choice dialog, either as a popup or as a full-screen layout, whose login options
 * are shown or hidden by a bit mask given at creation. newInstance stores the layout id, the flags
 * and the full-screen choice in the fragment arguments, and onCreate reads the flags and mode
 * back. onCreateView binds the views, hides unflagged options and wires the click handlers; in
 * full-screen mode it also loads background drawables named in the manifest and takes over the
 * back key. onConfigurationChanged reuses those views and drawables to lay out portrait or
 * landscape, or to resize the popup, so it needs onCreateView to have run first.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

public class WelcomeDialogFragment extends BaseDialogFragment {
    /**
     * Used both as the log tag and as the fragment tag in showDialog.
     */
    public static final String KTag = "WelcomeDialogFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String mFlagsKey = "id.co.raltatec.android.sdk.ui.dialogfragment.flag";

    private static final String mFullScreenKey = "id.co.raltatec.android.sdk.ui.dialogfragment.fullscreen";

    // Manifest data
    private Drawable mLandBackgroundImg;
    /**
     * Both backgrounds are resolved only in full-screen mode and stay null when the manifest names
     * no matching drawable; onConfigurationChanged then sets a null background.
     */
    private Drawable mPortBackgroundImg;

    /**
     * These container ids are resolved once per class by name and are looked up only in
     * full-screen mode.
     */
    private static final int mllLayoutParentContainerId = ViewUtil
            .getId("llParentContainer");
    private static final int mllLayoutContainerTopId = ViewUtil
            .getId("llLayoutContainerTop");
    private static final int mllLayoutEmptyContainerId = ViewUtil
            .getId("llLayoutEmptyContainer");

    /**
     * Per-instance ids resolved by name, used in onCreateView to find the views inside mView.
     */
    private final int mImgPlatformId = ViewUtil
            .getId("imgPlatform");
    private final int mllPlayNowSeparatorId = ViewUtil
            .getId("llPlayNowSeparator");
    private final int mBtnLoginPlayNowId = ViewUtil
            .getId("btnLoginPlayNow");
    private final int mBtnLoginGPlusId = ViewUtil
            .getId("btnLoginGplus");
    private final int mBtnLoginFBId = ViewUtil
            .getId("btnLoginFB");
    private final int mBtnLoginMGId = ViewUtil
            .getId("btnLoginMG");
    private final int mIcLoginMGId = ViewUtil
            .getId("icLoginMG");
    private final int mTxtLoginMGId = ViewUtil
            .getId("txtLoginMG");
    private final int mBtnLoginLineId = ViewUtil
            .getId("btnLoginLine");
    private final int mTxtContactSupportId = ViewUtil
            .getId("txtContactSupport");

    /**
     * Stays 0 when the fragment has no arguments, and 0 hides every login option and the play-now
     * separator.
     */
    private int mFlags;
    private boolean mIsFullScreen;
    /**
     * Remains 0 until full-screen onCreateView resolves the "bg_frame" drawable.
     */
    private int mFrameImgId;

    private ImageView mImgPlatform;
    private ImageView mIcMGLogin;
    private LinearLayout mLlEmptyContainer;
    private LinearLayout mLlParentContainer;
    private LinearLayout mLlLayoutContainerTop;
    private LinearLayout mSeparatorPlayNow;
    private RelativeLayout mBtnMGLogin;
    private RelativeLayout mBtnFBLogin;
    private RelativeLayout mBtnGPLogin;
    private RelativeLayout mBtnPlayNow;
    private RelativeLayout mBtnLineLogin;
    private TextView mTxtContactSupport;
    private TextView mTxtMGLogin;

    /**
     * Counts taps on the platform image and returns to 0 after every twentieth tap.
     */
    private int imageClickCount = 0;

    /**
     * Create a new instance of DialogFragment, providing "layout id" as an
     * argument.
     */
    public static WelcomeDialogFragment newInstance(Context context, int aFlags,
            boolean aIsFullScreen) {
        WelcomeDialogFragment w = new WelcomeDialogFragment();

        Bundle args = new Bundle();
        // The layout is chosen by name at creation, and its id goes into the arguments so it
        // survives fragment recreation together with the flags.
        if (aIsFullScreen) {
            int fullscreenLayoutId = ViewUtil.getLayoutId(context,
                    "fullscreen_welcome");
            args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource",
                    fullscreenLayoutId);

        } else {
            int popupLayoutId = ViewUtil.getLayoutId(context,
                    "popup_welcome");
            args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource",
                    popupLayoutId);
        }
        args.putInt(mFlagsKey, aFlags);
        args.putBoolean(mFullScreenKey, aIsFullScreen);
        w.setArguments(args);

        return w;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate() savedInstanceState");
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, such as the tap count and the loaded drawables,
        // across configuration changes; onDestroyView relies on this flag.
        setRetainInstance(true);

        Bundle b = this.getArguments();
        // Without arguments the fragment falls back to popup mode with flags 0.
        if (b != null) {
            mFlags = b.getInt(mFlagsKey);
            mIsFullScreen = b.getBoolean(mFullScreenKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
            Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        // The return value of the super call is discarded; every lookup below reads mView, so it
        // must be set when this call returns.
        super.onCreateView(aInflater, aContainer, savedInstanceState);
        mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
        mSeparatorPlayNow = (LinearLayout) mView.findViewById(mllPlayNowSeparatorId);
        mBtnPlayNow = (RelativeLayout) mView.findViewById(mBtnLoginPlayNowId);
        mBtnGPLogin = (RelativeLayout) mView.findViewById(mBtnLoginGPlusId);
        mBtnFBLogin = (RelativeLayout) mView.findViewById(mBtnLoginFBId);
        mBtnMGLogin = (RelativeLayout) mView.findViewById(mBtnLoginMGId);
        mIcMGLogin = (ImageView) mView.findViewById(mIcLoginMGId);
        mTxtMGLogin = (TextView) mView.findViewById(mTxtLoginMGId);
        mTxtContactSupport = (TextView) mView.findViewById(mTxtContactSupportId);
        mBtnLineLogin = (RelativeLayout) mView.findViewById(mBtnLoginLineId);

        setGameLogo(mImgPlatform);
        setPlatformLogoSmall(mIcMGLogin);

        // Each bit of mFlags shows one login option, and a cleared bit hides it. 1 is the
        // Raltatec login, 2 Facebook, 4 Google+, 8 "play now" and 0x10 Line. For example, flags
        // 0x0B (1 + 2 + 8) show Raltatec, Facebook and play now, and hide Google+ and Line.
        if ((mFlags & Constants.KEnableLoginRaltatec) == 0) {
            mBtnMGLogin.setVisibility(View.GONE);
        }

        if ((mFlags & Constants.KEnableLoginFacebook) == 0) {
            mBtnFBLogin.setVisibility(View.GONE);
        }

        if ((mFlags & Constants.KEnableLoginGooglePlus) == 0) {
            mBtnGPLogin.setVisibility(View.GONE);
        }

        if ((mFlags & Constants.KEnableLoginPlayNow) == 0) {
            mBtnPlayNow.setVisibility(View.GONE);
            mSeparatorPlayNow.setVisibility(View.GONE);
        }

         if ((mFlags & Constants.KEnableLoginLine) == 0) {
             mBtnLineLogin.setVisibility(View.GONE);
         }

        // Listeners are attached even to hidden buttons, but a GONE view receives no clicks.
        mBtnMGLogin.setOnClickListener(mClickHandler);
        mBtnFBLogin.setOnClickListener(mClickHandler);
        mBtnGPLogin.setOnClickListener(mClickHandler);
        mBtnPlayNow.setOnClickListener(mClickHandler);
        mBtnLineLogin.setOnClickListener(mClickHandler);
        mTxtContactSupport.setOnClickListener(mClickHandler);

        // Each tap logs the count before incrementing it; taps 1 to 19 only log 0 to 18, and the
        // twentieth tap reaches 20, calls switchLogOnOff and restarts the count.
        mImgPlatform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(KTag, "click count: " + imageClickCount);
                imageClickCount++;
                if (imageClickCount >= 20) {
                    SharedPreferencesManager.getInstance(getActivity()).switchLogOnOff();
                    imageClickCount = 0;
                }
            }
        });

        // The string resource is used as a format pattern filled with the platform name;
        // String.format never returns null, so the fallback label applies only when the result is
        // empty.
        String loginText = String.format(getString(SdkUtils.lblRaltatecLogin), getPlatform()
                .getName());

        if (loginText != null && !loginText.isEmpty()) {
            mTxtMGLogin.setText(loginText);
        } else {
            mTxtMGLogin.setText(getString(SdkUtils.actLogin));
        }

        if (mIsFullScreen) {
            setRetainInstance(true);
            mLlEmptyContainer = (LinearLayout) mView
                    .findViewById(mllLayoutEmptyContainerId);
            mLlParentContainer = (LinearLayout) mView
                    .findViewById(mllLayoutParentContainerId);
            mLlLayoutContainerTop = (LinearLayout) mView
                    .findViewById(mllLayoutContainerTopId);

            // The package name lets getDrawableFromManifest look up drawables by name in the
            // application's own resources.
            String packageName = getActivity().getApplicationContext()
                    .getPackageName();

            String frameImgUri = "bg_frame";

            if (frameImgUri != null && !frameImgUri.isEmpty()) {
                mFrameImgId = ViewUtil.getDrawableId(frameImgUri);
            }
            mLandBackgroundImg = getDrawableFromManifest(
                    ManifestData.getFullLandscapeBackgroundImg(getActivity()),
                    packageName);
            mPortBackgroundImg = getDrawableFromManifest(
                    ManifestData.getFullPortraitBackgroundImg(getActivity()),
                    packageName);

            // When only one background exists, the activity is locked to that orientation; with
            // both or neither, the requested orientation is left unchanged.
            if (mLandBackgroundImg == null && mPortBackgroundImg != null) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (mLandBackgroundImg != null && mPortBackgroundImg == null) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // The back key is consumed for both the down and the up event, so it never closes the
            // dialog; only ACTION_DOWN opens the confirmation, which gives one dialog per press.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            NLog.d(KTag, "on full screen welcome dialog fragment");
                            ConfirmDialogFragment confirmDialog = ConfirmDialogFragment
                                    .newInstance(
                                            getActivity(),
                                            getString(SdkUtils.msgCloseApplication));

                            confirmDialog
                                    .setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {

                                        @Override
                                        public void onOK() {
                                            // Confirming the close forwards to the listener's
                                            // onDismiss when a listener is set; this dialog itself
                                            // is not dismissed here.
                                            if (mListener != null) {
                                                mListener.onDismiss();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            // do nothing
                                        }
                                    });
                            confirmDialog.showDialog(getFragmentManager());
                        }
                        return true;
                    }
                    // Keys other than back fall through to the dialog's normal handling.
                    return false;
                }
            });
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        NLog.d(KTag, "onDestroy() called");

        // Views are released only when the fragment is really destroyed; while it is retained
        // across a configuration change, these references stay set.
        mLlEmptyContainer = null;
        mLlParentContainer = null;
        mLlLayoutContainerTop = null;
        mSeparatorPlayNow = null;
        mBtnMGLogin = null;
        mBtnFBLogin = null;
        mBtnGPLogin = null;
        mBtnPlayNow = null;
        mBtnLineLogin = null;
        mSeparatorPlayNow = null;
        mTxtMGLogin = null;
        mTxtContactSupport = null;
        mIcMGLogin = null;
        mImgPlatform = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        NLog.d(KTag, "onDestroyView() called");

        // With a retained instance, clearing the dismiss message keeps the dialog's teardown
        // during a configuration change from sending a dismiss message.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // In full-screen mode the cancel is not passed to the base class, so closing goes only
        // through the back-key confirmation.
        if (!mIsFullScreen) {
            super.onCancel(dialog);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NLog.d(KTag, "onConfigurationChanged(newConfig) called");

        super.onConfigurationChanged(newConfig);
        if (getDialog() != null) {
            if (mIsFullScreen) {

                // The full-screen window is stretched to fill the screen before the inner
                // containers are sized.
                getDialog().getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                // The width comes from the base class and is narrowed further in landscape when it
                // exceeds half the display width.
                int width = adjustWidthSize();

                // Until full-screen onCreateView has run, mFrameImgId is 0.
                mLlLayoutContainer.setBackgroundResource(mFrameImgId);
                // Handle orientation changes

                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mView.setBackgroundDrawable(mPortBackgroundImg);

                    // Portrait stacks the parent vertically, shows the play-now separator again,
                    // lets the top container wrap its content and collapses the empty container to
                    // height 0.
                    mLlParentContainer.setOrientation(LinearLayout.VERTICAL);
                    mLlParentContainer.setWeightSum(1);
                    mSeparatorPlayNow.setVisibility(View.VISIBLE);
                    mBtnPlayNow.setPadding(10, 10, 10, 10);

                    LinearLayout.LayoutParams lpFrame = (LinearLayout.LayoutParams) mLlLayoutContainerTop
                            .getLayoutParams();
                    lpFrame.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lpFrame.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    lpFrame = (LinearLayout.LayoutParams) mLlEmptyContainer.getLayoutParams();
                    lpFrame.height = 0;
                    lpFrame.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    // minSize is half the display width in pixels; for example, a 1920-pixel
                    // display gives 960.
                    int minSize = NAppUtils.GetDisplayResolution(getActivity()).x / 2;
                    mView.setBackgroundDrawable(mLandBackgroundImg);

                    mLlParentContainer.setOrientation(LinearLayout.HORIZONTAL);
                    mSeparatorPlayNow.setVisibility(View.GONE);
                    mBtnPlayNow.setPadding(0, 0, 0, 0);

                    LinearLayout.LayoutParams lpFrame = (LinearLayout.LayoutParams) mLlLayoutContainerTop
                            .getLayoutParams();
                    lpFrame.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    // With width 1200 and minSize 960, width becomes 1200 * 7 / 10 = 840 and the
                    // top container wraps its content. Otherwise the parent's weight sum becomes 2
                    // and the top container takes weight 1 of it.
                    if (minSize < width) {
                        width = width * 7 / 10;
                        lpFrame.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        mLlParentContainer.setWeightSum(2);
                        lpFrame.width = 0;
                        lpFrame.weight = 1;
                    }
                    lpFrame = (LinearLayout.LayoutParams) mLlEmptyContainer
                            .getLayoutParams();
                    lpFrame.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // The empty container gets width 0 so that its share comes from its layout
                    // weight alone.
                    lpFrame.width = 0;
                }

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLlLayoutContainer
                        .getLayoutParams();
                // The 20 pixels removed match the 10-pixel left and right margins, so a width of
                // 840 becomes 820 plus margins.
                lp.width = width - 20;
                lp.setMargins(10, 0, 10, 0);

            } else {

                // In popup mode adjustWidthSize is called twice; the first result feeds
                // adjustHeightSize and the second sets the window width.
                int width = adjustWidthSize();

                getDialog().getWindow().setLayout(adjustWidthSize(),
                        adjustHeightSize(width));
            }
        }
    }

    public void showDialog(FragmentManager aFrgMgr) {
        // Showing under KTag lets callers find this fragment again by tag.
        show(aFrgMgr, KTag);
    }

    /**
     * These getters return null before onCreateView and after onDestroy.
     */
    public RelativeLayout getBtnMgLogin() {
        return mBtnMGLogin;
    }

    public RelativeLayout getBtnFbLogin() {
        return mBtnFBLogin;
    }

    public RelativeLayout getBtnGpLogin() {
        return mBtnGPLogin;
    }

    public RelativeLayout getBtnPlayNow() {
        return mBtnPlayNow;
    }

    public RelativeLayout getBtnLineLogin() {
        return mBtnLineLogin;
    }

    @Override
    public void onStart() {
        super.onStart();
        NLog.d(KTag, "onStart() Called");
        if (mIsFullScreen) {
            Window window = getDialog().getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            // A dim amount of 0 with FLAG_DIM_BEHIND keeps the dim flag set but leaves the content
            // behind undarkened.
            params.dimAmount = 0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
        // The SDK is notified on every start, so each return to the visible state reports the
        // login UI as ready again.
        RaltatecAndroidSdk.getInstance(getActivity()).notifyUIReady(Constants.UIType.LoginUI);
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.d(KTag, "onResume() Called");

    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.d(KTag, "onPause() Called");

    }

    @Override
    public void onStop() {
        super.onStop();
        NLog.d(KTag, "onStop() Called");
    }

    public TextView getTxtContactSupport() {
        return mTxtContactSupport;
    }

    private Drawable getDrawableFromManifest(String aImageName,
            String aPackageName) {
        // getIdentifier returns 0 when no drawable has that name, and this method then returns
        // null, which callers treat as a missing background.
        int imgId = getResources().getIdentifier(aImageName, "drawable",
                aPackageName);
        if (imgId != 0) {
            return getResources().getDrawable(imgId);
        }

        return null;
    }
}
