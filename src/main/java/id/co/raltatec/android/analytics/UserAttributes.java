/*
 * Lists the user attribute keys, each carrying a "USER_ATTRIBUTES."-prefixed text that toString
 * returns; AmplitudeLogChannel reads attribute bundles by these keys, as it does for USER_ID. The
 * nested LoginSource enum maps login origins to short lowercase names and back.
 */
package id.co.raltatec.android.analytics;

// The user attributes for analytics, describing the current user's characteristics.
public enum UserAttributes
{
	USER_ID				("USER_ATTRIBUTES.USER_ID"),
	USER_NAME			("USER_ATTRIBUTES.USER_NAME"),
	USER_EMAIL			("USER_ATTRIBUTES.USER_EMAIL"),
	USER_REGISTER_TIME	("USER_ATTRIBUTES.USER_REGISTER_TIME"),
	USER_IS_VIP			("USER_ATTRIBUTES.USER_IS_VIP"),
	PRODUCT_ID			("USER_ATTRIBUTES.MG_PRODUCT_ID"),
	LOGIN_FROM			("USER_ATTRIBUTES.LOGIN_FROM"),
	LEVEL				("USER_ATTRIBUTES.LEVEL"),
	GENDER				("USER_ATTRIBUTES.GENDER"),
	AGE					("USER_ATTRIBUTES.AGE"),

	// Game-specific:
	GAME_CHAR_ID		("USER_ATTRIBUTES.GAME_CHAR_ID"),
	GAME_SERVER_ID		("USER_ATTRIBUTES.GAME_SERVER_ID"),
	GAME_VIP_SERVER		("USER_ATTRIBUTES.GAME_VIP_SERVER"),

	// Analytics-derived:
	GPGS_CHURN_PROBABILITY				("USER_ATTRIBUTES.GPGS_CHURN_PROBABILITY"),
	GPGS_HIGH_SPENDER_PROBABILITY		("USER_ATTRIBUTES.GPGS_HIGH_SPENDER_PROBABILITY"),
	GPGS_SPEND_PERCENTILE				("USER_ATTRIBUTES.GPGS_SPEND_PERCENTILE"),
	GPGS_SPEND_PROBABILITY				("USER_ATTRIBUTES.GPGS_SPEND_PROBABILITY"),
	GPGS_TOTAL_SPEND_NEXT_28_DAYS		("USER_ATTRIBUTES.GPGS_TOTAL_SPEND_NEXT_28_DAYS");


	/**
	 * The attribute key text returned by toString.
	 */
	private final String mValue;

	private UserAttributes(String _value)
	{
		mValue = _value;
	}

	@Override
	public String toString() {
		return mValue;
	}
	
	/**
	 * Names where the user logged in from; UNKNOWN is the fallback used when text can't be
	 * matched.
	 */
	public static enum LoginSource
	{
		FACEBOOK	("facebook"),
		GOOGLE		("google"),
		PLATFORM	("platform"),
		PLAYNOW		("playnow"),
		LINE		("line"),
		ANONYMOUS	("anonymous"),
		UNKNOWN		("unknown");
		
		private final String mValue;
		
		private LoginSource (String _value)
		{
			this.mValue = _value;
		}
		
		@Override
		public String toString() {
			return mValue;
		}
		
		/**
		 * Compares case-sensitively, so "google" gives GOOGLE but "Google" gives UNKNOWN. Null
		 * also gives UNKNOWN, so the result is never null.
		 */
		public static LoginSource fromString(String _str)
		{
			if (_str != null)
			{
				for (LoginSource x : LoginSource.values())
					if (_str.compareTo(x.toString()) == 0)
						return x;
					
				return UNKNOWN;
			}
			
			return UNKNOWN;
		}
	}
}
