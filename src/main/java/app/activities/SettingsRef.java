/*
 * Pairs an ActivitySettings instance with an int type code; both are fixed at construction.
 */
package app.activities;

import com.teltavik.astro.sun_moon.ActivitySettings;

public final class SettingsRef
{
    public final int type;
    public final ActivitySettings settings;

    public SettingsRef (ActivitySettings pSettings, int pType)
    {
        super ();

        type = pType;
        settings = pSettings;
    }
}
