/*
 * Refreshes the home-screen widget when it receives a broadcast whose action is "update_widget",
 * writing fixed text into the steps field of the widget_main layout.
 */
package io.lansavik.razerhome.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import io.lansavik.razerhome.R;

/**
 * Implementation of App Widget functionality.
 */
public class Razer extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("update_widget")) {
            RemoteViews updateWidget = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            updateWidget.setTextViewText(R.id.stepsText, "My updated text");
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Targets the provider class rather than a single widget id, so the update reaches
            // every placed instance of this widget at once.
            ComponentName cn = new ComponentName(context, Razer.class);
            manager.updateAppWidget(cn, updateWidget);
        }
    }
}
