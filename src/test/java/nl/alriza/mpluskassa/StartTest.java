package nl.alriza.mpluskassa;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import host.Device;
import nl.alriza.mpluskassa.Activities.LoginActivity;
import nl.alriza.mpluskassa.Activities.ServerSettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withoutServerTheLauncherOpensTheServerSettingsForEditing() throws Exception {
        int unusedPort;
        // Port 0 lets the system pick a free port; closing the socket right away leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            unusedPort = socket.getLocalPort();
        }
        // `commit()` writes synchronously, so the settings are in place before `LoginActivity`
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("ServerSettings", 0).edit()
                .putString("MplusApiIP", "127.0.0.1").putInt("MplusApiPort", unusedPort).commit();

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The poll stops at the first started activity or once the limit of 20000 passes, which
        // fails the test.
        assertTrue(Device.runUntil(() -> (next[0] = shadowOf(login.getApplication()).getNextStartedActivity()) != null, 20000));

        assertEquals(ServerSettingsActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("open_in_editmode", false));
        // The intent must build a working settings screen that shows its preferences view.
        assertNotNull(Robolectric.buildActivity(ServerSettingsActivity.class, next[0]).setup().get().findViewById(R.id.ActServerSettings_Prefs));
    }
}
