package nl.alriza.mpluskassa;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import host.Device;
import host.Start;
import nl.alriza.mpluskassa.Activities.LoginActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against a fresh back-office stand-in on 127.0.0.1, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final long WAIT = 20000;
    protected BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        server = BackOfficeServer.start(0, null);
        Start.pointServerSettingsAt(server.getPort(), 1);
        // What the app's Restart does: forget the loaded data, so the next screen loads it again.
        SettingsDatabase.INSTANCE.clear();
        // A new start has no table list yet: the table screen shows only what it fetches.
        SettingsDatabase.INSTANCE.setTableList(new SparseArray<>());
    }

    @After
    public void stopServer() {
        Device.closeAll();
        // The next test is a new start of the app: no poller of this one may call on.
        SettingsDatabase.INSTANCE.stopCheckingForMessagesThread();
        server.stop();
    }

    protected static boolean waitFor(java.util.function.BooleanSupplier condition) {
        return Device.runUntil(condition, WAIT);
    }

    /** Starts the launcher and waits until it lists the employees. */
    protected LoginActivity startLogin() {
        LoginActivity login = Device.start(LoginActivity.class, null);
        ListView employees = login.findViewById(R.id.ActLogin_lvEmployees);
        assertTrue("employees listed", waitFor(() -> employees.getAdapter() != null && employees.getAdapter().getCount() > 0));
        return login;
    }

    /** Waits for the activity that the given one starts, checks its class and starts it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] intent = new Intent[1];
        assertTrue("a screen is started", waitFor(() -> (intent[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null));
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return Device.start(expected, intent[0]);
    }

    /** Taps the employee in the login list and waits for the password popup. */
    protected DialogFragment tapEmployee(LoginActivity login, String loginName) {
        tapEmployeeRow(login, loginName);
        DialogFragment[] popup = new DialogFragment[1];
        assertTrue(waitFor(() -> (popup[0] = dialog(login)) != null && popup[0].getView() != null));
        return popup[0];
    }

    protected void tapEmployeeRow(LoginActivity login, String loginName) {
        ListView employees = login.findViewById(R.id.ActLogin_lvEmployees);
        shadowOf(employees).populateItems();
        int position = -1;
        for (int i = 0; i < employees.getChildCount(); i++)
            if (loginName.equals(((android.widget.TextView) employees.getChildAt(i)).getText().toString())) position = i;
        assertTrue(loginName + " listed", position >= 0);
        shadowOf(employees).performItemClick(position);
    }

    /** Logs the employee in with the password and returns the table screen. */
    protected TableGroupSelectionScreenActivity login(String loginName, String password) {
        LoginActivity login = startLogin();
        DialogFragment popup = tapEmployee(login, loginName);
        submitPassword(popup, password);
        return next(login, TableGroupSelectionScreenActivity.class);
    }

    protected static void submitPassword(DialogFragment popup, String password) {
        // The popup first tries an empty password by itself; wait until that attempt is answered.
        assertTrue(waitFor(() -> !SettingsDatabase.INSTANCE.isInterfaceLocked()));
        ShadowToast.reset();
        ((EditText) popup.getView().findViewById(R.id.ActEnterPasswordPopUp_txtPassword)).setText(password);
        popup.getView().findViewById(R.id.ActEnterPasswordPopUp_cmdSubmit).performClick();
    }

    protected static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.isAdded()) return (DialogFragment) f;
        return null;
    }

    /** A finger down and up on the view at (x, y), then the app's handlers run. */
    protected static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        Device.run(50);
    }

    /** A finger down and up in the middle of the view. */
    protected static void press(View v) {
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** The toast is the text, or starts with it: the app adds a pending message after a newline. */
    protected static boolean toastShows(String text) {
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && (toast.equals(text) || toast.startsWith(text + "\n"));
    }

    protected static boolean toastSays(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }
}
