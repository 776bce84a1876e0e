/*
 * Checks how the widget provider handles broadcasts: the standard update leaves the steps text
 * empty, and only the custom update_widget action writes its fixed text.
 */
package io.lansavik.razerhome;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.WidgetShadow.class)
public class RazerTest extends TestSupport {
    @Test
    public void updateWidgetSetsStepsAndOtherActionsAreIgnored() {
        // placeWidget relies on the WidgetShadow named in @Config above for updates by component
        // to reach this view.
        View widget = placeWidget();
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertEquals("", text(widget, R.id.stepsText));
        broadcast(new Intent("update_widget"));
        assertEquals("My updated text", text(widget, R.id.stepsText));
    }
}
