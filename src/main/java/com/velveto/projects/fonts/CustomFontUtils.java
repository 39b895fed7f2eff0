package com.velveto.projects.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Applies the app font (asset fonts/Roboto-Regular.ttf, through {@link FontCache}) to the Roboto
 * views. No XML attribute is read, so attrs may be null.
 */
public class CustomFontUtils {

    private static final String FONT_PATH = "fonts/Roboto-Regular.ttf";

    public static void applyCustomFont(TextView textView, Context context, AttributeSet attrs) {
        Typeface typeface = FontCache.getTypeface(FONT_PATH, context);
        // When the font can't be loaded the view keeps its default typeface.
        if (typeface != null) {
            // The style set in XML (e.g. bold) is kept.
            Typeface current = textView.getTypeface();
            textView.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }
}
