package io.lansavik.razerhome.Animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class Animations {

    /**
     * Pulses the view about its centre: scales to endScale, then back to startScale.
     */
    public static void scaleView(View v, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(
                startScale, endScale, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        // 100 ms each way. One reversed repeat makes 200 ms in total.
        anim.setDuration(100);
        anim.setZAdjustment(Animation.ZORDER_TOP);
        // REVERSE with a repeat count of 1 plays forward once, then backward once.
        anim.setRepeatMode(Animation.REVERSE);  //Repeatmode for Animation
        anim.setRepeatCount(1);

        // The scale is not kept afterwards, so the view ends at its laid-out size.
        anim.setFillAfter(false);
        v.startAnimation(anim);
    }
}
