package com.velveto.projects.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Custom implementation class for displaying the Button with the {@link FontCache}.
 * Support for Programmatic instantiation and inflation from xml.
 */
public class RobotoButton extends Button {

    public RobotoButton(Context context) {
        super(context);
        // Every constructor applies the custom font after super, so buttons made in code and from
        // XML match. Code-created buttons pass null attrs.
        CustomFontUtils.applyCustomFont(this, context, null);
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public RobotoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }
}
