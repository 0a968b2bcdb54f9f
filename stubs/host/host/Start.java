// Stand-in for the Android device: starts the app's launcher, LoginActivity, under Robolectric,
// lets its tasks run and prints what the screen shows. Run by the README's start command.
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.alriza.mpluskassa.Activities.LoginActivity;

public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Device.run(3000);
            System.out.println(Device.screen(activity));
            Activity next = Device.startNext(activity);
            if (next != null) {
                Device.run(1000);
                System.out.println(Device.screen(next));
            }
        }
    }
}
