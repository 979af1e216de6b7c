package com.fenvavel.GPtong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;

/** The start command (see README): opens the app from its launcher and prints what the screen shows. */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        idle();
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Web view loaded: " + shadowOf((WebView) activity.findViewById(R.id.webVw)).getLastLoadedUrl());
        Menu menu = menuOf(activity);
        for (int i = 0; i < menu.size(); i++) System.out.println("Menu item: " + menu.getItem(i).getTitle());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Next screen started: " + (next == null ? "none" : next.getComponent().getClassName()));
    }
}
