/*
 * Robolectric tests that drive the alarm feature end to end: the alarm list opened from TongView's
 * menu, ModalAlarmEdit started for result, its result handed back by hand, then checks on the
 * stored "alarm time list" preference and on the shadow AlarmManager's schedule. Other tests fire
 * a scheduled alarm, send a boot broadcast, send to the cheer-up receiver directly, and call
 * ClassCommon.settingAlarmNotifications with times computed from the current clock. idle() from
 * AppTestBase follows each broadcast and handed-back result.
 */
package com.fenvavel.GPtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvavel.GPtong.ETC.BReceiverAlarm;
import com.fenvavel.GPtong.ETC.BReceiverCheerUpAlarm;
import com.fenvavel.GPtong.ETC.ModalAlarm;
import com.fenvavel.GPtong.ETC.ModalAlarmEdit;
import com.fenvavel.GPtong.ETC.ObjectSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AlarmJobsTest extends AppTestBase {

    /**
     * Same action getAlarmIntent sets, so fired intents and the cheer-up broadcast carry it.
     */
    static final String ALARM = "com.fenvavel.GPtong.ALARM";

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The alarms the shadow AlarmManager holds as scheduled.
     */
    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static NotificationManager nm() {
        return (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void store(ArrayList<HashMap<String, String>> list) {
        // Stores the list serialized under "alarm time list" in the "config_setting" file, where
        // the alarm code is expected to read it.
        ctx().getSharedPreferences("config_setting", 0).edit().putString("alarm time list", ObjectSerializer.serialize(list)).commit();
    }

    @SafeVarargs
    private static ArrayList<HashMap<String, String>> list(HashMap<String, String>... entries) {
        return new ArrayList<>(Arrays.asList(entries));
    }

    private static HashMap<String, String> entry(String time, String week, String on) {
        HashMap<String, String> e = new HashMap<>();
        // The name is built from the time so the notification title can be predicted, as in "알람
        // 730".
        e.put("Name", "알람 " + time); e.put("Time", time); e.put("Week", week); e.put("Message", "읽을 시간"); e.put("On", on);
        return e;
    }

    /** The alarm list as TongView's menu item1 opens it. */
    private static ModalAlarm openAlarmList() throws Exception {
        // Opens the list the way a user would, through TongView's item1 menu entry.
        Activity tong = launch().get();
        tong.onOptionsItemSelected(menuOf(tong).findItem(R.id.item1));
        Intent i;
        // Skips other started activities until the one for ModalAlarm, whose intent then builds
        // the activity.
        while (!(i = shadowOf(tong).getNextStartedActivity()).getComponent().getClassName().equals(ModalAlarm.class.getName())) { }
        return Robolectric.buildActivity(ModalAlarm.class, i).setup().get();
    }

    private static View row(ModalAlarm list, int position) {
        ListView lv = list.findViewById(R.id.listview_alarm);
        // Builds a fresh row view from the adapter, so clicks on it run the listeners the adapter
        // attaches.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The editor the list started for result, acted on, and its own result handed back to the list. */
    private static ModalAlarmEdit edit(ModalAlarm list, Consumer<ModalAlarmEdit> act) {
        // Takes the for-result request the list made, runs the editor from that intent, then
        // delivers the editor's code and intent back to the list as the framework would.
        ShadowActivity.IntentForResult req = shadowOf(list).getNextStartedActivityForResult();
        ModalAlarmEdit edit = Robolectric.buildActivity(ModalAlarmEdit.class, req.intent).setup().get();
        act.accept(edit);
        // The editor must have finished before its result is handed back.
        assertTrue(edit.isFinishing());
        shadowOf(list).receiveResult(req.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        return edit;
    }

    private static void setTime(ModalAlarmEdit e, int hour, int minute, int... days) {
        TimePicker tp = e.findViewById(R.id.alarmTime_TP);
        tp.setHour(hour);
        tp.setMinute(minute);
        int[] ids = {R.id.week_sun, R.id.week_mon, R.id.week_tue, R.id.week_wed, R.id.week_thu, R.id.week_fri, R.id.week_sat};
        // All day boxes are cleared first; days are indices 0 (Sunday) to 6 (Saturday), so days 0
        // and 6 give Week 65.
        for (int i = 0; i < 7; i++) ((CheckBox) e.findViewById(ids[i])).setChecked(false);
        for (int d : days) ((CheckBox) e.findViewById(ids[d])).setChecked(true);
    }

    @SuppressWarnings("unchecked")
    private static List<String> times() {
        List<String> t = new ArrayList<>();
        // Each stored alarm becomes Time followed by On, such as "730YES", in stored order.
        for (HashMap<String, String> e : (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(
                ctx().getSharedPreferences("config_setting", 0).getString("alarm time list", null))) t.add(e.get("Time") + e.get("On"));
        return t;
    }

    @Test
    public void alarmListAddsEditsSwitchesAndDeletesKeptSortedAndScheduled() throws Exception {
        ModalAlarm list = openAlarmList();
        // The list starts with one enabled 19:30 alarm, as the next times() check shows, so one
        // alarm is already scheduled.
        assertEquals(1, alarms().size());

        list.findViewById(R.id.actAdd).performClick();
        edit(list, e -> { setTime(e, 7, 30, 0, 6); e.findViewById(R.id.actSave).performClick(); });
        // The new 07:30 entry is stored ahead of 19:30, so the list is expected sorted by time.
        assertEquals(Arrays.asList("730YES", "1930YES"), times());
        assertEquals("07:30", ((TextView) row(list, 0).findViewById(R.id.tvAlarmTime)).getText().toString());
        // Sunday plus Saturday shows the weekend label.
        assertEquals("주말", ((TextView) row(list, 0).findViewById(R.id.tvAlarmWeek)).getText().toString());
        assertEquals(2, alarms().size());

        row(list, 1).performClick();
        // Row 1 held 19:30; changing it to 06:00 on Monday moves it to the front.
        edit(list, e -> { setTime(e, 6, 0, 1); e.findViewById(R.id.actSave).performClick(); });
        assertEquals(Arrays.asList("600YES", "730YES"), times());

        // Turning row 0 off keeps it in the list but leaves only 07:30 scheduled.
        row(list, 0).findViewById(R.id.TogalarmOn).performClick();
        assertEquals(Arrays.asList("600NO", "730YES"), times());
        assertEquals(1, alarms().size());

        row(list, 1).performClick();
        // Deleting 07:30 leaves only the disabled alarm, so nothing stays scheduled.
        edit(list, e -> e.findViewById(R.id.actDelete).performClick());
        assertEquals(Arrays.asList("600NO"), times());
        assertEquals(0, alarms().size());
    }

    @Test
    public void alarmEditReturnsSavedDeletedOrCanceled() throws Exception {
        ModalAlarm list = openAlarmList();
        list.findViewById(R.id.actAdd).performClick();
        ModalAlarmEdit e = edit(list, x -> {
            assertEquals(View.GONE, x.findViewById(R.id.actDelete).getVisibility());
            setTime(x, 7, 30, 0, 6);
            ((EditText) x.findViewById(R.id.alarmName_ET)).setText("주말 통독");
            ((EditText) x.findViewById(R.id.alarmMessage_ET)).setText("말씀 앞으로");
            x.findViewById(R.id.actSave).performClick();
        });
        Intent data = shadowOf(e).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals(1, data.getIntExtra("mode", -9));
        // -1 marks an alarm that was new.
        assertEquals(-1, data.getIntExtra("iIndex", -9));
        HashMap<?, ?> saved = (HashMap<?, ?>) ObjectSerializer.deserialize(data.getStringExtra("dAlarmTime"));
        assertEquals("730", saved.get("Time"));
        // 65 = 1 (Sunday) + 64 (Saturday).
        assertEquals("65", saved.get("Week"));
        assertEquals("주말 통독", saved.get("Name"));
        assertEquals("말씀 앞으로", saved.get("Message"));
        // The editor never sets "On"; it arrives already set and passes through.
        assertEquals("YES", saved.get("On"));

        row(list, 1).performClick();
        e = edit(list, x -> x.onBackPressed());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());

        row(list, 1).performClick();
        e = edit(list, x -> {
            assertEquals(View.VISIBLE, x.findViewById(R.id.actDelete).getVisibility());
            x.findViewById(R.id.actDelete).performClick();
        });
        assertEquals(0, shadowOf(e).getResultIntent().getIntExtra("mode", -9));
        // Row 1 is the 19:30 alarm, which now follows 07:30.
        assertEquals(1, shadowOf(e).getResultIntent().getIntExtra("iIndex", -9));
    }

    @Test
    public void alarmRingsOnItsDaysAndIsScheduledAgainAlsoAfterBoot() throws Exception {
        // DAY_OF_WEEK runs from 1 for Sunday, so Sunday maps to bit 0, matching ModalAlarmEdit's
        // week bits.
        int today = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        ArrayList<HashMap<String, String>> list = list(entry("730", "" + today, "YES"));
        store(list);
        // After a boot broadcast the stored alarm is expected to be scheduled again.
        ctx().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, alarms().size());

        // Runs once with only today set and once with every other day, since 127 - today clears
        // today's bit from all seven.
        for (String week : new String[] {"" + today, "" + (127 - today)}) {
            list.get(0).put("Week", week);
            store(list);
            // Clears earlier notifications so each pass counts only its own.
            nm().cancelAll();
            shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
            idle();
            // Firing must leave the alarm scheduled again whether or not a notification was
            // posted, and the badge stays 0.
            assertEquals(1, alarms().size());
            assertEquals(0, ctx().getSharedPreferences("config_setting", 0).getInt("saved_badge_su_gptong", 0));
            List<Notification> posted = shadowOf(nm()).getAllNotifications();
            assertEquals(week.equals("" + today) ? 1 : 0, posted.size());
            if (!posted.isEmpty()) {
                assertEquals("알람 730", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
                assertEquals("읽을 시간", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
            }
        }
    }

    @Test
    public void cheerUpAlarmPostsItsTextAndRaisesBadge() throws Exception {
        // The badge starts at 2 so a rise to 3 can be seen.
        ctx().getSharedPreferences("config_setting", 0).edit().putInt("saved_badge_su_gptong", 2).commit();
        ctx().sendBroadcast(new Intent(ALARM).setClass(ctx(), BReceiverCheerUpAlarm.class).putExtra("alarmArrayIndex", 11));
        idle();
        Notification n = shadowOf(nm()).getAllNotifications().get(0);
        assertEquals("아차차!! 말씀 읽지 않고 4일이나 지났네요. 오늘은 말씀 꼭 읽으실꺼죠?", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, ctx().getSharedPreferences("config_setting", 0).getInt("saved_badge_su_gptong", 0));
    }

    @Test
    public void settingAlarmsSchedulesOnesThatAreOnAndCancelsDeletedIndex() throws Exception {
        Calendar ahead = Calendar.getInstance(), past = Calendar.getInstance();
        ahead.set(Calendar.SECOND, 0);
        ahead.set(Calendar.MILLISECOND, 0);
        // ahead is a whole minute 61 minutes from now; if that crosses midnight, pre_setAlarm
        // moves the time to tomorrow, which matches ahead either way.
        ahead.add(Calendar.MINUTE, 61);
        // past lies 122 minutes before ahead, about an hour ago.
        past.setTimeInMillis(ahead.getTimeInMillis() - 122 * 60000);
        String aheadTime = "" + (ahead.get(Calendar.HOUR_OF_DAY) * 100 + ahead.get(Calendar.MINUTE));
        String pastTime = "" + (past.get(Calendar.HOUR_OF_DAY) * 100 + past.get(Calendar.MINUTE));

        // Index 0 is off and not scheduled; the fired intent's index 1 shows the extra is the list
        // position.
        ClassCommon.settingAlarmNotifications(ctx(), list(entry("0", "127", "NO"), entry(aheadTime, "127", "YES")));
        assertEquals(1, alarms().size());
        ScheduledAlarm a = alarms().get(0);
        assertEquals(ahead.getTimeInMillis(), a.triggerAtTime);
        Intent fired = shadowOf(a.operation).getSavedIntent();
        assertEquals(BReceiverAlarm.class.getName(), fired.getComponent().getClassName());
        assertEquals(ALARM, fired.getAction());
        assertEquals(1, fired.getIntExtra("alarmArrayIndex", -1));

        ClassCommon.settingAlarmNotifications(ctx(), list(entry(pastTime, "127", "YES"), entry(aheadTime, "127", "YES")));
        assertEquals(2, alarms().size());
        // Shrinking the list to one entry must cancel index 1 through the trailing probe in
        // settingAlarmNotifications.
        ClassCommon.settingAlarmNotifications(ctx(), list(entry(pastTime, "127", "YES")));
        assertEquals(1, alarms().size());
        // Adding a day to past matches pre_setAlarm in both cases: a time earlier today becomes
        // tomorrow, and a time late yesterday becomes later today.
        past.add(Calendar.DATE, past.before(Calendar.getInstance()) ? 1 : 0);
        assertEquals(past.getTimeInMillis(), alarms().get(0).triggerAtTime);
        // The alarm left is the one at index 0.
        assertEquals(0, shadowOf(alarms().get(0).operation).getSavedIntent().getIntExtra("alarmArrayIndex", -1));
    }
}
