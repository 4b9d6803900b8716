package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Base of the SDK's popups: inflates the layout named in the arguments into mView and sizes the
 * window from adjustWidthSize/adjustHeightSize. mListener hears the user cancelling the dialog or
 * the dialog closing itself, not a host removing it with a fragment transaction.
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * Each subclass's newInstance stores its layout id under this same literal key.
     */
    private static final String mLayoutResourceKey = "id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource";
    private static final int mLlLayoutContainerId = ViewUtil.getId("llLayoutContainer");

    protected View mView;
    protected LinearLayout mLlLayoutContainer;
    protected SupportedPlatforms.Platform mPlatform;
    protected View.OnClickListener mClickHandler;
    protected MGDialogFragmentListener mListener;

    public void setClickHandler(View.OnClickListener aClickHandler) {
        mClickHandler = aClickHandler;
    }

    public void setListener(MGDialogFragmentListener aListener) {
        mListener = aListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar. Theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
        // getPlatform reads it again if it is still null.
        mPlatform = ManifestData.getPlatform(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is shown as a plain fragment rather than as a
        // dialog.
        if (getDialog() != null) {
            // The layouts draw their own background.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The arguments must carry a layout id under this key, because getInt gives 0 when it is
        // missing. attachToRoot is false because the dialog attaches the returned view itself.
        mView = inflater.inflate(getArguments().getInt(mLayoutResourceKey), container, false);
        // Null when the layout has no view with this id.
        mLlLayoutContainer = (LinearLayout) mView.findViewById(mLlLayoutContainerId);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the size (and a subclass's orientation layout) at first show as well.
        onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getDialog() != null) {
            int width = adjustWidthSize();
            // Width is computed first because subclasses may derive the height from it.
            getDialog().getWindow().setLayout(width, adjustHeightSize(width));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super closes the fragment when the dialog goes away by itself.
        super.onDismiss(dialog);
        // A host's remove() delivers the dismissal only after the fragment has left the activity.
        if (isAdded() && mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Window width in pixels: the shorter side of the display.
     */
    protected int adjustWidthSize() {
        // For example, a 1080x1920 display gives 1080 in either orientation, so the window width
        // does not change on rotation.
        Point display = NAppUtils.GetDisplayResolution(getActivity());
        return Math.min(display.x, display.y);
    }

    protected int adjustHeightSize(int aWidth) {
        // Subclasses override this to fix a height. The default lets the content decide.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected SupportedPlatforms.Platform getPlatform() {
        // Null before onCreate has run, or if it was called before the activity was attached.
        if (mPlatform == null) {
            mPlatform = ManifestData.getPlatform(getActivity());
        }
        return mPlatform;
    }

    /**
     * Shows the host app's drawable named by the manifest's game logo; the view is left as it is
     * when there is no such drawable.
     */
    protected void setGameLogo(ImageView aImageView) {
        // getIdentifier looks in the host app's package and returns 0 when no drawable has that
        // name.
        int logoId = getResources().getIdentifier(ManifestData.getGameLogoImg(getActivity()), "drawable",
                getActivity().getPackageName());
        if (aImageView != null && logoId != 0) {
            aImageView.setImageResource(logoId);
        }
    }

    protected void setPlatformLogoSmall(ImageView aImageView) {
        // The drawable name is "ic_icon_" followed by the platform key. An id of 0 leaves the view
        // unchanged.
        int logoId = ViewUtil.getDrawableId("ic_icon_" + getPlatform().getKey());
        if (aImageView != null && logoId != 0) {
            aImageView.setImageResource(logoId);
        }
    }

    protected void showConnectingToPlatformDialog(boolean aInterruptIfExists) {
        SdkUtils.showConnectingToPlatformDialog(getActivity(), aInterruptIfExists);
    }

    protected void hideLoadingDialog() {
        SdkUtils.hideLoadingDialog(getActivity());
    }

    /**
     * Takes no argument, so a listener cannot tell a cancel from a dismissal.
     */
    public interface MGDialogFragmentListener {
        void onDismiss();
    }
}
