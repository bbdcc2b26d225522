package com.zallavo.protect.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.zallavo.protect.utils.logging.Ln;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Makes the font shipped in assets the app's default typeface: text with no typeface of its own
 * and the sans-serif, serif and monospace families all draw with it.
 */
public final class FontsOverride {

    public static final String FONT_ASSET = "fonts/DejaVuSans.ttf";

    private FontsOverride() {
    }

    @SuppressWarnings("unchecked")
    public static void with(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
        try {
            java.lang.reflect.Field mapField = Typeface.class.getDeclaredField("sSystemFontMap");
            mapField.setAccessible(true);
            Map<String, Typeface> families = (Map<String, Typeface>) mapField.get(null);
            families.put("sans-serif", font);
            families.put("serif", font);
            families.put("monospace", font);
            Method setDefault = Typeface.class.getDeclaredMethod("setDefault", Typeface.class);
            setDefault.setAccessible(true);
            setDefault.invoke(null, font);
        } catch (Exception e) {
            Ln.e(e);
        }
    }
}
