/*
 * Integer codes for a medicine dose's status: unknown, missed, taken.
 */
package com.pellarix.pillreminder.utils;

public class MedicineStatus {

    public static final int UNKNOWN = 1;

    public static final int MISSED = 2;

    public static final int TAKEN = 3;
}
