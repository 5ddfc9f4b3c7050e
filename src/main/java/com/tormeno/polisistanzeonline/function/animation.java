/*
 * Makes a RelativeLayout blink by fading alpha from 0 to 1 in 50 ms and back, after a 20 ms
 * offset, repeating with no end until the animation is cleared.
 */
package com.tormeno.polisistanzeonline.function;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class animation {

    public static void blinkLinearLayout(RelativeLayout linear) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        linear.startAnimation(animation);
    }
}
