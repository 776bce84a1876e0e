/*
 * Button that applies a bundled header font from the app's assets when built from layout XML,
 * keeping the default typeface if loading fails.
 */
package io.lansavik.razerhome.customLayoutOptions;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class RazerButton extends Button {
    public RazerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "razer_header_regular.ttf");
            setTypeface(tf);
        } catch (Exception e) {
            // Font does not exist
        }

    }
}
