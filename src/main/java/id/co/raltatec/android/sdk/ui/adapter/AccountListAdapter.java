/*
 * Binds a caller-owned list of saved accounts to rows inflated from a layout resolved by name,
 * each showing user name, game name and a formatted timestamp. Rows are recycled through a view
 * holder stored as the view tag, and that holder also handles clicks: a tap on the remove button
 * asks the listener to delete the account, any other tap on the row asks it to log in. The
 * holder's account is rebound in every getView, so a recycled row acts on the account it currently
 * shows. A listener must be set before any row is clicked.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {

	private int layoutId;
	private int txtAccountUsernameId;
	private int txtAccountGameNameId;
	private int txtTimestampId;
	private int btnRemoveAccountId;
	
	/**
	 * Kept by reference, so clear empties the caller's list and outside edits change what the
	 * adapter shows.
	 */
	private List<SAccount> mListItem;
	private Context mContext;
	
	private AccountListAdapterListener mListener;
	
	public AccountListAdapter(Context context, List<SAccount> aItems) {
		super();
		
		mContext = context;
		mListItem = aItems;

		// Initialize IDs
		layoutId = ViewUtil.getLayoutId(context, "item_account");

		txtAccountUsernameId = ViewUtil.getId("txtAccountUsername");
		txtAccountGameNameId = ViewUtil.getId("txtAccountGameName");
		txtTimestampId = ViewUtil.getId("txtTimestamp");
		btnRemoveAccountId = ViewUtil.getId("btnRemoveAccount");
	}

	/**
	 * One instance per row view, reused as both the view cache and the click listener for the row
	 * and its remove button.
	 */
	private class SViewHolder implements View.OnClickListener
	{
		TextView txtAccountUsername;
		TextView txtAccountGameName;
		TextView txtTimestamp;
		FrameLayout btnRemoveAccount;
		
		SAccount acc;
		
		@Override
		public void onClick(View v)
		{
			NLog.d(this.getClass().getSimpleName(), "username: " + acc.getUsername());
			
			// The holder listens on exactly two views, the remove button and the whole row, so any
			// view other than the button means a row tap.
			if (v == btnRemoveAccount)
			{
				NLog.d(this.getClass().getSimpleName(), acc.getUsername() + " is going to be removed!");	
				mListener.doDeleteAccount(AccountListAdapter.this, acc);
			}
			else
			{
				NLog.d(this.getClass().getSimpleName(), "going to log in with username " + acc.getUsername() + "!");
				mListener.doLoginAccount(acc);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SAccount account = getItem(position);
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SViewHolder vh;
		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);
			vh = new SViewHolder();
			
			vh.txtAccountUsername = (TextView) convertView.findViewById(txtAccountUsernameId);
			vh.txtAccountGameName = (TextView) convertView.findViewById(txtAccountGameNameId);
			vh.txtTimestamp = (TextView) convertView.findViewById(txtTimestampId);
			vh.btnRemoveAccount = (FrameLayout) convertView.findViewById(btnRemoveAccountId);
			
			vh.btnRemoveAccount.setOnClickListener(vh);
			
			convertView.setTag(vh);

		} else {
			vh = (SViewHolder) convertView.getTag(); 
		}
		

		// Rebinding the account here keeps clicks on recycled rows tied to the current position's
		// account.
		vh.acc = account;
		vh.txtAccountUsername.setText(account.getUsername());
		vh.txtAccountGameName.setText(account.getGameName());
		
		// Pattern yields an abbreviated month, day of month and 24-hour time in the default
		// locale; the timestamp is read as milliseconds since the epoch.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, HH:mm");
        vh.txtTimestamp.setText(dateFormat.format(new Date(account.getTimestamp())));
			
		convertView.setOnClickListener(vh);
		return convertView;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public SAccount getItem(int pos) {
		return mListItem.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position serves as the id, so ids do not follow an account when the list changes.
		return pos;
	}

	public void clear()
	{
		mListItem.clear();
	}

	public interface AccountListAdapterListener
	{
		void doLoginAccount(SAccount aAccount);
		void doDeleteAccount(AccountListAdapter aAdapter, SAccount aAccount);
	}
	
	public void setAccountListAdapterListener(AccountListAdapterListener aListener)
	{
		mListener = aListener;
	}
}
