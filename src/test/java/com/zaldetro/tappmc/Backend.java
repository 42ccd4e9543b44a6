package com.zaldetro.tappmc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in (stubs/BackendStub.java) on the port of the tappmc.baseUrl setting,
 * with its seed data, and lets a test change its state the way another client would.
 */
final class Backend {
    private static Process process;

    static void start() throws Exception {
        URI base = URI.create(System.getProperty("tappmc.baseUrl"));
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BackendStub.java",
                String.valueOf(base.getPort()))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/backend-stub.log"))
                .start();
        for (int i = 0; i < 600; i++) {
            try (Socket socket = new Socket(base.getHost(), base.getPort())) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the backend stand-in did not start");
    }

    static void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    static String post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("tappmc.baseUrl") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream is = connection.getInputStream()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs in on a new LoginActivity and returns the screen that the sign-in started. */
    static Intent signIn(String userName, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_uname)).setText(userName);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs what the app posted to the main looper, such as an AsyncTask's onPostExecute. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
