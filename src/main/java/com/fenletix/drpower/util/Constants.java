/*
 * Holds app-wide static values: server URLs all built from one base address, three permission
 * flags, and three seven-entry arrays kept in the same order for the idle-load display.
 */
package com.fenletix.drpower.util;

import com.fenletix.drpower.R;

public class Constants {

    /**
     * The base address comes from the JVM property drpower.server when it is set, else the local
     * default, and each URL below is concatenated from it when the class loads.
     */
    private static final String SERVER = System.getProperty("drpower.server", "http://127.0.0.1:8080");

    public static String BASE_URL = SERVER + "/api/";
    /**
     * Same value as BASE_URL; the sandbox variants insert /sandbox before the path.
     */
    public static String BASE_URL_RYPL = SERVER + "/api/";
    public static String BASE_URL_SANDBOX = SERVER + "/sandbox/api/";
    public static String BASE_URL_WEB = SERVER + "/web/";
    public static String BASE_URL_WEB_RYPL = SERVER + "/web/";
    public static String BASE_URL_WEB_SANDBOX = SERVER + "/sandbox/web/";
    public static String IMAGE_URL = SERVER + "/images/";
    public static String UTILITY_URL = SERVER + "/utility/";

    /**
     * Static flags that start false; nothing in this class sets them.
     */
    public static boolean bPermissonCamara;
    public static boolean bPermissonReadEX;
    public static boolean bPermissonWritteEx;

    // idle-load watt thresholds (ascending) with the picture and text of each range
    public static int[] wattsListArray = {0, 100, 200, 400, 800, 1500, 3000};

    /**
     * Entry i goes with wattsListArray[i] and wattsDescriptionArray[i], so all three arrays must
     * keep the same length and order.
     */
    public static int[] wattsImageArray = {R.drawable.watts_range_1, R.drawable.watts_range_2,
            R.drawable.watts_range_3, R.drawable.watts_range_4, R.drawable.watts_range_5,
            R.drawable.watts_range_6, R.drawable.watts_range_7};

    public static String[] wattsDescriptionArray = {
            "Your home's idle load is very low. Well done!",
            "Your home's idle load is low.",
            "Your home's idle load is about average.",
            "Your home's idle load is above average.",
            "Your home's idle load is high.",
            "Your home's idle load is very high.",
            "Your home's idle load is extremely high."};
}
