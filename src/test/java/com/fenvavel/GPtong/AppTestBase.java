package com.fenvavel.GPtong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;


import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Runs the app under Robolectric as its host would: the server stand-in up, Firebase's provider run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startHost() {
        StandInServer.start();
        ClassCommon.config_setting = null;
        ClassCommon.static_mHelper = null;
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenvavel.GPtong.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        FirebaseApp.clearInstancesForTest();
    }

    /** The launcher intent, resolved from the manifest, opens the app's first screen. */
    @SuppressWarnings("unchecked")
    protected static ActivityController<Activity> launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        Class<Activity> cls = (Class<Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The options menu as the action bar builds it. */
    protected static android.view.Menu menuOf(Activity activity) {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background work (AsyncTask, threads) and runs what it posts to the main thread. */
    protected static void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
