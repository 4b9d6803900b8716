/*
 * Lists saved accounts in a grid backed by an adapter the host supplies through
 * setGvAccountListAdapter. The grid takes whatever mAdapter holds when onCreateView runs, so a
 * later call does not reach it. The create button forwards to the shared click handler from
 * BaseDialogFragment, and the host can recognise it through getBtnCreateNewAccount. The back
 * button only reports onDismiss to mListener and does not close the dialog itself.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;

/**
 * Dialog listing the saved accounts in a grid. The rows handle their own clicks through the
 * adapter, which must be set before the view is created. The create-new-account button is shown
 * only when the list was opened for play now.
 */
public class AccountListDialogFragment extends BaseDialogFragment {
    public static final String KTag = "AccountListDialogFragment";

    private static final String mPlayNowKey = "id.co.raltatec.android.sdk.ui.dialogfragment.play_now";

    private static final int mImgPlatformId = ViewUtil.getId("imgPlatform");
    private static final int mGvAccountListId = ViewUtil.getId("gvAccountList");
    private static final int mBtnCreateNewAccountId = ViewUtil.getId("btnCreateNewAccount");
    private static final int mBtnBackId = ViewUtil.getId("btnBack");

    private Button mBtnCreateNewAccount;
    private AccountListAdapter mAdapter;

    public static AccountListDialogFragment newInstance(Context context, boolean aPlayNow) {
        AccountListDialogFragment dialog = new AccountListDialogFragment();

        int accountListLayoutId = ViewUtil.getLayoutId(context, "popup_account_list");

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", accountListLayoutId);
        // Read back in onCreateView to decide whether the create button is visible.
        args.putBoolean(mPlayNowKey, aPlayNow);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        setGameLogo((ImageView) mView.findViewById(mImgPlatformId));
        ((GridView) mView.findViewById(mGvAccountListId)).setAdapter(mAdapter);

        mBtnCreateNewAccount = (Button) mView.findViewById(mBtnCreateNewAccountId);
        // mClickHandler comes from setClickHandler; if it is still null, the button gets no
        // listener.
        mBtnCreateNewAccount.setOnClickListener(mClickHandler);
        mBtnCreateNewAccount.setVisibility(getArguments().getBoolean(mPlayNowKey) ? View.VISIBLE : View.GONE);

        ((Button) mView.findViewById(mBtnBackId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must have been called before the button is pressed; the dialog stays
                // open unless the listener closes it.
                mListener.onDismiss();
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        // Clears the view and adapter references, so getBtnCreateNewAccount returns null after
        // this.
        mBtnCreateNewAccount = null;
        mAdapter = null;
        super.onDestroy();
    }

    public View getBtnCreateNewAccount() {
        // Null before onCreateView and after onDestroy; a shared click handler can compare the
        // clicked view with it.
        return mBtnCreateNewAccount;
    }

    public void setGvAccountListAdapter(AccountListAdapter aAdapter) {
        mAdapter = aAdapter;
    }

    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }
}
