/*
 * Lets the user change an existing game's goal, start date and time, duration and extended time,
 * then sends the change to the server or deletes the game over HTTP. newInstance stores the game
 * and a listener in static fields before the fragment is shown. onCreateView reads the timezone
 * preference and starts the game-list fetch, and init fills the duration lists, wires every picker
 * and button and seeds the fields from the saved game. The pickers write into startCalendar,
 * mDurationModel and isHours, and updateDateTime turns these into the startDatetime and
 * endDateTime strings that submit checks against the fetched games before deleting, updating or
 * warning. A successful update or delete refreshes through the listener and pops the back stack.
 */
package com.zaldetro.tappmc;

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
import com.zaldetro.tappmc.utils.MyDateUtil;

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
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The UI callbacks and the three AsyncTask inner classes all share these fields, and the tasks
 * also read several of them on their background threads.
 */
public class EditGameFragment extends Fragment {
    /**
     * Static, so it is shared by every instance and holds whatever game the latest newInstance
     * call passed in; it must be set before onCreateView, which reads its phase id.
     */
    private static Games mGames;

    /**
     * Each of these views shows a chosen value and also opens the matching picker or dialog when
     * tapped.
     */
    TextView tv_startdate_value, tv_starttime_value, tv_duration_value, tv_happyhrs_value;
    EditText edt_goal;
    Button btn_submit;
    /**
     * Copied from edt_goal in the update task's onPreExecute, so doInBackground reads a string
     * taken on the UI thread.
     */
    String goal;
    long goalValue;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Set on each time-picker click to the time ten minutes from now; they become the picker's
     * initial hour and minute.
     */
    private int mHour;
    private int mMinute;
    Button btn_delete;
    /**
     * Shown by the delete button and dismissed in the delete task's onPostExecute.
     */
    ProgressDialog newPD;
    /**
     * The chosen start, in the preference timezone when one is set. It is seeded from the saved
     * start in init, and each picker changes only its own fields.
     */
    private Calendar startCalendar;
    /**
     * An empty value means the device's default timezone is used everywhere below.
     */
    private String str_timezone;
    /**
     * Both strings use simpleDateFormat. They are sent as startDate and endDate and parsed back
     * into timestamps on submit.
     */
    private String startDatetime = "", endDateTime = "";

    /**
     * Hours options carry hours and minutes, and days options carry a day count. The duration
     * dialog and the extended-time dialog both use the hours list.
     */
    private ArrayList<DurationModel> arrDurationModelsHours = new ArrayList<>();
    private ArrayList<DurationModel> arrDurationModelsDays = new ArrayList<>();

    /**
     * Rebuilt each time the duration dialog opens, over the two lists above.
     */
    ArrayAdapter<DurationModel> arrayAdapterHours = null;
    ArrayAdapter<DurationModel> arrayAdapterDays = null;

    /**
     * True means the duration is in hours and minutes; false means whole days. It also decides
     * whether happyHours is added to the end and sent as extendedTime, which is 0 in days mode.
     */
    boolean isHours = true;
    /**
     * Games from the list fetch that have not ended yet. It stays empty until that fetch's
     * onPostExecute runs, so an earlier submit finds no overlap.
     */
    private ArrayList<Games> upcomingArrayList = new ArrayList<>();
    /**
     * Null until the user picks a duration or init matches the saved one; while it is null,
     * updateDateTime makes the end equal to the start.
     */
    private DurationModel mDurationModel = null;
    /**
     * Extended time in minutes. It starts at 60 and is replaced by the game's extended time in
     * init.
     */
    private int happyHours = 60;
    private SharedPreferences prefs;
    /**
     * Uses a 12-hour clock with an AM/PM marker. The saved game dates, the server dates and the
     * strings sent back all go through this one pattern.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");

    /**
     * Static like mGames; it is notified after a successful update or delete.
     */
    private static OnGameListener onGameListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*
         * Inflate the layout for this fragment
         */
        View view = inflater.inflate(R.layout.activity_edit_game, container, false);
        // The same preferences file is read again in the update task for the employee id.
        prefs = getActivity().getSharedPreferences("PrefTappMc", Context.MODE_PRIVATE);


        str_timezone = prefs.getString("pTimezone", "");

        // Both the calendar and the format take the stored zone, so parsing, arithmetic and
        // formatting all agree on one zone.
        if (str_timezone.equalsIgnoreCase("")) {
            startCalendar = GregorianCalendar.getInstance();
        } else {

            startCalendar = GregorianCalendar.getInstance(TimeZone.getTimeZone(str_timezone));
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(str_timezone));
        }
        /*
         * For Views
         */
        tv_startdate_value = (TextView) view.findViewById(R.id.tv_startdate_value);
        tv_starttime_value = (TextView) view.findViewById(R.id.tv_starttime_value);
        tv_duration_value = (TextView) view.findViewById(R.id.tv_duration_value);
        tv_happyhrs_value = (TextView) view.findViewById(R.id.tv_happyhrs_value);

        btn_delete = (Button) view.findViewById(R.id.btn_delete);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        // Loading Font Face
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bg_black.otf");
        // Applying font
        btn_delete.setTypeface(font);
        // Applying font
        btn_submit.setTypeface(font);

        edt_goal = (EditText) view.findViewById(R.id.edt_goal);

        // The fetch runs alongside the rest of setup, and its results reach upcomingArrayList only
        // when it finishes.
        new getGameListServiceAsynTask().execute();

        newPD = new ProgressDialog(getActivity());
        newPD.setMessage("Loading");

        // init needs the views found above and mGames, whose fields it copies into the form.
        init();

        // A game in this phase has already started and can no longer be rescheduled or deleted
        if (mGames.getPhaseId().equalsIgnoreCase(AppConstants.ID_TAPP_APP_GAME_STARTED_PHASE)) {

            // A disabled view does not deliver clicks, so the pickers cannot open; the goal field
            // and submit button stay active, so only the goal can change.
            tv_startdate_value.setEnabled(false);
            tv_starttime_value.setEnabled(false);
            tv_duration_value.setEnabled(false);
            tv_happyhrs_value.setEnabled(false);

            btn_delete.setEnabled(false);
            btn_delete.setClickable(false);
        }

        return view;
    }

    @Override
    public void onResume() {
        // The cast requires the host to be HomeActivity; its floating button is hidden while this
        // screen shows.
        super.onResume();
        /*
         * Set title bar
         */
        ((HomeActivity) getActivity()).SetTitle("Edit Game");
        ((HomeActivity) getActivity()).fab.setVisibility(View.GONE);
    }

    /**
     * The game and listener go into static fields rather than fragment arguments, so they are not
     * part of the fragment's saved state.
     */
    public static EditGameFragment newInstance(Games game, OnGameListener listener) {

        EditGameFragment editGameFragment = new EditGameFragment();
        onGameListener = listener;
        mGames = game;
        return editGameFragment;
    }

    /**
     * Rebuilds the start and end strings from startCalendar and the selected duration. Call it after
     * any change to either.
     */
    private void updateDateTime() {
        // The end calendar uses the same zone as startCalendar, so field arithmetic and the
        // formatted result match the start.
        Calendar endCalendar = null;
        if (str_timezone.equalsIgnoreCase("")) {
            endCalendar = GregorianCalendar.getInstance();
        } else {
            endCalendar = GregorianCalendar.getInstance(TimeZone.getTimeZone(str_timezone));
        }

        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());

        Log.e("CreateGame", "mDurationModel.getDays() + 1 : " + (mDurationModel != null ? mDurationModel.getDays() + 1 : 0));

        if (mDurationModel != null) {

            if (isHours) {
                // In hours mode the fields may be set past their range, and the lenient calendar
                // rolls them over. For example, a 23:30 start with "1 hr 30 min" sets hour 24 and
                // minute 60, which becomes 01:00 the next day.
                endCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY) + mDurationModel.getHours());
                endCalendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE) + mDurationModel.getMinute());

            } else {
                // In days mode whole calendar days are added and the clock time stays the same, so
                // "3 Days" from a 19:00 start ends at 19:00 three days later.
                endCalendar.add(Calendar.DAY_OF_MONTH, mDurationModel.getDays());
            }
        }


        // Both strings are formatted in simpleDateFormat's zone, which matches the calendars when
        // a timezone is stored.
        startDatetime = simpleDateFormat.format(startCalendar.getTime());
        endDateTime = simpleDateFormat.format(endCalendar.getTime());

        Log.e("CreateGame", "startDatetime : " + startDatetime);
        Log.e("CreateGame", "endDateTime : " + endDateTime);
    }

    public void hideSoftKeyboard() {
        // This does nothing when no view has focus, because there is no window token to hide the
        // keyboard from.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void init() {

        // These labels are also compared, ignoring case, with MyDateUtil.getStringDuration's text
        // to restore the saved duration, so they have to match that text.
        final String[] stringsHours = new String[]{"30 min", "1 hr", "1 hr 30 min", "2 hrs", "2 hrs 30 min", "3 hrs", "3 hrs 30 min", "4 hrs"};

        // The label is followed by hours and minutes; the adapters display each entry through its
        // toString.
        arrDurationModelsHours.add(new DurationModel(stringsHours[0], 0, 30));
        arrDurationModelsHours.add(new DurationModel(stringsHours[1], 1, 0));
        arrDurationModelsHours.add(new DurationModel(stringsHours[2], 1, 30));
        arrDurationModelsHours.add(new DurationModel(stringsHours[3], 2, 0));
        arrDurationModelsHours.add(new DurationModel(stringsHours[4], 2, 30));
        arrDurationModelsHours.add(new DurationModel(stringsHours[5], 3, 0));
        arrDurationModelsHours.add(new DurationModel(stringsHours[6], 3, 30));
        arrDurationModelsHours.add(new DurationModel(stringsHours[7], 4, 0));

        final String stringsDays[] = new String[]{
                "1 Day", "2 Days", "3 Days", "4 Days", "5 Days", "6 Days", "7 Days", "8 Days", "9 Days", "10 Days",
                "11 Days", "12 Days", "13 Days", "14 Days", "15 Days", "16 Days", "17 Days", "18 Days", "19 Days", "20 Days",
                "21 Days", "22 Days", "23 Days", "24 Days", "25 Days", "26 Days", "27 Days", "28 Days", "29 Days", "30 Days",
                "31 Days", "32 Days", "33 Days", "34 Days", "35 Days", "36 Days", "37 Days", "38 Days", "39 Days", "40 Days",
                "41 Days", "42 Days", "43 Days", "44 Days", "45 Days", "46 Days", "47 Days", "48 Days", "49 Days", "50 Days",
                "51 Days", "52 Days", "53 Days", "54 Days", "55 Days", "56 Days", "57 Days", "58 Days", "59 Days", "60 Days"
        };

        // Builds the entries 1 to 60; index i holds i + 1 days and uses the two-argument
        // constructor.
        for (int i = 0; i < 60; i++) {
            arrDurationModelsDays.add(new DurationModel(stringsDays[i], i + 1));
        }


        tv_startdate_value.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar c = null;
                if (str_timezone.equalsIgnoreCase("")) {
                    c = GregorianCalendar.getInstance();
                } else {
                    c = GregorianCalendar.getInstance(TimeZone.getTimeZone(str_timezone));
                }

                // c is now plus ten minutes with seconds cleared. It sets the picker's minimum
                // date and the earliest start accepted below.
                c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + 10);
                c.set(Calendar.SECOND, 0);

                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                hideSoftKeyboard();
                final Calendar calendar = c;
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Kept so that a rejected date can be taken back.
                        long previousStart = startCalendar.getTimeInMillis();
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, monthOfYear);
                        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startCalendar.set(Calendar.SECOND, 0);
                        // The limit comes from c, which was taken when the dialog opened, not from
                        // the moment a date is chosen.
                        long currentTimestamp = calendar.getTimeInMillis();

                        // The date is checked only when a time is already shown. The combined
                        // start may be at most one minute before c. For example, a click at 10:00
                        // makes c 10:10, so a 10:09 start passes and a 10:08 start is rejected.
                        if (tv_starttime_value.getText().toString().trim().length() > 0) {

                            long startTime = startCalendar.getTimeInMillis();
                            if (startTime >= currentTimestamp - 60000) {
                                updateDateTime();
                                // The month is zero-based, so monthOfYear 0 shows as "01".
                                String hms = String.format("%02d/%02d", monthOfYear + 1, dayOfMonth);
                                tv_startdate_value.setText(hms + "/" + year);
                            } else {
                                Toast.makeText(getActivity(), "Please Select Start Time 10 minutes after Current Time", Toast.LENGTH_LONG).show();
                                // startCalendar goes back to the date still shown.
                                startCalendar.setTimeInMillis(previousStart);
                                // The time is cleared so the user has to pick a time again for the
                                // restored date.
                                tv_starttime_value.setText("");
                            }
                        } else {
                            // With no time shown there is nothing to compare yet, so the date is
                            // accepted as picked.
                            updateDateTime();
                            String hms = String.format("%02d/%02d", monthOfYear + 1, dayOfMonth);
                            tv_startdate_value.setText(hms + "/" + year);
                        }


                    }
                }, mYear, mMonth, mDay);
                // Dates before c's day are greyed out, while the time-of-day check is left to the
                // callback above.
                dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                dpd.show();
            }

        });

        tv_starttime_value.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                Calendar c = null;

                if (str_timezone.equalsIgnoreCase("")) {
                    c = GregorianCalendar.getInstance();
                } else {
                    c = GregorianCalendar.getInstance(TimeZone.getTimeZone(str_timezone));
                }

                // The time picker opens at ten minutes from now, the earliest start that is
                // accepted.
                c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + 10);
                c.set(Calendar.SECOND, 0);
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);

                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // This targets the goal field's window directly, in addition to the focus-based
                // hide above.
                imm.hideSoftInputFromWindow(edt_goal.getWindowToken(), 0);

                final Calendar calendar = c;
                // Launch Time Picker Dialog
                TimePickerDialog tpd = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {


                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {
                                // Only the time fields change, and the date already in
                                // startCalendar is kept.
                                startCalendar.set(Calendar.MINUTE, minute);
                                startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                startCalendar.set(Calendar.SECOND, 0);
                                long currentTimestamp = calendar.getTimeInMillis();

                                long startTime = startCalendar.getTimeInMillis();
                                // This uses the same one-minute tolerance as the date check
                                // against the time when the dialog opened.
                                if (startTime >= currentTimestamp - 60000) {
                                    updateDateTime();

                                    // HOUR runs from 0 to 11, so 0 is shown as 12; 00:05 reads
                                    // "12:05 AM" and 13:05 reads "01:05 PM".
                                    int hh = startCalendar.get(Calendar.HOUR);
                                    if (hh == 0) {
                                        hh = 12;
                                    }
                                    String hms = String.format("%02d:%02d", hh,
                                            startCalendar.get(Calendar.MINUTE));
                                    tv_starttime_value.setText(hms + " " + (startCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"));

                                } else {
                                    Toast.makeText(getActivity(), "Please Select Start Time 10 minutes after Current Time", Toast.LENGTH_LONG).show();
                                    tv_starttime_value.setText("");
                                }

                            }
                        }, mHour, mMinute, false);
                tpd.show();
            }

        });

        tv_duration_value.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                hideSoftKeyboard();

                // The text is cleared when the dialog opens and filled again only when an item is
                // picked.
                tv_duration_value.setText("");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);
                final ListView list = (ListView) v.findViewById(R.id.list_duration);
                RadioButton radioHours = (RadioButton) v.findViewById(R.id.radioHours);
                RadioButton radioDays = (RadioButton) v.findViewById(R.id.radioiDays);
                RadioGroup rg = (RadioGroup) v.findViewById(R.id.radioGroupDuration);

                arrayAdapterHours = new ArrayAdapter<DurationModel>(getActivity(), R.layout.simple_list, arrDurationModelsHours);

                arrayAdapterDays = new ArrayAdapter<DurationModel>(getActivity(), R.layout.simple_list, arrDurationModelsDays);

                // The dialog opens on the list of the current mode, so isHours matches what it shows.
                list.setAdapter(isHours ? arrayAdapterHours : arrayAdapterDays);
                radioDays.setChecked(!isHours);

                builder.create();

                builder.setView(v);
                builder.setTitle("Select Time : ");

                final AlertDialog ad = builder.show();

                // Switching the radio changes isHours at once, before any item is picked, and
                // isHours also controls the extended-time handling on submit.
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

                        // The index refers to the list that isHours selects, which is the list the
                        // adapter is showing.
                        if (isHours) {
                            mDurationModel = arrDurationModelsHours.get(i);
                            updateDateTime();
                            ad.dismiss();
                        } else {
                            mDurationModel = arrDurationModelsDays.get(i);
                            updateDateTime();
                            ad.dismiss();
                        }

                        // mDurationModel is the entry just picked, and its toString supplies the
                        // label.
                        tv_duration_value.setText(" " + mDurationModel.toString());

                    }
                });

            }
        });

        tv_happyhrs_value.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideSoftKeyboard();


                // The text is cleared while the list is open and set again when an entry is
                // chosen.
                tv_happyhrs_value.setText("");

                ArrayAdapter<DurationModel> arrayAdapter = new ArrayAdapter<DurationModel>(getActivity(), R.layout.simple_list, arrDurationModelsHours);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select Duration : ")
                        .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                DurationModel selected = arrDurationModelsHours.get(i);

                                tv_happyhrs_value.setText(" " + selected.toString());
                                // Stored in minutes, so "2 hrs 30 min" gives 2 * 60 + 30 = 150.
                                happyHours = (selected.getHours() * 60) + selected.getMinute();

                                dialogInterface.dismiss();
                            }
                        });
                AlertDialog d = builder.show();
                int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                d.findViewById(dividerId);
            }
        });

        // This is set before the TextWatcher below is attached, so the "$" is not added twice.
        edt_goal.setText("$" + mGames.getGoalValue());

        // The saved start must split on spaces into a date, a time and an AM/PM marker; with fewer
        // parts the indexing below throws.
        String[] arrStartDate = mGames.getStartDate().split(" ");

        tv_startdate_value.setText(arrStartDate[0]);

        tv_starttime_value.setText(arrStartDate[1] + " " + arrStartDate[2]);

        // The span between the saved start and end becomes a label, which is then matched against
        // the option lists.
        String durStr = MyDateUtil.getStringDuration(MyDateUtil.getDuration(mGames.getStartDate(), mGames.getEndDate()));

        // Checking for "Day" also matches "Days". If no label matches, mDurationModel stays null
        // and isHours stays true.
        if (durStr.contains("Days") || durStr.contains("Day")) {
            Log.e("EditGame", "duration Str : " + durStr);
            for (int i = 0; i < arrDurationModelsDays.size(); i++) {
                if (arrDurationModelsDays.get(i).getLabelText().equalsIgnoreCase(durStr)) {
                    mDurationModel = arrDurationModelsDays.get(i);
                    isHours = false;
                }
            }
        } else {
            Log.e("EditGame", "duration Str : " + durStr);

            for (int i = 0; i < arrDurationModelsHours.size(); i++) {
                if (arrDurationModelsHours.get(i).getLabelText().equalsIgnoreCase(durStr)) {
                    mDurationModel = arrDurationModelsHours.get(i);
                }
            }
        }


        // The computed text is shown even when no option matched.
        tv_duration_value.setText(durStr);

        // The saved extended time is in minutes and is used for both the label and happyHours.
        tv_happyhrs_value.setText(MyDateUtil.getStringDuration(mGames.getExtendedTime()));
        happyHours = mGames.getExtendedTime();


        // Starting from the saved strings means that a submit with no picker changes sends the
        // original start and end back.
        startDatetime = mGames.getStartDate();
        endDateTime = mGames.getEndDate();

        // startCalendar is seeded with the saved start so each picker changes only its own fields. If
        // parsing fails, it keeps the current time.
        try {
            Date startDt = simpleDateFormat.parse(mGames.getStartDate());
            startCalendar.setTime(startDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        /*
         * Submit Button Action here
         */
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An empty or badly formed start throws ParseException, which is caught below,
                    // and nothing is sent.
                    long newStartTimeStamp = simpleDateFormat.parse(startDatetime).getTime();

                    // The end time includes the extended minutes that are sent (none in days mode),
                    // converted to milliseconds. For example, happyHours 60 adds 3,600,000 ms.
                    // Existing games get the same treatment in their timestamps, so both sides of
                    // the overlap test cover the extended period.
                    long newEndTimeStamp = simpleDateFormat.parse(endDateTime).getTime() + ((isHours ? happyHours : 0) * 60 * 1000);

                    int arrayCount = upcomingArrayList.size();
                    boolean isOverlaped = false;

                    ArrayList<Games> overlappingGames = new ArrayList<Games>();

                    for (int i = 0; i < arrayCount; i++) {

                        Games og = upcomingArrayList.get(i);

                        Log.e("At position :", (i) + "");

                        // The game being edited is skipped, so it does not overlap with itself.
                        if (!og.getGameId().equalsIgnoreCase(mGames.getGameId())) {


                            Log.e("EditGame :", "StartGame :" + (newStartTimeStamp) + " and end game : " + (newEndTimeStamp));
                            Log.e("EditGame :", "Game StartGame :" + og.getTimestampStart() + " and Game end game : " + og.getTimestampEnd());

                            // The three tests catch a new start inside an existing game, a new end
                            // inside one, or a new span that encloses one. The bounds are
                            // inclusive, so a new start equal to an existing end counts as an
                            // overlap, for example 20:00 against a game ending at 20:00. The else
                            // chain adds each game at most once.
                            if (newStartTimeStamp >= og.getTimestampStart() &&
                                    newStartTimeStamp <= og.getTimestampEnd()) {
                                isOverlaped = true;
                                overlappingGames.add(og);
                            } else {

                                if (newEndTimeStamp >= og.getTimestampStart() &&
                                        newEndTimeStamp <= og.getTimestampEnd()) {
                                    isOverlaped = true;
                                    overlappingGames.add(og);
                                } else {
                                    if (newStartTimeStamp <= og.getTimestampStart() && newEndTimeStamp >= og.getTimestampEnd()) {
                                        isOverlaped = true;
                                        overlappingGames.add(og);
                                    }
                                }
                            }

                        }

                    }

                    if (isOverlaped) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        String message = null;

                        // When more than one game overlaps, only Cancel is offered and nothing is
                        // replaced.
                        if (overlappingGames.size() > 1) {

                            message = "This happy hour overlaps with more then one happy hour.";

                            builder.setMessage(message)
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                        } else {

                            // A single overlapping game that has started cannot be replaced, so only
                            // Cancel is offered.
                            if (overlappingGames.get(0).getPhaseId().equalsIgnoreCase(AppConstants.ID_TAPP_APP_GAME_STARTED_PHASE)) {
                                message = "This happy hour overlaps with started happy hour";

                                builder.setMessage(message)
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                            } else {
                                message = "This happy hour overlaps with an existing happy hour.Hitting \"OK\" will replace the old happy hour with this new one";
                                // The id is captured in a final variable so the OK callback can
                                // delete that game.
                                final String gID = overlappingGames.get(0).getGameId();
                                builder.setMessage(message)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                // The overlapping game is deleted silently, because
                                                // isBack is false, and then the update task is
                                                // started for this game.
                                                new getDeleteGameServiceAsynTask(gID, false).execute();

                                                new getUpdateGameServiceAsynTask().execute();
                                            }
                                        })

                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                            }

                        }
                        builder.show();

                    } else {

                        // For a started game the goal may only stay the same or rise. The "$" prefix
                        // is stripped before comparing, so "$500" becomes 500.
                        if (mGames.getPhaseId().equalsIgnoreCase(AppConstants.ID_TAPP_APP_GAME_STARTED_PHASE)) {

                            String goalVal = edt_goal.getText().toString().trim();

                            // The "$" is removed and the rest parsed as an int; an empty or
                            // non-digit goal throws NumberFormatException.
                            int newGoal = Integer.parseInt(goalVal.replace("$", ""));

                            if (newGoal < mGames.getGoalValue()) {
                                Toast.makeText(getActivity(), "Please Increase Goal Value ", Toast.LENGTH_SHORT).show();

                            } else {
                                new getUpdateGameServiceAsynTask().execute();
                            }

                        } else {
                            // Goals of games that have not started are sent without a minimum
                            // check.
                            new getUpdateGameServiceAsynTask().execute();
                        }

                    }


                } catch (ParseException | NumberFormatException e) {
                    // An empty or non-numeric goal of a started game is not sent.
                    e.printStackTrace();
                }
            }
        });


        // Delete Button Action here
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays up until the delete task's onPostExecute dismisses it.
                newPD.show();
                new getDeleteGameServiceAsynTask(mGames.getGameId(), true).execute();
            }
        });

        // Keeps a leading "$" in front of the goal value
        edt_goal.addTextChangedListener(new TextWatcher() {
            // Holds the text length from just before each edit, set in beforeTextChanged.
            int len = 0;


            @Override
            public void afterTextChanged(Editable arg0) {


                String str = edt_goal.getText().toString();

                // The first character typed into an empty field becomes "$" plus that character,
                // with the cursor after it. The setText call runs this watcher again with a length
                // of 2, which matches neither branch.
                if (str.length() == 1 && len < str.length()) {
                    edt_goal.setText("$" + str);
                    edt_goal.setSelection(str.length() + 1);

                } else if (str.length() == 1 && len > str.length()) {
                    // Deleting back to a single character, as from "$5" to "$", empties the field
                    // so no lone "$" is left.
                    edt_goal.setText("");

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                String str = edt_goal.getText().toString();
                len = str.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        // Puts the cursor after the preset "$" value.
        edt_goal.setSelection(edt_goal.getText().toString().trim().length());
    }

    /**
     * Fetches the user's games on a worker thread. It has its own format instance, so background
     * parsing does not use the fragment's.
     */
    public class getGameListServiceAsynTask extends AsyncTask<String, Void, Void> {
        URL url;
        ProgressDialog pd;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
        // Filled off the UI thread and handed to the overlap check only in onPostExecute
        private ArrayList<Games> upcomingGames = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog belongs to the task and is dismissed in onPostExecute.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading");
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            // The list is replaced whole, so a failed or non-200 request leaves it empty and no
            // error is shown.
            upcomingArrayList.clear();
            upcomingArrayList.addAll(upcomingGames);
            Log.e("CreateGame :", "arr Size : " + upcomingArrayList.size());

            Log.e("At position :", " post execute");
        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                // The URL is the list endpoint followed by the stored "pbId" value, or nothing if
                // that value is missing.
                url = new URL(AppConstants.GET_GAME_LIST_URL + prefs.getString("pbId", ""));

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("GET");

                int response = httpURLConnection.getResponseCode();
                // Only a 200 response is read; any other code leaves upcomingGames empty.
                if (response == HttpURLConnection.HTTP_OK) {

                    InputStream is = httpURLConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    StringBuffer sb = new StringBuffer();

                    String line = null;

                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    String data = sb.toString();

                    Log.e("data : ", " " + data);
                    br.close();

                    JSONObject jsonObject = new JSONObject(data);
                    // Only the "current" array is read from the response.
                    JSONArray currentArr = jsonObject.getJSONArray("current");
                    Games game = null;
                    for (int i = 0; i < currentArr.length(); i++) {
                        JSONObject jsonObject1 = currentArr.getJSONObject(i);
                        game = new Games();
                        game.setPhase(jsonObject1.getString("phase"));
                        // getLong throws if "projectValue" is missing. The outer catch then ends
                        // the loop, and only the games added before it are kept.
                        game.setGoalValue(jsonObject1.getLong("projectValue"));

                        goalValue = jsonObject1.getLong("projectValue");

                        Log.e("goalValue:", goalValue + "");

                        game.setEndDate(jsonObject1.getString("endDate"));
                        try {
                            // A missing, empty or non-numeric extendedTime becomes 0.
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

                        // Games without a phaseId get "0", which decides the started-phase check
                        // on submit.
                        game.setPhaseId(jsonObject1.optString("phaseId", "0"));

                        game.setIsCurrent(1);

                        try {


                            Calendar c = null;
                            if (str_timezone.equalsIgnoreCase("")) {
                                c = Calendar.getInstance();
                            } else {
                                c = Calendar.getInstance(TimeZone.getTimeZone(str_timezone));
                                // The format takes the stored zone so server dates are read in the
                                // same zone as the fragment's dates.
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(str_timezone));
                            }

                            long currentTimestamp = c.getTimeInMillis();

                            // A date that fails to parse skips only this game, because the inner
                            // catch covers it.
                            long gameEndTimestamp = simpleDateFormat.parse(game.getEndDate()).getTime();

                            // Only games that have not ended yet are kept
                            if (gameEndTimestamp > currentTimestamp) {


                                game.setTimestampStart(simpleDateFormat.parse(game.getStartDate()).getTime());
                                // The stored end includes the extended minutes, so an extendedTime
                                // of 30 adds 1,800,000 ms.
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
     * Sends the edited game to the update endpoint, and on success refreshes the listener and
     * leaves the screen.
     */
    public class getUpdateGameServiceAsynTask extends AsyncTask<String, Void, Void> {
        URL url;
        ProgressDialog pd;
        private boolean result_flag = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading");
            pd.show();
            // The goal is read here on the UI thread because doInBackground must not touch the
            // view.
            goal = edt_goal.getText().toString().trim();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The screen was left or rebuilt while the request ran, and its dialog went with it.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            if (result_flag) {
                Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_SHORT).show();

                onGameListener.onGameRefresh();
                getActivity().getSupportFragmentManager().popBackStack();

            } else {
                Toast.makeText(getActivity(), "Something Going Wrong", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                SharedPreferences preferences = getActivity().getSharedPreferences("PrefTappMc", Context.MODE_PRIVATE);
                // If there is no stored id the value is null, and org.json's put with a null value
                // leaves employeeId out of the body.
                String empId = preferences.getString("pEmployeeId", null);

                // The goal is sent as a string without the "$", so "$500" becomes "500".
                String projectValue = goal.replace("$", "");
                url = new URL(AppConstants.UPDATE_GAME_URL);

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("projectId", mGames.getGameId());

                postDataParams.put("employeeId", empId);
                postDataParams.put("endDate", endDateTime);

                // Extended minutes are sent only in hours mode, which matches the end time used
                // for the overlap check on submit.
                if (isHours) {
                    postDataParams.put("extendedTime", happyHours);
                } else {
                    postDataParams.put("extendedTime", 0);
                }

                postDataParams.put("projectValue", projectValue);
                postDataParams.put("startDate", startDatetime);

                Log.e("Params : - ", postDataParams.toString());

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");

                // The body is the JSON text written in UTF-8, which matches the Content-Type set
                // above.
                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                bufferedWriter.write(postDataParams.toString());
                bufferedWriter.flush();
                bufferedWriter.close();
                os.close();

                int response = httpURLConnection.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();


                    String line = null;

                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    String data = sb.toString();

                    br.close();

                    JSONObject jsonObject = new JSONObject(data);

                    // Success requires a numeric projectId in the response. A non-200 code or a
                    // thrown exception leaves result_flag false.
                    if (jsonObject.optLong("projectId", -1) == -1) {
                        result_flag = false;
                    } else {
                        result_flag = true;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Posts one project id to the delete endpoint.
     */
    public class getDeleteGameServiceAsynTask extends AsyncTask<String, Void, Void> {
        URL url;
        String gameId = "";
        /**
         * True for the delete button, which shows the result and leaves the screen; false for the
         * replace path, which shows nothing.
         */
        boolean isBack = false;
        /**
         * Null unless the server answers 200.
         */
        String str_response;

        public getDeleteGameServiceAsynTask(String gameId, boolean isBack) {
            this.gameId = gameId;
            this.isBack = isBack;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The screen was left or rebuilt while the request ran, and its dialog went with it.
            if (getActivity() == null) {
                return;
            }

            if (newPD != null) {
                newPD.dismiss();
            }

            if (isBack) {
                // Only a body equal to "success", ignoring case, counts as success. A null
                // response fails the test because the literal is on the left.
                if ("success".equalsIgnoreCase(str_response)) {
                    Toast.makeText(getActivity(), "Deleted Successfully", Toast.LENGTH_SHORT).show();

                    onGameListener.onGameRefresh();
                    getActivity().getSupportFragmentManager().popBackStack();

                } else {
                    Toast.makeText(getActivity(), "Something Going Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                url = new URL(AppConstants.DELETE_GAME_URL);

                JSONObject postDataParams = new JSONObject();

                // The body contains only the project id.
                postDataParams.put("projectId", this.gameId);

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

                int response = httpURLConnection.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();

                    String line = null;

                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    // The lines are joined without separators, so the whole body must read
                    // "success" for the check above to pass.
                    str_response = sb.toString();

                    br.close();


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
