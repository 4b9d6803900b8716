/*
 * Bridges the Lua game layer and the RaltatecAndroidSdk account and event SDK through static
 * methods and shared static flags. init must run first, because it stores the Activity and main
 * Handler that every other call uses and creates the SDK. Login posts sendRun to that Handler,
 * Login2 starts authentication, and a successful result reaches Lua through LoginCB and
 * excuteLuaCode. Pay2 likewise stores its arguments in static fields and posts payRunnable, which
 * reads them in Payagain. Logout clears the login flags so that the next login and role submission
 * run again.
 */
package com.raltatec.android.CGEN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.model.SMember;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CommonSDK_Utils {
    public static Activity ACTIVITY;
    public static Handler mainHandler;

    public static boolean isLogin = false;
    public static boolean isInited = false;

    public static boolean isIntoPay = false;

    /**
     * isclickauthen gates authenticateLogin, so only the first call after isAuthenSuccess sets
     * issuccess; issuccess stays 0 until that happens.
     */
    static boolean isclickauthen = false;
    static int issuccess = 0;
    static int serverID = 0;

    /**
     * False after each login or logout, so the next UserInformation call sends server and role
     * data once and reseeds the level tracking.
     */
    public static boolean submited = false;

    public static String TAG = "RaltaTec---";
    public static boolean isLogout = false;
    public static int currentlevel = 1;

    /**
     * The last level reported or seeded; it is compared with currentlevel to detect a level-up.
     */
    public static int beforelevel = 0;
    public static boolean isCreateRole = false;

    public static void initCPInfo() {
        Log.d(TAG, TAG + "initCPInfo");
        RaltatecAndroidSdk.getInstance(ACTIVITY).onCreate(ACTIVITY);
        isInited = true;
    }

    public static void BtnChannelLogin() {
        Log.d(TAG, TAG + "BtnChannelLogin");
        // Logs in only while no login has run since start or Logout, because Login2 sets isLogin.
        if (isInited == true && isLogin == false) {
            Login();
        }
    }

    /**
     * Asks whether to reconnect. The positive button reruns initCPInfo; the negative button
     * finishes the Activity and kills the process.
     */
    public static void InterNetFaile() {
        Dialog noticeDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(ACTIVITY).setTitle("提 示：").setMessage("网络连接失败,是否重新连接？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initCPInfo();

            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ACTIVITY.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();

    }

    public static void init(Activity pActivity, Handler pHander) {
        Log.d(TAG, TAG + "init");
        ACTIVITY = pActivity;
        mainHandler = pHander;
        initCPInfo();
    }

    public static boolean getIsinit() {
        Log.d(TAG, TAG + "isInited = " + isInited);
        return isInited;
    }

    /**
     * Authentication is deferred to mainHandler, so it runs on that Handler's thread whichever
     * thread calls this.
     */
    public static void Login() {
        Log.d(TAG, TAG + "Login1");
        mainHandler.post(sendRun);
    }

    /**
     * Resets the per-session flags before authenticating. On success, the member's username, token
     * and id are passed to LoginCB in that order. On any error, the SDK login flow opens again and
     * no failure is reported to Lua.
     */
    public static void Login2() {
        Log.d(TAG, TAG + "Login2");
        isLogin = true;
        submited = false;
        isclickauthen = false;
        ischangeUser = false;
        RaltatecAndroidSdk.getInstance(ACTIVITY).authenticate(new AuthenticationManagerListener() {
            @Override
            public void onAuthenticated(TError aError, String aMessage, SMember aMember) {
                Log.d(TAG, TAG + "onAuthenticated" + " - into");
                if (aError == TError.KErrNone) {
                    Log.d(TAG, TAG + "onAuthenticated" + " Uid:" + aMember.getId() + " Uname:" + aMember.getUsername());
                    LoginCB(aMember.getUsername(), aMember.getToken(), aMember.getId() + "");
                } else {
                    Log.d(TAG, TAG + "onAuthenticated" + " fail reLogin");
                    RaltatecAndroidSdk.getInstance(ACTIVITY).login();
                }
            }
        });
    }

    /**
     * Reports a pending character creation, with level 1, once. Sends server and role data once
     * per login, then reports a level event only when the level rises. For example, a first call
     * with roleLv "5" seeds both levels to 5 and sends nothing; a later "7" sends 7 and stores it;
     * a later "6" sends nothing. roleLv and vip must be decimal integer strings, or parsing
     * throws.
     */
    public static void UserInformation(String roleId, String roleName, String roleLv, int serverId, String vip,
                                       String gender) {
        Log.d(TAG, TAG + "UserInformation serverid:" + serverId + " roleid:" + roleId + " gender:" + gender);
        if (isCreateRole == true) {
            isCreateRole = false;
            RaltatecAndroidSdk.getInstance(ACTIVITY).events().onCharacterCreation(gender, roleName);
            RaltatecAndroidSdk.getInstance(ACTIVITY).events().onAchieveLevel(1);
        }
        if (submited == false) {
            submited = true;
            RaltatecAndroidSdk.getInstance(ACTIVITY).setServerInfo(Long.parseLong(serverId + ""), roleId, roleName,
                    Long.parseLong(roleLv), Long.parseLong(vip));
            Log.d(TAG, TAG + "UserInformation first come in");
            currentlevel = Integer.parseInt(roleLv);
            beforelevel = currentlevel;
        }
        currentlevel = Integer.parseInt(roleLv);
        if (currentlevel > beforelevel) {
            Log.d(TAG, TAG + "UserInformation level up currentlv:" + currentlevel + "  beforlv:" + beforelevel);
            beforelevel = currentlevel;
            RaltatecAndroidSdk.getInstance(ACTIVITY).events().onAchieveLevel(currentlevel);
        }
    }

    /**
     * Builds a one-line Lua call to AndroidSDK_common's LoginCB with five quoted arguments: the
     * three escaped values, the Android release string and the channel name.
     */
    public static void LoginCB(String uid, String uuid, String ucid) {
        Log.d(TAG, TAG + "loginCB");
        Cocos2dxActivity.setSystemUI();
        AndroidUtils.excuteLuaCode(String.format(
                "local uc=require'AndroidSDK_common';uc:LoginCB(\"%s\",\"%s\",\"%s\",\"%s\",\"%s\");",
                luaEscape(uid), luaEscape(uuid), luaEscape(ucid), Build.VERSION.RELEASE, AndroidUtils.ChannelName()));
    }

    /**
     * Makes a value fit inside a double-quoted Lua string. Backslash and both quote marks get a
     * backslash prefix, and control characters and DEL become three-digit decimal escapes, so a
     * tab becomes \009 and DEL becomes \127. A null input becomes the text "null" through
     * String.valueOf.
     */
    private static String luaEscape(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x7f) {
                sb.append(String.format("\\%03d", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Clearing isLogin lets BtnChannelLogin log in again, and clearing submited makes the next
     * UserInformation resend server info.
     */
    public static void Logout() {
        isLogin = false;
        submited = false;
        isIntoPay = false;
        Log.d(TAG, TAG + "Logout");
        AndroidUtils.excuteLuaCode(String.format("local uc=require'SDKfunction';uc:Logout();"));
    }

    public static void ClickBackButton() {
        Log.d(TAG, TAG + "ClickBackButton");
        AndroidUtils.excuteLuaCode(String.format("local mg=require'SDKfunction';mg:backButtonCallBack();"));
    }

    /**
     * Opens the SDK login screen directly; ischangeUser stays true until Login2 clears it.
     */
    public static void ChangeUser() {
        Log.d(TAG, TAG + "ChangeUser");
        ischangeUser = true;
        RaltatecAndroidSdk.getInstance(ACTIVITY).login();
    }

    /**
     * serverid must be a decimal integer string, or parseInt throws.
     */
    public static void authenticateLogin(String serverid) {
        Log.d(TAG, TAG + "authenticateLogin");
        serverID = Integer.parseInt(serverid);
        if (isclickauthen == false) {
            isclickauthen = true;
            issuccess = 1;
        }
    }

    /**
     * Reopens authenticateLogin's gate. Returns 1 once authenticateLogin has run at least once,
     * and 0 before that.
     */
    public static int isAuthenSuccess() {
        Log.d(TAG, TAG + "isAuthenSuccess");
        isclickauthen = false;
        return issuccess;
    }

    /**
     * Resets level tracking to 1 and flags the creation, so the next UserInformation call reports
     * it together with level 1.
     */
    public static void CreateRole(String pRole) {
        Log.d(TAG, TAG + "CreateRole");
        isCreateRole = true;
        currentlevel = 1;
        beforelevel = 1;
    }

    public static void openUserCenter() {
        Log.d(TAG, TAG + "openUserCenter");
        RaltatecAndroidSdk.getInstance(ACTIVITY).displayUserCenter();
    }

    public static String orderIds;
    public static float payAmounts;
    public static String goodsNames;
    public static String goodDescs;
    public static String goldnums;
    public static String gooids;

    /**
     * The arguments go into static fields because payRunnable takes none. A second call before the
     * posted runnable runs overwrites them, so the purchase uses the latest values.
     */
    public static void Pay2(String orderId, float payAmount, String goodsName,
                            String goodDesc, String goldnum, String gooid) {

        isIntoPay = true;
        orderIds = orderId;
        payAmounts = payAmount;
        goodsNames = goodsName;
        goodDescs = goodDesc;
        goldnums = goldnum;
        gooids = gooid;
        mainHandler.post(payRunnable);

    }

    /**
     * Purchases with the stored values. The amount is cast to int, which drops any fraction, so
     * 15000.5 becomes 15000.
     */
    public static void Payagain() {
        Log.d(TAG, TAG + "Pay" + " gooid:" + gooids + " itemName:" + goodsNames
                + " payAmount:" + payAmounts + " orderId:" + orderIds + " goldnum:"
                + goldnums);
        RaltatecAndroidSdk.getInstance(ACTIVITY).purchase(currentlevel, gooids, (int) payAmounts, gooids);
    }

    /**
     * Both strings must parse as int. Any exception, including a parse failure, is swallowed and
     * no top-up event is sent. The currency is fixed to IDR.
     */
    public static void onTopUpYN(String goldnum, String prices) {
        Log.d(TAG, TAG + "onTopUpYN" + " goldnum:" + goldnum + " prices:" + prices);
        try {
        RaltatecAndroidSdk.getInstance(ACTIVITY).events().onTopup(Integer.parseInt(goldnum), Integer.parseInt(prices), "IDR");
        }catch (Exception e){}
    }

    public static void CancelLoading() {
        Log.d(TAG, TAG + "CancelLoading");
        AndroidUtils.excuteLuaCode(String.format(
                "local uiqueue=require'uiqueue';uiqueue.setresponsetoui({type=116,cancel = true});"));
    }

    public static void PostGift(String giftcode) {
        Log.d(TAG, TAG + "PostGift");
    }

    public static String updateStart = "";
    public static String updateEnd = "";

    /**
     * startOrEnd selects the event. "1" stores the texts and reports an update start; "0" reports
     * the finish using the texts stored by the last start; "86" reports tutorial completion. Other
     * numbers do nothing, and non-numeric input throws.
     */
    public static void SDKdataSumit(String startOrEnd, String startText, String endText) {
        Log.d(TAG, TAG + "SDKdataSumit:" + startOrEnd + "  " + startText
                + "   " + endText);
        int startORend = Integer.parseInt(startOrEnd);
        if (startORend == 1) {
            updateStart = startText;
            updateEnd = endText;
            Log.d(TAG,TAG + "   热更开始：" + startText + "   " + endText);
            RaltatecAndroidSdk.getInstance(ACTIVITY)
                    .events()
                    .onUpdateStart(startText, endText, "ota");
        } else if (startORend == 0) {
            Log.d(TAG, TAG + "   热更结束："
                    + updateStart + "  " + updateEnd);
            RaltatecAndroidSdk.getInstance(ACTIVITY)
                    .events()
                    .onUpdateFinish(
                            updateStart,
                            updateEnd,
                            "ota");
        }else if(startORend == 86){
            Log.d(TAG, TAG + "   新手引导结束");
            RaltatecAndroidSdk.getInstance(ACTIVITY)
                    .events()
                    .onCompleteTutorial();
        }
    }

    public static void SDKdestory() {
        Log.d(TAG, TAG + "SDKdestory");
    }

    public static void SDKonResume() {
        Log.d(TAG, TAG + "SDKonResume");
    }

    public static void exitGame() {
        Log.d(TAG, TAG + "exitGame");
        ((Activity) ZuoYaoJi.context).finish();
    }

    public static boolean ischangeUser = false;

    /**
     * Posted by Login, so Login2 runs on mainHandler's thread.
     */
    public static Runnable sendRun = new Runnable() {
        public void run() {
            Log.d(TAG, TAG + "sendRun");
            Login2();
        }
    };

    /**
     * Posted by Pay2; it reads the static payment fields when it runs, not when it is posted.
     */
    public static Runnable payRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, TAG + "sendRun");
            Payagain();
        }
    };
}
