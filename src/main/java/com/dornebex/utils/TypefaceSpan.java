package com.dornebex.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span which changes the default font to any given typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan
{
    /** The typeface applied by this span. */
    private Typeface typeface;

    /**
     * Creates a span applying the given {@link Typeface}.
     */
    public TypefaceSpan(Typeface typeface)
    {
        this.typeface = typeface;
    }

    /**
     * Measuring and drawing must apply the same typeface and flags, or text is measured at
     * different widths than it is drawn.
     */
    @Override
    public void updateMeasureState(TextPaint p)
    {
        p.setTypeface(typeface);

        // The flag is ORed in, so flags already on the paint, such as anti-aliasing, are kept.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
