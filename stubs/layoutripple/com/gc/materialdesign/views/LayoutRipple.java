/*
 * Stand-in for com.gc.materialdesign.views.LayoutRipple (the MaterialDesign view library, which no
 * package registry serves): a plain RelativeLayout that takes clicks. The ripple's speed is kept
 * but no ripple is drawn.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {

    private float rippleSpeed;

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }
}
