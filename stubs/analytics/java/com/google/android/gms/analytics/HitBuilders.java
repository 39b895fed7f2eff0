/*
 * A plain stand-in for Google Analytics (com.google.android.gms.analytics), which can't be had
 * here. It holds only the members this app calls and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public ScreenViewBuilder() {
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
