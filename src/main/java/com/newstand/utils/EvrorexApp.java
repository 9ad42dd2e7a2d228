/*
 * Stores the app's private files directory in a static field when the application is created; the
 * field is null before then.
 */
package com.newstand.utils;

import android.app.Application;

public class EvrorexApp extends Application {
    public static String ROOT_DIRECTORY;

    @Override
    public void onCreate() {
        super.onCreate();
        ROOT_DIRECTORY = getFilesDir().getAbsolutePath();
    }
}
