/*
 * Robolectric tests of the game's start against the local PlatformServer. The first test covers a
 * first start, where permissions are granted, install and init succeed, and the game is relaunched
 * with the expansion file recorded. The second covers refused permissions, which lead through the
 * settings and rationale dialogs before the game is relaunched. The third covers a failed init,
 * which shows a connection-problem dialog, and its OK button retries. Device drives launching,
 * permission answers and the looper, while await keeps settling until a condition holds.
 */
package com.raltatec.android.CGEN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import id.co.raltatec.android.sdk.common.ManifestData;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Sets the app secret back to null after every test, so the wrong secret injected by the
     * failure test cannot carry over into later tests in the same JVM.
     */
    @After
    public void forgetSecret() {
        ReflectionHelpers.setStaticField(ManifestData.class, "mAppSecret", null);
    }

    @Test
    public void firstStartAsksPermissionsRestartsAndStartsTheGame() throws Exception {
        // Reset before launching, so that entries 0 and 1 of the log read below belong to this
        // run.
        PlatformServer.start().reset();
        // Cleared first, so that the later getIsinit check reflects this run's init.
        CommonSDK_Utils.isInited = false;
        Activity game = Device.launch(true);
        await(() -> PlatformServer.start().log().size() >= 2 && Device.dialogs(game).isEmpty());
        // Two activities: the one built from the launcher intent and the relaunched game that
        // follow() started.
        assertEquals(2, Device.started.size());
        assertTrue(game instanceof ZuoYaoJi);
        assertNotSame(Device.started.get(0), game);
        List<String> log = PlatformServer.start().log();
        assertTrue(log.toString(), log.get(0).startsWith("POST /v1/game/install") && log.get(0).endsWith("-> error 0"));
        // the OS name is the VERSION_CODES field whose value is the SDK level
        assertTrue(log.get(0), log.get(0).contains(" os_version_code=35 os_version_name=VANILLA_ICE_CREAM "));
        assertTrue(log.toString(), log.get(1).startsWith("POST /v1/game/init") && log.get(1).endsWith("-> error 0"));
        assertTrue(CommonSDK_Utils.getIsinit());
        assertTrue(Device.dialogs(game).toString(), Device.dialogs(game).isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("registerPush YOUR_MIPUSH_APP_ID")));
        assertEquals(game, AndroidUtils.gActivity);
        // the expansion file is found and handed to the game
        SharedPreferences prefs = game.getSharedPreferences("Cocos2dxPrefsFile", 0);
        String obb = prefs.getString("zipFilePath", "");
        // main.24 in the file name matches the 24 stored under tempCode below.
        assertTrue(obb, obb.endsWith("/Android/obb/com.raltatec.android.CGEN/main.24.com.raltatec.android.CGEN.obb"));
        assertEquals(obb, ZuoYaoJi.getObbFilePath());
        assertTrue(prefs.getBoolean("needUnZipFlag", false));
        assertEquals(24, prefs.getInt("tempCode", 0));
        assertFalse(prefs.getBoolean("isfirstOpenApp", true));
    }

    @Test
    public void refusedPermissionsShowRationaleAndSettingsDialogsThenRestart() throws Exception {
        // Only prepare is called, not launch, because this test answers each dialog and prompt
        // itself instead of granting them all.
        Device.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Forces the first-open dialog whose text is checked next.
        app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean("isfirstOpenApp", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ZuoYaoJi first = Robolectric.buildActivity(ZuoYaoJi.class, launch).setup().get();
        assertEquals(first.getString(R.string.permission_first_content), message(ShadowDialog.getLatestDialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        // The phone-state permission is asked with request code 11, and a single permission per
        // request.
        assertAsked(first, 11, Manifest.permission.READ_PHONE_STATE);

        // refused once without a rationale: the system won't ask again, so the dialog leads to the settings
        Device.answerPermission(first, false);
        idle();
        assertEquals(first.getString(R.string.permission_request_content), message(ShadowDialog.getLatestDialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.raltatec.android.CGEN", settings.intent.getDataString());
        // The settings screen is opened for a result with request code 11111.
        assertEquals(11111, settings.requestCode);
        // The permission is granted behind the app's back and the screen returns CANCELED. Moving
        // on to request code 12 shows that the app checks the permission itself rather than the
        // result code.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(first).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertAsked(first, 12, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // refused with a rationale: REFUSE asks again through the dialog, SETTING through the system prompt
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Device.answerPermission(first, false);
        idle();
        Dialog rationale = ShadowDialog.getLatestDialog();
        click(AlertDialog.BUTTON_NEGATIVE);
        // REFUSE replaces the rationale dialog with a new dialog that is showing, and that
        // dialog's positive button asks the system again with the same code.
        assertNotSame(rationale, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        assertAsked(first, 12, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.answerPermission(first, true);
        idle();
        // Read access follows write access under the same request code 12.
        assertAsked(first, 12, Manifest.permission.READ_EXTERNAL_STORAGE);
        Device.answerPermission(first, true);
        idle();

        // all granted during this run: the game is relaunched rather than started in place
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ZuoYaoJi.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // prepare() nulls static Handler fields, so a null here shows that this run never started
        // the game in place.
        assertNull(ZuoYaoJi.mainHandler);
    }

    @Test
    public void failedSdkInitShowsTheConnectionProblemAndOkRetries() throws Exception {
        PlatformServer.start().reset();
        // a wrong app secret makes the platform refuse every request's signature
        ReflectionHelpers.setStaticField(ManifestData.class, "mAppSecret", "not-the-secret");
        ZuoYaoJi game = Device.launch(true);
        await(() -> Device.dialogs(game).contains("StatusDialogFragment"));
        // The secret is restored as soon as the failure is seen, so the retry triggered by OK is
        // signed correctly.
        ReflectionHelpers.setStaticField(ManifestData.class, "mAppSecret", null);
        assertEquals(Arrays.asList("POST /v1/game/install"), requests());
        // The failed install is logged with error -2.
        assertTrue(PlatformServer.start().log().get(0).endsWith("-> error -2"));
        assertTrue(Device.dialogs(game).toString(), Device.dialogs(game).containsAll(
                Arrays.asList("StaticLoadingDialogFragment", "StatusDialogFragment")));
        DialogFragment status = (DialogFragment) game.getFragmentManager().findFragmentByTag("StatusDialogFragment");
        assertEquals(game.getString(R.string.label_problem_with_connection),
                ((TextView) status.getView().findViewById(R.id.txtLabel)).getText().toString());

        status.getView().findViewById(R.id.btnOk).performClick();
        // Three requests are expected: the refused install, the install retried from OK, then
        // init.
        await(() -> requests().size() == 3 && Device.dialogs(game).isEmpty());
        assertEquals(Arrays.asList("POST /v1/game/install", "POST /v1/game/install", "POST /v1/game/init"), requests());
        assertTrue(PlatformServer.start().log().get(2).endsWith("-> error 0"));
        assertTrue(Device.dialogs(game).toString(), Device.dialogs(game).isEmpty());
    }

    /** Settles until done: the SDK's requests wait for a background look-up that settle() doesn't see. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 20 rounds, and each settle can run up to 30 s, so a condition that never holds
        // ends the wait instead of hanging.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            Device.settle();
        }
    }

    private static List<String> requests() {
        // Cuts each entry at the first space after index 5, keeping method and path. For example,
        // "POST /v1/game/install os_version_code=35 … -> error 0" becomes "POST /v1/game/install".
        return PlatformServer.start().log().stream().map(l -> l.substring(0, l.indexOf(' ', 5))).collect(
                java.util.stream.Collectors.toList());
    }

    private static void assertAsked(Activity activity, int code, String permission) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, asked.requestCode);
        assertArrayEquals(new String[] {permission}, asked.requestedPermissions);
    }

    private static String message(Dialog dialog) {
        // AlertDialog shows its message text in the view with android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles right after the click, so the dialog's handler has run before the next assertion.
        idle();
    }

    private static void idle() {
        // Drains only the queued main-looper tasks, without waiting for network work as
        // Device.settle does.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
