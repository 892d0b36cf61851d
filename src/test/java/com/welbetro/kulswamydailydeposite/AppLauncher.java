/*
 * Test entry point that walks the app's start-up chain in Robolectric. From the package's launch
 * intent it builds each activity, prints its name and title, and takes the next intent the app
 * started. When an activity starts nothing further, the visible texts of its window are printed
 * depth-first, and its decor view is drawn into target/screen.png using native graphics mode.
 */
package com.welbetro.kulswamydailydeposite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.welbetro.kulswamydailydeposite.ServiceTestSupport.nextStartedActivity;

/**
 * The start (README): launches the manifest's LAUNCHER activity as the host would, follows it
 * to the screen it opens, prints that screen's visible texts and writes it to target/screen.png.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Each pass builds the activity the intent names and then moves on to whatever that
        // activity started during setup; the last screen is captured once nothing further was
        // started.
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            intent = nextStartedActivity();
            if (intent == null) {
                printTexts(activity.getWindow().getDecorView());
                View screen = activity.getWindow().getDecorView();
                // The bitmap uses the decor view's size after setup. ARGB_8888 keeps full colour,
                // and the quality of 100 has no effect on PNG, which is lossless.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                // try-with-resources closes the file even when compress fails, and the target
                // directory must already exist, or FileOutputStream throws.
                try (OutputStream out = new FileOutputStream("target/screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("== screen written to target/screen.png");
            }
        }
    }

    private static void printTexts(View view) {
        // The visibility check runs before the descent, so a hidden view and all of its children
        // are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
