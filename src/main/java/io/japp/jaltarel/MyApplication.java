/*
 * At process start, stores the default shared preferences in PrefManager, then initializes
 * ServiceHub and starts the crash reporter it supplies. Initialization must come before
 * getInstance is called.
 */
package io.japp.jaltarel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import prefs.PrefManager;

import core.ServiceHub;

import crash.CrashReporter;

public final class MyApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        PrefManager.mPref = sp;

        ServiceHub.initialize(this);
        CrashReporter crashReporter = ServiceHub.getInstance().get(CrashReporter.class);
        crashReporter.start();

    }
}
