/*
 * Shows a full-width dialog whose WebView loads one URL by GET or POST and reacts to certain
 * navigations. newInstance packs the request code, HTTP method, URL, cache flag and POST body into
 * the arguments, onCreate copies them into fields, onCreateView wires the view, clients and
 * settings and checks the URL, and onResume sends the request when the URL passed that check and
 * mReload is set. Some links are handled in place: mailto links open an email chooser, a
 * message-prefixed link leads to an SMS confirmation, and, for the top-up request code, a URL with
 * the end marker closes the dialog with a thank-you status. mFinish is set before those closing
 * paths and makes onDismiss skip the base handling. A static helper prunes old files from the app
 * cache directory.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SWebviewAction;

import java.io.File;
import java.net.URLDecoder;
import java.util.Date;

/**
 * Dialog that loads one URL in a WebView, by GET or POST, and intercepts some links. It is
 * retained across configuration changes, so its fields, including mFinish, outlive a recreated
 * view; a recreated view sets mReload, so its new WebView loads the URL again.
 */
public class WebViewDialogFragment extends BaseDialogFragment {

    /**
     * Serves both as the log tag and as the fragment tag passed to show in showDialog.
     */
    public static final String KTag = "WebViewDialogFragment";

    /**
     * Argument keys that newInstance writes and onCreate reads back, so both sides must use the
     * same constants.
     */
    private static final String mRequestCodeKey = "id.co.raltatec.android.sdk.ui.dialogfragment.request_code";
    private static final String mHttpMethodKey = "id.co.raltatec.android.sdk.ui.dialogfragment.http_method";
    private static final String mUrlKey = "id.co.raltatec.android.sdk.ui.dialogfragment.url";
    private static final String mEnableCacheKey = "id.co.raltatec.android.sdk.ui.dialogfragment.enable_cache";
    private static final String mPostDataKey = "id.co.raltatec.android.sdk.ui.dialogfragment.post_data";
    /**
     * Ids resolved by resource name when the class loads, then looked up in the inflated view in
     * onCreateView.
     */
    private static final int mWebViewResId = ViewUtil.getId("wvTopupOther");
    private static final int mPbProgressBar = ViewUtil.getId("pbProgressBar");

    /**
     * For the top-up request code only, any navigation whose URL contains this substring ends the
     * flow.
     */
    private final String mTopupWebViewEndRedirect = "thankyou";

    /**
     * Marks a link whose text after the prefix is a URL-encoded JSON SWebviewAction carrying a
     * phone number and a message.
     */
    private final String mTakeOverActionMessage = "mg_message:";
    private final String mTakeOverActionCall = "mg_call:";
    private final String mTakeOverActionClipboard = "mg_clipboard:";

    /**
     * Body sent by postUrl in onResume, used only when mHttpMethod is POST.
     */
    private byte[] mPostData;
    private int mRequestCode;
    private boolean mEnableCache;
    /**
     * Set to true in onCreateView only when the URL starts with "http"; onResume loads nothing
     * while it is false.
     */
    private boolean mValidUrl = false;
    private boolean mReload = true;
    // 1 = GET, 2 = POST
    private int mHttpMethod = Constants.KHttpMethodGet;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private WebSettings settings;
    private String mUrl;
    /**
     * Set just before this fragment dismisses itself or finishes the activity, so that onDismiss
     * skips super.onDismiss.
     */
    private boolean mFinish = false;

    public WebViewDialogFragment() {
    }

    /**
     * Values go into arguments rather than fields because arguments are restored with the
     * fragment; the layout id, found by the name web_view, is stored under a key this class never
     * reads.
     */
    public static WebViewDialogFragment newInstance(Context aContext, int aRequestCode, int aHttpMethod, String aUrl, boolean aEnableCache, byte[] aPostData) {
        WebViewDialogFragment frg = new WebViewDialogFragment();
        int webViewLayoutId = ViewUtil.getLayoutId(aContext, "web_view");
        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", webViewLayoutId);
        args.putInt(mRequestCodeKey, aRequestCode);
        args.putInt(mHttpMethodKey, aHttpMethod);
        args.putString(mUrlKey, aUrl);
        args.putBoolean(mEnableCacheKey, aEnableCache);
        args.putByteArray(mPostDataKey, aPostData);
        frg.setArguments(args);
        return frg;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across rotation; onCreateView then loads the page into the new view.
        setRetainInstance(true);

        // Without arguments the fields keep their defaults, GET and a null URL, so onCreateView
        // reports the URL as invalid.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRequestCode = bundle.getInt(mRequestCodeKey);
            mHttpMethod = bundle.getInt(mHttpMethodKey);
            mUrl = bundle.getString(mUrlKey);
            mEnableCache = bundle.getBoolean(mEnableCacheKey);
            mPostData = bundle.getByteArray(mPostDataKey);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");

        // mView is not assigned in this class and is read only after this base call returns.
        super.onCreateView(aInflater, aContainer, savedInstanceState);

        mWebView = (WebView) mView.findViewById(mWebViewResId);
        // This view's WebView is new and empty, so the next resume loads the URL into it.
        mReload = true;
        // Passing true clears disk files as well as the in-memory cache, before anything is
        // loaded.
        mWebView.clearCache(true);
        mProgressBar = (ProgressBar) mView.findViewById(mPbProgressBar);
        Drawable draw = getResources().getDrawable(SdkUtils.pbWebViewProgressbarId);
        // The height is a raw pixel count, not dp.
        mProgressBar.getLayoutParams().height = 5;
        mProgressBar.setProgressDrawable(draw);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // While progress is below 100 the bar is shown and updated; at 100 it is hidden, so a
            // page at 40 shows a bar at 40 and a finished page shows none.
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                }
                mProgressBar.setProgress(progress);
                if (progress == 100) {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        // Renders this WebView with a software layer instead of a hardware one.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (mWebView != null) {

            mWebView.setWebViewClient(new WebViewClient() {
                // Checks run in order: ymsgr links are swallowed, a mailto with an address opens a
                // chooser, then the message prefix, then the top-up end marker. Returning false
                // lets the WebView load the URL itself; a bare "mailto:" has an empty address and
                // so falls through to those later checks.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    NLog.d(KTag, "redirecting to: " + url);
                    if (url.contains("ymsgr:")) {
                        return true;
                    }else if (url.contains("mailto:")) {
                        String to = url.replace("mailto:", "");
                        if (!to.isEmpty()) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                    to
                            });

                            getActivity().startActivity(Intent.createChooser(emailIntent, getString(SdkUtils.msgSendMail)));
                            return true;
                        }
                    }
                    if(url.contains(mTakeOverActionMessage)){
                        String errorMessage = "";
                        try {
                            String complexUrl = url.substring(url.indexOf(mTakeOverActionMessage));
                            NLog.d(KTag, "Success removing unnecessary message: " + complexUrl);
                            String jsonValue = complexUrl.replace(mTakeOverActionMessage, "");
                            NLog.d(KTag, "Json value to be parsed: " + jsonValue);
                            jsonValue = URLDecoder.decode(jsonValue, "UTF-8");
                            NLog.d(KTag, "URLDecode json: " + jsonValue);
                            Gson gson = new Gson();
                            SWebviewAction webviewAction = gson.fromJson(jsonValue, SWebviewAction.class);
                            final String phone = webviewAction.getPhone();
                            final String messageBody = webviewAction.getMessage();
                            // Only when both fields are non-empty is a confirmation shown; the
                            // WebView stays open until the user answers OK.
                            if (phone != null && !phone.isEmpty() && messageBody != null && !messageBody.isEmpty()){
                                ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(getActivity(), getString(SdkUtils.msgWebviewActionSmsOpenQuestion));
                                confirmDialogFragment.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                                    @Override
                                    public void onOK() {
                                        NLog.d(KTag, String.format("Compose sms message to phone: %s  with message: %s", phone, messageBody));
                                        SdkUtils.composeSmsMessage(getActivity(), phone, messageBody);
                                        // Set before finish so that the dismissal caused by the
                                        // closing activity skips the base onDismiss.
                                        mFinish = true;
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                confirmDialogFragment.showDialog(getActivity().getFragmentManager());
                                return true;
                            }

                            // The default failure text is used unless both fields are empty, in
                            // which case the formatted text is used instead.
                            errorMessage = getString(SdkUtils.msgWebviewActionSmsFailedDefault);
                            if (phone.isEmpty() && messageBody.isEmpty()){
                                errorMessage = String.format(getString(SdkUtils.msgWebviewActionSmsFailed), phone, messageBody);
                            }

                        } catch (Exception ex){
                            // Any decode or parse failure ends up here with errorMessage still
                            // empty, and the code below still closes the dialog and shows a status
                            // dialog.
                            NLog.e(KTag, String.format("Exception occured when process %s action", mTakeOverActionMessage), ex);
                        }
                        // Set before dismiss so that onDismiss skips the base handling for this
                        // close.
                        mFinish = true;
                        WebViewDialogFragment.this.dismiss();
                        SdkUtils.showStatusDialog(getActivity(), errorMessage, true);
                        return true;

                    } else if ((mRequestCode == Constants.KMgTopupWebViewRequestCode) && url.contains(mTopupWebViewEndRedirect)) {
                        // Topup flow finished
                        mFinish = true;
                        WebViewDialogFragment.this.dismiss();
                        SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgTopupThankyou), true);
                        return true;
                    }
                    return false;
                }

            });

            settings = mWebView.getSettings();
            // Each view gets a new WebView, so the fixed SDK token is appended exactly once to
            // that WebView's default user agent.
            settings.setUserAgentString(settings.getUserAgentString() + " raltatec-sdk");
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            // LOAD_NO_CACHE makes every request go to the network when caching was disabled in the
            // arguments.
            settings.setCacheMode(mEnableCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);

            if (mUrl == null || !mUrl.startsWith("http")) {
                NLog.e(KTag, "Web mView URL is invalid - " + mUrl);
            } else {
                NLog.d(KTag, "Web mView URL is valid - " + mUrl);
                mValidUrl = true;
                if ((mUrl == null) || (mUrl.compareTo(mUrl) != 0)) {
                    mReload = true;
                }
            }

            if (!mValidUrl) {
                String message = getString(SdkUtils.msgLaunchError);
                SdkUtils.displayAlertDialog(getActivity(), SdkUtils.AlertType.ERROR, message, true);
            }
        }


        return mView;
    }

    /**
     * Walks the directory depth-first and returns how many entries it deleted, counting files
     * removed before any failure. An exception stops the walk of only the directory where it
     * occurred; it is logged and the count so far is returned.
     */
    static int clearCacheFolder(final File dir, final int numDays) {

        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {

                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * 86400000L) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                NLog.e(KTag, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }

        return deletedFiles;
    }

    /**
     * Prunes only the directory returned by getCacheDir and logs how many entries went.
     */
    public static void clearCache(final Context context, final int numDays) {

        NLog.i(KTag, String.format("Starting cache prune, deleting files older than %d days", numDays));
        int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
        NLog.i(KTag, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.d(KTag, "onResume");
        // Loads only when a WebView exists and onCreateView has accepted the URL.
        if (mWebView != null && mValidUrl) {
            if (mReload) {
                NLog.d(KTag, String.format("Launching webview with %s request to %s...", mHttpMethod == Constants.KHttpMethodPost ? "POST" : "GET",  mUrl));
                if (mHttpMethod == Constants.KHttpMethodPost){
                    // The stored bytes are sent as the request body without being changed.
                    mWebView.postUrl(mUrl, mPostData);
                }else {
                    mWebView.loadUrl(mUrl);
                }
            }
        }
        // The flag is cleared after the first resume of a view, so later resumes keep the current
        // page instead of returning to the start URL.
        mReload = false;
    }

    @Override
    protected int adjustWidthSize() {
        // The dialog spans the full window width.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise send its dismiss message when the view is destroyed
        // during recreation, and be closed with its listener called on the old activity.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        NLog.d(KTag, "onDestroy");
        // Loading a blank page and clearing history before destroy stops the current page; the
        // field is nulled afterwards, so nothing may use it after this point.
        mWebView.loadUrl("about:blank");
        mWebView.clearHistory();
        mWebView.destroy();
        mWebView = null;

        // Overwrites the token cookie with an empty value, using the platform's domain name with a
        // leading dot as the cookie URL.
        CookieManager.getInstance().setCookie(String.format(".%s", getPlatform().getDomainName()), "token=");
        super.onDestroy();
    }


    public void showDialog(FragmentManager aFrgMgr) {
        // Uses KTag as the tag, so the fragment can be found again by that tag.
        show(aFrgMgr, KTag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When mFinish is set, base dismissal handling is skipped entirely.
        if(!mFinish){
            super.onDismiss(dialog);
        }
    }
}
