/*
 * Boots the app as a device would, without naming its classes. It resolves the launcher activity
 * through the package manager, builds it, then creates whichever service that activity started.
 * After running pending main-thread work, it prints each visible view that has an app resource id,
 * with its text if it is a TextView.
 */
package io.lansavik.razerhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=Start`. It launches the
 * manifest's launcher activity, creates the service that it started, and prints what the home
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest must declare a launcher activity; otherwise launch is null and the next
        // line fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Robolectric records started services without running them, so the service is created
        // here. This fails if the activity started none.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(
                Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                .create();
        shadowOf(home.getMainLooper()).idle();
        print(home.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) {
            return;
        }
        // Ids whose top byte is 0x7f belong to the app's own resources, so framework views such as
        // the decor's are not printed.
        if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
            String text = v instanceof TextView ? ": " + ((TextView) v).getText() : "";
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
