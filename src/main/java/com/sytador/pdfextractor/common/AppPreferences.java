package com.sytador.pdfextractor.common;

import com.sytador.updatefx.UpdateFX;

import java.util.prefs.Preferences;

/**
 * The program's preferences and update checker
 */
public class AppPreferences
{
    /**
     * A node in the current user's tree that every run shares; the tests clear it so defaults such
     * as checkUpdates apply.
     */
    public static final Preferences prefs = Preferences.userRoot().node("com/sytador/pdfextractor");

    /**
     * The preset destination folder until the user chooses one.
     */
    public static final String DESTINATION_PATH_DEF = System.getProperty("user.home");

    /**
     * Knows the version the runnable jar carries; the feed's address can be set with the system
     * property pdfextractor.updates.
     */
    public static final UpdateFX updatefx = new UpdateFX(
            AppPreferences.class.getPackage().getImplementationVersion(),
            System.getProperty("pdfextractor.updates", "https://updates.example/pdfextractor/latest"));
}
