/*
 * Turns two date-time strings into a whole-minute duration, and turns a minute count into a short
 * label. getDuration parses both strings with a 12-hour AM/PM pattern, splits their millisecond
 * difference into days, hours and minutes, then adds these back up as minutes. getStringDuration
 * picks the label wording from the hours and leftover minutes. Neither method keeps state between
 * calls.
 */
package com.zaldetro.tappmc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDateUtil {

    /**
     * If either string fails to parse, the stack trace is printed and 0 is returned, because the
     * three parts keep their starting zeros.
     */
    public static long getDuration(String strStartDate, String strEndDate){
        long totalMinutes = 0;
        long differentMinutes = 0;
        long differentHours = 0;
        long differentDays= 0;

        // "hh" with "aa" reads a 12-hour clock with an AM/PM marker in the default locale. A new
        // formatter is made on each call because SimpleDateFormat keeps mutable state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");

        try {

            Date startDate = dateFormat.parse(strStartDate);
            Date endDate = dateFormat.parse(strEndDate);

            //milliseconds
            long different = endDate.getTime() - startDate.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;

            differentDays = elapsedDays;
            differentHours = elapsedHours;
            differentMinutes = elapsedMinutes;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Adding the parts back gives the difference in whole minutes with leftover seconds
        // dropped: 93,784,000 ms splits into 1 day, 2 h, 3 min, 4 s and gives 1563.
        totalMinutes = (differentDays * 24 * 60) + (differentHours * 60) + (differentMinutes);

        return totalMinutes;
    }

    public static String getStringDuration(long totalMinutes){

        // For 90 this gives hours 1 and min 30, so the label is "1 hr 30 min". Zero and negative
        // totals fall to the last branch: 0 gives "0 min" and -30 gives "-30 min".
        int hours = (int) (totalMinutes / 60);
        int min = (int) (totalMinutes - hours * 60);
        String durationFormat;

        if(hours > 0 && min > 0){
            // From 24 hours on only whole days are shown, so 1530 gives "1 Day".
            if(hours >= 24){
                int day = hours/24;
                durationFormat = (day > 1) ? day + " Days" : day + " Day";
            }else if(hours > 1){
                durationFormat = hours + " hrs " + min + " min";
            }else {
                durationFormat = hours + " hr " + min + " min";
            }
        }else if(hours > 0 && min == 0){
            if(hours >= 24){
                int day = hours/24;
                durationFormat = (day > 1) ? day + " Days" : day + " Day";
            }else if(hours > 1){
                durationFormat = hours + " hrs";
            }else {
                durationFormat = hours + " hr";
            }
        }else {
            durationFormat = min + " min";
        }

        return durationFormat;
    }
}
