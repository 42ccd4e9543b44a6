/*
 * Shows the current building's games in a list split into upcoming and past, loaded over HTTP.
 * onCreateView wires the views and starts getGameListServiceAsynTask. The task reads the building
 * id and time zone saved at login, downloads a JSON object with "current" and "past" arrays and
 * builds Games into its own lists off the UI thread. onPostExecute then copies those lists into
 * the fragment's two lists and shows whichever one the radio group has selected. isUpcomingGame is
 * shared by the radio listener, the item click handler and the task. Tapping an upcoming game
 * opens EditGameFragment and hides the host activity's fab, and onResume shows it again and
 * registers this fragment as the activity's OnGameListener.
 */
package com.zaldetro.tappmc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaldetro.tappmc.models.Games;
import com.zaldetro.tappmc.utils.AppConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnGameListener {
    /**
     * Backing list for the adapter while the upcoming tab is shown. It is refilled in place, so a
     * click position always indexes the same list the adapter displays.
     */
    private ArrayList<Games> upcomingArrayList = new ArrayList<Games>();
    private ArrayList<Games> pastGameArrayList = new ArrayList<Games>();
    RadioButton radioUpcoming, radioiPast;
    RadioGroup radioGroup1;
    ListView lv_games;
    SharedPreferences sharedPreferences;
    /**
     * Starts true, so the first load shows upcoming games. It is set by the radio listener and
     * read by the click handler and by onPostExecute.
     */
    private boolean isUpcomingGame = true;
    /**
     * Time zone id saved at login for the chosen building. An empty string means the device's
     * default zone is used.
     */
    String str_timezone;
    SwipeRefreshLayout swipe_refresh_layout;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_fragment, container, false);
        // The same "PrefTappMc" file that LoginActivity writes pbId and pTimezone into.
        sharedPreferences = getActivity().getSharedPreferences("PrefTappMc", Context.MODE_PRIVATE);
        // Read only when the view is created, so a time zone saved later takes effect only when
        // the view is built again.
        str_timezone = sharedPreferences.getString("pTimezone", "");
        lv_games = (ListView) view.findViewById(R.id.lv_games);
        radioUpcoming = (RadioButton) view.findViewById(R.id.radioUpcoming);
        radioiPast = (RadioButton) view.findViewById(R.id.radioiPast);
        radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bg_black.otf");
        radioUpcoming.setTypeface(font);
        radioiPast.setTypeface(font);
        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        sharedPreferences = getActivity().getSharedPreferences("PrefTappMc", Context.MODE_PRIVATE);
        // onPostExecute runs on the UI thread after this method has returned. So lv_games and the
        // listeners set in initView exist before the list is filled.
        new getGameListServiceAsynTask().execute();
        lv_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Past games open nothing: a click is ignored unless the upcoming tab is selected.
                if (isUpcomingGame) {
                    Games game = upcomingArrayList.get(position);
                    // Passes this fragment along with the chosen game.
                    Fragment fragment = EditGameFragment.newInstance(game, HomeFragment.this);
                    String tag = "EditFragment";
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // add keeps this fragment's view under the editor. The back stack entry tagged
                    // "EditFragment" lets Back remove the editor again.
                    fm.beginTransaction()
                            .add(R.id.home_framlyt_container, fragment)
                            .addToBackStack(tag)
                            .commit();
                    ((HomeActivity) getActivity()).fab.setVisibility(View.GONE);
                }
            }
        });
        initView();
        return view;
    }

    private void initView() {
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each switch sets the flag first and then builds a new adapter over the chosen
                // list, so later clicks and reloads follow the selected tab.
                switch (checkedId) {
                    case R.id.radioUpcoming:
                        isUpcomingGame = true;
                        lv_games.setAdapter(new CustomRowAdapter(getActivity(), upcomingArrayList));
                        break;
                    case R.id.radioiPast:
                        isUpcomingGame = false;
                        lv_games.setAdapter(new CustomRowAdapter(getActivity(), pastGameArrayList));
                        break;
                }
            }
        });
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts a full reload. The swipe spinner is turned off right away, and the
                // task's ProgressDialog shows the load instead.
                new getGameListServiceAsynTask().execute();
                swipe_refresh_layout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).setOnGameListener(HomeFragment.this);
        ((HomeActivity) getActivity()).fab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGameRefresh() {
        // Reloads both lists along the same path as the first load.
        new getGameListServiceAsynTask().execute();
    }

    /**
     * Makes the HTTP request and parses the JSON in doInBackground, and publishes the results in
     * onPostExecute. A new instance is needed for each load, because an AsyncTask runs only once.
     */
    public class getGameListServiceAsynTask extends AsyncTask<String, Void, Void> {
        URL url;
        ProgressDialog pd;
        /**
         * Parses endDate as month/day/year followed by a 12-hour time and an AM/PM marker. A
         * current game whose endDate does not match this pattern throws here and is left out of
         * both lists.
         */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
        // Filled off the UI thread and handed to the shown lists only in onPostExecute
        private ArrayList<Games> upcomingGames = new ArrayList<Games>();
        private ArrayList<Games> pastGames = new ArrayList<Games>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built from the activity that is attached when the load starts, and dismissed in
            // onPostExecute only if an activity is still attached.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The screen was left or rebuilt while the list loaded, and its dialog went with it.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            // Clearing and refilling keeps the same list objects that the adapters and the click
            // handler hold. After a failed fetch the task's lists are empty, so both tabs are left
            // empty.
            upcomingArrayList.clear();
            upcomingArrayList.addAll(upcomingGames);
            pastGameArrayList.clear();
            pastGameArrayList.addAll(pastGames);
            if (isUpcomingGame) {
                lv_games.setAdapter(new CustomRowAdapter(getActivity(), upcomingArrayList));
            } else {
                lv_games.setAdapter(new CustomRowAdapter(getActivity(), pastGameArrayList));
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The building id saved at login is appended to the list URL. It is an empty
                // string if none was saved.
                url = new URL(AppConstants.GET_GAME_LIST_URL + sharedPreferences.getString("pbId", ""));
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Read and connect each time out after 15 seconds. A timeout is caught at the end
                // of the method and leaves both lists empty.
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("GET");
                int response = httpURLConnection.getResponseCode();
                // Any status other than 200 skips parsing, so no games are shown.
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    // Lines are joined with no separator. This does not change the JSON, because a
                    // raw line break can only sit between tokens.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String data = sb.toString();
                    Log.e("data : ", " " + data);
                    br.close();
                    JSONObject jsonObject = new JSONObject(data);
                    // getJSONArray throws if "current" is missing, which ends parsing before
                    // "past" is read.
                    JSONArray currentArr = jsonObject.getJSONArray("current");
                    for (int i = 0; i < currentArr.length(); i++) {
                        JSONObject jsonObject1 = currentArr.getJSONObject(i);
                        Games game = new Games();
                        // getString and getLong throw when a required key is missing. The outer
                        // catch then stops the whole response, not just this game, and games added
                        // so far are kept.
                        game.setPhase(jsonObject1.getString("phase"));
                        game.setGoalValue(jsonObject1.getLong("projectValue"));
                        game.setEndDate(jsonObject1.getString("endDate"));
                        // A missing, empty or non-numeric extendedTime becomes 0. For example "15"
                        // gives 15, while "" and "abc" both give 0.
                        try {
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
                        // Optional fields: workplanCount defaults to 0 and phaseId to "0".
                        int workplanCount = jsonObject1.optInt("workplanCount", 0);
                        game.setWorkPlanCount(workplanCount);
                        game.setGameName(jsonObject1.getString("projectName"));
                        game.setGameId(jsonObject1.getString("projectId"));
                        game.setStartDate(jsonObject1.getString("startDate"));
                        game.setPhaseId(jsonObject1.optString("phaseId", "0"));
                        // Marks the game as current; past games get 0.
                        game.setIsCurrent(1);
                        // Only current games whose end date is still ahead are listed as upcoming
                        try {
                            Calendar c;
                            // getTimeInMillis is the same instant in any zone. What the zone
                            // changes is how the parser reads endDate, which is taken as
                            // building-local time when a zone was saved.
                            if (str_timezone.equalsIgnoreCase("")) {
                                c = Calendar.getInstance();
                            } else {
                                c = Calendar.getInstance(TimeZone.getTimeZone(str_timezone));
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(str_timezone));
                            }

                            long currentTimestamp = c.getTimeInMillis();
                            // An end after now lists the game as upcoming. An end at or before
                            // now, or an endDate that fails to parse, puts the game in neither
                            // list.
                            if (simpleDateFormat.parse(game.getEndDate()).getTime() > currentTimestamp) {
                                upcomingGames.add(game);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Every past entry is added, with no date check.
                    JSONArray pastArr = jsonObject.getJSONArray("past");
                    for (int i = 0; i < pastArr.length(); i++) {
                        JSONObject jsonObject2 = pastArr.getJSONObject(i);
                        Games pastGame = new Games();
                        pastGame.setPhase(jsonObject2.getString("phase"));
                        pastGame.setGoalValue(jsonObject2.getLong("projectValue"));
                        pastGame.setEndDate(jsonObject2.getString("endDate"));
                        try {
                            String extended_time = jsonObject2.getString("extendedTime");
                            if (extended_time.length() > 0) {
                                pastGame.setExtendedTime(Integer.parseInt(extended_time));
                            } else {
                                pastGame.setExtendedTime(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pastGame.setExtendedTime(0);
                        }
                        int workplanCount = jsonObject2.optInt("workplanCount", 0);
                        pastGame.setWorkPlanCount(workplanCount);
                        pastGame.setGameName(jsonObject2.getString("projectName"));
                        pastGame.setGameId(jsonObject2.getString("projectId"));
                        pastGame.setStartDate(jsonObject2.getString("startDate"));
                        pastGame.setPhaseId(jsonObject2.optString("phaseId", "0"));
                        // Marks the game as past; current games get 1.
                        pastGame.setIsCurrent(0);
                        pastGames.add(pastGame);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The results travel to onPostExecute through upcomingGames and pastGames, not through
            // the return value.
            return null;
        }
    }
}
