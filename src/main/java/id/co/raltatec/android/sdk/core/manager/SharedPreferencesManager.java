/*
 * Keeps the SDK's per-app and per-user state in one Android SharedPreferences file: the last
 * member and character, the last game server, tokens, rating, invite and referrer flags, reward
 * bookkeeping, and a JSON list of pending purchases. A single process-wide instance comes from
 * getInstance, which runs initL to build every key name from a prefix derived from the product ID.
 * Every other method reads or writes through mSharedPrefs, so it depends on that setup having
 * succeeded. Writers batch their puts in one editor and finish with apply, which writes in the
 * background. Loaders fall back to fixed defaults such as -1, empty string or false, and pending
 * transactions round-trip through Gson, so each change reloads, edits and rewrites the whole list.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SListTransaction;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.STransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every accessor below needs initL to have completed, because mSharedPrefs and all key strings
 * stay null until then.
 */
public class SharedPreferencesManager {

    /**
     * Non-static inner class, so an instance can only be created through an enclosing
     * SharedPreferencesManager; setMap stores the reference it is given rather than a copy.
     */
    public class MapWrapper {
        private HashMap<String, String> map;

        public HashMap<String, String> getMap() {
            return map;
        }

        public void setMap(HashMap<String, String> map) {
            this.map = map;
        }
    }

    /**
     * Base name for the preferences file; initL appends the product ID to form mName.
     */
    private static final String KName = "id.co.raltatec.android.sdk.shared_prefs";
    private static final String KTag = "SharedPreferences";
    /**
     * Process-wide singleton; getInstance sets it back to null whenever initL throws, so the next
     * call builds a fresh one.
     */
    private static SharedPreferencesManager mInstance = null;

    /**
     * Context last accepted by initL, compared by reference to decide whether the keys and
     * mSharedPrefs must be rebuilt.
     */
    private Context mContext = null;
    private SharedPreferences mSharedPrefs = null;
    private String mName = null;
    /**
     * These String fields hold full preference key names, not values; initL fills each with mName
     * plus a suffix.
     */
    private String mLastUserId;
    private String mLastUsername;
    private String mLastFullname;
    private String mLastEmail;
    private String mLastLevel;
    private String mLastVipServer;
    private String mLastCharId;
    private String mLastCharName;
    private String mLastServerId;
    private String mLastServerServerId;
    private String mLastServerNumber;
    private String mLastServerName;
    private String mLastServerUnderMaintenance;
    private String mLastServerAddress;
    private String mLastServerVersionCode;
    private String mMgToken;
    private String mLastActionId;
    private String mLastActionDetail;
    private String mIsVip;
    private String mRegisterTime;
    private String mIsTemporaryGuest;
    private String mLoginSourceTag;

    private String mPlayNowToken;
    private String mPlayNowIsTemporaryGuest;
    private String mIsLoginFromPlayNow;

    private String mHasGivenRating;
    private String mLastRatingValue;
    private String mLastRatingApkVersionNumber;
    /**
     * Unlike its neighbours, this caches a value rather than a key: the count read once by
     * loadOpenCountApps. It stays null until that first call.
     */
    private Integer openAppsCount;

    private String mOpenAppsCount;
    private String mIsFirstOpenApps;

    private String mProfileImageUrl;
    private String mLoginRatingCounter;
    private String mAlreadyAskingForPermissions;
    private String mAppInvitePromotionCode;
    /**
     * Two key fields share this line; mLastGoogleTransactions is the key under which the
     * pending-purchase JSON list is stored.
     */
    private String mDoneInvite;    private String mLastGoogleTransactions;
    private String mLogToggle;

    private String mHasSentInstallReferrer;
    private String mReferrer;
    private String mAdvertisingId;
    private String mRewardTypes;

    /**
     * Prefix only; the reward-member methods append an underscore and the reward type, so each
     * type gets its own entry.
     */
    private String mReceivedRewardMembers;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private SharedPreferencesManager() {
        // Do nothing
    }

    /**
     * Checks the context and, when it differs from the one already held, rebuilds the store name,
     * every key and the SharedPreferences handle. A null context or a missing product ID throws
     * NullPointerException, which getInstance catches.
     */
    private void initL(final Context aContext) {
        if (aContext == null) {
            NLog.d(KTag, "Null context passed to preference manager.");
            throw new NullPointerException("Context is not ready.");
        }

        // Reference comparison: passing the same Context again skips all the work, while any
        // different Context object rebuilds everything.
        if (aContext != mContext) {
            // mContext is set before the product ID check, so after that check throws, this
            // instance holds the new context but stale keys; getInstance discards the instance in
            // that case.
            mContext = aContext;
            final Long productId = ManifestData.getProductId(mContext);

            if (productId == null) {
                throw new NullPointerException("Product ID is not specified.");
            }

            // mName is both the preferences file name and the prefix of every key built below.
            mName = String.format("%s.p%s", KName, productId);
            mLastUserId = String.format("%s.%s", mName, "last_user_id");
            mLastUsername = String.format("%s.%s", mName, "last_username");
            mLastFullname = String.format("%s.%s", mName, "last_fullname");
            mLastEmail = String.format("%s.%s", mName, "last_email");
            mLastLevel = String.format("%s.%s", mName, "last_level");
            mLastVipServer = String.format("%s.%s", mName, "last_vip_server");
            mLastCharId = String.format("%s.%s", mName, "last_char_id");
            mLastCharName = String.format("%s.%s", mName, "last_char_name");
            mLastServerId = String.format("%s.%s", mName, "last_server.id");
            mLastServerServerId = String.format("%s.%s", mName, "last_server.server_id");
            mLastServerNumber = String.format("%s.%s", mName, "last_server.number");
            mLastServerName = String.format("%s.%s", mName, "last_server.name");
            mLastServerUnderMaintenance = String.format("%s.%s", mName, "last_server.under_maintenance");
            mLastServerAddress = String.format("%s.%s", mName, "last_server.address");
            mLastServerVersionCode = String.format("%s.%s", mName, "last_server.version_code");
            mMgToken = String.format("%s.%s", mName, "mg_token");
            mLastActionId = String.format("%s.%s", mName, "last_action.id");
            mLastActionDetail = String.format("%s.%s", mName, "last_action.detail");
            mIsVip = String.format("%s.%s", mName, "is_vip");
            mRegisterTime = String.format("%s.%s", mName, "register_time");
            mIsTemporaryGuest = String.format("%s.%s", mName, "is_temporary_guest");
            // Stored names come from these suffixes, not from the field names, so renaming a field
            // is harmless but changing a suffix leaves earlier stored entries unread.
            mPlayNowToken = String.format("%s.%s", mName, "click_and_play_token");
            mPlayNowIsTemporaryGuest = String.format("%s.%s", mName, "click_and_play_is_temporary_guest");
            mIsLoginFromPlayNow = String.format("%s.%s", mName, "login_from_click_and_play");
            mLoginSourceTag = String.format("%s.%s", mName, "last_login_source");
            mHasGivenRating = String.format("%s.%s", mName, "has_given_rating");
            mLastRatingValue = String.format("%s.%s", mName, "last_rating_value");
            mLastRatingApkVersionNumber = String.format("%s.%s", mName, "last_rating_apk_version");
            mLoginRatingCounter = String.format("%s.%s", mName, "login_rating_counter");
            mIsFirstOpenApps = String.format("%s.%s", mName, "is_first_open_apps");
            mProfileImageUrl = String.format("%s.%s", mName, "profile_image_url");
            mOpenAppsCount = String.format("%s.%s", mName, "is_open_apps_count");
            mAlreadyAskingForPermissions = String.format("%s.%s", mName, "already_asking_for_permissions");
            mAppInvitePromotionCode = String.format("%s.%s", mName, "app_invite_promotion_code");
            mDoneInvite = String.format("%s.%s", mName, "has_done_invite");
            mLogToggle = String.format("%s.%s", mName, "log_toggle");
            mLastGoogleTransactions = String.format("%s.%s", mName, "last_google_transactions");
            mReferrer = String.format("%s.%s", mName, "install_referrer");
            mHasSentInstallReferrer = String.format("%s.%s", mName, "has_sent_install_referrer");
            mAdvertisingId = String.format("%s.%s", mName, "google_advertising_id");
            mRewardTypes = String.format("%s.%s", mName, "notify_reward_types");
            mReceivedRewardMembers = String.format("%s.%s", mName, "received_reward_members");
            
            // Each preference key starts with mName, e.g. product ID 42 gives the file
            // "id.co.raltatec.android.sdk.shared_prefs.p42" and the key
            // "id.co.raltatec.android.sdk.shared_prefs.p42.last_user_id". Apps with different
            // product IDs therefore keep separate stores.
            mSharedPrefs = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Context from the most recent successful initL call.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the shared instance, creating it on first use, or null when aContext is null or
     * initialisation throws. Each call re-runs initL, so the instance follows whichever context
     * was passed most recently.
     */
    public static SharedPreferencesManager getInstance(final Context aContext) {
        SharedPreferencesManager retval = null;

        // A null context returns null without touching the existing instance.
        if (aContext != null) {
            if (mInstance == null) {
                mInstance = new SharedPreferencesManager();

                try {
                    mInstance.initL(aContext);
                } catch (Exception e) {
                    NLog.e(KTag, "Failed to instantiate preference manager.", e);
                    mInstance = null;
                }

                retval = mInstance;
            } else {
                try {
                    mInstance.initL(aContext);
                } catch (Exception e) {
                    NLog.e(KTag, "Failed to initialize preference manager.", e);
                    // A failed re-init drops the existing instance too; callers keep any reference
                    // they already hold, while new callers get null until a later call succeeds.
                    mInstance = null;
                }

                retval = mInstance;
            }
        }

        return retval;
    }

    /**
     * The id is stored as a long, so aId must be decimal text; Long.valueOf throws
     * NumberFormatException for null or non-numeric input, and then nothing is written.
     */
    public void saveLastId(final String aId) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putLong(mLastUserId, Long.valueOf(aId));
        editor.apply();
    }

    public Long loadLastUserId() {
        // -1 marks that no user id is stored.
        Long retval = Long.valueOf("-1");
        try {
            // The try keeps the default when the entry exists with another type, since getLong
            // then throws ClassCastException; the other guarded loaders rely on the same
            // behaviour.
            retval = mSharedPrefs.getLong(mLastUserId, Long.valueOf(-1));
        } catch (Exception e) {
        }
        return retval;
    }

    /**
     * All four character fields go into one editor, so they are applied together; id and name are
     * stored as strings, level and VIP server as longs.
     */
    public void saveLastChar(final String aCharId, final String aCharName, final long aLevel, final long aVipServer) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastCharId, aCharId);
        editor.putString(mLastCharName, aCharName);
        editor.putLong(mLastLevel, aLevel);
        editor.putLong(mLastVipServer, aVipServer);
        editor.apply();
    }

    /**
     * Updates only the level, leaving the character id and name from saveLastChar unchanged.
     */
    public void saveLastLevel(final long aLevel) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putLong(mLastLevel, aLevel);
        editor.apply();
    }

    /**
     * -1 before any save and after clearUserData.
     */
    public Long loadLastVipServer() {
        Long retval = Long.valueOf("-1");
        try {
            retval = mSharedPrefs.getLong(mLastVipServer, Long.valueOf(-1));
        } catch (Exception e) {

        }
        return retval;
    }

    /**
     * Empty string when no character is stored; clearUserData resets this id to empty but leaves
     * the character name.
     */
    public String loadLastCharId() {
        String retval = "";
        try {
            retval = mSharedPrefs.getString(mLastCharId, "");
        } catch (Exception e) {
        }
        return retval;
    }

    public String loadLastCharName() {
        String retval = "";
        try {
            retval = mSharedPrefs.getString(mLastCharName, "");
        } catch (Exception e) {
        }
        return retval;
    }

    /**
     * -1 before any save and after clearUserData.
     */
    public Long loadLastLevel() {
        Long retval = Long.valueOf("-1");
        try {
            retval = mSharedPrefs.getLong(mLastLevel, Long.valueOf(-1));
        } catch (Exception e) {
        }
        return retval;
    }

    public void saveLastUsername(final String aUsername) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastUsername, aUsername);
        editor.apply();
    }

    public String loadLastUsername() {
        // The null start value is returned only if the read throws; an absent key yields an empty
        // string, and the same holds for the string loaders below.
        String retval = null;

        try {
            retval = mSharedPrefs.getString(mLastUsername, "");
        } catch (Exception e) {

        }
        return retval;
    }

    public void saveLastFullname(final String aFullname) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastFullname, aFullname);
        editor.apply();
    }

    public String loadLastFullname() {
        String retval = null;

        try {
            retval = mSharedPrefs.getString(mLastFullname, "");
        } catch (Exception e) {

        }
        return retval;
    }

    public void saveLastEmail(final String aEmail) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastEmail, aEmail);
        editor.apply();
    }

    public String loadLastEmail() {
        String retval = null;

        try {
            retval = mSharedPrefs.getString(mLastEmail, "");
        } catch (Exception e) {

        }
        return retval;
    }

    /**
     * Copies identity, token, VIP flag, register time, guest flag, login source and image URL in
     * one apply; aMember must be non-null. Character, server and rating entries are left as they
     * are.
     */
    public void saveMember(final SMember aMember) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putLong(mLastUserId, aMember.getId());
        editor.putString(mLastUsername, aMember.getUsername());
        editor.putString(mLastFullname, aMember.getFullname());
        editor.putString(mLastEmail, aMember.getEmail());
        editor.putString(mMgToken, aMember.getToken());
        editor.putBoolean(mIsVip, aMember.getIsVip());
        editor.putLong(mRegisterTime, aMember.getRegisterTime());
        editor.putBoolean(mIsTemporaryGuest, aMember.isTemporaryGuest());
        editor.putString(mLoginSourceTag, aMember.getLoginSource());
        editor.putString(mProfileImageUrl, aMember.getImageUrl());
        editor.apply();
    }

    /**
     * Rebuilds an SMember from the individual loaders; the false and 0 arguments are constants,
     * not stored values, and the guest flag comes from loadIsTemporaryGuest.
     */
    public SMember loadLastMember() {
        return new SMember(loadLastUserId(), loadLastUsername(), loadLastFullname(), loadMgToken(), loadIsVip(),
                loadRegisterTime(), false, loadLastEmail(), loadIsTemporaryGuest(), loadLoginSource(), 0, loadLastProfileImageUrl());
    }

    /**
     * A null server does not remove the entries; it overwrites them with the same sentinels
     * clearUserData uses (-1, empty string, false).
     */
    public void saveLastServer(final SGameServer aServer) {
        if (aServer != null) {
            final SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putLong(mLastServerId, aServer.getId());
            editor.putLong(mLastServerServerId, aServer.getServerId());
            editor.putInt(mLastServerNumber, aServer.getNumber());
            editor.putString(mLastServerName, aServer.getName());
            editor.putBoolean(mLastServerUnderMaintenance, aServer.isUnderMaintenance());
            editor.putString(mLastServerAddress, aServer.getAddress());
            editor.putInt(mLastServerVersionCode, aServer.getVersionCode());
            editor.apply();
        } else {
            final SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putLong(mLastServerId, Long.valueOf(-1));
            editor.putLong(mLastServerServerId, Long.valueOf(-1));
            editor.putInt(mLastServerNumber, -1);
            editor.putString(mLastServerName, "");
            editor.putBoolean(mLastServerUnderMaintenance, false);
            editor.putString(mLastServerAddress, "");
            editor.putInt(mLastServerVersionCode, -1);
            editor.apply();
        }
    }

    /**
     * Reads the last_server.server_id entry and returns -1 when it is unset.
     */
    public long loadLastServerId() {
        long retval = -1;

        try {
            retval = mSharedPrefs.getLong(mLastServerServerId, Long.valueOf(-1));
        } catch (Exception e) {

        }

        return retval;
    }

    /**
     * Presence is decided by the id entry alone: -1 means never saved, saved as null, or cleared,
     * and the result is null. Otherwise all seven entries are read back into a new SGameServer.
     */
    public SGameServer loadLastServer() {
        SGameServer retval = null;

        try {
            final long id = mSharedPrefs.getLong(mLastServerId, Long.valueOf(-1));
            final long serverId = mSharedPrefs.getLong(mLastServerServerId, Long.valueOf(-1));
            final int number = mSharedPrefs.getInt(mLastServerNumber, -1);
            final String name = mSharedPrefs.getString(mLastServerName, "");
            final boolean underMaintenance = mSharedPrefs.getBoolean(mLastServerUnderMaintenance, false);
            final String address = mSharedPrefs.getString(mLastServerAddress, "");
            final int ver = mSharedPrefs.getInt(mLastServerVersionCode, -1);

            // For example, after saveLastServer(null) the id is -1, so null is returned even
            // though name and address hold empty strings.
            retval = id == -1 ? null : new SGameServer(id, serverId, number, name, underMaintenance, address, ver);
        } catch (Exception e) {

        }

        return retval;
    }

    public void saveMgToken(final String aMgToken) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mMgToken, aMgToken);
        editor.apply();
    }

    /**
     * Resets session entries to sentinels: token, login source, char id, level, VIP server, every
     * server field, and the VIP and guest flags. User id, username, fullname, email, register
     * time, character name and image URL are kept, so loadLastMember still returns the previous
     * identity with an empty token.
     */
    public void clearUserData() {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();

        editor.putString(mMgToken, "");
        editor.putLong(mLastLevel, Long.valueOf(-1));
        editor.putString(mLastCharId, "");
        editor.putLong(mLastVipServer, Long.valueOf(-1));
        editor.putString(mLoginSourceTag, "");
        editor.putLong(mLastServerId, Long.valueOf(-1));
        editor.putLong(mLastServerServerId, Long.valueOf(-1));
        editor.putInt(mLastServerNumber, -1);
        editor.putString(mLastServerName, "");
        editor.putBoolean(mLastServerUnderMaintenance, false);
        editor.putString(mLastServerAddress, "");
        editor.putInt(mLastServerVersionCode, -1);
        editor.putBoolean(mIsVip, false);
        editor.putBoolean(mIsTemporaryGuest, false);
        editor.apply();
    }

    public void saveLoginSource(String loginSource) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLoginSourceTag, loginSource);
        editor.apply();
    }

    public String loadLastProfileImageUrl() {
        String retval = null;

        try {

            retval = mSharedPrefs.getString(mProfileImageUrl, "");

        } catch (Exception e) {

        }
        return retval;
    }

    public void saveLastProfileImageUrl(final String aImageUrl) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mProfileImageUrl, aImageUrl);
        editor.apply();
    }

    public String loadLoginSource() {
        String retval = null;

        try {

            retval = mSharedPrefs.getString(mLoginSourceTag, "");

        } catch (Exception e) {

        }
        return retval;
    }

    public String loadMgToken() {
        String retval = null;

        try {

            retval = mSharedPrefs.getString(mMgToken, "");

        } catch (Exception e) {

        }
        return retval;
    }

    /**
     * Sets only the action id; any detail written by the two-argument overload stays as it was.
     */
    public void saveLastAction(final int aActionId) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(mLastActionId, aActionId);
        editor.apply();
    }

    public void saveLastAction(final int aActionId, final int aActionDetail) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(mLastActionId, aActionId);
        editor.putInt(mLastActionDetail, aActionDetail);
        editor.apply();
    }

    /**
     * -1 when no action has been saved.
     */
    public Integer loadLastActionId() {
        Integer retval = -1;

        try {
            retval = mSharedPrefs.getInt(mLastActionId, -1);
        } catch (Exception e) {
        }

        return retval;
    }

    public Integer loadLastActionDetail() {
        Integer retval = -1;

        try {
            retval = mSharedPrefs.getInt(mLastActionDetail, -1);
        } catch (Exception e) {
        }

        return retval;
    }

    public void saveIsVip(final boolean isVip) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mIsVip, isVip);
        editor.apply();
    }

    /**
     * Read without a try, so a non-boolean entry under this key throws to the caller.
     */
    public boolean loadIsVip() {
        return mSharedPrefs.getBoolean(mIsVip, false);
    }

    public void saveRegisterTime(final long aRegisterTime) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putLong(mRegisterTime, aRegisterTime);
        editor.apply();
    }

    /**
     * -1 when no register time has been saved; like loadIsVip, this read is unguarded.
     */
    public long loadRegisterTime() {
        return mSharedPrefs.getLong(mRegisterTime, Long.valueOf(-1));
    }

    public void saveIsTemporaryGuest(final boolean isTemporaryGuest) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mIsTemporaryGuest, isTemporaryGuest);
        editor.apply();
    }

    public boolean loadIsTemporaryGuest() {
        String username = loadLastUsername();
        String email = loadLastEmail();

        if (email.equalsIgnoreCase(String.format("%s@%s.com", username, username))) {
            return true;
        }

        return false;
    }

    public void savePlayNowToken(final String aPlayNowToken) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mPlayNowToken, aPlayNowToken);
        editor.apply();
    }

    public String loadPlayNowToken() {
        String retval = null;

        try {

            retval = mSharedPrefs.getString(mPlayNowToken, "");

        } catch (Exception e) {

        }
        return retval;
    }

    /**
     * False when never set; read without a try.
     */
    public boolean loadPlayNowIsTemporaryGuest() {
        return mSharedPrefs.getBoolean(mPlayNowIsTemporaryGuest, false);
    }

    public void savePlayNowIsTemporaryGuest(final boolean isPlayNowTemporaryGuest) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mPlayNowIsTemporaryGuest, isPlayNowTemporaryGuest);
        editor.apply();
    }

    public void saveIsLoginFromPlayNow(final boolean aIsLoginFromPlayNow) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mIsLoginFromPlayNow, aIsLoginFromPlayNow);
        editor.apply();
    }

    public boolean loadIsLoginFromPlayNow() {
        boolean retVal = false;

        try {

            retVal = mSharedPrefs.getBoolean(mIsLoginFromPlayNow, false);

        } catch (Exception e) {

        }
        return retVal;
    }

    /**
     * Marks the rating as given, stores the value and records the app's current versionCode, so
     * loadLastRatingApkVersionCode can report which build was rated. If the package lookup fails,
     * the flag and value are still applied without a version.
     */
    public void saveRating(float rating) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mHasGivenRating, true);
        editor.putFloat(mLastRatingValue, rating);
        try {
            // Flags 0 asks the package manager for the basic package info only, which already
            // includes versionCode.
            editor.putInt(mLastRatingApkVersionNumber, mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Sets only the flag; the value and version entries keep whatever saveRating last wrote.
     */
    public void saveHasGiveRating() {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mHasGivenRating, true);
        editor.apply();
    }

    public boolean hasGivenRating() {
        boolean retval = false;

        try {

            retval = mSharedPrefs.getBoolean(mHasGivenRating, false);

        } catch (Exception e) {

        }
        return retval;
    }

    /**
     * 0 when no rating has been saved.
     */
    public float loadLastRatingValue() {
        float retval = 0;

        try {

            retval = mSharedPrefs.getFloat(mLastRatingValue, 0);

        } catch (Exception e) {

        }
        return retval;
    }

    /**
     * 0 when saveRating never stored a version.
     */
    public int loadLastRatingApkVersionCode() {
        int retval = 0;

        try {

            retval = mSharedPrefs.getInt(mLastRatingApkVersionNumber, 0);

        } catch (Exception e) {

        }
        return retval;
    }

    /**
     * 0 until saveLoginRatingCounter writes a value; callers do the counting, and this class only
     * stores the number.
     */
    public int loadLoginRatingCounter() {
        int retval = 0;

        try {

            retval = mSharedPrefs.getInt(mLoginRatingCounter, 0);

        } catch (Exception e) {

        }
        return retval;
    }

    /**
     * Returns the stored count as it was before this instance's first call, and writes that count
     * plus one exactly once per instance. For example, with 3 stored, the first call caches 3 and
     * writes 4, and repeated calls keep returning 3. A later process that starts from 4 returns 4
     * and writes 5.
     */
    public int loadOpenCountApps() {
        try {

            if (openAppsCount == null) {
                openAppsCount = mSharedPrefs.getInt(mOpenAppsCount, 0);
                final SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putInt(mOpenAppsCount, openAppsCount + 1);
                editor.apply();
            }

        } catch (Exception e) {

        }
        return openAppsCount;
    }


    public void saveAlreadyAskingForPermissions(boolean aState) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mAlreadyAskingForPermissions, aState);
        editor.apply();
    }

    /**
     * False until saveAlreadyAskingForPermissions(true) is called.
     */
    public boolean isAlreadyAskingForPermissions() {
        boolean retVal = false;

        try {

            retVal = mSharedPrefs.getBoolean(mAlreadyAskingForPermissions, false);

        } catch (Exception e) {

        }
        return retVal;
    }

    /**
     * Reads with a default of true and then always writes false, so the first call on a fresh
     * store returns true and every later call returns false. If the read or write throws, the
     * method reports true.
     */
    public boolean isFirstOpenApps() {
        boolean retVal = false;

        try {

            retVal = mSharedPrefs.getBoolean(mIsFirstOpenApps, true);
            final SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putBoolean(mIsFirstOpenApps, false);
            editor.apply();

        } catch (Exception e) {
            retVal = true;
        }
        return retVal;
    }


    /**
     * Overwrites the counter that loadLoginRatingCounter returns.
     */
    public void saveLoginRatingCounter(int counter) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(mLoginRatingCounter, counter);
        editor.apply();
    }

    public void saveAppInvitePromotionCode(String aAppInvitePromotionCode) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mAppInvitePromotionCode, aAppInvitePromotionCode);
        editor.apply();
    }

    public String loadAppInvitePromotionCode() {
        String retval = null;

        try {

            retval = mSharedPrefs.getString(mAppInvitePromotionCode, "");

        } catch (Exception e) {

        }
        return retval;
    }

    public void saveDoneInvite(final boolean done) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mDoneInvite, done);
        editor.apply();
    }

    /**
     * False until saveDoneInvite(true) is called.
     */
    public boolean hasDoneInvites() {
        boolean retval = false;

        try {

            retval = mSharedPrefs.getBoolean(mDoneInvite, false);

        } catch (Exception e) {

        }
        return retval;
    }

    public void saveInstallReferrer(String referrer) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mReferrer, referrer);
        editor.apply();
    }

    public String loadInstallReferrer() {
        String retval = null;

        try {

            retval = mSharedPrefs.getString(mReferrer, "");

        } catch (Exception e) {

        }
        return retval;
    }

    public void saveSentInstallReferrer(boolean sent) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mHasSentInstallReferrer, sent);
        editor.apply();
    }

    /**
     * Kept apart from the referrer string, so a stored referrer can be marked as sent while the
     * referrer itself stays stored.
     */
    public boolean hasSentInstallReferrer() {
        boolean retval = false;

        try {

            retval = mSharedPrefs.getBoolean(mHasSentInstallReferrer, false);

        } catch (Exception e) {

        }
        return retval;
    }

    public void saveRewardTypes(String rewardTypes) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mRewardTypes, rewardTypes);
        editor.apply();
    }

    /**
     * Lowercased on read using the default locale, while the saved form stays unchanged; saving
     * Gold and then loading returns gold.
     */
    public String loadRewardTypes() {
        String retval = null;

        try {

            retval = mSharedPrefs.getString(mRewardTypes, "").toLowerCase();

        } catch (Exception e) {

        }
        return retval;
    }

    public void saveAdvertisingId(String advertisingId) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mAdvertisingId, advertisingId);
        editor.apply();
    }

    public String loadAdvertisingId() {
        String retval = null;

        try {

            retval = mSharedPrefs.getString(mAdvertisingId, "");

        } catch (Exception e) {

        }
        return retval;
    }

    /**
     * Key is the prefix, an underscore and the type; for example, type daily gives the prefix
     * followed by _daily. String concatenation turns a null type into _null.
     */
    public void saveReceivedRewardMembers(String aRewardType, String aReceivedRewardMembers) {
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mReceivedRewardMembers+"_"+aRewardType, aReceivedRewardMembers);
        editor.apply();
    }

    /**
     * Empty string when nothing is stored for this type; the type must match the saved one
     * exactly, including case.
     */
    public String loadReceivedRewardMembers(String aRewardType) {
        String retval = null;

        try {
            retval = mSharedPrefs.getString(mReceivedRewardMembers+"_"+aRewardType, "");
        } catch (Exception e) { }

        return retval;
    }

    /**
     * Inverts the current effective state from loadLogToggle, stores the new value and applies it
     * to NLog.
     */
    public void switchLogOnOff() {
        NLog.d(KTag, "switchLogOnOff");
        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        boolean val = !loadLogToggle();
        editor.putBoolean(mLogToggle, val);
        editor.apply();
        // NLog is switched after apply, so the stored toggle and the live logger agree.
        if (val)
        {
            NLog.d(KTag, "Log turned on");
            NLog.turnLogOn();
        }
        else
        {
            NLog.d(KTag, "Log turned off");
            NLog.turnLogOff();
        }
    }

    /**
     * True for any debuggable build regardless of what is stored; otherwise the stored toggle,
     * which defaults to false.
     */
    public boolean loadLogToggle() {
        boolean debug = false;
        if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            debug = true;
        }
        return mSharedPrefs.getBoolean(mLogToggle, false) || debug;
    }

    /**
     * Deserialises the list written by savePendingTransactions. Returns null when nothing is
     * stored, when the JSON is malformed, or when Gson produces no wrapper; otherwise it returns
     * the list inside SListTransaction. Callers treat null as having no list yet.
     */
    public List<STransaction> loadPendingTransactions() {
        final String json = mSharedPrefs.getString(mLastGoogleTransactions, "");
        NLog.d(KTag, "");
        Gson gson = new Gson();
        SListTransaction transactions = null;
        if (json != "") {
            try {
                transactions = gson.fromJson(json, SListTransaction.class);
            } catch (JsonSyntaxException e) {
                NLog.d(KTag, "Failed to Read json for List Transaction");
                return null;
            }
        }
        if (transactions == null) {
            NLog.d(KTag, "No pending transactions yet");
            return null;
        }
        return transactions.getTransactions();
    }

    /**
     * Keeps at most one entry per SKU: an existing transaction with the same SKU is removed,
     * aTransaction is appended, and the whole list is rewritten. For example, [A, B] plus a new B2
     * with B's SKU becomes [A, B2].
     */
    public void savePendingTransaction(STransaction aTransaction) {
        List<STransaction> list = loadPendingTransactions();
        if (list != null) {
            //cancel existing running transaction in the list, there must only 1 purchase running
            for(STransaction tran : list) {
                if (tran.getSku().equals(aTransaction.getSku())) {
                    // Breaking right after remove ends the for-each loop before its iterator
                    // advances, which would otherwise throw ConcurrentModificationException; only
                    // the first match is removed.
                    list.remove(tran);
                    break;
                }
            }
        }
        else
            list = new ArrayList<>();
        list.add(aTransaction);
        savePendingTransactions(list);
    }

    /**
     * Removes the first transaction with this SKU and rewrites the list, or does nothing when no
     * list is stored. When no SKU matches, the unchanged list is still written back.
     */
    public void removePendingTransactionFromSku(final String aSku) {
        List<STransaction> list = loadPendingTransactions();
        if (list != null) {
            for(STransaction tran : list) {
                if (tran.getSku().equals(aSku)) {
                    list.remove(tran);
                    break;
                }
            }
        }
        else
            return;
        savePendingTransactions(list);
    }

    /**
     * Returns the first stored transaction whose SKU matches, or null. Each call deserialises
     * fresh objects, so changing the result does not affect storage until a list containing it is
     * saved.
     */
    public STransaction getTransactionFromSku(final String aSku) {
        List<STransaction> list = loadPendingTransactions();
        if (list != null) {
            for(STransaction tran : list) {
                if (tran.getSku().equals(aSku)) {
                    return tran;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the whole stored list with the JSON of aTransactionList wrapped in
     * SListTransaction; passing an empty list overwrites all earlier entries.
     */
    public void savePendingTransactions(List<STransaction> aTransactionList) {
        NLog.d(KTag, "savePendingTransactions called()");
        String json;
        try {
            Gson gson = new Gson();
            json = gson.toJson(new SListTransaction(aTransactionList));
        } catch (JsonSyntaxException e) {
            NLog.d(KTag, "Failed to Create json from List Transaction");
            return;
        }

        final SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastGoogleTransactions, json);
        editor.apply();
    }
}
