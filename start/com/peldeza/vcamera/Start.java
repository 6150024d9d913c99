/*
 * Prints the launch screen as text instead of asserting anything. main runs this class's single
 * test through JUnitCore and maps any failure to exit status 1 after printing its trace. The test
 * resolves the launcher activity from the package manager and builds it through its full lifecycle
 * with the window focus. It then runs pending main-looper work and walks each view tree depth
 * first, the activity's first and then each dialog still showing.
 */
package com.peldeza.vcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric, the app's host here, launches the manifest's launcher activity, gives it
 * the window focus and prints each visible view of its screen and dialogs (id name and text).
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // There is only one test, so at most one failure is printed before exiting with 1.
        for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true).get();
        // Runs posted work, so dialogs shown from posted tasks are showing before printing starts.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + app.getString(R.string.app_name) + ": " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        // The shown-dialog list also keeps dismissed dialogs; isShowing filters those out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id have a non-positive id, so no resource name is looked up for them.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        // A view with neither an id name nor text prints no line, but its children are still
        // walked one level deeper, for example "    TextView textViewname: PC".
        if (!id.isEmpty() || text.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + (text.length() > 0 ? ": " + text : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order, each indented two more spaces than their parent.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
