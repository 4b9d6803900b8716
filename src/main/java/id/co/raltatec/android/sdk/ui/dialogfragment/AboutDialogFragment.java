/*
 * Builds the about popup. newInstance stores the layout id and the message in the arguments,
 * BaseDialogFragment inflates that layout into mView, and onCreateView then fills in the logo, the
 * message and two formatted version lines before wiring the OK button.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;

/**
 * Shows the game logo, the given message and the SDK and game versions, with a button that
 * closes it.
 */
public class AboutDialogFragment extends BaseDialogFragment {
    public static final String KTag = "AboutDialogFragment";

    private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";

    /**
     * Looked up once when the class loads and shared by all instances.
     */
    private static final int mImgPlatformId = ViewUtil.getId("imgPlatform");
    private static final int mTxtLabelId = ViewUtil.getId("txtLabel");
    private static final int mTxtSdkVersionId = ViewUtil.getId("txtSdkVersion");
    private static final int mTxtGameVersionId = ViewUtil.getId("txtGameVersion");
    private static final int mBtnOkId = ViewUtil.getId("btnOk");

    public static AboutDialogFragment newInstance(Context context, String aMessage) {
        AboutDialogFragment dialog = new AboutDialogFragment();

        int popupAboutId = ViewUtil.getLayoutId(context, "popup_raltatec_about");

        Bundle args = new Bundle();
        // This key must match BaseDialogFragment's private layout key, because its onCreateView
        // reads the layout id from it; any other key would read 0 and inflating would fail.
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", popupAboutId);
        args.putString(mMessageKey, aMessage);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // This must come after super.onCreateView, which is what assigns mView.
        setGameLogo((ImageView) mView.findViewById(mImgPlatformId));
        ((TextView) mView.findViewById(mTxtLabelId)).setText(getArguments().getString(mMessageKey));
        ((TextView) mView.findViewById(mTxtSdkVersionId)).setText(
                getString(SdkUtils.msgSdkVersionId, MgSdkOkHttp3RequestFactory.getVersionName()));
        ((TextView) mView.findViewById(mTxtGameVersionId)).setText(
                getString(SdkUtils.msgGameVersionId, NAppUtils.GetVersionName(getActivity())));

        ((Button) mView.findViewById(mBtnOkId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the button close the dialog even after the activity has
                // saved its state.
                dismissAllowingStateLoss();
            }
        });

        return mView;
    }

    public void showDialog(FragmentManager aFrgMgr) {
        // The fixed tag lets a FragmentManager find this dialog again with findFragmentByTag.
        show(aFrgMgr, KTag);
    }
}
