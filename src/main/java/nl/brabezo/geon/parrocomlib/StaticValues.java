/*
 * Keeps one application Context in a static field and uses it to load typefaces from assets and to
 * pick avatar colours for names. setContext must run before getComingSoonFont, getSymbolFont or
 * getTextIndexColor, because these read parroContext without a null check. getParroFont is the
 * only one that falls back to the default typeface. Each font getter holds its own lock object
 * while loading, and the colour table is filled once under colorMapLock.
 */
package nl.brabezo.geon.parrocomlib;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class StaticValues {
    /**
     * Set only by setContext and read by every font and colour method below.
     */
    private static Context parroContext;

    private static Typeface ssParroComingFont;
    private static Typeface ssParroFont;

    private static Typeface ssSymbolFont;

    public static void setContext(Context context) {
        StaticValues.parroContext = context;
    }

    private static final Object fontLock = new Object();
    private static final Object charFontLock = new Object();
    private static final Object parroFontLock = new Object();
    private static final Object colorMapLock = new Object();

    /**
     * Maps keys 0 to 14 to resolved colour ints; it stays empty until the first getTextIndexColor
     * call fills it.
     */
    private static Map<Integer, Integer> colorMap = new HashMap<>();

    public static Typeface getComingSoonFont() {
        synchronized (StaticValues.fontLock) {
            // A fresh Typeface is read from the asset file on every call and replaces the static
            // field.
            ssParroComingFont = Typeface.createFromAsset(parroContext.getAssets(), "fonts/coming-soon.ttf");
        }
        return ssParroComingFont;
    }

    public static Typeface getSymbolFont() {
        synchronized (StaticValues.charFontLock) {
            ssSymbolFont = Typeface.createFromAsset(parroContext.getAssets(), "fonts/ios-32-characters.ttf");
        }
        return ssSymbolFont;
    }

    /**
     * Fills keys 0 to 14, one for each possible remainder modulo 15; several keys repeat the same
     * colour resource.
     */
    private static void createColorMap() {
        colorMap.put(0, ContextCompat.getColor(parroContext, R.color.parro_avatar_orange_dark));
        colorMap.put(1, ContextCompat.getColor(parroContext, R.color.parro_avatar_purple_dark));
        colorMap.put(2, ContextCompat.getColor(parroContext, R.color.parro_avatar_magenta_dark));
        colorMap.put(3, ContextCompat.getColor(parroContext, R.color.parro_avatar_blue_dark));
        colorMap.put(4, ContextCompat.getColor(parroContext, R.color.parro_avatar_green_dark));
        colorMap.put(5, ContextCompat.getColor(parroContext, R.color.parro_avatar_orange_dark));
        colorMap.put(6, ContextCompat.getColor(parroContext, R.color.parro_avatar_purple_dark));
        colorMap.put(7, ContextCompat.getColor(parroContext, R.color.parro_avatar_magenta_dark));
        colorMap.put(8, ContextCompat.getColor(parroContext, R.color.parro_avatar_blue_dark));
        colorMap.put(9, ContextCompat.getColor(parroContext, R.color.parro_avatar_green_normal));
        colorMap.put(10, ContextCompat.getColor(parroContext, R.color.parro_avatar_orange_normal));
        colorMap.put(11, ContextCompat.getColor(parroContext, R.color.parro_avatar_purple_normal));
        colorMap.put(12, ContextCompat.getColor(parroContext, R.color.parro_avatar_magenta_normal));
        colorMap.put(13, ContextCompat.getColor(parroContext, R.color.parro_avatar_blue_normal));
        colorMap.put(14, ContextCompat.getColor(parroContext, R.color.parro_avatar_green_dark));
    }

    public static Typeface getParroFont() {
        synchronized (parroFontLock) {
            if (parroContext == null) {
                ssParroFont = Typeface.DEFAULT; // Zonder context kan het font niet geladen worden
            } else {
                ssParroFont = Typeface.createFromAsset(parroContext.getAssets(), "fonts/parrofont.ttf");
            }
        }
        return ssParroFont;
    }

    public static int getTextIndexColor(String name) {
        String noCaseName = name.toLowerCase();

        // Precondition: name is non-empty, or charAt(0) throws. Example: "Anna" lowercases to
        // "anna", giving 97 + 97 + 4 = 198.
        int letterValue = noCaseName.charAt(0) + noCaseName.charAt(noCaseName.length() - 1) + name.length();

        synchronized (colorMapLock) {
            // The check and the fill share the lock, so two callers cannot both run
            // createColorMap.
            if (colorMap.isEmpty()) {
                createColorMap();
            }
        }

        // 198 % 15 is 3, so "Anna" gets the colour at key 3; Math.abs of a remainder modulo 15
        // always lies in 0 to 14, so every lookup finds an entry.
        return colorMap.get(Math.abs(letterValue % 15));
    }
}
