/*
 * Tests checkForUpdate against versions published on the platform server: none newer, an optional
 * update and a required one. Each case checks the listener's "error available required" string and
 * the dialog shown to the player. forgetPublishedVersion resets the server after each test so a
 * published version does not carry into the next. check() runs one check and settles, appending to
 * mChecked in call order, so index n holds the n-th check.
 */
package id.co.raltatec.android.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.R;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final List<String> mChecked = new ArrayList<>();

    @After
    public void forgetPublishedVersion() {
        PlatformServer.start().reset();
    }

    @Test
    public void updateCheckTellsThePlayerOfAvailableAndRequiredVersions() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        // The latest dialog is captured first, so "no dialog shown" can be asserted as the same
        // latest dialog afterwards.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        check(game);
        assertEquals("KErrNone false false", mChecked.get(0));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        PlatformServer.start().publishVersion(25, 0);
        check(game);
        // The request carries the app's version 24; with (25, 0) published the result is available
        // but not required.
        assertTrue(PlatformServer.start().log().contains("POST /v1/game/client/update platform=1 version=24 product_id=1001 -> error 0"));
        assertEquals("KErrNone true false", mChecked.get(1));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.mg_update_available), shadowOf(offer).getMessage().toString());
        // The optional offer can be cancelled and shows its negative button; pressing the positive
        // button dismisses it and opens the store page for this package.
        assertTrue(shadowOf(offer).isCancelable());
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertFalse(offer.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.raltatec.android.CGEN", store.getDataString());

        // With (25, 25) published both flags are true and a new dialog appears: it cannot be
        // cancelled, hides the negative button and offers only the update action.
        PlatformServer.start().publishVersion(25, 25);
        check(game);
        assertEquals("KErrNone true true", mChecked.get(2));
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(offer, required);
        assertEquals(game.getString(R.string.mg_update_required), shadowOf(required).getMessage().toString());
        assertFalse(shadowOf(required).isCancelable());
        assertEquals(View.GONE, required.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(game.getString(R.string.action_update), required.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    private void check(ZuoYaoJi game) throws Exception {
        RaltatecAndroidSdk.getInstance(game).checkForUpdate(new UpdateManagerListener() {
            @Override
            public void onUpdateChecked(TError aError, String aMessage, boolean aAvailable, boolean aRequired) {
                mChecked.add(aError + " " + aAvailable + " " + aRequired);
            }
        });
        Device.settle();
    }
}
