package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The dialing codes a cash-out accepts, e.g. "+62". Gson fills the list as an ArrayList.
 */
public class DialingCodeListResponse extends MgBaseResponse {

    /**
     * Null when "dialing_codes" is absent. An empty JSON array gives an empty list.
     */
    @SerializedName("dialing_codes")
    private List<String> mDialingCodeList;

    public DialingCodeListResponse() {
        super();
    }

    public List<String> getDialingCodeList() {
        return mDialingCodeList;
    }
}
