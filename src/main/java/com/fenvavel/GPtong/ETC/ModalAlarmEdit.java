/*
 * Edits one alarm map received serialized in "dAlarmTime", with "iIndex" set to -1 for a new
 * alarm. Saving writes the fields back into that map and returns mode 1 with it, deleting returns
 * mode 0 with only the index, and back or close returns RESULT_CANCELED with no data.
 */
package com.fenvavel.GPtong.ETC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.fenvavel.GPtong.R;

import java.util.HashMap;

/**
 * 알람 하나(이름, 시간, 요일, 메시지)를 고친다. 결과는 ModalAlarm.onActivityResult 가 받는다.
 */
public class ModalAlarmEdit extends Activity {

    // 일요일(1) ~ 토요일(64)
    static final int[] kWeekIds = {R.id.week_sun, R.id.week_mon, R.id.week_tue, R.id.week_wed, R.id.week_thu, R.id.week_fri, R.id.week_sat};

    /**
     * The same map is sent back on save, so keys this screen does not edit, such as "On", pass
     * through unchanged.
     */
    HashMap<String, String> dAlarmTime;
    int iIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_alarm_edit);

        dAlarmTime = (HashMap<String, String>) ObjectSerializer.deserialize(getIntent().getStringExtra("dAlarmTime"));
        iIndex = getIntent().getIntExtra("iIndex", -1);

        ((EditText) findViewById(R.id.alarmName_ET)).setText(dAlarmTime.get("Name"));
        ((EditText) findViewById(R.id.alarmMessage_ET)).setText(dAlarmTime.get("Message"));

        // "730" shows as 07:30 on the 24-hour picker.
        int iTime = Integer.parseInt(dAlarmTime.get("Time"));
        TimePicker timePicker = (TimePicker) findViewById(R.id.alarmTime_TP);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(iTime / 100);
        timePicker.setCurrentMinute(iTime % 100);

        // Bit i belongs to box kWeekIds[i]: 65 = 1 + 64 checks Sunday and Saturday.
        int iWeek = Integer.parseInt(dAlarmTime.get("Week"));
        for (int i = 0; i < kWeekIds.length; i++) {
            ((CheckBox) findViewById(kWeekIds[i])).setChecked((iWeek & (1 << i)) != 0);
        }

        // 새 알람은 지울 것이 없다
        if (iIndex == -1) findViewById(R.id.actDelete).setVisibility(View.GONE);
    }

    public void actSave(View v) {
        TimePicker timePicker = (TimePicker) findViewById(R.id.alarmTime_TP);
        int iWeek = 0;
        for (int i = 0; i < kWeekIds.length; i++) {
            if (((CheckBox) findViewById(kWeekIds[i])).isChecked()) iWeek |= (1 << i);
        }

        dAlarmTime.put("Name", ((EditText) findViewById(R.id.alarmName_ET)).getText().toString());
        // 19:05 is stored as "1905", the form pre_setAlarm parses.
        dAlarmTime.put("Time", Integer.toString(timePicker.getCurrentHour() * 100 + timePicker.getCurrentMinute()));
        dAlarmTime.put("Week", Integer.toString(iWeek));
        dAlarmTime.put("Message", ((EditText) findViewById(R.id.alarmMessage_ET)).getText().toString());

        Intent data = new Intent();
        // Mode 1 means save and 0 means delete; the caller tells the two apart only by this extra.
        data.putExtra("mode", 1);
        data.putExtra("iIndex", iIndex);
        data.putExtra("dAlarmTime", ObjectSerializer.serialize(dAlarmTime));
        setResult(RESULT_OK, data);
        finish();
    }

    public void actDelete(View v) {
        Intent data = new Intent();
        // No map is returned on delete; the index alone names the alarm.
        data.putExtra("mode", 0);
        data.putExtra("iIndex", iIndex);
        setResult(RESULT_OK, data);
        finish();
    }

    // 백버튼
    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    public void closeThisActivity(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
