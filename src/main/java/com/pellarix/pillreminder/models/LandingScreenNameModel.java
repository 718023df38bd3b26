/*
 * Groups the ReminderDetailModel entries that share one reminder id, with a show flag that starts
 * true and a count of its entries.
 */
package com.pellarix.pillreminder.models;

import java.util.ArrayList;

public class LandingScreenNameModel {

    private long reminderId;
    private ArrayList<ReminderDetailModel> reminderDetailModelArrayList = new ArrayList<>();
    private boolean show = true;


    public ArrayList<ReminderDetailModel> getReminderDetailModelArrayList() {
        return reminderDetailModelArrayList;
    }

    public void setReminderDetailModelArrayList(ArrayList<ReminderDetailModel> reminderDetailModelArrayList) {
        this.reminderDetailModelArrayList = reminderDetailModelArrayList;
    }

    public long getReminderId() {
        return reminderId;
    }

    public void setReminderId(long reminderId) {
        this.reminderId = reminderId;
    }

    /**
     * Counts the live detail list, so additions made through the getter are included; it is 0 when
     * the list is empty.
     */
    public int getSize() {
        return reminderDetailModelArrayList.size();
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
