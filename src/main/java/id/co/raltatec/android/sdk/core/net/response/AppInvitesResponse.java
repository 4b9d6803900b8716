/*
 * Holds the app-invite data from a server reply. Gson fills the four string fields from the JSON
 * keys named in each @SerializedName, alongside whatever MgBaseResponse carries, and the getters
 * and setters read and replace those fields.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class AppInvitesResponse extends MgBaseResponse{

    @SerializedName("app_link_url")
    private String mAppLinkUrl;
    @SerializedName("preview_image_url")
    private String mPreviewImageUrl;
    @SerializedName("promotion_message")
    private String mPromotionMessage;
    /**
     * The JSON key inviter_id fills mPromoCode, so getPromoCode returns the inviter id the server
     * sent rather than a value under a promo-code key.
     */
    @SerializedName("inviter_id")
    private String mPromoCode;

    public AppInvitesResponse(String aAppLinkUrl, String aPreviewImageUrl, String aPromotionMessage, String aPromoCode) {
        mAppLinkUrl = aAppLinkUrl;
        mPreviewImageUrl = aPreviewImageUrl;
        mPromotionMessage = aPromotionMessage;
        mPromoCode = aPromoCode;
    }

    public String getAppLinkUrl() {
        return mAppLinkUrl;
    }

    public void setAppLinkUrl(String aAppLinkUrl) {
        this.mAppLinkUrl = aAppLinkUrl;
    }

    public String getPreviewImageUrl() {
        return mPreviewImageUrl;
    }

    public void setPreviewImageUrl(String aPreviewImageUrl) {
        this.mPreviewImageUrl = aPreviewImageUrl;
    }

    public String getPromotionMessage() {
        return mPromotionMessage;
    }

    public void setPromotionMessage(String aPromotionMessage) {
        this.mPromotionMessage = aPromotionMessage;
    }

    public String getPromoCode() {
        return mPromoCode;
    }

    public void setPromoCode(String aPromoCode) {
        this.mPromoCode = aPromoCode;
    }
}
