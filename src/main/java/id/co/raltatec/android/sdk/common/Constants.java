package id.co.raltatec.android.sdk.common;

/**
 * Holds only static constants and cannot be instantiated, since the constructor is private.
 */
public final class Constants {

   /**
    * Empty string, so any tag built from this prefix is just the tag itself.
    */
   public static final String KTagPrefix = "";

    //region HTTP methods
    public static final int KHttpMethodGet = 1;
    /**
     * Values 1 to 6 are distinct codes for HTTP methods, not the method names, so callers must map
     * them to verbs themselves.
     */
    public static final int KHttpMethodPost = 2;
    public static final int KHttpMethodOptions = 3;
    public static final int KHttpMethodHead = 4;
    public static final int KHttpMethodPut = 5;
    public static final int KHttpMethodDelete = 6;
    //endregion

    //region Platform
    public static final String KSPlatformNative = "native";
    /**
     * Platform names are compared as plain strings, so changing the text changes which platform
     * matches.
     */
    public static final String KSPlatformWeb = "web";
    public static final String KSPlatformDefault = "default";
    //endregion

    //region MgSdk Request Codes
    /**
     * No request code
     */
    public static final int KMgNoneRequestCode = 0;

    /**
     * Log in request code
     */
    public static final int KMgLoginRequestCode = KMgNoneRequestCode + 1;

    /**
     * Authentication request code
     */
    public static final int KMgAuthenticationRequestCode = KMgLoginRequestCode + 1;

    /**
     * Server selection request code
     */
    public static final int KMgServerSelectionRequestCode = KMgAuthenticationRequestCode + 1;

    /**
     * Switch account request code
     */
    public static final int KMgSwitchAccountRequestCode = KMgServerSelectionRequestCode + 1;

    /**
     * Verify guest account request code
     */
    public static final int KMgVerifyGuestAccountRequestCode = KMgSwitchAccountRequestCode + 1;
    //endregion

    //region Verify Guest Data
    /**
     * Save on switch account verify guest
     */
    public static final int KMgOnSwitchAccountVerifyGuestRequestCode = KMgVerifyGuestAccountRequestCode + 1;

    /**
     * Save on log out verify guest
     */
    public static final int KMgOnLogoutVerifyGuestRequestCode = KMgOnSwitchAccountVerifyGuestRequestCode + 1;

    /**
     * Save on login verify guest
     */
    public static final int KMgOnLoginVerifyGuestRequestCode = KMgOnLogoutVerifyGuestRequestCode + 1;

    /**
     * Save on top up verify guest
     */
    public static final int KMgOnTopupVerifyGuestRequestCode = KMgOnLoginVerifyGuestRequestCode + 1;
    //endregion

    //region Web View
    /**
     * Web view request code
     */
    public static final int KMgWebViewRequestCode = KMgOnTopupVerifyGuestRequestCode + 1;

    /**
     * Top up web view request code
     */
    public static final int KMgTopupWebViewRequestCode = KMgWebViewRequestCode + 1;

    /**
     * User profile web view request code
     */
    public static final int KMgUserProfileWebViewRequestCode = KMgTopupWebViewRequestCode + 1;
    //endregion

    /**
     * Top up request code
     */
    public static final int KMgTopupRequestCode = KMgUserProfileWebViewRequestCode + 1;

    /**
     * Storage permissions request code
     */
    public static final int KMgStoragePermissionsRequestCode = KMgTopupRequestCode + 1;

    /**
     * Line permissions request code
     */
    public static final int KMgLinePermissionsRequestCode = KMgStoragePermissionsRequestCode + 1;

    /**
     * Support web view request code
     */
    public static final int KMgSupportWebViewRequestCode = 16;

    /**
     * Automatic login request code
     */
    public static final int KMgAutomaticLoginRequestCode = 17;

    /**
     * Smartlock store request code
     */
    public static final int KMgSmartlockStoreRequestCode = 18;

    /**
     * Smartlock retrieve request code
     */
    public static final int KMgSmartlockRetrieveRequestCode = 19;

    //region Social request codes
    /**
     * Rating request code
     */
    public static final int KMgRatingRequestCode = 21;

    /**
     * Gpgs request code
     */
    public static final int KMgGPGSAchievementsRequestCode = 22;


    /**
     * Value 23 sits outside the chained sequence above, so it does not move when earlier codes are
     * added or removed.
     */
    public static final int KMgOnCashOutVerifyGuestRequestCode = 23;

    //region Topup Web View
    /**
     * Top up history web view request code
     */
    public static final int KMgTopupHistoryWebViewRequestCode = 24;
    //endregion

    public static final int KMgRegisterAccountRequestCode = 25;

    //region PlayNow request code
    public static final int KMgVerifyPlayNowRequestCode = 26;
    //endregion

    /**
     * For Line Authorization
     */
    public static final int KMgVerifyLineRequestCode = 27;
    /**
     * Custom permissions request code
     */
    public static final int KMgCustomPermissionsRequestCode = 28;

    /**
     * For Facebook App Invites Content
     */
    public static final int KMgFacebookAppInvitesRequestCode = 29;

    /**
     * For Line Free Login
     */
    public static final int KMgLineFreeLoginRequestCode = 30;
    //endregion

    /**
     * User Center
     */
    public static final int KMgUserCenterRequestCode = 31;

    //region MgSdk Intent Data
    public static final String KMgPaymentChannels = "id.co.raltatec.android.sdk.paymentchannels";

    /**
     * Intent extra keys all start with the package name, so extras from different features do not
     * collide.
     */
    public static final String KMgShowGooglePaymentChannels = "id.co.raltatec.android.sdk.paymentchannels.google.visible";
    public static final String KMgShowOtherPaymentChannels = "id.co.raltatec.android.sdk.paymentchannels.others.visible";
    /**
     * This key holds a request code value, not a code itself, so the receiving screen can tell
     * which flow started it.
     */
    public static final String KMgRequestCode = "id.co.raltatec.android.sdk.requestCode";

    public static final String KMgSanitizePhoneNumber = "id.co.raltatec.android.sdk.phone.sanitizeNumber";

    public static final String KMgUpdateCredentialsMode = "id.co.raltatec.android.sdk.registration.updateCredentialsMode";

    /**
     * Cash out provider codes form their own range, apart from the request codes, even where the
     * numbers overlap.
     */
    public static final int KCashOutXendit = 1;
    public static final int KCashOutSepulsa = 2;

    public static final String KMgWebviewUrl = "id.co.raltatec.android.sdk.webview.url";
    public static final String KMgWebviewHttpMethod = "id.co.raltatec.android.sdk.webview.httpMethod";
    public static final String KMgWebviewData = "id.co.raltatec.android.sdk.webview.data";
    public static final String KMgWebviewReload = "id.co.raltatec.android.sdk.webview.reload";
    public static final String KMgWebviewEnableCache = "id.co.raltatec.android.sdk.webview.enableCache";

    /**
     * Times are in milliseconds: 15000 is 15 seconds to connect, 20 seconds to read and 10 seconds
     * to write.
     */
    public static final int KMgHttpConnectionTimeout = 15000;
    public static final int KMgHttpReadTimeout = 20000;
    public static final int KMgHttpWriteTimeout = 10000;

    /**
     * Top up calls get longer limits, 20 seconds to connect and 120000 ms, or two minutes, to
     * read.
     */
    public static final int KMgTopupHttpConnectionTimeout = 20000;
    public static final int KMgTopupHttpReadTimeout = 120000;

    public static final String KMgTopUpDescription = "id.co.raltatec.android.sdk.topup.description";
    public static final String KMgTopupPointAmount = "id.co.raltatec.android.sdk.topup.pointAmount";
    public static final String KMgTopupSku = "id.co.raltatec.android.sdk.topup.sku";
    public static final String KMgTopupInGameValue = "id.co.raltatec.android.sdk.topup.inGameValue";
    public static final String KMgCharLevel = "id.co.raltatec.android.sdk.topup.characterLevel";
    public static final String KMgOperatorField = "id.co.raltatec.android.sdk.topup.operator";
    public static final String KMgTopupOtherParam = "id.co.raltatec.android.sdk.topup.otherParam";
    public static final String KMgTransactionId = "id.co.raltatec.android.sdk.topup.txnid";
    public static final String KMgTopupDenomination = "id.co.raltatec.android.sdk.topup.denomination";
    public static final String KMgTransferDenomination = "id.co.raltatec.android.sdk.topup.transferAmount";
    public static final String KMgTransferInstruction = "id.co.raltatec.android.sdk.topup.transferInstruction";
    public static final String KMgTransferFromAccount = "id.co.raltatec.android.sdk.topup.fromAccount";
    public static final String KMgTransferFromBank = "id.co.raltatec.android.sdk.topup.fromBank";
    public static final String KMgVisibleView = "id.co.raltatec.android.sdk.topup.view.visible";
    public static final String KMgUserCenterCharacterId = "id.co.raltatec.android.sdk.usercenter.characterId";

    public static final String KMgLoginSource = "id.co.raltatec.android.sdk.login.source";
    public static final String KMgLoginEnabledFlags = "id.co.raltatec.android.sdk.login.enabledflags";
    public static final String KMgLoginFromPlayNow = "id.co.raltatec.android.sdk.login.from.click.and.play";
    public static final String KMgFullScreenFlags = "id.co.raltatec.android.sdk.login.fullscreen";
    public static final String KMgModalMode = "id.co.raltatec.android.sdk.modalMode";
    //endregion

    /**
     * Constructs a new instance.
     */
    private Constants() {
    }

    //region Enumerations
    public static final int KEnableTopupNone = 0;
    /**
     * Top up values 1 and 2 are distinct bits, so both channels can be enabled by combining them
     * as 3.
     */
    public static final int KEnableTopupGoogleWallet = 1;
    public static final int KEnableTopupMGWallet = 2;

    public static final int KEnableLoginNone = 0;
    /**
     * Login values are bit flags 1, 2, 4, 8 and 16 for combining with bitwise OR. PlayNow is 8 and
     * Line is 16, so the flags are not listed in numeric order. For example, Raltatec plus
     * Facebook is 3.
     */
    public static final int KEnableLoginRaltatec = 1;
    public static final int KEnableLoginFacebook = 2;
    public static final int KEnableLoginGooglePlus = 4;
    public static final int KEnableLoginLine = 16;
    public static final int KEnableLoginPlayNow = 8;

    /**
     * Currently has one member, LoginUI.
     */
    public enum UIType {

        LoginUI,

    }

    /**
     * KSocialOther, KInGameCurrencyOther and KItemOther all share the value "other", so they
     * differ only by context.
     */
    public static final String KSocialFacebook = "facebook";
    public static final String KSocialTwitter = "twitter";
    public static final String KSocialGoogle = "google";
    public static final String KSocialInstagram = "instagram";
    public static final String KSocialLine = "line";
    public static final String KSocialOther = "other";

    /**
     * Constants for In Game Currency
     */
    public static final String KInGameCurrencyGold = "gold";
    public static final String KInGameCurrencySilver = "silver";
    public static final String KInGameCurrencyBoundGold = "bound_gold";
    public static final String KInGameCurrencyBoundSilver = "bound_silver";
    public static final String KInGameCurrencyTicket = "ticket";
    public static final String KInGameCurrencyVoucher = "voucher";
    public static final String KInGameCurrencyOther = "other";

    /**
     * Constants for the Item Type
     */
    public static final String KItemWeapon = "weapon";
    /**
     * These strings are sent as given, so spellings such as "constume" must stay unchanged to keep
     * matching existing values.
     */
    public static final String KItemArmor = "armor";
    public static final String KItemJewel = "jewel";
    public static final String KItemGem = "gem";
    public static final String KItemPet = "pet";
    public static final String KItemMountt = "mount";
    public static final String KItemConstume = "constume";
    public static final String KItemConsumables = "consumables";
    public static final String KItemTool = "tool";
    public static final String KItemMaterial = "material";
    public static final String KItemGiftPack = "giftpack";
    public static final String KItemSkill = "skill";
    public static final String KItemEnchantment = "enchantment";
    public static final String KItemRare = "rare";
    public static final String KItemOther = "other";

    /**
     * Constants for Achievement
     */
    public static final String KAchievementRareItem = "rare";
    /**
     * The "rare" and "pet" values are shared with the item type constants above.
     */
    public static final String KAchievementCompleteDungeon = "dungeon";
    public static final String KAchievementPet = "pet";
    public static final String KAchievementCompleteEvent = "event";
    public static final String KAchievementDefeatBoss = "boss";
    public static final String KAchievementFriends = "friends";
    public static final String KAchievementVIP = "vip";
    public static final String KAchievementGuild = "guild";
    public static final String KAchievementTitle = "title";
    public static final String KAchievementLeaderboard = "leaderboard";
    public static final String KAchievementOther = "other";

    /**
     * Constants for Rewards
     */
    public static final String KRewardRate = "rate";
    public static final String KRewardInvite = "invite";
    public static final String KRewardVerify = "verify";
    public static final String KRewardInstall = "install";

    /**
     * Constants for Login Platform
     */
    public static final String KLoginSmartlock = "smartlock";
    public static final String KLoginPlayNow = "playnow";
    public static final String KLoginPlatform = "platform";

    /**
     * Constants for Interstitial Ads
     */
    public static final String KInterstitialAdsAfterLogin = "after_login";
    //endregion

}
