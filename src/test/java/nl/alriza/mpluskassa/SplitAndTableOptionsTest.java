/*
 * Robolectric tests for the split screen and the table options dialog of the table screen. Each
 * test signs in through the inherited login helper, types a table on the number pad and then opens
 * either the split screen or the options dialog. It then checks the toasts and the state recorded
 * by `server`: orders per table and sub-table, the print queue, requested courses and VIP flags.
 * The app answers asynchronously, so every check that depends on a reply goes through `waitFor`.
 * The helpers `options`, `course` and `row` wait for views to be filled before reading them.
 */
package nl.alriza.mpluskassa;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import androidx.fragment.app.DialogFragment;

import backoffice.TableOrder;
import host.Device;
import nl.alriza.mpluskassa.Activities.LoginActivity;
import nl.alriza.mpluskassa.Activities.PayActivity;
import nl.alriza.mpluskassa.Activities.SplitOrderActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplitAndTableOptionsTest extends AppTest {
    /**
     * Indexed by digit value, so `type` maps the character '4' to `DIGITS[4]`, the Four key; the
     * order must stay zero to nine.
     */
    private static final int[] DIGITS = {R.id.ActSelectTableGroup_cmdZero, R.id.ActSelectTableGroup_cmdOne,
            R.id.ActSelectTableGroup_cmdTwo, R.id.ActSelectTableGroup_cmdThree, R.id.ActSelectTableGroup_cmdFour,
            R.id.ActSelectTableGroup_cmdFive, R.id.ActSelectTableGroup_cmdSix, R.id.ActSelectTableGroup_cmdSeven,
            R.id.ActSelectTableGroup_cmdEight, R.id.ActSelectTableGroup_cmdNine};

    @Test
    public void splitMovesTheChosenLineToTheOtherTable() {
        // Table 4 starts with the lines Cola and Dagschotel, as the untouched case below shows.
        SplitOrderActivity split = openSplitScreen(login("anna", "1234"), "4");
        ListView top = split.findViewById(R.id.act_splitorder_listviewtop);
        // Clicking the Dagschotel row picks the line to move; the end checks show it on table 2
        // while Cola stays on table 4.
        shadowOf(top).performItemClick(row(top, "Dagschotel"));
        split.findViewById(R.id.act_splitorder_cmdsplit_table).performClick();

        // The split button opens a second table screen where the target table is typed and
        // confirmed, which finishes that screen with a result.
        TableGroupSelectionScreenActivity target = next(split, TableGroupSelectionScreenActivity.class);
        type(target, "2");
        target.findViewById(R.id.ActSelectTG_cmdConfirmSplit).performClick();
        assertTrue(target.isFinishing());
        // Robolectric does not return a finished activity's result by itself, so its result code
        // and intent are handed back to the split screen here; without this step the split is
        // never carried out.
        shadowOf(split).receiveResult(target.getIntent(), shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());

        assertTrue(waitFor(() -> toastSays(split.getString(R.string.order_has_been_split))));
        // `server.order(2, 1)` is sub-table 1 of table 2; `texts` turns a missing order into an
        // empty list.
        assertEquals(List.of("Dagschotel"), texts(server.order(2, 1)));
        assertEquals(List.of("Cola"), texts(server.order(4, 1)));
    }

    @Test
    public void confirmingASplitWithNothingMovedSaysSo() {
        // No row is picked before the split button is pressed.
        SplitOrderActivity split = openSplitScreen(login("anna", "1234"), "4");
        split.findViewById(R.id.act_splitorder_cmdsplit_table).performClick();
        assertTrue(waitFor(() -> toastSays(split.getString(R.string.nothing_split_yet))));
        // No activity is started, so the target table screen never opens and table 4 keeps both
        // lines.
        assertNull(shadowOf(split.getApplication()).getNextStartedActivity());
        assertEquals(List.of("Cola", "Dagschotel"), texts(server.order(4, 1)));
    }

    @Test
    public void printsATableReceiptOrTheLastReceiptOnALongPress() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        type(tables, "4");
        Button print = options(tables).getView().findViewById(R.id.ActTableOptionsMenu_btnPrintReceipt);
        // A short click only shows the hint to hold longer and leaves the print queue empty.
        print.performClick();
        assertTrue(waitFor(() -> toastSays(tables.getString(R.string.hold_longer_to_print))));
        assertTrue(server.printQueue().isEmpty());
        // The long click queues an interim receipt for sub-table 4.1 holding the table's lines.
        print.performLongClick();
        assertTrue(waitFor(() -> toastSays(String.format(tables.getString(R.string.table_ticket_x_placed_in_printer_queue), "4"))));
        assertEquals(1, server.printQueue().size());
        assertTrue(server.printQueue().get(0).contains("Tussenbon\nTafel 4.1"));
        assertTrue(server.printQueue().get(0).contains("Dagschotel"));
        // The dialog has closed once the receipt is queued.
        assertNull(dialog(tables));

        // Pay the table in cash; then, with no table typed, the last receipt is printed again.
        type(tables, "4");
        // Paying in cash returns to a new table screen, and the paid receipt is queued at index 1,
        // after the interim receipt at index 0.
        tables.findViewById(R.id.ActSelectTG_cmdPay).performClick();
        PayActivity pay = next(tables, PayActivity.class);
        pay.findViewById(R.id.ActPay_cmdCash).performClick();
        TableGroupSelectionScreenActivity again = next(pay, TableGroupSelectionScreenActivity.class);
        String paid = server.printQueue().get(1);
        options(again).getView().findViewById(R.id.ActTableOptionsMenu_btnPrintReceipt).performLongClick();
        assertTrue(waitFor(() -> toastSays(again.getString(R.string.last_receipt_placed_in_printer_queue))));
        // With no table typed, the reprint is the paid receipt prefixed with "KOPIE\n" and lands
        // at index 2.
        assertEquals("KOPIE\n" + paid, server.printQueue().get(2));

        // Closed before the server answers: the receipt is still printed, and the answer is dropped.
        DialogFragment closed = options(again);
        closed.getView().findViewById(R.id.ActTableOptionsMenu_btnPrintReceipt).performLongClick();
        closed.dismiss();
        // The fourth queue entry shows the request went through although the dialog was dismissed
        // first.
        assertTrue(waitFor(() -> server.printQueue().size() == 4));
        // The device runs on a while longer, so the answer arriving after the dismiss is handled
        // while the test is still running.
        Device.run(500);
    }

    @Test
    public void requestsTheNextCourseOfTheTable() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        type(tables, "4");
        DialogFragment options = options(tables);
        ListView courses = options.getView().findViewById(R.id.ActTableOptionsMenu_listCourses);
        // `course` returns the child index, which is passed both as the row view and as the
        // position to the long-click listener.
        int main = course(courses, "Hoofdgerecht");
        courses.getOnItemLongClickListener().onItemLongClick(courses, courses.getChildAt(main), main, 0);
        assertTrue(waitFor(() -> toastSays(tables.getString(R.string.course_has_been_requested))));
        // The server records course 2 as requested for sub-table 4.1.
        assertEquals(Set.of(2), server.requestedCourses(4, 1));
        assertTrue(waitFor(() -> dialog(tables) == null));
        // Afterwards the dialog closes and the table's row in the list gains the "[HG]" marker.
        assertTrue(waitFor(() -> tableRow(tables, "4").contains("[HG]")));
    }

    @Test
    public void employeeWithoutTheRightCannotRequestACourse() {
        // bram has no password: one tap on his name signs him in.
        LoginActivity login = startLogin();
        // Position 1 of the employee list is bram, employee number 2.
        ListView employees = login.findViewById(R.id.ActLogin_lvEmployees);
        shadowOf(employees).performItemClick(1);
        TableGroupSelectionScreenActivity tables = next(login, TableGroupSelectionScreenActivity.class);
        assertEquals(2, SettingsDatabase.INSTANCE.getCurrentEmployee().getEmployeeNumber());
        type(tables, "4");
        ListView courses = options(tables).getView().findViewById(R.id.ActTableOptionsMenu_listCourses);
        int main = course(courses, "Hoofdgerecht");
        // A short click already reports the missing right.
        shadowOf(courses).performItemClick(main);
        assertTrue(waitFor(() -> toastSays(tables.getString(R.string.employee_is_not_allowed_to_request_course))));
        // The long click requests nothing either, and the dialog stays open, unlike for an
        // employee who holds the right.
        courses.getOnItemLongClickListener().onItemLongClick(courses, courses.getChildAt(main), main, 0);
        assertTrue(server.requestedCourses(4, 1).isEmpty());
        assertNotNull(dialog(tables));
    }

    @Test
    public void makesATableVipAndUndoesIt() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        type(tables, "4");
        Button vip = options(tables).getView().findViewById(R.id.ActTableOptionsMenu_btnMakeVIP);
        // The button caption follows the table's state: make_vip before, undo_vip once the table
        // is VIP.
        assertEquals(tables.getString(R.string.make_vip), vip.getText().toString());
        vip.performLongClick();
        assertTrue(waitFor(() -> toastSays(tables.getString(R.string.table_is_now_vip))));
        assertTrue(server.isVip(4, 1));
        assertTrue(waitFor(() -> tableRow(tables, "4").contains("[VIP]")));

        type(tables, "4");
        Button undo = options(tables).getView().findViewById(R.id.ActTableOptionsMenu_btnMakeVIP);
        assertEquals(tables.getString(R.string.undo_vip), undo.getText().toString());
        undo.performLongClick();
        assertTrue(waitFor(() -> toastSays(tables.getString(R.string.table_is_now_no_longer_vip))));
        assertFalse(server.isVip(4, 1));
        // The `startsWith` check is needed because `tableRow` returns "" for an unlisted table,
        // and "" would pass the "[VIP]" check on its own.
        assertTrue(waitFor(() -> tableRow(tables, "4").startsWith("Tafel 4") && !tableRow(tables, "4").contains("[VIP]")));
    }

    /** Taps the options icon of the table screen and waits for the options dialog. */
    private static DialogFragment options(TableGroupSelectionScreenActivity tables) {
        // The one-element array lets the lambda hand out the dialog, and waiting for `getView()`
        // avoids reading the dialog before its layout exists.
        tables.findViewById(R.id.ActSelectTableGroup_imgvTableOptionsMenu).performClick();
        DialogFragment[] options = new DialogFragment[1];
        assertTrue(waitFor(() -> (options[0] = dialog(tables)) != null && options[0].getView() != null));
        return options[0];
    }

    /** Waits until the dialog lists the table's courses and gives the position of the named one. */
    private static int course(ListView courses, String name) {
        // The adapter is filled asynchronously; `populateItems` then lays out the child rows so
        // that `getChildAt` can read them.
        assertTrue(waitFor(() -> courses.getAdapter().getCount() > 0));
        shadowOf(courses).populateItems();
        for (int i = 0; i < courses.getChildCount(); i++)
            if (((TextView) courses.getChildAt(i)).getText().toString().contains(name)) return i;
        // Reaching this line means no laid-out row contained the name.
        throw new AssertionError(name + " not listed");
    }

    /** The text the table list shows for the sub-table (as the app writes its number), "" while it is not listed. */
    private static String tableRow(TableGroupSelectionScreenActivity tables, String table) {
        ListView list = tables.findViewById(R.id.ActSelectTableGroup_lvTables);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows that are not laid out are checked
            // as well.
            String text = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
            // `\b` after the number keeps "Tafel 4" from matching "Tafel 40" or "Tafel 4a", and
            // `(?s)` lets `.*` cover the row's later lines; "Tafel 4 (2 personen)\nHoek 4"
            // matches.
            if (text.matches("Tafel " + table + "\\b(?s).*")) return text;
        }
        return "";
    }

    private SplitOrderActivity openSplitScreen(TableGroupSelectionScreenActivity tables, String table) {
        type(tables, table);
        tables.findViewById(R.id.ActSelectTG_cmdSplit).performClick();
        return next(tables, SplitOrderActivity.class);
    }

    /** Taps the digits on the table screen's number pad. */
    private static void type(TableGroupSelectionScreenActivity tables, String digits) {
        // Waits until the pad is inflated before looking up keys.
        assertTrue(waitFor(() -> tables.findViewById(DIGITS[0]) != null));
        for (char c : digits.toCharArray()) {
            // Only the characters '0' to '9' give a valid index; any other character lands outside
            // `DIGITS` or on a wrong key.
            View key = tables.findViewById(DIGITS[c - '0']);
            long now = SystemClock.uptimeMillis();
            // Each key gets a down and an up event with the same time at (0,0), so input goes
            // through the key's touch handling rather than `performClick`.
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    /** Position of the list row whose article name starts with the text. */
    private static int row(ListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without an article-name view are skipped.
            TextView t = list.getChildAt(i).findViewById(R.id.listviewitem_overview_orderedart_articlename);
            if (t != null && t.getText().toString().startsWith(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    private static List<String> texts(TableOrder order) {
        // A null order compares equal to an empty list, so a table without an order reads as
        // having no lines.
        return order == null ? List.of() : order.lines.stream().map(l -> l.text).collect(Collectors.toList());
    }
}
