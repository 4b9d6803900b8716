/*
 * Checks the rating dialog's thresholds and outcomes on a launched game with no login. Each test
 * sets the login counter through SharedPreferencesManager, calls openRatingDialog with a level,
 * and reads which fragments are open with Device.dialogs. A rating goes through rate, which sets
 * the stars on the dialog's RatingBar and taps submit. The store page is expected as a market link
 * to the app's own package. The last test also covers cancel, silentRateApps and the About dialog.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.R;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * Both the rated path and silentRateApps must start an intent with exactly this data string.
     */
    private static final String KStore = "market://details?id=com.raltatec.android.CGEN";

    // The manifest asks for level 5, 3 log-ins and 4 stars for the store page.
    @Test
    public void ratingFourStarsOpensTheStorePageAndThanksOnce() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        SharedPreferencesManager.getInstance(game).saveLoginRatingCounter(3);
        sdk.openRatingDialog(5);
        Device.settle();
        assertEquals(game.getString(R.string.mg_rating_message), text(game, "RatingDialogFragment", R.id.txtLabel));
        // Four stars meets the store threshold, so the store page opens and a status dialog
        // thanking the player, with the support email, replaces the rating dialog.
        rate(game, 4);
        assertEquals(KStore, shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(game.getString(R.string.mg_rating_message_finish)
                + ManifestData.getPlatform(game).getSupportEmailAddress(), text(game, "StatusDialogFragment", R.id.txtLabel));
        assertFalse(Device.dialogs(game).contains("RatingDialogFragment"));

        // After a rating, even level 50 shows no dialog, so the prompt appears only once.
        sdk.openRatingDialog(50);
        Device.settle();
        assertFalse(Device.dialogs(game).contains("RatingDialogFragment"));
    }

    @Test
    public void belowTheThresholdsNothingShowsAndALowRatingThanksWithoutTheStore() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(game);
        // Two log-ins at level 5, then three log-ins at level 4, each miss one threshold, so
        // neither call shows a dialog.
        prefs.saveLoginRatingCounter(2);
        sdk.openRatingDialog(5);
        prefs.saveLoginRatingCounter(3);
        sdk.openRatingDialog(4);
        Device.settle();
        assertTrue(Device.dialogs(game).isEmpty());

        sdk.openRatingDialog(5);
        Device.settle();
        // Zero stars is not accepted as a rating, so the dialog stays open.
        rate(game, 0);
        assertTrue(Device.dialogs(game).contains("RatingDialogFragment"));
        // Three stars, one below the four needed, thanks the player without opening the store and
        // still stores 3 as the last rating.
        rate(game, 3);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(Device.dialogs(game).contains("StatusDialogFragment"));
        assertEquals(3f, prefs.loadLastRatingValue(), 0f);
    }

    @Test
    public void cancelResetsTheLoginCountSilentRatingOpensTheStoreAndAboutShowsVersions() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(game);
        prefs.saveLoginRatingCounter(3);
        sdk.openRatingDialog(5);
        Device.settle();
        // Cancel resets the login counter to 0, below the three log-ins the manifest asks for, and
        // closes the dialog without starting the store.
        view(game, "RatingDialogFragment").findViewById(R.id.btnCancel).performClick();
        Device.settle();
        assertEquals(0, prefs.loadLoginRatingCounter());
        assertTrue(Device.dialogs(game).isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());

        sdk.silentRateApps();
        // silentRateApps starts the store page for a result with request code 21.
        ShadowActivity.IntentForResult store = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(21, store.requestCode);
        assertEquals(KStore, store.intent.getDataString());

        // The About dialog shows the SDK's version name and the game version, and its OK button
        // leaves no dialog open.
        sdk.openAbout();
        Device.settle();
        assertEquals("SDK version: " + sdk.getVersionName(), text(game, "AboutDialogFragment", R.id.txtSdkVersion));
        assertEquals("Game version: 1.0", text(game, "AboutDialogFragment", R.id.txtGameVersion));
        view(game, "AboutDialogFragment").findViewById(R.id.btnOk).performClick();
        Device.settle();
        assertTrue(Device.dialogs(game).isEmpty());
    }

    private static void rate(Activity a, float stars) throws Exception {
        // Sets the RatingBar of the open rating dialog to the given stars, taps submit, then
        // settles.
        View v = view(a, "RatingDialogFragment");
        ((RatingBar) v.findViewById(R.id.ratingBar)).setRating(stars);
        v.findViewById(R.id.btnSubmit).performClick();
        Device.settle();
    }

    private static View view(Activity a, String tag) {
        // The cast means every tag looked up here must belong to a BaseDialogFragment.
        return ((BaseDialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static String text(Activity a, String tag, int id) {
        return ((TextView) view(a, tag).findViewById(id)).getText().toString();
    }
}
