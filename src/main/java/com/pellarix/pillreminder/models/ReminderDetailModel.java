/*
 * Stores one scheduled dose for a reminder as a Sugar ORM record that can also be passed through a
 * Parcel. Its fields hold the reminder id, date and time strings, snooze settings, an abandoned
 * flag, status and type values, and a notification counter. compareTo orders entries by time of
 * day alone, parsing their 12-hour time strings after compactTime normalises the spacing before
 * the AM/PM marker. writeToParcel and the private Parcel constructor must list the fields in the
 * same order.
 */
package com.pellarix.pillreminder.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class ReminderDetailModel extends SugarRecord<ReminderDetailModel> implements Comparable<ReminderDetailModel>, Parcelable {

    private long reminderId;
    private boolean snooze;
    private int snoozeLength = 0;
    private String date;
    private String time;
    private boolean abandoned;
    private int medicineStatus;
    private int timeType = 0;
    private String name;
    private int notificationSent = 0;

    /**
     * Sugar ORM builds records through a no-argument constructor, so this one must stay even
     * though it sets nothing.
     */
    public ReminderDetailModel() {

    }

    public ReminderDetailModel(long reminderId, boolean snooze, int snoozeLength, String date, String time, boolean abandoned, int medicineStatus, int timeType, String name, int notificationSent) {
        this.reminderId = reminderId;
        this.snooze = snooze;
        this.snoozeLength = snoozeLength;
        this.date = date;
        this.time = time;
        this.abandoned = abandoned;
        this.medicineStatus = medicineStatus;
        this.timeType = timeType;
        this.name = name;
        this.notificationSent = notificationSent;
    }

    /**
     * Mirrors writeToParcel field for field, so a new field must be added at the same position in
     * both. Booleans travel as single bytes, nonzero for true.
     */
    private ReminderDetailModel(Parcel in) {
        reminderId = in.readLong();
        snooze = in.readByte() != 0;
        snoozeLength = in.readInt();
        date = in.readString();
        time = in.readString();
        abandoned = in.readByte() != 0;
        medicineStatus = in.readInt();
        timeType = in.readInt();
        name = in.readString();
        notificationSent = in.readInt();
    }

    public static final Creator<ReminderDetailModel> CREATOR = new Creator<ReminderDetailModel>() {
        @Override
        public ReminderDetailModel createFromParcel(Parcel in) {
            return new ReminderDetailModel(in);
        }

        @Override
        public ReminderDetailModel[] newArray(int size) {
            return new ReminderDetailModel[size];
        }
    };

    public int getMedicineStatus() {
        return medicineStatus;
    }

    public void setMedicineStatus(int medicineStatus) {
        this.medicineStatus = medicineStatus;
    }

    public boolean isSnooze() {
        return snooze;
    }

    public void setSnooze(boolean snooze) {
        this.snooze = snooze;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getReminderId() {
        return reminderId;
    }

    public void setReminderId(long reminderId) {
        this.reminderId = reminderId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isAbandoned() {
        return abandoned;
    }

    public void setAbandoned(boolean abandoned) {
        this.abandoned = abandoned;
    }

    public int getSnoozeLength() {
        return snoozeLength;
    }

    public void setSnoozeLength(int snoozeLength) {
        this.snoozeLength = snoozeLength;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNotificationSent() {
        return notificationSent;
    }

    public void setNotificationSent(int notificationSent) {
        this.notificationSent = notificationSent;
    }

    /**
     * Compares only the "hh:mm a" time of day, so entries on different dates are ordered as if
     * they fell on the same day. A parse failure, or a time without an AM/PM marker, prints a
     * stack trace and returns 0. For example, "10:30 AM" sorts before "01:30 PM" because both
     * parse onto the same base day and 10:30 comes before 13:30.
     */
    @Override
    public int compareTo(ReminderDetailModel other) {
        int result = 0;
        Date mToday = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        sdf.format(mToday);

        try {
            Date start = sdf.parse((compactTime(getTime())));
            Date end = sdf.parse((compactTime(other.getTime())));
            // These lines only log the differences; the result comes from start.compareTo(end).
            Timber.d("start - end is %s", "" + (start.getTime() - end.getTime()));
            Timber.d("end - start is %s", "" + (end.getTime() - start.getTime()));
            result = start.compareTo(end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // removes the spaces before the am/pm marker and keeps a single space in front of it
    private String compactTime(String time) {

        String item = "";

        // Uppercase AM is checked first, then am and PM, and the final branch assumes pm. Each
        // branch drops the one character just before the marker, strips all spaces from what comes
        // before it and puts back a single space. For example, "10 : 30 AM" finds AM at index 8,
        // keeps "10 : 30", squeezes it to "10:30" and returns "10:30 AM". With no marker at all,
        // indexOf returns -1 and substring throws, which compareTo catches.
        if (time.contains("AM"))
            item = time.substring(0, time.indexOf("AM") - 1).replace(" ", "") + " " + time.substring(time.indexOf("AM"));
        else if (time.contains("am"))
            item = time.substring(0, time.indexOf("am") - 1).replace(" ", "") + " " + time.substring(time.indexOf("am"));
        else if (time.contains("PM"))
            item = time.substring(0, time.indexOf("PM") - 1).replace(" ", "") + " " + time.substring(time.indexOf("PM"));
        else
            item = time.substring(0, time.indexOf("pm") - 1).replace(" ", "") + " " + time.substring(time.indexOf("pm"));

        // trim removes any trailing spaces that the marker substring carried over from the end of
        // the input.
        return item.trim();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format the Parcel constructor reads back.
        dest.writeLong(reminderId);
        dest.writeByte((byte) (snooze ? 1 : 0));
        dest.writeInt(snoozeLength);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeByte((byte) (abandoned ? 1 : 0));
        dest.writeInt(medicineStatus);
        dest.writeInt(timeType);
        dest.writeString(name);
        dest.writeInt(notificationSent);
    }
}
