/*
 * Uploads the tracker's rotated log files as one JSON array over HTTP and reports the result to an
 * MJsonLogFileSenderObserver. execute first takes a static one-permit semaphore shared by every
 * instance. A JFileCombiner then joins, with commas, the files named by the base filename plus a
 * dot and digits. The combiner callback wraps the bytes in brackets, and doExecute posts them
 * asynchronously with an Authorization header. Each path that reports to the observer after the
 * permit is taken also releases it, so the next execute can proceed.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.Connectivity;
import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.JFileCombiner;
import id.co.raltatec.android.file.MFileCombinerObserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JJsonLogFileSender {

    /**
     * Static, so sends from all instances are serialized; it is released only by the completion
     * paths below.
     */
    private static Semaphore mMutex = new Semaphore(1);

    private final String mUrl;
    private int mAppId;

    private String mAppName;
    private String mLocaleId;
    private String mUserId;
    /**
     * Default to empty so the header carries empty advid and dvid values instead of the text null.
     */
    private String mAdvertId = "";
    private String mDeviceId = "";
    private Context mContext;
    private String mLogBaseFilename;
    private MJsonLogFileSenderObserver mObserver;
    private JFileCombiner mFileCombiner;

    /**
     * True while a request is in flight; a combiner result that arrives then is not sent.
     */
    private boolean mSendingLog = false;
    /**
     * When empty, each send builds a fresh generated authorization value.
     */
    private String mAuth = "";
    private String mExtraAuth = "";
    /**
     * Session fields come from the latest execute and go into the new and sid header fields.
     */
    private byte mSessionStatus;
    private long mSessionId;

    public JJsonLogFileSender(Context aContext, String aLogBaseFilename, String aUrl, MJsonLogFileSenderObserver aObserver) {
        mContext = aContext;
        mLogBaseFilename = aLogBaseFilename;
        mUrl = aUrl;
        mObserver = aObserver;
    }

    /**
     * Called by JFileCombiner with the joined bytes; a non-KErrNone error is passed on as is, and
     * null or empty content becomes KErrNotFound.
     */
    private MFileCombinerObserver mFileCombinerObserver = new MFileCombinerObserver() {
        @Override
        public void onComplete(final JFileCombiner aTraveller, TError aError, byte[] aBytes) {

            if (aError != TError.KErrNone) {
                if (mObserver != null) {
                    NLog.d("JJsonLogFileSender","Something is wrong - aError: " + aError.Number());
                    mObserver.onComplete(JJsonLogFileSender.this, aError);
                }
                mMutex.release();
            }
            else if (aBytes == null) {
                NLog.d("JJsonLogFileSender","Null bytes content found");
                if (mObserver != null)
                    mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
                mMutex.release();
            }
            else if (aBytes.length == 0) {
                NLog.d("JJsonLogFileSender","Zero bytes content found");
                if (mObserver != null)
                    mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
                mMutex.release();
            }
            else if (!mSendingLog) {
                try {
                    String result = new String(aBytes);
                    // For example, combined bytes {"a":1},{"b":2} become the body
                    // [{"a":1},{"b":2}], a JSON array of the events.
                    String content = String.format("[%s]", result);

                    NLog.d("JJsonLogFileSender", "Combining complete. Sending with content: " + content);

                    // Set before the request starts and cleared in mCallback.onResponse or onFailure.
                    mSendingLog = true;
                    doExecute(content);

                } catch (OutOfMemoryError e) {
                    NLog.d("JJsonLogFileSender", "OutOfMemoryError raised");
                    if (mObserver != null)
                        mObserver.onComplete(JJsonLogFileSender.this, TError.KErrGeneral);
                    mMutex.release();
                }
            }
        }
    };

    /**
     * Runs on an OkHttp thread; every branch ends by notifying the observer and releasing the
     * permit.
     */
    final Callback mCallback = new Callback() {

        @Override
        public void onResponse(Call call, final Response response) throws IOException {

            // Cleared on a response, as onFailure does, so later combined results are sent.
            mSendingLog = false;

            InputStream ins = response.body().byteStream();
            // Lines are concatenated without their line breaks, so the body text is the response
            // with its newlines removed.
            BufferedReader in = new BufferedReader(new InputStreamReader(ins));
            StringBuilder bodyBuilder = new StringBuilder();
            String inputLine;

            // A read timeout or a dropped connection while reading the body is a failed send.
            try {
                while ((inputLine = in.readLine()) != null) {
                    bodyBuilder.append(inputLine);
                }
            } catch (IOException e) {
                // onFailure reports KErrGeneral and releases the permit; the finally block still
                // closes the response.
                onFailure(call, e);
                return;
            } finally {
                response.close();
            }
            String body = bodyBuilder.toString();

            NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - response.code(): " + response.code());

            // An empty body reports nothing found and releases the lock.
            if (body.isEmpty()) {
                NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - response.body is empty");
                if (mObserver != null)
                    mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
                mMutex.release();
                return;
            }

            NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - aResponse.Content(): " + body);
            NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - aResponse.Content().length: " + body.length());

            Gson gson = new Gson();
            int error = 0;

            try {
                // Only whether the body parses into BaseResponse matters; its fields are not read
                // here.
                BaseResponse br = gson.fromJson(body,BaseResponse.class);
                // Malformed JSON throws and reports KErrCorrupt; a null parse result or an error
                // status reports KErrNotFound; anything else ends in KErrNone.
                if(br == null || !response.isSuccessful()) {
                    NLog.d("JJsonLogFileSender", "exception occurs because of the resulting gson object is null.");
                    if (mObserver != null)
                        mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
                    mMutex.release();
                    return;
                }
            } catch (JsonSyntaxException e) {
                NLog.d("JJsonLogFileSender", "exception occurs because of: " + e.getMessage());
                if (mObserver != null)
                    mObserver.onComplete(JJsonLogFileSender.this, TError.KErrCorrupt);
                mMutex.release();
                return;
            }

            NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - error code: " + error);
            if (mObserver != null)
                mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNone);
            mMutex.release();

        }

        @Override
        public void onFailure(Call call, IOException e) {
            NLog.d("JJsonLogFileSender", "onFailure is called");
            NLog.d("JJsonLogFileSender", "IOException: " + e.toString());
            mSendingLog = false;
            if (mObserver != null)
                mObserver.onComplete(JJsonLogFileSender.this, TError.KErrGeneral);
            mMutex.release();
        }

    };


    private void doExecute(final String aContent) {

        NLog.d("JJsonLogFileSender", "doExecute");

        try {
            Request.Builder req;

            req = new Request.Builder();
            req.cacheControl(new CacheControl.Builder().noCache().build());
            req.url(mUrl);
            // The JSON array is sent as UTF-8 bytes under a form-urlencoded media type, not as
            // form fields.
            req.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), aContent.getBytes("UTF-8")));

            String authorization;

            // A value given through setAuth takes precedence over the generated one.
            if (mAuth.isEmpty()) {
                authorization = generateAuthorizationValue();
            } else {
                authorization = mAuth;
            }

            NLog.d("JJsonLogFileSender", "Combining complete. Sending with authorization header");

            Headers.Builder headersBuilder = new Headers.Builder();
            headersBuilder.add("Authorization", authorization);
            req.headers(headersBuilder.build());


            // A new client is built per send, with a 1500 ms connect timeout and 5000 ms read and
            // write timeouts; a timeout ends in onFailure.
            OkHttpClient okHttp = new OkHttpClient().newBuilder()
                    .connectTimeout(1500, TimeUnit.MILLISECONDS)
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .writeTimeout(5000, TimeUnit.MILLISECONDS)
                    .build();

            Call call = okHttp.newCall(req.build());
            // enqueue returns at once, and the permit stays held until mCallback finishes.
            call.enqueue(mCallback);

        } catch (Exception | OutOfMemoryError e) {
            NLog.d("JJsonLogFileSender", "Exception: " + e.getMessage());
            mSendingLog = false;
            if (mObserver != null)
                mObserver.onComplete(JJsonLogFileSender.this, TError.KErrGeneral);
            mMutex.release();
        }
    }

    /**
     * Concatenates the fields in order, with numbers in decimal and a fixed suffix, and hashes the
     * result with NCryptoUtils.Md5.
     */
    private static String generateSignature(String aPackageName, String aAppName, int aVersionCode, String aDeviceId, String aAndroidId, String aOSVersion, long aUnixTime) {
        String concat = String.format("%s%s%d%s%s%s%dSIGNATURE_SALT_PLACEHOLDER", aPackageName, aAppName, aVersionCode, aDeviceId, aAndroidId, aOSVersion, aUnixTime);
        return NCryptoUtils.Md5(concat);
    }

    private String generateAuthorizationValue() {
        String aid = NAppUtils.GetPackageName(mContext);
        int ver = NAppUtils.GetVersionCode(mContext);
        String did = NAppUtils.GetDeviceModel();
        String duid = NAppUtils.GetAndroidId(mContext);
        String osv = String.valueOf(NAppUtils.GetOsVersion());
        // The same timestamp goes into the signature and into the tim field, so the two match.
        long tim = NDateTimeUtils.GetCurrentDateTime();

        String key = generateSignature(aid, mAppName, ver, did, duid, osv, tim);

        String con = Connectivity.getNetworkClass(mContext);

        String authorization = "";

        try {
            // Builds semicolon-separated key=value pairs ending with mExtraAuth, then URL-encodes
            // the whole string as UTF-8, so for example each ; becomes %3B. A null key is written
            // as the text null.
            authorization = URLEncoder.encode(String.format("aid=%d;app=%s;icu=%s;ver=%d;did=%s;uid=%s;osv=android:%s;advid=%s;dvid=%s;new=%d;sid=%d;tim=%d;key=%s;net=%s;%s",
                            mAppId, mAppName, mLocaleId, ver, did, mUserId, osv, mAdvertId, mDeviceId, mSessionStatus, mSessionId, tim,
                            (key == null ? "null" : key), con, mExtraAuth
                    )
                    , "UTF-8"
            );

        } catch (Exception e) {
            // On an encoding failure the header value stays empty.
            NLog.d("JJsonLogFileSender", "Exception raised when encoding authorization");
        }

        return authorization;
    }

    /**
     * May block the calling thread until an earlier send from any instance finishes; the session
     * values are stored before waiting.
     */
    public void execute(byte aSessionStatus, long aSessionId) {

        mSessionId = aSessionId;
        mSessionStatus = aSessionStatus;

        // Waits for the permit of a previous send.
        mMutex.acquireUninterruptibly();

        // The pattern matches the base name followed by a dot and digits, such as name.1 or
        // name.12, and the files are joined with commas.
        mFileCombiner = new JFileCombiner(mContext, mFileCombinerObserver, mLogBaseFilename + "[\\.][0-9]+", ",");
        mFileCombiner.execute();
    }

    /**
     * Null is stored as empty, which restores the generated authorization.
     */
    public void setAuth(String aAuth) {
        if (aAuth == null) {
            mAuth = "";
        }
        else {
            mAuth = aAuth;
        }
    }
}
