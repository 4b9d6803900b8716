/*
 * Maps each event parameter constant to the lowercase key it stands for, so callers build and read
 * event bundles by key text instead of raw strings. toString yields that key, and fromString turns
 * a key back into a constant. The Amplitude channel, for example, reads price data under KValue
 * and KPrice and stores computed values under KNumItems, KPrice or KRate.
 */
package id.co.raltatec.android.analytics;

public enum TEventParam 
{
	KUnknown				("unknown"),

	// event params
	KId						("id"),
	KType					("type"),
	KItemName				("item_name"),
	KDescription			("description"),
	KNumItems				("num_items"),
	KNumMaxItems			("max_items"),
	KPrice					("price"),
	KCurrency				("currency"),
	KCurrencyAmount			("currency_amount"),
	KLevel					("level"),
	KMaxRating				("max_rating"),
	KRate					("rate"),
	KPaymentInfoAvailable	("payment_info_available"),
	KRegistrationMethod		("registration_method"),
	KSearchString			("search_string"),
	KSuccess				("success"),
	KMedium					("medium"),
	KCategory				("category"),
	KPosition				("position"),
	KChannel				("channel"),
	KChannelName			("channel_name"),
	KChannelId				("channel_id"),
	KUserId					("user_id"),
	KUserName				("user_name"),
	KEmail					("email"),
	KEvent					("event"),
	KPage					("page"),
	KTab					("tab"),
	KValue					("value"),
	KLabel					("label"),
	KLocation				("location"),
	KMultiIds				("multi_ids"),
	KServerId						("server_id"),
	KProductId						("product_id"),
	KReason							("reason"),
	KDatetime						("datetime"),
	KInGameCurrency			("in_game_currency"),
	KInGameValue			("in_game_value"),
	KBonus					("bonus"),
	KTitle					("title"),
	KDuration				("duration"),

	// GAME EVENTS PARAM
	//User Activities Derived
	KAverageSessionLength		("gpgs_average_session_length"),
	KChurnProbability			("gpgs_churn_probability"),
	KDaysSinceLastPlayed		("gpgs_days_since_last_played"),
	KHighSpenderProbability		("gpgs_high_spender_probability"),
	KNumberOfPurchases			("gpgs_number_of_purchases"),
	KNumberOfSessions			("gpgs_number_of_sessions"),
	KSessionPercentile			("gpgs_session_percentile"),
	KSpendPercentile			("gpgs_spend_percentile"),
	KSpendProbability			("gpgs_spend_probability"),
	KTotalSpendNext28Days		("gpgs_total_spend_next_28_days"),

	KCharacterName		("character_name"),
	KCharacterId		("character_id"),

	KMethod				("method"),
	KSource				("source"),

	KName				("name"),
	KOldVersion			("old_version"),
	KNewVersion			("new_version"),
	KAction				("action");

	/**
	 * The key text returned by toString, fixed at construction.
	 */
	private final String mValue;

	private TEventParam(String _value)
	{
		this.mValue = _value;
	}

	/**
	 * Returns the key rather than the constant name, so KNumItems prints as "num_items".
	 */
	@Override
	public String toString() {
		return mValue;
	}

	/**
	 * Matches case-insensitively against each constant in declaration order, so "Item_Name" gives
	 * KItemName. Null input or no match gives null rather than KUnknown, so callers must check the
	 * result.
	 */
	public static TEventParam fromString(String _str)
	{
		if (_str != null)
		{
			for(TEventParam x: TEventParam.values())
			{
				if (_str.compareToIgnoreCase(x.toString()) == 0)
				{
					return x;
				}
			}

			return null;
		}

		return null;
	}
}
