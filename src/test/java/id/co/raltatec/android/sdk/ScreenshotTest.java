/*
 * Drives the SDK's screenshot feature under Robolectric and checks the intents it starts. The
 * first test takes a screenshot and unwraps the chooser to reach the share intent. It reads the
 * file that the share's stream URI points at and checks its JPEG start bytes, then opens that same
 * file and checks the view intent. The second test changes storage permissions on the application
 * shadow to show that only the write permission decides whether the share is started.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.ZuoYaoJi;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    @Test
    public void screenshotIsSavedAsJpegSharedAndOpened() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        sdk.takeScreenshot(game);
        // getNextStartedActivity removes the intent it returns, so each check sees only what the
        // call just before it started.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The stream extra is a file URI, so its path is where the screenshot was written on disk.
        File shot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        // A JPEG file begins with the start-of-image marker 0xFF 0xD8; the length check keeps the
        // two index reads off an empty or one-byte file.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        // Opens the same file the share pointed at, so the view intent's data must be that file's
        // URI.
        sdk.openScreenshot(game, shot);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(shot), view.getData());
        assertEquals("image/*", view.getType());
    }

    // Issue 10 #6: the file is written, so write permission decides, not read permission.
    @Test
    public void writePermissionDecides() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk.takeScreenshot(game);
        // With write permission denied nothing is started, so the started-activity queue stays
        // empty.
        assertNull(shadowOf(game).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Write is granted again and read is denied; the chooser still appears, so read permission
        // plays no part.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        sdk.takeScreenshot(game);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
    }
}
