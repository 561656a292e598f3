/*
 * Finds the launcher activity class from the manifest's launch intent at run time, so the printout
 * follows whatever the manifest names. It launches that activity with the same paused-executor
 * steps as MainActivityTest, then walks the window's view tree, and the latest dialog's tree if it
 * is still up. Hidden views are skipped together with their children.
 */
package com.midara.arkami;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: Android's part under Robolectric. It launches the app through the
 * manifest's launcher intent, lets LoadData finish and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);

        PausedExecutorService background = new PausedExecutorService();
        // Set before setup, so background work started during launch waits until runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        background.runAll();
        // Runs only what is already due on the main looper; the clock is not advanced.
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("== " + launcher.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), "  ");
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog up: " + shadowOf(dialog).getTitle());
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // A hidden view's children are never shown either, so the whole subtree is skipped.
        if (!view.isShown()) return;
        // Buttons are TextViews too, so they print with their label and a disabled mark.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText()
                    + "\"" + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            // The indent is passed unchanged, so the output is a flat list in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
