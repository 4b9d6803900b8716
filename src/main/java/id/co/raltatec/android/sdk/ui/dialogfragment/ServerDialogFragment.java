/*
 * Shows the game-server picker: it fetches the server list with the saved token, fills the recent,
 * recommended and other-server areas, and on a tap sends a selection request for that server. Both
 * network replies come back through OnComplete, which sends index 0 to handleServerListResponse
 * and index 1 to handleServerSelectionResponse. The click handlers store the tapped server in
 * mSelectedServer, and the selection handler reads it there once the reply succeeds. A successful
 * selection saves that server to preferences, sets RESULT_OK with a result intent and finishes the
 * host activity; a cancel finishes it with RESULT_CANCELED.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.ServerListResponse;
import id.co.raltatec.android.sdk.ui.adapter.ServerAdapter;
import id.co.raltatec.android.sdk.ui.component.ServerItemView;

import java.util.List;

public class ServerDialogFragment extends BaseDialogFragment{
	public static final String KTag = "ServerDialogFragment";
	// Layout resource id
	private final int mLlServerId                = ViewUtil.getId("llLayoutContainer");
	private final int mLlServerTopId             = ViewUtil.getId("llServerTop");
	private final int mLlServerBottomId          = ViewUtil.getId("llServerBottom");
	private final int mRecentLayoutId            = ViewUtil.getId("layoutRecent");
	private final int mRecommendedLayoutId       = ViewUtil.getId("layoutRecommended");
	private final int mGridViewServerId          = ViewUtil.getId("gvServer");
	private LinearLayout mLlServer;
	private LinearLayout mLlServerTop;
	private LinearLayout mLlServerBottom;
	private FrameLayout  recentLayout;
	private FrameLayout  recommendedLayout;
	private GridView     gvServer;
	private SharedPreferencesManager mPrefsManager;
	// RaltaTec
	private SGameServer mLastServer;
	private SGameServer mRecommendedServer;
	private List<SGameServer> mOtherServers;
	/**
	 * Set by both click handlers just before loginToServer and read when the selection reply
	 * arrives; onCreateView resets it to null.
	 */
	private SGameServer mSelectedServer;

	public static ServerDialogFragment newInstance(Context context) {
		ServerDialogFragment serverListFragment = new ServerDialogFragment();

		// The layout id goes into the arguments under the shared layout_resource key rather than
		// being inflated here.
		int serverActivityLayoutId = ViewUtil.getLayoutId(context, "popup_server");
		Bundle bundle = new Bundle();
		bundle.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", serverActivityLayoutId);
		serverListFragment.setArguments(bundle);

		return serverListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// These lookups read mView, so they must come after the super.onCreateView call above.
		mLlServer                          = (LinearLayout) mView.findViewById(mLlServerId);
		mLlServerTop                       = (LinearLayout) mView.findViewById(mLlServerTopId);
		mLlServerBottom                    = (LinearLayout) mView.findViewById(mLlServerBottomId);
		recentLayout                       = (FrameLayout)  mView.findViewById(mRecentLayoutId);
		recommendedLayout                  = (FrameLayout)  mView.findViewById(mRecommendedLayoutId);
		gvServer                           = (GridView)     mView.findViewById(mGridViewServerId);
		mPrefsManager = SharedPreferencesManager.getInstance(getActivity());
		mSelectedServer = null;

		// The list request starts as soon as the views are bound; its reply fills them later
		// through OnComplete.
		getServerList();
		// Applies the current orientation once at creation, because onConfigurationChanged is
		// otherwise only called on a later change.
		onConfigurationChanged(getResources().getConfiguration());

		return mView;
	}
	// Tools
	public void getServerList() {
		// A missing token and an empty token both take the same path: the activity result is set
		// to cancelled and an invalid-token status dialog is shown, with no request sent.
		String token = mPrefsManager.loadMgToken();
		NLog.d(KTag, "getServerList - mgToken: " + token);

		if (token != null) {
			if (token.length() > 0) {
				NLog.d(KTag, "token is available");

				MgSdkOkHttp3RequestFactory.getInstance(getActivity()).postServerListRequestPckg(
						token, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
							@Override
							public void OnOkComplete(final int aStatusCode, final byte[] aResponse) {
								// Index 0 marks this reply as the server list in OnComplete.
								OnComplete(0, aStatusCode, aResponse);
							}
						});
			}
			else {
				NLog.d(KTag, "token is null");
				getActivity().setResult(Activity.RESULT_CANCELED, null);
				SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgInvalidToken), true);
			}
		} 
		else {
			NLog.d(KTag, "token is null");
			getActivity().setResult(Activity.RESULT_CANCELED, null);
			SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgInvalidToken), true);
		}
	}

	private void addRecentServer() {
		if (mLastServer == null) {
			return;
		}

		// The item view gets the shared single-click handler, which reads the SGameServer from the
		// clicked view's tag.
		recentLayout.addView(new ServerItemView(getActivity(), mLastServer, onSingleClickHandler));
		// Only the recent entry is disabled and made unclickable while its server is under
		// maintenance; the recommended entry has no such check.
		if (!mLastServer.isUnderMaintenance()) {
			recentLayout.setEnabled(true);
			recentLayout.setClickable(true);
		}
		else {
			recentLayout.setEnabled(false);
			recentLayout.setClickable(false);
		}
	}

	private void addRecommendedServer() {
		if (mRecommendedServer == null) {
			return;
		}

		recommendedLayout.addView(new ServerItemView(getActivity(), mRecommendedServer, onSingleClickHandler));
	}

	private void addOtherServers() {
		// A null or empty list leaves the grid without an adapter or click listener.
		if ((mOtherServers == null) || (mOtherServers.size() == 0)) {
			return;
		}

		gvServer.setAdapter(new ServerAdapter(getActivity(), mOtherServers));
		gvServer.setOnItemClickListener(onOthersClickHandler);
	}

	private AdapterView.OnItemClickListener onOthersClickHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> aParent, View v, int aPosition, long aId) {
			// The item comes from the ServerAdapter set in addOtherServers.
			SGameServer server = (SGameServer) aParent.getItemAtPosition(aPosition);
			if (server == null) {
				SdkUtils.showStatusDialog(
						getActivity(), 
						getString(SdkUtils.msgFailAccessServer), 
						false);
				return;
			}

			NLog.d(KTag, "server id: " + server.getId());
			mSelectedServer = server;
			// The connecting dialog is shown before the request is queued; loginToServer and the
			// response handlers hide it on every path.
			showConnectingToPlatformDialog(false);
			loginToServer(server.getServerId());
		}
	};
	private View.OnClickListener onSingleClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NLog.d(KTag, "onSingleClickHandler - onClick");

			// A null tag gets a non-exiting error dialog instead of a login attempt.
			SGameServer server = (SGameServer) v.getTag();
			if (server == null) {
				SdkUtils.showStatusDialog(
						getActivity(), 
						getString(SdkUtils.msgFailAccessServer), 
						false);
				return;
			}

			NLog.d(KTag, "server id: " + server.getId());
			mSelectedServer = server;
			showConnectingToPlatformDialog(false);
			loginToServer(server.getServerId());
		}
	};

	public void loginToServer(long aId) {
		// Reads the token again from preferences. Only a null token stops the request, and in that
		// case the connecting dialog shown by the caller is hidden first.
		String token = SharedPreferencesManager.getInstance(getActivity()).loadMgToken();
		if (token == null) {
			hideLoadingDialog();
			SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgInvalidToken), true);
			return;
		}

		MgSdkOkHttp3RequestFactory.getInstance(getActivity()).postServerSelectionRequestPckg(
				aId, "", "", 0L, token, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(final int aStatusCode, final byte[] aResponse) {
						// Index 1 marks this reply as the server selection in OnComplete.
						OnComplete(1, aStatusCode, aResponse);
					}
				});
	}

	private void handleServerListResponse(final int aStatusCode, final byte[] aResponse) {
		//Parsing response byte array to object
		ServerListResponse slResponse = MgSdkResponseParser.ToResponse(aResponse, ServerListResponse.class);

		// Errors while loading the list pass true to showStatusDialog, while errors after a
		// selection pass false.
		if (slResponse == null) {
			NLog.d(KTag, "slResponse==null");
			hideLoadingDialog();
			SdkUtils.showStatusDialog(
					getActivity(), 
					getString(SdkUtils.msgUnrecognizedResponse), 
					true);
			return;
		}

		int err = slResponse.getError();
		// KErrNotFound maps to the no-server message, KErrUnknown to the server-error message, and
		// any other non-zero code to the unknown-problem message.
		if (err != TError.KErrNone.Number()) {
			hideLoadingDialog();

			if (err == TError.KErrNotFound.Number()) {
				SdkUtils.showStatusDialog(
						getActivity(), 
						getString(SdkUtils.msgNoServerAvailable), 
						true);
			}
			else if (err == TError.KErrUnknown.Number()) {
				SdkUtils.showStatusDialog(
						getActivity(), 
						getString(SdkUtils.msgErrorServer), 
						true);
			}
			else {
				SdkUtils.showStatusDialog(
						getActivity(), 
						getString(SdkUtils.msgUnknownProblem), 
						true);
			}

			return;
		}

		NLog.d(KTag, "handleServerListResponse::OnComplete - error: " + slResponse.getError());
		NLog.d(KTag, "handleServerListResponse::OnComplete - message: " + slResponse.getMessage());

		// The server saved after the last successful selection is used as a fallback for the
		// recent entry.
		mLastServer = slResponse.getLastUsed();
		if (mLastServer != null) {
			NLog.d(KTag, "last server is available");
			addRecentServer();
		}
		else {
			NLog.d(KTag, "last server is null. Getting from shared preferences");
			mLastServer = mPrefsManager.loadLastServer();
			if (mLastServer != null) {
				NLog.d(KTag, "reading last server from shared preferences.");
				addRecentServer();
			}
			else {
				NLog.d(KTag, "last server is unavailable.");
			}
		}

		mRecommendedServer = slResponse.getRecommended();
		if (mRecommendedServer != null) {
			NLog.d(KTag, "recommended server is available");
			addRecommendedServer();
		}
		else
			NLog.d(KTag, "recommended server is null");

		mOtherServers = slResponse.getOthers();
		// An empty list passes this check, and addOtherServers then returns without changes.
		if (mOtherServers != null) {
			NLog.d(KTag, "other servers are available");
			addOtherServers();
		}
		else
			NLog.d(KTag, "other servers are null");

		// The loading dialog is hidden only after all three areas are filled.
		hideLoadingDialog();
	}

	public void handleServerSelectionResponse(final int aStatusCode, final byte[] aResponse) {
		NLog.d(KTag, "handleServerSelectionResponse");
		//Parsing response byte array to object
		MgBaseResponse mbResponse = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);

		if (mbResponse == null) {
			NLog.d(KTag, "slResponse==null");
			hideLoadingDialog();
			SdkUtils.showStatusDialog(
					getActivity(), 
					getString(SdkUtils.msgUnrecognizedResponse), 
					false);
			return;
		}
		int err = mbResponse.getError();
		if (err != TError.KErrNone.Number()) {
			hideLoadingDialog();

			// KErrAccessDenied is shown as an expired token, and any other error as an unknown
			// problem; the dialog stays open so another server can be tried.
			if (err == TError.KErrAccessDenied.Number()) {
				SdkUtils.showStatusDialog(
						getActivity(), 
						getString(SdkUtils.msgExpiredToken), 
						false);
			}
			else {
				SdkUtils.showStatusDialog(
						getActivity(), 
						getString(SdkUtils.msgUnknownProblem), 
						false);
			}

			return;
		}
		hideLoadingDialog();
		// Saved before the activity finishes, so the next list load can fall back to this server
		// when the response has no last-used one.
		mPrefsManager.saveLastServer(mSelectedServer);
		//To notify SDK user
		RaltatecAndroidSdk.getInstance(getActivity()).events().onGameStart();
		//set result
		Intent i = MgSdkIntentFactory.GetServerSelectionResultIntent(mSelectedServer);
		// The result intent carries mSelectedServer, so it must already be set by a click handler.
		getActivity().setResult(Activity.RESULT_OK, i);
		getActivity().finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Views are null before onCreateView and again after onDestroy, so this returns without
		// touching the layout in either case.
		if (mLlServer == null) {
			return;
		}

		// In portrait the top area wraps its content above a bottom area that fills the rest, and
		// the grid uses one column.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLlServer.setOrientation(LinearLayout.VERTICAL);
			mLlServer.setWeightSum(0.0f);

			LinearLayout.LayoutParams lpTop = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mLlServerTop.setLayoutParams(lpTop);
			LinearLayout.LayoutParams lpBottom = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mLlServerBottom.setLayoutParams(lpBottom);

			gvServer.setNumColumns(1);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLlServer.setOrientation(LinearLayout.HORIZONTAL);
			// With a weight sum of 3, the top area takes weight 1 and the bottom area weight 2: on
			// a 900px-wide container that gives 300px and 600px. The grid then uses two columns.
			// Orientations other than portrait and landscape leave the layout unchanged.
			mLlServer.setWeightSum(3.0f);

			LinearLayout.LayoutParams lpTop = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lpTop.weight = 1f;
			mLlServerTop.setLayoutParams(lpTop);
			LinearLayout.LayoutParams lpBottom = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lpBottom.weight = 2f;
			mLlServerBottom.setLayoutParams(lpBottom);

			gvServer.setNumColumns(2);
		}
	}

	@Override
	protected int adjustWidthSize() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Shared callback for both requests. A non-null result from validateResponse is an error
	 * message that stops the flow before any parsing; aIndex 0 is the list and 1 is the selection,
	 * and any other value is ignored. A reply that arrives after the dialog left its activity is
	 * dropped.
	 */
	public void OnComplete(final int aIndex, final int aStatusCode, final byte[] aResponse) {
		NLog.d(KTag, "OnComplete");
		if (!isAdded()) {
			return;
		}
		String validateStatus = SdkUtils.validateResponse(getActivity(), aStatusCode, aResponse);
		if (validateStatus != null) {
			hideLoadingDialog();
			SdkUtils.showStatusDialog(getActivity(), validateStatus, false);
			return;
		}
		// 0: server list, 1: server selection
		if (aIndex == 0) {
			handleServerListResponse(aStatusCode, aResponse);
		}
		else if (aIndex == 1) {
			handleServerSelectionResponse(aStatusCode, aResponse);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling the picker ends the host activity with RESULT_CANCELED and no intent.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	@Override
	public void onDestroy() {
		// In order to avoid a memory leak
		mLlServer          = null;
		// The server fields and mSelectedServer are not cleared here.
		mLlServerTop       = null;
		mLlServerBottom    = null;
		recentLayout       = null;
		recommendedLayout  = null;
		gvServer           = null;
		mPrefsManager      = null;

		super.onDestroy();
	}
}
