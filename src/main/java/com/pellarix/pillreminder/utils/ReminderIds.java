/*
 * Supplies Android view resource ids for twelve reminder slots as three parallel arrays: time
 * text, image and container layout. Index i in each array refers to the views of reminder i+1, so
 * a caller can loop over one index to reach all three views of the same reminder. The arrays must
 * stay the same length and order for that pairing to hold.
 */
package com.pellarix.pillreminder.utils;

import com.pellarix.pillreminder.R;

public class ReminderIds {

    /**
     * Builds the ids of the reminder time text views, in slot order from reminder 1 to reminder
     * 12.
     */
    public static int[] initReminderTextIds() {
        int[] textReminderIds = new int[]{
                R.id.txt_reminder1_time,
                R.id.txt_reminder2_time,
                R.id.txt_reminder3_time,
                R.id.txt_reminder4_time,
                R.id.txt_reminder5_time,
                R.id.txt_reminder6_time,
                R.id.txt_reminder7_time,
                R.id.txt_reminder8_time,
                R.id.txt_reminder9_time,
                R.id.txt_reminder10_time,
                R.id.txt_reminder11_time,
                R.id.txt_reminder12_time
        };
        // A new array is created on each call, so a caller can change its copy without affecting
        // other callers.
        return textReminderIds;
    }

    /**
     * Builds the reminder image view ids, aligned index for index with the time text array.
     */
    public static int[] initReminderImageIds() {
        int[] imageReminderIds = new int[]{
                R.id.img_reminder1,
                R.id.img_reminder2,
                R.id.img_reminder3,
                R.id.img_reminder4,
                R.id.img_reminder5,
                R.id.img_reminder6,
                R.id.img_reminder7,
                R.id.img_reminder8,
                R.id.img_reminder9,
                R.id.img_reminder10,
                R.id.img_reminder11,
                R.id.img_reminder12
        };
        return imageReminderIds;
    }

    /**
     * Builds the ids of the layouts that contain each reminder, also aligned with the other two
     * arrays.
     */
    public static int[] initRelativeReminderIds() {
        int[] relativeRemindersIds = new int[]{
                R.id.rel_reminder1,
                R.id.rel_reminder2,
                R.id.rel_reminder3,
                R.id.rel_reminder4,
                R.id.rel_reminder5,
                R.id.rel_reminder6,
                R.id.rel_reminder7,
                R.id.rel_reminder8,
                R.id.rel_reminder9,
                R.id.rel_reminder10,
                R.id.rel_reminder11,
                R.id.rel_reminder12
        };
        return relativeRemindersIds;
    }
}
