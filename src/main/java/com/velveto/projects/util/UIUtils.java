package com.velveto.projects.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers and the focus chain of the four one-digit OTP boxes.
 */
public class UIUtils {

    public static void hideSoftKeyboard(Activity activity) {
        // With nothing focused, the window's own token is used.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A digit typed in a box moves the focus to the next box; DEL on an empty box moves it back to
     * the previous one. RobotoEditText sends a soft-keyboard backspace as DEL key events.
     */
    public void setEditTextFocus(EditText edtPin1, EditText edtPin2, EditText edtPin3, EditText edtPin4) {
        EditText[] pins = {edtPin1, edtPin2, edtPin3, edtPin4};
        for (int i = 0; i < pins.length; i++) {
            final EditText current = pins[i];
            final EditText previous = i > 0 ? pins[i - 1] : null;
            final EditText next = i < pins.length - 1 ? pins[i + 1] : null;

            current.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1 && next != null) {
                        next.requestFocus();
                    }
                }
            });

            current.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && current.getText().length() == 0 && previous != null) {
                        previous.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
