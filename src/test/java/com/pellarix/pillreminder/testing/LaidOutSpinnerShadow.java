package com.pellarix.pillreminder.testing;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's own AbsSpinner shadow calls onItemSelected inside every setSelection(int), with
 * no item view, before the spinner has laid one out. Android reports a new selection after the
 * next layout, with the selected view in place, which the app's listeners rely on. This shadow
 * (registered in robolectric.properties) leaves setSelection to Android.
 */
@Implements(AbsSpinner.class)
public class LaidOutSpinnerShadow extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
