/*
 * Shows a caller-owned list of game servers as rows with number, name and a status icon, using
 * layout, view and drawable ids resolved by name in the constructor. Rows are recycled through a
 * view holder kept as the view tag. A server under maintenance gets the off icon and is reported
 * as disabled, so the list does not let it be selected; other servers get the on icon. Item ids
 * come from each server's own id rather than its position.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SGameServer;

import java.util.List;

public class ServerAdapter extends BaseAdapter {

	private int layoutId;
	
	private int serverNoId;
	private int serverNameId;
	private int serverStatusId;
	
	private int imageStatusOnId;
	private int imageStatusOffId;
	
	private List<SGameServer> mListItem;
	private Context mContext;
	
	public ServerAdapter(Context context, List<SGameServer> aItems) {
		super();
		
		mContext = context;
		mListItem = aItems;

		layoutId = ViewUtil.getLayoutId(context, "item_server");
		
		serverNoId = ViewUtil.getId("txtServerNumber");
		serverNameId = ViewUtil.getId("txtServer");
		serverStatusId = ViewUtil.getId("imgStatus");
		
		imageStatusOnId = ViewUtil.getDrawableId("ic_server_on");
		imageStatusOffId = ViewUtil.getDrawableId("ic_server_off");

	}

	private class SViewHolder
	{
		TextView no;
		TextView name;
		ImageView status;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SGameServer server = getItem(position);
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SViewHolder vh;
		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);
			vh = new SViewHolder();
			vh.no = (TextView)convertView.findViewById(serverNoId);
			vh.name = (TextView)convertView.findViewById(serverNameId);
			vh.status = (ImageView)convertView.findViewById(serverStatusId);
			convertView.setTag(vh);

		} else {
			vh = (SViewHolder) convertView.getTag(); 
		}
		
		// Concatenating with an empty string selects the text overload of setText; an int argument
		// would be taken as a string resource id.
		vh.no.setText("" + server.getNumber());
		// A null name is shown as empty text.
		vh.name.setText(server.getName() == null ? "" : server.getName());
			
		
		if (!server.isUnderMaintenance())
		{
			vh.status.setImageResource(imageStatusOnId);
		}
		else
		{
			vh.status.setImageResource(imageStatusOffId);
		}
		
		return convertView;
	}

	/**
	 * ListView treats a disabled position as not clickable, so servers under maintenance cannot be
	 * picked.
	 */
	@Override
	public boolean isEnabled(int position) {
		
		SGameServer server = mListItem.get(position);
		
		return !server.isUnderMaintenance();
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public SGameServer getItem(int pos) {
		return mListItem.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Uses the server's own id, so ids stay attached to servers when the list is reordered.
		return mListItem.get(pos).getId();
	}

}
