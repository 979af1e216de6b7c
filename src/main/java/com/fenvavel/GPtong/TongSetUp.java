/*
 * Settings screen whose controls write to config_setting as soon as they change, so nothing is
 * saved on exit. It creates config_setting itself when no other screen has yet, and on close
 * returns RESULT_OK with "change_SPEED" telling whether the speed index differs from the one at
 * open.
 */
package com.fenvavel.GPtong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * 앱 설정: 재생 속도, 3G/LTE 에서 재생, 자동 다음 페이지.
 */
public class TongSetUp extends Activity {

    /**
     * Array position is the stored speed index that ClassCommon.get_speed_for_marshmallow_over
     * turns into a rate.
     */
    static final int[] kSpeedIds = {R.id.speed_10, R.id.speed_14, R.id.speed_18, R.id.speed_20};

    int speedAtStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_set_up);

        // Same preference file name the alarm tests read, so all of them see the same values.
        if (ClassCommon.config_setting == null)
            ClassCommon.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);

        speedAtStart = ClassCommon.config_setting.getInt("setted play-speed", 0);
        RadioGroup speedGroup = (RadioGroup) findViewById(R.id.speed_RG);
        // The saved choice is checked before the listener is attached, so showing it writes
        // nothing.
        speedGroup.check(kSpeedIds[speedAtStart]);
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its array position.
                for (int i = 0; i < kSpeedIds.length; i++) {
                    if (kSpeedIds[i] == checkedId)
                        ClassCommon.config_setting.edit().putInt("setted play-speed", i).commit();
                }
            }
        });

        // Playing off Wi-Fi defaults to off, auto next page to on.
        bindCheckBox(R.id.notWifiPlay_CB, "current not wifi play", false);
        bindCheckBox(R.id.autoNextPage_CB, "current auto next page", true);
    }

    private void bindCheckBox(int id, final String key, boolean defValue) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setChecked(ClassCommon.config_setting.getBoolean(key, defValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClassCommon.config_setting.edit().putBoolean(key, isChecked).commit();
            }
        });
    }

    // 백버튼
    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    public void closeThisActivity(View v) {
        Intent data = new Intent();
        // Opening at 1, picking 3 and then 1 again returns false.
        data.putExtra("change_SPEED", ClassCommon.config_setting.getInt("setted play-speed", 0) != speedAtStart);
        setResult(RESULT_OK, data);
        finish();
    }
}
