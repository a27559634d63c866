package com.belleria.alrmchck.Utilsx;

/**
 * These static values live as long as the app process.
 */
public class Utils {
    // Which settings dialog to show: 1 volume, 2 repeat, 3 snooze, 4 screen status, 5 silent mode,
    // 6 vibrate, 7 notify, 8 alarm on call
    public static int from_module;
    // 1 while the settings screen is in front, 0 otherwise
    public static int from_activity_service;
    public static boolean adsdShown;
}
