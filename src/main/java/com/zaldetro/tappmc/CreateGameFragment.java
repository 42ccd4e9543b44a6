/*
 * Collects a game's goal, start date and time, duration, happy-hour extension and optional monthly
 * recurrence, checks it against upcoming games, and posts it to the server. On view creation the
 * fragment wires the pickers and starts a background fetch that fills upcomingArrayList. Each
 * picker writes into startCalendar or the duration fields, then calls updateDateTime, which
 * rebuilds the start, end and recurring-end strings that the confirm handler and the create task
 * read. Confirm parses those strings, compares the new window with the fetched games, and either
 * creates the game, offers to delete the one overlapping game before creating, or refuses. init
 * must run after the views are bound, because it attaches listeners to btn_confirm and edt_goal.
 */
package com.zaldetro.tappmc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zaldetro.tappmc.models.DurationModel;
import com.zaldetro.tappmc.models.Games;
import com.zaldetro.tappmc.utils.AppConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are shared between UI callbacks and the three AsyncTask inner classes. The tasks read
 * startDatetime, endDateTime, goal, isHours and happyHours as they stand when the task runs.
 */
public class CreateGameFragment extends Fragment {

    /**
     * The text these views show also serves as the form's filled-in state. Confirm treats an empty
     * text as a missing field, and the pickers clear a view to reset that choice.
     */
    TextView tv_startdate_value, tv_starttime_value, tv_duration_value, tv_happyhrs_value;
    Button btn_confirm;
    /**
     * Static, so every instance shares the last listener passed to newInstance. Only the create
     * task's onPostExecute calls it, and only after the server reports success.
     */
    private static OnGameListener onGameListener;
    private EditText edt_goal;
    /**
     * Set from the trimmed goal field in the create task's onPreExecute on the UI thread, then
     * read with "$" removed in doInBackground.
     */
    String goal;
    private SharedPreferences prefs;
    /**
     * An empty value means the device's default zone. Every Calendar and formatter in this class
     * chooses its zone by testing this string.
     */
    private String str_timezone;
    /**
     * Each date or time click resets this to now plus ten minutes in the chosen zone, and the
     * picker callbacks compare against it as the earliest allowed start.
     */
    private Calendar c;
    /**
     * Minute precision on a 12-hour clock with an AM/PM marker. The list task parses the server's
     * start and end dates with this same pattern, and the create task sends strings in it.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
    CheckBox chk_reccuring;
    /**
     * Month count times 30, set only from the recurrence dialog. While it is 0, updateDateTime
     * leaves reccuringDateTime unchanged.
     */
    int daysToAdd = 0;
    /**
     * These three strings are rebuilt by updateDateTime and stay empty until the first picker
     * choice.
     */
    private String startDatetime = "";
    private String endDateTime = "";
    private String reccuringDateTime = "";
    /**
     * Replaced as a whole by the list task's onPostExecute. Until that finishes it is empty, so a
     * confirm before then finds no overlap.
     */
    private ArrayList<Games> upcomingArrayList = new ArrayList<>();
    /**
     * Both duration lists are filled once in init. A dialog item's index maps straight to an entry
     * here.
     */
    private ArrayList<DurationModel> arrDurationModelsHours = new ArrayList<>();
    private ArrayList<DurationModel> arrDurationModelsDays = new ArrayList<DurationModel>();
    ArrayAdapter<DurationModel> arrayAdapterHours = null;
    ArrayAdapter<DurationModel> arrayAdapterDays = null;
    private ArrayList<Integer> arrMonth = new ArrayList<>();
    private ArrayList<String> arrWeekDays = new ArrayList<>();

    /**
     * Calendar.DAY_OF_WEEK of the start, from 1 for Sunday to 7 for Saturday. The create task
     * sends it minus one.
     */
    int dayOfWeek;
    /**
     * Tells which duration list is active. It also decides whether happyHours is added to the end
     * in the overlap check and sent as extendedTime. Each opening of the duration dialog resets it
     * to true.
     */
    boolean isHours = true;

    private Calendar startCalendar = Calendar.getInstance();
    /**
     * Stays null until a duration is picked. While null, updateDateTime makes the end equal the
     * start.
     */
    private DurationModel mDurationModel = null;
    /**
     * Happy-hour length in minutes. It starts at 60, but confirm still requires the happy-hours
     * field to be filled.
     */
    private int happyHours = 60;
    int newDayOfWeek;

    /**
     * The listener goes into the static field, not into an arguments bundle, so only the static
     * reference carries it to later instances.
     */
    public static CreateGameFragment newInstance(OnGameListener listener) {
        CreateGameFragment createGameFragment = new CreateGameFragment();
        onGameListener = listener;
        return createGameFragment;
    }

    /**
     * Inflates the form, picks the time zone, wires the five pickers, starts the upcoming-games
     * fetch, then runs init, which needs the views found here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_create_game, container, false);

        // The same preference file is read again by the create task for employee and building
        // values.
        prefs = getActivity().getSharedPreferences("PrefTappMc", Context.MODE_PRIVATE);
        str_timezone = prefs.getString("pTimezone", "");
        if (str_timezone.equalsIgnoreCase("")) {
            startCalendar = Calendar.getInstance();
        } else {
            startCalendar = Calendar.getInstance(TimeZone.getTimeZone(str_timezone));
            // The formatter and startCalendar share the stored timezone only when pTimezone is set.
            // Otherwise both use the device default.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(str_timezone));
        }
        // startCalendar holds the chosen start. Seconds are zeroed so it lines up with the
        // minute-precision strings.
        startCalendar.set(Calendar.SECOND, 0);
        tv_startdate_value = (TextView) view.findViewById(R.id.tv_startdate_value);
        tv_starttime_value = (TextView) view.findViewById(R.id.tv_starttime_value);
        tv_duration_value = (TextView) view.findViewById(R.id.tv_duration_value);
        tv_happyhrs_value = (TextView) view.findViewById(R.id.tv_happyhrs_value);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        edt_goal = (EditText) view.findViewById(R.id.edt_goal);
        chk_reccuring = (CheckBox) view.findViewById(R.id.chk_reccuring);

        // The confirm button alone gets the font loaded from assets.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bg_black.otf");
        btn_confirm.setTypeface(font);


        // Only checking the box opens the month dialog. Unchecking changes neither daysToAdd nor
        // reccuringDateTime here. The create task reads the box's state directly when it builds
        // the request.
        chk_reccuring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Lists the values 1 to 6 that init put in arrMonth.
                    ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(getActivity(), R.layout.simple_list, arrMonth);

                    builder.setTitle("Select recurring time duration(In Months)");
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A month counts as 30 days, so choosing 3 adds 90 days to the end
                            // time for the recurring end.
                            daysToAdd = arrMonth.get(i) * 30;
                            Log.e("Days to add : ", "" + daysToAdd);
                            updateDateTime();

                        }
                    });
                    builder.show();

                }
            }
        });

        // The date picker replaces only the year, month and day in startCalendar and keeps
        // whatever time of day it already holds.
        tv_startdate_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (str_timezone.equalsIgnoreCase("")) {
                    c = Calendar.getInstance();
                } else {
                    c = Calendar.getInstance(TimeZone.getTimeZone(str_timezone));
                }
                // Calendar is lenient, so the minute can pass 59 and roll over. At 23:55 it
                // becomes minute 65, which means 00:05 the next day, so both the default and the
                // minimum date move to tomorrow.
                c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + 10);
                final int mYear = c.get(Calendar.YEAR);
                final int mMonth = c.get(Calendar.MONTH);
                final int mDay = c.get(Calendar.DAY_OF_MONTH);

                // Hides the keyboard using the goal field's window token, so this works even when
                // nothing has focus.
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_goal.getWindowToken(), 0);


                DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Kept so that a rejected date can be taken back.
                                long previousStart = startCalendar.getTimeInMillis();
                                startCalendar.set(Calendar.YEAR, year);
                                startCalendar.set(Calendar.MONTH, monthOfYear);
                                startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // Formate date 00/00/0000
                                long currentTimestamp = c.getTime().getTime();
                                // The time check applies only once a time has been picked. Without
                                // one, any day the picker allows is accepted, because setMinDate
                                // already excludes earlier days.
                                if (!tv_starttime_value.getText().toString().trim().isEmpty()) {

                                    long startTime = startCalendar.getTime().getTime();
                                    // A one-minute allowance. If c reads 14:10:30, any start at or
                                    // after 14:09:30 is accepted, so a start of 14:10:00 passes.
                                    if (startTime >= (currentTimestamp - 60000)) {
                                        updateDateTime();
                                        // Calendar months are 0-based, so the chosen month is
                                        // shifted by one: March 5 becomes "03/05".
                                        String hms = String.format("%02d/%02d", (monthOfYear + 1),
                                                dayOfMonth);
                                        tv_startdate_value.setText(hms + "/" + year);
                                    } else {
                                        Toast.makeText(getActivity(), "Please Select Start Time 10 minutes after Current Time", Toast.LENGTH_LONG).show();
                                        // The time is cleared so the user has to pick it again,
                                        // and startCalendar goes back to the date still shown.
                                        startCalendar.setTimeInMillis(previousStart);
                                        tv_starttime_value.setText("");
                                    }
                                } else {
                                    updateDateTime();

                                    // Formate date 00/00/0000
                                    String hms = String.format("%02d/%02d", (monthOfYear + 1),
                                            dayOfMonth);
                                    tv_startdate_value.setText(hms + "/" + year);
                                }

                            }
                        }, mYear, mMonth, mDay);
                // The picker offers no day before the day of now plus ten minutes.
                dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                dpd.show();
            }
        });

        // The time picker sets only the hour and minute of startCalendar and keeps the date chosen
        // earlier.
        tv_starttime_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero length here is the same test as the empty check used in the other
                // handlers.
                if (str_timezone.length() <= 0) {
                    c = Calendar.getInstance();
                } else {
                    c = Calendar.getInstance(TimeZone.getTimeZone(str_timezone));
                    c.setTimeInMillis(new Date().getTime());
                }
                final long currentTimestamp;

                // Seconds are zeroed, so the threshold falls on a whole minute. This matches the
                // start, which also has zero seconds.
                c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + 10);
                c.set(Calendar.SECOND, 0);
                currentTimestamp = c.getTimeInMillis();
                // The dialog opens at now plus ten minutes and, because of the false argument,
                // shows a 12-hour clock.
                final int mHour = c.get(Calendar.HOUR_OF_DAY);
                final int mMinute = c.get(Calendar.MINUTE);

                hideSoftKeyboard();
                TimePickerDialog tpd = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {

                                startCalendar.set(Calendar.MINUTE, minute);
                                startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                startCalendar.set(Calendar.SECOND, 0);
                                long startTime = startCalendar.getTime().getTime();

                                // With the one-minute allowance, at 14:03 c reads 14:13:00 and the
                                // threshold is 14:12:00. Picking 14:12 passes and 14:11 fails.
                                if (startTime >= (currentTimestamp - 60000)) {
                                    updateDateTime();
                                    // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. For
                                    // example, 00:30 shows as "12:30 AM" and 12:15 as "12:15 PM".
                                    int hh = startCalendar.get(Calendar.HOUR);
                                    if (hh == 0) {
                                        hh = 12;
                                    }

                                    // Formate time 00:00
                                    String hms = String.format("%02d:%02d", hh,
                                            startCalendar.get(Calendar.MINUTE));
                                    tv_starttime_value.setText(hms + " " + ((startCalendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM"));
                                } else {
                                    Toast.makeText(getActivity(), "Please Select Start Time 10 minutes after Current Time", Toast.LENGTH_LONG).show();
                                    // startCalendar still holds the rejected time. Clearing the
                                    // text makes confirm refuse until a new time is picked, and
                                    // that pick overwrites it.
                                    tv_starttime_value.setText("");
                                }

                            }
                        }, mHour, mMinute, false);
                tpd.show();
            }
        });

        // Opens a custom dialog where radio buttons switch between the hour and day lists. A tap
        // on an item sets mDurationModel and closes the dialog.
        tv_duration_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared when the dialog opens, so closing it without a choice leaves the field
                // empty and confirm refuses. mDurationModel keeps its earlier value.
                tv_duration_value.setText("");
                hideSoftKeyboard();


                // The list always starts on the hours adapter, and isHours is reset to match.
                isHours = true;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                final ListView list = (ListView) dialogView.findViewById(R.id.list_duration);
                final RadioButton radioHours = (RadioButton) dialogView.findViewById(R.id.radioHours);
                final RadioButton radioDays = (RadioButton) dialogView.findViewById(R.id.radioiDays);
                RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroupDuration);

                // ArrayAdapter shows each DurationModel through its toString, in the row layout
                // simple_list.
                arrayAdapterHours = new ArrayAdapter<DurationModel>(getActivity(), R.layout.simple_list, arrDurationModelsHours);
                arrayAdapterDays = new ArrayAdapter<DurationModel>(getActivity(), R.layout.simple_list, arrDurationModelsDays);

                list.setAdapter(arrayAdapterHours);

                builder.create();
                builder.setView(dialogView);
                builder.setTitle("Select Time : ");

                // The dialog that is shown is the one builder.show returns. It is kept in ad so
                // the item click can dismiss it.
                final AlertDialog ad = builder.show();

                // The adapter and isHours change together, so the index from an item click always
                // refers to the list it came from.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        switch (i) {
                            case R.id.radioHours:
                                isHours = true;
                                list.setAdapter(arrayAdapterHours);
                                break;
                            case R.id.radioiDays:
                                isHours = false;
                                list.setAdapter(arrayAdapterDays);
                                break;

                        }
                    }
                });


                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // isHours chooses which list the tapped index reads from. The list and the
                        // flag were last set together by the radio group.
                        if (isHours) {
                            mDurationModel = arrDurationModelsHours.get(i);
                            updateDateTime();
                            ad.dismiss();

                        } else {
                            mDurationModel = arrDurationModelsDays.get(i);
                            updateDateTime();
                            ad.dismiss();
                        }
                        Log.e("mDurationModel ", "" + String.valueOf(mDurationModel));
                        // The leading space only affects display, since confirm checks only
                        // whether the text is empty.
                        tv_duration_value.setText(" " + mDurationModel.toString());
                    }
                });

            }
        });

        // The happy-hour dialog reuses the hour list. Only the minutes are kept: "1 hr 30 min"
        // gives 1 * 60 + 30 = 90.
        tv_happyhrs_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_happyhrs_value.setText("");
                hideSoftKeyboard();

                ArrayAdapter<DurationModel> arrayAdapter = new ArrayAdapter<DurationModel>(getActivity(), R.layout.simple_list, arrDurationModelsHours);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


                builder.setTitle("Select Duration : ")
                        .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DurationModel selected = arrDurationModelsHours.get(i);
                                tv_happyhrs_value.setText(" " + selected.toString());
                                happyHours = selected.getHours() * 60 + selected.getMinute();
                                dialogInterface.dismiss();
                            }
                        });

                AlertDialog d = builder.show();
                int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                d.findViewById(dividerId);

            }
        });


        // Runs each time the view is created. Its results reach upcomingArrayList only when
        // onPostExecute runs.
        new getGameListServiceAsynTask().execute();

        // Must follow the findViewById calls, because init attaches listeners to btn_confirm and
        // edt_goal.
        init();

        return view;
    }

    /**
     * Recomputes the start, end and recurring-end strings from startCalendar and the chosen duration.
     * Every picker calls it, so the strings always follow the latest selection. With no duration
     * chosen yet, the end equals the start.
     */
    private void updateDateTime() {


        // These calendars follow the same zone rule as startCalendar, so copying its millisecond
        // value keeps the same wall-clock fields.
        Calendar endCalendar, calendarReccuring;
        if (str_timezone.equalsIgnoreCase("")) {
            endCalendar = Calendar.getInstance();
            calendarReccuring = Calendar.getInstance();
        } else {
            endCalendar = Calendar.getInstance(TimeZone.getTimeZone(str_timezone));
            calendarReccuring = Calendar.getInstance(TimeZone.getTimeZone(str_timezone));
        }

        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());

        // update endCalendar
        if (mDurationModel != null) {
            if (isHours) {
                endCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY) + mDurationModel.getHours());
                // Minutes are taken from startCalendar and not from the updated field, so an overflow
                // carries into the hour. For example, 10:45 plus "1 hr 30 min" gives hour 11, then
                // minute 75, which ends at 12:15.
                endCalendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE) + mDurationModel.getMinute());
            } else {
                // Adding days keeps the time of day. A start of 05/01 10:00 with "3 Days" ends
                // 05/04 10:00.
                endCalendar.add(Calendar.DAY_OF_MONTH, mDurationModel.getDays());
            }
        }

        // Taken from the start, not the end, so a multi-day duration still reports the weekday the
        // game begins.
        dayOfWeek = startCalendar.get(Calendar.DAY_OF_WEEK);


        // The recurring end is counted from the end, not the start. An end of 05/01 8:00 PM with 2
        // months (60 days) gives 06/30 8:00 PM.
        if (daysToAdd > 0) {
            calendarReccuring.setTimeInMillis(endCalendar.getTimeInMillis());
            calendarReccuring.add(Calendar.DAY_OF_MONTH, daysToAdd);
            reccuringDateTime = simpleDateFormat.format(calendarReccuring.getTime());
            Log.e("Reccuring Time :", "" + reccuringDateTime);

        }
        // Both strings are formatted in the formatter's zone, which matches startCalendar's zone
        // in both branches of onCreateView.
        startDatetime = simpleDateFormat.format(startCalendar.getTime());
        endDateTime = simpleDateFormat.format(endCalendar.getTime());
        Log.e("CreateGame", "startDatetime : " + startDatetime);
        Log.e("CreateGame", "endDateTime : " + endDateTime);

    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Fills the picker lists, then attaches the confirm handler and the goal field's "$" prefix
     * watcher.
     */
    private void init() {
        // weekDays
        arrWeekDays.add("SUNDAY");
        arrWeekDays.add("MONDAY");
        arrWeekDays.add("TUESDAY");
        arrWeekDays.add("WEDNESDAY");
        arrWeekDays.add("THURSDAY");
        arrWeekDays.add("FRIDAY");
        arrWeekDays.add("SATURDAY");

        // month
        for (int i = 1; i <= 6; i++) {
            // Recurrence choices run from 1 to 6 months.
            arrMonth.add(i);
        }

        // hours
        String[] stringsHours = {"30 min", "1 hr", "1 hr 30 min", "2 hrs", "2 hrs 30 min", "3 hrs", "3 hrs 30 min", "4 hrs"};
        // Labels and numbers are kept in step by hand, so entry k's label must agree with the two
        // numbers passed with it. The happy-hour minutes are computed from those numbers.
        arrDurationModelsHours.add(new DurationModel(stringsHours[0], 0, 30));
        arrDurationModelsHours.add(new DurationModel(stringsHours[1], 1, 0));
        arrDurationModelsHours.add(new DurationModel(stringsHours[2], 1, 30));
        arrDurationModelsHours.add(new DurationModel(stringsHours[3], 2, 0));
        arrDurationModelsHours.add(new DurationModel(stringsHours[4], 2, 30));
        arrDurationModelsHours.add(new DurationModel(stringsHours[5], 3, 0));
        arrDurationModelsHours.add(new DurationModel(stringsHours[6], 3, 30));
        arrDurationModelsHours.add(new DurationModel(stringsHours[7], 4, 0));


        // days
        String[] stringsDays = {"1 Day", "2 Days", "3 Days", "4 Days", "5 Days", "6 Days", "7 Days", "8 Days", "9 Days", "10 Days",
                "11 Days", "12 Days", "13 Days", "14 Days", "15 Days", "16 Days", "17 Days", "18 Days", "19 Days", "20 Days",
                "21 Days", "22 Days", "23 Days", "24 Days", "25 Days", "26 Days", "27 Days", "28 Days", "29 Days", "30 Days",
                "31 Days", "32 Days", "33 Days", "34 Days", "35 Days", "36 Days", "37 Days", "38 Days", "39 Days", "40 Days",
                "41 Days", "42 Days", "43 Days", "44 Days", "45 Days", "46 Days", "47 Days", "48 Days", "49 Days", "50 Days",
                "51 Days", "52 Days", "53 Days", "54 Days", "55 Days", "56 Days", "57 Days", "58 Days", "59 Days", "60 Days"};
        // Index i holds i + 1 days, so the list covers 1 to 60 days.
        for (int i = 0; i < 60; i++) {
            arrDurationModelsDays.add(new DurationModel(stringsDays[i], i + 1));
        }

        // Checks the fields in a fixed order and reports only the first empty one. After that it
        // parses the stored strings and runs the overlap check.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edt_goal.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Enter Goal", Toast.LENGTH_LONG).show();
                } else if (tv_startdate_value.getText().equals("")) {
                    Toast.makeText(getActivity(), "Enter Start Date", Toast.LENGTH_LONG).show();
                } else if (tv_starttime_value.getText().equals("")) {
                    Toast.makeText(getActivity(), "Enter Start Time", Toast.LENGTH_LONG).show();
                } else if (tv_duration_value.getText().equals("")) {
                    Toast.makeText(getActivity(), "Enter Duration Value", Toast.LENGTH_LONG).show();
                } else if (tv_happyhrs_value.getText().equals("")) {
                    Toast.makeText(getActivity(), "Enter Happy Hours", Toast.LENGTH_LONG).show();
                } else {


                    Log.e("At position :", " confirm");
                    long newStartTimeStamp;
                    long newEndTimeStamp;
                    try {
                        // These strings come from updateDateTime. A ParseException is only
                        // printed, and the user sees no message.
                        newStartTimeStamp = simpleDateFormat.parse(startDatetime).getTime();
                        // The new window is extended by the happy-hour minutes sent as its
                        // extendedTime (none for a day duration), the same way existing games are
                        // extended by theirs. For example, an 8:00 PM end with happyHours 60 is
                        // compared as 9:00 PM.
                        newEndTimeStamp = (simpleDateFormat.parse(endDateTime).getTime() + (isHours ? happyHours : 0) * 60 * 1000);

                        // A game counts as overlapping if the new start falls inside it, the new
                        // end falls inside it, or the new window covers it whole. Bounds are
                        // inclusive, so a new start exactly at an existing game's extended end
                        // counts.
                        int arrayCount = upcomingArrayList.size();
                        boolean isOverlaped = false;
                        ArrayList<Games> overlappingGames = new ArrayList<>();
                        for (int i = 0; i < arrayCount; i++) {
                            Games og = upcomingArrayList.get(i);
                            Log.e("At position :", "" + i);
                            Log.e("CreatGame :", "StartGame :" + newStartTimeStamp + " and end game : " + newEndTimeStamp);
                            Log.e("CreatGame :", "Game StartGame :" + og.getTimestampStart() + " and Game end game : " + og.getTimestampEnd());
                            if (newStartTimeStamp >= og.getTimestampStart() && newStartTimeStamp <= og.getTimestampEnd()) {
                                isOverlaped = true;
                                overlappingGames.add(og);
                            } else if (newEndTimeStamp >= og.getTimestampStart() && newEndTimeStamp <= og.getTimestampEnd()) {
                                isOverlaped = true;
                                overlappingGames.add(og);
                            } else if (newStartTimeStamp <= og.getTimestampStart() && newEndTimeStamp >= og.getTimestampEnd()) {
                                isOverlaped = true;
                                overlappingGames.add(og);
                            }
                        }

                        // One of three dialogs is chosen. Several overlaps, or a single game whose
                        // phase id equals AppConstants.ID_TAPP_APP_GAME_STARTED_PHASE, allow only
                        // Cancel. A single game in any other phase can be replaced.
                        if (isOverlaped) {
                            String message;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            if (overlappingGames.size() > 1) {
                                message = "This happy hour overlaps with more then one happy hour.";
                                builder.setMessage(message)
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });

                            } else if (overlappingGames.get(0).getPhaseId().equalsIgnoreCase(AppConstants.ID_TAPP_APP_GAME_STARTED_PHASE)) {
                                message = "This happy hour overlaps with started happy hour";
                                builder.setMessage(message)
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });

                            } else {
                                // Only the first overlapping game's id is used, and in this branch
                                // there is exactly one.
                                message = "This happy hour overlaps with an existing happy hour.Hitting \"OK\" will replace the old happy hour with this new one";
                                final String gID = overlappingGames.get(0).getGameId();
                                builder.setMessage(message)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // With AsyncTask.execute's default serial executor,
                                                // the delete's background work finishes before the
                                                // create's begins. The create is sent whatever the
                                                // delete's response was.
                                                new getDeleteGameServiceAsynTask(gID).execute();
                                                new getCreateGameServiceAsynTask().execute();
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                            }
                            builder.show();
                        } else {
                            new getCreateGameServiceAsynTask().execute();
                        }

                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        });

        // Puts "$" in front of the first typed character and clears the lone "$" once the last
        // digit is deleted. Typing "5" into the empty field gives "$5" with the cursor after it.
        edt_goal.addTextChangedListener(new TextWatcher() {
            int len = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                String str = edt_goal.getText().toString();
                len = str.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = edt_goal.getText().toString();
                // len is the length before the change, so this branch means the text grew to one
                // character. The setText call runs the watcher again on "$5", which has length 2
                // and leaves it alone.
                if (str.length() == 1 && len < str.length()) {
                    edt_goal.setText("$" + str);
                    edt_goal.setSelection(str.length() + 1);
                } else if (str.length() == 1 && len > str.length()) {
                    edt_goal.setText("");
                }

            }
        });

    }


    /**
     * Assumes the host is HomeActivity. It sets that activity's title and hides its fab while this
     * form is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).SetTitle("Create Game");
        ((HomeActivity) getActivity()).fab.setVisibility(View.GONE);
    }


    /**
     * Posts the new game as JSON. It succeeds only on HTTP 200 with a "success" message or a
     * projectId, then refreshes the listener and pops this fragment.
     */
    public class getCreateGameServiceAsynTask extends AsyncTask<String, Void, Void> {
        ProgressDialog pd;
        /**
         * Stays false on any exception, on a response code other than 200, and on a reply that has
         * neither marker.
         */
        private boolean result_flag = false;
        URL url;

        private String employeeId, project_value, buildingName, buildingId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading");
            pd.show();

            // Read on the UI thread before the background work starts.
            goal = edt_goal.getText().toString().trim();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The screen was left or rebuilt while the request ran, and its dialog went with it.
            if (getActivity() == null) {
                return;
            }
            // A false result_flag shows one generic toast whatever went wrong.
            pd.dismiss();

            if (result_flag) {
                onGameListener.onGameRefresh();
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), "Something Going Wrong", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                // If a preference is missing its value is null, and org.json's put with a null
                // value removes the key, so that key is left out of the request.
                SharedPreferences preferences = getActivity().getSharedPreferences("PrefTappMc", Context.MODE_PRIVATE);
                employeeId = preferences.getString("pEmployeeId", null);
                buildingId = preferences.getString("pbId", null);
                buildingName = preferences.getString("pbName", null);
                // "$1500" is sent as "1500".
                project_value = goal.replace("$", "");

                url = new URL(AppConstants.CREATE_GAME_URL);

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("employeeId", employeeId);
                postDataParams.put("startDate", startDatetime);
                postDataParams.put("endDate", endDateTime);
                postDataParams.put("projectValue", project_value);

                // A recurring game sends one weekday index from Sunday = 0 to Saturday = 6. A
                // Wednesday start, DAY_OF_WEEK 4, sends 3. A one-off game sends an empty days
                // array and an empty recurring end.
                if (chk_reccuring.isChecked()) {
                    postDataParams.put("isRecurring", 1);
                    postDataParams.put("recurringEndDate", reccuringDateTime);
                    JSONArray jsonArrayDays = new JSONArray();
                    jsonArrayDays.put(dayOfWeek - 1);
                    postDataParams.put("days", jsonArrayDays);

                } else {
                    postDataParams.put("isRecurring", 0);
                    postDataParams.put("recurringEndDate", "");
                    JSONArray jsonArrayDays = new JSONArray();
                    postDataParams.put("days", jsonArrayDays);
                }

                // Day durations send no extension. This matches the overlap check, which adds
                // happyHours only when isHours is set.
                if (isHours) {
                    postDataParams.put("extendedTime", happyHours);
                } else {
                    postDataParams.put("extendedTime", 0);
                }
                postDataParams.put("buildingName", buildingName);
                postDataParams.put("buildingId", buildingId);


                Log.e("Params : - ", postDataParams.toString());

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                bufferedWriter.write(postDataParams.toString());
                bufferedWriter.flush();
                bufferedWriter.close();
                os.close();

                // Only a 200 response is read. Any other code skips parsing and leaves result_flag
                // false.
                int response = httpURLConnection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    String data = sb.toString();
                    Log.e("data : ", " " + data);

                    br.close();

                    JSONObject jsonObject = new JSONObject(data);
                    String str_message = jsonObject.optString("message", "");
                    String str_projectId = jsonObject.optString("projectId", "");

                    // The message test ignores case. A non-empty projectId counts as success even
                    // without the message.
                    if (str_message.equalsIgnoreCase("success")) {
                        result_flag = true;
                    } else if (str_projectId.length() > 0) {
                        result_flag = true;
                    } else {
                        result_flag = false;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
    }

    /**
     * Fetches the building's games and keeps those not yet ended, with start and extended end
     * timestamps, for the overlap check.
     */
    public class getGameListServiceAsynTask extends AsyncTask<String, Void, Void> {
        ProgressDialog pd;
        URL url;
        /**
         * This task parses with its own formatter instance rather than the fragment's field.
         */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
        // Filled off the UI thread and handed to the overlap check only in onPostExecute
        private ArrayList<Games> upcomingGames = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading");
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            // The list is replaced whole, so repeated runs do not duplicate entries. On any failure
            // it ends up empty or partly filled.
            upcomingArrayList.clear();
            upcomingArrayList.addAll(upcomingGames);

            Log.e("CreateGame :", "arr Size : " + upcomingArrayList.size());
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The building id is appended to the base URL, or nothing when it is unset.
                url = new URL(AppConstants.GET_GAME_LIST_URL + prefs.getString("pbId", ""));
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("GET");

                int response = httpURLConnection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    String data = sb.toString();
                    Log.e("data : ", " " + data);

                    br.close();

                    JSONObject jsonObject = new JSONObject(data);
                    // Only the "current" array is read. Other keys in the reply are ignored.
                    JSONArray currentArr = jsonObject.getJSONArray("current");
                    for (int i = 0; i < currentArr.length(); i++) {
                        // A missing required key makes getString or getLong throw to the outer
                        // catch. That stops the loop, and only the games added so far remain in
                        // upcomingGames.
                        JSONObject jsonObject1 = currentArr.getJSONObject(i);
                        Games game = new Games();
                        game.setPhase(jsonObject1.getString("phase"));
                        game.setGoalValue(jsonObject1.getLong("projectValue"));
                        game.setEndDate(jsonObject1.getString("endDate"));


                        try {
                            // getString also returns a numeric value in string form. A missing,
                            // empty or non-numeric value gives an extension of 0.
                            String extended_time = jsonObject1.getString("extendedTime");
                            if (extended_time.length() > 0) {
                                game.setExtendedTime(Integer.parseInt(extended_time));
                            } else {
                                game.setExtendedTime(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            game.setExtendedTime(0);
                        }


                        int workplanCount = jsonObject1.optInt("workplanCount", 0);
                        game.setWorkPlanCount(workplanCount);
                        game.setGameName(jsonObject1.getString("projectName"));
                        game.setGameId(jsonObject1.getString("projectId"));
                        game.setStartDate(jsonObject1.getString("startDate"));

                        // A missing phaseId becomes "0", which only matters for the started-phase
                        // comparison in confirm.
                        game.setPhaseId(jsonObject1.optString("phaseId", "0"));
                        game.setIsCurrent(1);

                        try {
                            Calendar c;
                            // The current instant is the same in any zone. Only the formatter's
                            // zone matters here, so the server's wall-clock strings are read as
                            // times in the stored zone.
                            if (str_timezone.equalsIgnoreCase("")) {
                                c = Calendar.getInstance();
                            } else {
                                c = Calendar.getInstance(TimeZone.getTimeZone(str_timezone));
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(str_timezone));
                            }
                            long currentTimestamp = c.getTimeInMillis();


                            // A game is kept when its plain end, before any extension, is after
                            // now. Games whose dates fail to parse are skipped one at a time by
                            // the inner catch.
                            if (simpleDateFormat.parse(game.getEndDate()).getTime() > currentTimestamp) {

                                game.setTimestampStart(simpleDateFormat.parse(game.getStartDate()).getTime());
                                // The end is pushed out by extendedTime minutes, so an 8:00 PM end
                                // with an extension of 30 is stored as 8:30 PM.
                                game.setTimestampEnd(simpleDateFormat.parse(game.getEndDate()).getTime() + (game.getExtendedTime() * 60 * 1000));
                                upcomingGames.add(game);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
    }


    /**
     * Posts only the projectId of the game to remove. It shows no dialog and changes no fragment
     * state, whatever the outcome.
     */
    public class getDeleteGameServiceAsynTask extends AsyncTask<String, Void, Void> {
        private String str_response;
        URL url;
        String gameId = "";

        public getDeleteGameServiceAsynTask(String gameId) {
            this.gameId = gameId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                url = new URL(AppConstants.DELETE_GAME_URL);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("projectId", gameId);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                bufferedWriter.write(postDataParams.toString());
                bufferedWriter.flush();
                bufferedWriter.close();
                os.close();
                // The body is read only on a 200 response and kept in str_response.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    this.str_response = sb.toString();
                    br.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


}
