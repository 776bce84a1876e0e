/*
 * TextView that applies the bundled header font from assets; unlike the button and clock, a font
 * loading failure escapes the constructor.
 */
package io.lansavik.razerhome.customLayoutOptions;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RazerTextView extends TextView {
    public RazerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "razer_header_regular.ttf");
        setTypeface(tf);
    }
}
