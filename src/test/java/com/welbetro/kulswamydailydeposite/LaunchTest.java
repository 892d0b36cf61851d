/*
 * Checks that the manifest's launcher activity, built from the package's launch intent, starts
 * LoginActivity and finishes itself.
 */
package com.welbetro.kulswamydailydeposite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbetro.kulswamydailydeposite.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welbetro.kulswamydailydeposite.ServiceTestSupport.nextStarted;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is taken from the launch intent rather than named directly, so the test also
        // covers the manifest's LAUNCHER entry.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        nextStarted(LoginActivity.class);
        // The splash must have called finish, so that Back from login cannot return to it.
        assertTrue(splash.isFinishing());
    }
}
