// Stand-in for the Android device: starts the back-office stand-in on 127.0.0.1, then the app's
// launcher, LoginActivity, under Robolectric with the app's ServerSettings pointing at it, lets its
// tasks run and prints what the screen shows. Run by the README's start command.
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;
import nl.alriza.mpluskassa.Activities.LoginActivity;

public class Start {
    public static void main(String[] args) throws Exception {
        BackOfficeServer server = BackOfficeServer.start(0, null);
        System.setProperty("backoffice.port", String.valueOf(server.getPort()));
        System.out.println("Back-office stand-in on 127.0.0.1:" + server.getPort());
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Points the app's own server settings at the back-office on this machine. */
    public static void pointServerSettingsAt(int port, int terminal) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ServerSettings", 0).edit()
                .putString("MplusApiIP", "127.0.0.1").putInt("MplusApiPort", port)
                .putInt("BranchNumber", 1).putInt("TerminalNumber", terminal).commit();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            pointServerSettingsAt(Integer.getInteger("backoffice.port"), 1);
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Device.run(5000);
            System.out.println(Device.screen(activity));
            Activity next = Device.startNext(activity);
            if (next != null) {
                Device.run(1000);
                System.out.println(Device.screen(next));
            }
        }
    }
}
