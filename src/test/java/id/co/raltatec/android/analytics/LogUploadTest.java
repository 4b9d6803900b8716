/*
 * Checks how the SDK's event log file is rotated into numbered pages and uploaded to the platform
 * when the game activity stops, against a local PlatformServer whose request log records each
 * upload with its event count. Tests read the log and pages in the files directory to know how
 * many events an upload must hold, counting records by their {"t": opening. offline makes the
 * platform unreachable by pointing the TLS trust store at a missing file. awaitUpload settles the
 * device until a POST shows up.
 */
package id.co.raltatec.android.analytics;

import static org.junit.Assert.*;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    /**
     * Name of the current log file; rotated pages carry it with a numeric suffix.
     */
    private static final String KLog = "mg_analytics_1001";

    @Test
    public void leavingTheGameUploadsTheLogAndDropsTheSentPages() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk.getInstance(game).events().onNavigate("Shop");
        // Events already in the log plus the one the stop adds; the platform must receive all of
        // them in a single POST.
        int events = count(read(game, KLog)) + 1; // and the "deactivate" event
        // Reset before leaving, so the one-entry list compared below counts only this leave's
        // upload.
        PlatformServer.start().reset();
        leave(game);
        awaitUpload();
        assertEquals("[POST /v1/log/games events=" + events + " -> error 0]", uploads().toString());
        // After a successful answer, neither the sent page nor the log file is left.
        assertTrue(pages(game).isEmpty());
        assertFalse(new File(game.getFilesDir(), KLog).exists());
    }

    @Test
    public void pagesThatCouldNotBeSentAreKeptFiveAtMostAndSentAfterARestart() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        PlatformServer.start().reset();
        // Six leaves with no reachable platform make six pages, of which only five may be kept.
        offline(() -> {
            for (int i = 0; i < 6; i++) {
                leave(game);
            }
        });
        assertTrue(uploads().isEmpty());
        List<File> kept = pages(game);
        assertEquals(5, kept.size());
        // The newest page is last: the one from the sixth leave, ending with its deactivate event.
        assertTrue(read(game, kept.get(4).getName()).contains("\"e\":\"deactivate\""));

        // the next start sends the four newest kept pages with its own (the oldest one goes at rotation)
        Device.prepare();
        // The same intent builds a new activity, as a restart of the game would.
        ZuoYaoJi again = Robolectric.buildActivity(ZuoYaoJi.class, game.getIntent()).setup().get();
        Device.settle();
        int events = count(read(again, KLog)) + 1;
        // events = records in the current log, plus its deactivate, plus those in kept pages 1 to
        // 4.
        for (File page : kept.subList(1, 5)) {
            events += count(read(again, page.getName()));
        }
        leave(again);
        awaitUpload();
        assertEquals("[POST /v1/log/games events=" + events + " -> error 0]", uploads().toString());
        assertTrue(pages(again).isEmpty());
    }

    @Test
    public void aPageThatCouldNotBeSentGoesWithTheNextLeave() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        PlatformServer.start().reset();
        int events = count(read(game, KLog)) + 2; // and a "deactivate" event at each leave
        // The first leave's page stays unsent; the second leave sends it with its own page in one
        // POST.
        offline(() -> leave(game));
        leave(game);
        awaitUpload();
        assertEquals("[POST /v1/log/games events=" + events + " -> error 0]", uploads().toString());
        assertTrue(pages(game).isEmpty());
    }

    @Test
    public void aLeaveWhileTheLastUploadIsUnansweredIsSentAfterIt() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        PlatformServer server = PlatformServer.start();
        server.reset();
        int events = count(read(game, KLog)) + 1;
        synchronized (server) { // the platform answers the first upload only after the second leave
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
            // Waits up to 250 × 20 ms = 5 s for the log file to disappear, meaning the first stop
            // has rotated it into a page, before the second stop.
            for (int i = 0; i < 250 && new File(game.getFilesDir(), KLog).exists(); i++) { // until the first page rotated
                Thread.sleep(20);
            }
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
            // Then waits up to 25 × 20 ms for the second page to appear, while the first upload
            // still has no answer.
            for (int i = 0; i < 25 && pages(game).size() < 2; i++) {
                Thread.sleep(20);
            }
        }
        awaitUpload();
        // The first upload carries the earlier events; the second holds only the second stop's
        // deactivate event, hence 1.
        assertEquals("[POST /v1/log/games events=" + events + " -> error 0, POST /v1/log/games events=1 -> error 0]",
                uploads().toString());
        assertTrue(pages(game).isEmpty());
    }

    @Test
    public void quotesBackslashesAndLineBreaksInAValueAreLoggedAsTheyAre() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        String screen = "Shop \"Gold\" \\ Sale\nNow";
        RaltatecAndroidSdk.getInstance(game).events().onNavigate(screen);
        // The file holds comma-separated records, so wrapping it in brackets makes a JSON array;
        // the newest record's location must parse back to the exact string, with quotes, backslash
        // and line break intact.
        JSONArray log = new JSONArray("[" + read(game, KLog) + "]");
        assertEquals(screen, log.getJSONObject(log.length() - 1).getJSONObject("p").getString("location"));
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs the steps while the platform can't be reached (its certificate isn't trusted). */
    private static void offline(Step steps) throws Exception {
        // Builds the default context now, with the real trust store, before the property changes;
        // only contexts built afterwards read the missing store and cannot trust the platform.
        SSLContext.getDefault(); // the default context (other clients' connections) keeps the trust store
        String store = System.getProperty("javax.net.ssl.trustStore");
        System.setProperty("javax.net.ssl.trustStore", "target/no-such-truststore.jks");
        try {
            steps.run();
        } finally {
            // The property is put back even when a step throws.
            System.setProperty("javax.net.ssl.trustStore", store);
        }
    }

    private static void leave(Activity game) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
        Device.settle();
    }

    /** The upload runs on the tracker's own thread: settles until the platform has answered it. */
    private static void awaitUpload() throws Exception {
        // Up to 20 settles until a POST to the log endpoint is recorded; one more settle lets the
        // tracker handle the answer before callers check the files.
        for (int i = 0; i < 20 && uploads().isEmpty(); i++) {
            Device.settle();
        }
        Device.settle();
    }

    private static List<String> uploads() {
        List<String> uploads = new ArrayList<>();
        for (String line : PlatformServer.start().log()) {
            if (line.startsWith("POST /v1/log/games")) {
                uploads.add(line);
            }
        }
        return uploads;
    }

    /** The rotated pages, oldest first. */
    private static List<File> pages(Activity a) {
        List<File> pages = new ArrayList<>();
        for (File f : a.getFilesDir().listFiles()) {
            // Only names with a numeric suffix after the log name match; the current log file
            // itself does not.
            if (f.getName().matches(KLog + "\\.[0-9]+")) {
                pages.add(f);
            }
        }
        Collections.sort(pages);
        return pages;
    }

    private static String read(Activity a, String name) throws Exception {
        return new String(Files.readAllBytes(new File(a.getFilesDir(), name).toPath()));
    }

    private static int count(String log) {
        // Every record starts with {"t":, so splitting on it gives one piece more than there are
        // records: {"t":1},{"t":2} splits into "", 1}, and 2}, giving 3 − 1 = 2.
        return log.split("\\{\"t\":", -1).length - 1;
    }
}
