/*
 * Tests turning a play-now guest into a full account through verifyGuestAccount, either with the
 * credentials form or by binding Facebook. guest() logs a new guest in through the login screen.
 * verify() checks that the account is a guest, requests verification and follows into the activity
 * that starts. The tests then drive that activity's dialogs with the login screen test's helpers.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static id.co.raltatec.android.sdk.ui.activity.LoginScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.model.SMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GuestVerificationTest {
    @Test
    public void theCredentialsFormMakesTheGuestAFullAccount() throws Exception {
        ZuoYaoJi game = launch();
        SMember guest = guest(game, false);
        Activity w = verify(game);
        click(w, "VerifyDialogFragment", "btnVerifyEmailAndPassword");
        // The registration form is pre-filled with the guest's username, and that field cannot be
        // edited.
        assertEquals(guest.getUsername(), text(w, R, "edtRegistrationUsername"));
        assertFalse(view(w, R, "edtRegistrationUsername").isEnabled());
        register(w, guest.getUsername(), "secret1", "secret1", "verified1@mail.example");
        SMember m = member(w);
        assertEquals("verified1@mail.example", m.getEmail());
        assertFalse(m.isTemporaryGuest());
        assertFalse(RaltatecAndroidSdk.getInstance(game).isGuestAccount());
        // For a full account verifyGuestAccount returns false and starts no activity.
        assertFalse(RaltatecAndroidSdk.getInstance(game).verifyGuestAccount()); // nothing left to verify
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void facebookBindAndAFacebookAccountBoundElsewhere() throws Exception {
        ZuoYaoJi game = launch();
        String token = guest(game, false).getToken();
        Activity w = verify(game);
        click(w, "VerifyDialogFragment", "btnVerifyFacebook");
        answerFacebook(w, "fb-bind-1");
        assertFalse(member(w).isTemporaryGuest());
        assertFalse(RaltatecAndroidSdk.getInstance(game).isGuestAccount());

        // A second guest is created from the saved-accounts list, since one account is already
        // saved.
        guest(game, true);
        w = verify(game);
        click(w, "VerifyDialogFragment", "btnVerifyFacebook");
        answerFacebook(w, "fb-bind-1");
        // Binding the same Facebook id again fails with this status message.
        assertEquals("This Facebook account is linked to another account", status(w));
        assertTrue(Device.dialogs(w).contains(R)); // the credentials form is offered instead
        // Log entry 1 must be the bind request, carrying the Facebook access token and the first
        // guest's token.
        String bind = PlatformServer.start().log().get(1); // with the guest's token
        assertTrue(bind, bind.contains("/member/bindFacebook access_token=fb-bind-1") && bind.contains("token=" + token));
    }

    /** A new play-now guest, logged in through the login screen (from the saved accounts' list when there are some). */
    private static SMember guest(ZuoYaoJi game, boolean saved) throws Exception {
        Activity w = open(game, 8);
        click(w, W, "btnLoginPlayNow");
        // With saved accounts the list dialog appears first, and a new account is created from it.
        if (saved) {
            click(w, "AccountListDialogFragment", "btnCreateNewAccount");
        }
        return member(w);
    }

    private static Activity verify(ZuoYaoJi game) throws Exception {
        // Both checks must pass before following, so a test that is not on a guest account fails
        // here.
        assertTrue(RaltatecAndroidSdk.getInstance(game).isGuestAccount());
        assertTrue(RaltatecAndroidSdk.getInstance(game).verifyGuestAccount());
        return Device.follow();
    }
}
