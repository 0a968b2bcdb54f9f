/*
 * Robolectric tests that drive the till's payment screens end to end and then check the
 * back-office test server's state. Each test logs in as "anna", taps a sub-table row on the table
 * screen and follows the activity chain with next(). It then checks the table claim, the order
 * total in cents, the prepaid amount and the print queue. The private helpers find method buttons
 * by tag, table rows by their TableNumber tag, and split-list rows by the text of their views.
 * Polling through waitFor covers views, toasts and dialogs that appear only after background work.
 */
package nl.alriza.mpluskassa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;

import host.Device;
import nl.alriza.mpluskassa.Activities.PayActivity;
import nl.alriza.mpluskassa.Activities.PayExtendedActivity;
import nl.alriza.mpluskassa.Activities.SplitOrderActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.tables.TableNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTest {
    @Test
    public void stopReleasesTheTableAndCashPaysIt() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        // selectTable returns the tapped row, whose text ends with the guest name and the order
        // total.
        assertTrue(selectTable(tables, 3, 1).getText().toString().endsWith("Familie Jansen\n37.50"));
        tables.findViewById(R.id.ActSelectTG_cmdPay).performClick();
        PayActivity pay = next(tables, PayActivity.class);
        // While the pay screen is open, claimedBy reports 1 for table 3.1; after Stop it drops
        // back to 0 and the order is left unchanged.
        assertEquals(1, server.claimedBy(3, 1));
        pay.findViewById(R.id.ActPay_cmdStop).performClick();
        tables = next(pay, TableGroupSelectionScreenActivity.class);
        assertEquals(0, server.claimedBy(3, 1));
        // Server amounts are in cents, so 3750 is the 37.50 shown on the row.
        assertEquals(3750, server.order(3, 1).totalIncl());

        selectTable(tables, 3, 1);
        tables.findViewById(R.id.ActSelectTG_cmdPay).performClick();
        PayActivity payAgain = next(tables, PayActivity.class);
        payAgain.findViewById(R.id.ActPay_cmdCash).performClick();
        assertTrue(waitFor(() -> toastShows(payAgain.getString(R.string.order_has_been_paid))));
        TableGroupSelectionScreenActivity after = next(payAgain, TableGroupSelectionScreenActivity.class);
        assertNull(server.order(3, 1));
        // The receipt prints the amount with a decimal comma, padded into a fixed-width line.
        assertTrue(server.printQueue().get(0).contains("CONTANT                         37,50"));
        // Once the order is gone, the row shows only the table lines, without a guest name or
        // total.
        assertTrue(waitFor(() -> rowText(after, 3, 1).equals("Tafel 3\nTerras 3")));
    }

    @Test
    public void aRefusedPayDoesNotStartOnTheNextTableTapped() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        selectTable(tables, 2, 1);
        tables.findViewById(R.id.ActSelectTG_cmdPay).performClick();
        // Table 2.1 has no order, so Pay is refused with a toast; the next tap on 3.1 must not
        // start the pay screen that was refused.
        assertTrue(waitFor(() -> toastShows(tables.getString(R.string.table_has_no_order))));
        selectTable(tables, 3, 1);
        Device.run(1000);
        // No activity may start after Device.run(1000), and table 3.1 must stay unclaimed.
        assertNull(shadowOf(tables.getApplication()).getNextStartedActivity());
        assertEquals(0, server.claimedBy(3, 1));
    }

    @Test
    public void chosenMethodsWithRoundingAndChangePayTheTable() {
        PayExtendedActivity pay = payExtended(3, 1);
        LinearLayout methods = pay.findViewById(R.id.act_pay_payment_methods);
        // Only tagged children count; the amount labels between the buttons carry no tag.
        assertEquals("CONTANT EFT QRPAY CADEAUBON", tagsOf(methods));
        // Typed amounts go into the keypad field, and tapping a method assigns the field's value
        // to that method.
        keys(pay, "5,02");
        tap(pay, "EFT");
        tap(pay, "CONTANT");                          // empty field: the rest, 32.48, rounded to 0.05
        assertEquals("32.50", label(pay, "CONTANT"));
        // 32.48 left after the 5.02 EFT payment, paid as 32.50 cash, gives a rounding of 32.48 −
        // 32.50 = −0.02.
        assertEquals("-0.02", ((TextView) pay.findViewById(R.id.lblRounding)).getText().toString());
        keys(pay, "40");
        // Tapping CONTANT again replaces its amount: 5.02 + 40.00 = 45.02 against 37.50 leaves
        // 7.52 over, and 7.52 less the 0.02 rounding shows as 7.50 change.
        tap(pay, "CONTANT");
        assertEquals("40.00", label(pay, "CONTANT"));
        assertEquals(pay.getString(R.string.return_money), ((TextView) pay.findViewById(R.id.lblRemainderTitle)).getText().toString());
        assertEquals("+7.50", ((TextView) pay.findViewById(R.id.lblRemainder)).getText().toString());
        tap(pay, "CADEAUBON");                        // the rest is now negative
        assertTrue(waitFor(() -> toastShows(pay.getString(R.string.negative_amount_not_allowed_for_this_payment_method))));
        // The refused voucher amount is not assigned, so its label stays empty.
        assertEquals("", label(pay, "CADEAUBON"));

        pay.findViewById(R.id.cmdPay).performClick();
        assertTrue(waitFor(() -> toastShows(pay.getString(R.string.order_is_paid))));
        next(pay, TableGroupSelectionScreenActivity.class);
        assertNull(server.order(3, 1));
        String receipt = server.printQueue().get(0);
        // The receipt lists each payment, the rounding and the change as −7,50, all with decimal
        // commas.
        for (String payment : new String[] {"EFT", "5,02", "CONTANT", "40,00", "AFRONDING", "-0,02", "-7,50"})
            assertTrue(receipt, receipt.contains(payment));
    }

    @Test
    public void payingWithARemainderIsRefused() {
        PayExtendedActivity pay = payExtended(3, 1);
        // 10 by EFT leaves 27.50 open, so the order keeps its 37.50 and nothing is printed.
        keys(pay, "10");
        tap(pay, "EFT");
        pay.findViewById(R.id.cmdPay).performClick();
        assertTrue(waitFor(() -> toastShows(pay.getString(R.string.a_remainder_remains))));
        assertEquals(3750, server.order(3, 1).totalIncl());
        assertTrue(server.printQueue().isEmpty());
    }

    @Test
    public void prepaymentOfZeroIsRefusedAndAPartShowsOnTheTable() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        selectTable(tables, 3, 1);
        tables.findViewById(R.id.ActSelectTG_cmdPay).performClick();
        PayActivity pay = next(tables, PayActivity.class);
        pay.findViewById(R.id.ActPay_cmdDownPaymentContinue).performClick();
        // OK on an empty price popup means a prepayment of zero, which is refused.
        press(priceDialog(pay).findViewById(R.id.act_input_price_ok));
        assertTrue(waitFor(() -> toastShows(pay.getString(R.string.not_possible_to_prepay_0_or_less))));

        pay.findViewById(R.id.ActPay_cmdDownPaymentContinue).performClick();
        View dialog = priceDialog(pay);
        // Pressing 1 then 0 enters 10, which becomes the total of the following method screen.
        press(dialog.findViewById(R.id.ActInputPriceFragment_cmdOne));
        press(dialog.findViewById(R.id.ActInputPriceFragment_cmdZero));
        press(dialog.findViewById(R.id.act_input_price_ok));
        PayExtendedActivity prepay = next(pay, PayExtendedActivity.class);
        assertEquals("10.00", ((TextView) prepay.findViewById(R.id.lblTotal)).getText().toString());
        tap(prepay, "CONTANT");
        prepay.findViewById(R.id.cmdPay).performClick();
        assertTrue(waitFor(() -> toastShows(prepay.getString(R.string.order_is_prepaid))));
        TableGroupSelectionScreenActivity after = next(prepay, TableGroupSelectionScreenActivity.class);
        // The prepaid 10.00 is stored as 1000 cents and the order stays open.
        assertEquals(1000, server.order(3, 1).prepaid);
        assertTrue(server.printQueue().get(0).contains("Aanbetaling"));
        // The row then shows the order total followed by the prepaid part.
        assertTrue(waitFor(() -> rowText(after, 3, 1).endsWith("37.50 (10.00 aanbet)")));
    }

    @Test
    public void splitPayPaysOnlyTheSelectedLines() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        selectTable(tables, 3, 1);
        tables.findViewById(R.id.ActSelectTG_cmdSplit).performClick();
        SplitOrderActivity split = next(tables, SplitOrderActivity.class);
        ListView top = split.findViewById(R.id.act_splitorder_listviewtop);
        // Tapping a row in the top list moves that line to the bottom list, which is what gets
        // paid.
        tapRow(top, "Tomatensoep");
        assertTrue(rowOf(split.findViewById(R.id.act_splitorder_listviewbottom), "Tomatensoep") >= 0);
        split.findViewById(R.id.act_splitorder_cmdsplit_pay).performClick();
        PayExtendedActivity pay = next(split, PayExtendedActivity.class);
        assertEquals("6.50", ((TextView) pay.findViewById(R.id.lblTotal)).getText().toString());
        tap(pay, "CONTANT");
        pay.findViewById(R.id.cmdPay).performClick();
        assertTrue(waitFor(() -> toastShows(pay.getString(R.string.order_is_paid))));
        next(pay, TableGroupSelectionScreenActivity.class);
        // 3750 − 650 = 3100 stays open in the two lines that were not selected.
        assertEquals(3100, server.order(3, 1).totalIncl());
        assertEquals(2, server.order(3, 1).lines.size());
        String receipt = server.printQueue().get(0);
        assertTrue(receipt, receipt.contains("Tomatensoep") && !receipt.contains("Biefstuk") && receipt.contains("CONTANT"));
    }

    @Test
    public void aCancelledSplitToATableLeavesTheWholeOrderToPay() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        selectTable(tables, 3, 1);
        tables.findViewById(R.id.ActSelectTG_cmdSplit).performClick();
        SplitOrderActivity split = next(tables, SplitOrderActivity.class);
        ListView top = split.findViewById(R.id.act_splitorder_listviewtop);
        tapRow(top, "Bier");
        split.findViewById(R.id.act_splitorder_cmdsplit_table).performClick();
        TableGroupSelectionScreenActivity target = next(split, TableGroupSelectionScreenActivity.class);
        // Makes the table screen hand RESULT_CANCELED back to the split screen.
        shadowOf(split).receiveResult(target.getIntent(), Activity.RESULT_CANCELED, null);
        // tapRow asserts that each line is listed in the top list, so "Bier" must be back there
        // after the cancel.
        for (String name : new String[] {"Bier", "Biefstuk", "Tomatensoep"})
            tapRow(top, name);
        split.findViewById(R.id.act_splitorder_cmdsplit_pay).performClick();
        PayExtendedActivity pay = next(split, PayExtendedActivity.class);
        // All three lines together give the full 37.50, so nothing was moved to another table.
        assertEquals("37.50", ((TextView) pay.findViewById(R.id.lblTotal)).getText().toString());
    }

    /** Logs in, opens the pay screen of the sub-table and continues to the chosen payment methods. */
    private PayExtendedActivity payExtended(int table, int sub) {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        selectTable(tables, table, sub);
        tables.findViewById(R.id.ActSelectTG_cmdPay).performClick();
        PayActivity pay = next(tables, PayActivity.class);
        // Continue leads to the method screen for the whole order.
        pay.findViewById(R.id.ActPay_cmdContinue).performClick();
        return next(pay, PayExtendedActivity.class);
    }

    /**
     * Keypad keys are found by tag anywhere in the window, each digit by its own character and the
     * comma by the tag "-2".
     */
    private static void keys(PayExtendedActivity pay, String typed) {
        for (char c : typed.toCharArray())
            pay.getWindow().getDecorView().findViewWithTag(c == ',' ? "-2" : String.valueOf(c)).performClick();
    }

    private static void tap(PayExtendedActivity pay, String method) {
        // The search stays inside the methods layout, so the method's tag is matched only among
        // the payment buttons.
        pay.findViewById(R.id.act_pay_payment_methods).findViewWithTag(method).performClick();
    }

    /** The amount label next to the method's button. */
    private static String label(PayExtendedActivity pay, String method) {
        LinearLayout methods = pay.findViewById(R.id.act_pay_payment_methods);
        // Depends on the layout putting each method's amount label as the child right after its
        // button.
        return ((TextView) methods.getChildAt(methods.indexOfChild(methods.findViewWithTag(method)) + 1)).getText().toString();
    }

    private static String tagsOf(LinearLayout methods) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < methods.getChildCount(); i++)
            if (methods.getChildAt(i).getTag() != null) sb.append(sb.length() > 0 ? " " : "").append(methods.getChildAt(i).getTag());
        return sb.toString();
    }

    /** Waits for the table list and taps the row of the sub-table. */
    static TextView selectTable(TableGroupSelectionScreenActivity tables, int table, int sub) {
        ListView list = tables.findViewById(R.id.ActSelectTableGroup_lvTables);
        TextView[] row = new TextView[1];
        // The one-element array lets the lambda hand the found row out of waitFor; the assertion
        // message names the sub-table, for example "table 3.1 listed".
        assertTrue("table " + table + "." + sub + " listed", waitFor(() -> (row[0] = row(list, table, sub)) != null));
        // The row's child index is used as the click position.
        shadowOf(list).performItemClick(list.indexOfChild(row[0]));
        return row[0];
    }

    /** What the sub-table's row on the table screen shows, "" while it is not listed. */
    private static String rowText(TableGroupSelectionScreenActivity tables, int table, int sub) {
        TextView row = row((ListView) tables.findViewById(R.id.ActSelectTableGroup_lvTables), table, sub);
        return row == null ? "" : row.getText().toString();
    }

    /**
     * Returns null while the list has no adapter, so waitFor keeps polling until the tables load.
     */
    private static TextView row(ListView list, int table, int sub) {
        if (list.getAdapter() == null) return null;
        // populateItems makes Robolectric create the row views so that getChildAt can see them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++)
            if (new TableNumber(table, sub).equals(list.getChildAt(i).getTag())) return (TextView) list.getChildAt(i);
        return null;
    }

    /** The position of the first row showing the text, or -1. */
    private static int rowOf(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return i;
        return -1;
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
        return sb.toString();
    }

    private static void tapRow(ListView list, String text) {
        int position = rowOf(list, text);
        assertTrue(text + " listed", position >= 0);
        shadowOf(list).performItemClick(position);
    }

    /** The view of the price popup once it shows. */
    private static View priceDialog(PayActivity pay) {
        DialogFragment[] popup = new DialogFragment[1];
        // Waits both for the dialog and for its view to exist, since findViewById on the result
        // needs the inflated view.
        assertTrue(waitFor(() -> (popup[0] = dialog(pay)) != null && popup[0].getView() != null));
        return popup[0].getView();
    }
}
