/*
 * Lists top-up denominations in rows inflated from a layout resolved by name, each showing the
 * pack's item text and a price string. Rows are recycled through a view holder kept as the view
 * tag. The price comes from the denomination's own toDenominationString, given the locale of the
 * current resource configuration. The list is held by reference, so clear empties the caller's
 * list as well, and item ids are plain positions.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.text.DecimalFormat;
import java.util.List;

public class TopupDenominationAdapter extends BaseAdapter {

	private int layoutId;
	private int txtPackNameId;
	private int txtPackDescriptionId;
	private int txtPriceId;

	private List<STopUpDenomination> mListItem;
	private Context mContext;
	
	private DecimalFormat currencyFormat;

	public TopupDenominationAdapter(Context context, List<STopUpDenomination> aItems) {
		super();
		
		mContext = context;
		mListItem = aItems;
		
		// Layout and view ids are resolved by name once here rather than on every bind.
		layoutId = ViewUtil.getLayoutId(context, "item_topup_denomination"); 	
		txtPackNameId = ViewUtil.getId("txtDenominationPackName"); 
		txtPackDescriptionId = ViewUtil.getId("txtDenominationPackDesc"); 
		txtPriceId = ViewUtil.getId("txtDenominationPrice");
		
		currencyFormat = (DecimalFormat) DecimalFormat.getInstance(mContext.getResources().getConfiguration().locale);
		currencyFormat.setMaximumFractionDigits(2);
	}

	private class SViewHolder
	{
		TextView txtPackName;
		TextView txtPackDescription;
		TextView txtPrice;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		STopUpDenomination pack = getItem(position);
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SViewHolder vh;
		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);
			vh = new SViewHolder();
			
			vh.txtPackName = (TextView) convertView.findViewById(txtPackNameId);
			vh.txtPackDescription = (TextView) convertView.findViewById(txtPackDescriptionId);
			vh.txtPrice = (TextView) convertView.findViewById(txtPriceId);
			
			convertView.setTag(vh);

		} else {
			vh = (SViewHolder) convertView.getTag(); 
		}
		
		vh.txtPackName.setText(pack.getItem());
		vh.txtPackDescription.setText(pack.getItem());
		// The locale is read at bind time, so rows bound after a configuration change use the new
		// locale.
		vh.txtPrice.setText(pack.toDenominationString(mContext.getResources().getConfiguration().locale));
		
		return convertView;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public STopUpDenomination getItem(int pos) {
		return mListItem.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Position as id, so ids shift whenever the list changes.
		return pos;
	}

	public void clear()
	{
		mListItem.clear();
	}
}
