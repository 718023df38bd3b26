package com.pellarix.pillreminder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pellarix.pillreminder.BaseApplication;

/**
 * A TextView in the app's regular font; screens change the face where they need another.
 */
public class TextViewFont extends TextView {

    public TextViewFont(Context context) {
        this(context, null);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(BaseApplication.getInstance().getTypefaceRobotoRegular(), getTypeface() == null ? 0 : getTypeface().getStyle());
        }
    }
}
