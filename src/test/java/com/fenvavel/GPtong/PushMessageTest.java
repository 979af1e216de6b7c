/*
 * Feeds the app's messaging service a data message while the app's process importance is set, to
 * check both paths: in the foreground the message shows an in-app banner whose click opens
 * GoWebPage at the message's path; in the background it posts a notification, raises the stored
 * badge count and shows the banner once TongView resumes. The service class is found through the
 * manifest's MESSAGING_EVENT filter, not named. The notification's content intent reopens TongView
 * with from_push, which then starts GoWebPage at the same path after a delay.
 */
package com.fenvavel.GPtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushMessageTest extends AppTestBase {

    /**
     * The page path travels inside the message's param JSON.
     */
    static final String PAGE = "https://plan.site.example/?GO=tong_event";

    /** The service the manifest names for MESSAGING_EVENT gets a data message, the app's process at importance. */
    private static void push(String title, int importance) throws Exception {
        // An empty banner source means the message has no big picture.
        push(title, importance, "");
    }

    private static void push(String title, int importance, String banner) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The list holds only this process, so the importance the service reads is the one given
        // here.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        info.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Takes the first service the manifest declares for MESSAGING_EVENT.
        String name = context.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        Bundle data = new Bundle();
        // A null title leaves the key out of the data.
        if (title != null) data.putString("title", title);
        data.putString("param", "{\"path\":\"" + PAGE + "\",\"mode\":\"page\",\"bigBannerSrc\":\"" + banner + "\"}");
        ((com.google.firebase.messaging.FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(data));
        idle();
    }

    /**
     * Drains the started-intent queue up to the first intent for cls; earlier ones are dropped,
     * and null comes back once the queue is empty.
     */
    private static Intent startedAfter(Activity activity, Class<?> cls) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    @Test
    public void foregroundPushShowsBannerWhoseClickOpensThePage() throws Exception {
        Activity activity = launch().get();
        push("새 묵상", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.pushBannerScnVw).getVisibility());
        assertEquals("새 묵상", ((TextView) activity.findViewById(R.id.pushBannerLbl)).getText().toString());
        // No activity is Void, so this just empties the queue before the banner click.
        startedAfter(activity, Void.class);
        activity.findViewById(R.id.click_Banner).performClick();
        assertEquals(PAGE, startedAfter(activity, GoWebPage.class).getStringExtra("toPath"));
    }

    @Test
    public void backgroundPushPostsNotificationThatOpensThePageAndRaisesBadgeForTheBanner() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config_setting", 0);
        // Paused and stopped so TongView is not in front when the message arrives; the badge is
        // read before it.
        ActivityController<Activity> tong = launch().pause().stop();
        int badge = config.getInt("saved_badge_su_gptong", 0);
        // A message with no title stores nothing and posts nothing.
        push(null, ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        assertNull(config.getString("json of remote notification", null));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        push("새 묵상", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        assertEquals(badge + 1, config.getInt("saved_badge_su_gptong", 0));
        // Coming back to the front, TongView shows the banner for the message it missed.
        tong.restart().resume();
        idle();
        assertEquals(View.VISIBLE, tong.get().findViewById(R.id.pushBannerScnVw).getVisibility());
        assertEquals("새 묵상", ((TextView) tong.get().findViewById(R.id.pushBannerLbl)).getText().toString());

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("새 묵상", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TongView.class.getName(), open.getComponent().getClassName());
        // The notification reopens TongView with from_push set to "yes".
        assertEquals("yes", open.getStringExtra("from_push"));
        nm.cancelAll();
        // With a banner source the notification comes from background work, so settle polls until
        // exactly one is posted.
        push("새 묵상", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND, "https://media.site.example/none.png");
        settle(() -> shadowOf(nm).getAllNotifications().size() == 1);

        Activity activity = Robolectric.buildActivity(TongView.class, open).setup().get();
        // TongView waits before acting on from_push, so 1.5 s of main looper time passes before
        // GoWebPage is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(PAGE, startedAfter(activity, GoWebPage.class).getStringExtra("toPath"));
    }
}
