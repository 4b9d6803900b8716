package id.co.raltatec.android.sdk.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SGameServer;

/**
 * One server shown as a ServerAdapter row does. The view carries its server as its tag; a server
 * under maintenance is shown with the off icon and cannot be clicked.
 */
public class ServerItemView extends FrameLayout {

	public ServerItemView(Context context, SGameServer aServer, OnClickListener aClickHandler) {
		super(context);

		// attachToRoot is true, so the inflated layout becomes this FrameLayout's child.
		LayoutInflater.from(context).inflate(ViewUtil.getLayoutId(context, "item_server"), this, true);

		// Concatenation turns the number into text instead of a resource id.
		((TextView) findViewById(ViewUtil.getId("txtServerNumber"))).setText("" + aServer.getNumber());
		((TextView) findViewById(ViewUtil.getId("txtServer"))).setText(aServer.getName() == null ? "" : aServer.getName());
		((ImageView) findViewById(ViewUtil.getId("imgStatus"))).setImageResource(
				ViewUtil.getDrawableId(aServer.isUnderMaintenance() ? "ic_server_off" : "ic_server_on"));

		// Lets a click handler shared by many rows tell which server the clicked view stands for.
		setTag(aServer);
		// setOnClickListener would make the view clickable again. It is therefore attached only
		// when the server is not under maintenance.
		setEnabled(!aServer.isUnderMaintenance());
		if (isEnabled()) {
			setOnClickListener(aClickHandler);
		}
	}
}
