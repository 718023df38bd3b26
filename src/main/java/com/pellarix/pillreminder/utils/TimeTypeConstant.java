/*
 * Integer codes for the time of day and for duration units.
 */
package com.pellarix.pillreminder.utils;

public class TimeTypeConstant {

    public static final int MORNING = 1;

    public static final int AFTERNOON = 2;

    public static final int EVENING = 3;

    public static final int NIGHT = 4;

    /**
     * Unit codes reuse 1–4, so context decides which group a value belongs to.
     */
    public static final int HOURS = 1;

    public static final int DAYS = 2;

    public static final int WEEKS = 3;

    public static final int MONTHS = 4;
}
