/*
 * Carries one missed dose's name, time and optional date, plus two display flags, isExpanded and
 * isFirst, and can be passed through a Parcel. writeToParcel and the private Parcel constructor
 * must keep the same field order, or values shift into the wrong fields.
 */
package com.pellarix.pillreminder.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MissedDosesModel implements Parcelable {

    String name;
    String time;
    /**
     * These defaults hold only where a constructor does not assign the field; no public
     * constructor sets isFirst, so it starts false.
     */
    boolean isExpanded = true;
    boolean isFirst = false;
    String date;

    public static final Creator<MissedDosesModel> CREATOR = new Creator<MissedDosesModel>() {
        @Override
        public MissedDosesModel createFromParcel(Parcel in) {
            return new MissedDosesModel(in);
        }

        @Override
        public MissedDosesModel[] newArray(int size) {
            return new MissedDosesModel[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: name, time, isExpanded, isFirst, date. Each
     * boolean travels as one byte, and any nonzero value means true.
     */
    private MissedDosesModel(Parcel in) {
        name = in.readString();
        time = in.readString();
        isExpanded = in.readByte() != 0;
        isFirst = in.readByte() != 0;
        date = in.readString();
    }

    /**
     * The argument order is name, date, time, which differs from the field and parcel order, so
     * callers must not swap date and time.
     */
    public MissedDosesModel(String name, String date, String time, boolean isExpanded) {
        this.name = name;
        this.time = time;
        this.isExpanded = isExpanded;
        this.date = date;
    }

    /**
     * Leaves date null.
     */
    public MissedDosesModel(String name, String time, boolean isExpanded) {
        this.name = name;
        this.time = time;
        this.isExpanded = isExpanded;
    }

    public String getName() {
        return this.name;
    }

    public String getTime() {
        return this.time;
    }

    public boolean isExpanded() {
        return this.isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean isFirst() {
        return this.isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public String getDate() {
        return this.date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(time);
        dest.writeByte((byte) (isExpanded ? 1 : 0));
        dest.writeByte((byte) (isFirst ? 1 : 0));
        dest.writeString(date);
    }
}
