/*
 * Checks the SDK's web pages shown in the web view dialog. Each test opens a page through the SDK
 * or the login screens, takes the URL the WebView last loaded, and opens that same URL with
 * java.net.URL to check the HTML the platform serves. Links are pulled from the HTML with a regex
 * and tapped by calling the view's WebViewClient directly. The tests then assert on the intents or
 * dialogs that follow. Pages that need an account start from UserCenterTest.loginAsGuest, and the
 * last test starts without a login to reach the error paths.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.R;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.activity.UserCenterTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Test
    public void profileAndTopUpHistoryPagesAreThePlayers() throws Exception {
        ZuoYaoJi game = UserCenterTest.loginAsGuest();
        String name = SharedPreferencesManager.getInstance(game).loadLastUsername();
        RaltatecAndroidSdk.getInstance(game).displayUserProfile();
        Activity welcome = Device.follow();
        String profile = page(welcome);
        // The profile page must name this guest's username, so it is the logged-in player's own
        // page.
        assertTrue(profile, profile.contains("<h1>Profile</h1>") && profile.contains("Username: " + name));
        // closing the page closes the screen
        ((DialogFragment) welcome.getFragmentManager().findFragmentByTag("WebViewDialogFragment")).getDialog().cancel();
        Device.settle();
        // Cancelling the web view dialog also finishes the welcome activity that hosts it.
        assertTrue(welcome.isFinishing());

        RaltatecAndroidSdk.getInstance(game).displayTopupHistory();
        assertTrue(page(Device.follow()).contains("<h1>Top-up history</h1>"));
    }

    @Test
    public void supportPageMailsAndTextsSupport() throws Exception {
        ZuoYaoJi game = UserCenterTest.loginAsGuest();
        RaltatecAndroidSdk.getInstance(game).displayContactSupport();
        Activity welcome = Device.follow();
        // The first href on the support page must be the mailto link and the second the SMS one;
        // their order in the HTML decides which is which.
        List<String> links = links(page(welcome));
        assertTrue(links.toString(), links.get(0).startsWith("mailto:"));
        assertTrue(tap(welcome, links.get(0)));
        // Mail goes through a chooser. The send intent is inside its EXTRA_INTENT and addressed to
        // the link minus its seven-character "mailto:" prefix.
        Intent chooser = shadowOf(welcome).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {links.get(0).substring(7)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The SMS link asks for confirmation first. After OK, the SMS intent carries the support
        // number, the body starts with "Help for ", and the welcome screen finishes.
        assertTrue(tap(welcome, links.get(1)));
        Device.settle();
        View confirm = dialog(welcome, "ConfirmDialogFragment");
        assertEquals(welcome.getString(R.string.mg_webview_action_sms_open_question), text(confirm, R.id.txtLabel));
        click(welcome, "ConfirmDialogFragment", R.id.btnOk);
        Intent sms = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+622155501234", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Help for "));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void registrationShowsTheEula() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk.getInstance(game).login();
        Device.settle();
        Activity welcome = Device.follow();
        // Goes from the welcome dialog to the login dialog, then to registration, then to the
        // EULA, each button on its own tagged dialog.
        click(welcome, "WelcomeDialogFragment", R.id.btnLoginMG);
        click(welcome, "RaltatecLoginDialogFragment", R.id.btnLoginRegister);
        click(welcome, "RegistrationDialogFragment", R.id.btnRegistrationEula);
        assertTrue(page(welcome).contains("<h1>End User License Agreement</h1>"));
    }

    @Test
    public void withoutTokenOrPhoneTheScreenExplainsAndCloses() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        // Without a login there is no token, so the profile request shows the invalid-token
        // status, and OK closes the screen.
        RaltatecAndroidSdk.getInstance(game).displayUserProfile();
        Activity welcome = Device.follow();
        View status = dialog(welcome, "StatusDialogFragment");
        assertEquals(welcome.getString(R.string.mg_invalid_token), text(status, R.id.txtLabel));
        click(welcome, "StatusDialogFragment", R.id.btnOk);
        assertTrue(welcome.isFinishing());

        RaltatecAndroidSdk.getInstance(game).displayContactSupport();
        welcome = Device.follow();
        // an SMS link with a message but no phone number
        assertTrue(tap(welcome, "https://northwind-id.example/help/mg_message:%7B%22message%22%3A%22hi%22%7D"));
        Device.settle();
        // With a message but no phone number, the SMS action fails with the default failure text,
        // and OK again finishes the screen.
        status = dialog(welcome, "StatusDialogFragment");
        assertEquals(welcome.getString(R.string.mg_webview_action_sms_failed_default), text(status, R.id.txtLabel));
        click(welcome, "StatusDialogFragment", R.id.btnOk);
        assertTrue(welcome.isFinishing());
    }

    private static WebView webView(Activity a) {
        // The same view id holds the web view for every page these tests open, not only top-ups.
        return (WebView) dialog(a, "WebViewDialogFragment").findViewById(R.id.wvTopupOther);
    }

    /** The page the web view loaded, as the platform serves it. */
    private static String page(Activity a) throws Exception {
        // Robolectric records the last loaded URL but renders nothing, so the HTML is fetched
        // again from that URL; try-with-resources closes the stream.
        String url = shadowOf(webView(a)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> links(String html) {
        List<String> links = new ArrayList<>();
        // Captures each double-quoted href value in document order; single-quoted or unquoted
        // values are not matched. Example: href="mailto:x" adds mailto:x.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    /** The player taps a link on the page; true when the SDK takes it over. */
    private static boolean tap(Activity a, String url) {
        WebView web = webView(a);
        // Calls the client the SDK installed as if the page navigated to url; true means the SDK
        // handled the link instead of loading it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static View dialog(Activity a, String tag) {
        // A tag with no fragment gives null, and getView then throws NullPointerException.
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void click(Activity a, String tag, int id) throws Exception {
        // Settles after the tap so the dialogs or intents it causes exist before the caller checks
        // them.
        dialog(a, tag).findViewById(id).performClick();
        Device.settle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
