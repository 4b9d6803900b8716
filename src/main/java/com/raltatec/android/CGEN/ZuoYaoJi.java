/*
 * Starts a Cocos2d-x Lua game activity only after three runtime permissions are held and the main
 * expansion (OBB) file is present. onCreate shows an intro dialog on first launch or calls
 * checkPermission directly. checkPermission steps through phone state, write storage and read
 * storage one at a time, using request prompts, explanation dialogs, onRequestPermissionsResult
 * and the settings screen, and each answer re-enters it. Once all three are held, StartObb
 * compares versions stored in SharedPreferences and shows the downloader UI when the expansion
 * file is missing; otherwise it saves the file's path and calls StartActivityGame to set up push,
 * logging and the game's SDK helpers. Downloader callbacks drive the progress screen, and
 * lifecycle events and activity results are forwarded to RaltatecAndroidSdk.
 */
package com.raltatec.android.CGEN;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.model.SMember;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Implements IDownloaderClient so the expansion downloader service can report back to this
 * activity through onServiceConnected, onDownloadStateChanged and onDownloadProgress.
 */
public class ZuoYaoJi extends Cocos2dxActivity implements IDownloaderClient {
    // a handler use push some func to ui thread to execute
    public static Handler mainHandler = null;
    /**
     * Set to this activity in StartActivityGame, so it is still null while permissions or the
     * expansion download are pending.
     */
    public static Context context;

    public static final String TAG = "com.raltatec.android.CGEN";
    /**
     * Credentials passed to MiPushClient.registerPush in StartActivityGame.
     */
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    static {
        // Loads the native game library once, when the class is first initialised, before any
        // instance is created.
        System.loadLibrary("cocos2dlua");
    }

    /**
     * Per-permission progress flags, set when a permission is found held or granted.
     * checkPermission works on the first flag still false, so permissions are handled in the fixed
     * order phone state, write storage, read storage.
     */
    boolean phoneState= false ;
    boolean writeState = false;
    boolean readState = false;
    /**
     * Set once all permissions are held, so later checkPermission calls (for example from
     * onActivityResult) neither start nor restart the game a second time.
     */
    boolean isintoObb = false;
    /**
     * Stays true only if the first checkPermission pass found every permission already held. Any
     * pass through the request branch clears it, and the final all-granted pass then restarts the
     * game through AndroidUtils.RestartGame instead of calling StartObb.
     */
    boolean isFirstAllAllow = true;
    /**
     * Version of the main expansion file; used both to build the expected file name and to look up
     * the file's path.
     */
    private static final int mainVersionCode =24;
    /**
     * Exact byte size the main expansion file must have for expansionFilesDelivered to accept it.
     */
    private static final long fileLength = 154072589L;
    /**
     * When false, getObbFilePath returns an empty string and StartObb skips the expansion check
     * and starts the game directly.
     */
    private static final boolean obbDownloadFlag = true;
   /**
    * Assigned in onCreate; getObbFilePath and the SETTING button of the permission dialog both
    * rely on it.
    */
   public static Activity StActivity=null;

    /**
     * Record that a permission has already been requested once. If no rationale is shown on a
     * later pass, the system is taken to have stopped prompting, and the dialog sends the player
     * to the app settings page instead.
     */
    boolean permission_one = false;
    boolean permission_two = false;
    boolean permission_three = false;
    /**
     * Request codes for the permission prompts; onRequestPermissionsResult switches on the literal
     * values 11, 12 and 13, so these fields must keep those values.
     */
    static public int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 11;
    static public int MY_PERMISSIONS_REQUEST_WRITE_S_CONTACTS = 12;
    static public int MY_PERMISSIONS_REQUEST_READ_S_CONTACTS = 13;

    /**
     * Static lookup of the main expansion file path for callers that hold no instance; it takes
     * the first entry of the list APKExpansionSupport builds for version mainVersionCode with
     * patch version 0.
     */
    public static String getObbFilePath() {
        String  mainFilePath = "";
        if (!obbDownloadFlag) return mainFilePath;
        // Uses StActivity as the context, so this works only after onCreate has run.
        String[] fileName = APKExpansionSupport.getAPKExpansionFiles(StActivity,mainVersionCode,0);
        mainFilePath = fileName[0];
        Log.e("下载完成---", "mainFilePath ==== " + mainFilePath);
        return mainFilePath;
    }
    /**
     * Holds the permission dialog currently on screen; a non-null value keeps showPermissionDialog
     * from stacking a second copy.
     */
    AlertDialog.Builder builders = null;
    /**
     * Shows a non-cancelable explanation dialog for one permission. REFUSE simply re-runs
     * checkPermission, which comes back here while the permission is still missing. SETTING either
     * re-requests the permission with requestCode or, when isalwayRF says the system will no
     * longer prompt, opens the app's settings page.
     */
    public void showPermissionDialog(final String permission,final  int requestCode,final boolean isalwayRF){
        Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG + "showPermissionDialog isalwarRF:"+isalwayRF);
        if(null==builders) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.permission_request_title);
            builder.setCancelable(false);
            builder.setMessage(R.string.permission_request_content);
            builder.setNegativeButton("REFUSE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The guard is cleared before checkPermission re-enters, so the next pass can
                    // show a fresh dialog.
                    builders = null;
                    Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG + "showPermissionDialog 拒绝");
                    checkPermission();
                }
            });
            builder.setPositiveButton("SETTING", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builders = null;
                    if (isalwayRF) {
                        intentToSetting();
                    } else {
                        Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG + "showPermissionDialog 请求权限");
                        // The request code decides which case of
                        // onRequestPermissionsResult handles the answer.
                        ActivityCompat.requestPermissions(StActivity, new String[]{permission}, requestCode);
                    }
                    Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG + "showPermissionDialog 允许");
                }
            });
            builder.show();
            // Stored after show(), so the dialog counts as open until one of its buttons clears
            // the field.
            builders = builder;
        }
    }
    /**
     * First-launch notice shown from onCreate; only its OK button starts checkPermission, so
     * startup waits until the player taps it.
     */
    public void showFirstPermissionAllow(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.permission_first_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_first_content);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG + "first 权限提示 ");
                checkPermission();
            }
        });
        builder.show();
    }



    // 跳到设置界面
    public void intentToSetting(){
        // Opens this package's app details page; intentCode lets onActivityResult recognise the
        // return and run checkPermission again.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", PACKAGENAME, null);
        intent.setData(uri);
        startActivityForResult(intent,intentCode);
    }

    /**
     * Describes one expected expansion file: whether it is the main or the patch file, its version
     * and its exact size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
    /**
     * Only the main file is listed, so expansionFilesDelivered checks a single entry.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    mainVersionCode,
                    fileLength
            )
    };
    /**
     * Returns true only when every listed file exists under its expected name with the exact
     * expected size. The first missing or wrong-sized file returns false, and an empty list would
     * also give false because delivered is set only inside the loop.
     */
    boolean expansionFilesDelivered() {
        boolean delivered = false;
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this,
                    xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
            delivered = true;
        }
        return delivered;
    }
    public boolean islogin = false;
    public String username = "";
    public String uid = "";
    public String token = "";
    public String sessioid = "";

    /**
     * Whether the pause button currently means resume; the button flips it and every downloader
     * state change resets it.
     */
    private boolean mStatePaused;
    /**
     * Last downloader state shown, so setState rewrites the status text only when the state
     * actually changes.
     */
    private int mState;
    /**
     * Proxy to the downloader service, created in onServiceConnected; the download-screen buttons
     * call it, so they depend on that connection having been made.
     */
    private IDownloaderService mRemoteService;
    /**
     * Stays null unless initializeDownloadUI ran, which lets onStart and onStop skip connecting
     * and disconnecting when no download screen exists.
     */
    private IStub mDownloaderClientStub;
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private ProgressBar mPB;
    private View mDashboard;
    private View mCellMessage;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }
    /**
     * A paused download shows the resume label; a running one shows the pause label.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
                R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

   /**
    * Called from StartObb when the expansion file is missing. It creates and connects the
    * downloader client stub, replaces the view with the download layout, binds the widgets the
    * downloader callbacks update, and wires the pause, Wi-Fi settings and resume-over-cellular
    * buttons.
    */
   private   void initializeDownloadUI() {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
       if(null != mDownloaderClientStub){
           mDownloaderClientStub.connect(this);
           Log.e("mDownloaderClientStub", "start connect");
       }
       setContentView(R.layout.main);
        mPB = (ProgressBar) findViewById(R.id.progressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The service is asked for the opposite of the current state, and then the label
                // flips to match.
                if (mStatePaused) {
                    mRemoteService.requestContinueDownload();
                } else {
                    mRemoteService.requestPauseDownload();
                }
                setButtonPausedState(!mStatePaused);
            }
        });
        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);

        resumeOnCell.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Allows the download to continue over mobile data, resumes it and hides
                        // the prompt that asked for permission to do so.
                        mRemoteService.setDownloadFlags(
                                IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                        mRemoteService.requestContinueDownload();
                        mCellMessage.setVisibility(View.GONE);
                    }
                });

       // On top of the download screen, a non-cancelable dialog is shown whose only button
       // finishes the activity.
       android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
               .setTitle("tips：")

               .setMessage("The game resources is not complete, please go to the Google Play to download again");
       builder.setPositiveButton("okey", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialogInterface, int i) {

               ZuoYaoJi.this.finish();
           }
       });
       builder.setCancelable(false);
       android.app.AlertDialog dialog = builder.create();
       dialog.show();


    }
    /**
     * Reads this package's versionCode from PackageManager; any failure is printed and 0 is
     * returned, which StartObb handles as a separate case.
     */
    public int getVersion() {
        int versionCode=0;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Decides whether the expansion file must be checked before the game starts. For example,
     * installed versionCode 30 with saved gameVersionCode 24 stores tempCode 30 and sets
     * needUnZipFlag. When the flag is set and the file is absent, the download UI is shown and the
     * game is not started from here.
     */
    public void StartObb() {
        if (obbDownloadFlag){
            SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
            // needUnZipFlag defaults to true when it was never stored, so a first launch always
            // checks for the expansion file.
            Boolean needUnZipFlag = settings.getBoolean("needUnZipFlag", true);
            SharedPreferences.Editor editor = settings.edit();

            int saveVersionCode = settings.getInt("gameVersionCode", 0);
            int versionCode = getVersion();
            // A failed version lookup stores 0 as the saved version, so a later successful lookup
            // will differ from it and set needUnZipFlag.
            if (versionCode == 0){
                editor.putInt("gameVersionCode", versionCode);
                editor.commit();
            }else{
                // Only tempCode is written on a mismatch; gameVersionCode keeps its old value in
                // this method.
                if (versionCode != saveVersionCode){
                    editor.putInt("tempCode", versionCode);
                    editor.putBoolean("needUnZipFlag", true);
                    editor.commit();
                    needUnZipFlag = true;
                }
            }
            if (needUnZipFlag) {
                editor.putBoolean("needUnZipFlag", true);
                editor.commit();
                // Returning here leaves the game unstarted; from this point the downloader
                // callbacks drive the screen.
                if (!expansionFilesDelivered()) {
                    Log.e("判断文件","不存在，去下载");
                    initializeDownloadUI();
                    return;
                }
            }
            Log.e("判断文件","存在");
            if (needUnZipFlag){

                String  mainFilePath ="";

                    String[] fileName = APKExpansionSupport.getAPKExpansionFiles(this,mainVersionCode,0);
                    mainFilePath = fileName[0];
                    Log.e("mainFilePath", "mainFilePath ==== " + mainFilePath);

                getObbFilePath();
                // The path is persisted under zipFilePath in the same preferences file, next to
                // needUnZipFlag, which stays true.
                editor.putString("zipFilePath", mainFilePath);
                editor.commit();
            }
            StartActivityGame();
        }else{
            // With expansion files switched off nothing needs unpacking, so needUnZipFlag is
            // stored as false before the game starts.
            SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();


            editor.putBoolean("needUnZipFlag",false);

            editor.commit();
            StartActivityGame();
        }
    }


    /**
     * Final startup step, reached from StartObb once permissions are held and the expansion file
     * is in place. It creates the main-thread handler, registers push only in the app's main
     * process, routes push logging to logcat, publishes this activity through context and
     * AndroidUtils.gActivity, fixes portrait orientation and window flags, and then initialises
     * CommonSDK_Utils.
     */
    public void StartActivityGame() {
        mainHandler   = new Handler(Looper.getMainLooper());
    if(shouldInit()){
        Log.d("mipush", "MiPushClient.registerPush");
        MiPushClient.registerPush(this, APP_ID, APP_KEY);
    }
        Log.d(TAG, "StartActivityGame 1");
    // Sends the push client's log lines to logcat under TAG; the tag the client supplies is
    // ignored.
    LoggerInterface newLogger = new LoggerInterface() {
        @Override
        public void setTag(String tag) {
            // ignore

            }

        @Override
        public void log(String content, Throwable t) {
            Log.d(TAG, content, t);
        }

        @Override
        public void log(String content) {
            Log.d(TAG, content);
        }
    };
        Logger.setLogger(this, newLogger);

        Log.d(TAG, "StartActivityGame 2");
        context=this;
        AndroidUtils.gActivity=this;
        Log.d(TAG, "StartActivityGame 3");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Log.d(TAG, "StartActivityGame 4");
        System.out.println("游戏启动");
        // Runs after mainHandler, context and AndroidUtils.gActivity are assigned above, and
        // receives that handler.
        CommonSDK_Utils.init(this, mainHandler);
        Cocos2dxHelper.ExistSDCard();
    }

    /**
     * Central permission loop, called again after every dialog button, grant result and return
     * from settings. The first condition is true when the system reports all three permissions
     * held or all three flags are set, because && binds tighter than ||. Otherwise only the first
     * permission whose flag is false is handled: a grant found now sets the flag and recurses;
     * with a rationale the explanation dialog is shown; otherwise the system prompt appears the
     * first time and the settings dialog on later passes.
     */
    public  void checkPermission(){
        Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG+"checkPermission: come in");
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                &&(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                &&(ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                ||(phoneState&&writeState&&readState))
        {
            Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG+"all checkPermission: permission allowed");
            Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG+"all checkPermission: permission allowed is intobb:"+isintoObb);
            if(!isintoObb){
                 if(isFirstAllAllow){
                     Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG+"启动的时候权限已经全部允许了");
                     StartObb();
                 }else{
                     Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG+"授权完成，重启游戏");
                     AndroidUtils.gActivity=this;
                     AndroidUtils.RestartGame();
                 }
            }
            // Set in every all-granted pass, so later calls find the game already launched and do
            // nothing more.
            isintoObb = true;
        }else {
            // Once any permission has been missing, the eventual all-granted pass counts as a
            // mid-session grant and restarts the game instead of starting it in place.
            isFirstAllAllow = false;
            Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG +" checkPermission: "+ "permission errpr");
            if(!phoneState){
                if(ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED){
                    Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "user has the permission already! 11111111111");
                    phoneState = true;
                    // The recursion is bounded: each nested call first sets one more flag that
                    // never goes back to false, so at most three nested calls happen before the
                    // all-granted branch.
                    checkPermission();
                }else {

                    Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "==request the permission==44444444444");
                    // A rationale means the player refused earlier but the system still allows
                    // prompting, so the dialog re-requests the permission with isalwayRF false.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {
                        Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "==request the permission==44444444444 show a explan 请开启READ_PHONE_STATE权限");
                        showPermissionDialog(Manifest.permission.READ_PHONE_STATE,MY_PERMISSIONS_REQUEST_READ_CONTACTS,false);
                        permission_one = true;
                    }else {
                        Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "==request the permission==44444444444 request permission");
                        // With no rationale, the system prompt is shown the first time. Reaching
                        // this branch again after asking means prompting has stopped, so the
                        // dialog offers the settings page.
                        if(!permission_one){
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                            permission_one = true;
                        }else {
                            showPermissionDialog(Manifest.permission.READ_PHONE_STATE,MY_PERMISSIONS_REQUEST_READ_CONTACTS,true);
                        }
                    }
                }
            }else if(!writeState){
                if(ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED){
                    Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "user has the permission already!555555555555");
                    writeState = true;
                    checkPermission();
                }else {
                    Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+"user do not have this permission!6666666666666");
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "user do not have this permission!6666666666666 show a explan 请开启WRITE_EXTERNAL_STORAGE权限");
                        showPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE,MY_PERMISSIONS_REQUEST_WRITE_S_CONTACTS,false);
                        permission_two = true;
                    }else {
                        Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "user do not have this permission!6666666666666 request permission");
                        if(!permission_two){
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_S_CONTACTS);
                            permission_two = true;
                        }else {
                            showPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE,MY_PERMISSIONS_REQUEST_WRITE_S_CONTACTS,true);
                        }
                    }
                }
            }else if(!readState){
                if(ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
                    Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "user has the permission already!777777777");
                    readState = true;
                    checkPermission();
                }else {
                    Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "==request the permission==99999999999");
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+"user do not have this permission!99999999999 show a explan 请开启READ_EXTERNAL_STORAGE权限");
                        showPermissionDialog(Manifest.permission.READ_EXTERNAL_STORAGE,MY_PERMISSIONS_REQUEST_WRITE_S_CONTACTS,false);
                        permission_three = true;
                    }else {
                        Log.i(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "user do not have this permission!99999999999 request permission");
                        if(!permission_three){
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_S_CONTACTS);
                            permission_three = true;
                        }else {
                            showPermissionDialog(Manifest.permission.READ_EXTERNAL_STORAGE,MY_PERMISSIONS_REQUEST_WRITE_S_CONTACTS,true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Records a grant for the permission that matches the request code. For each of the three
     * codes it then calls checkPermission, so a denial moves on to the rationale dialog or the
     * settings dialog instead of ending the flow. An empty grantResults array, as from an
     * interrupted request, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG+"onRequestPermissionsResult: permission allowed 11");
                    phoneState = true;
                } else {
                    Log.d(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+"onRequestPermissionsResult: permission denied");
                }
                checkPermission();
            }
            break;
            case 12:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "onRequestPermissionsResult: permission allowed 12");
                    writeState = true;
                }
                checkPermission();
            }
            break;
            case 13:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG+"onRequestPermissionsResult: permission allowed 13");
                    readState = true;
                }
                checkPermission();
            }
            break;
        }
    }
    /**
     * Request code for the settings screen; it is kept distinct from 1 and 13, which
     * onActivityResult uses for login and top-up.
     */
    private int intentCode = 11111;
    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        StActivity=this;
        Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG+"onCreate: come in");
        SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        Boolean isfirstopen = settings.getBoolean("isfirstOpenApp", true);
        if (isfirstopen){
            Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG + "onCreate: first dialog");
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("isfirstOpenApp",false);
            editor.commit();
            showFirstPermissionAllow();
        } else {
            Log.d(CommonSDK_Utils.TAG,CommonSDK_Utils.TAG+ "onCreate: second come in");
            checkPermission();
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        if (hasFocus) {
            // The same visibility value is reapplied in onResume; here it is set again each time
            // the window gains focus.
            decorView.setSystemUiVisibility(5894);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            CommonSDK_Utils.ClickBackButton();
        }
        Cocos2dxActivity.setSystemUI();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Supplies the Lua-specific GL view that the Cocos2d-x activity renders into.
     */
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        Log.v("Cocos2dxGLSurfaceView == ", "LUAGL");

        return new LuaGLSurfaceView(this);
    }
    /**
     * True only when the running-process list has an entry with this process's pid whose name
     * equals the package name, which marks the main process; push registration is limited to that
     * case.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private  static  final  String PACKAGENAME="com.raltatec.android.CGEN";
    @Override
    protected void onStart() {
        super.onStart();
        // The download screen's stub reconnects when the player comes back to it.
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(this);
        }
        Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG + "onStart: come in...1");
        // Each start is reported to the SDK both as a start and as an app activation; onStop sends
        // the matching pair.
        RaltatecAndroidSdk.getInstance(this).events().onStart(this);
        Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG + "onStart: come in...2");
        RaltatecAndroidSdk.getInstance(this).events().onActivateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If your are using downloader client.
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
        }
        // Stop and deactivation are reported after the downloader stub disconnects, pairing with
        // the two calls made in onStart.
        RaltatecAndroidSdk.getInstance(this).events().onStop(this);
        RaltatecAndroidSdk.getInstance(this).events().onDeactivateApp(this);
    }
    private boolean mCancelValidation;

    @Override
    public void onServiceConnected(Messenger m) {
        Log.e("onServiceConnected","收到了m" + m);
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.e("onDownloadStateChanged","newState = " + newState);
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) {
            case 1:
                // the service is idle and listening, so it's
                // safe to start making calls via mRemoteService.
                paused = false;
                indeterminate = true;
                break;
            case 2:
            case 3:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            case 4:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;
            case 5: //下载完成
                new android.app.AlertDialog.Builder(this)
                        .setTitle("TIPS:")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("Download completed, please restart the game!")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ZuoYaoJi.this.finish();
                                // Exiting the process after finish makes the next launch go
                                // through onCreate and StartObb again from scratch.
                                System.exit(0);
                            }
                        })
                        .create().show();
                return;
            case STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;
            // These states hide the dashboard and show the cellular prompt, whose button enables
            // mobile-data download and resumes.
            case 8:
            case 9:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;
            case 10:
            case 12:
                paused = true;
                indeterminate = false;
                break;
            case 13:
            case 16:
            case 17:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            // Shows a non-cancelable dialog whose button ends the activity and the process,
            // leaving the dashboard hidden and the bar determinate.
            case 14: {
                Log.e("获取obb", "获取失败了-----");
                paused = true;
                showDashboard = false;
                indeterminate = false;
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                        .setTitle("tips:")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("The game resources is not complete, please go to the Google Play to download again");
                builder.setNeutralButton("okey", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ZuoYaoJi.this.finish();
                        System.exit(0);
                    }
                });
                android.app.AlertDialog dialog = builder.create();
                dialog.show();

                break;
            }
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
                break;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        Log.e("onDownloadProgress","进度  ====  " + progress);
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        progress.mOverallTotal = progress.mOverallTotal;
        // Both values are shifted right by 8 (divided by 256) so byte counts fit ProgressBar's int
        // range; a 154072589-byte total gives a max of 601846.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage uses the unshifted long values with integer division, so 77036294 of
        // 154072589 bytes shows 49%.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        super.onActivityResult(aRequestCode, aResultCode, aIntent);

        // 1: login, 13: topup
        if (aRequestCode == 1) {
            if (aResultCode == RESULT_OK) {
                SMember member = RaltatecAndroidSdk.IntentToMember(aIntent);
                if (member != null) {
                    Log.d(CommonSDK_Utils.TAG, "member id: " + member.getId());
                    NLog.d(CommonSDK_Utils.TAG, "member username: " + member.getUsername());
                    NLog.d(CommonSDK_Utils.TAG, "member fullname: " + member.getFullname());
                    NLog.d(CommonSDK_Utils.TAG, "member login_source: " + member.getLoginSource());

                    CommonSDK_Utils.LoginCB(member.getUsername(), member.getToken(), member.getId()+ "");
                } else {
                    NLog.d(CommonSDK_Utils.TAG, "Member is null");
                }
            } else if (aResultCode == RESULT_CANCELED) {
                NLog.d(CommonSDK_Utils.TAG, "Operation is cancelled relogin");
            }
        }else if(aRequestCode == 13){
            NLog.d(CommonSDK_Utils.TAG, "Coming from topup()");
            if(aResultCode == RESULT_OK){
                if(aIntent != null) {
                    // Missing extras give null for the strings and 0 for the ints, as the defaults
                    // here specify.
                    String sku = aIntent.getStringExtra("id.co.raltatec.android.sdk.topup.sku");
                    String otherParam = aIntent.getStringExtra("id.co.raltatec.android.sdk.topup.otherParam");
                    int value = aIntent.getIntExtra("id.co.raltatec.android.sdk.topup.pointAmount", 0);
                    int inGameValue = aIntent.getIntExtra("id.co.raltatec.android.sdk.topup.inGameValue", 0);

                    NLog.d(CommonSDK_Utils.TAG, "sku: " + sku);
                    NLog.d(CommonSDK_Utils.TAG, "otherParam: " + otherParam);
                    NLog.d(CommonSDK_Utils.TAG, "value: " + value);
                    NLog.d(CommonSDK_Utils.TAG, "inGameValue: " + inGameValue);
                }
            }else{
                CommonSDK_Utils.CancelLoading();
            }
        } else if (aRequestCode ==intentCode){
            NLog.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG+ "授权成功回来！");
            checkPermission();
        }
        // Redirect this result event
        RaltatecAndroidSdk.getInstance(this).onActivityResult(aRequestCode, aResultCode, aIntent);
    }

    @Override
    protected void onResume() {
        // Reports the resume to the SDK under the screen name ZuoYaoJi and reapplies the system UI
        // visibility also used in onWindowFocusChanged.
        super.onResume();
        RaltatecAndroidSdk.getInstance(this).events().onResume(this, "ZuoYaoJi");
        Log.d(CommonSDK_Utils.TAG, CommonSDK_Utils.TAG + " onResume");
        getWindow().getDecorView()
                .setSystemUiVisibility(5894);
        RaltatecAndroidSdk.getInstance(this).events().onResume(this, "ZuoYaoJi");
    }

    @Override
    protected void onPause() {
        super.onPause();
        RaltatecAndroidSdk.getInstance(this).events().onPause(this);
    }

    @Override
    protected void onDestroy() {
        mCancelValidation = true;
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the SDK write its own state into the same bundle.
        super.onSaveInstanceState(outState);
        RaltatecAndroidSdk.getInstance(this).events().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Gives the SDK back the bundle it wrote to in onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        RaltatecAndroidSdk.getInstance(this).events().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Passes intents delivered to this running activity on to the SDK.
        super.onNewIntent(intent);
        RaltatecAndroidSdk.getInstance(this).events().onNewIntent(this, intent);
    }

}
