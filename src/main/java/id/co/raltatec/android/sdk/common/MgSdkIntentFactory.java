/*
 * Builds result Intents that carry either a member's login data or a chosen game server as extras
 * under fixed string keys, so a receiver reads them back with the same constants. The SMember
 * variant copies ten values, among them the id, token, login source, wallet balance and image URL,
 * each under its own key. The server variant stores one SGameServer object under a single key.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Intent;

import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

public class MgSdkIntentFactory {

    public static final String KMgServerSelected = "id.co.raltatec.android.sdk.server.selected";

    //region Member Data
    public static final String KMgMemberId = "id.co.raltatec.android.sdk.member.id";
    public static final String KMgMemberUsername = "id.co.raltatec.android.sdk.member.username";
    public static final String KMgMemberFullname = "id.co.raltatec.android.sdk.member.fullname";
    public static final String KMgMemberRegisterTime = "id.co.raltatec.android.sdk.member.register_time";
    public static final String KMgMemberMgToken = "id.co.raltatec.android.sdk.member.mg_token";
    public static final String KMgMemberVip = "id.co.raltatec.android.sdk.member.vip";
    public static final String KMgMemberLoginSource = "id.co.raltatec.android.sdk.member.login_source";
    public static final String KMgMemberEmail = "id.co.raltatec.android.sdk.member.email";
    public static final String KMgIsRegister = "id.co.raltatec.android.sdk.member.is_register";
    public static final String KMgMemberTemporaryGuest = "id.co.raltatec.android.sdk.member.temporary_guest";
    public static final String KMgMemberImageUrl = "id.co.raltatec.android.sdk.member.image_url";

    //endregion

    public static final String KMgWalletBalance = "id.co.raltatec.android.sdk.wallet.balance";

    /**
     * The private constructor stops other classes from creating instances; callers use the static
     * builders.
     */
    private MgSdkIntentFactory() {
    }

    public static Intent GetLoginResultIntent(long aId, String aUsername, String aFullname,
                                              String aMgToken, boolean aVip, String aEmail,
                                              boolean aIsTemporaryGuest, String aImageUrl) {

        return new Intent()
                .putExtra(KMgMemberId, aId)
                .putExtra(KMgMemberUsername, aUsername)
                .putExtra(KMgMemberFullname, "")
                .putExtra(KMgMemberMgToken, "")
                .putExtra(KMgMemberVip, false)
                .putExtra(KMgMemberEmail, "")
                .putExtra(KMgMemberTemporaryGuest, false)
                .putExtra(KMgMemberLoginSource, "")
                .putExtra(KMgWalletBalance, 0)
                .putExtra(KMgMemberImageUrl, "");
    }

    /**
     * The member is dereferenced at once, so a null argument fails on the first getter. Intent
     * extras are stored by type, so a receiver must read each one with the typed getter that
     * matches the return type of the SMember method used here.
     */
    public static Intent GetLoginResultIntent(SMember member) {

        return new Intent()
                .putExtra(KMgMemberId, member.getId())
                .putExtra(KMgMemberUsername, member.getUsername())
                .putExtra(KMgMemberFullname, member.getFullname())
                .putExtra(KMgMemberMgToken, member.getToken())
                .putExtra(KMgMemberVip, member.getIsVip())
                .putExtra(KMgMemberEmail, member.getEmail())
                .putExtra(KMgMemberTemporaryGuest, member.isTemporaryGuest())
                .putExtra(KMgMemberLoginSource, member.getLoginSource())
                .putExtra(KMgWalletBalance, member.getWalletBalance())
                .putExtra(KMgMemberImageUrl, member.getImageUrl());
    }

    /**
     * This putExtra overload compiles only if SGameServer is Serializable or Parcelable. Receivers
     * read it back with KMgServerSelected.
     */
    public static Intent GetServerSelectionResultIntent(SGameServer aServer) {

        return new Intent().putExtra(KMgServerSelected, aServer);
    }
}
