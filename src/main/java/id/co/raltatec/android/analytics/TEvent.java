/*
 * Lists the analytics event types, each carrying the lowercase text name that toString returns in
 * place of the constant name. fromString maps text back to a constant by scanning values() in
 * declaration order and comparing without regard to case. It returns null for null or unmatched
 * input.
 */
package id.co.raltatec.android.analytics;

/**
 * The events to be logged
 */
public enum  TEvent {

    KCustom("custom"),

    // Default Events
    KActivateApp("activate"),
    KDeactivateApp("deactivate"),
    KCompleteRegistration("registration"),
    KCompleteVerification("verify"),
    KSocialLogin("social_network_login"),
    KUpdate("update"),

    // General Events
    KAddPaymentInfo("add_payment_info"),
    KAddToCart("add_to_cart"),
    KAddToWishList("add_to_wish_list"),
    KInitPaymentCheckout("init_payment_checkout"),
    KCompletePayment("complete_payment"),
    KPurchase("purchase"),
    KStartPurchase("start_purchase"),
    KConsumeCredits("consume_credits"),
    KCompleteTutorial("complete_tutorial"),
    KRate("rate"),
    KLike("like"),
    KDislike("dislike"),
    KView("view"),
    KShare("share"),
    KSearch("search"),
    KUnlockAchievement("achievement"),
    KUseItem("use"),
    KAchieveLevel("achieve_level"),
    KRewarded("rewarded"),
    KCharacterCreation("create_character"),
    KInvite("invite"),
    KInvited("accept_invite"),
    KLogin("login"),
    KLogout("logout"),
    KBook("book"),
    KEngage("engage"),
    KReengage("re_engage"),
    KDisplay("display"),
    KNavigate("navigate"),
    KSelect("select"),
    KActivityStart("activity_start"),
    KActivityEnd("activity_end"),
    KClick("click"),
    KActivityResume("activity_resume"),
    KActivityPause("activity_pause"),

    // App-specific Events
    KMissionStart("start_mission"),
    KMissionComplete("complete_mission"),
    KCashOut("cashout"),
    KClaimBonus("claim_reward"),
    KFirstPurchase("first_purchase"),
    KPlayerStats("player_stats"),
    KUserSession("user_session"),

    // Push Notification Events
    KReceivePush("receive_push"),
    KOpenPush("open_push"),
    KIgnorePush("ignore_push"),

    // Update Events
    KUpdateStart("start_update"),
    KUpdateComplete("complete_update"),

    // Game Events
    KGameStart("game_start");

    /**
     * Set once per constant by the constructor and returned by toString, so the text form differs
     * from name(): KPurchase.toString() is "purchase" while name() is "KPurchase".
     */
    private final String mEventName;

    TEvent(String eventName) {
        mEventName = eventName;
    }

    @Override
    public String toString() {
        return mEventName;
    }

    /**
     * Matching uses the event text, not the constant name: "Purchase" and "PURCHASE" both give
     * KPurchase, but "KPurchase" gives null. The scan is linear over all constants, and the first
     * match in declaration order wins.
     */
    public static TEvent fromString(String s) {
        if (s != null) {
            for (TEvent ev : TEvent.values()) {
                if (s.compareToIgnoreCase(ev.toString()) == 0) {
                    return ev;
                }
            }
            return null;
        }
        return null;
    }
}
