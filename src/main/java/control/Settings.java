/*
 * Reads and writes two display flags in the app's private "settings" SharedPreferences file, so a
 * value stored through a setter is what later readers of that file see.
 */
package control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's display choices, kept in the app's SharedPreferences.
 */
public class Settings {
    private static final String DARK_STYLE = "checkbox_style_dark";
    private static final String SHOW_EXIF = "show_exif_details";
    private final SharedPreferences preferences;

    public Settings(final Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isDarkStyle() {
        // Dark style stays off until it is stored.
        return preferences.getBoolean(DARK_STYLE, false);
    }

    public void setDarkStyle(final boolean isDark) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putBoolean(DARK_STYLE, isDark).apply();
    }

    public boolean isExifShown() {
        // EXIF details show until they are turned off, hence the default of true.
        return preferences.getBoolean(SHOW_EXIF, true);
    }

    public void setShowExif(final boolean isShown) {
        preferences.edit().putBoolean(SHOW_EXIF, isShown).apply();
    }
}
