/*
 * Drives the SDK's login screen under Robolectric, from a launched game through its dialogs to the
 * member its result carries, and checks the requests against the log of a local platform server.
 * Tests open the screen through open with a set of log-in flags, act on views found by dialog tag
 * and resource name with click, type and register, read and dismiss messages with status, and read
 * the finished result with member. click and the sign-in helpers settle after acting, so an
 * assertion that follows sees the dialogs' answers. launch clears the server's log, so each log
 * count or index in a test counts only that test's requests. The public static helpers are also
 * imported by the server-list test.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.plus.Plus;
import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AccountManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/** The login screen (RaltatecWelcomeActivity's dialogs); its helpers serve the other SDK screen tests too. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * Tags that view and Device.dialogs match; if no dialog carries a tag, view fails with a
     * NullPointerException on the missing fragment.
     */
    public static final String W = "WelcomeDialogFragment", L = "RaltatecLoginDialogFragment", R = "RegistrationDialogFragment";
    /**
     * A fresh game for each test, set by start before it runs.
     */
    private ZuoYaoJi game;

    @Before
    public void start() throws Exception {
        game = launch();
    }

    /** The game started, its SDK init answered (that can outlast launch's settle) and the server's log cleared. */
    public static ZuoYaoJi launch() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        // Up to 30 extra settles, stopping early once no dialog remains.
        for (int i = 0; i < 30 && !Device.dialogs(game).isEmpty(); i++) {
            Device.settle();
        }
        // Fails here rather than let a leftover dialog answer the later tag lookups.
        assertTrue(Device.dialogs(game).isEmpty());
        // Later log sizes and indexes count from this reset; for example, the automatic log-in
        // test expects exactly 3 entries.
        PlatformServer.start().reset();
        return game;
    }

    @After
    public void network() {
        // System properties are shared by the whole JVM, so the proxy the Facebook test sets must
        // not outlive it.
        pictureHostReachable(true);
    }

    @Test
    public void registersThenLogsInWithBlankWrongAndRightPassword() throws Exception {
        // 0x1F sets the five low bits, covering the values 1, 4, 8 and 0x10 that other tests pass
        // one at a time.
        Activity w = open(game, 0x1F);
        click(w, W, "btnLoginMG");
        click(w, L, "btnLoginRegister");
        // Matching passwords and a valid email, so this registration succeeds and finishes the
        // screen with the new member.
        register(w, "hero01", "secret1", "secret1", "hero01@mail.example");
        SMember m = member(w);
        assertEquals("hero01", m.getUsername());
        assertEquals("platform", m.getLoginSource());
        assertFalse(m.isTemporaryGuest());

        w = open(game, 1);
        click(w, W, "btnLoginMG");
        assertEquals("hero01", text(w, L, "edtUsername")); // the last username is offered
        // The username is filled in but the password is still empty, which gives the blank-fields
        // message.
        click(w, L, "btnLogin");
        assertEquals(w.getString(SdkUtils.msgBlankUsernamePassword), status(w));
        type(w, L, "edtPassword", "wrong12");
        click(w, L, "btnLogin");
        assertEquals(w.getString(SdkUtils.msgWrongUsernameOrPassword), status(w));
        type(w, L, "edtPassword", "secret1");
        click(w, L, "btnLogin");
        // The token from the right password equals the one registration returned.
        assertEquals(m.getToken(), member(w).getToken());
        Device.returnResult(w, game);
        // The game's script text is the failure message, so a missing name shows what was sent
        // instead.
        assertTrue(Device.lua(), Device.lua().contains("hero01"));
    }

    @Test
    public void registrationAnswersEachValidationRule() throws Exception {
        Activity w = open(game, 1);
        click(w, W, "btnLoginMG");
        click(w, L, "btnLoginRegister");
        // taken1 is registered first so that the last two cases meet an existing username and
        // email.
        register(w, "taken1", "secret1", "secret1", "taken1@mail.example");
        w = open(game, 1);
        click(w, W, "btnLoginMG");
        click(w, L, "btnLoginRegister");
        // Each row holds username, password, confirmation, email and the expected message id; "ab"
        // has 2 characters and the next username has 21, one on each side of the allowed length,
        // and TAKEN1 is expected to clash with taken1 although its case differs.
        Object[][] cases = {{"fresh1", "secret1", "secret1", "fresh1.mail", SdkUtils.lblEmailIsNotValid},
                {"", "secret1", "secret1", "fresh1@mail.example", SdkUtils.lblAllFieldsRequired},
                {"fresh1", "secret1", "secret2", "fresh1@mail.example", SdkUtils.lblPasswordDoNotMatch},
                {"ab", "secret1", "secret1", "fresh1@mail.example", SdkUtils.lblUsernameOrPasswordTooShort},
                {"abcdefghijklmnopqrstu", "secret1", "secret1", "fresh1@mail.example", SdkUtils.lblUsernameOrPasswordTooLong},
                {"fresh 1!", "secret1", "secret1", "fresh1@mail.example", SdkUtils.lblUsernameOrPasswordNotAllowed},
                {"TAKEN1", "secret1", "secret1", "fresh1@mail.example", SdkUtils.lblUsernameAlreadyExist},
                {"fresh1", "secret1", "secret1", "taken1@mail.example", SdkUtils.msgEmailAlreadyUsed}};
        // Every case reuses the same registration form: status presses OK on each message, leaving
        // the form open for the next row.
        for (Object[] c : cases) {
            register(w, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            // The case's username labels a failure; c[0] + "" also prints an empty name as a blank
            // label.
            assertEquals(c[0] + "", w.getString((Integer) c[4]), status(w));
        }
        assertEquals(6, PlatformServer.start().log().size()); // one registration and five refused: the app's checks send nothing
        // After eight refusals the registration dialog is still the one shown.
        assertTrue(Device.dialogs(w).contains(R));
    }

    @Test
    public void playNowGuestAndTheSavedAccountsList() throws Exception {
        Activity w = open(game, 0x1F);
        click(w, W, "btnLoginPlayNow");
        SMember guest = member(w);
        assertTrue(guest.isTemporaryGuest());
        assertEquals("playnow", guest.getLoginSource());
        assertEquals(guest.getUsername() + "@" + guest.getUsername() + ".com", guest.getEmail());

        // storage is writable, so no guest token is kept: play-now offers the saved accounts
        w = open(game, 0x1F);
        click(w, W, "btnLoginPlayNow");
        // The first row of the saved-accounts list, which holds the guest just created.
        View row = row(w, 0);
        assertEquals(guest.getUsername(), ((TextView) row.findViewById(id(w, "txtAccountUsername"))).getText());
        assertTrue(row.performClick());
        Device.settle();
        assertEquals(guest.getToken(), member(w).getToken());
        // Entry 0 is the guest's creation; entry 1 must be this log-in by the saved token.
        assertTrue(PlatformServer.start().log().get(1).startsWith("POST /v1/member token=" + guest.getToken()));

        // the login screen's list removes an account after confirmation
        w = open(game, 1);
        click(w, W, "btnLoginMG");
        click(w, L, "btnAccountList");
        // Opened from the login form, the list hides its create-account button.
        assertEquals(View.GONE, view(w, "AccountListDialogFragment", "btnCreateNewAccount").getVisibility());
        assertTrue(row(w, 0).findViewById(id(w, "btnRemoveAccount")).performClick());
        Device.settle();
        click(w, "ConfirmDialogFragment", "btnOk");
        // The only saved account is gone, so the adapter is empty.
        assertEquals(0, ((GridView) view(w, "AccountListDialogFragment", "gvAccountList")).getAdapter().getCount());
    }

    @Test
    public void facebookGoogleAndLineLogIns() throws Exception {
        // a picture that can't be fetched does not fail the log-in
        pictureHostReachable(false);
        Activity w = open(game, 0x1F);
        click(w, W, "btnLoginFB");
        answerFacebook(w, "fb-token-1");
        assertEquals("facebook", member(w).getLoginSource());
        // The dialog list is the failure message, showing what is open if a status message
        // appeared.
        assertFalse(Device.dialogs(w).toString(), Device.dialogs(w).contains("StatusDialogFragment"));
        assertTrue(PlatformServer.start().log().toString().contains("POST /v1/member/facebook access_token=fb-token-1"));

        pictureHostReachable(true);
        assertEquals("google", googleLogIn(game, "gp-token-1").getLoginSource());
        // the picture URL (".../1002/picture?type=large") names the saved file
        assertTrue(new File(game.getFilesDir(), "picture?type=large").exists());

        // a new LINE account is a guest: it sets its credentials before the result
        w = lineLogIn(game, "ln-token-1");
        // The LINE guest's registration form arrives prefilled with a generated name.
        String name = text(w, R, "edtRegistrationUsername");
        assertTrue(name, name.startsWith("LN"));
        // Registering with that name and a password turns the guest into a platform account, as
        // the next assertions check.
        register(w, name, "secret1", "secret1", "line1@mail.example");
        SMember line = member(w);
        assertEquals("platform", line.getLoginSource());
        assertFalse(line.isTemporaryGuest());
    }

    @Test
    public void theLoginFormGetsBackTheSavedAccountItsArgumentsCarry() throws Exception {
        Device.register(game, "keep01");
        // The account saved by Device.register, read back from shared settings.
        SAccount account = SharedSettingsManager.getInstance(game).loadSharedAccount(true).get(0);
        // the system keeps a dialog's arguments as a parcel when it saves the screen's state
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(RaltatecLoginDialogFragment.newInstance(game, account, false).getArguments());
        // Rewinds to the start; without it readBundle would begin after the written data.
        parcel.setDataPosition(0);
        // The test's class loader lets the bundle rebuild the SAccount it holds.
        Bundle args = parcel.readBundle(getClass().getClassLoader());
        assertEquals("keep01", ((SAccount) args.getParcelable("id.co.raltatec.android.sdk.ui.dialogfragment.account")).getUsername());
    }

    @Test
    public void forgotPasswordAsksTheSecretQuestion() throws Exception {
        Activity w = open(game, 1);
        click(w, W, "btnLoginMG");
        click(w, L, "btnLoginRegister");
        register(w, "forget1", "secret1", "secret1", "forget1@mail.example");
        w = open(game, 1);
        click(w, W, "btnLoginMG");
        click(w, L, "txtForgotPassword");
        String f = "ForgotPasswordDialogFragment";
        // The secret-question part stays hidden until an email has been submitted.
        assertEquals(View.GONE, view(w, f, "llSecretQuestion").getVisibility());
        click(w, f, "btnForgotPasswordSubmit");
        assertEquals(w.getString(SdkUtils.lblPleaseEnterAnEmail), status(w));
        type(w, f, "edtForgotPasswordEmail", "forget1@mail.example");
        click(w, f, "btnForgotPasswordSubmit");
        // A known email makes the form show the secret question.
        assertEquals(View.VISIBLE, view(w, f, "llSecretQuestion").getVisibility());
        // The registered account offers 2 questions.
        assertEquals(2, ((Spinner) view(w, f, "spnSecretQuestion")).getAdapter().getCount());

        // Installed before the last submit so the reset result is recorded, while the screen still
        // gets it.
        List<String> told = spyOnAccountManager(w);
        ((Spinner) view(w, f, "spnSecretQuestion")).setSelection(1);
        type(w, f, "edtSecretQuestionAnswer", "Jakarta");
        click(w, f, "btnForgotPasswordSubmit");
        assertEquals(Arrays.asList("onResetSuccess KErrNone"), told);
        assertTrue(PlatformServer.start().log().toString().contains("question_id=2 question_answer=Jakarta -> error 0"));
        assertEquals(w.getString(SdkUtils.lblSuccessfulResetPassword), status(w));
        // After a successful reset the login dialog is shown again.
        assertTrue(Device.dialogs(w).contains(L));
    }

    @Test
    public void automaticAndFullScreenLogIn() throws Exception {
        SMember guest = automatic(); // nothing stored: a guest is registered without asking
        assertTrue(guest.isTemporaryGuest());
        assertEquals(guest.getUsername(), automatic().getUsername()); // the stored token logs in
        // Drops the session but not the saved account.
        RaltatecAndroidSdk.getInstance(game).silentLogout();
        assertEquals(guest.getUsername(), automatic().getUsername()); // so does the one saved account
        List<String> log = PlatformServer.start().log();
        // Guest creation, then two log-ins; the third is by the saved account's token.
        assertEquals(3, log.size());
        assertTrue(log.get(2).startsWith("POST /v1/member token=" + guest.getToken()));

        List<Object> ready = new ArrayList<>();
        // The callback records which UI the SDK reports as shown.
        RaltatecAndroidSdk.getInstance(game).fullScreenLogin(ready::add);
        Activity w = Device.follow();
        assertEquals(Arrays.asList(Constants.UIType.LoginUI), ready);
        w.onBackPressed(); // back can't close the full-screen welcome
        assertFalse(w.isFinishing());
        assertTrue(Device.dialogs(w).contains(W));
    }

    @Test
    public void aSavedAccountWhosePasswordChangedAsksForItAndStaysOpen() throws Exception {
        SMember guest = automatic();
        SAccount saved = SharedSettingsManager.getInstance(game).loadSharedAccount(true).get(0);
        // Sets a password for the automatic guest through the verify dialog.
        RaltatecAndroidSdk.getInstance(game).verifyGuestAccount(); // the password is set, which replaces the token
        Activity w = Device.follow();
        click(w, "VerifyDialogFragment", "btnVerifyEmailAndPassword");
        register(w, guest.getUsername(), "secret1", "secret1", "changed1@mail.example");
        SharedSettingsManager.getInstance(game).saveSharedAccount(saved); // as a game that kept the old token saves it
        // With no session, automatic log-in has only the stale saved account to use.
        RaltatecAndroidSdk.getInstance(game).silentLogout();

        RaltatecAndroidSdk.getInstance(game).automaticLogin(false, null);
        w = Device.follow();
        // The old token is refused, and the screen reports the password change.
        assertEquals(w.getString(SdkUtils.msgPasswordChanged), status(w));
        ((DialogFragment) w.getFragmentManager().findFragmentByTag(L)).getDialog()
                .onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        // Lets any dismissal posted by the ACTION_OUTSIDE touch run before the dialog is looked
        // up.
        Device.settle();
        assertTrue(Device.dialogs(w).contains(L)); // a touch outside the login doesn't close it
        assertFalse(w.isFinishing());
    }

    @Test
    public void playNowLogInAgainWithTheKeptGuestToken() throws Exception {
        String token = keptGuest();
        RaltatecAndroidSdk.getInstance(game).silentLogout();
        Activity w = open(game, 8);
        // Calls play-now through AccountManager directly, without the button the next test
        // presses.
        AccountManager.getInstance(w, null).doPlayNowLogin(false);
        Device.settle();
        SMember m = member(w);
        assertEquals(token, m.getToken());
        assertEquals("playnow", m.getLoginSource());
    }

    @Test
    public void playNowButtonLogsInAgainWithTheKeptGuestToken() throws Exception {
        String token = keptGuest();
        RaltatecAndroidSdk.getInstance(game).silentLogout();
        Activity w = open(game, 8);
        click(w, W, "btnLoginPlayNow");
        SMember m = member(w);
        assertEquals(token, m.getToken());
        assertEquals("playnow", m.getLoginSource());
    }

    /** A play-now guest whose token is kept: the player keeps storage closed. */
    private String keptGuest() throws Exception {
        // With write access to storage denied, the play-now guest's token is kept rather than
        // offered as a saved account.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity w = open(game, 8);
        // Opening the screen first asks for storage access.
        assertEquals(w.getString(SdkUtils.msgAskingStoragePermissions), status(w));
        // The player refuses; the call must report that a permission request was answered.
        assertTrue(Device.answerPermission(w, false));
        Device.settle();
        click(w, W, "btnLoginPlayNow");
        return member(w).getToken();
    }

    private SMember automatic() throws Exception {
        // Automatic log-in needs no dialog, so the started activity finishes at once with the
        // member.
        RaltatecAndroidSdk.getInstance(game).automaticLogin(false, null);
        return member(Device.follow());
    }

    /** The login screen, opened by the game with these enabled log-ins. */
    public static Activity open(ZuoYaoJi game, int flags) throws Exception {
        // The flags choose which log-in buttons the welcome dialog offers.
        RaltatecAndroidSdk.getInstance(game).login(flags);
        return Device.follow();
    }

    /** A log-in through the login screen's Google button, the user picking the account of this token. */
    public static SMember googleLogIn(ZuoYaoJi game, String token) throws Exception {
        Activity w = open(game, 4);
        click(w, W, "btnLoginGplus");
        // The account is chosen before the sign-in result arrives, so the SDK reads this token.
        Plus.chooseAccount(token);
        // started checks that the next started activity is the Google sign-in, then answers it
        // with OK.
        shadowOf(w).receiveResult(started(Plus.ACTION_SIGN_IN), Activity.RESULT_OK, null);
        Device.settle();
        return member(w);
    }

    /** A log-in through the login screen's LINE button, the LINE app answering with this token; the screen stays. */
    public static Activity lineLogIn(ZuoYaoJi game, String token) throws Exception {
        Activity w = open(game, 0x10);
        click(w, W, "btnLoginLine");
        // Answers the LINE log-in activity with a success code and the token.
        shadowOf(w).receiveResult(started("com.linecorp.linesdk.auth.LOGIN"), Activity.RESULT_OK,
                new Intent().putExtra("response_code", "SUCCESS").putExtra("access_token", token));
        Device.settle();
        return w;
    }

    public static SMember member(Activity w) {
        // A failure prints the open dialogs, showing where the flow stopped.
        assertEquals(Device.dialogs(w).toString(), Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertTrue(w.isFinishing());
        // Decodes the member from the result intent the screen finished with.
        return RaltatecAndroidSdk.IntentToMember(shadowOf(w).getResultIntent());
    }

    public static View view(Activity a, String tag, String id) {
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        // getIdentifier returns 0 for an unknown name, so a mistyped id leaves a null view that
        // fails its caller.
        return f.getView().findViewById(id(a, id));
    }

    public static String text(Activity a, String tag, String id) {
        return ((TextView) view(a, tag, id)).getText().toString();
    }

    public static void type(Activity a, String tag, String id, String text) {
        ((EditText) view(a, tag, id)).setText(text);
    }

    public static void click(Activity a, String tag, String id) throws Exception {
        // performClick returns false when the view has no click listener, which fails with the id
        // as message.
        assertTrue(id, view(a, tag, id).performClick());
        Device.settle();
    }

    /** The shown status message, answered with OK. */
    public static String status(Activity a) throws Exception {
        String s = text(a, "StatusDialogFragment", "txtLabel");
        // Pressing OK closes the message so the next step reaches the dialog beneath it.
        click(a, "StatusDialogFragment", "btnOk");
        return s;
    }

    public static void register(Activity w, String user, String pwd, String conf, String email) throws Exception {
        type(w, R, "edtRegistrationUsername", user);
        type(w, R, "edtRegistrationPassword", pwd);
        type(w, R, "edtRegistrationPasswordConf", conf);
        type(w, R, "edtRegistrationEmail", email);
        // Submits the form; the screen then either finishes or shows a status message.
        click(w, R, "btnCompleteRegistration");
    }

    /** A row of the shown saved-accounts list, as its adapter makes it. */
    private static View row(Activity w, int pos) {
        GridView grid = (GridView) view(w, "AccountListDialogFragment", "gvAccountList");
        // With a null convertView the adapter builds a new row, carrying the same listeners as a
        // row on screen.
        return grid.getAdapter().getView(pos, null, grid);
    }

    public static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** The activity the app started for a sign-in service, by its action. */
    public static Intent started(String action) {
        // Takes the next started activity from the application's record, so the sign-in must be
        // the first one started since the last take.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, i.getAction());
        return i;
    }

    /**
     * Plays the signed-in Facebook app: its log-in screen returns a token with the asked permissions. (A current token
     * set beforehand is not enough: refreshing it needs Facebook's servers, and NFbUtils then logs out and asks anew.)
     */
    public static void answerFacebook(Activity w, String token) throws Exception {
        Intent fb = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Parcelable request = fb.getParcelableExtra("request");
        // createTokenResult is not public, so it is found by reflection, with parameter types from
        // the request's class and AccessToken.
        Method ok = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
                request.getClass(), AccessToken.class);
        ok.setAccessible(true);
        // The permissions are the ones the log-in asked for, so the SDK doesn't ask again.
        AccessToken t = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-" + token,
                Arrays.asList("email", "user_photos", "public_profile"), null, null, null, null);
        shadowOf(w).receiveResult(fb, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) ok.invoke(null, request, t)));
        Device.settle();
    }

    /** Records what AccountManager tells the login screen ("method firstArgument"), passing it on. */
    private static List<String> spyOnAccountManager(Activity w) {
        List<String> told = new ArrayList<>();
        // The proxy records each call as "name firstArgument", then calls the same method on the
        // activity, which must implement AccountManagerListener.
        AccountManager.getInstance(w, (AccountManagerListener) Proxy.newProxyInstance(w.getClassLoader(),
                new Class<?>[] {AccountManagerListener.class}, (p, m, a) -> {
                    told.add(m.getName() + " " + a[0]);
                    return m.invoke(w, a);
                }));
        return told;
    }

    /** The device's network reaches the picture host or not (a dead proxy for it); the API hosts stay reachable. */
    public static void pictureHostReachable(boolean reachable) {
        if (reachable) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        } else {
            // Connections to other hosts go through port 1 of the local machine, where the
            // connection fails.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "1");
            // Hosts matching these patterns bypass the proxy; the JDK reads http.nonProxyHosts for
            // HTTPS as well.
            System.setProperty("http.nonProxyHosts", "api.*|analytics-*");
        }
    }
}
