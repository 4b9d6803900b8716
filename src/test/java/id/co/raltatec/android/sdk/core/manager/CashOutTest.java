/*
 * Tests the cash-out form from start to finish against the platform server's request log, read
 * through Device.last(). Opening the form needs a selected game server and a verified account. The
 * first submit looks up operators for the phone number, and the second submit pays out with the
 * chosen nominal. mListener records only onCashOutFinished errors into mFinished and ignores the
 * operator-submit callback. Each test registers its own member name so the members do not overlap.
 */
package id.co.raltatec.android.sdk.core.manager;

import static com.raltatec.android.CGEN.Device.fragment;
import static com.raltatec.android.CGEN.Device.click;
import static com.raltatec.android.CGEN.Device.text;
import static com.raltatec.android.CGEN.Device.status;
import static com.raltatec.android.CGEN.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltatec.android.CGEN.Device;
import com.raltatec.android.CGEN.R;
import com.raltatec.android.CGEN.ZuoYaoJi;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CashOutTest {
    /**
     * JUnit builds a new test instance for every test method, so this list starts empty in each
     * test and holds every finish since then.
     */
    private final List<TError> mFinished = new ArrayList<>();
    private final CashOutManager.CashOutListener mListener = new CashOutManager.CashOutListener() {
        @Override
        public void onCashOutOperatorSubmit(String aDialingCode, String aPhone, String aOperator, String aNominal,
                long aPrice, String aProductCode) {
        }

        @Override
        public void onCashOutFinished(TError aError, String aMessage) {
            mFinished.add(aError);
        }
    };

    @Test
    public void cashOutLooksUpOperatorsAndPaysOutOnTheGameServer() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4cashier1");
        // Server id 102 set here is the id the execute request must carry later.
        RaltatecAndroidSdk.getInstance(game).setServerInfo(102, "7", "Hero", 12, 0);
        // Settling lets the server log-in finish before the form is opened.
        Device.settle();
        RaltatecAndroidSdk.getInstance(game).openCashOut(game, mListener);
        Device.settle();
        DialogFragment form = fragment(game, "CashOutDialogFragment");
        // The form opens with +62 selected and the operator section hidden until a lookup
        // succeeds.
        assertEquals("+62", ((Spinner) form.getView().findViewById(R.id.spnDialingCode)).getSelectedItem());
        assertEquals(View.GONE, form.getView().findViewById(R.id.llOperator).getVisibility());

        text(form, R.id.edtPhoneNumber, "081234567");
        // While the operator section is hidden, submit sends the operator lookup for the typed
        // number.
        click(form, R.id.btnSubmit);
        assertTrue(last().startsWith("POST /v1/cashout/operators product_id=1001 dialing_code=+62 phone=081234567"));
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.llOperator).getVisibility());
        assertEquals("Telkomsel", ((Spinner) form.getView().findViewById(R.id.spnOperator)).getSelectedItem());
        Spinner nominal = form.getView().findViewById(R.id.spnNominal);
        // The lookup offers three nominals; choosing index 1 leads to sku TSEL_25000 in the
        // execute request below.
        assertEquals(3, nominal.getCount());
        nominal.setSelection(1);

        click(form, R.id.btnSubmit);
        // issue 10 #1: the game server's id, not the stored record's -2
        assertTrue(last(), last().matches("POST /v1/cashout/execute product_id=1001 server_id=102 .*phone=081234567 "
                + "dev_txn_id=TestCashoutTransaction sku=TSEL_25000 -> error 0"));
        assertEquals(game.getString(R.string.mg_topup_thankyou), status(game));
        assertEquals(List.of(TError.KErrNone), mFinished);
    }

    @Test
    public void cashOutNeedsServerValidNumberAndOperator() throws Exception {
        ZuoYaoJi game = Device.register(Device.launch(true), "t4cashier2");
        RaltatecAndroidSdk.getInstance(game).openCashOut(game, mListener);
        Device.settle();
        // Without setServerInfo, openCashOut only shows this status message and no form.
        assertEquals(game.getString(R.string.mg_server_not_selected), status(game));
        assertNull(fragment(game, "CashOutDialogFragment"));

        RaltatecAndroidSdk.getInstance(game).setServerInfo(101, "8", "Mage", 3, 0);
        RaltatecAndroidSdk.getInstance(game).openCashOut(game, mListener);
        Device.settle();
        DialogFragment form = fragment(game, "CashOutDialogFragment");
        int requests = PlatformServer.start().log().size();
        text(form, R.id.edtPhoneNumber, "+6281234");
        click(form, R.id.btnSubmit);
        // "+6281234" is refused in the form itself: the status message shows and the unchanged log
        // size proves no request was sent.
        assertEquals(game.getString(R.string.mg_phone_number_required), status(game));
        assertEquals(requests, PlatformServer.start().log().size());

        // a number no operator serves
        text(form, R.id.edtPhoneNumber, "0999123456");
        click(form, R.id.btnSubmit);
        // The server answers error -1; the form then shows the no-options message, keeps the
        // operator section hidden and does not call the listener.
        assertTrue(last(), last().matches("POST /v1/cashout/operators .*phone=0999123456 token=\\w+ -> error -1"));
        assertEquals(game.getString(R.string.mg_no_topup_options), status(game));
        assertEquals(View.GONE, form.getView().findViewById(R.id.llOperator).getVisibility());
        assertTrue(mFinished.isEmpty());
    }

    @Test
    public void guestMustVerifyBeforeCashOut() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        RaltatecAndroidSdk.getInstance(game).login();
        Device.settle();
        Activity welcome = Device.follow();
        // The member logs in as a play-now guest from the welcome dialog, and the result is handed
        // back to the game.
        click(fragment(welcome, "WelcomeDialogFragment"), R.id.btnLoginPlayNow);
        Device.returnResult(welcome, game);
        RaltatecAndroidSdk.getInstance(game).setServerInfo(102, "7", "Hero", 12, 0);
        RaltatecAndroidSdk.getInstance(game).openCashOut(game, mListener);
        Device.settle();
        // For a guest, openCashOut starts the verification activity instead of showing the form.
        Activity verify = Device.follow();
        assertTrue(verify instanceof RaltatecWelcomeActivity);
        assertEquals(verify.getString(R.string.label_need_topup_verification), ((TextView) fragment(verify,
                "VerifyDialogFragment").getView().findViewById(R.id.txtMessage)).getText().toString());
        assertNull(fragment(game, "CashOutDialogFragment"));

        // the guest backs out of the verification
        fragment(verify, "VerifyDialogFragment").getDialog().cancel();
        // Cancelling the verification dialog finishes its activity; once the result is returned
        // the listener gets KErrCancel and the form never opens.
        Device.settle();
        assertTrue(verify.isFinishing());
        Device.returnResult(verify, game);
        assertEquals(List.of(TError.KErrCancel), mFinished);
        assertNull(fragment(game, "CashOutDialogFragment"));
    }
}
