/*
 * Checks the login screen against the test back-office server: registering the terminal on start,
 * taking over a registration held by another device, logging in with a right or wrong password,
 * logging in without a password, and logging off. Most tests start from the inherited login
 * helpers. They then check the shared SettingsDatabase, the server's registrations, toasts or the
 * next screen.
 */
package nl.alriza.mpluskassa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Device;
import nl.alriza.mpluskassa.Activities.LoginActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    @Test
    public void startRegistersTheTerminalAndListsTheEmployees() {
        startLogin();
        // The server's data holds three employees, and registration is stored under number 1.
        assertEquals(3, SettingsDatabase.INSTANCE.getEmployeeCount());
        assertTrue(server.registrations().containsKey(1));
    }

    @Test
    public void terminalRegisteredElsewhereIsTakenOverAfterYes() throws Exception {
        // Here the settings use number 2 instead, which the server holds for another device, so
        // the app must ask before taking it over.
        host.Start.pointServerSettingsAt(server.getPort(), 2);
        LoginActivity login = Device.start(LoginActivity.class, null);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(org.robolectric.Shadows.shadowOf(question).getMessage().toString()
                .startsWith(login.getString(R.string.terminal_already_registered)));

        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering yes restarts the login screen, which then loads the employees.
        next(login, LoginActivity.class);
        assertTrue(waitFor(() -> SettingsDatabase.INSTANCE.getEmployeeCount() == 3));
        // The registration under 2 must no longer hold the other device's value.
        assertNotEquals("device-of-another-tablet", server.registrations().get(2));
    }

    @Test
    public void rightPasswordOpensTheTableScreenForThatEmployee() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        assertEquals(1, SettingsDatabase.INSTANCE.getCurrentEmployee().getEmployeeNumber());
        assertNotNull(tables.findViewById(R.id.ActSelectTableGroup_imgvLogOff));
    }

    @Test
    public void wrongPasswordIsClearedAndRefused() {
        LoginActivity login = startLogin();
        DialogFragment popup = tapEmployee(login, "anna");
        submitPassword(popup, "9999");
        assertTrue(waitFor(() -> toastSays(login.getString(R.string.entered_password_is_wrong))));
        // After a wrong password the field is emptied so the next try starts clean, and the login
        // screen stays open.
        assertEquals("", ((EditText) popup.getView().findViewById(R.id.ActEnterPasswordPopUp_txtPassword)).getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void employeeWithoutPasswordGetsInWithOneTap() {
        LoginActivity login = startLogin();
        // An employee without a password gets in by tapping the row, with no password popup.
        tapEmployeeRow(login, "bram");
        next(login, TableGroupSelectionScreenActivity.class);
        assertEquals(2, SettingsDatabase.INSTANCE.getCurrentEmployee().getEmployeeNumber());
    }

    @Test
    public void logOffNeedsALongPress() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        ImageView logOff = tables.findViewById(R.id.ActSelectTableGroup_imgvLogOff);
        // A plain tap only shows a hint to hold longer; only a long press leaves for the login
        // screen.
        Device.run(300);
        logOff.performClick();
        assertTrue(waitFor(() -> toastSays(tables.getString(R.string.hold_longer_to_sign_out))));
        logOff.performLongClick();
        next(tables, LoginActivity.class);
    }
}
