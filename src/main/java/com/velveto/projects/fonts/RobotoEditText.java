/*
 * An EditText that applies the custom font through CustomFontUtils in each constructor, so views
 * built in code and views inflated from XML get it alike. It also wraps the keyboard's input
 * connection so that a one-character backspace reaches the view as DEL key events rather than as a
 * text deletion.
 */
package com.velveto.projects.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * Custom implementation class for displaying the EditText with the {@link FontCache}.
 * Support for Programmatic instantiation and inflation from xml.
 */
public class RobotoEditText extends EditText {

    /**
     * Passes null attributes because there is no XML to read; the font is applied after super so
     * the base EditText is fully built first.
     */
    public RobotoEditText(Context context) {
        super(context);
        CustomFontUtils.applyCustomFont(this, context, null);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        // The wrapper sits around whatever connection the base class returns; passing mutable as
        // true lets the wrapped target be replaced later through setTarget.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        return new ZanyInputConnection(inputConnection, true);
    }

    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A single-character backspace is sent as DEL key down/up events instead
            if (beforeLength == 1 && afterLength == 0) {
                // Because && stops at the first false, the UP event is sent only if the DOWN event
                // was accepted, and the result is true only when both were.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
