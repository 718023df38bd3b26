/*
 * Represents one day in the landing screen's paged list: a "dd-MM-yyyy" date string, the reminder
 * ids and name models for that day, and an enable flag that starts true. ReminderFragment picks an
 * instance by page index and reads its date for the header and the "today" check. compareTo orders
 * days by calendar date, so sorting the list puts the pages in date order.
 */
package com.pellarix.pillreminder.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LandingScreenDateModel implements Comparable<LandingScreenDateModel> {

    private String date = null;

    /**
     * Both lists start empty, and their getters return the live lists; the setters swap in the
     * given reference.
     */
    private ArrayList<Long> remindersId = new ArrayList<>();

    private ArrayList<LandingScreenNameModel> landingScreenNameModelArrayList = new ArrayList<>();

    private boolean enable = true;

    public LandingScreenDateModel(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<LandingScreenNameModel> getLandingScreenNameModelArrayList() {
        return landingScreenNameModelArrayList;
    }

    public void setLandingScreenNameModelArrayList(ArrayList<LandingScreenNameModel> landingScreenNameModelArrayList) {
        this.landingScreenNameModelArrayList = landingScreenNameModelArrayList;
    }

    public ArrayList<Long> getRemindersId() {
        return remindersId;
    }

    public void setRemindersId(ArrayList<Long> remindersId) {
        this.remindersId = remindersId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Same parse as DateModel: an earlier date gives -1, a later one 1, and equal dates or any
     * parse failure give 0, so a bad string ties with every other entry.
     */
    @Override
    public int compareTo(LandingScreenDateModel other) {
        int result = 0;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date date1 = format.parse(getDate());
            Date date2 = format.parse(other.getDate());
            if (date1.before(date2))
                result = -1;
            else if (date1.after(date2))
                result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
