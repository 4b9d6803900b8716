/*
 * Gson fills mRates from the "rates" key, beside the error fields inherited from MgBaseResponse,
 * with one STopUpDenomination per entry.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

/**
 * The top-up denominations of a payment channel.
 */
public class RateListResponse extends MgBaseResponse {

    @SerializedName("rates")
    private List<STopUpDenomination> mRates;

    public RateListResponse() {
        super();
    }

    /**
     * Null when the response has no "rates" key.
     */
    public List<STopUpDenomination> getRates() {
        return mRates;
    }
}
