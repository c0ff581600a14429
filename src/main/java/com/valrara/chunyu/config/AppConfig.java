package com.valrara.chunyu.config;

/**
 * App-wide settings. The screen size and the directories are filled by ChunyuApp at start-up.
 */
public class AppConfig {

    /** Debug-log switch. */
    public static boolean debug = false;

    /** Toggled on the diagnosis page. */
    public static boolean tracingEnabled = false;

    /** Directory of the diagnosis dumps, ending in a separator. */
    public static String logDirectory;

    /** Directory of the saved pictures, ending in a separator. */
    public static String imageDir;

    /** Screen size in px. */
    public static int screenWidth;
    public static int screenHeight;

    /** Appends " id:" and the user id to the name on the person page. */
    public static boolean showUserId = false;

    /** Turns off the position backgrounds of the setting rows. */
    public static boolean disablePreferenceBackground = false;
}
