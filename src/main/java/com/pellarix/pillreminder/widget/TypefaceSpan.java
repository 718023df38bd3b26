package com.pellarix.pillreminder.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;

/**
 * Draws its text in a font file from the app's assets, e.g. "bariol_regular.otf". Each file is
 * loaded once.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final HashMap<String, Typeface> sTypefaceCache = new HashMap<>();

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String fontFileInAssets) {
        synchronized (sTypefaceCache) {
            Typeface typeface = sTypefaceCache.get(fontFileInAssets);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontFileInAssets);
                sTypefaceCache.put(fontFileInAssets, typeface);
            }
            mTypeface = typeface;
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
        // subpixel positioning keeps the custom face from being drawn blurry
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
    }
}
