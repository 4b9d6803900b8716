/*
 * Drives the user center screen in Robolectric for a freshly logged-in play-now guest. Each test
 * launches the game with loginAsGuest, opens the center through the SDK's displayUserCenter, then
 * taps views by id and checks texts, visibility and the intents the center starts. Every action is
 * followed by Device.settle before anything is read. Screens the SDK opens are picked up with
 * Device.follow and handed back with Device.returnResult. The Play Games tests rely on Games
 * keeping its signed-in flag in a static field, so they call Games.signOut first to begin from
 * signed out.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.games.Games;
import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.R;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.STransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Prefix of the intent extra keys checked below; the full key is this prefix plus a suffix
     * such as requestCode or topup.sku.
     */
    private static final String KSdk = "id.co.raltatec.android.sdk.";

    @Test
    public void guestSeesTheAccountVerifiesItAndReachesSupportAndAbout() throws Exception {
        ZuoYaoJi game = loginAsGuest();
        // The username is read from SharedPreferencesManager rather than written as a constant, so
        // the ID and welcome assertions hold whatever name the guest gets.
        String name = SharedPreferencesManager.getInstance(game).loadLastUsername();
        Activity center = openUserCenter(game);
        assertEquals("ID: " + name, text(center, R.id.txtUsernameValue));
        assertEquals("My " + ManifestData.getPlatform(game).getName() + " account", text(center, R.id.txtAccountHeader));
        // verify block, profile, verified badge, reprocess
        assertEquals("+---", shown(center, R.id.llVerifyUserAccount, R.id.btnDisplayUserProfile, R.id.imgVerified,
                R.id.btnReprocessTransaction));

        // Contact us starts an activity whose requestCode extra is 16, while the profile button
        // later gives 12, so this extra tells the two targets apart.
        click(center, R.id.btnContactUs);
        assertEquals(16, shadowOf(center).getNextStartedActivity().getIntExtra(KSdk + "requestCode", 0));
        click(center, R.id.btnAbout);
        assertTrue(Device.dialogs(center).contains("AboutDialogFragment"));

        // Verifying a guest opens the welcome screen in update-credentials mode. The test then
        // goes from the verify dialog to the registration form and fills in an email and two
        // matching passwords.
        click(center, R.id.btnVerifyUserAccount);
        Activity welcome = Device.follow();
        assertTrue(welcome.getIntent().getBooleanExtra(KSdk + "registration.updateCredentialsMode", false));
        dialogView(welcome, "VerifyDialogFragment").findViewById(R.id.btnVerifyEmailAndPassword).performClick();
        Device.settle();
        View form = dialogView(welcome, "RegistrationDialogFragment");
        ((TextView) form.findViewById(R.id.edtRegistrationPassword)).setText("secret1");
        ((TextView) form.findViewById(R.id.edtRegistrationPasswordConf)).setText("secret1");
        ((TextView) form.findViewById(R.id.edtRegistrationEmail)).setText("hero@mail.example");
        form.findViewById(R.id.btnCompleteRegistration).performClick();
        Device.settle();
        // Handing the welcome screen's result back to the center is followed by the welcome label
        // showing the same username.
        Device.returnResult(welcome, center);
        assertEquals("Welcome, " + name, text(center, R.id.txtWelcomeLabel));

        // A new center is opened so its layout reflects the now verified account: verify block
        // hidden, profile button and verified badge shown, which reads "-++".
        center.finish();
        center = openUserCenter(game);
        assertEquals("-++", shown(center, R.id.llVerifyUserAccount, R.id.btnDisplayUserProfile, R.id.imgVerified));
        click(center, R.id.btnDisplayUserProfile);
        assertEquals(12, shadowOf(center).getNextStartedActivity().getIntExtra(KSdk + "requestCode", 0));
    }

    @Test
    public void pendingPurchaseIsReprocessedAndPlayGamesSignsInAndOut() throws Exception {
        ZuoYaoJi game = loginAsGuest();
        // Clears the static sign-in flag, which may still be set by an earlier test, so the button
        // starts with the sign-in text.
        Games.signOut();
        // A saved pending transaction makes the reprocess button visible. Its sku, point amount
        // and last field reappear as the top-up intent's sku, pointAmount and otherParam extras.
        SharedPreferencesManager.getInstance(game).savePendingTransaction(new STransaction("t1", "GPA.1", "gold_300", 300, "o9"));
        Activity center = openUserCenter(game);
        assertEquals("+", shown(center, R.id.btnReprocessTransaction));
        click(center, R.id.btnReprocessTransaction);
        ShadowActivity.IntentForResult topup = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(13, topup.requestCode);
        assertEquals(RaltatecTopupActivity.class.getName(), topup.intent.getComponent().getClassName());
        assertEquals("gold_300", topup.intent.getStringExtra(KSdk + "topup.sku"));
        assertEquals(300, topup.intent.getIntExtra(KSdk + "topup.pointAmount", 0));
        assertEquals("o9", topup.intent.getStringExtra(KSdk + "topup.otherParam"));
        // A reprocessed purchase passes no character level, so the extra must be absent rather
        // than zero.
        assertFalse(topup.intent.hasExtra(KSdk + "topup.characterLevel"));

        String signIn = center.getString(R.string.label_signin_gpgs);
        assertEquals(signIn, text(center, R.id.txtSigninGooglePlayGames));
        // A cancelled sign-in keeps the sign-in label and shows a failure toast; a RESULT_OK
        // sign-in switches the label to the sign-out text.
        signIn(center, Activity.RESULT_CANCELED);
        assertEquals(signIn, text(center, R.id.txtSigninGooglePlayGames));
        assertEquals("Google Play Games sign-in failed",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastWelcome)).getText().toString());
        signIn(center, Activity.RESULT_OK);
        assertEquals(center.getString(R.string.label_signout_gpgs), text(center, R.id.txtSigninGooglePlayGames));
        // While signed in, the same button signs out and the label goes back to the sign-in text.
        click(center, R.id.btnSigninGooglePlayGames);
        assertFalse(Games.isSignedIn());
        assertEquals(signIn, text(center, R.id.txtSigninGooglePlayGames));
    }

    @Test
    public void playGamesSignsOutAfterASecondUserCenterClosed() throws Exception {
        ZuoYaoJi game = loginAsGuest();
        Games.signOut();
        Activity first = openUserCenter(game);
        signIn(first, Activity.RESULT_OK);
        Activity second = openUserCenter(game); // the game's button was tapped twice
        second.finish();
        // finish only marks the activity as finishing, so onDestroy is run explicitly to close the
        // second center fully.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(second);
        click(first, R.id.btnSigninGooglePlayGames);
        assertFalse(Games.isSignedIn());
    }

    /** Launches the game and logs in a new play-now guest from the login screen. */
    public static ZuoYaoJi loginAsGuest() throws Exception {
        // The platform server is started and reset before login, so each test begins against its
        // reset state.
        ZuoYaoJi game = Device.launch(true);
        PlatformServer.start().reset();
        RaltatecAndroidSdk.getInstance(game).login();
        Device.settle();
        Activity welcome = Device.follow();
        // The play-now button on the welcome dialog creates the guest. Returning the welcome
        // screen's result to the game completes the login.
        dialogView(welcome, "WelcomeDialogFragment").findViewById(R.id.btnLoginPlayNow).performClick();
        Device.settle();
        Device.returnResult(welcome, game);
        return game;
    }

    private static Activity openUserCenter(ZuoYaoJi game) throws Exception {
        // Passes "c7" to displayUserCenter, settles, and returns whichever activity the SDK
        // started.
        RaltatecAndroidSdk.getInstance(game).displayUserCenter("c7");
        Device.settle();
        return Device.follow();
    }

    /**
     * Taps the Play Games button, checks that it started the sign-in intent for a result, and
     * feeds that intent back with the given result code, as the player answering the sign-in
     * screen.
     */
    private static void signIn(Activity center, int result) throws Exception {
        click(center, R.id.btnSigninGooglePlayGames);
        ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(Games.ACTION_SIGN_IN, started.intent.getAction());
        shadowOf(center).receiveResult(started.intent, result, null);
        Device.settle();
    }

    private static View dialogView(Activity a, String tag) {
        // A tag with no fragment makes findFragmentByTag return null, and getView then throws
        // NullPointerException.
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        Device.settle();
    }

    /** "+" for each view shown, "-" for each one hidden. */
    private static String shown(Activity a, int... ids) {
        // Example: ids that are visible, hidden, hidden, visible give "+--+". An id not in the
        // layout throws NullPointerException.
        String shown = "";
        for (int id : ids) {
            shown += a.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return shown;
    }

    private static String text(Activity a, int id) {
        // The id must name a TextView, or the cast throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
