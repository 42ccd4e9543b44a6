/*
 * Sends a password-reset request for an email address typed by the user. The button's listener
 * first rejects an empty or badly formed address with a toast, then runs
 * getForgotPasswordServiceAsynTask. That task captures the trimmed address on the UI thread, posts
 * it as JSON, and keeps the response body. It closes the screen only when that body is exactly
 * "success".
 */
package com.zaldetro.tappmc;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.zaldetro.tappmc.utils.AppConstants;

public class ForgotPasswordActivity extends AppCompatActivity {
    Button btn_send;
    EditText edt_email;
    TextView tv_note;
    /**
     * Written in onPreExecute on the UI thread and read in doInBackground, so the background
     * thread never touches the EditText.
     */
    String reset_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        //Resources Inflate
        btn_send = (Button) findViewById(R.id.btn_send);
        edt_email = (EditText) findViewById(R.id.edt_email);
        tv_note = (TextView) findViewById(R.id.tv_note);

        //Create object for Custom TypeFace for Fonts
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/bg_black.otf");
        btn_send.setTypeface(font);


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty check uses the untrimmed text, so input of only spaces passes here. It
                // then fails isValid after trimming and gets the "Enter Valid Email Address"
                // toast.
                if (edt_email.getText().toString().length() == 0) {
                    Toast.makeText(ForgotPasswordActivity.this, "Enter Email Address", Toast.LENGTH_LONG).show();
                } else if (!isValid(edt_email.getText().toString().trim())) {
                    Toast.makeText(ForgotPasswordActivity.this, "Enter Valid Email Address", Toast.LENGTH_LONG).show();
                } else {
                    new getForgotPasswordServiceAsynTask().execute();
                }
            }
        });
    }

    //Isvalid Email address
    public boolean isValid(String eml) {
        // Uses Android's built-in email pattern and requires the whole string to match.
        return Patterns.EMAIL_ADDRESS.matcher(eml).matches();
    }

    //start of asynctask
    public class getForgotPasswordServiceAsynTask extends AsyncTask<String, Void, Void> {
        URL url;
        String str_response;
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            //Start ProgressDialog initialization from here
            pd = new ProgressDialog(ForgotPasswordActivity.this);
            pd.setMessage("Loading");
            pd.show();
            // Captured before the background step starts, because doInBackground runs off the UI
            // thread and must not read views.
            reset_email = edt_email.getText().toString().trim();
        }

        protected Void doInBackground(String... str) {

            try {
                // Preparing Post Url for Forgot Password
                url = new URL(AppConstants.FORGOT_PASSWORD_URL);

                //Building PostData using JSON Object
                JSONObject postDataParams = new JSONObject();
                // The request body is a single JSON object whose only field, "username", holds the
                // email address.
                postDataParams.put("username", reset_email);

                // Creating Http Url Connection
                HttpURLConnection myConnection = (HttpURLConnection)
                        url.openConnection();

                //Set ConnectionMethod POST
                myConnection.setRequestMethod("POST");
                myConnection.setDoInput(true);
                // setDoOutput must be true before getOutputStream, or no request body can be
                // written.
                myConnection.setDoOutput(true);

                //Set ReqestType JSON
                myConnection.setRequestProperty("Content-Type", "application/json");

                //Get Output stream from Connection stream
                OutputStream os = myConnection.getOutputStream();

                //Write Postdata parameter to outputstream
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataParams.toString());

                //Flush and close writer and os
                writer.flush();
                // The body must be fully written and closed before getResponseCode, which
                // completes the request and reads the status.
                writer.close();
                os.close();

                // A non-200 status or any exception leaves str_response null, which onPostExecute
                // treats as failure.
                if (myConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //get InputStream Response which has been sent from WebService
                    InputStream responseBody = myConnection.getInputStream();

                    //Prepare reader to read data from InputStream
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(responseBody));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line;

                    //Read each line by looping untill line goes null
                    while ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    // readLine drops line terminators, so a body of "success" followed by a
                    // newline still compares equal.
                    str_response = stringBuffer.toString();
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //Dismiss the loader
            pd.dismiss();

            // The match is exact and case-sensitive: "Success" or a JSON-wrapped value falls into
            // the failure toast.
            if ("success".equals(str_response)) {
                //Email sucessfully sent Reset link To Email address
                Toast.makeText(ForgotPasswordActivity.this, "Reset link will be provided to this Email Address", Toast.LENGTH_LONG).show();
                finish(); //Finsh and dismiss this activity
            } else {
                Toast.makeText(ForgotPasswordActivity.this, "not Success", Toast.LENGTH_LONG).show();
            }
        }
    }
    //End of AsynTask
}
