package com.zaldetro.tappmc.models;

/**
 * A duration choice: hours and minutes, or whole days. The label is what the lists and fields
 * show, and it must match MyDateUtil.getStringDuration for a saved duration to be found.
 */
public class DurationModel {
    private String labelText;
    private int hours;
    private int minute;
    private int days;

    public DurationModel(String labelText, int hours, int minute) {
        this.labelText = labelText;
        this.hours = hours;
        this.minute = minute;
    }

    public DurationModel(String labelText, int days) {
        this.labelText = labelText;
        this.days = days;
    }

    public String getLabelText() {
        return labelText;
    }

    public int getHours() {
        return hours;
    }

    public int getMinute() {
        return minute;
    }

    public int getDays() {
        return days;
    }

    @Override
    public String toString() {
        return labelText;
    }
}
