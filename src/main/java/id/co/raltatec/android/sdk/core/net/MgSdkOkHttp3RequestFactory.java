/*
 * Sends requests to the SDK backend through OkHttp from one process-wide instance, and builds
 * signed web-page URLs for the same backend. Each public method fills an ordered parameter map and
 * passes it through signParams, which adds advertising id, app id, timestamp and an MD5 signature.
 * The map then goes to okHttpPost or okHttpGet, or is turned into a query string by getSignedUrl.
 * okHttp attaches headers built fresh from device, app and stored user data, enqueues the call,
 * and hands the status code and body to the listener on the main thread. getInstance must run
 * first, because the endpoint URL fields stay null until initApiAddress fills them from the
 * manifest platform address.
 */
package id.co.raltatec.android.sdk.core.net;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MgSdkOkHttp3RequestFactory {

    /**
     * Log tag passed to every NLog call in this class.
     */
    private static final String KTag = "MgSdkOkHttp3Request";

    /**
     * SDK version name and code, returned by the static getters and written as the first two
     * fields of the version header.
     */
    private static final String KVersionName = "2.10.3";
    private static final int KVersionCode = 90;
    private static final String KVersionHeaderName = "MGSDK-Version";
    /**
     * Placeholders are filled positionally by constructVersionHeader, so the argument list there
     * must keep this order. Only versionCode uses %d; a non-integer in that slot throws a format
     * exception, which constructVersionHeader catches, leaving the header null.
     */
    private static final String KVersionHeaderTemplate = "versionName=%s; versionCode=%d; pid=%s; gver=%s; gverid=%s; loc=%s; did=%s; dmid=%s; dbid=%s; dpid=%s; osv=%s; osvid=%s; uid=%s; svr=%s; tim=%s; advid=%s";
    private static final String KContentTypeHeader = "Content-Type";
    /**
     * Matches the form encoding that FormBody produces for POST bodies.
     */
    private static final String KContentTypeValue = "application/x-www-form-urlencoded";
    private static final String KCacheControl = "Cache-Control";
    private static final String KAuthorizationHeaderName = "Authorization";
    // end hard-coded constants

    private static MgSdkOkHttp3RequestFactory mInstance = null;

    /**
     * Holds the application context rather than the caller's, so the long-lived instance does not
     * keep an Activity alive.
     */
    private final Context mContext;
    /**
     * Base client; getClient and getBillingClient derive per-request clients from it with
     * newBuilder, which in OkHttp share this client's connection pool and dispatcher.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Overwritten by initApiAddress during getInstance before any request is built.
     */
    private String KHost = "https://api.sdk-host.example/v1";

    /**
     * Endpoint URLs, all null until initApiAddress assigns them from the base address.
     */
    private String KMgTokenAuthenticationUrl;
    private String KMgMemberProfileUrl;
    private String KMgAuthenticationUrl;
    private String KFbAuthenticationUrl;
    private String KGpAuthenticationUrl;
    private String KAkAuthenticationUrl;
    private String KRegistrationUrl;
    private String KPasswordResetRequestUrl;
    private String KUpdateCredentialsUrl;
    private String KGetSecretQuestionUrl;
    private String KMgContactSupportUrl;
    private String KMgTopupHistoryUrl;
    private String KMgAppInvitesInitUrl;
    private String KMgAppInvitesExecuteUrl;
    private String KMgBindAccountKitUrl;
    private String KMgBindFacebookUrl;
    private String KServerListUrl;
    private String KServerSelectionUrl;
    private String KClientUpdateCheckUrl;
    private String KMgInitSdkRequestUrl;
    private String KMgInstallGameRequestUrl;
    private String KMgNotifyRewardRequestUrl;
    private String KMgCheckRewardAvailableRequestUrl;
    private String KMgNotifyRewardSuccessRequestUrl;
    private String KTopupInitiationRequestUrl;
    private String KExpressTopupRequestUrl;
    private String KBillingRatesRequestUrl;
    private String KTopupOtherWebUrl;
    private String KMgFetchSupportedChannelUrl;
    private String KSupportedDialingCodeRequestUrl;
    private String KCashOutOperatorRequestUrl;
    private String KExecuteCashOutRequestUrl;
    private String KLineAuthenticationUrl;
    private String KMgEULAUrl;

    /**
     * aResponseCode is the HTTP status, or -1 when the request failed or the body could not be
     * read; on -1 aResponseData is a one-byte zero array, not null.
     */
    public interface MOkHttpListener {
        void OnOkComplete(int aResponseCode, byte[] aResponseData);
    }

    /**
     * GET carries parameters in the query string, which okHttpGet builds; POST carries them as a
     * form body, which okHttp builds.
     */
    private enum HttpMethod {
        GET,
        POST
    }

    /**
     * Private, so instances come only through getInstance.
     */
    private MgSdkOkHttp3RequestFactory(Context context) {
        mContext = context.getApplicationContext();
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Only the first call uses its context and reads the manifest; later calls ignore the argument
     * and return the existing instance.
     */
    public static MgSdkOkHttp3RequestFactory getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MgSdkOkHttp3RequestFactory(context);
            // The platform declared in the manifest supplies the base address, and every endpoint
            // field below depends on it.
            String apiAddress = ManifestData.getPlatform(context).getApiAddress();
            mInstance.initApiAddress(apiAddress);
        }
        return mInstance;
    }

    /**
     * Each endpoint is the base plus a fixed path. For example, with base "B", KServerListUrl
     * becomes "B/game/server/list". A base ending in "/" would produce a double slash.
     */
    private void initApiAddress(String apiAddress) {
        KHost = apiAddress;
        KMgTokenAuthenticationUrl	           = KHost + "/member";
        KMgMemberProfileUrl			           = KHost + "/member/profile";
        KMgAuthenticationUrl 		           = KHost + "/member/auth";
        KFbAuthenticationUrl 		           = KHost + "/member/facebook";
        KGpAuthenticationUrl 		           = KHost + "/member/googleplus";
        KAkAuthenticationUrl                   = KHost + "/member/fbAccountKit";
        KRegistrationUrl 	         	       = KHost + "/member/register";
        KPasswordResetRequestUrl 	           = KHost + "/member/forgotpassword";
        KUpdateCredentialsUrl                  = KHost + "/member/credentials/update";
        KGetSecretQuestionUrl                  = KHost + "/member/getSecretQuestion";
        KMgContactSupportUrl                   = KHost + "/member/support";
        KMgTopupHistoryUrl                     = KHost + "/member/topupHistory";
        KMgBindFacebookUrl                     = KHost + "/member/bindFacebook";
        KMgBindAccountKitUrl                   = KHost + "/member/bindFbAccountKit";
        KMgAppInvitesInitUrl                   = KHost + "/member/invite/init";
        KMgAppInvitesExecuteUrl                = KHost + "/member/invite/execute";
        KServerListUrl 			               = KHost + "/game/server/list";
        KServerSelectionUrl 		           = KHost + "/game/server/login";
        KClientUpdateCheckUrl 			       = KHost + "/game/client/update";
        KMgInitSdkRequestUrl                   = KHost + "/game/init";
        KMgInstallGameRequestUrl               = KHost + "/game/install";
        KMgNotifyRewardRequestUrl              = KHost + "/game/reward";
        KMgCheckRewardAvailableRequestUrl      = KHost + "/game/checkReward";
        KMgNotifyRewardSuccessRequestUrl       = KHost + "/game/checkReward/success";
        KTopupInitiationRequestUrl             = KHost + "/billing/topup/init";
        KExpressTopupRequestUrl                = KHost + "/billing/topup/express";
        KBillingRatesRequestUrl                = KHost + "/billing/rates";
        KTopupOtherWebUrl		               = KHost + "/billing/product/other";
        KMgFetchSupportedChannelUrl            = KHost + "/billing/product/channels";
        KSupportedDialingCodeRequestUrl        = KHost + "/cashout/countrycodes";
        KCashOutOperatorRequestUrl             = KHost + "/cashout/operators";
        KExecuteCashOutRequestUrl              = KHost + "/cashout/execute";
        KLineAuthenticationUrl 	               = KHost + "/member/line";
        KMgEULAUrl                             = KHost + "/game/eula";
    }

    public static String getVersionName() {
        return KVersionName;
    }

    public static int getVersionCode() {
        return KVersionCode;
    }

    /**
     * Looks through the public static fields of Build.VERSION_CODES and keeps the name of the last
     * one whose int value equals SDK_INT. Returns null when no constant matches, for example on a
     * release newer than the constants available to the app. Fields that cannot be read as int
     * throw, and those exceptions are ignored.
     */
    public static String getOsVersionName() {
        String name = null;
        for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) name = field.getName();
            } catch (Exception e) {
            }
        }
        return name;
    }

    /**
     * Builds the semicolon-separated MGSDK-Version value from SDK, game, device, OS and user data.
     * Any exception, from preferences, manifest lookups or formatting, is logged and makes the
     * method return null.
     */
    private String constructVersionHeader() {
        String header=null;
        try {
            SharedPreferencesManager pref = SharedPreferencesManager.getInstance(mContext);
            // mg element
            String MgVersionName = KVersionName;
            int MgVersionCode = KVersionCode;
            // Product id from the manifest, written as a decimal string.
            String productId = Long.toString(ManifestData.getProductId(mContext));
            // game element
            String versionName = NAppUtils.GetVersionName(mContext);
            int versionCode = NAppUtils.GetVersionCode(mContext);
            // device element
            String localization = Locale.getDefault().getCountry();
            String deviceModel = android.os.Build.MODEL;
            String deviceManufacturer = android.os.Build.MANUFACTURER;
            String deviceBrand = android.os.Build.BRAND;
            String deviceProduct = android.os.Build.PRODUCT;
            // os element
            String osVersion = getOsVersionName();
            String osVersionId = String.valueOf(Build.VERSION.SDK_INT);
            // user element
            String userId = Long.toString(pref.loadLastUserId());
            String serverId = Long.toString(pref.loadLastServerId());
            // mg element
            long milisecondTs = NDateTimeUtils.GetCurrentDateTime();
            // Milliseconds are converted to seconds rounded to the nearest value: 1499 ms gives 1
            // and 1500 ms gives 2. signParams uses the same rounding.
            long secondTs = Math.round(milisecondTs / 1000.0);
            String timStamp = String.valueOf(secondTs);
            // May be null, in which case String.format writes "null" into the advid field.
            String advId = pref.loadAdvertisingId();

            // The arguments follow the template's field order exactly; reordering them would
            // mislabel the fields sent to the server.
            header = String.format(KVersionHeaderTemplate,
                    MgVersionName,
                    MgVersionCode,
                    productId,
                    versionName,
                    versionCode,
                    localization,
                    deviceModel,
                    deviceManufacturer,
                    deviceBrand,
                    deviceProduct,
                    osVersion,
                    osVersionId,
                    userId,
                    serverId,
                    timStamp,
                    advId
            );

        } catch (Exception e) {
            NLog.e(KTag, "Failed to extract version from manifest.", e);
        }
        return header;
    }

    /**
     * Rebuilt for every request, so the timestamp and the stored user and server ids are current
     * at send time. The same constructed string is set both as MGSDK-Version and as Authorization.
     */
    private Headers getheaders() {
        String versionId = constructVersionHeader();
        Headers.Builder headerBuilder = new Headers.Builder()
                .add(KContentTypeHeader, KContentTypeValue)
                .add(KVersionHeaderName, versionId)
                .add(KCacheControl, "no-cache")
                .add(KAuthorizationHeaderName, versionId);
        return headerBuilder.build();
    }

    /**
     * Returns a fresh client per request with the general timeouts from Constants, in
     * milliseconds. Setting cache(null) turns off OkHttp's response cache for this client.
     */
    private OkHttpClient getClient() {
        NLog.d(KTag, "set connection timeout: " + 15 * 1000 + "ms");
        return mOkHttpClient.newBuilder()
                .connectTimeout(Constants.KMgHttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(Constants.KMgHttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(Constants.KMgHttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }


    // longer timeouts for billing requests
    private OkHttpClient getBillingClient() {
        NLog.d(KTag, "set connection timeout: " + 15 * 1000 + "ms");
        // Uses the topup connect and read timeouts, but keeps the general write timeout.
        return mOkHttpClient.newBuilder()
                .connectTimeout(Constants.KMgTopupHttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(Constants.KMgTopupHttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(Constants.KMgHttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }

    /**
     * Overload without a parameter map, used by okHttpGet, whose parameters are already in the
     * URL.
     */
    private Call okHttp(final HttpMethod aMethod, final String aUrl, String aLastUpdate, Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener) {
        return okHttp(aMethod, aUrl, null, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    /**
     * Builds the request, picks a client, enqueues the call, and returns it so callers can cancel
     * it. Returns null if building fails. aLastUpdate and aAdditionalAuthorizationParam are
     * accepted but not read here.
     */
    private Call okHttp(final HttpMethod aMethod, final String aUrl, Map<String, String> aParams, String aLastUpdate, Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener) {
        final OkHttpClient client;
        Call call;
        try {
            Request.Builder req = new Request.Builder();
            // For POST, each map entry is copied into the form body in insertion order. Without
            // this branch the builder stays a GET with no body.
            if (aMethod == HttpMethod.POST) { //post
                FormBody.Builder formBody = new FormBody.Builder();
                // POST requires a non-null map; a null map throws here. That lands in the outer
                // catch, which reports -1 synchronously and returns null.
                for (Map.Entry<String, String> param : aParams.entrySet()) {
                    // Only parameter names are logged, not their values.
                    NLog.d(KTag, "params: " + param.getKey());
                    formBody.add(param.getKey(), param.getValue());
                }
                req.post(formBody.build());
            }//default get
            // Request.Builder.url throws IllegalArgumentException for an unparsable URL; the outer
            // catch then reports -1.
            req.url(aUrl);
            req.headers(getheaders());
            //force no cache
            req.cacheControl(CacheControl.FORCE_NETWORK);
            Request request = req.build();
            // Captured before enqueueing so both callbacks can log the total round-trip time.
            final long startTime = System.currentTimeMillis(); // fetch start time
            // Compares references, not text. Billing timeouts apply only when the caller passes
            // this very field object, which postExpressTopupRequestPckg does; every other request,
            // including other billing endpoints, gets getClient.
            if (aUrl == KExpressTopupRequestUrl)
            {
                client = getBillingClient();
            }
            else {
                client = getClient();
            }
            call = client.newCall(request);
            // enqueue returns at once; OkHttp runs the call and both callbacks on its dispatcher
            // threads, not on the caller's thread.
            call.enqueue(new Callback() {

                // Created per call on the main looper so every listener invocation from these
                // callbacks runs on the UI thread.
                final Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onFailure(Call call, final IOException e) {
                    long endTime = System.currentTimeMillis();
                    NLog.d(KTag, "response time: " + (endTime - startTime));
                    NLog.d(KTag, "onFailure: " + aUrl);
                    NLog.d(KTag, "IOException: " + e.toString());
                    e.printStackTrace();
                    if(aListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                aListener.OnOkComplete(-1,new byte[1]);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    long endTime = System.currentTimeMillis(); // fetch end time
                    NLog.d(KTag, "response time: " + (endTime - startTime));
                    NLog.d(KTag, "onResponse: " + aUrl);
                    NLog.d(KTag, "statusCode: " + response.code());
                    NLog.d(KTag, "isSuccessful: " + response.isSuccessful());
                    NLog.d(KTag, "message: " + response.message());
                    NLog.d(KTag, "header: ");
                    // Logs each response header name with its list of values.
                    for (final Map.Entry<String, List<String>> it : response.headers().toMultimap().entrySet()) {
                        NLog.d(KTag, "  " + it.getKey() + "=" + it.getValue().toString());
                    }
                    if (aListener != null) {
                        try {
                            final int code = response.code();
                            // Reads the whole body into memory on the background thread before
                            // posting, because the body cannot be read later on the main thread
                            // once it has been consumed.
                            final byte[] data = response.body().source().readByteArray(); //get response
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If the listener throws here, it is called a second time
                                        // with -1. A listener must therefore cope with being
                                        // invoked twice for one response.
                                        aListener.OnOkComplete(code, data);
                                    }catch (Exception e) {
                                        NLog.d(KTag, "Exception1: " + e.getMessage());
                                        aListener.OnOkComplete(-1,new byte[1]);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            NLog.d(KTag, "Exception2: " + e.getMessage());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    aListener.OnOkComplete(-1, new byte[1]);
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            NLog.d(KTag, "okHttpGet Exception: " + aUrl);
            NLog.d(KTag, "Exception: " + e.toString());
            e.printStackTrace();
            call = null;
            if (aListener != null) {
                aListener.OnOkComplete(-1, new byte[1]);
            }
        }
        return call;
    }

    /**
     * No parameters; used for plain fetches such as getImageRequestPckg.
     */
    private Call okHttpGet(String aUrl, final MOkHttpListener aListener) {
        return okHttpGet(aUrl, null, aListener);
    }

    private Call okHttpGet(String aUrl, Map<String, String> aParams, final MOkHttpListener aListener) {
        return okHttpGet(aUrl, aParams, null, null, aListener);
    }

    /**
     * A non-null map is appended as "?" plus the encoded pairs. For example, {"a":"1 2"} gives
     * "url?a=1+2&", since URLEncoder turns a space into "+" and every pair ends with "&".
     */
    private Call okHttpGet(String aUrl, Map<String, String> aParams, String aLastUpdate, Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener) {
        if (aParams != null) {
            aUrl = String.format("%s?%s", aUrl, processGetParams(aParams));
        }
        NLog.d(KTag, "okHttpGet: " + aUrl);
        return okHttp(HttpMethod.GET, aUrl, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    private Call okHttpPost(String aUrl, Map<String, String> aParams, final MOkHttpListener aListener)
    {
        return okHttpPost(aUrl, aParams, null, null, aListener);
    }

    /**
     * Passes the map to okHttp, which puts it in the form body; the URL is sent unchanged.
     */
    private Call okHttpPost(String aUrl, Map<String, String> aParams, String aLastUpdate, Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener)
    {
        NLog.d(KTag, "okHttpPost: " + aUrl);
        return okHttp(HttpMethod.POST, aUrl, aParams, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    /**
     * Appends "?" and the encoded parameters to aUrl, so the base must carry no query of its own.
     * The signature inside the URL is fixed when the URL is built.
     */
    private String getSignedUrl(String aUrl, LinkedHashMap<String, String> aParamList) {
        aUrl += "?" + processGetParams(aParamList);
        return aUrl;
    }

    /**
     * Keys are written as given, values are UTF-8 URL-encoded, and entries with an empty key are
     * skipped. Each pair ends with "&", so a non-empty result always has a trailing ampersand. A
     * null map yields an empty result.
     */
    private String processGetParams(Map<String, String> aParamList) {
        String iParams = "";
        if (aParamList != null) {
            for (Map.Entry<String, String> entry : aParamList.entrySet()) {
                try {
                    String key = entry.getKey();
                    if (!"".equals(key)) {
                        String val = entry.getValue();
                        if (val == null) // null values are sent as the literal "null"
                        {
                            val = "null";
                        }
                        iParams += String.format("%s=%s&", key, URLEncoder.encode(val, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException ex) {
                }
            }
            return iParams;
        }
        return iParams;
    }

    /**
     * Mutates the given map and returns that same map. The signed text is all values concatenated
     * in insertion order, then the advertising id if present, then the timestamp in seconds, then
     * the app secret. For example, {"token":"t"} with advertising id "a", timestamp 100 and secret
     * "s" signs "ta100s". Keys are not signed. The server can only verify the signature if callers
     * add every parameter before this call and keep the order.
     */
    private static LinkedHashMap<String, String> signParams(Context aContext, LinkedHashMap<String, String> aParams) {
        if(aParams != null) {
            LinkedHashMap<String, String> mapPtr = aParams;

            long milisecondTs = NDateTimeUtils.GetCurrentDateTime();
            long secondTs = Math.round(milisecondTs / 1000.0);
            String timStamp = String.valueOf(secondTs);
            String plainText = "";

            // A null value is concatenated as "null", which matches what processGetParams sends
            // for it in query strings.
            for (Map.Entry<String, String> entry : mapPtr.entrySet()) {
                plainText += entry.getValue();
            }

            String advId = SharedPreferencesManager.getInstance(aContext).loadAdvertisingId();
            // advert_id is added to the map, and signed, only when stored and non-empty. It is
            // inserted before app_id, timestamp and sign.
            if (advId != null && !advId.isEmpty()) {
                mapPtr.put("advert_id", advId);
                plainText += advId;
            }

            plainText += timStamp;
            plainText += ManifestData.getAppSecret(aContext);
            // app_id is sent but not included in the signed text, and the timestamp is signed by
            // value only.
            mapPtr.put("app_id", ManifestData.getAppId(aContext));
            mapPtr.put("timestamp", timStamp);
            String sign = NCryptoUtils.Md5(plainText);
            mapPtr.put("sign", sign);
            return (mapPtr);
        }else{
            return null;
        }
    }

    /**
     * Signs the session token alone and posts it to the token authentication endpoint.
     */
    public Call postMgTokenAuthenticationRequestPckg(String aMgToken, final MOkHttpListener aListener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aMgToken);
        params = signParams(mContext, params);
        NLog.d(KTag, "postReadCount: " + KMgTokenAuthenticationUrl);
        return okHttpPost(KMgTokenAuthenticationUrl, params, aListener);
    }

    /**
     * Username and password travel in the POST form body and are part of the signed value string.
     */
    public Call postMgAuthenticationRequestPckg(String aUsername, String aPassword, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", aUsername);
        params.put("password", aPassword);
        params = signParams(mContext, params);
        return okHttpPost(KMgAuthenticationUrl, params, aListener);
    }

    /**
     * Same shape as the other access-token logins; ref_product identifies the game by manifest
     * product id.
     */
    public Call postFbAuthenticationRequestPckg(String aAccessToken, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params = signParams(mContext, params);
        return okHttpPost(KFbAuthenticationUrl, params, aListener);
    }

    public Call postGpAuthenticationRequestPckg(String aAccessToken, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params = signParams(mContext, params);
        return okHttpPost(KGpAuthenticationUrl, params, aListener);
    }

    public Call postLineAuthenticationRequestPckg(String aAccessToken, final MOkHttpListener aListener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params = signParams(mContext, params);
        return okHttpPost(KLineAuthenticationUrl, params, aListener);
    }

    public Call postRegistrationRequestPckg(String aUsername, String aPassword, String aEmail, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", aUsername);
        params.put("password", aPassword);
        params.put("email", aEmail);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params = signParams(mContext, params);
        return okHttpPost(KRegistrationUrl, params, aListener);
    }

    public Call postServerListRequestPckg(String aToken, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KServerListUrl, params, aListener);
    }

    /**
     * char_name is sent only when non-null; the other values are always added, so their position
     * in the signed text is fixed.
     */
    public Call postServerSelectionRequestPckg(long aServerId, String aCharId, String aCharName, long aLevel, String aToken, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("server_id", String.valueOf(aServerId));
        params.put("char_id", aCharId);
        if (aCharName != null) {
            params.put("char_name", aCharName);
        }
        params.put("char_level", String.valueOf(aLevel));
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KServerSelectionUrl, params, aListener);
    }

    /**
     * The version sent is the host game's version code from NAppUtils, not the SDK's KVersionCode.
     */
    public Call postClientUpdateCheckRequestPckg(final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("platform", String.valueOf(1));
        params.put("version", String.valueOf(NAppUtils.GetVersionCode(mContext)));
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params = signParams(mContext, params);
        return okHttpPost(KClientUpdateCheckUrl, params, aListener);
    }

    /**
     * Secret question id and answer are included only when non-null, so the signed text changes
     * with which ones are present.
     */
    public Call postPasswordResetRequestPckg(String aEmail, String aSecretQuestionId, String aAnswer, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("email", aEmail);
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        if (aSecretQuestionId != null) {
            params.put("question_id", aSecretQuestionId);
        }
        if (aAnswer != null) {
            params.put("question_answer", aAnswer);
        }
        params = signParams(mContext, params);
        return okHttpPost(KPasswordResetRequestUrl, params, aListener);
    }

    /**
     * The IP address, SKU, extra params and both analytics values are added only when non-null.
     * aValue is sent as rate_id. This request uses the general client timeouts.
     */
    public Call postTopupInitiationRequestPckg(long aServerId, short aPaymentChannelId, String aToken, int aValue, String aSku, String aOtherParam, final MOkHttpListener aListener)
    {
        String ipAddr = NNetUtils.GetIpAddress();
        String analyticsAuth = RaltatecAndroidSdk.getEvents().getAnalyticsAuthHeader();
        String analyticsUser = RaltatecAndroidSdk.getEvents().getAnalyticsUserParameter();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("server_id", String.valueOf(aServerId));
        params.put("channel_id", String.valueOf(aPaymentChannelId));
        params.put("token", aToken);
        if(ipAddr!=null){
            params.put("ip_address", ipAddr);
        }
        params.put("rate_id", String.valueOf(aValue));
        if(aSku!=null){
            params.put("sku", aSku);
        }
        if(aOtherParam!=null){
            params.put("params", aOtherParam);
        }
        if ( analyticsAuth != null)
        {
            params.put("analytics_auth", analyticsAuth);
        }
        if ( analyticsUser != null)
        {
            params.put("analytics_user", analyticsUser);
        }
        params = signParams(mContext, params);
        return okHttpPost(KTopupInitiationRequestUrl, params, aListener);
    }

    /**
     * The only request that okHttp sends through getBillingClient, because it passes the
     * KExpressTopupRequestUrl field itself.
     */
    public Call postExpressTopupRequestPckg(String aTxnId, String aReference, String aToken, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("txn_id", aTxnId);
        if (aReference != null) {
            params.put("reference", aReference);
        }
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KExpressTopupRequestUrl, params, aListener);
    }

    /**
     * A channel id of 0 leaves channel_id out entirely; SKU and extra params are likewise
     * optional.
     */
    public Call getBillingRates(short aPaymentChannelId, String aToken, String aSku, String aOtherParam, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        if (aPaymentChannelId != 0) {
            params.put("channel_id", String.valueOf(aPaymentChannelId));
        }
        params.put("token", aToken);
        if(aSku!=null){
            params.put("sku", aSku);
        }
        if(aOtherParam!=null){
            params.put("params", aOtherParam);
        }
        params = signParams(mContext, params);

        return okHttpPost(KBillingRatesRequestUrl, params, aListener);
    }

    /**
     * Builds a URL for a web page and sends no request. The signed parameters, including the
     * token, end up in the query string.
     */
    public String getUserProfileWebUrl(SupportedPlatforms.Platform platform, String token)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", platform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", token);
        params = signParams(mContext, params);

        return getSignedUrl(KMgMemberProfileUrl, params);
    }

    public String getContactSupportWebUrl(SupportedPlatforms.Platform platform, String token)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", platform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", token);
        params = signParams(mContext, params);

        return getSignedUrl(KMgContactSupportUrl, params);
    }

    public String getTopupHistoryWebUrl(SupportedPlatforms.Platform platform, String token)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", platform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", token);
        params = signParams(mContext, params);

        return getSignedUrl(KMgTopupHistoryUrl, params);
    }

    /**
     * Despite its name, this method posts a request and returns the Call. Product id comes from
     * aContext while signing uses mContext. char_level and amount are sent only when positive.
     */
    public Call getTopupOtherWebUrl(Context aContext, SupportedPlatforms.Platform platform, long aServerId, String aToken, String aSku, String aOtherParam, int amount, int charLevel, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", platform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(aContext)));
        params.put("server_id", String.valueOf(aServerId));
        params.put("token", aToken);
        if(charLevel > 0)
        {
            params.put("char_level", String.valueOf(charLevel));
        }
        if(amount > 0)
        {
            params.put("amount", String.valueOf(amount));
        }
        if(aSku!=null){
            params.put("sku", aSku);
        }
        if(aOtherParam!=null){
            params.put("params", aOtherParam);
        }
        params = signParams(mContext, params);

        return okHttpPost(KTopupOtherWebUrl, params, aListener);
    }

    public Call postUpdateCredentialsRequestPckg(String aUsername, String aPassword, String aEmail, String aToken, final MOkHttpListener aListener)
    {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", aUsername);
        params.put("password", aPassword);
        params.put("email", aEmail);
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KUpdateCredentialsUrl, params, aListener);
    }

    /**
     * Shares the update-credentials endpoint but sends no password and adds change_password as the
     * text "false".
     */
    public Call postUpdateLineCredentialsRequestPckg(String aUsername, String aEmail, String aToken, final MOkHttpListener aListener)
    {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", aUsername);
        params.put("email", aEmail);
        params.put("token", aToken);
        params.put("change_password", String.valueOf(false));
        params = signParams(mContext, params);
        return okHttpPost(KUpdateCredentialsUrl, params, aListener);
    }

    /**
     * Sends no parameters of its own; the signature covers only the advertising id, timestamp and
     * secret.
     */
    public Call postSecretQuestionPckg(final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params = signParams(mContext, params);
        return okHttpPost(KGetSecretQuestionUrl, params, aListener);
    }

    /**
     * From criterias, only the "level" entry (sent as criteria) and the "description" entry are
     * read; other keys are ignored. market is added only when non-empty, and server_id is always
     * added last before signing.
     */
    public Call postSupportedChannelsPckg(SupportedPlatforms.Platform platform, long aServerId, String aToken, String aSku, String aOtherParam, int amount, String market, Map<String, String> criterias, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", platform.getKey());
        params.put("platform", "android");
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        if (amount > 0)
        {
            params.put("amount", String.valueOf(amount));
        }
        if(criterias != null && criterias.size() > 0)
        {
            String criteria = criterias.get("level");
            String description = criterias.get("description");
            if(criteria != null)
            {
                params.put("criteria", criteria);
            }
            if (description != null)
            {
                params.put("description", description);
            }
        }
        params.put("token", aToken);
        if(aSku!=null){
            params.put("sku", aSku);
        }
        if(aOtherParam!=null){
            params.put("params", aOtherParam);
        }
        if(market != null && market.length() > 0){
            params.put("market", market);
        }
        params.put("server_id", String.valueOf(aServerId));
        params = signParams(mContext, params);
        return okHttpPost(KMgFetchSupportedChannelUrl, params, aListener);
    }

    /**
     * Sent as GET, so the signed parameters, including both tokens, go in the query string.
     */
    public Call getBindFacebookRequestPckg(String aAccessToken, String aToken, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpGet(KMgBindFacebookUrl, params, aListener);
    }

    public Call getBindFbAccountKitRequestPckg(String aAuthorizationCode, String aMethod, String aToken, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("authorization_code", aAuthorizationCode);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("method", aMethod);
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpGet(KMgBindAccountKitUrl, params, aListener);
    }

    public Call postLoginAccountKitRequestPckg(String aAuthorizationCode, String aMethod, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("authorization_code", aAuthorizationCode);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("method", aMethod);
        params = signParams(mContext, params);
        return okHttpPost(KAkAuthenticationUrl, params, aListener);
    }

    public Call postSupportedDialingCodePckg(String aToken, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KSupportedDialingCodeRequestUrl, params, aListener);
    }

    public Call postCashOutOperatorPckg(String aToken, String aDialingCode, String aPhoneNumber, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("dialing_code", aDialingCode);
        params.put("phone", aPhoneNumber);
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KCashOutOperatorRequestUrl, params, aListener);
    }

    /**
     * Posts to the cash-out operator endpoint with sku in place of dialing code and phone.
     */
    public Call postCheckCashOutRatePckg(String aToken, String aSku, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("sku", aSku);
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KCashOutOperatorRequestUrl, params, aListener);
    }

    /**
     * The IP address is optional; every other field is always added, so the signed order stays
     * fixed.
     */
    public Call postExecuteCashOutRequestPckg(long aServerId, String aToken, String aDialingCode, String aPhoneNumber, String aTransactionId, String aSku, final MOkHttpListener aListener)
    {
        String ipAddr = NNetUtils.GetIpAddress();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("server_id", String.valueOf(aServerId));
        params.put("token", aToken);
        if(ipAddr!=null){
            params.put("ip_address", ipAddr);
        }
        params.put("dialing_code", aDialingCode);
        params.put("phone", aPhoneNumber);
        params.put("dev_txn_id", aTransactionId);
        params.put("sku", aSku);
        params = signParams(mContext, params);
        return okHttpPost(KExecuteCashOutRequestUrl, params, aListener);
    }

    /**
     * char_id and serial_number are sent only when non-empty; the promo code is sent as
     * inviter_id.
     */
    public Call postRegisterAppInviteEventRequestPckg(String aServerId, String aCharId, String aPromoCode, String aToken, String aSerialNumber, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", aServerId);
        if(aCharId != null && ! aCharId.isEmpty())
        {
            params.put("char_id", aCharId);
        }
        params.put("inviter_id", aPromoCode);
        if(aSerialNumber != null && ! aSerialNumber.isEmpty()) {
            params.put("serial_number", aSerialNumber);
        }
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params = signParams(mContext, params);
        return okHttpPost(KMgAppInvitesExecuteUrl, params, aListener);
    }

    /**
     * aServerId is unboxed by Long.toString, so a null value throws before any request is built.
     */
    public Call postAppInviteDataRequestPckg(Long aServerId, String aCharId, String aToken, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", Long.toString(aServerId));
        if(aCharId != null && ! aCharId.isEmpty())
        {
            params.put("char_id", aCharId);
        }
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params = signParams(mContext, params);
        return okHttpPost(KMgAppInvitesInitUrl, params, aListener);
    }

    /**
     * Campaign and source fall back to "organic" when null or empty, and device fields are omitted
     * when empty. A null osVersionName is sent as the text "null" through String.valueOf.
     */
    public Call postMgInstallDataRequestPckg(String installCampaign, String installSource, String deviceModel,
                                             String deviceManufacturer, String deviceBrand, String deviceProduct,
                                             int osVersionCode, String osVersionName, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if(installCampaign != null && ! installCampaign.isEmpty()) {
            params.put("ref_campaign", installCampaign);
        }else{
            params.put("ref_campaign", "organic");
        }
        if(installSource != null && ! installSource.isEmpty()) {
            params.put("ref_source", installSource);
        }else{
            params.put("ref_source", "organic");
        }
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        if(deviceModel != null && ! deviceModel.isEmpty()) {
            params.put("device_model", deviceModel);
        }
        if(deviceManufacturer != null && ! deviceManufacturer.isEmpty()) {
            params.put("device_manufacturer", deviceManufacturer);
        }
        if(deviceBrand != null && ! deviceBrand.isEmpty()) {
            params.put("device_brand", deviceBrand);
        }
        if(deviceProduct != null && ! deviceProduct.isEmpty()) {
            params.put("device_product", deviceProduct);
        }
        params.put("os_version_code", String.valueOf(osVersionCode));
        params.put("os_version_name", String.valueOf(osVersionName));
        params = signParams(mContext, params);
        return okHttpPost(KMgInstallGameRequestUrl, params, aListener);
    }

    /**
     * Sends only the product id, signed.
     */
    public Call postMgInitializationRequestPckg(final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params = signParams(mContext, params);
        return okHttpPost(KMgInitSdkRequestUrl, params, aListener);
    }

    /**
     * params is included only when non-empty; the reward type is always sent as type.
     */
    public Call postNotifyRewardRequestPckg(long aServerId, String aCharId, String aToken, String aRewardType, String aParams, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", Long.toString(aServerId));
        if(aCharId != null && ! aCharId.isEmpty())
        {
            params.put("char_id", aCharId);
        }
        if(aParams != null && ! aParams.isEmpty()) {
            params.put("params", aParams);
        }
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("type", aRewardType);
        params = signParams(mContext, params);
        return okHttpPost(KMgNotifyRewardRequestUrl, params, aListener);
    }

    /**
     * Same fields as postNotifyRewardRequestPckg except params, sent to the check endpoint.
     */
    public Call postCheckRewardAvailableRequestPckg(long aServerId, String aCharId, String aToken, String aRewardType, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", Long.toString(aServerId));
        if(aCharId != null && ! aCharId.isEmpty())
        {
            params.put("char_id", aCharId);
        }
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("type", aRewardType);
        params = signParams(mContext, params);
        return okHttpPost(KMgCheckRewardAvailableRequestUrl, params, aListener);
    }

    /**
     * Adds reward_id to the fields of the check request, sent to the success endpoint.
     */
    public Call postNotifyRewardSuccessRequestPckg(long aServerId, String aCharId, String aToken, String aRewardType, String aRewardId, final MOkHttpListener aListener)
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", Long.toString(aServerId));
        if(aCharId != null && ! aCharId.isEmpty())
        {
            params.put("char_id", aCharId);
        }
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("type", aRewardType);
        params.put("reward_id", aRewardId);
        params = signParams(mContext, params);
        return okHttpPost(KMgNotifyRewardSuccessRequestUrl, params, aListener);
    }

    /**
     * Fetches an arbitrary absolute URL with the SDK headers but no signed parameters, and returns
     * the raw body bytes to the listener.
     */
    public Call getImageRequestPckg(String aUrl, final MOkHttpListener aListener)
    {
        return okHttpGet(aUrl, aListener);
    }

    /**
     * Builds the EULA page URL without a user token; only site and product id are signed.
     */
    public String getEULAWebUrl(SupportedPlatforms.Platform platform) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", platform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params = signParams(mContext, params);

        return getSignedUrl(KMgEULAUrl, params);
    }

}
