/*
 * Drives the ordering screen through its three ViewPager pages: the button layout (0), the order
 * overview (1) and the PLU keypad (2). The tests check ordering rules against the test back-office
 * server: stock warnings, preparation methods, price and discount edits, employee rights, guests,
 * NFC customer cards, sending and stopping. Every test opens a table through openTable or
 * openTableOn. That path passes through ordering(), which builds the screen from the intent the
 * table screen started and keeps its controller in orderingController. The controller is used for
 * recreate and newIntent and is torn down by the @After method. The rest of the helpers tap
 * keypads and list rows. They read the screen as trimmed lines of text, so assertions compare
 * whole texts.
 */
package nl.alriza.mpluskassa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import backoffice.BackOfficeServer;
import backoffice.TableOrder;
import host.Device;
import host.Start;
import nl.alriza.mpluskassa.Activities.LoginActivity;
import nl.alriza.mpluskassa.Activities.OrderingActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.CustomWidgets.ButtonLayoutView;
import nl.alriza.mpluskassa.DialogFragments.InputPriceDialogFragment;
import nl.alriza.mpluskassa.DialogFragments.SelectPreparationMethodDialogFragment;
import nl.alriza.mpluskassa.DialogFragments.TablePropertiesDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderingTest extends AppTest {
    /**
     * Holds the ordering screen built by ordering(); null when none is open. Only one screen is
     * kept, because openTableOn closes the previous one first.
     */
    private ActivityController<OrderingActivity> orderingController;

    /** Closes the ordering screen, whose lists follow the shared order buffer, before the next test clears it. */
    @After
    public void closeOrderingScreen() {
        if (orderingController != null)
            orderingController.pause().stop().destroy();
        orderingController = null;
    }

    @Test
    public void buttonLayoutOrdersThroughGroupsAndChecks() {
        OrderingActivity ordering = openTable("anna", "1234", "2");
        page(ordering, 0);
        ButtonLayoutView buttons = find(ordering.getWindow().getDecorView(), ButtonLayoutView.class);
        // Each tap hits the middle of a cell; rows 0 and 1 hold main and sub groups and rows 2 to
        // 5 the articles.
        tap(buttons, 1, 0); // main group Keuken
        tap(buttons, 0, 1); // sub group Gerechten
        tap(buttons, 1, 2); // Biefstuk shows its preparation methods at once
        SelectPreparationMethodDialogFragment prep = waitForDialog(ordering, SelectPreparationMethodDialogFragment.class);
        clickRow(prep.getView().findViewById(R.id.act_select_preparation_method_listviewtoselect), "Medium");
        press(prep.getView().findViewById(R.id.act_select_preparation_method_cmdfinish));
        assertTrue(waitFor(() -> dialog(ordering) == null && shows(ordering, "Biefstuk", "Medium")));

        // Dagschotel is a day-stock article with 5 in stock: the sixth asks first.
        assertTrue("stock known", waitFor(() -> SettingsDatabase.INSTANCE.stockRepository.getStock(203) != null));
        for (int i = 0; i < 5; i++)
            tap(buttons, 2, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(buttons, 2, 2);
        // Five taps use up the stock of 5; only the sixth asks, and answering yes still adds it,
        // which gives 6 lines.
        assertEquals(ordering.getString(R.string.product_no_longer_in_stock_order_anyway), latestQuestion());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> lines(ordering, "Dagschotel") == 6));

        tap(buttons, 1, 1); // sub group Overig
        tap(buttons, 0, 2); // Open bedrag asks its price
        InputPriceDialogFragment price = waitForDialog(ordering, InputPriceDialogFragment.class);
        // The price keypad takes a comma as the decimal sign; "4,5" shows as 4.50.
        type(price.getView(), "4,5");
        press(price.getView().findViewById(R.id.act_input_price_ok));
        assertTrue(waitFor(() -> dialog(ordering) == null && shows(ordering, "Open bedrag", "4.50")));

        tap(buttons, 1, 2); // Cadeaubon is not for sale
        assertTrue(waitFor(() -> toastSays(ordering.getString(R.string.dit_artikel_is_niet_verkoopbaar))));
        // An article that is not for sale shows a toast and adds no line.
        assertFalse(shows(ordering, "Cadeaubon"));
    }

    @Test
    public void theButtonLayoutStillOrdersAfterTheScreenIsRecreated() {
        openTable("anna", "1234", "2");
        // Recreate replaces the activity, so the buttons must be looked up again on the new
        // instance and must still add to the order.
        OrderingActivity ordering = orderingController.recreate().get();
        page(ordering, 0);
        ButtonLayoutView buttons = find(ordering.getWindow().getDecorView(), ButtonLayoutView.class);
        tap(buttons, 1, 0); // main group Keuken
        tap(buttons, 0, 1); // sub group Gerechten
        tap(buttons, 2, 2); // Dagschotel
        assertTrue(waitFor(() -> lines(ordering, "Dagschotel") == 1));
    }

    @Test
    public void aPreparationPopupOpenWhenTheScreenIsRecreatedClosesAndOpensAgain() {
        OrderingActivity first = openTable("anna", "1234", "4");
        enterPluOnPage(first, "3"); // Koffie
        page(first, 1);
        selectLine(first, "Koffie");
        press(first.findViewById(R.id.ActOverview_CmdPrepMethod));
        waitForDialog(first, SelectPreparationMethodDialogFragment.class);
        OrderingActivity ordering = orderingController.recreate().get();
        // A preparation popup that was open across recreate must be gone afterwards and must open
        // normally again from the new screen.
        assertTrue(waitFor(() -> dialog(ordering) == null));
        page(ordering, 1);
        selectLine(ordering, "Koffie");
        press(ordering.findViewById(R.id.ActOverview_CmdPrepMethod));
        SelectPreparationMethodDialogFragment prep = waitForDialog(ordering, SelectPreparationMethodDialogFragment.class);
        clickRow(prep.getView().findViewById(R.id.act_select_preparation_method_listviewtoselect), "Melk");
        press(prep.getView().findViewById(R.id.act_select_preparation_method_cmdfinish));
        assertTrue(waitFor(() -> dialog(ordering) == null));
        assertShows(ordering, "Melk");
    }

    @Test
    public void pluNumberAddsItsArticle() {
        OrderingActivity ordering = openTable("anna", "1234", "2");
        page(ordering, 2);
        enterPlu(ordering, "21");
        assertTrue(waitFor(() -> shows(ordering, "1x", "Tomatensoep", "6.50")));
        enterPlu(ordering, "99");
        assertTrue(waitFor(() -> shows(ordering, ordering.getString(R.string.nothing_found))));
        // The unknown PLU 99 adds nothing, so the count stays at the one line from PLU 21.
        assertEquals(1, SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedCount());
    }

    @Test
    public void preparationMethodsAndRemarkGoOnTheSelectedLine() {
        OrderingActivity ordering = openTable("anna", "1234", "4");
        enterPluOnPage(ordering, "3"); // Koffie
        page(ordering, 1);
        selectLine(ordering, "Koffie");
        press(ordering.findViewById(R.id.ActOverview_CmdPrepMethod));
        SelectPreparationMethodDialogFragment prep = waitForDialog(ordering, SelectPreparationMethodDialogFragment.class);
        clickRow(prep.getView().findViewById(R.id.act_select_preparation_method_listviewtoselect), "Melk");
        ((EditText) prep.getView().findViewById(R.id.act_select_preparation_method_txtremark)).setText("extra heet");
        // cmdadd adds the typed remark as another preparation after the chosen method; the
        // overview joins them as "Melk, extra heet", and the server gets them as two entries in
        // that order.
        press(prep.getView().findViewById(R.id.act_select_preparation_method_cmdadd));
        press(prep.getView().findViewById(R.id.act_select_preparation_method_cmdfinish));
        assertTrue(waitFor(() -> dialog(ordering) == null));
        assertShows(ordering, "Melk, extra heet");

        // Cola is on the order already, so its methods are locked and no popup opens.
        selectLine(ordering, "Cola"); // sent before
        press(ordering.findViewById(R.id.ActOverview_CmdPrepMethod));
        assertTrue(waitFor(() -> toastSays(ordering.getString(R.string.prep_methods_of_already_ordered_articles_cannot_be_changed))));
        assertNull(dialog(ordering));

        sendOrder(ordering);
        TableOrder.Line koffie = line(server.order(4, 1), 103);
        assertEquals(List.of("Melk", "extra heet"), koffie.preparations.stream().map(p -> p.text).collect(Collectors.toList()));
    }

    @Test
    public void orderLinesAreEditedOnTheOverview() {
        OrderingActivity ordering = openTable("anna", "1234", "4");
        enterPluOnPage(ordering, "2"); // Bier
        page(ordering, 1);
        selectLine(ordering, "Bier van de tap");
        press(ordering.findViewById(R.id.ActOverview_CmdIncrease));
        assertShows(ordering, "2x", "Bier van de tap");
        // Reducing an unsent line logs a mistake for its article, 102, before the count drops from
        // 2 to 1.
        press(ordering.findViewById(R.id.ActOverview_CmdReduce)); // the mistake is logged first
        assertShows(ordering, "1x", "Bier van de tap");
        assertEquals("102", server.mistakes().get(0).get("articleNumber"));

        press(ordering.findViewById(R.id.ActOverview_CmdCourse));
        press(button(ordering.findViewById(R.id.ActOverview_llCourseList), "NG"));
        press(ordering.findViewById(R.id.ActOverview_CmdBpe));
        press(button(ordering.findViewById(R.id.ActOverview_llBpeList), "Zegel"));
        press(ordering.findViewById(R.id.ActOverview_CmdPrice));
        press(button(ordering.findViewById(R.id.ActOverview_llPriceList), ordering.getString(R.string.caption_prijs)));
        InputPriceDialogFragment price = waitForDialog(ordering, InputPriceDialogFragment.class);
        type(price.getView(), "3");
        press(price.getView().findViewById(R.id.act_input_price_ok_single));
        press(ordering.findViewById(R.id.ActOverview_CmdPrice));
        press(button(ordering.findViewById(R.id.ActOverview_llPriceList), ordering.getString(R.string.discount_percentage_abbreviation)));
        InputPriceDialogFragment discount = waitForDialog(ordering, InputPriceDialogFragment.class);
        type(discount.getView(), "10");
        press(discount.getView().findViewById(R.id.act_input_price_ok_single));
        // Price 3 and 10 % discount reach the server as 300 and 1000, which means cents and
        // hundredths of a percent. Course NG arrives as course 3 and the Zegel unit as "ZEGEL".
        assertShows(ordering, "NG", "3.00");

        // A line already sent is not changed in place: reducing it logs a second mistake and adds
        // a line of -1x.
        selectLine(ordering, "Dagschotel"); // sent before: taking one back is logged and adds a line of -1
        press(ordering.findViewById(R.id.ActOverview_CmdReduce));
        assertShows(ordering, "-1x");
        assertEquals("203", server.mistakes().get(1).get("articleNumber"));

        sendOrder(ordering);
        TableOrder.Line bier = line(server.order(4, 1), 102);
        assertEquals(300, bier.price);
        assertEquals(1000, bier.discountPercentage);
        assertEquals(3, bier.course);
        assertEquals("ZEGEL", bier.bpeId);
        // The sent line and the -1 line for article 203 add up to 0 on the server.
        assertEquals(0, server.order(4, 1).lines.stream().filter(l -> l.article == 203).mapToInt(l -> l.quantity.intValue()).sum());
    }

    @Test
    public void aNewDiscountAmountIsCappedAtTheLineTotalBeforeDiscount() {
        OrderingActivity ordering = openTable("anna", "1234", "4");
        enterPluOnPage(ordering, "2"); // Bier, 3.50
        page(ordering, 1);
        selectLine(ordering, "Bier van de tap");
        // Enters a discount amount twice on the same line, first 1 and then 3.
        for (String amount : new String[]{"1", "3"}) {
            press(ordering.findViewById(R.id.ActOverview_CmdPrice));
            press(button(ordering.findViewById(R.id.ActOverview_llPriceList), ordering.getString(R.string.discount_amount_abbreviation)));
            InputPriceDialogFragment discount = waitForDialog(ordering, InputPriceDialogFragment.class);
            type(discount.getView(), amount);
            press(discount.getView().findViewById(R.id.act_input_price_ok_single));
        }
        sendOrder(ordering);
        // The result is 300, so the second amount replaces the first; a sum of 4 would have been
        // cut to 350. The cap uses the 3.50 line total before discount, since a cap on the 2.50
        // left after the first discount would have given 250.
        assertEquals(300, line(server.order(4, 1), 102).discountAmount);
    }

    @Test
    public void employeesWithoutTheRightAreRefused() {
        // An empty password takes openTable through the one-tap login path.
        OrderingActivity ordering = openTable("bram", "", "4");
        enterPluOnPage(ordering, "2");
        page(ordering, 1);
        press(ordering.findViewById(R.id.ActOverview_CmdPrice));
        press(button(ordering.findViewById(R.id.ActOverview_llPriceList), ordering.getString(R.string.caption_prijs)));
        assertTrue(toastSays(ordering.getString(R.string.employee_is_not_allowed_to_change_prices)));
        assertNull(dialog(ordering));
        // Stopping with a new line asks first; yes logs the one mistake counted at the end and
        // leaves the table.
        stop(ordering);
        answer(DialogInterface.BUTTON_POSITIVE);
        next(ordering, TableGroupSelectionScreenActivity.class);

        ordering = openTable("chris", "4321", "4");
        page(ordering, 1);
        selectLine(ordering, "Cola");
        press(ordering.findViewById(R.id.ActOverview_CmdReduce));
        // This employee has no right to reduce, so the Cola line keeps its single row and no
        // mistake is logged.
        assertTrue(toastSays(ordering.getString(R.string.employee_not_authorized)));
        assertEquals(1, lines(ordering, "Cola"));
        assertEquals(1, server.mistakes().size()); // only bram's stop
    }

    @Test
    public void guestsAndDescriptionGoWithTheOrder() {
        OrderingActivity ordering = openTable("anna", "1234", "2");
        enterPluOnPage(ordering, "1");
        page(ordering, 1);
        press(ordering.findViewById(R.id.act_articleoverview_imgvTableProperties));
        TablePropertiesDialogFragment popup = waitForDialog(ordering, TablePropertiesDialogFragment.class);
        // The first pager page of the properties popup takes the guest count on its keypad; page 1
        // holds the description field.
        type(popup.getView(), "3");
        ((ViewPager) popup.getView().findViewById(R.id.table_properties_pager)).setCurrentItem(1, false);
        Device.run(50);
        EditText description = popup.getView().findViewById(R.id.ActInputTextFragment_Text);
        assertTrue(description.isShown());
        description.setText("Verjaardag");
        press(popup.getView().findViewById(R.id.table_properties_ok));
        assertTrue(waitFor(() -> dialog(ordering) == null));

        TableGroupSelectionScreenActivity tables = sendOrder(ordering);
        assertEquals(3, server.order(2, 1).guests);
        assertEquals("Verjaardag", server.order(2, 1).description);
        // The table row shows guests in brackets, then the description, then the amount, as lines
        // joined by "\n".
        assertEquals("Tafel 2 (3 personen)\nVerjaardag\n2.75", tableRow(tables, "Tafel 2"));
    }

    @Test
    public void requiredGuestsLeftEmptyAreAskedAgain() throws Exception {
        // The server must be restarted with changed data, because the guest requirement comes from
        // its data file.
        restartServerWith("requireNumberOfGuests=false", "requireNumberOfGuests=true");
        OrderingActivity ordering = openTable("anna", "1234", "2");
        enterPluOnPage(ordering, "1");
        press(ordering.findViewById(R.id.ActSelectArticle_cmdOrder));
        TablePropertiesDialogFragment popup = waitForDialog(ordering, TablePropertiesDialogFragment.class);
        assertTrue(toastSays(ordering.getString(R.string.guests_is_required)));
        // Clears the first toast so the next check proves that OK with no guests shows it again.
        ShadowToast.reset();
        press(popup.getView().findViewById(R.id.table_properties_ok));
        assertTrue(toastSays(ordering.getString(R.string.guests_is_required)));
        waitForDialog(ordering, TablePropertiesDialogFragment.class);
        assertNull(server.order(2, 1));
    }

    @Test
    public void customerCardAttachesTheRelation() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(nfc).setEnabled(true);
        OrderingActivity ordering = openTable("anna", "1234", "2");
        // Leaving on page 2 makes the table open on the PLU page next time, so enterPlu works
        // without paging.
        page(ordering, 2); // the PLU page is remembered: the table opens on it next time
        press(ordering.findViewById(R.id.ActSelectArticle_cmdStop));
        ordering = openTableOn(next(ordering, TableGroupSelectionScreenActivity.class), "2");
        enterPlu(ordering, "1");

        // What the NFC service does with a tag: the screen's dispatch intent with the tag's id.
        Intent tag = new Intent(shadowOf(shadowOf(nfc).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3});
        orderingController.newIntent(tag);
        assertTrue(waitFor(() -> SettingsDatabase.INSTANCE.getOrderBuffer().getRelationNumber() == 5001));
        page(ordering, 0);
        assertShows(ordering, "Familie Jansen");
    }

    @Test
    public void sendingPlacesTheOrderAndTheTableShowsItsAmount() {
        OrderingActivity ordering = openTable("anna", "1234", "2");
        enterPluOnPage(ordering, "1");
        // OK with nothing typed repeats PLU 1, which gives two lines of 101 before 202 from PLU
        // 21.
        press(ordering.findViewById(R.id.ActPLUFragment_btnOk)); // an empty OK repeats the last PLU
        enterPlu(ordering, "21");
        press(ordering.findViewById(R.id.ActSelectArticle_cmdOrder));
        TablePropertiesDialogFragment popup = waitForDialog(ordering, TablePropertiesDialogFragment.class);
        type(popup.getView(), "2");
        press(popup.getView().findViewById(R.id.table_properties_ok));
        TableGroupSelectionScreenActivity tables = placed(ordering);
        TableOrder order = server.order(2, 1);
        assertEquals(List.of(101L, 101L, 202L), order.lines.stream().map(l -> l.article).sorted().collect(Collectors.toList()));
        assertEquals(2, order.guests);
        assertEquals(new BigDecimal(46), server.stock(101));
        // Sending releases the table's claim, so claimedBy returns 0.
        assertEquals(0, server.claimedBy(2, 1));
        assertEquals("Tafel 2 (2 personen)\nRaam 2\n12.00", tableRow(tables, "Tafel 2"));
    }

    @Test
    public void sendingNothingSaysNothingEnteredYet() {
        OrderingActivity ordering = openTable("anna", "1234", "2");
        press(ordering.findViewById(R.id.ActSelectArticle_cmdOrder));
        TablePropertiesDialogFragment popup = waitForDialog(ordering, TablePropertiesDialogFragment.class);
        type(popup.getView(), "2");
        press(popup.getView().findViewById(R.id.table_properties_ok));
        assertTrue(waitFor(() -> toastSays(ordering.getString(R.string.nog_niets_aangeslagen))));
        // With nothing entered no screen is started and no order reaches the server.
        assertNull(shadowOf(ordering.getApplication()).getNextStartedActivity());
        assertNull(server.order(2, 1));
    }

    @Test
    public void stopReleasesTheTableAndAsksFirstWhenLinesWereAdded() {
        OrderingActivity ordering = openTable("anna", "1234", "2");
        // Opening a table claims it for employee 1 until the screen is left.
        assertEquals(1, server.claimedBy(2, 1));
        press(ordering.findViewById(R.id.ActSelectArticle_cmdStop)); // nothing new: released at once
        TableGroupSelectionScreenActivity tables = next(ordering, TableGroupSelectionScreenActivity.class);
        assertEquals(0, server.claimedBy(2, 1));

        OrderingActivity again = openTableOn(tables, "2");
        enterPluOnPage(again, "1");
        stop(again);
        // No keeps the screen and the claim; only yes cancels, logs the new line for article 101
        // as a mistake, and releases the table.
        answer(DialogInterface.BUTTON_NEGATIVE); // keeps the order
        assertFalse(again.isFinishing());
        assertEquals(1, server.claimedBy(2, 1));
        stop(again);
        answer(DialogInterface.BUTTON_POSITIVE);
        next(again, TableGroupSelectionScreenActivity.class);
        assertEquals(List.of("101"), server.mistakes().stream().map(m -> m.get("articleNumber")).collect(Collectors.toList()));
        assertEquals(0, server.claimedBy(2, 1));
        assertNull(server.order(2, 1));
    }

    @Test
    public void stopInDirectPaymentModeCancelsTheOrderOnTheServer() throws Exception {
        // Turns on direct payment mode and adds an open order for table 99 with one line of
        // article 101; each replaced text must appear in the data file.
        restartServerWith("directPaymentMode=false", "directPaymentMode=true",
                "[orders]\n", "[orders]\n99.1|1|1||0|0|false\n", "[orderlines]\n", "[orderlines]\n99.1|101|1|\n");
        LoginActivity login = startLogin();
        submitPassword(tapEmployee(login, "anna"), "1234");
        // In this mode login starts the ordering screen directly, without the table screen.
        OrderingActivity ordering = ordering(login); // straight to the direct payment table
        enterPluOnPage(ordering, "2");
        stop(ordering);
        answer(DialogInterface.BUTTON_POSITIVE);
        next(ordering, LoginActivity.class);
        assertEquals("102", server.mistakes().get(0).get("articleNumber"));
        // Stopping here removes the whole order on the server, not only the unsent line, and
        // releases table 99.
        assertNull(server.order(99, 1));
        assertEquals(0, server.claimedBy(99, 1));
    }

    // ---- helpers ----

    /** Starts the stand-in again from its data file with some text replaced (pairs of old, new). */
    private void restartServerWith(String... replacements) throws Exception {
        String data = Files.readString(Path.of("stubs/backoffice/backoffice-data.txt"));
        for (int i = 0; i < replacements.length; i += 2) {
            // Each old text must occur in the data, so a changed data file fails here instead of
            // the test running on unchanged data. An odd number of arguments fails on
            // replacements[i + 1].
            assertTrue(replacements[i], data.contains(replacements[i]));
            data = data.replace(replacements[i], replacements[i + 1]);
        }
        Path file = Files.createTempFile("backoffice-data", ".txt");
        Files.writeString(file, data);
        server.stop();
        // Port 0 lets the new server take any free port, so the app settings are pointed at the
        // port it reports.
        server = BackOfficeServer.start(0, file);
        Start.pointServerSettingsAt(server.getPort(), 1);
        Files.delete(file);
    }

    /** Logs in, types the table on the numpad and presses Order. */
    private OrderingActivity openTable(String login, String password, String table) {
        if (!password.isEmpty())
            return openTableOn(login(login, password), table);
        LoginActivity launcher = startLogin();
        tapEmployee(launcher, login); // no password: in at once
        return openTableOn(next(launcher, TableGroupSelectionScreenActivity.class), table);
    }

    private OrderingActivity openTableOn(TableGroupSelectionScreenActivity tables, String table) {
        // Tears down any earlier ordering screen before a new one is started.
        closeOrderingScreen();
        int[] digits = {R.id.ActSelectTableGroup_cmdZero, R.id.ActSelectTableGroup_cmdOne, R.id.ActSelectTableGroup_cmdTwo,
                R.id.ActSelectTableGroup_cmdThree, R.id.ActSelectTableGroup_cmdFour, R.id.ActSelectTableGroup_cmdFive,
                R.id.ActSelectTableGroup_cmdSix, R.id.ActSelectTableGroup_cmdSeven, R.id.ActSelectTableGroup_cmdEight,
                R.id.ActSelectTableGroup_cmdNine};
        for (char c : table.toCharArray())
            press(tables.findViewById(digits[c - '0']));
        // Clears any earlier dialog so latestQuestion below sees only what this Order press shows.
        ShadowAlertDialog.reset();
        press(tables.findViewById(R.id.ActSelectTG_cmdOrder));
        // A table with an order asks whether to go on.
        assertTrue(waitFor(() -> latestQuestion() != null || shadowOf(tables.getApplication()).peekNextStartedActivity() != null));
        // A taken table asks whether to continue, and the test answers yes; a free table goes
        // straight to the ordering screen.
        if (latestQuestion() != null) {
            assertEquals(tables.getString(R.string.this_table_is_already_taken) + "\n" + tables.getString(R.string.continue_question), latestQuestion());
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        return ordering(tables);
    }

    /** Waits for the ordering screen that the given one starts, and starts it. */
    private OrderingActivity ordering(Activity from) {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is built at
        // most once.
        assertTrue(waitFor(() -> (intent[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null));
        assertEquals(OrderingActivity.class.getName(), intent[0].getComponent().getClassName());
        // setup() runs the screen through create, start and resume, as a launch would.
        orderingController = Robolectric.buildActivity(OrderingActivity.class, intent[0]).setup();
        ShadowAlertDialog.reset();
        // Clears dialogs and toasts left by earlier screens, so later checks on the ordering
        // screen see only its own.
        ShadowToast.reset();
        return orderingController.get();
    }

    /** Swipes the ordering screen to a page: 0 buttons, 1 overview, 2 PLU. */
    private static void page(OrderingActivity ordering, int page) {
        ((ViewPager) ordering.findViewById(R.id.ActSelectArticle_MainViewPager)).setCurrentItem(page, false);
        // setCurrentItem without smooth scroll, then 50 ms of device time so the page can settle
        // before it is used.
        Device.run(50);
    }

    private static void enterPluOnPage(OrderingActivity ordering, String plu) {
        page(ordering, 2);
        enterPlu(ordering, plu);
    }

    private static void enterPlu(OrderingActivity ordering, String plu) {
        int[] digits = {R.id.ActPLUFragment_cmdZero, R.id.ActPLUFragment_cmdOne, R.id.ActPLUFragment_cmdTwo,
                R.id.ActPLUFragment_cmdThree, R.id.ActPLUFragment_cmdFour, R.id.ActPLUFragment_cmdFive,
                R.id.ActPLUFragment_cmdSix, R.id.ActPLUFragment_cmdSeven, R.id.ActPLUFragment_cmdEight,
                R.id.ActPLUFragment_cmdNine};
        for (char c : plu.toCharArray())
            press(ordering.findViewById(digits[c - '0']));
        press(ordering.findViewById(R.id.ActPLUFragment_btnOk));
    }

    /** Types digits and commas on the price keypad. */
    private static void type(View keypad, String input) {
        int[] digits = {R.id.ActInputPriceFragment_cmdZero, R.id.ActInputPriceFragment_cmdOne, R.id.ActInputPriceFragment_cmdTwo,
                R.id.ActInputPriceFragment_cmdThree, R.id.ActInputPriceFragment_cmdFour, R.id.ActInputPriceFragment_cmdFive,
                R.id.ActInputPriceFragment_cmdSix, R.id.ActInputPriceFragment_cmdSeven, R.id.ActInputPriceFragment_cmdEight,
                R.id.ActInputPriceFragment_cmdNine};
        // A comma maps to the comma key and each digit to its key; "4,5" presses 4, comma, 5.
        for (char c : input.toCharArray())
            press(keypad.findViewById(c == ',' ? R.id.ActInputPriceFragment_cmdComma : digits[c - '0']));
    }

    /** Taps the line on the overview unless it is highlighted already (a tap on a highlighted line drops it). */
    private static void selectLine(OrderingActivity ordering, String text) {
        ListView list = ordering.findViewById(R.id.ActOverview_lvOverview);
        View row = row(list, text);
        // A highlighted row has the background colour rgb(69, 181, 230). Tapping it again would
        // drop the selection, so only an unhighlighted row is tapped.
        if (((ColorDrawable) row.getBackground()).getColor() != Color.rgb(69, 181, 230)) {
            shadowOf(list).performItemClick(list.indexOfChild(row));
            Device.run(50);
        }
    }

    private static void stop(OrderingActivity ordering) {
        // Only usable when new lines exist: it asserts that stopping asks whether to cancel the
        // order.
        ShadowAlertDialog.reset();
        press(ordering.findViewById(R.id.ActSelectArticle_cmdStop));
        assertEquals(ordering.getString(R.string.do_you_want_to_cancel_order), latestQuestion());
    }

    /** The text of the table's row in the table list (the table icon switches the numpad to the list). */
    private static String tableRow(TableGroupSelectionScreenActivity tables, String start) {
        ListView list = tables.findViewById(R.id.ActSelectTableGroup_lvTables);
        // The table icon switches the numpad to the list, which is needed only when the list is
        // hidden.
        if (!list.isShown())
            press(tables.findViewById(R.id.ActSelectTableGroup_imgvTable));
        String[] row = new String[1];
        boolean listed = waitFor(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).startsWith(start + " ")) row[0] = texts(list.getChildAt(i)).trim();
            return row[0] != null;
        });
        assertTrue("no " + start + " in\n" + Device.screen(tables), listed);
        return row[0];
    }

    /** Presses Order and waits for the table screen. */
    private TableGroupSelectionScreenActivity sendOrder(OrderingActivity ordering) {
        press(ordering.findViewById(R.id.ActSelectArticle_cmdOrder));
        return placed(ordering);
    }

    /** Waits for the table screen after the app said the order is placed. */
    private TableGroupSelectionScreenActivity placed(OrderingActivity ordering) {
        TableGroupSelectionScreenActivity tables = next(ordering, TableGroupSelectionScreenActivity.class);
        // The message shows the latest toast text when the order_placed toast is missing.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(ordering.getString(R.string.order_placed)));
        return tables;
    }

    private static TableOrder.Line line(TableOrder order, long article) {
        // Returns the first line with the article; TableOrder lists may hold more, as with the -1
        // line.
        return order.lines.stream().filter(l -> l.article == article).findFirst().orElseThrow(() -> new AssertionError("no line " + article));
    }

    /**
     * Taps a cell of the button layout view. The stand-in's layout has 4 columns and 6 rows (main
     * groups, sub groups, 4 button rows), all visible at the app's default of 8 visible rows.
     */
    private static void tap(ButtonLayoutView v, int column, int row) {
        // The centre of a cell out of 4 columns and 6 rows: in a 400 by 600 view, column 1 and row
        // 0 give x 150 and y 50.
        touch(v, (column + 0.5f) * v.getWidth() / 4, (row + 0.5f) * v.getHeight() / 6);
    }

    private static Button button(ViewGroup row, String caption) {
        // Searches only the direct children of the row, matching the caption exactly.
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof Button && caption.equals(((Button) row.getChildAt(i)).getText().toString()))
                return (Button) row.getChildAt(i);
        throw new AssertionError(caption + " not shown");
    }

    private static void clickRow(ListView list, String text) {
        shadowOf(list).performItemClick(list.indexOfChild(row(list, text)));
        Device.run(50);
    }

    /** How many rows of the overview show the text. */
    private static int lines(OrderingActivity ordering, String text) {
        ListView list = ordering.findViewById(R.id.ActOverview_lvOverview);
        shadowOf(list).populateItems();
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (List.of(texts(list.getChildAt(i)).split("\n")).contains(text)) n++;
        return n;
    }

    /** The first row of the list that shows the text. */
    private static View row(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++)
            if (List.of(texts(list.getChildAt(i)).split("\n")).contains(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " not listed in\n" + texts(list));
    }

    private static String latestQuestion() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that has been closed counts as no question, so an earlier answered dialog is
        // not read again.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Gives the click's handlers 50 ms of device time to run.
        Device.run(50);
    }

    private static <T extends DialogFragment> T waitForDialog(FragmentActivity a, Class<T> c) {
        // Waits until the shown dialog is of the type and has its view, because callers use
        // getView() at once.
        assertTrue(c.getSimpleName() + " shown", waitFor(() -> c.isInstance(dialog(a)) && dialog(a).getView() != null));
        return c.cast(dialog(a));
    }

    /** Waits until the screen shows all the texts. */
    private static void assertShows(Activity a, String... texts) {
        assertTrue("shows " + List.of(texts) + " in\n" + Device.screen(a), waitFor(() -> shows(a, texts)));
    }

    /** Whether the screen shows all the texts, each as a whole text. */
    private static boolean shows(Activity a, String... texts) {
        // Compares against trimmed screen lines, so a text must fill a whole line to count.
        List<String> shown = List.of(Device.screen(a).split("\n")).stream().map(String::trim).collect(Collectors.toList());
        for (String t : texts)
            if (!shown.contains(t)) return false;
        return true;
    }

    /** The texts a view shows, one a line. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Invisible or gone views and their children add nothing; every visible TextView adds its
        // text as one line.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static <T> T find(View v, Class<T> c) {
        // A depth-first search that returns the first view of the type, or null when none exists.
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }
}
