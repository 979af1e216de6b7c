package com.fenvavel.GPtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.fenvavel.GPtong.ETC.GpAppPermission;
import com.fenvavel.GPtong.ETC.ObjectSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensTongViewWithHomePageAlarmAndConsent() throws Exception {
        Activity activity = launch().get();
        assertTrue(activity instanceof TongView);

        WebView webVw = activity.findViewById(R.id.webVw);
        assertEquals("https://plan.site.example", shadowOf(webVw).getLastLoadedUrl());

        ArrayList<HashMap<String, String>> alarms = (ArrayList<HashMap<String, String>>)
                ObjectSerializer.deserialize(ClassCommon.config_setting.getString("alarm time list", null));
        assertEquals(1, alarms.size());
        assertEquals("1930", alarms.get(0).get("Time"));
        assertEquals("127", alarms.get(0).get("Week"));
        assertTrue(ClassCommon.config_setting.getString("our apps array", null) != null);
        assertEquals(0, ClassCommon.config_setting.getInt("saved_badge_su_gptong", -1));

        assertEquals(GpAppPermission.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("로그인", menuOf(activity).findItem(R.id.item7).getTitle().toString());
    }
}
