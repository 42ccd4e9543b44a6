/*
 * Loads the signed-in employee's buildings from the server and lets the user pick one. onCreate
 * starts getBuildingListServiceAsynTask, which fetches a JSON array off the UI thread and fills
 * modelClassArrayList. Its onPostExecute then binds that list to the ListView through
 * CustomListRowAdapter, or shows a toast if the list is empty. A click writes the chosen
 * building's name, id and time zone to the "PrefTappMc" preferences, opens HomeActivity and closes
 * this screen.
 */
package com.zaldetro.tappmc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetro.tappmc.models.BuildingModel;
import com.zaldetro.tappmc.utils.AppConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildingListActivity extends AppCompatActivity {
    ListView lv_buildList;
    /**
     * Only the background task adds to this list, and the adapter is attached after that.
     * AsyncTask runs onPostExecute after doInBackground finishes, so the UI thread sees the whole
     * list. Until then the ListView has no adapter, so no click can index into an empty list.
     */
    ArrayList<BuildingModel> modelClassArrayList = new ArrayList<>();
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_list);

        //Inflate resources
        lv_buildList = (ListView) findViewById(R.id.lv_buildList);
        // The same preferences file supplies pEmployeeId to the loader and receives the building
        // keys written on click. HomeActivity reads pbName back from it for its toolbar.
        sharedPreferences = getSharedPreferences("PrefTappMc", Context.MODE_PRIVATE);

        //Execute getBuildListAsynTask
        new getBuildingListServiceAsynTask().execute();

        //ListView Item onClickListener
        lv_buildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //get the model at selected position
                BuildingModel buildingModel = modelClassArrayList.get(i);

                //Initialize the shared preferences editor and save selected building's preferences
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pbName", buildingModel.getBuildingName());
                editor.putString("pbId", buildingModel.getBuildingId());
                editor.putString("pTimezone", buildingModel.getTimeZone());
                // apply writes to disk in the background, but the in-memory values are updated at
                // once, so HomeActivity already sees them when it starts.
                editor.apply();

                //Pass by the intent and navigate to Home Activity
                Intent intent = new Intent(BuildingListActivity.this, HomeActivity.class);
                startActivity(intent);
                // finish removes the picker from the back stack, so Back from HomeActivity leaves
                // the app instead of returning here.
                finish();
            }
        });

    }

    //CUSTOM ARRAY ADAPTER
    public class CustomListRowAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        Context context;
        ArrayList<BuildingModel> modelClass = new ArrayList<>();

        /**
         * Keeps a reference to the list passed in rather than a copy, so the rows show exactly
         * what the task loaded.
         */
        public CustomListRowAdapter(Context con, ArrayList<BuildingModel> mc) {
            this.context = con;
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.modelClass = mc;
        }

        @Override
        public int getCount() {
            return modelClass.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the BuildingModel. Code that needs the model reads
            // modelClassArrayList, as the click listener does.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            View raw_view = view;
            // A new Holder is built on every call, but it is replaced by the one in the tag when a
            // recycled row is reused.
            Holder holder = new Holder();

            //It Holds the References of the ViewHolder Variables
            if (raw_view == null) {
                raw_view = layoutInflater.inflate(R.layout.lyt_raw, null);
                holder.tv_text1 = (TextView) raw_view.findViewById(R.id.tv_text1);
                holder.tv_text2 = (TextView) raw_view.findViewById(R.id.tv_text2);

                //Set holder type to raw_view
                raw_view.setTag(holder);
            } else {
                holder = (Holder) raw_view.getTag();
            }
            holder.tv_text1.setText(modelClass.get(pos).getBuildingName());
            holder.tv_text2.setText(modelClass.get(pos).getBuildingId());
            // The id is bound but hidden, so only the name is visible. The id reaches the next
            // screen only through the click listener.
            holder.tv_text2.setVisibility(View.GONE);
            return raw_view;
        }

        //Holder Class Variables
        public class Holder {
            TextView tv_text1, tv_text2;
        }
    }

    //Inner Class AsycnTask
    public class getBuildingListServiceAsynTask extends AsyncTask<String, Void, Void> {
        URL url;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Initialize and display Progress Dialog
            pd = new ProgressDialog(BuildingListActivity.this);
            pd.setMessage("Loading");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty list here means the request failed, returned a non-200 status, sent no
            // elements, or the first element did not parse.
            super.onPostExecute(aVoid);

            //Dismiss Loader
            pd.dismiss();

            //Check if any building was loaded
            if (modelClassArrayList.size() > 0) {
                //if Model Custom Class Array List Contains Valuest then set adapter to Listview
                lv_buildList.setAdapter(new CustomListRowAdapter(BuildingListActivity.this, modelClassArrayList));
            } else {
                //No building was loaded from the server
                Toast.makeText(BuildingListActivity.this, "Bar list not found", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            //Fetch EmployeeId from PrefTappMc SharedPreferences
            try {
                //Cretae BuildingList service url with EmployeeId
                url = new URL(AppConstants.BUILDING_LIST_URL + sharedPreferences.getString("pEmployeeId", ""));

                // Create connection
                HttpURLConnection myConnection = (HttpURLConnection)
                        url.openConnection();

                //Set Connection Method Get
                myConnection.setRequestMethod("GET");

                //Check Http ResponseCode OK
                if (myConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //Create InputStream and Read response stream
                    InputStream responseBody = myConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody));
                    StringBuffer stringBuffer = new StringBuffer();
                    String temp_var;
                    // Lines are joined with no separator, which is harmless for JSON because line
                    // breaks there are only whitespace.
                    while ((temp_var = reader.readLine()) != null) {
                        stringBuffer.append(temp_var);
                    }
                    String str_response = stringBuffer.toString();
                    reader.close();

                    //Build JsonArray doneumnets as JsonObjects to ArrayList
                    JSONArray jsonArray = new JSONArray(str_response);
                    int len = jsonArray.length();
                    for (int count = 0; count < len; count++) {
                        //create JSONObject and add each object as CustomObject into ArrayList
                        JSONObject jsonObject = jsonArray.getJSONObject(count);
                        //Create Custom object
                        BuildingModel buildingModel = new BuildingModel();
                        // A missing buildingName or buildingId makes getString throw, which ends
                        // the loop in the catch below while keeping earlier entries. For example,
                        // with 3 elements where the second lacks buildingId, only the first is
                        // shown. A missing timeZone becomes an empty string instead of failing.
                        buildingModel.setBuildingName(jsonObject.getString("buildingName"));
                        buildingModel.setTimeZone(jsonObject.optString("timeZone",""));
                        buildingModel.setBuildingId(jsonObject.getString("buildingId"));

                        //Add model to modelClassArrayList
                        modelClassArrayList.add(buildingModel);
                    }
                }
            } catch (Exception e) {
                // The exception is only printed; the outcome is whatever was already added to
                // modelClassArrayList.
                e.printStackTrace();
            }
            return null;
        }
    }

}
