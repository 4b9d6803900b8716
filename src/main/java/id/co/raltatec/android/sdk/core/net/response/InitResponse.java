/*
 * Holds the setup values a server sends: logo links, game and platform names, a key, domain and
 * API address, a top-up page link, an account prefix, support contacts and reward types. Gson
 * fills each private string field from the JSON key named in its @SerializedName, so a key absent
 * from the reply leaves that field null. The getters and setters only read and replace these
 * fields, and nothing here checks or converts them.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class InitResponse extends MgBaseResponse{

	/**
	 * Gson calls this no-argument constructor to create the object before it sets the fields by
	 * reflection.
	 */
	public InitResponse(){
		super();
	}
	
    @SerializedName("url_logo")
    private String mUrlLogo;
    
    @SerializedName("url_logo_small")
    private String mUrlLogoSmall;
    
    @SerializedName("game_name")
    private String mGameName;
    
    @SerializedName("platform_name")
    private String mPlatformName;

    @SerializedName("key")
    private String mKey;

    /**
     * The field names differ from the JSON keys domain and api. A field can be renamed without
     * changing parsing, but the annotation string must still match the server key.
     */
    @SerializedName("domain")
    private String mDomainName;

    @SerializedName("api")
    private String mApiAddress;

    @SerializedName("url_topup")
    private String mTopupPageUrl;

    @SerializedName("account_prefix")
    private String mAccountPrefix;

    @SerializedName("sup_chat_id")
    private String mSupportChatId;

    @SerializedName("sup_email_address")
    private String mSupportEmailAddress;

    @SerializedName("sup_phone_number")
    private String mSupportPhoneNumber;
    
    /**
     * reward_types is kept as one plain string, and this class does no splitting or parsing of it.
     */
    @SerializedName("reward_types")
    private String mRewardTypes;

	public String getUrlLogo() {
		return mUrlLogo;
	}
	
	public void setUrlLogo(String aUrlLogo) {
		this.mUrlLogo = aUrlLogo;
	}

	public String getUrlLogoSmall() {
		return mUrlLogoSmall;
	}
	
	public void setUrlLogoSmall(String aUrlLogoSmall) {
		this.mUrlLogoSmall = aUrlLogoSmall;
	}

	public String getGameName() {
		return mGameName;
	}

	public void setGameName(String aGameName) {
		this.mGameName = aGameName;
	}

	public String getPlatformName() {
		return mPlatformName;
	}

	public void setPlatformName(String aPlatformName) {
		this.mPlatformName = aPlatformName;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String aKey) {
		this.mKey = aKey;
	}

	public String getDomainName() {
		return mDomainName;
	}

	public void setDomainName(String aDomainName) {
		this.mDomainName = aDomainName;
	}

	public String getApiAddress() {
		return mApiAddress;
	}

	public void setApiAddress(String aApiAddress) {
		this.mApiAddress = aApiAddress;
	}

	public String getTopupPageUrl() {
		return mTopupPageUrl;
	}

	public void setTopupPageUrl(String aTopupPageUrl) {
		this.mTopupPageUrl = aTopupPageUrl;
	}

	public String getAccountPrefix() {
		return mAccountPrefix;
	}

	public void setAccountPrefix(String aAccountPrefix) {
		this.mAccountPrefix = aAccountPrefix;
	}

	public String getSupportChatId() {
		return mSupportChatId;
	}

	public void setSupportChatId(String aSupportChatId) {
		this.mSupportChatId = aSupportChatId;
	}

	public String getSupportEmailAddress() {
		return mSupportEmailAddress;
	}

	public void setSupportEmailAddress(String aSupportEmailAddress) {
		this.mSupportEmailAddress = aSupportEmailAddress;
	}

	public String getSupportPhoneNumber() {
		return mSupportPhoneNumber;
	}

	public void setSupportPhoneNumber(String aSupportPhoneNumber) {
		this.mSupportPhoneNumber = aSupportPhoneNumber;
	}

	public String getRewardTypes() {
		return mRewardTypes;
	}

	public void setRewardTypes(String aRewardTypes) {
		this.mRewardTypes = aRewardTypes;
	}
}
