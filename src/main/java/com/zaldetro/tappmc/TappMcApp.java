/*
 * Keeps a static reference to the running Application, set in onCreate. getInstance returns null
 * until onCreate has run.
 */
package com.zaldetro.tappmc;

import android.app.Application;

public class TappMcApp extends Application {
    private static TappMcApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TappMcApp getInstance() {
        return instance;
    }
}
