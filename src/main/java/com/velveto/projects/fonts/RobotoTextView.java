package com.velveto.projects.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom implementation class for displaying the TextView with the {@link FontCache}.
 * Support for Programmatic instantiation and inflation from xml.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        // Every constructor applies the custom font after super, so text views made in code and
        // from XML match. Code-created views pass null attrs.
        CustomFontUtils.applyCustomFont(this, context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }
}
