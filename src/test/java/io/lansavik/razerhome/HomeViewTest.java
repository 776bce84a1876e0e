/*
 * Drives the home activity under Robolectric and checks what it shows and does: the authenticate
 * button and its sign-in, the fitness page fed by live broadcasts, the app list's launches and
 * refresh, the header font, and the rule that only a launcher activity makes a package count as
 * installed. Each test builds a fresh activity with launch(). The account, installed apps and
 * service come from TestSupport, whose @After clears NabuService's static state.
 */
package io.lansavik.razerhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.lansavik.razerhome.Nabu.NabuService;
import io.lansavik.razerhome.customAdapters.CustomAdapter;
import io.lansavik.razerhome.fragments.NabuScreen;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest extends TestSupport {

    /**
     * setup() runs create, start and resume, so views and fragments exist before a test reads
     * them.
     */
    private HomeView launch() {
        return Robolectric.buildActivity(HomeView.class).setup().get();
    }

    /** Installs the utility app and starts the service, which connects the listed band. */
    private void connectBand() throws Exception {
        install(UTILITY, "Utility", true);
        writeNabuJson(ONE_BAND);
        startService();
        // Runs main-looper tasks due within the next second, so work posted with a delay of up to
        // a second is done before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void homeScreenShowsTheButtonOnlyWithTheUtilityApp() throws Exception {
        HomeView home = launch();
        // With no utility app installed, the button is hidden as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.authenticate).getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.nabu) instanceof NabuScreen);
        assertTrue(((ListView) home.findViewById(R.id.apps)).getAdapter() instanceof CustomAdapter);

        install(UTILITY, "Utility", true);
        // A second activity is built after the install, and the checks below read its button, not
        // the first one's.
        home = launch();
        // The service starts before nabu.json exists, which leaves razerOpenId null, as
        // NabuServiceTest's sign-in test shows. The u1 checked after the click must therefore come
        // from the sign-in that the button runs.
        startService();
        writeNabuJson(ONE_BAND);
        assertEquals(View.VISIBLE, home.findViewById(R.id.authenticate).getVisibility());
        home.findViewById(R.id.authenticate).performClick();
        assertEquals("u1", NabuService.razerOpenId);
    }

    @Test
    public void fitnessPageShowsLiveDataOnceConnected() throws Exception {
        launch();
        // Before any band is connected, a live broadcast leaves the steps field empty.
        live(LIVE);
        assertEquals("", NabuScreen.steps.getText().toString());

        connectBand();
        live(LIVE);
        // LIVE carries 1200 steps, 85 calories and 1609.344 m. That distance is one mile, shown as
        // 1.0, and the progress bar takes the step count itself, 1200.
        assertEquals("1200", NabuScreen.steps.getText().toString());
        assertEquals("85", NabuScreen.kcal.getText().toString());
        assertEquals("1.0", NabuScreen.miles.getText().toString());
        // The pattern checks only the form of the time, two digits each for hours, minutes and
        // seconds, not its value.
        assertTrue(NabuScreen.lastUpdated.getText().toString().matches("Last updated: \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1200, NabuScreen.progress.getProgress());
    }

    @Test
    public void fitnessPageFeedFollowsItsView() throws Exception {
        // Takes an activity all the way to destroy, so NabuScreen's static views belong to a dead
        // page. The assertion below shows a later broadcast does not write into them.
        Robolectric.buildActivity(HomeView.class).setup().pause().stop().destroy();
        connectBand();
        live(LIVE);
        assertEquals("", NabuScreen.steps.getText().toString());

        // Once a live activity exists, the same broadcast reaches its steps view, so the feed
        // follows whichever page is current.
        launch();
        live(LIVE);
        assertEquals("1200", NabuScreen.steps.getText().toString());
    }

    @Test
    public void appListLaunchesAppsAndTakesNewResults() throws Exception {
        // Notes gets a launcher activity; Plugin gets only a plain one.
        install("com.example.notes", "Notes", true);
        install("com.example.plugin", "Plugin", false);
        ListView apps = (ListView) launch().findViewById(R.id.apps);
        CustomAdapter adapter = (CustomAdapter) apps.getAdapter();

        row(adapter, apps, "Notes").performClick();
        assertEquals("com.example.notes",
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Plugin has no launcher activity, so clicking its row starts nothing.
        row(adapter, apps, "Plugin").performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        ApplicationInfo only = app.getPackageManager().getApplicationInfo("com.example.plugin", 0);
        // updateResults replaces the adapter's list rather than adding to it: one entry in gives a
        // count of one.
        adapter.updateResults(Collections.singletonList(only));
        assertEquals(1, adapter.getCount());
        // row throws when the label is absent, so reaching this line already shows the Plugin row
        // exists.
        assertNotNull(row(adapter, apps, "Plugin"));
    }

    /**
     * Builds each row anew with a null convertView and returns the first whose textView1 shows
     * label. It fails the test with an AssertionError when no row does.
     */
    private static View row(CustomAdapter adapter, ListView parent, String label) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            if (text(row, R.id.textView1).equals(label)) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void fontControlsUseTheHeaderFont() {
        HomeView home = launch();
        // The content frame holds the activity's layout as child 0, and the check takes that
        // layout's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        for (View v : new View[] {root.getChildAt(0), home.findViewById(R.id.authenticate), NabuScreen.steps}) {
            // Robolectric's legacy typeface shadow keeps a description of the source a Typeface
            // came from, so the family name is the font file's name.
            ShadowLegacyTypeface font = Shadow.extract(((TextView) v).getTypeface());
            assertEquals("razer_header_regular.ttf", font.getFontDescription().getFamilyName());
        }
    }

    @Test
    public void packageWithoutLauncherActivityIsNotInstalled() throws Exception {
        install(UTILITY, "Utility", false);
        // With only a plain activity, both HomeView and NabuService report the package as not
        // installed.
        assertFalse(HomeView.isPackageInstalled(app, UTILITY));
        assertFalse(NabuService.isPackageInstalled(app, UTILITY));
    }
}
