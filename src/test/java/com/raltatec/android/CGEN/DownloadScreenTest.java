/*
 * Robolectric tests for the screen shown when the expansion file is missing: launching without it
 * brings up the downloader dashboard instead of the game. The tests drive that screen by calling
 * its downloader client callbacks (state changes and progress) directly and by clicking its
 * buttons. Device.settle runs queued work so that replies from the download service reach the
 * screen before the next assertion.
 */
package com.raltatec.android.CGEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    @Test
    public void missingExpansionFileShowsTheDownloadScreenInsteadOfTheGame() throws Exception {
        ZuoYaoJi screen = Device.launch(false);
        // No main handler exists, which shows the game itself was never started.
        assertNull(ZuoYaoJi.mainHandler);
        // the downloader service stand-in can't get a licence: state 15 shows as paused, indeterminate
        assertEquals(screen.getString(R.string.state_failed_unlicensed), text(screen, R.id.statusText));
        assertEquals(screen.getString(R.string.text_button_resume), text(screen, R.id.pauseButton));
        assertTrue(((ProgressBar) screen.findViewById(R.id.progressBar)).isIndeterminate());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.approveCellular).getVisibility());

        // A tips dialog opens over the dashboard; its positive button closes the whole activity.
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tips.isShowing());
        assertEquals("The game resources is not complete, please go to the Google Play to download again",
                shadowOf(tips).getMessage().toString());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling runs the work the click posted before the finishing check.
        Device.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadStatesProgressPauseAndCellularApproval() throws Exception {
        ZuoYaoJi screen = Device.launch(false);
        // State 4 is the downloading state: the status reads downloading, the button offers pause,
        // and the bar switches to definite progress.
        screen.onDownloadStateChanged(4);
        assertEquals(screen.getString(R.string.state_downloading), text(screen, R.id.statusText));
        assertEquals(screen.getString(R.string.text_button_pause), text(screen, R.id.pauseButton));
        assertFalse(((ProgressBar) screen.findViewById(R.id.progressBar)).isIndeterminate());

        // Worked numbers: 154072589 total and 77036294 done give an expected bar maximum of 601846
        // and progress of 300923, each byte count divided by 256 and truncated; 77036294 × 100 /
        // 154072589 is just under 50, so the integer percentage shows 49%.
        screen.onDownloadProgress(new DownloadProgressInfo(154072589L, 77036294L, 65000L, 0.512f));
        ProgressBar bar = screen.findViewById(R.id.progressBar);
        assertEquals(601846, bar.getMax());
        assertEquals(300923, bar.getProgress());
        assertEquals("49%", text(screen, R.id.progressAsPercentage));
        // Fraction, speed and remaining time come from the downloader library's formatting
        // helpers, so the checks compare with those helpers instead of fixed text.
        assertEquals(Helpers.getDownloadProgressString(77036294L, 154072589L), text(screen, R.id.progressAsFraction));
        assertEquals(screen.getString(R.string.kilobytes_per_second, Helpers.getSpeedString(0.512f)),
                text(screen, R.id.progressAverageSpeed));
        assertEquals(screen.getString(R.string.time_remaining, Helpers.getTimeRemaining(65000L)),
                text(screen, R.id.progressTimeRemaining));

        // pause: the button turns at once, the service then reports the pause
        screen.findViewById(R.id.pauseButton).performClick();
        assertEquals(screen.getString(R.string.text_button_resume), text(screen, R.id.pauseButton));
        // Settling delivers the service's paused-by-request state change to the status line.
        Device.settle();
        assertEquals(screen.getString(R.string.state_paused_by_request), text(screen, R.id.statusText));

        // no Wi-Fi: the cellular approval replaces the dashboard
        screen.onDownloadStateChanged(9);
        assertEquals(View.GONE, screen.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.approveCellular).getVisibility());
        // The Wi-Fi settings button starts the system Wi-Fi settings screen.
        screen.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // the player comes back from the settings: the screen hears the service again
        screen.onStop();
        screen.onStart();
        // Approving cellular hides the approval panel at once; after settling, the service reports
        // the licence failure again, which brings the dashboard back.
        screen.findViewById(R.id.resumeOverCellular).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.approveCellular).getVisibility());
        Device.settle();
        assertEquals(screen.getString(R.string.state_failed_unlicensed), text(screen, R.id.statusText));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloaderDashboard).getVisibility());

        // a full SD card stops the download without the dashboard
        screen.onDownloadStateChanged(17);
        assertEquals(View.GONE, screen.findViewById(R.id.downloaderDashboard).getVisibility());
        // State 17 still leaves the button offering resume while the dashboard stays hidden.
        assertEquals(screen.getString(R.string.text_button_resume), text(screen, R.id.pauseButton));

    }

    /**
     * Reads the current text of the view with that id; the view must be a TextView or a subclass
     * such as Button, or the cast fails.
     */
    private static String text(ZuoYaoJi screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
