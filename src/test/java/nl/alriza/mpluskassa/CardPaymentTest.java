package nl.alriza.mpluskassa;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import nl.alriza.mpluskassa.Activities.PayActivity;
import nl.alriza.mpluskassa.Activities.PayExtendedActivity;
import nl.alriza.mpluskassa.Activities.PinPaymentActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.eft.EftTransaction;
import nl.alriza.mpluskassa.eft.EftTransactionState;
import terminal.CardTerminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card payment, reprint, reset and recovery against the card terminal stand-in on 127.0.0.1. */
public class CardPaymentTest extends AppTest {
    private CardTerminal terminal;

    @Before
    public void startTerminal() throws Exception {
        int listenPort;
        // Asks the system for a free port and closes the socket at once, so the listen port is
        // known before the terminal is started on it.
        try (ServerSocket free = new ServerSocket(0)) {
            listenPort = free.getLocalPort();
        }
        // The request port is read back with getRequestPort; both ports are stored as strings
        // under the keys the settings screen writes.
        terminal = CardTerminal.start(0, listenPort);
        // The app's own preferences for the terminal link.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enableEftLink", true)
                .putString("ccvItsTerminalIP", "127.0.0.1")
                .putString("ccvItsRequestPort", String.valueOf(terminal.getRequestPort()))
                .putString("ccvItsListenPort", String.valueOf(listenPort))
                .commit();
    }

    @After
    public void stopTerminal() {
        terminal.stop();
    }

    @Test
    public void approvedCardPaysTheTable() {
        PayExtendedActivity payExtended = openCardPayment(login("anna", "1234"));
        Started<PinPaymentActivity> pin = payByCard(payExtended);
        assertTrue(waitFor(() -> pin.activity.isFinishing()));
        // The terminal's final message ends the PIN screen with RESULT_OK, without any tap.
        assertEquals("Approved\n", display(pin.activity));
        assertEquals(Activity.RESULT_OK, shadowOf(pin.activity).getResultCode());
        // 11.45 is the table's 21.45 minus the 10.00 already prepaid.
        assertTrue(terminal.getDisplayTexts().contains("Amount EUR 11.45\nInsert card"));

        returnResult(payExtended, pin);
        next(payExtended, TableGroupSelectionScreenActivity.class);
        assertTrue(toastSays(payExtended.getString(R.string.order_is_paid)));
        // No order for table 4 at the server means the table was closed by the payment.
        assertNull("table 4 is paid", server.order(4, 1));
        Map<String, String> tx = last(server.eftTransactions());
        assertEquals("EFT-TRANSACTION-STATE-PAID", tx.get("state"));
        assertEquals("1145", tx.get("amountCents"));
        assertEquals("T0001", tx.get("terminalId"));
        assertTrue(tx.get("timestampTerminal").contains("year="));
        // The approval code printed on the customer receipt equals the stored transaction id.
        assertTrue(tx.get("customerReceipt").contains("\nApproval code " + tx.get("transactionId") + "\n"));
        assertTrue(tx.get("customerReceipt").startsWith("CUSTOMER RECEIPT\n"));
        assertTrue(tx.get("merchantReceipt").startsWith("MERCHANT RECEIPT\n"));
        assertTrue(tx.get("customerReceipt").endsWith("APPROVED"));
    }

    @Test
    public void declinedCardIsStoredAsNotPaidAndTheTableStaysOpen() {
        // The terminal declines the next card payment; the PIN screen then shows "Failure" and
        // stays open.
        terminal.declineNext(true);
        PayExtendedActivity payExtended = openCardPayment(login("anna", "1234"));
        Started<PinPaymentActivity> pin = payByCard(payExtended);
        assertTrue(waitFor(() -> "Failure".equals(display(pin.activity))));
        assertFalse(pin.activity.isFinishing());
        // Exit is what closes the declined screen, with RESULT_NOT_PAID.
        pin.activity.findViewById(R.id.exit).performClick();
        assertTrue(pin.activity.isFinishing());
        assertEquals(PinPaymentActivity.RESULT_NOT_PAID, shadowOf(pin.activity).getResultCode());

        returnResult(payExtended, pin);
        // The transaction reaches the server only after the result is returned, and last() needs a
        // non-empty list.
        assertTrue(waitFor(() -> !server.eftTransactions().isEmpty()));
        Map<String, String> tx = last(server.eftTransactions());
        assertEquals("EFT-TRANSACTION-STATE-NOT-PAID", tx.get("state"));
        assertTrue(tx.get("customerReceipt").endsWith("DECLINED"));
        assertNotNull("table 4 stays open", server.order(4, 1));
        assertFalse(payExtended.isFinishing());
    }

    @Test
    public void lastCardReceiptIsReprintedAndTheTerminalReset() {
        PayExtendedActivity payExtended = openCardPayment(login("anna", "1234"));
        Started<PinPaymentActivity> pin = payByCard(payExtended);
        assertTrue(waitFor(() -> pin.activity.isFinishing()));
        returnResult(payExtended, pin);
        TableGroupSelectionScreenActivity tables = next(payExtended, TableGroupSelectionScreenActivity.class);
        List<String> receipts = terminal.getPrinted();
        // One approved payment prints two tickets: the customer receipt first, then the merchant
        // receipt.
        assertEquals(2, receipts.size());

        DialogFragment options = openOptions(tables);
        options.getView().findViewById(R.id.btnEftReprint).performClick();
        Started<PinPaymentActivity> reprint = started(tables, PinPaymentActivity.class);
        assertTrue(waitFor(() -> reprint.activity.isFinishing()));
        // The reprint prints the same two tickets again, so they sit at indices 2 and 3.
        assertEquals(receipts, terminal.getPrinted().subList(2, 4));
        returnResult(tables, reprint);
        assertTrue(waitFor(() -> toastSays("Herprint gelukt")));
        Map<String, String> stored = last(server.eftTransactions());
        // The reprint stores a transaction again, carrying the first printed ticket as its
        // customer receipt.
        assertEquals(receipts.get(0), stored.get("customerReceipt"));

        options = openOptions(tables);
        options.getView().findViewById(R.id.btnEftReset).performClick();
        Started<PinPaymentActivity> reset = started(tables, PinPaymentActivity.class);
        assertTrue(waitFor(() -> reset.activity.isFinishing()));
        returnResult(tables, reset);
        assertTrue(toastSays("Reset succesvol"));
        // The number after each request name counts the requests: payment 1, reprint 2, abort 3.
        assertEquals("AbortRequest 3", last(terminal.getRequests()));
    }

    @Test
    public void paymentWhoseAnswerWasLostIsRecoveredOnTheNextStart() {
        // The terminal drops its answer to the next request, so the app cannot learn the payment's
        // result.
        terminal.hangUpNext(true);
        PayExtendedActivity payExtended = openCardPayment(login("anna", "1234"));
        Started<PinPaymentActivity> pin = payByCard(payExtended);
        assertTrue(waitFor(() -> display(pin.activity).startsWith("Resultaat PIN betaling onbekend")));

        // The app is restarted before the operator settles the payment; the next card payment
        // starts with the saved transaction instead of a new one.
        SettingsDatabase.INSTANCE.clear();
        payExtended = openCardPayment(login("anna", "1234"));
        Started<PinPaymentActivity> recovery = payByCard(payExtended);
        // No wait is needed: the recovery screen starts with the saved transaction's
        // unknown-result message.
        assertTrue(display(recovery.activity).startsWith("Resultaat PIN betaling onbekend"));
        assertEquals(View.VISIBLE, recovery.activity.findViewById(R.id.btnRecoveryLayout).getVisibility());
        // Paid stays hidden until the result is known, here only after the reprint returns the
        // approved ticket.
        assertEquals(View.INVISIBLE, recovery.activity.findViewById(R.id.btnRecoveryPaid).getVisibility());

        recovery.activity.findViewById(R.id.btnRecoveryReprint).performClick();
        Started<PinPaymentActivity> reprint = started(recovery.activity, PinPaymentActivity.class);
        assertTrue(waitFor(() -> reprint.activity.isFinishing()));
        returnResult(recovery.activity, reprint);
        assertTrue(display(recovery.activity).endsWith("APPROVED\n"));
        recovery.activity.findViewById(R.id.btnRecoveryPaid).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recovery.activity).getResultCode());
        // The recovery sent no new CardPayment; it reused transaction 1 and only asked for a
        // reprint.
        assertEquals(List.of("CardPayment 1", "TicketReprint 2"), terminal.getRequests());

        returnResult(payExtended, recovery);
        next(payExtended, TableGroupSelectionScreenActivity.class);
        assertNull("table 4 is paid", server.order(4, 1));
        Map<String, String> tx = last(server.eftTransactions());
        // Settling by the Paid button stores the state as paid manually, under the first
        // transaction's id "1".
        assertEquals("EFT-TRANSACTION-STATE-PAID-MANUALLY", tx.get("state"));
        assertEquals("1", tx.get("txid"));
        assertEquals("1145", tx.get("amountCents"));
    }

    @Test
    public void aSavedPaymentWhoseResultIsKnownDoesNotHoldUpTheNextPayment() {
        // A saved transaction with a known result (NOT_PAID) in the file the payment uses; the
        // next payment must ignore it and send a fresh CardPayment.
        EftTransaction settled = new EftTransaction("efttx_payment.dat");
        settled.state = EftTransactionState.NOT_PAID;
        assertTrue(settled.saveStateToDisk(RuntimeEnvironment.getApplication()));

        PayExtendedActivity payExtended = openCardPayment(login("anna", "1234"));
        Started<PinPaymentActivity> pin = payByCard(payExtended);
        assertTrue(waitFor(() -> pin.activity.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(pin.activity).getResultCode());
        assertEquals(List.of("CardPayment 1"), terminal.getRequests());
    }

    /** An activity started for a result, with the intent that started it. */
    private static class Started<T extends Activity> {
        /**
         * The starting intent is kept because receiveResult needs it to find the caller's request.
         */
        final Intent intent;
        final T activity;

        Started(Intent intent, T activity) {
            this.intent = intent;
            this.activity = activity;
        }
    }

    private <T extends Activity> Started<T> started(Activity from, Class<T> expected) {
        Intent[] intent = new Intent[1];
        assertTrue("a screen is started", waitFor(() -> (intent[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null));
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        // Built directly with setup(), which runs the activity up to resumed, instead of through
        // Device.start as AppTest.next does.
        return new Started<>(intent[0], Robolectric.buildActivity(expected, intent[0]).setup().get());
    }

    /** Hands the finished activity's result to the one that started it, as the system does. */
    private static void returnResult(Activity caller, Started<?> finished) {
        // The result code and data are copied from the finished activity's shadow, so they must be
        // set before this call.
        shadowOf(caller).receiveResult(finished.intent, shadowOf(finished.activity).getResultCode(), shadowOf(finished.activity).getResultIntent());
    }

    /** Table 4 (21.45, 10.00 prepaid) from the table screen to the payment method screen. */
    private PayExtendedActivity openCardPayment(TableGroupSelectionScreenActivity tables) {
        assertTrue(waitFor(() -> SettingsDatabase.INSTANCE.getSingleSubTafelNr(3) == 0));
        // The digit keys take their input on touch down.
        tables.findViewById(R.id.ActSelectTableGroup_cmdFour).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Table 4 was typed on the digit key above; Pay opens the payment screen for it.
        tables.findViewById(R.id.ActSelectTG_cmdPay).performClick();
        PayActivity pay = next(tables, PayActivity.class);
        pay.findViewById(R.id.ActPay_cmdContinue).performClick();
        return next(pay, PayExtendedActivity.class);
    }

    /** Taps the PIN method (the remainder) and Pay. */
    private Started<PinPaymentActivity> payByCard(PayExtendedActivity payExtended) {
        ViewGroup methods = payExtended.findViewById(R.id.act_pay_payment_methods);
        // Only a Button whose text is exactly "PIN" is clicked; without one nothing is chosen and
        // started() fails its assertion.
        for (int i = 0; i < methods.getChildCount(); i++)
            if (methods.getChildAt(i) instanceof Button && "PIN".contentEquals(((Button) methods.getChildAt(i)).getText()))
                methods.getChildAt(i).performClick();
        payExtended.findViewById(R.id.cmdPay).performClick();
        return started(payExtended, PinPaymentActivity.class);
    }

    private DialogFragment openOptions(TableGroupSelectionScreenActivity tables) {
        tables.findViewById(R.id.ActSelectTableGroup_imgvTableOptionsMenu).performClick();
        DialogFragment[] options = new DialogFragment[1];
        assertTrue(waitFor(() -> (options[0] = dialog(tables)) != null && options[0].getView() != null));
        // The EFT buttons are expected to be visible because startTerminal enabled the terminal
        // link.
        assertEquals(View.VISIBLE, options[0].getView().findViewById(R.id.eftButtons).getVisibility());
        return options[0];
    }

    private static String display(Activity pin) {
        return ((TextView) pin.findViewById(R.id.cashierDisplay)).getText().toString();
    }

    private static <T> T last(List<T> list) {
        // An empty list throws here, which is why callers first wait for an entry.
        return list.get(list.size() - 1);
    }
}
