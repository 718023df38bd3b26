/*
 * Holds one medicine reminder schedule as a row stored through Sugar ORM. It is also Parcelable,
 * so it can travel inside an Intent or Bundle. The full constructor fills every field at once, and
 * the getters and setters read or change single values. writeToParcel and the private Parcel
 * constructor move the same sixteen values out and back in one fixed order. The type, duration,
 * dosage and frequency settings are plain int codes and the dates and timings are strings, so
 * their meaning is set by the code that fills them.
 */
package com.pellarix.pillreminder.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class ReminderListModel extends SugarRecord<ReminderListModel> implements Parcelable{
    private long medicineId;
    private int medicineType;
    private int timeType;
    private int dayTimeType,durationType, durationValue,dosageType,quantity,frequencyType,frequencyValue;
    /**
     * Each boolean crosses the parcel as one byte, 1 for true and 0 for false.
     */
    private boolean isLifetime,abandoned;
    /**
     * Any of these strings may be null, since Parcel.writeString and readString carry null through
     * unchanged.
     */
    private String startDate,endDate,medicineName,timings;

    /**
     * Sugar ORM builds records through a no-argument constructor when it loads rows, so this one
     * must stay even though it sets nothing.
     */
    public ReminderListModel(){}

    /**
     * Stores all sixteen values exactly as given, with no checks, so codes and date strings must
     * already be valid when passed in.
     */
    public ReminderListModel(int timeType, int dayTimeType, int durationType, int durationValue, int dosageType, int quantity, int frequencyType, int frequencyValue, boolean isLifetime, boolean abandoned, String startDate, String endDate, long medicineId,
                             String medicineName, int medicineType, String timings){
        this.timeType = timeType;
        this.dayTimeType = dayTimeType;
        this.durationType = durationType;
        this.durationValue = durationValue;
        this.dosageType = dosageType;
        this.quantity = quantity;
        this.frequencyType = frequencyType;
        this.frequencyValue = frequencyValue;
        this.isLifetime = isLifetime;
        this.abandoned = abandoned;
        this.startDate = startDate;
        this.endDate = endDate;
        this.medicineId = medicineId;
        this.medicineName = medicineName;
        this.medicineType = medicineType;
        this.timings = timings;
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel writes them: eight
     * ints, two bytes, two strings, a long, a string, an int and a string. Adding, removing or
     * moving a field on one side without the other shifts every later read onto the wrong value.
     */
    private ReminderListModel(Parcel in){
        timeType = in.readInt();
        dayTimeType = in.readInt();
        durationType = in.readInt();
        durationValue = in.readInt();
        dosageType = in.readInt();
        quantity = in.readInt();
        frequencyType = in.readInt();
        frequencyValue = in.readInt();
        // Any non-zero byte reads back as true, which matches the 1 or 0 written for each flag.
        isLifetime = in.readByte() != 0;
        abandoned = in.readByte() != 0;
        startDate = in.readString();
        endDate = in.readString();
        medicineId = in.readLong();
        medicineName = in.readString();
        medicineType = in.readInt();
        timings = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild single instances and
     * arrays when a parcel is unpacked.
     */
    public static final Creator<ReminderListModel> CREATOR = new Creator<ReminderListModel>() {
        @Override
        public ReminderListModel createFromParcel(Parcel in) {
            return new ReminderListModel(in);
        }

        @Override
        public ReminderListModel[] newArray(int size) {
            return new ReminderListModel[size];
        }
    };

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getDosageType() {
        return dosageType;
    }

    public void setDosageType(int dosageType) {
        this.dosageType = dosageType;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isLifetime() {
        return isLifetime;
    }

    public void setLifetime(boolean lifetime) {
        isLifetime = lifetime;
    }

    public boolean isAbandoned() {
        return abandoned;
    }

    public void setAbandoned(boolean abandoned) {
        this.abandoned = abandoned;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getDayTimeType() {
        return dayTimeType;
    }

    public void setDayTimeType(int dayTimeType) {
        this.dayTimeType = dayTimeType;
    }

    public long getMedicineId() {
        return medicineId;
    }

    public void setMedicineId(long medicineId) {
        this.medicineId = medicineId;
    }

    public int getDurationType() {
        return durationType;
    }

    public void setDurationType(int durationType) {
        this.durationType = durationType;
    }

    public int getDurationValue() {
        return durationValue;
    }

    public void setDurationValue(int durationValue) {
        this.durationValue = durationValue;
    }

    public int getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(int frequencyType) {
        this.frequencyType = frequencyType;
    }

    public int getFrequencyValue() {
        return frequencyValue;
    }

    public void setFrequencyValue(int frequenceyValue) {
        this.frequencyValue = frequenceyValue;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public int getMedicineType() {
        return medicineType;
    }

    public void setMedicineType(int medicineType) {
        this.medicineType = medicineType;
    }

    public String getTimings() {
        return timings;
    }

    public void setTimings(String timings) {
        this.timings = timings;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. The write order below is the contract the private Parcel
     * constructor reads back, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timeType);
        dest.writeInt(dayTimeType);
        dest.writeInt(durationType);
        dest.writeInt(durationValue);
        dest.writeInt(dosageType);
        dest.writeInt(quantity);
        dest.writeInt(frequencyType);
        dest.writeInt(frequencyValue);
        dest.writeByte((byte) (isLifetime ? 1 : 0));
        dest.writeByte((byte) (abandoned ? 1 : 0));
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeLong(medicineId);
        dest.writeString(medicineName);
        dest.writeInt(medicineType);
        dest.writeString(timings);
    }
}
