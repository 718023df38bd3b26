/*
 * Holds a day-first "dd-MM-yyyy" date string with its list of name models, and orders instances by
 * calendar date by parsing that string.
 */
package com.pellarix.pillreminder.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DateModel implements Comparable<DateModel>{

    String date;

    /**
     * Starts empty, and the getter returns this same list, so callers add to it in place; the
     * setter replaces the reference.
     */
    private ArrayList<LandingScreenNameModel> landingScreenNameModelArrayList = new ArrayList<>();

    public DateModel(String date) {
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

    /**
     * Parses both strings, so day-first dates sort by calendar rather than as text. A null or
     * unparsable date on either side prints a stack trace and compares as equal (0).
     */
    @Override
    public int compareTo(DateModel other) {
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
