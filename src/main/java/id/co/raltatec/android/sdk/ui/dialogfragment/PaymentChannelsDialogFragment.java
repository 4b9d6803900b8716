/*
 * Shows a popup that lists payment channels as tappable tiles and reports the chosen channel to a
 * listener. newInstance packs the layout id, channel count, SKU and description into the
 * arguments, and onCreate reads them back. The channel list and the listener are not in the
 * arguments, so they must be set through their setters before the view is created. onCreateView
 * shows or hides the description, aligns the tile row by channel count, and adds one tile per
 * channel built by createNewChannelButton. Cancelling the popup finishes the host activity.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;

import java.util.List;

public class PaymentChannelsDialogFragment extends BaseDialogFragment {

	/**
	 * Receives the channel for the tapped tile. It is called from each tile's click handler.
	 */
	public interface PaymentChannelsDialogFragmentListener {
		abstract void onChannelSelected(SSupportedChannel aChannel);
	}
	
	public static final String KTag								= "PaymentChannelsDialogFragment";
	
	//key-value for parcel
	private static final String mPaymentChannelsKey		 		= "id.co.raltatec.android.sdk.ui.dialogfragment.payment_channels";
	private static final String mSkuKey					 		= "id.co.raltatec.android.sdk.ui.dialogfragment.sku";
	private static final String mDescriptionKey					= "id.co.raltatec.android.sdk.ui.dialogfragment.description";

	private final int flChannelImageTemplateId		 			= ViewUtil.getId("imgPaymentChannel");
	private final int flChannelTextTemplateId		 			= ViewUtil.getId("txtPaymentChannel");
	private final int llSupportedChannelId	 					= ViewUtil.getId("llSupportedChannel");
	private final int mTxtTopupDescriptionId                    = ViewUtil.getId("txtTopupDescription");
	private final int mImgPlatformId							= ViewUtil.getId("imgPlatform");
	
	private static final int flBtnPaymentChannelId 				= ViewUtil.getId("btnPaymentChannel");
	private static final int dwWhiteBackgroundShape 			= ViewUtil.getDrawableId("bg_topup_menu_google_wallet");
	
	
	/**
	 * Set only through setSupportedChannelList and cleared in onDestroy. A fragment rebuilt by the
	 * system therefore has no list until it is set again, and onCreateView reads its size.
	 */
	private List<SSupportedChannel> mSupportedChannels;

	private int mPaymentChannels;
	private String mSku;
	private String mDescription;
	
	private LinearLayout mLlSupportedChannel;

	private ImageView mImgPlatform;

	
	
	private PaymentChannelsDialogFragmentListener mListener;
	
	/**
	 * Creates a new payment channels dialog with its arguments.
	 * @param context : Context of currently activity
	 */
	public static PaymentChannelsDialogFragment newInstance(Context context, int aPaymentChannels, String aSku, String aDescription) {
		PaymentChannelsDialogFragment dialog = new PaymentChannelsDialogFragment();

		int popupPaymentLayoutId = ViewUtil.getLayoutId(context, "popup_payment_channel");

		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", popupPaymentLayoutId);
		args.putInt(mPaymentChannelsKey, aPaymentChannels);
		args.putString(mSkuKey, aSku);
		args.putString(mDescriptionKey, aDescription);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mPaymentChannels = bundle.getInt(mPaymentChannelsKey);
			mSku = bundle.getString(mSkuKey);
			mDescription = bundle.getString(mDescriptionKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NLog.d(KTag, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);

		TextView txtTopUpDescription = (TextView)mView.findViewById(mTxtTopupDescriptionId);

		// A null or empty description hides the label entirely, so it takes no space.
		if(mDescription != null &&!mDescription.isEmpty()) {
		    txtTopUpDescription.setText(mDescription);
		}
		else {
		    txtTopUpDescription.setVisibility(View.GONE);
		}
		
		mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
		mLlSupportedChannel = (LinearLayout)mView.findViewById(llSupportedChannelId);
		// Any children already in the row are removed before tiles are added, so repeated
		// onCreateView calls do not duplicate tiles.
		mLlSupportedChannel.removeAllViews();
		
		ViewGroup.LayoutParams params = mLlSupportedChannel.getLayoutParams();
        // The cast requires the row's parent in the popup layout to be a FrameLayout.
        FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;
        
		// Three or more tiles start from the left edge, while one or two are centered. For
		// example, a single channel sits in the middle.
		if(mSupportedChannels.size() > 2) {
		    flParams.gravity=Gravity.LEFT;
		}
		else {
		    flParams.gravity=Gravity.CENTER_HORIZONTAL;
		}
		
		// The params are set back on the row so the changed gravity takes effect.
		mLlSupportedChannel.setLayoutParams(flParams);
		
		setGameLogo(mImgPlatform);
		
		// Tiles are added in list order, one per channel.
		for (final SSupportedChannel channel : mSupportedChannels) {
			FrameLayout fl = createNewChannelButton(channel);
			mLlSupportedChannel.addView(fl);
		}
		
		return mView;
	}

	
	/**
	 * Inflates one item template, picks its icon, sizes and pads the inner button, and sends its
	 * click to the listener. It returns the template root, not the inner button.
	 */
	private FrameLayout createNewChannelButton(final SSupportedChannel channel) {
		//Inflate item template
		LayoutInflater inflater = (LayoutInflater) (getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		final int flSupportedChannelTemplateId = ViewUtil.getLayoutId(getActivity(), "item_payment_channel");
		final FrameLayout ll = (FrameLayout)inflater.inflate(flSupportedChannelTemplateId, null);
		//Customize button
		final FrameLayout fl = (FrameLayout)ll.findViewById(flBtnPaymentChannelId);
		
		// Density converts the dp sizes below into pixels. Adding 0.5 before truncating rounds to
		// the nearest pixel: at density 1.5, 5 dp gives 7.5 + 0.5 = 8 px.
		float scale = getResources().getDisplayMetrics().density;
		

		ImageView img = (ImageView)ll.findViewById(flChannelImageTemplateId);
		
		Bitmap iconImage = null;
		// The cached bitmap is looked up by the file name taken from the icon URL. A null URL
		// skips the lookup and leaves iconImage null.
		if(channel.getIconUrl() != null) {
			String iconName = SdkUtils.getFileNameFromUrl(channel.getIconUrl());
			iconImage = SdkUtils.getImageBitmapFromFile(getActivity(), iconName);
		}
	
		if ((channel.getIconUrl() != null) && (iconImage != null)) {
			
			img.setImageBitmap(iconImage);
		}
		else {
			// Without a usable bitmap, the "default" channel falls back to the ic_google_long
			// drawable, found by name. An identifier of 0 means there is no such resource.
			if(channel.getType().equals("default")) {
				int imageId = getResources().getIdentifier("ic_google_long", "drawable", getActivity().getApplicationContext().getPackageName());
				
				if (imageId != 0) {
					img.setImageDrawable(getResources().getDrawable(imageId));
				}
				else {
					// iconImage is always null on this path, so the image is left empty.
					img.setImageBitmap(iconImage);
				}
			}
			else {
				// Other channels use the drawable named "ic_" plus the platform key. When it
				// exists, it gets a 9 dp bottom margin and the channel label is shown below it.
				// Otherwise the image and the label stay as the template left them.
				String imgName = "ic_"+ManifestData.getPlatform(getActivity()).getKey();
				int imageId = getResources().getIdentifier(imgName, "drawable", getActivity().getApplicationContext().getPackageName());
				
				NLog.d(KTag,"imgName: "+imgName+"\n, imageId: "+imageId);
				
				if (imageId != 0) {
					
					img.setImageDrawable(getResources().getDrawable(imageId));
					ViewGroup.MarginLayoutParams imgML = new ViewGroup.MarginLayoutParams(img.getLayoutParams());
					imgML.setMargins(0, 0, 0, (int)( 9*scale+0.5f));//bottom-margin = 9 dp
					FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(imgML);
					img.setLayoutParams(imgParams);
					
					TextView tv = (TextView)ll.findViewById(flChannelTextTemplateId);
					tv.setText(channel.getLabel());
					tv.setVisibility(View.VISIBLE);
				}
			}
		}
		

		// At density 2.0 this gives 10 px of margin and 20 px of padding.
		int margin_5dp = (int) (5 * scale + 0.5f); // dp to pixels
		int p10dp = (int) (10 * scale + 0.5f); // dp to pixels
		
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(fl.getLayoutParams());
		marginParams.setMargins(margin_5dp, margin_5dp, margin_5dp, margin_5dp);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginParams);
		layoutParams.gravity = Gravity.NO_GRAVITY;
		// At density 2.0 each tile is 250 px wide and 150 px tall.
		layoutParams.height = (int) (75 * scale + 0.5f); // dp to pixels
		layoutParams.width = (int) (125 * scale + 0.5f); // dp to pixels

		fl.setLayoutParams(layoutParams);
		fl.setPadding(p10dp, p10dp, p10dp, p10dp);
		
		fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mListener must be set before any tile is tapped. Each handler keeps the channel
				// of its own tile.
				mListener.onChannelSelected(channel);
			}
		});
		
		return ll;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	    // Cancelling closes the whole host activity rather than just the popup, and the base
	    // onCancel is not called.
	    getActivity().finish();
	}
	
	@Override
	public void onDestroy() {
		mSupportedChannels = null;
		super.onDestroy();
	}
	
	public void setSupportedChannelList(List<SSupportedChannel> list) {
		mSupportedChannels = list;
	}
	
	public void setPaymentChannelsDialogFragmentListener(PaymentChannelsDialogFragmentListener listener) {
		mListener = listener;
	}
	
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
}
