/*
 * Provides a navigation-drawer panel that shows the signed-in user's name, profile picture and
 * account actions, and sends each button tap to the SDK singleton, stored pending transactions or
 * the Google Play Games executor. onCreateView binds the views, fills the labels and loads the
 * leaderboard list. onResume then recomputes which buttons are visible from shared preferences and
 * manifest flags each time the fragment resumes. The host must call setUp after the view exists to
 * attach the DrawerLayout, and before onDestroyView, which clears that drawer. The executor
 * reports sign-in results back through the listener callbacks, which keep the sign-in label in
 * step.
 */
package id.co.raltatec.android.sdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.gameservices.MGooglePlayGameServicesExecutorListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SLeaderboard;
import id.co.raltatec.android.sdk.core.model.SLeaderboardList;
import id.co.raltatec.android.sdk.core.model.STransaction;

import java.util.List;

/**
 * Also acts as the Google Play Games listener, so the executor created in onCreateView calls
 * onSignedIn and onSignedOut on this instance.
 */
public class UserCenterFragment extends Fragment implements MGooglePlayGameServicesExecutorListener {
	private final String KTag = "UserCenterFragment";
	private SharedPreferencesManager mSharedPref;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private GooglePlayGameServicesExecutor mGPGSExecutor;
    /**
     * Set only by setUp and passed to openAppInvites when the app invites button is tapped.
     */
    private String mCharId;
    
    /**
     * These view ids are looked up by name through ViewUtil once, when the class is initialized,
     * and are shared by every instance.
     */
    private static final int mImgProfilePictureId = ViewUtil.getId("imgProfile");
    private static final int mTxtWelcomeLabelId = ViewUtil.getId("txtWelcomeLabel");
    private static final int mTxtUsernameLabelId = ViewUtil.getId("txtUsernameValue");
    private static final int mImgVerifiedIconId = ViewUtil.getId("imgVerified");
    
    private static final int mTxtAccountHeaderId = ViewUtil.getId("txtAccountHeader");
    private static final int mBtnVerifyUserId = ViewUtil.getId("btnVerifyUserAccount");
    private static final int mllVerifyUserId = ViewUtil.getId("llVerifyUserAccount");
    private static final int mBtnDisplayUserProfileId = ViewUtil.getId("btnDisplayUserProfile");
    private static final int mBtnGPGSAchievementId = ViewUtil.getId("btnGPGSAchievement");
    private static final int mBtnSigninGooglePlayGamesId = ViewUtil.getId("btnSigninGooglePlayGames");
    private static final int mTxtSigninGooglePlayGamesId = ViewUtil.getId("txtSigninGooglePlayGames");
    
    private static final int mBtnContactUsId = ViewUtil.getId("btnContactUs");
    private static final int mBtnAboutId = ViewUtil.getId("btnAbout");
    private static final int mBtnTopupHistoryId = ViewUtil.getId("btnTopupHistory");
    private static final int mBtnAppInvitesId = ViewUtil.getId("btnAppInvites");
    private static final int mBtnReprocessTransactionId = ViewUtil.getId("btnReprocessTransaction");
    private static final int mBtnGPGSLeaderboardId = ViewUtil.getId("btnGPGSLeaderboard");
    
    private ImageView imgProfilePicture;
    private TextView txtWelcomeLabel;
    private TextView txtUsernameLabel;
    private ImageView imgVerifiedIcon;
    
    private TextView txtAccountHeader;
    private RelativeLayout btnVerifyUser;
    private LinearLayout mllVerifyUser;
    private RelativeLayout btnDisplayUserProfile;
    private RelativeLayout btnGPGSAchievement;
    private RelativeLayout btnSigninGooglePlayGames;
    private TextView txtSigninGooglePlayGames;
    
    private RelativeLayout btnContactUs;
    private RelativeLayout btnAbout;
    private RelativeLayout btnTopupHistory;
    private RelativeLayout btnAppInvites;
    private RelativeLayout btnReprocessTransaction;
    private RelativeLayout btnGPGSLeaderboard;
    /**
     * Loaded in onCreateView; onResume hides the leaderboard button when it holds no entries, and
     * a tap only ever uses its first entry.
     */
    private SLeaderboardList leaderboardList;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate");
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as mGPGSExecutor, mCharId and leaderboardList
        // across configuration changes, while the view and its bindings are rebuilt in
        // onCreateView.
        setRetainInstance(true); 
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is found by resource name rather than through a generated constant, matching
		// the name-based view ids above.
		int fragmentUserCenterLayoutId = ViewUtil.getLayoutId(getActivity(), "fragment_user_center");
        View view = inflater.inflate(fragmentUserCenterLayoutId, container, false);
        
        mSharedPref = SharedPreferencesManager.getInstance(getActivity());
    	imgProfilePicture = (ImageView) view.findViewById(mImgProfilePictureId);
        txtWelcomeLabel = (TextView) view.findViewById(mTxtWelcomeLabelId);
        txtUsernameLabel = (TextView) view.findViewById(mTxtUsernameLabelId);
        imgVerifiedIcon = (ImageView) view.findViewById(mImgVerifiedIconId);
        
        txtAccountHeader = (TextView) view.findViewById(mTxtAccountHeaderId);
        mllVerifyUser = (LinearLayout) view.findViewById(mllVerifyUserId);
        btnVerifyUser = (RelativeLayout) view.findViewById(mBtnVerifyUserId);
        btnDisplayUserProfile = (RelativeLayout) view.findViewById(mBtnDisplayUserProfileId);
        btnGPGSAchievement = (RelativeLayout) view.findViewById(mBtnGPGSAchievementId);
        btnSigninGooglePlayGames = (RelativeLayout) view.findViewById(mBtnSigninGooglePlayGamesId);
        txtSigninGooglePlayGames = (TextView) view.findViewById(mTxtSigninGooglePlayGamesId);
        
        btnContactUs = (RelativeLayout) view.findViewById(mBtnContactUsId);
        btnAbout = (RelativeLayout) view.findViewById(mBtnAboutId);
        btnTopupHistory = (RelativeLayout) view.findViewById(mBtnTopupHistoryId);
        btnAppInvites = (RelativeLayout) view.findViewById(mBtnAppInvitesId);
        btnReprocessTransaction = (RelativeLayout) view.findViewById(mBtnReprocessTransactionId);
        btnGPGSLeaderboard = (RelativeLayout) view.findViewById(mBtnGPGSLeaderboardId);
        
        // The full name comes from shared preferences; onActivityResult rewrites this same label
        // after a guest account is verified.
        txtWelcomeLabel.setText(String.format(getString(SdkUtils.lblWelcomeFullname), mSharedPref.loadLastFullname()));
        
        String platform = ManifestData.getPlatform(getActivity()).getName();
        // A null name becomes an empty string so the formatted header never shows the word null;
        // getPlatform itself must not return null here.
        if (platform == null || platform.isEmpty())
        	platform = "";
        txtAccountHeader.setText(String.format(getString(SdkUtils.lblPlatformAccount), platform));
        
        txtUsernameLabel.setText(String.format(getString(SdkUtils.lblWelcomeUsername), mSharedPref.loadLastUsername()));
        
        // Every button shares one listener, which picks the action by comparing the tapped view
        // against these fields.
        btnVerifyUser.setOnClickListener(mClickHandler);
        btnDisplayUserProfile.setOnClickListener(mClickHandler);
        btnContactUs.setOnClickListener(mClickHandler);
        btnGPGSAchievement.setOnClickListener(mClickHandler);
        btnSigninGooglePlayGames.setOnClickListener(mClickHandler);
        btnAbout.setOnClickListener(mClickHandler);
        btnTopupHistory.setOnClickListener(mClickHandler);
        btnAppInvites.setOnClickListener(mClickHandler);
        btnReprocessTransaction.setOnClickListener(mClickHandler);
        btnGPGSLeaderboard.setOnClickListener(mClickHandler);
        
        // The executor is created only when the manifest declares Play Games support, so on other
        // apps mGPGSExecutor stays null.
        if (ManifestData.isGpgsSupported(getActivity())) {
        	mGPGSExecutor = GooglePlayGameServicesExecutor.getInstance(getActivity(), this);
        	// This label doubles as the sign-in state: the click handler compares its text with
        	// lblSigninGPGS to choose between signIn and signOut.
        	txtSigninGooglePlayGames.setText(mGPGSExecutor.isSignedIn() ? getString(SdkUtils.lblSignoutGPGS) : getString(SdkUtils.lblSigninGPGS));
        	btnGPGSAchievement.setVisibility(mGPGSExecutor.isSignedIn() ? View.VISIBLE : View.GONE);
        	btnGPGSLeaderboard.setVisibility(mGPGSExecutor.isSignedIn() ? View.VISIBLE : View.GONE);
        }
        
        String pictureName = SdkUtils.getFileNameFromUrl(mSharedPref.loadLastProfileImageUrl());
        NLog.d(KTag, "Picture name = " + pictureName);

        Bitmap profileBitmap;
        // A null file name from the stored URL, or a name with no local file, falls back to the
        // bundled sample drawable.
        if (pictureName == null || !SdkUtils.isFileExist(getActivity(), pictureName)) {
        	NLog.e(KTag, "User does not have profile picture. Using default image.");
        	profileBitmap = BitmapFactory.decodeResource(getResources(), ViewUtil.getDrawableId("ic_profile_sample"));
        } else {
        	profileBitmap = SdkUtils.getImageBitmapFromFile(getActivity(), pictureName);
        }
        // The corner radius is one eighth of the bitmap width, so a 200 px wide picture gets a 25
        // px radius; with integer division, widths under 8 give 0.
        int roundedPixel = profileBitmap.getWidth() / 8;
        NLog.d(KTag, "roundedPixel = " + roundedPixel);
        imgProfilePicture.setImageBitmap(SdkUtils.getRoundedCornerBitmap(profileBitmap, roundedPixel));
        
        // Read once for each view creation, so leaderboard configuration changes only take effect
        // when the view is rebuilt.
        leaderboardList = SdkUtils.getLeaderboards(getActivity(), SdkUtils.mgGpgsLeaderboard);
        
        return view;
	}
	
	@Override
    public void onDestroyView() {
        NLog.d(KTag, "onDestroyView() called");
		// Clears the references stored by setUp, so isDrawerOpen, closeDrawer and openDrawer
		// become no-ops until setUp runs again.
		mFragmentContainerView = null;
		mDrawerLayout.removeAllViews();
		mDrawerLayout = null;
		super.onDestroyView();
	}
	
	/**
	 * Must run after the fragment is attached, since it calls getActivity(). It stores the
	 * container view and drawer, then builds and registers the toggle.
	 */
	public void setUp(int aFragmentId, DrawerLayout aDrawerLayout, String aCharId) {
		mFragmentContainerView = getActivity().findViewById(aFragmentId);
		mDrawerLayout = aDrawerLayout;
		mCharId = aCharId;
		
		// set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(SdkUtils.bgDrawerShadowId, Gravity.START);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                  /* host Activity */
                mDrawerLayout,         			/* DrawerLayout object */
                ViewUtil.getDrawableId("ic_icon_" + ManifestData.getPlatform(getActivity()).getKey()),  	/* nav drawer image to replace 'Up' caret */
                SdkUtils.msgConnecting,  		/* "open drawer" description for accessibility */
                SdkUtils.lblClose  				/* "close drawer" description for accessibility */
                ) {
            @Override
            public void onDrawerClosed(View drawerView) {
            	// The callback can arrive after the fragment has been detached, when getActivity()
            	// would return null.
            	if (isAdded()) {
	                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
	                // Closing the drawer also ends the host Activity.
	                getActivity().finish();
            	}
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            	if (isAdded()) {
	                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            	}
            }
        };

        // Without this registration the toggle's open and close callbacks, including finishing the
        // Activity, would never run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	@Override
	public void onResume() {
		NLog.d(KTag, "onResume() called");
		// Temporary guests get the verify section and no profile button, while verified users get
		// the badge and the profile button. Top-up history is hidden in both cases.
		if (mSharedPref.loadIsTemporaryGuest()) {
			mllVerifyUser.setVisibility(View.VISIBLE);
			imgVerifiedIcon.setVisibility(View.GONE);
			btnTopupHistory.setVisibility(View.GONE);
			btnDisplayUserProfile.setVisibility(View.GONE);
		} else {
			mllVerifyUser.setVisibility(View.GONE);
			imgVerifiedIcon.setVisibility(View.VISIBLE);
			btnTopupHistory.setVisibility(View.GONE);
			btnDisplayUserProfile.setVisibility(View.VISIBLE);
		}
		
		// Here the achievement and leaderboard buttons follow only manifest support, whatever the
		// sign-in state set in onCreateView.
		if (!ManifestData.isGpgsSupported(getActivity())) {
			btnGPGSLeaderboard.setVisibility(View.GONE);
			btnGPGSAchievement.setVisibility(View.GONE);
			btnSigninGooglePlayGames.setVisibility(View.GONE);
		} else {
			btnGPGSAchievement.setVisibility(View.VISIBLE);
			btnGPGSLeaderboard.setVisibility(View.VISIBLE);
		}
		
		// Checked after the support block, so an empty or missing leaderboard list hides the
		// button even when Play Games is supported.
		if (leaderboardList == null || leaderboardList.getLeaderboards() == null || leaderboardList.getLeaderboards().size() == 0) {
			btnGPGSLeaderboard.setVisibility(View.GONE);
		}
		
        // The app invites button is always hidden here, so its click branch cannot be reached
        // through this view.
        btnAppInvites.setVisibility(View.GONE);
        // The reprocess button shows only while at least one pending transaction is stored, for
        // example after a purchase that was never completed.
        List<STransaction> pendingTransaction = SharedPreferencesManager.getInstance(getActivity()).loadPendingTransactions();
        if (pendingTransaction != null && pendingTransaction.size() > 0) {
        	btnReprocessTransaction.setVisibility(View.VISIBLE);
        } else {
        	btnReprocessTransaction.setVisibility(View.GONE);
        }
        
		super.onResume();
	}
	
	/**
	 * Returns true if the navigation drawer is open.
	 */
	public boolean isDrawerOpen() {
	    // Returns false before setUp is called and after onDestroyView, because mDrawerLayout is
	    // null then.
	    return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/***
	 * close navigation drawer.
	 */
	public void closeDrawer() {
		NLog.d(KTag, "closeDrawer()");
		// Closing targets the stored container view, while openDrawer uses Gravity.START, so both
		// expect the drawer panel on the start edge.
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
	}
	
	public void openDrawer() {
		NLog.d(KTag, "openDrawer()");
		if (mDrawerLayout != null)
			mDrawerLayout.openDrawer(Gravity.START);
	}
	
	/**
	 * Views are compared by identity with the fields bound in onCreateView; a view matching none
	 * of them does nothing.
	 */
	View.OnClickListener mClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (v == btnVerifyUser) {
				NLog.d(KTag, "btnVerifyUser");
				RaltatecAndroidSdk.getInstance(getActivity()).verifyGuestAccount();
			} else if (v == btnDisplayUserProfile) {
				RaltatecAndroidSdk.getInstance(getActivity()).displayUserProfile();
			} else if (v == btnContactUs) {
				RaltatecAndroidSdk.getInstance(getActivity()).displayContactSupport();
			} else if (v == btnAbout) {
				RaltatecAndroidSdk.getInstance(getActivity()).openAbout();
			} else if (v == btnTopupHistory) {
				RaltatecAndroidSdk.getInstance(getActivity()).displayTopupHistory();
			} else if (v == btnAppInvites) {
				RaltatecAndroidSdk.getInstance(getActivity()).openAppInvites(getActivity(), mCharId, null);
			} else if (v == btnReprocessTransaction) {
				// The list is read again at tap time, so a transaction finished since onResume is
				// not retried. Only the first pending entry is resubmitted, with its stored SKU,
				// point amount and extra parameter.
				List<STransaction> pendingTransaction = SharedPreferencesManager.getInstance(getActivity()).loadPendingTransactions();
				if (pendingTransaction != null && pendingTransaction.size() > 0) {
					STransaction trans = pendingTransaction.get(0);
					RaltatecAndroidSdk.getInstance(getActivity()).purchase(-1, trans.getSku(), trans.getPointAmount(), trans.getOtherParam());
				}
			} else if (v == btnGPGSAchievement) {
				// mGPGSExecutor is non-null here only when Play Games is supported; otherwise
				// onResume has hidden this button.
				mGPGSExecutor.displayAchievements();
			} else if (v == btnGPGSLeaderboard) {
				// The same emptiness check as in onResume guards against the list changing after
				// the button was shown.
				if(leaderboardList != null && leaderboardList.getLeaderboards() != null && leaderboardList.getLeaderboards().size() > 0) {
					// only the first leaderboard is shown
					SLeaderboard leaderboard = leaderboardList.getLeaderboards().get(0);
					mGPGSExecutor.displayLeaderboards(leaderboard.getLeaderboardId());
				}
			} else if (v == btnSigninGooglePlayGames) {
				// Any label other than the sign-in text, such as the sign-out text, leads to
				// signOut; the label changes only later, in onSignedIn or onSignedOut.
				if (txtSigninGooglePlayGames.getText().equals(getActivity().getString(SdkUtils.lblSigninGPGS)))
					mGPGSExecutor.signIn();
				else
					mGPGSExecutor.signOut();
			}
		}
	};
	
	@Override
	public void onSignedIn(TError aError, int aRequestCode, String aMessage) {
		NLog.d(KTag, "onSignedIn()");
		if (aError == TError.KErrNone) {
			NLog.d(KTag, "success sign in()");
			if (isAdded())
				txtSigninGooglePlayGames.setText(getString(SdkUtils.lblSignoutGPGS));
		} else {
			NLog.d(KTag, "failed sign in()");
			SdkUtils.showBelowToast(getActivity(), aMessage);
		}
	}
	
	@Override
    public void onSignedOut(TError aError) {
		NLog.d(KTag, "onSignedOut()");
		// The label is reset whatever aError holds. Like sign-in, it is only updated while added.
		if (isAdded())
			txtSigninGooglePlayGames.setText(getString(SdkUtils.lblSigninGPGS));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NLog.d(KTag, "onActivityResultt()");
		// The verify-guest result is handled here and is not forwarded to the executor or to
		// super. Any result other than RESULT_OK leaves the welcome label unchanged.
		if (requestCode == Constants.KMgVerifyGuestAccountRequestCode) {
			NLog.d(KTag, "Coming from verifyGuestAccount()");
			if (resultCode == Activity.RESULT_OK)
				txtWelcomeLabel.setText(String.format(getString(SdkUtils.lblWelcomeFullname), mSharedPref.loadLastFullname()));
		} else {
			// the executor only exists when Google Play Games is supported
			if (mGPGSExecutor != null)
				mGPGSExecutor.onActivityResult(requestCode, resultCode, data);
			// Reached only for request codes other than guest verification, after the executor, if
			// any, has seen the result.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
