/*
 * Home activity that starts NabuService, lists every installed application through CustomAdapter,
 * and shows an authenticate button that calls NabuService.authorizeSDK. The button is hidden
 * unless the companion utility package resolves to a launchable activity, which is the same test
 * the service applies before it authorizes on its own. The activity also publishes an
 * AppWidgetManager, an AppWidgetHost and the application context through static fields that other
 * classes can read.
 */
package io.lansavik.razerhome;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextClock;

import io.lansavik.razerhome.Nabu.NabuService;
import io.lansavik.razerhome.customAdapters.CustomAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeView extends FragmentActivity {
    static final int NUM_ITEMS = 5;
    static final int APPWIDGET_HOST_ID = 1024;
    View line;
    LinearLayout ll;
    int currentPos;
    ArrayList<Integer> buttonPositions = new ArrayList<>();
    private ImageButton menuButton;
    private ImageButton searchButton;
    private TextClock clockButton;
    public static Context mContext;
    public static ImageButton appsButton, nabuButton;
    ViewPager mPager;
    public static PackageInformation pi;
    public static AppWidgetManager mAppWidgetManager;
    public static AppWidgetHost mAppWidgetHost;
    private ImageView loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(this, NabuService.class));

        setContentView(R.layout.fragment_home);
        Button b = findViewById(R.id.authenticate);
        b.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // authorizeSDK reads NabuService's static nabuSDK and thisContext, which exist
                // only after the service started above has run its onCreate.
                NabuService.authorizeSDK();
            }
        });
        if(!isPackageInstalled(HomeView.this,"com.razerzone.android.nabuutilitylite")){
            // INVISIBLE keeps the button's layout space, so the surrounding views do not shift.
            b.setVisibility(View.INVISIBLE);
        }
        ListView apps = findViewById(R.id.apps);
        apps.setAdapter(new CustomAdapter(this,
                getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)));
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        // A fixed host id, so widgets bound in an earlier task stay with this host.
        mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        // Stores the application context rather than the activity, so the static field does not
        // keep this activity alive after it is destroyed.
        mContext = getApplicationContext();
    }

    /**
     * True only when the package has a launch intent and at least one activity answers it under
     * MATCH_DEFAULT_ONLY. A package installed without a launcher activity counts as not installed.
     */
    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        PackageManager pm = ctx.getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage(pkgName);
        if (null != appStartIntent) {
            List<ResolveInfo> activities = pm.queryIntentActivities(appStartIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size() > 0) {
                return true;
            }
        }
        return false;
    }
}
