/*
 * Builds a top-up dialog for one denomination item in one of two modes: a purchase confirmation or
 * a purchase-success notice. newInstance packs the layout id, the item, the member and the mode
 * into the arguments, and onCreate reads them back. onCreateView then fills in the item text,
 * wires the buttons and hides sections according to the mode. The wallet top-up and buy-now
 * buttons go to the inherited mClickHandler, while Cancel reports dismissal to the inherited
 * listener, except in success mode, where it also goes to mClickHandler. The button getters return
 * null before the view exists and after onDestroy.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class TopupDialogFragment extends BaseDialogFragment {
    /**
     * Selects which sections onCreateView keeps visible. The value travels in the arguments as a
     * Serializable.
     */
    public enum TopupDialogEnum {
        ConfirmationPurchaseGW,
        PurchaseSuccess,
    }

    public static final String KTag = "TopupDialogFragment";
    /**
     * Argument keys for the item, member and mode; they only need to match between newInstance and
     * onCreate.
     */
    private static final String mItemKey = "id.co.raltatec.android.sdk.ui.dialogfragment.item";
    private static final String mMemberKey = "id.co.raltatec.android.sdk.ui.dialogfragment.member";
    private static final String mTopupEnumKey = "id.co.raltatec.android.sdk.ui.dialogfragment.topupEnum";

    private LinearLayout llTopupDialogPrice;
    private LinearLayout llTopupDialogWallet;
    private View viewSeparator1;
    private View viewSeparator2;
    private TextView txtTopupDialogTitle;
    private TextView txtTopupDialogPackName;
    private TextView txtTopupDialogPackDesc;
    private TextView txtTopupDialogPrice;
    private TextView txtTopupDialogWalletPoint;
    private Button btnTopupWallet;
    private Button btnBuyNow;
    private Button btnCancel;
    private STopUpDenomination mItem;
    private SMember mMember;
    /**
     * The mode is read from the arguments bundle, so a fragment the system recreates keeps it.
     */
    private TopupDialogEnum mTopupEnum;

    /**
     * Ids are resolved by resource name for each instance when the fragment is constructed.
     */
    private final int mTxtTopupDialogTitleId = ViewUtil.getId("txtTopupDialogTitle");
    private final int mTxtTopupDialogPackNameId = ViewUtil.getId("txtTopupDialogPackName");
    private final int mTxtTopupDialogPackDescId = ViewUtil.getId("txtTopupDialogPackDesc");
    private final int mTxtTopupDialogPriceId = ViewUtil.getId("txtTopupDialogPrice");
    private final int mTxtTopupDialogWalletPointId = ViewUtil.getId("txtTopupDialogWalletPoint");
    private final int mBtnTopupDialogTopupWalletId = ViewUtil.getId("btnTopupWallet");
    private final int mBtnTopupDialogBuyNowId = ViewUtil.getId("btnBuyNow");
    private final int mBtnTopupDialogCancelId = ViewUtil.getId("btnCancel");
    private final int mllTopupDialogPriceId = ViewUtil.getId("llTopupDialogPrice");
    private final int mllTopupDialogWalletPointId = ViewUtil.getId("llTopupDialogWallet");
    private final int mViewSeparator1Id = ViewUtil.getId("viewSeparator1");
    private final int mViewSeparator2Id = ViewUtil.getId("viewSeparator2");
    private final int mBgBtnGreenId = ViewUtil.getDrawableId("bg_button_green");


    public static TopupDialogFragment newInstance(Context context, TopupDialogEnum aTopupEnum, STopUpDenomination item, SMember aMember) {
        TopupDialogFragment dialog = new TopupDialogFragment();

        int topupDialogLayout = ViewUtil.getLayoutId(context, "popup_raltatec_topup_dialog");

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", topupDialogLayout);
        // The item and member are stored as Parcelables and the mode as a Serializable, so the
        // arguments bundle can carry them through fragment recreation.
        args.putParcelable(mItemKey, item);
        args.putParcelable(mMemberKey, aMember);
        args.putSerializable(mTopupEnumKey, aTopupEnum);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate");
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps these fields across configuration changes, so onCreate does
        // not run again and the views are rebuilt from the same item and mode.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        // Without arguments all three fields stay null. The item must be present, because
        // onCreateView reads it without a check.
        if (bundle != null) {
            mItem = bundle.getParcelable(mItemKey);
            mMember = bundle.getParcelable(mMemberKey);
            mTopupEnum = (TopupDialogEnum) bundle.getSerializable(mTopupEnumKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        llTopupDialogPrice = (LinearLayout) mView.findViewById(mllTopupDialogPriceId);
        llTopupDialogWallet = (LinearLayout) mView.findViewById(mllTopupDialogWalletPointId);
        viewSeparator1 = mView.findViewById(mViewSeparator1Id);
        viewSeparator2 = mView.findViewById(mViewSeparator2Id);
        txtTopupDialogTitle = (TextView) mView.findViewById(mTxtTopupDialogTitleId);
        txtTopupDialogPackName = (TextView) mView.findViewById(mTxtTopupDialogPackNameId);
        txtTopupDialogPackDesc = (TextView) mView.findViewById(mTxtTopupDialogPackDescId);
        txtTopupDialogPrice = (TextView) mView.findViewById(mTxtTopupDialogPriceId);
        txtTopupDialogWalletPoint = (TextView) mView.findViewById(mTxtTopupDialogWalletPointId);
        btnTopupWallet = (Button) mView.findViewById(mBtnTopupDialogTopupWalletId);
        btnBuyNow = (Button) mView.findViewById(mBtnTopupDialogBuyNowId);
        btnCancel = (Button) mView.findViewById(mBtnTopupDialogCancelId);

        txtTopupDialogPackName.setText(mItem.getItem());
        txtTopupDialogPackDesc.setText(mItem.getItem());
        btnTopupWallet.setOnClickListener(mClickHandler);
        btnBuyNow.setOnClickListener(mClickHandler);
        // This default Cancel handler dismisses through the base listener; success mode replaces
        // it below.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mListener.onDismiss();
            }
        });

        // The locale comes from the activity's current resource configuration, so the price format
        // follows the configuration the activity is showing.
        Locale currentLocale = getActivity().getResources().getConfiguration().locale;
        NumberFormat numFormat = NumberFormat.getInstance(currentLocale);
        DecimalFormat nf = (DecimalFormat)numFormat;

        // With a null mode neither branch runs, and every section of the layout stays visible.
        if (mTopupEnum == TopupDialogEnum.ConfirmationPurchaseGW) {
            NLog.d(KTag, "  - ConfirmationPurchaseGW");

            // Confirmation mode keeps the title, price row, Buy Now and Cancel. It hides only the
            // wallet row, its separator and the wallet top-up button.
            txtTopupDialogPrice.setText(mItem.toDenominationString(currentLocale));
            viewSeparator2.setVisibility(View.GONE);
            llTopupDialogWallet.setVisibility(View.GONE);
            btnTopupWallet.setVisibility(View.GONE);
        } else if (mTopupEnum == TopupDialogEnum.PurchaseSuccess) {
            NLog.d(KTag, "Open Topup Checkout Dialog - PurchaseSuccess");
            // Success mode retitles the dialog and turns Cancel into a green Close button. Its
            // clicks go to mClickHandler instead of dismissing directly, so the owner of that
            // handler decides what closing does.
            txtTopupDialogTitle.setText(getString(SdkUtils.lblPurchaseSuccess));
            btnCancel.setText(getString(SdkUtils.lblClose));
            btnCancel.setBackgroundDrawable(getResources().getDrawable(mBgBtnGreenId));
            btnCancel.setOnClickListener(mClickHandler);

            // Once these rows and buttons are hidden, only the title, the item name and
            // description, and Close remain.
            viewSeparator1.setVisibility(View.GONE);
            llTopupDialogPrice.setVisibility(View.GONE);
            viewSeparator2.setVisibility(View.GONE);
            llTopupDialogWallet.setVisibility(View.GONE);
            btnTopupWallet.setVisibility(View.GONE);
            btnBuyNow.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        // After this the button getters return null, so callers must not keep this fragment around
        // to query them.
        llTopupDialogPrice = null;
        llTopupDialogWallet = null;
        viewSeparator1 = null;
        viewSeparator2 = null;
        txtTopupDialogTitle = null;
        txtTopupDialogPackName = null;
        txtTopupDialogPackDesc = null;
        txtTopupDialogPrice = null;
        txtTopupDialogWalletPoint = null;
        btnTopupWallet = null;
        btnBuyNow = null;
        btnCancel = null;
        mItem = null;
        mMember = null;

        super.onDestroy();
    }

    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    /**
     * Returns null until onCreateView has run.
     */
    public Button getBtnTopupWallet() {
        return btnTopupWallet;
    }

    public Button getBtnBuyNow() {
        return btnBuyNow;
    }

    public Button getBtnCancel() {
        return btnCancel;
    }
}
