package com.velveto.projects.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * A custom font caching implementation. This is useful for views
 */
public class FontCache {

    /**
     * Keyed by asset path. Entries are never removed, so each font file is read from assets at
     * most once per successful load for the life of the process.
     */
    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    /**
     * Cache the font if not being cached and return the cached font.
     *
     * @param fontPath String name of the font in assets
     * @param context  Context caller context. used to get the AssetManager
     * @return {@link Typeface} object with the given font name. Null if the font is not found.
     */
    public static Typeface getTypeface(String fontPath, Context context) {

        Typeface typeface = fontCache.get(fontPath);
        if (typeface == null) {
            try {
                // Any failure while loading returns null and caches nothing, so a later call with
                // the same path tries again.
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(fontPath, typeface);
        }

        return typeface;
    }
}
