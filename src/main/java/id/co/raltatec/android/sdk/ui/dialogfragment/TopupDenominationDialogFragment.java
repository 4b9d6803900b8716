/*
 * Shows a grid of top-up denominations inside the base dialog, with a back button that reports
 * dismissal to the base listener. The setters only store the grid's adapter and item click
 * handler, and onCreateView attaches them to the grid later, so the setters must run before the
 * view is created. The dialog height is derived from the width the base class passes in and from
 * the display size.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.adapter.TopupDenominationAdapter;

public class TopupDenominationDialogFragment extends BaseDialogFragment {
    public static final String KTag = "TopupDenominationDialogFragment";

    private GridView mGvDenomination;
    private Button mBtnDenominationBack;
    private TopupDenominationAdapter mAdapter;
    private AdapterView.OnItemClickListener mItemClickHandler;

    /**
     * View ids are looked up by resource name once, when the class loads, and every instance
     * shares them.
     */
    private static final int mGvNominalId = ViewUtil.getId("gvNominal");
    private static final int mBtnDenominationBackId = ViewUtil.getId("btnBack");

    public static TopupDenominationDialogFragment newInstance(Context context) {
        TopupDenominationDialogFragment dialog = new TopupDenominationDialogFragment();

        int topupDenominationLayoutId = ViewUtil.getLayoutId(context, "popup_topup_denomination");

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", topupDenominationLayoutId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // initialize views
        mGvDenomination = (GridView)mView.findViewById(mGvNominalId);
        mBtnDenominationBack = (Button)mView.findViewById(mBtnDenominationBackId);

        // set object
        mGvDenomination.setAdapter(mAdapter);
        mGvDenomination.setOnItemClickListener(mItemClickHandler);
        mBtnDenominationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDismiss();
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        mGvDenomination = null;
        mBtnDenominationBack = null;
        // Because the adapter and handler are cleared here, a reused instance needs both set again
        // before its next view is built.
        mAdapter = null;
        mItemClickHandler = null;

        super.onDestroy();
    }

    public void setGvDenominationAdapter(TopupDenominationAdapter aAdapter) {
        mAdapter = aAdapter;
    }

    public void setGvDenominationItemClickListener(AdapterView.OnItemClickListener aItemClickHandler) {
        mItemClickHandler = aItemClickHandler;
    }

    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    @Override
    protected int adjustHeightSize(int aWidth) {
        int height;

        Context context = getActivity();
        Point displayResolution = NAppUtils.GetDisplayResolution(context);
        if (displayResolution.y < aWidth) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            height = aWidth;
        }

        return height;
    }
}
