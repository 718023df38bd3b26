/*
 * Integer codes for medicine forms, compared as plain ints rather than an enum.
 */
package com.pellarix.pillreminder.utils;

public class MedicineType {

    public static final int TABLET = 1;

    /**
     * Codes are not unique: SERVER and CAPSULE are both 2, and LOCAL equals TABLET at 1, so an int
     * comparison cannot tell these apart.
     */
    public static final int SERVER = 2;

    public static final int CAPSULE = 2;

    public static final int SYRUP = 3;

    /**
     * Numbers do not follow declaration order; INJECTION is 4 and DROP is 5.
     */
    public static final int DROP = 5;

    public static final int INJECTION = 4;

    public static final int LOTION = 6;

    public static final int GEL = 7;

    public static final int SPRAY = 8;

    public static final int CREAM = 9;

    public static final int POWDER = 10;

    public static final int INFUSION = 11;

    public static final int SOLUTION = 12;

    public static final int INHALER = 13;

    public static final int SUPPOSITORIES = 14;

    public static final int IMPLANTS_OR_PATCHES = 15;

    public static final int BUCCAL = 16;

    public static final int SUSPENSION = 17;

    public static final int LOCAL = 1;
}
