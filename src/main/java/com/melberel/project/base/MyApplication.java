/*
 * The app's Application class. It keeps the application context in sContext for the helpers that
 * have no context of their own (SharedPrefUtils, DataCache, TopMenu, GlideCatchUtil).
 */
package com.melberel.project.base;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    public static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }
}
