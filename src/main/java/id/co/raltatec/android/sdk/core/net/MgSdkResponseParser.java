package id.co.raltatec.android.sdk.core.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NLog;

public final class MgSdkResponseParser {
	
	private final static String KTag = "MgSdkResponseParser";

	private MgSdkResponseParser() {

	}

	/**
	 * Parse any API response from the server to the generic response object
	 * @param aResponse The server response
	 * @param className The class to which you want to parse the response
	 * @return An object of class className containing the server response
	 */
	public static <T> T ToResponse(byte[] aResponse, Class<T> className) {
		NLog.d(KTag, "ToResponse: " + className.getName() );
		
		Object lResponse = null;
		
		// A null body and an empty body both yield null, so callers cannot tell a missing response
		// from an empty one.
		if (aResponse == null) {
			NLog.e(KTag, "aResponse=null");
		} else if (aResponse.length == 0) {
			NLog.e(KTag, "aResponse.length==0");
		} else{			
			NLog.d(KTag, "aResponse.length="+aResponse.length);
			Gson lGson = new Gson();
	
			try {
	
				// The bytes are decoded with the platform default charset. A syntax error is
				// logged and gives null. Other Gson exceptions are not caught here.
				lResponse = lGson.fromJson(new String(aResponse),
						className);
			} catch (JsonSyntaxException e) {
				NLog.e(KTag, e.getMessage());
			}
		}
		// This is an unchecked cast. Gson already produced an instance of className, or null.
		return (T) lResponse;
	}
}
