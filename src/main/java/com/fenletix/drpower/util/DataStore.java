/*
 * Process-wide mutable state shared through static fields: the inventory, three device lists,
 * progress percentages with previous values, UI flags and a measurement device. Fields are public
 * or reached through plain static getters and setters, so any class can read or replace them, with
 * no synchronization between threads.
 */
package com.fenletix.drpower.util;

import com.fenletix.drpower.model.Device;
import com.fenletix.drpower.model.InventoryQ;
import com.fenletix.drpower.model.MeasureDevice;

import java.util.ArrayList;
import java.util.List;

public class DataStore {

    public static InventoryQ inventoryQ;
    // cards not answered yet, owned devices (power hogs), and cards put off for later
    public static List<Device> currentList = new ArrayList<>();
    /**
     * The lists are created once at class load; callers change them in place, and since the fields
     * are not final a reassignment leaves older references pointing at the old list.
     */
    public static List<Device> rightSelectedList = new ArrayList<>();
    public static List<Device> askLaterList = new ArrayList<>();

    /**
     * The Previous fields are separate values that nothing here updates; callers must copy the
     * current percentages into them themselves.
     */
    public static int percentIdentified;
    public static int percentEstimated;
    public static int percentIdentifiedPrevious;
    public static int percentEstimatedPrevious;

    public static boolean descriptionShown;
    public static boolean isChatFragmentVisble;
    public static String imagePrevious;
    public static MeasureDevice measureDevice;

    /**
     * These four are reachable only through the accessors below; currentpostion and isveticalstop
     * have setters but no getters, so no other class can read them back.
     */
    private static String jsobject;
    private static int slidingadaptercount;
    private static int currentpostion;
    private static boolean isveticalstop;

    /**
     * Returns the last string given to setJsobject, or null if it was never set.
     */
    public static String getJsobject() {
        return jsobject;
    }

    public static void setJsobject(String jsobject) {
        DataStore.jsobject = jsobject;
    }

    public static int getPercentIdentified() {
        return percentIdentified;
    }

    public static void setPercentIdentified(int percentIdentified) {
        DataStore.percentIdentified = percentIdentified;
    }

    public static int getPercentEstimated() {
        return percentEstimated;
    }

    public static void setPercentEstimated(int percentEstimated) {
        DataStore.percentEstimated = percentEstimated;
    }

    public static int getSlidingadaptercount() {
        return slidingadaptercount;
    }

    public static void setSlidingadaptercount(int slidingadaptercount) {
        DataStore.slidingadaptercount = slidingadaptercount;
    }

    public static void setCurrentpostion(int currentpostion) {
        DataStore.currentpostion = currentpostion;
    }

    public static void setIsveticalstop(boolean isveticalstop) {
        DataStore.isveticalstop = isveticalstop;
    }
}
