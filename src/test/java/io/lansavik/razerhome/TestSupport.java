/*
 * Base class for the Robolectric tests, so each test builds the same fixtures. It writes the
 * account file nabu.json, installs fake packages, sends broadcasts and runs their receivers, reads
 * the nabulistener state and places a Razer widget. NabuService keeps its sign-in and band in
 * static fields, so resetService clears them after every test. Tests that place a widget must also
 * list WidgetShadow in their @Config.
 */
package io.lansavik.razerhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import io.lansavik.razerhome.Nabu.NabuService;
import io.lansavik.razerhome.Widget.Razer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

/** What the tests share: the band's files, installed apps, a placed widget and NabuService's reset. */
public abstract class TestSupport {
    /**
     * The utility app's package; tests install it so that the service and the home screen treat
     * the band app as present.
     */
    static final String UTILITY = "com.razerzone.android.nabuutilitylite";
    /**
     * One live sample; its 1609.344 m of distance is exactly one mile.
     */
    static final String LIVE = "{\"steps\":1200,\"activeMinutes\":30,\"calories\":85,\"distance\":1609.344}";
    /**
     * An account with open id u1 and a single band.
     */
    static final String ONE_BAND = "{\"open_id\":\"u1\",\"bands\":[{\"name\":\"Band\",\"model\":\"Nabu\"}]}";

    final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric's widget manager ignores updates by component; this one applies them. */
    @Implements(AppWidgetManager.class)
    public static class WidgetShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Maps the component to its widget ids and reuses the id-based update, which
            // Robolectric does apply to the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @After
    public void resetService() {
        // These fields are static and outlive the service object, so without this one test's
        // sign-in or band would carry into the next.
        NabuService.isNabuConnected = false;
        NabuService.currentBand = null;
        NabuService.razerOpenId = null;
    }

    void writeNabuJson(String json) throws IOException {
        // Overwrites any earlier file; try-with-resources closes it, flushing the text before the
        // service reads it.
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "nabu.json"))) {
            w.write(json);
        }
    }

    /** Installs a package with the given label, with a launcher activity or with a plain one. */
    void install(String pkg, String label, boolean launcher) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        // The activity's class name is just pkg plus .Main; no class has to exist behind it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        // The activity is added in both cases and only the launcher filter differs, which is what
        // the installed checks in HomeView and NabuService tell apart.
        if (launcher) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    NabuService startService() {
        // create() runs only onCreate; the service is neither started nor bound.
        return Robolectric.buildService(NabuService.class).create().get();
    }

    void broadcast(Intent intent) {
        // Delivery is queued on the main looper; idling it runs every receiver before the test
        // checks results.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void live(String json) {
        // The payload travels as the LIVEDATA string extra, which both the service's receiver and
        // the SDK's receiver read.
        broadcast(new Intent("com.razerzone.android.nabuutility.live").putExtra("LIVEDATA", json));
    }

    /** IS_ENABLE of the last nabulistener broadcast. */
    boolean listenerEnabled() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans newest first so the last state sent wins; a missing IS_ENABLE extra reads as
        // false.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.razerzone.android.nabuutility.nabulistener".equals(sent.get(i).getAction())) {
                return sent.get(i).getBooleanExtra("IS_ENABLE", false);
            }
        }
        // If no such broadcast was sent, the test fails instead of getting a default.
        throw new AssertionError("no nabulistener broadcast");
    }

    /** Needs @Config(shadows = WidgetShadow.class). */
    View placeWidget() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget instantiates Razer with widget_main and runs its update; getViewFor returns
        // the view that later updates change.
        return manager.getViewFor(manager.createWidget(Razer.class, R.layout.widget_main));
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if
        // root has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
