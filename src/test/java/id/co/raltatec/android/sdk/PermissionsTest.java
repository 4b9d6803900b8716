/*
 * Checks the SDK's runtime permission flow in Robolectric: which permissions it asks for and with
 * which request code, the explanation dialogs shown first, and sending the player to the app's
 * settings page after a refusal. Permissions are denied through the application shadow, each
 * dialog is read and confirmed through ok, and requests are answered with Device.answerPermission.
 * onRequestPermissionsResult is called directly with the result arrays; in these tests it returns
 * true for a grant, or for a refusal passed as not required, and false otherwise.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.ZuoYaoJi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.resources.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * Name of the shared preferences file; its keys are this name with a suffix appended.
     */
    private static final String PREFS = "id.co.raltatec.android.sdk.shared_prefs.p1001";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storagePermissionIsExplainedOnceOnTheFirstOpen() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        // An open count of 0 and no asked mark make this the first open for the storage check.
        app.getSharedPreferences(PREFS, 0).edit().putInt(PREFS + ".is_open_apps_count", 0)
                .putBoolean(PREFS + ".already_asking_for_permissions", false).commit();
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        // Nothing to ask while the write permission isn't denied.
        assertFalse(sdk.askingForStoragePermissions(game));

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(sdk.askingForStoragePermissions(game));
        // The explanation dialog comes first; confirming it sends the request with code 14.
        ok(game, "StatusDialogFragment", game.getString(R.string.mg_asking_storage_permissions));
        assertAsked(game, 14, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The player refuses, after which the check returns false.
        Device.answerPermission(game, false);
        assertFalse(sdk.askingForStoragePermissions(game));

        // not on a later open either, even when the "asked" mark is gone
        SharedPreferencesManager.getInstance(game).saveAlreadyAskingForPermissions(false);
        // Clearing the static instance field means the next check can't rely on a manager object
        // already in memory, only on what was saved.
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "mInstance", null);
        assertFalse(sdk.askingForStoragePermissions(game));
        assertFalse(Device.dialogs(game).contains("StatusDialogFragment"));
    }

    @Test
    public void linePermissionsAskForWhatIsMissingAndARefusalLeadsToSettings() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        // Nothing to ask while the phone permission isn't denied.
        assertFalse(sdk.askingForLinePermissions(game));

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(sdk.askingForLinePermissions(game));
        ok(game, "StatusDialogFragment", game.getString(R.string.mg_asking_phone_permissions));
        ShadowActivity.PermissionsRequest asked = assertAsked(game, 15, Manifest.permission.READ_PHONE_STATE);
        Device.answerPermission(game, false);

        // One result per requested permission, here only the phone permission.
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Passed as required, a refusal returns false and shows the given reason in a confirm
        // dialog; confirming it opens this app's details in settings, reusing request code 15.
        assertFalse(sdk.onRequestPermissionsResult(15, asked.requestedPermissions, denied, game, true, "Phone needed"));
        ok(game, "ConfirmDialogFragment", "Phone needed");
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.raltatec.android.CGEN", settings.intent.getDataString());
        assertEquals(15, settings.requestCode);

        assertTrue(sdk.onRequestPermissionsResult(15, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED}, game, true, "Phone needed"));
        // A result for another request code, 16, does not belong to this request, so the call
        // returns false.
        assertFalse(sdk.onRequestPermissionsResult(16, asked.requestedPermissions, denied, game, true, "Phone needed"));
    }

    @Test
    public void askPermissionAsksThenExplainsThenSendsToSettings() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        String[] wanted = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
        // Results line up with wanted: the phone permission is granted and location is denied.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

        // Only the permission still missing, location, is asked, with code 28.
        sdk.askPermission(game, wanted, "Location finds players near you");
        assertAsked(game, 28, Manifest.permission.ACCESS_FINE_LOCATION);
        Device.answerPermission(game, false);
        // Passed as not required, the refusal still returns true.
        assertTrue(sdk.onRequestPermissionsResult(28, wanted, denied, game, false, "Location finds players near you"));

        // a must: asked again, with the reason first
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Passed as required, with the rationale flag set, the call returns false, shows the
        // reason, then asks for location again.
        assertFalse(sdk.onRequestPermissionsResult(28, wanted, denied, game, true, "Location finds players near you"));
        ok(game, "StatusDialogFragment", "Location finds players near you");
        assertAsked(game, 28, Manifest.permission.ACCESS_FINE_LOCATION);
        Device.answerPermission(game, false);

        // "don't ask again": the reason, then the app's settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        // With the rationale flag off, the call shows the reason and then the settings page with
        // code 28, instead of a new request.
        assertFalse(sdk.onRequestPermissionsResult(28, wanted, denied, game, true, "Location finds players near you"));
        ok(game, "StatusDialogFragment", "Location finds players near you");
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(28, settings.requestCode);
    }

    private static ShadowActivity.PermissionsRequest assertAsked(Activity activity, int code, String permission) {
        // The last permission request the activity made must have the given code and hold exactly
        // that one permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, asked.requestCode);
        assertArrayEquals(new String[] {permission}, asked.requestedPermissions);
        return asked;
    }

    /** Checks the dialog's text and presses its OK. */
    private static void ok(Activity activity, String tag, String text) throws InterruptedException {
        // Settles first so the dialog fragment is added before the lookup by tag, and again after
        // the click so whatever OK triggers has run.
        Device.settle();
        android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
        assertEquals(text, ((TextView) dialog.getView().findViewById(R.id.txtLabel)).getText().toString());
        dialog.getView().findViewById(R.id.btnOk).performClick();
        Device.settle();
    }
}
