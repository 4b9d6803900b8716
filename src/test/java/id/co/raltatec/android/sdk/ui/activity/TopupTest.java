/*
 * Drives the SDK's top-up activity from a purchase call through channel, denomination and payment,
 * against the local platform server and the InAppBillingService helper. Each test registers a
 * member, sets server info where the case needs it, calls purchase, then follows the started
 * top-up activity and steps through its dialogs by tag. Requests are checked as lines of the
 * server log, matched by regular expression because the token changes from run to run. The Google
 * Play path ends at signature verification and the web path at its thank-you page, while a missing
 * server, a level without channels or an unsold rate each end on a status message.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static com.raltatec.android.CGEN.Device.fragment;
import static com.raltatec.android.CGEN.Device.click;
import static com.raltatec.android.CGEN.Device.status;
import static com.raltatec.android.CGEN.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.iab.InAppBillingService;
import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.R;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TopupTest {
    @Test
    public void googlePlayTopUpReachesBillingAndStopsAtTheSignatureCheck() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4buyer1");
        // Server 102 set here appears as server_id in the channel request.
        RaltatecAndroidSdk.getInstance(game).setServerInfo(102, "7", "Hero", 12, 0);
        RaltatecAndroidSdk.getInstance(game).purchase(12);
        Device.settle();
        Activity topup = Device.follow();
        // \w+ stands for the member's token, which differs on each run.
        assertTrue(PlatformServer.start().log().stream().anyMatch(l -> l.matches("POST /v1/billing/product/channels "
                + "site=raltatec platform=android product_id=1001 criteria=12 token=\\w+ market=default server_id=102 -> error 0")));
        ViewGroup channels = fragment(topup, "PaymentChannelsDialogFragment").getView().findViewById(R.id.llSupportedChannel);
        // Two channels are offered: Google Play first, the web channel second.
        assertEquals(2, channels.getChildCount());
        channels.getChildAt(0).findViewById(R.id.btnPaymentChannel).performClick(); // Google Play, the higher priority
        Device.settle();

        // Position 1 is gold_300, which pick checks was sent with rate_id=2.
        ShadowActivity.IntentForResult buy = pick(topup, 1);
        assertEquals("gold_300", buy.intent.getStringExtra("sku"));
        // Google Play answers unpaid: the player backs out and gets the denominations again
        shadowOf(topup).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        Device.settle();
        // A cancelled payment leaves the screen open on the denominations.
        assertFalse(topup.isFinishing());

        buy = pick(topup, 1);
        // The purchase echoes the developer payload from the buy intent, so every field matches
        // the order and only the signature check decides.
        String json = "{\"orderId\":\"GPA.0001\",\"packageName\":\"com.raltatec.android.CGEN\",\"productId\":\"gold_300\","
                + "\"developerPayload\":\"" + buy.intent.getStringExtra("developerPayload") + "\",\"purchaseToken\":\"t4tok\"}";
        try {
            shadowOf(topup).receiveResult(buy.intent, Activity.RESULT_OK, InAppBillingService.setPurchase(json, "c2lnbmVk"));
            Device.settle();
        } finally {
            // Consumes the purchase even if delivery throws, so its token is not left owned.
            InAppBillingService.consume("t4tok");
        }
        // no key can verify it: the purchase is not credited
        assertEquals(topup.getString(R.string.mg_trans_verification_failed), status(topup));
        // With verification failed, no top-up request reaches the platform.
        assertFalse(PlatformServer.start().log().toString().contains("/billing/topup/express"));
        click(fragment(topup, "StatusDialogFragment"), R.id.btnOk);
        assertTrue(topup.isFinishing());
        Device.returnResult(topup, game);
        // Back in the game, the script receives the top-up UI's cancel.
        assertTrue(Device.lua().contains("uiqueue.setresponsetoui({type=116,cancel = true})"));
    }

    @Test
    public void webChannelOpensItsPageAndEndsOnItsThankYouPage() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4buyer2");
        RaltatecAndroidSdk.getInstance(game).setServerInfo(102, "7", "Hero", 12, 0);
        RaltatecAndroidSdk.getInstance(game).purchase(12);
        Device.settle();
        Activity topup = Device.follow();
        ViewGroup channels = fragment(topup, "PaymentChannelsDialogFragment").getView().findViewById(R.id.llSupportedChannel);
        channels.getChildAt(1).findViewById(R.id.btnPaymentChannel).performClick();
        Device.settle();
        WebView web = fragment(topup, "WebViewDialogFragment").getView().findViewById(R.id.wvTopupOther);
        // The page is loaded with the member's token in its query.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("https://northwind-id.example/v1/billing/product/other\\?token=\\w+"));

        // the page's payment ends on its thank-you page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://northwind-id.example/v1/billing/product/other/thankyou?rate_id=1"));
        // Lets the thank-you handling started by the override finish before the message is read.
        Device.settle();
        assertEquals(topup.getString(R.string.mg_topup_thankyou), status(topup));
        click(fragment(topup, "StatusDialogFragment"), R.id.btnOk);
        assertTrue(topup.isFinishing());
    }

    @Test
    public void webChannelPageIsShownAgainWhenTheScreenIsRecreated() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4buyer4");
        RaltatecAndroidSdk.getInstance(game).setServerInfo(102, "7", "Hero", 12, 0);
        RaltatecAndroidSdk.getInstance(game).purchase(12);
        Device.settle();
        // Built through a controller from the started intent, so the same activity can be
        // recreated later.
        ActivityController<RaltatecTopupActivity> topup = Robolectric.buildActivity(RaltatecTopupActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Device.settle();
        ViewGroup channels = fragment(topup.get(), "PaymentChannelsDialogFragment").getView().findViewById(R.id.llSupportedChannel);
        channels.getChildAt(1).findViewById(R.id.btnPaymentChannel).performClick();
        Device.settle();
        DialogFragment page = fragment(topup.get(), "WebViewDialogFragment");
        String url = shadowOf((WebView) page.getView().findViewById(R.id.wvTopupOther)).getLastLoadedUrl();
        topup.recreate(); // e.g. the player switches the device to dark mode
        Device.settle();
        // The page dialog is the same fragment instance, still added after recreation.
        assertTrue(page.isAdded());
        // The recreated page shows the URL loaded before.
        assertEquals(url, shadowOf((WebView) page.getView().findViewById(R.id.wvTopupOther)).getLastLoadedUrl());
    }

    @Test
    public void topUpEndsWithoutServerOrMatchingItem() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4buyer3");
        // No server info was set for this member, so the top-up stops on the not-selected message.
        RaltatecAndroidSdk.getInstance(game).purchase(5, "gold_60", 100);
        Device.settle();
        Activity topup = Device.follow();
        assertEquals(topup.getString(R.string.mg_server_not_selected), status(topup));
        click(fragment(topup, "StatusDialogFragment"), R.id.btnOk);
        assertTrue(topup.isFinishing());

        // below the web channel's level only Google Play is offered, so it opens at once
        RaltatecAndroidSdk.getInstance(game).setServerInfo(101, "8", "Mage", 5, 0);
        RaltatecAndroidSdk.getInstance(game).purchase(5, "gold_60", 100);
        Device.settle();
        topup = Device.follow();
        // Only one channel is offered, so its rates are asked for at once with the item's sku.
        assertTrue(last(), last().matches("POST /v1/billing/rates product_id=1001 channel_id=15 token=\\w+ sku=gold_60 -> error 0"));
        assertEquals(topup.getString(R.string.mg_no_topup_options), status(topup));
        // With one channel, the channel dialog is skipped.
        assertFalse(Device.dialogs(topup).contains("PaymentChannelsDialogFragment"));
        // With no rate matching gold_60, no top-up starts.
        assertFalse(PlatformServer.start().log().toString().contains("/billing/topup/init"));
        click(fragment(topup, "StatusDialogFragment"), R.id.btnOk);
        assertTrue(topup.isFinishing());

        // Google Play doesn't sell the largest rate: the platform answers not supported
        RaltatecAndroidSdk.getInstance(game).purchase(5, "gold_980", 199000);
        Device.settle();
        topup = Device.follow();
        // The platform answers -405, which the screen shows as method not supported.
        assertTrue(last(), last().matches("POST /v1/billing/topup/init .*sku=gold_980 .*-> error -405"));
        assertEquals(topup.getString(R.string.mg_method_not_supported), status(topup));
    }

    /** Picks a denomination; returns the Google Play purchase screen it starts. */
    private static ShadowActivity.IntentForResult pick(Activity topup, int aPosition) throws Exception {
        GridView grid = fragment(topup, "TopupDenominationDialogFragment").getView().findViewById(R.id.gvNominal);
        // The denomination grid holds 3 items.
        assertEquals(3, grid.getCount());
        // performItemClick calls the grid's listener with a null view and the position's id.
        grid.performItemClick(null, aPosition, grid.getItemIdAtPosition(aPosition));
        Device.settle();
        // The chosen rate starts a top-up with the Google Play channel and its sku.
        assertTrue(last(), last().matches("POST /v1/billing/topup/init product_id=1001 server_id=102 channel_id=15 "
                + "token=\\w+ .*rate_id=2 sku=gold_300 .*-> error 0"));
        // Takes the next activity started for a result, which must be the purchase screen.
        ShadowActivity.IntentForResult buy = shadowOf(topup).getNextStartedActivityForResult();
        assertEquals(InAppBillingService.ACTION_BUY, buy.intent.getAction());
        return buy;
    }
}
