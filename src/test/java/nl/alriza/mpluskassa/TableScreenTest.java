/*
 * Robolectric tests for the table screen: the number pad, the table list panel and its refresh,
 * NFC cards, opening sub-tables with claims, unknown tables and direct payment mode.
 * `SettingsDatabase` is a singleton that survives between tests, so `@Before` empties its table
 * list and `@After` resets the panel flag. Tests type through `press`, read the list through
 * `rows` and compare with the state recorded by `server`. Because the app answers asynchronously,
 * checks use `waitFor`, or `Device.run` after a long press.
 */
package nl.alriza.mpluskassa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import host.Device;
import nl.alriza.mpluskassa.Activities.LoginActivity;
import nl.alriza.mpluskassa.Activities.OrderingActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.tables.TableNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TableScreenTest extends AppTest {
    @Before
    public void noTablesKnownYet() {
        // As after a fresh start: SettingsDatabase outlives a test, and clear() keeps the table list.
        SettingsDatabase.INSTANCE.setTableList(new SparseArray<>());
    }

    @After
    public void numpadFirstAgain() {
        // The app keeps the last shown panel in SettingsDatabase too.
        SettingsDatabase.INSTANCE.setShowTableList(false);
    }

    @Test
    public void tableMapShowsTheTablesAndFollowsTheServer() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        TextView input = tables.findViewById(R.id.ActSelectTableGroup_txtInput);
        // Typing "12" and then backspace leaves "1"; clear then empties the input.
        type(tables, R.id.ActSelectTableGroup_cmdOne, R.id.ActSelectTableGroup_cmdTwo, R.id.ActSelectTableGroup_cmdBackspace);
        assertEquals("1", input.getText().toString());
        type(tables, R.id.ActSelectTableGroup_cmdClear);
        assertEquals("", input.getText().toString());

        // Tapping the table image switches to the list panel.
        press(tables.findViewById(R.id.ActSelectTableGroup_imgvTable));
        assertEquals(View.VISIBLE, tables.findViewById(R.id.ActSelectTableGroup_tableList).getVisibility());
        // A row joins the table with its guest count, its name lines and its amounts, separated by
        // newlines.
        assertTrue(waitFor(() -> rows(tables).contains("Tafel 4 (2 personen)\nHoek 4\n21.45 (10.00 aanbet)")));
        assertTrue(rows(tables).contains("Tafel 3 (4 personen)\nJansen\nFamilie Jansen\n37.50"));
        assertTrue(rows(tables).contains("Tafel 5b\nLange tafel"));

        // The order is changed while holding the `server` lock, since the server reads it from its
        // own thread; the list must then show 5 guests through its periodic poll.
        synchronized (server) { server.order(4, 1).guests = 5; }
        assertTrue("refreshed by itself", waitFor(() -> rows(tables).contains("Tafel 4 (5 personen)\nHoek 4\n21.45 (10.00 aanbet)")));

        // A long press narrows the list to table 10's sub-tables plus the "Extra tafel" row and
        // puts "10" in the input.
        longPressRow(tables, "Tafel 10\nBar");
        assertEquals(List.of("Tafel 10\nBar", "Tafel 10a\nBar", "Extra tafel"), rows(tables));
        assertEquals("10", input.getText().toString());

        server.stop();
        // The list the user calls up reports the failure; the 5 s poll does not. A poll still in
        // flight takes the place of the user's refresh, so switch again until one of his is answered.
        View tableImage = tables.findViewById(R.id.ActSelectTableGroup_imgvTable);
        // At most five tries; each one waits for the interface to unlock before pressing again.
        for (int i = 0; i < 5 && !toastStartsWith(tables.getString(R.string.failure_while_getting_table_list)); i++) {
            press(tableImage);
            assertTrue(waitFor(() -> !SettingsDatabase.INSTANCE.isInterfaceLocked()));
        }
        assertTrue(toastStartsWith(tables.getString(R.string.failure_while_getting_table_list)));
        // The list panel stays visible after the failure.
        assertEquals(View.VISIBLE, tables.findViewById(R.id.ActSelectTableGroup_tableList).getVisibility());
    }

    @Test
    public void extraTableRowAddsASubTableThatStays() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        press(tables.findViewById(R.id.ActSelectTableGroup_imgvTable));
        assertTrue(waitFor(() -> rows(tables).contains("Tafel 3a\nTerras 3")));
        // The long press narrows the list to table 3, its sub-table 3a and the "Extra tafel" row.
        longPressRow(tables, "Tafel 3 (4 personen)\nJansen\nFamilie Jansen\n37.50");
        ListView list = tables.findViewById(R.id.ActSelectTableGroup_lvTables);
        // Clicking "Extra tafel" first adds a bare "Tafel 3b" row at index 2, before the server's
        // row with the name replaces it.
        shadowOf(list).performItemClick(rows(tables).indexOf("Extra tafel"));
        assertEquals("Tafel 3b", rows(tables).get(2));

        // Rows from the server carry the table's name: the new sub-table comes back from it.
        assertTrue(waitFor(() -> rows(tables).contains("Tafel 3b\nTerras 3")));
        assertEquals(List.of("Tafel 3 (4 personen)\nJansen\nFamilie Jansen\n37.50", "Tafel 3a\nTerras 3", "Tafel 3b\nTerras 3", "Extra tafel"), rows(tables));
    }

    @Test
    public void tableCardFillsInItsTableAndOtherCardsAreLookedUp() {
        // NFC is reported both as a system feature and as present hardware, so the app can use the
        // adapter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // The settings switch "Show NFC tag id" makes the app tell what the search found.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("showNfcId", true).commit();
        // The controller is kept so that card intents can be delivered through `newIntent`.
        ActivityController<TableGroupSelectionScreenActivity> screen = loginOnTableScreen("anna", "1234");
        TableGroupSelectionScreenActivity tables = screen.get();
        shadowOf(NfcAdapter.getDefaultAdapter(tables)).setEnabled(true);
        waitForTableList();
        TextView input = tables.findViewById(R.id.ActSelectTableGroup_txtInput);

        // A table card fills the input with its table and sub-table.
        screen.newIntent(card(0x11, 0x22, 0x33, 0x45)); // 287454021, the card of table 10's second sub-table
        assertEquals("10a", input.getText().toString());

        type(tables, R.id.ActSelectTableGroup_cmdClear);
        // A card that is not a table starts a lookup; the input stays empty and only the toast
        // reports the relation that was found.
        screen.newIntent(card(0x04, 0xA1, 0xB2, 0xC3)); // the card of relation 5001
        assertTrue(waitFor(() -> toastStartsWith("Search completed 5001")));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void orderOpensTheChosenSubTableWithItsOrderClaimedForThisTerminal() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        waitForTableList();
        // With a table typed, Order lists its sub-tables instead of opening one; clicking row 0
        // opens sub-table 3.1.
        type(tables, R.id.ActSelectTableGroup_cmdThree);
        tables.findViewById(R.id.ActSelectTG_cmdOrder).performClick();
        assertEquals(List.of("Tafel 3 (4 personen)\nJansen\nFamilie Jansen\n37.50", "Tafel 3a\nTerras 3", "Extra tafel"), rows(tables));
        ListView list = tables.findViewById(R.id.ActSelectTableGroup_lvTables);
        shadowOf(list).performItemClick(0);

        OrderingActivity ordering = next(tables, OrderingActivity.class);
        assertTrue(ordering.getTitle().toString().endsWith(String.format(ordering.getString(R.string.bestellen_tafel_x), "3")));
        // The order buffer holds the server's order for 3.1 with its three articles, and the claim
        // goes to terminal 1, this device.
        assertEquals(server.order(3, 1).orderId, SettingsDatabase.INSTANCE.getOrderBuffer().getOrderId());
        assertEquals(3, SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedCount());
        assertEquals(1, server.claimedBy(3, 1));
    }

    @Test
    public void tableClaimedElsewhereIsRefusedButALongPressOpensItWithoutClaiming() throws Exception {
        // Terminal 2 claims sub-table 2.1 before this terminal signs in.
        claimFromTerminal2(2, 1);
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        waitForTableList();
        type(tables, R.id.ActSelectTableGroup_cmdTwo);
        View order = tables.findViewById(R.id.ActSelectTG_cmdOrder);
        order.performClick();
        // A short click is refused with a toast naming workplace 2.
        assertTrue(waitFor(() -> toastStartsWith("Tafel is ook geopend op werkplek 2. Houd lang ingedrukt om toch te openen.")));
        // The long press must wait until the interface is unlocked again after the refusal.
        assertTrue(waitFor(() -> !SettingsDatabase.INSTANCE.isInterfaceLocked()));

        order.performLongClick();
        OrderingActivity ordering = next(tables, OrderingActivity.class);
        assertTrue(ordering.getTitle().toString().endsWith(String.format(ordering.getString(R.string.bestellen_tafel_x), "2")));
        // Opening with the long press leaves the claim with terminal 2.
        assertEquals(2, server.claimedBy(2, 1));
    }

    @Test
    public void tableNotOnTheMapAsksFirst() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        waitForTableList();
        // Table 7 is not in the server's table list, so Order first asks for confirmation.
        type(tables, R.id.ActSelectTableGroup_cmdSeven);
        tables.findViewById(R.id.ActSelectTG_cmdOrder).performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tables.getString(R.string.warning_table_not_on_map_continue), shadowOf(question).getMessage().toString());
        // Confirming opens table 7 and claims sub-table 7.1 for terminal 1.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OrderingActivity ordering = next(tables, OrderingActivity.class);
        assertTrue(ordering.getTitle().toString().endsWith(String.format(ordering.getString(R.string.bestellen_tafel_x), "7")));
        assertEquals(1, server.claimedBy(7, 1));
    }

    @Test
    public void tableNotOnTheMapIsRefusedWhenBlocked() {
        // With this setting an unknown table is refused with a toast, and no activity is started.
        server.setSetting("unknownTableAction", "UNKNOWN-TABLE-BLOCK");
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        waitForTableList();
        type(tables, R.id.ActSelectTableGroup_cmdSeven);
        tables.findViewById(R.id.ActSelectTG_cmdOrder).performClick();
        assertTrue(waitFor(() -> toastStartsWith(tables.getString(R.string.table_not_on_map))));
        assertTrue(waitFor(() -> !SettingsDatabase.INSTANCE.isInterfaceLocked()));
        assertNull(shadowOf(tables.getApplication()).getNextStartedActivity());
    }

    @Test
    public void directModeOpensTheCounterTableAfterLoginWithAPayButton() {
        server.setSetting("directPaymentMode", "true");
        LoginActivity login = startLogin();
        // In direct mode the login goes straight to ordering on table 99.1, claimed for terminal
        // 1.
        submitPassword(tapEmployee(login, "anna"), "1234");
        OrderingActivity ordering = next(login, OrderingActivity.class);
        // The order button's caption is read from what it draws, and it is the pay caption.
        assertEquals(List.of(ordering.getString(R.string.select_TG_act_Paycat1)), drawnText(ordering.findViewById(R.id.ActSelectArticle_cmdOrder)));
        assertEquals(new TableNumber(99, 1), SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
        assertEquals(1, server.claimedBy(99, 1));
    }

    @Test
    public void directModeWithTableSelectionOffersOrderAndPayOnTheTableScreen() {
        server.setSetting("directPaymentMode", "true");
        server.setSetting("directPaymentModeAllowTableSelection", "true");
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        // The normal Order button is hidden here; while a table is typed the direct button is
        // hidden too, so the input is cleared first.
        assertEquals(View.GONE, tables.findViewById(R.id.ActSelectTG_cmdOrder).getVisibility());
        type(tables, R.id.ActSelectTableGroup_cmdFour);
        assertEquals(View.GONE, tables.findViewById(R.id.ActSelectTG_cmdDirectOrderAndPay).getVisibility());
        type(tables, R.id.ActSelectTableGroup_cmdClear);
        tables.findViewById(R.id.ActSelectTG_cmdDirectOrderAndPay).performClick();
        OrderingActivity ordering = next(tables, OrderingActivity.class);
        assertTrue(ordering.getTitle().toString().endsWith(String.format(ordering.getString(R.string.bestellen_tafel_x), "99")));
        assertEquals(List.of(ordering.getString(R.string.select_TG_act_Paycat1)), drawnText(ordering.findViewById(R.id.ActSelectArticle_cmdOrder)));
        assertEquals(1, server.claimedBy(99, 1));
    }

    // ---- helpers ----

    /** The app adds the SOAP client's own message on a new line after its text. */
    private static boolean toastStartsWith(String text) {
        // `getTextOfLatestToast` gives null when no toast has been shown, which counts as no
        // match.
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && toast.startsWith(text);
    }

    private static void type(TableGroupSelectionScreenActivity tables, int... keys) {
        for (int key : keys) press(tables.findViewById(key));
    }

    private static void waitForTableList() {
        // Both null and an empty list count as not loaded yet; `@Before` sets an empty list, so
        // this waits for the server's list.
        assertTrue(waitFor(() -> SettingsDatabase.INSTANCE.getTableList() != null && SettingsDatabase.INSTANCE.getTableList().size() > 0));
    }

    /** The texts of the table list rows as shown. */
    private static List<String> rows(TableGroupSelectionScreenActivity tables) {
        ListView list = tables.findViewById(R.id.ActSelectTableGroup_lvTables);
        // `populateItems` lays out the child rows; only laid-out rows are returned.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    private static void longPressRow(TableGroupSelectionScreenActivity tables, String row) {
        ListView list = tables.findViewById(R.id.ActSelectTableGroup_lvTables);
        // The row must be listed; the listener is then called directly with that child and
        // position, and `Device.run(50)` lets the app handle the press.
        int i = rows(tables).indexOf(row);
        assertTrue(row + " listed", i >= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, 0);
        Device.run(50);
    }

    /** Logs in as login() does, but keeps the table screen's controller to hand it new intents. */
    private ActivityController<TableGroupSelectionScreenActivity> loginOnTableScreen(String name, String password) {
        LoginActivity login = startLogin();
        submitPassword(tapEmployee(login, name), password);
        Intent[] intent = new Intent[1];
        // The intent that the login starts is used to build the table screen through a controller,
        // which is then kept.
        assertTrue(waitFor(() -> (intent[0] = shadowOf(login.getApplication()).getNextStartedActivity()) != null));
        return Robolectric.buildActivity(TableGroupSelectionScreenActivity.class, intent[0]).setup();
    }

    /** What the NFC service hands the activity when a card with this id is held to the reader. */
    private static Intent card(int... id) {
        byte[] bytes = new byte[id.length];
        // The cast keeps the low 8 bits, so 0xA1 (161) becomes the byte -95; this lets ids be
        // written as values from 0 to 255.
        for (int i = 0; i < id.length; i++) bytes[i] = (byte) id[i];
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, bytes);
    }

    /** Another terminal (number 2) opens the sub-table and so claims it, as that device's app would. */
    private void claimFromTerminal2(int table, int sub) throws Exception {
        // A SOAP `getTableOrderV2` request from terminal 2 of branch 1 with `claimTable` set to
        // true, as another device would send.
        String soap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body>"
                + "<getTableOrderV2 xmlns=\"urn:mplusqapi\"><terminal><branchNumber>1</branchNumber><terminalNumber>2</terminalNumber></terminal>"
                + "<request><branchNumber>1</branchNumber><tableNumber>" + table + "</tableNumber><tableSubNumber>" + sub + "</tableSubNumber>"
                + "<claimTable>true</claimTable></request></getTableOrderV2></e:Body></e:Envelope>";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/").openConnection();
        // `setDoOutput(true)` makes the connection send the body as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.getOutputStream().write(soap.getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; the server must accept it and record
        // terminal 2 as the claimant.
        assertEquals(200, c.getResponseCode());
        assertEquals(2, server.claimedBy(table, sub));
    }

    /** The texts a view draws (the app's buttons draw their caption themselves). */
    private static List<String> drawnText(View view) {
        List<String> texts = new ArrayList<>();
        // `Bitmap.createBitmap` rejects zero sizes, so an unmeasured view gets at least 1×1. The
        // canvas subclass records every string drawn instead of painting it.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
