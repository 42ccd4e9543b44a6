/*
 * Signs a user in and then picks a building. Pressing the sign-in button, or finding saved
 * credentials on launch, shows a progress dialog and runs getLoginServiceAsynTask with
 * LOGIN_API_CODE. That task POSTs the username and password as JSON. If the reply carries an
 * employeeId, it saves that id and the credentials, then chains a second task with
 * BUILDING_LIST_API_CODE that GETs the employee's buildings. With exactly one building, its name,
 * id and time zone are saved and HomeActivity opens; any other count opens BuildingListActivity.
 * The pd field spans both tasks: it is shown before the first and dismissed only when the chain
 * ends or sign-in fails.
 */
package com.zaldetro.tappmc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetro.tappmc.models.BuildingModel;
import com.zaldetro.tappmc.utils.AppConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Chooses which request a task instance makes; one task class serves both.
     */
    private static final int LOGIN_API_CODE = 101;
    private static final int BUILDING_LIST_API_CODE = 102;
    private EditText edt_uname, edt_password;
    private Button btn_sign_in;
    private TextView tv_frgt_pwd;
    /**
     * One dialog covers both the login and the building request.
     */
    private ProgressDialog pd;
    private SharedPreferences prefs;

    /**
     * Filled by the building task in doInBackground and read in onPostExecute.
     */
    ArrayList<BuildingModel> modelClassArrayList = new ArrayList<BuildingModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ConnectivityManager cm = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
        }
        prefs = getSharedPreferences("PrefTappMc", MODE_PRIVATE);
        initViews();

    }

    /**
     * Returns true only when Wi-Fi or mobile is in the CONNECTED state; a network that is still
     * connecting counts as offline.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        Boolean isConnected;
        // A device without mobile data, such as a Wi-Fi-only tablet, has no mobile network info.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    private void initViews() {
        edt_uname = (EditText) findViewById(R.id.edt_uname);
        edt_password = (EditText) findViewById(R.id.edt_password);
        btn_sign_in = (Button) findViewById(R.id.btn_sign_in);
        tv_frgt_pwd = (TextView) findViewById(R.id.tv_frgt_pwd);
        tv_frgt_pwd.setText(Html.fromHtml("<u>Forgot Your Password?</u>"));
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/bg_black.otf");
        btn_sign_in.setTypeface(font);
        btn_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These checks use the untrimmed text, so input made only of spaces passes here
                // but is trimmed to an empty string in onPreExecute.
                if (edt_uname.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "Enter User Name", Toast.LENGTH_LONG).show();
                } else if (edt_password.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "Enter Password", Toast.LENGTH_LONG).show();
                } else {
                    pd = new ProgressDialog(LoginActivity.this);
                    pd.setMessage("Loading");
                    pd.show();
                    // The toast is only a warning: the task still runs, and a request that fails
                    // ends in the "Server Not Responding" toast.
                    boolean checkInternet = checkInternetConnection();
                    if (checkInternet == false) {
                        Toast.makeText(LoginActivity.this, "Please Connect Internet", Toast.LENGTH_LONG).show();
                    }
                    new getLoginServiceAsynTask(LOGIN_API_CODE).execute();
                }
            }
        });

        tv_frgt_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        // Saved credentials trigger an automatic sign-in
        String username = prefs.getString("userName", "");
        String password = prefs.getString("password", "");
        // Both values must be non-empty. They are put into the fields because onPreExecute reads
        // the fields, not the preferences.
        if (username.length() > 0 && password.length() > 0) {
            edt_password.setText(password);
            edt_uname.setText(username);
            boolean checkInternet = checkInternetConnection();
            if (checkInternet == false) {
                Toast.makeText(LoginActivity.this, "Please Connect Internet", Toast.LENGTH_LONG).show();
            }
            pd = new ProgressDialog(LoginActivity.this);
            pd.setMessage("Loading");
            pd.show();
            new getLoginServiceAsynTask(LOGIN_API_CODE).execute();
        }
    }

    public class getLoginServiceAsynTask extends AsyncTask<String, Void, Void> {
        URL url;
        /**
         * Copied from the views in onPreExecute, which runs on the UI thread, so doInBackground
         * never touches the views.
         */
        private String email, password;
        /**
         * Stays false unless the server returns an employeeId. message stays empty when no reply
         * was parsed.
         */
        private boolean result_flag = false;
        private String message = "";
        private int API_CODE;

        public getLoginServiceAsynTask(int API_CODE) {
            this.API_CODE = API_CODE;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The trimmed values are the ones sent and, after success, saved.
            email = edt_uname.getText().toString().trim();
            password = edt_password.getText().toString().trim();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (API_CODE == LOGIN_API_CODE) {
                // On success the credentials are saved for automatic sign-in and the building
                // request is chained. The dialog stays up until that request ends.
                if (result_flag == true) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userName", email);
                    editor.putString("password", password);
                    editor.apply();
                    new getLoginServiceAsynTask(BUILDING_LIST_API_CODE).execute();
                } else {
                    pd.dismiss();
                    // An empty message means no parsed reply: a network error, a non-200 status or
                    // a bad body. Any of these gets the generic toast.
                    if (message.equalsIgnoreCase("")) {
                        Toast.makeText(LoginActivity.this, "Server Not Responding", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                pd.dismiss();
                // Exactly one building is saved and opened directly. Zero buildings, which is also
                // the result of a failed fetch, or two or more go to BuildingListActivity.
                if (modelClassArrayList.size() == 1) {
                    BuildingModel buildingModel = modelClassArrayList.get(0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pbName", buildingModel.getBuildingName());
                    editor.putString("pbId", buildingModel.getBuildingId());
                    // May be an empty string, which HomeFragment treats as the device's default
                    // zone.
                    editor.putString("pTimezone", buildingModel.getTimeZone());
                    editor.apply();
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    // finish keeps the login screen out of the back stack.
                    finish();
                } else {
                    startActivity(new Intent(LoginActivity.this, BuildingListActivity.class));
                    finish();
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            if (API_CODE == LOGIN_API_CODE) {
                try {
                    // The body is a JSON object with "username" and "password" keys, sent as
                    // application/json.
                    url = new URL(AppConstants.LOGIN_URL);
                    JSONObject postDataParams = new JSONObject();
                    postDataParams.put("username", email);
                    postDataParams.put("password", password);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    // The body is written and closed before getResponseCode is read, since the
                    // request is sent as part of reading the response.
                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    bufferedWriter.write(postDataParams.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    os.close();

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
                        br.close();
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing employeeId reads as -1.
                        long employeeId = jsonObject.optLong("employeeId", -1);

                        // A missing employeeId means the login was rejected
                        if (employeeId == -1) {
                            result_flag = false;
                            // getString throws if "message" is also missing. The catch then leaves
                            // message empty, which gives the generic toast.
                            message = jsonObject.getString("message");
                        } else {
                            result_flag = true;
                            // apply updates the in-memory preferences at once, so the chained
                            // building task can read pEmployeeId right away.
                            SharedPreferences preferences = getSharedPreferences("PrefTappMc", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("pEmployeeId", employeeId + "");
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (API_CODE == BUILDING_LIST_API_CODE) {
                    try {
                        // Cleared first, so running the task again does not add duplicate
                        // buildings.
                        modelClassArrayList.clear();
                        url = new URL(AppConstants.BUILDING_LIST_URL + prefs.getString("pEmployeeId", ""));
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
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
                            br.close();
                            // The reply is a top-level JSON array of objects with buildingName and
                            // buildingId, plus an optional timeZone.
                            JSONArray jsonArray = new JSONArray(data);
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                BuildingModel buildingModel = new BuildingModel();
                                buildingModel.setBuildingName(jsonObject.getString("buildingName"));
                                buildingModel.setTimeZone(jsonObject.optString("timeZone", ""));
                                // A missing buildingName or buildingId throws and ends the loop;
                                // buildings already added are kept.
                                buildingModel.setBuildingId(jsonObject.getString("buildingId"));
                                modelClassArrayList.add(buildingModel);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

    }
}
