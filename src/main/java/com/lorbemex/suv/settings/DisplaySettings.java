/*
 * Reads the display mode from the default SharedPreferences on every call, so a changed preference
 * takes effect at the next read; a missing key gives 0.
 */
package com.lorbemex.suv.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Display settings kept in the app's default SharedPreferences.
 */
public final class DisplaySettings
{
    /**
     * 0 keeps the picture's own size; 1 stretches it to the window.
     */
    public static final String KEY_DISPLAY_MODE = "display_mode";
    private Context context;

    public DisplaySettings(Context context)
    {
        this.context = context;
    }

    public int getDisplayMode()
    {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getInt(KEY_DISPLAY_MODE, 0);
    }
}
