/*
 * Robolectric tests of the server settings screen, its management password, and what the saved
 * values do after a Restart. Fields stay disabled until modify() passes the password prompt. Edits
 * are saved to the "ServerSettings" and "GeneralSettings" shared preferences, and the checkbox
 * options are also kept in the SettingsDatabase.INSTANCE singleton. Restart leads back to the
 * login screen, which then connects with the stored values. Further tests cover the password
 * change dialog, the preference screen whose values EftCcvItsConfiguration reads, and the
 * exceptions log and stopwatch screens that these options switch on. Dialogs are tracked by
 * comparing the latest shown dialog with the one seen before a click.
 */
package nl.alriza.mpluskassa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import nl.alriza.mpluskassa.Activities.ExceptionsLogActivity;
import nl.alriza.mpluskassa.Activities.LoginActivity;
import nl.alriza.mpluskassa.Activities.ModernSettingsActivity;
import nl.alriza.mpluskassa.Activities.OrderingActivity;
import nl.alriza.mpluskassa.Activities.PayActivity;
import nl.alriza.mpluskassa.Activities.ServerSettingsActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.eft.ccv_its.EftCcvItsConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /** The checkbox options live on in SettingsDatabase, which outlasts a test: set them back. */
    @After
    public void resetCheckboxOptions() {
        SettingsDatabase.INSTANCE.setStelTafelBezetVraag(false);
        SettingsDatabase.INSTANCE.setWachtOpServerAfbreekbaar(false);
        SettingsDatabase.INSTANCE.setExceptionsLog(false);
        SettingsDatabase.INSTANCE.setToonStopwatchPopup(false);
        SettingsDatabase.INSTANCE.setToonBerichten(false);
    }

    @Test
    public void modifiedSettingsAreSavedAndRestartLoadsFromTheNewServer() throws Exception {
        ServerSettingsActivity settings = openSettings(startLogin());
        EditText port = settings.findViewById(R.id.ActServerSettings_txtMplusApiPort);
        // The fields are locked until the management password "1055" is accepted.
        assertFalse(port.isEnabled());
        modify(settings, "1055");
        assertTrue(port.isEnabled());

        // A second back-office server whose port is then typed into the port field, so the test
        // can tell which server the restarted app talks to.
        BackOfficeServer other = BackOfficeServer.start(0, null);
        try {
            type(settings, R.id.ActServerSettings_txtMplusApiIP, "127.0.0.1");
            port.setText(String.valueOf(other.getPort()));
            type(settings, R.id.ActServerSettings_txtMplusApiPath, "api");
            type(settings, R.id.ActServerSettings_txtMplusApiCustomIdent, "kassa");
            type(settings, R.id.ActServerSettings_txtMplusApiCustomSecret, "geheim");
            type(settings, R.id.ActServerSettings_txtMplusApiTimeout, "45");
            Spinner terminals = settings.findViewById(R.id.ActServerSettings_spinTerminal);
            for (int i = 0; i < terminals.getCount(); i++)
                if (terminals.getItemAtPosition(i).toString().contains("W3 Kassa keuken")) terminals.setSelection(i);
            int[] boxes = {R.id.ActServerSettings_chkStelTafelBezetVraag, R.id.ActServerSettings_chkWachtServerAfbreekbaar,
                    R.id.ActServerSettings_chkExceptionsLog, R.id.ActServerSettings_chkToonStopwatchPopup, R.id.ActServerSettings_chkToonBerichten};
            for (int id : boxes) ((CheckBox) settings.findViewById(id)).performClick();
            ((Spinner) settings.findViewById(R.id.fontsize_spinner)).setSelection(4);
            ((Spinner) settings.findViewById(R.id.visible_btn_rows_spinner)).setSelection(1);
            SharedPreferences stored = settings.getSharedPreferences("ServerSettings", 0);
            // Polls because the terminal number must be stored before Restart reads it.
            assertTrue("terminal saved", waitFor(() -> stored.getInt("TerminalNumber", 0) == 3));

            clickButton(settings, "Restart");
            restartedLogin(settings);
            // After the restart, terminal 3 registers at the new server and not at the one the
            // test began with.
            assertTrue("registered at the new server", other.registrations().containsKey(3));
            assertFalse(server.registrations().containsKey(3));

            assertEquals(other.getPort(), stored.getInt("MplusApiPort", 0));
            assertEquals("api", stored.getString("MplusApiPath", ""));
            assertEquals("kassa", stored.getString("MplusApiCustomIdent", ""));
            assertEquals("geheim", stored.getString("MplusApiCustomSecret", ""));
            assertEquals(45, stored.getInt("MplusApiTimeout", 0));
            // The spinner positions are stored as values, not positions: font size position 4 is
            // stored as 125 percent and rows position 1 as 4 visible rows.
            assertEquals(125, stored.getInt("FontsizePercentage", 0));
            assertEquals(4, stored.getInt("VisibleBtnRows", 0));
            SharedPreferences general = settings.getSharedPreferences("GeneralSettings", 0);
            for (String key : new String[]{"StelTafelBezetVraag", "WachtOpServerAfbreekbaar", "ExceptionsLog", "ToonStopwatchPopup", "ToonBerichten"})
                assertTrue(key, general.getBoolean(key, false));
        } finally {
            // Stops the extra server even when an assertion above fails.
            other.stop();
        }
    }

    @Test
    public void anEmptyPortOrTimeoutShowsTheStoredValueAgain() {
        ServerSettingsActivity settings = openSettings(startLogin());
        modify(settings, "1055");
        for (int id : new int[]{R.id.ActServerSettings_txtMplusApiPort, R.id.ActServerSettings_txtMplusApiTimeout}) {
            EditText field = settings.findViewById(id);
            String stored = field.getText().toString();
            field.setText("");
            // Calling the focus listener by hand stands in for leaving the field, which is when an
            // empty value is replaced.
            field.getOnFocusChangeListener().onFocusChange(field, false);
            assertEquals(stored, field.getText().toString());
        }
    }

    @Test
    public void wrongManagementPasswordAsksAgain() {
        ServerSettingsActivity settings = openSettings(startLogin());
        AlertDialog first = modify(settings, "1234");
        // A wrong password brings up a new prompt, different from the first, and the fields stay
        // locked.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertFalse(settings.findViewById(R.id.ActServerSettings_txtMplusApiPort).isEnabled());
    }

    @Test
    public void changedManagementPasswordReplacesTheOldOne() {
        ServerSettingsActivity settings = openSettings(startLogin());
        modify(settings, "1055");
        settings.findViewById(R.id.ActServerSettings_changePassword).performClick();
        DialogFragment change = waitForDialog(settings);
        fillIn(change, "1055", "2468", "2486");
        // Each refused change keeps the same dialog open; only a matching pair with the right old
        // password closes it.
        assertTrue("differing new passwords are refused", dialog(settings) == change);
        fillIn(change, "1111", "2468", "2468");
        assertTrue("a wrong old password is refused", dialog(settings) == change);
        fillIn(change, "1055", "2468", "2468");
        assertTrue(waitFor(() -> dialog(settings) == null));

        clickButton(settings, "Restart");
        ServerSettingsActivity again = openSettings(restartedLogin(settings));
        View port = again.findViewById(R.id.ActServerSettings_txtMplusApiPort);
        modify(again, "1055");
        assertFalse("the old password is refused", port.isEnabled());
        // Dismisses the repeated prompt so the next modify() sees a new latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        modify(again, "2468");
        assertTrue(port.isEnabled());
    }

    @Test
    public void morePreferencesReachTheirReaders() {
        ServerSettingsActivity settings = openSettings(startLogin());
        modify(settings, "1055");
        settings.findViewById(R.id.ActServerSettings_Prefs).performClick();
        ModernSettingsActivity prefs = next(settings, ModernSettingsActivity.class);
        click(prefs, "allowDirectCash");
        // "x41" is not a number, so the configuration keeps reading 4100 for the request port.
        enter(prefs, "ccvItsRequestPort", "x41");
        enter(prefs, "ccvItsListenPort", "4202");
        // Builds the terminal configuration from the shared preferences as the app would read
        // them.
        EftCcvItsConfiguration terminal = new EftCcvItsConfiguration(prefs);
        assertEquals("a non-number is refused", 4100, terminal.requestPort);
        assertEquals(4202, terminal.listenPort);
        assertEquals("4202", PreferenceManager.getDefaultSharedPreferences(prefs).getString("ccvItsListenPort", ""));

        // allowDirectCash on: a long press on Continue pays the table in cash.
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        // Table 4.1 is the one that ends up paid here.
        press(tables.findViewById(R.id.ActSelectTableGroup_cmdFour));
        tables.findViewById(R.id.ActSelectTG_cmdPay).performClick();
        PayActivity pay = next(tables, PayActivity.class);
        // With allowDirectCash on, a long press on Continue pays at once and goes straight back to
        // the table screen.
        pay.findViewById(R.id.ActPay_cmdContinue).performLongClick();
        next(pay, TableGroupSelectionScreenActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(pay.getString(R.string.order_has_been_paid)));
        assertNull("table 4 paid", server.order(4, 1));
    }

    @Test
    public void exceptionsLogShowsLoggedExceptionsUntilClearedAndStopwatchTimes() {
        ServerSettingsActivity settings = openSettings(startLogin());
        modify(settings, "1055");
        ((CheckBox) settings.findViewById(R.id.ActServerSettings_chkExceptionsLog)).performClick();
        ((CheckBox) settings.findViewById(R.id.ActServerSettings_chkToonStopwatchPopup)).performClick();
        // A port that is no number: Restart fails and the app logs the exception.
        type(settings, R.id.ActServerSettings_txtMplusApiPort, "poort");
        clickButton(settings, "Restart");
        // The failed restart has stored a stack trace.
        assertTrue(SettingsDatabase.INSTANCE.hasLogStacktrace());
        type(settings, R.id.ActServerSettings_txtMplusApiPort, String.valueOf(server.getPort()));
        clickButton(settings, "Restart");

        LoginActivity login = restartedLogin(settings);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // With a stored stack trace and the log option on, the login screen asks whether to show
        // the log.
        assertEquals(login.getString(R.string.do_you_want_to_view_exceptions_log), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExceptionsLogActivity log = next(login, ExceptionsLogActivity.class);
        TextView text = log.findViewById(R.id.ActLogExceptions_txtExceptionsLog);
        assertTrue(text.getText().toString().contains("NumberFormatException"));
        clickButton(log, "Clear log");
        assertEquals("", text.getText().toString());
        // Clearing empties both the screen and the stored trace.
        assertFalse(SettingsDatabase.INSTANCE.hasLogStacktrace());

        // Stopwatch on: opening a table shows the times of the server calls.
        clickButton(log, "Restart");
        login = restartedLogin(log);
        submitPassword(tapEmployee(login, "anna"), "1234");
        TableGroupSelectionScreenActivity tables = next(login, TableGroupSelectionScreenActivity.class);
        press(tables.findViewById(R.id.ActSelectTableGroup_cmdTwo));
        tables.findViewById(R.id.ActSelectTG_cmdOrder).performClick();
        OrderingActivity ordering = next(tables, OrderingActivity.class);
        // With the stopwatch option on, opening the order screen opens a timing screen on top of
        // it, whose lines contain "ms - ".
        ExceptionsLogActivity times = next(ordering, ExceptionsLogActivity.class);
        assertTrue(times.getTitle().toString().contains(times.getString(R.string.stopwatch)));
        assertTrue(((TextView) times.findViewById(R.id.ActLogExceptions_txtExceptionsLog)).getText().toString().contains("ms - "));
    }

    // ---- helpers ----

    /** Follows a Restart to the login screen and waits until it lists the employees. */
    private LoginActivity restartedLogin(Activity from) {
        LoginActivity login = next(from, LoginActivity.class);
        ListView employees = login.findViewById(R.id.ActLogin_lvEmployees);
        // Three employees listed means the login screen has loaded its data from the server.
        assertTrue(waitFor(() -> employees.getAdapter() != null && employees.getAdapter().getCount() == 3));
        return login;
    }

    private ServerSettingsActivity openSettings(LoginActivity login) {
        login.findViewById(R.id.ActLogin_CmdServerSettings).performClick();
        return next(login, ServerSettingsActivity.class);
    }

    /** Taps Modify, enters the password in its prompt and confirms; returns the prompt. */
    private static AlertDialog modify(ServerSettingsActivity settings, String password) {
        // Remembers the latest dialog so that only a newly shown prompt counts as the password
        // prompt.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        settings.findViewById(R.id.ActServerSettings_cmdModify).performClick();
        AlertDialog[] prompt = new AlertDialog[1];
        assertTrue(waitFor(() -> (prompt[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && prompt[0].isShowing()));
        ((EditText) shadowOf(prompt[0]).getView()).setText(password);
        prompt[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result is not asserted: a wrong password shows another prompt, which
        // wrongPasswordAsksAgain checks.
        waitFor(() -> !prompt[0].isShowing());
        return prompt[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static DialogFragment waitForDialog(FragmentActivity activity) {
        DialogFragment[] d = new DialogFragment[1];
        // Waits until both the dialog and its view exist, because fillIn reads fields from that
        // view.
        assertTrue(waitFor(() -> (d[0] = dialog(activity)) != null && d[0].getView() != null));
        return d[0];
    }

    private static void fillIn(DialogFragment change, String old, String new1, String new2) {
        ((EditText) change.getView().findViewById(R.id.actChangePassword_oldPassword)).setText(old);
        ((EditText) change.getView().findViewById(R.id.actChangePassword_newPassword1)).setText(new1);
        ((EditText) change.getView().findViewById(R.id.actChangePassword_newPassword2)).setText(new2);
        change.getView().findViewById(R.id.actChangePassword_confirm).performClick();
        // Runs the main looper so that the confirm handling is done before the caller checks the
        // dialog.
        idle();
    }

    /** Taps the preference's row in the preference list. */
    private static void click(ModernSettingsActivity prefs, String key) {
        ListView list = prefs.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // Finds the preference in the PreferenceFragment shown in the content frame, by key.
        Preference preference = ((PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    /** Taps a text preference, types the text in its dialog and confirms. */
    private static void enter(ModernSettingsActivity prefs, String key, String text) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(prefs, key);
        Dialog[] d = new Dialog[1];
        // Only a dialog shown after the click counts as the preference's dialog.
        assertTrue(waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != before && d[0].isShowing()));
        EditTextPreference preference = (EditTextPreference) ((PreferenceFragment) prefs.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(key);
        // The text goes into the preference's own EditText, which the positive button saves.
        preference.getEditText().setText(text);
        ((AlertDialog) d[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !d[0].isShowing()));
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the one button that shows the text (buttons without an id). */
    private static void clickButton(Activity activity, String text) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Fails, with the text as message, unless exactly one view in the content shows that text.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }
}
