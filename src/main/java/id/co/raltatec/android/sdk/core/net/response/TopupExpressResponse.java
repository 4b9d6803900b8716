/*
 * Holds a top-up reply. Gson fills mResult from the JSON key transaction and mErrorCode from
 * errorCode, and getErrorCode returns that value instead of the inherited one.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.STopupResult;

public class TopupExpressResponse extends MgBaseResponse{

	@SerializedName("errorCode")
	private int mErrorCode;
	
	public TopupExpressResponse(){
		super();
	}
	
	@SerializedName("transaction")
    private STopupResult mResult;
   
	@Override
	public int getErrorCode() {
		return mErrorCode;
	}

	public STopupResult getResult() {
		return mResult;
	}

}
