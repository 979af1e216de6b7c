/*
 * Shows the user's alarm times in a list and lets them add, edit, delete and switch alarms on or
 * off, keeping the saved list and the scheduled notifications in step. The whole list is stored as
 * one serialized ArrayList of HashMaps under "alarm time list" in the shared config_setting
 * preferences. Each map holds Name, Time (HHmm digits as text), Week (a day bitmask), Message and
 * On ("YES" or "NO"). Adding or editing opens ModalAlarmEdit with request code 1, and
 * onActivityResult rebuilds the list. Every change is sorted by time, saved, passed to
 * ClassCommon.settingAlarmNotifications, and then shown through listViewData_setting.
 */
package com.fenvavel.GPtong.ETC;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvavel.GPtong.ClassCommon;
import com.fenvavel.GPtong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ModalAlarm extends Activity{
    ListView listview_alarm;
    /**
     * The list the adapter displays. It is cleared and refilled in place, never replaced, so the
     * adapter, the row click handler and the toggle handler all work on the same map objects.
     */
    ArrayList<HashMap<String, String>> list_items_alarm;
    ListAdapterAlarm list_adapter_alarm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_alarm);

        // ------------------ 클래스 전체에서 사용될 기본 설정들 ----------------//
        if(ClassCommon.config_setting == null){
            // The preferences handle is a shared static that is set up lazily, here and in
            // onResume. Every read and write of the alarm list below dereferences it.
            ClassCommon.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);
        }

        listview_alarm=(ListView)findViewById(R.id.listview_alarm);
        this.list_items_alarm=new ArrayList<HashMap<String,String>>();


        // The adapter is built on list_items_alarm itself, so filling that list and calling
        // notifyDataSetChanged is enough to redraw the rows.
        list_adapter_alarm = new ListAdapterAlarm(
                ModalAlarm.this,R.layout.list_item_alarm,list_items_alarm
        );

        listview_alarm.setAdapter(list_adapter_alarm);


        // When nothing has been saved yet, getString returns null and that null is passed to
        // deserialize. listViewData_setting leaves the list empty if it receives null.
        ArrayList<HashMap<String,String>> aAlarmTimes =
                (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(ClassCommon.config_setting.getString("alarm time list", null));
        listViewData_setting(aAlarmTimes);

        // 알람예약
        ClassCommon.settingAlarmNotifications(ModalAlarm.this, (ArrayList<HashMap<String,String>>)ObjectSerializer.deserialize(ClassCommon.config_setting.getString("alarm time list", null)));
    }

    /**
     * Schedules a broadcast to BReceiverAlarm that wakes the device at time, given as wall-clock
     * milliseconds, and repeats every day. alarmID is the PendingIntent request code, so a
     * distinct ID gives a separate alarm, while reusing an ID matches the same PendingIntent and
     * setRepeating replaces that alarm.
     */
    private void setAlarm(int alarmID, long time) {
        AlarmManager alarmManager =
                (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent("com.fenvavel.GPBIBLE.ALARM");
        alarmIntent.putExtra("alarmArrayIndex",0);
                // setClass makes the intent explicit, so only BReceiverAlarm receives it whatever
                // the action string is.
                alarmIntent.setClass(getApplicationContext(), BReceiverAlarm.class);

        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(),
                alarmID, alarmIntent, 0);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
                AlarmManager.INTERVAL_DAY
                , sender);
    }

    // ---------------------------------------------------------- 리스트 뷰 ----------------------------------------------------------

    // 리스트뷰 데이터 셋팅하기
    public void listViewData_setting(ArrayList<HashMap<String, String>> aAlarmTimes) {
        // Clearing the list, rather than creating a new one, keeps the adapter pointing at the
        // data it displays.
        if (list_items_alarm != null) {
            list_items_alarm.clear();
        }

        // If the input is null, no items are added and the adapter is not notified.
        if (aAlarmTimes != null) {
            for(int i=0; i<aAlarmTimes.size(); i++){

                // 해쉬맵 데이터 한개 입력
                HashMap<String, String> item = aAlarmTimes.get(i);
                // Maps are added by reference, so later in-place changes to them (as in
                // update_alarmTime_on) also change the list that was passed in.
                list_items_alarm.add(item);
            }

            // 데이터 다 넣고 Adapter에 데이터 바뀐거 공고
            list_adapter_alarm.notifyDataSetChanged();
        }
    }


    @Override
    protected void onResume() {
        if(ClassCommon.config_setting == null){
            ClassCommon.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);
        }

        super.onResume();
    }




    // ---------------------------------------------------------- CRUD 작업들 ----------------------------------------------------------
    // 추가하기 액션
    public void actAdd(View v){
        // Starts the new alarm at the current time, rounded down to five minutes.
        String sAlarmTime = get_sAlarmTime_now();

        HashMap<String,String> dNewAlarmTime = new HashMap<String, String>();
        dNewAlarmTime.put("Name","성경통독 알람");
        dNewAlarmTime.put("Time",sAlarmTime);
        // 127 sets all seven day bits that get_sAlarmWeek reads, so a new alarm defaults to every
        // day.
        dNewAlarmTime.put("Week","127");
        dNewAlarmTime.put("Message", "말씀 읽을 시간입니다");
        dNewAlarmTime.put("On","YES");
        // Index -1 marks the alarm as new, so onActivityResult inserts it instead of replacing a
        // row.
        goEdit(dNewAlarmTime, -1);
    }

    // 에딧 창으로 가기
    private void goEdit(HashMap<String,String> dAlarmTime, int iIndex){
        Intent intent = new Intent(getApplicationContext(), ModalAlarmEdit.class);
        // The map travels as a serialized string. onActivityResult reads the returned "dAlarmTime"
        // extra back with ObjectSerializer.deserialize.
        intent.putExtra("dAlarmTime", ObjectSerializer.serialize(dAlarmTime));
        intent.putExtra("iIndex",iIndex);
        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(intent,1);
    }

    // 현재시간 가져오기 (5분단위)
    public String get_sAlarmTime_now(){
        // Formats the time as HHmm and parses it as an int, so leading zeros are dropped. At 14:37
        // the value 1437 becomes 1435; at 09:07 it becomes 905 and is returned as "905".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
        Date dCurrentDate = new Date();
        String sDateInfo = dateFormat.format(dCurrentDate);
        int iCurrentTime = Integer.parseInt(sDateInfo);
        iCurrentTime -= iCurrentTime % 5;
        return Integer.toString(iCurrentTime);
    }

    // 기존 배열에서 알람 시간 넣어서 새배열 만들고 정렬하기
    private ArrayList<HashMap<String,String>> get_aAlarmTimes_after_add_alarmTime(HashMap<String,String> dNewAlarmTime){
        // Inserts the new alarm into the saved list by numeric Time, sorts the result, saves it,
        // reschedules the notifications and returns the list for display.
        int iNewAlarmTime = Integer.parseInt(dNewAlarmTime.get("Time"));
        ArrayList<HashMap<String,String>> aAlarmTimes_new = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String,String>> aAlarmTimes = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(ClassCommon.config_setting.getString("alarm time list", null));

        int cntAlarm=0;
        // 알람 시간이 있다면
        if(aAlarmTimes != null){
            cntAlarm = aAlarmTimes.size();
        }

        if(cntAlarm > 0){
            boolean flagNewAlarmAdded = false;
            int iAlarmTime_before = 0;

            for(int i=0; i<cntAlarm; i++){
                HashMap<String,String> dAlarmTime_loop = aAlarmTimes.get(i);
                int iAlarmTime_loop = Integer.parseInt(dAlarmTime_loop.get("Time"));

                // 새로 추가된 시간을 기존 시간과 비교해서 가장 적합한 위치에 삽입하는 로직
                if( (iNewAlarmTime >= iAlarmTime_before) && (iNewAlarmTime < iAlarmTime_loop) && (!flagNewAlarmAdded)){
                    aAlarmTimes_new.add(dNewAlarmTime);
                    flagNewAlarmAdded = true;
                }
                aAlarmTimes_new.add(dAlarmTime_loop);

                iAlarmTime_before = iAlarmTime_loop;
            }
            // 가장 큰 알람시간 보다 뒤에 넣는경우 로직
            if(!flagNewAlarmAdded){
                aAlarmTimes_new.add(dNewAlarmTime);
            }
        }else{
            aAlarmTimes_new.add(dNewAlarmTime);
        }

        // The merged list is still passed through the sort before it is saved.
        ArrayList<HashMap<String,String>> aAlarmTimes_sorted = get_sorted_aAlarmTimes(aAlarmTimes_new);
        SharedPreferences.Editor editor = ClassCommon.config_setting.edit();
        editor.putString("alarm time list", ObjectSerializer.serialize(aAlarmTimes_sorted));
        editor.commit();
        // Notifications are rescheduled from the same sorted list that was just committed, so the
        // schedule matches what was stored.
        ClassCommon.settingAlarmNotifications(ModalAlarm.this,aAlarmTimes_sorted);
        return  aAlarmTimes_sorted;
    }

    // 알람 설정 배열 정렬하기
    private ArrayList<HashMap<String,String>> get_sorted_aAlarmTimes(ArrayList<HashMap<String, String>> aAlarmTimes_source) {
        // Bubble sort by numeric Time. Entries are swapped only when the left time is strictly
        // greater, so entries with equal times keep their order.
        int cntAlarmTimes = aAlarmTimes_source.size();

        if(cntAlarmTimes >= 2){
            ArrayList<HashMap<String,String>> aAlarmTimes_sorted = new ArrayList<HashMap<String, String>>();

            // 정렬할 대상 배열의 복제
            for(int i=0; i<cntAlarmTimes; i++){
                // Shallow copy, so the source list keeps its order while the same map objects are
                // moved within the copy.
                aAlarmTimes_sorted.add(aAlarmTimes_source.get(i));
            }

            // 버블 정렬 알고리즘 적용
            for(int i=0; i<cntAlarmTimes-1; i++){
                // After each outer pass the largest remaining time has moved to the end, so each
                // pass checks one pair fewer.
                for(int k=0; k<(cntAlarmTimes-1)-i; k++){
                    HashMap<String,String> dAlarmTime_left = aAlarmTimes_sorted.get(k);
                    int iAlarmTime_left = Integer.parseInt(dAlarmTime_left.get("Time"));

                    HashMap<String,String> dAlarmTime_right = aAlarmTimes_sorted.get(k+1);
                    int iAlarmTime_right = Integer.parseInt(dAlarmTime_right.get("Time"));

                    if(iAlarmTime_left > iAlarmTime_right){
                        aAlarmTimes_sorted.set(k,dAlarmTime_right);
                        aAlarmTimes_sorted.set(k+1,dAlarmTime_left);
                    }
                }
            }
            return aAlarmTimes_sorted;
        }else{
            // With zero or one entry, the source list object itself is returned rather than a
            // copy.
            return aAlarmTimes_source;
        }
    }



    // 알람 수정하거나 제거한 이후에 호출하는 함수
    private ArrayList<HashMap<String,String>> get_resetted_aAlarmTimes(ArrayList<HashMap<String,String>> aAlarmTimes_source){
        // 배열을 정렬한다
        ArrayList<HashMap<String,String>> aAlarmTimes_new = get_sorted_aAlarmTimes(aAlarmTimes_source);

        // 환경설정에 새로운 알람 배열 저장
        SharedPreferences.Editor editor = ClassCommon.config_setting.edit();
        // Overwrites the whole stored list. commit writes synchronously, so the saved list is in
        // place before notifications are rescheduled on the next lines.
        editor.putString("alarm time list", ObjectSerializer.serialize(aAlarmTimes_new));
        editor.commit();

        // 달라진 배열 기준으로 알람시간 다시 셋팅
        ClassCommon.settingAlarmNotifications(ModalAlarm.this,aAlarmTimes_new);

        return aAlarmTimes_new;
    }

    // 수정 완료후 액션
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes only from goEdit. A result other than RESULT_OK, such as a
        // cancelled edit, leaves the list unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A missing mode extra defaults to 1, which is treated as save.
                int iMode = data.getIntExtra("mode",1); // mode 1 수정,입력 mode 0 삭제
                switch (iMode)
                {
                    case 0: // 삭제하기
                    {
                        // Rebuilds the saved list without the entry at iIndex. If the index is -1
                        // or out of range, nothing is dropped and the list is only re-sorted and
                        // saved again.
                        int iIndex = data.getIntExtra("iIndex", -1);
                        Log.d("delete", "delete" + iIndex);
                        ArrayList<HashMap<String,String>> aAlarmTimes = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(ClassCommon.config_setting.getString("alarm time list", null));
                        int cnt = aAlarmTimes.size();
                        ArrayList<HashMap<String,String>> aAlarmTimes_new = new ArrayList<HashMap<String, String>>();
                        if(cnt > 0){
                            for(int i=0; i<cnt; i++){
                                if(i != iIndex){
                                    aAlarmTimes_new.add(aAlarmTimes.get(i));
                                }
                            }
                        }

                        listViewData_setting(get_resetted_aAlarmTimes(aAlarmTimes_new));
                        ClassCommon.toastCenter(getApplicationContext(), "삭제되었습니다");
                        break;
                    }
                    case 1: // 추가하기, 수정하기
                    {
                        int iIndex = data.getIntExtra("iIndex", -1);
                        // The returned map is stored as is in both branches, so its keys must
                        // match what getView and get_sAlarmWeek read.
                        HashMap<String,String> dAlarmTime = (HashMap<String, String>) ObjectSerializer.deserialize(data.getStringExtra("dAlarmTime"));

                        Log.d("dAlarmTime",iIndex + dAlarmTime.get("Name") + dAlarmTime.get("Message") + dAlarmTime.get("Time"));
                        // -1 is the index that actAdd passes for a new alarm.
                        if(iIndex == -1){ // 시간 추가
                            listViewData_setting(get_aAlarmTimes_after_add_alarmTime(dAlarmTime));
                            ClassCommon.toastCenter(getApplicationContext(), "알람 등록되었습니다");
                        }else{ // 시간 수정
                            // Editing copies the list currently on screen, not the saved
                            // preference. The row at iIndex is swapped for the edited map, and the
                            // list is then re-sorted, because the edited time can move the row.
                            int cnt = list_items_alarm.size();
                            ArrayList<HashMap<String,String>> aAlarmTimes_new = new ArrayList<HashMap<String, String>>();
                            if(cnt > 0){
                                for(int i=0; i<cnt; i++){
                                    if(i == iIndex){ // 데이터 수정
                                        aAlarmTimes_new.add(dAlarmTime);
                                    }else{ // 시간 변동 없으면 그대로 넣기
                                        aAlarmTimes_new.add(list_items_alarm.get(i));
                                    }
                                }
                            }
                            listViewData_setting(get_resetted_aAlarmTimes(aAlarmTimes_new));
                            ClassCommon.toastCenter(getApplicationContext(), "알람 수정되었습니다");
                        }
                        Log.d("cnt list_items_alarm 2",""+list_items_alarm.size());
                        break;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------- 버튼 컨트롤 ----------------------------------------------------------

    // 알람 주기 정보 가져오기
    private String get_sAlarmWeek(String sWeek){
        // Week is a bitmask where 1 is Sunday (일), 2 Monday and so on up to 64 for Saturday.
        // Whole-week patterns get a single label, and any other mask lists its days. For example,
        // 10 (2+8) gives "월,수".
        String sResult = "";
        int iWeek = Integer.parseInt(sWeek);
        if(iWeek == 0){
            sResult = "-";
        }else if(iWeek == 127){
            sResult = "매일";
        }else if(iWeek == 62){
            sResult = "주중";
        }else if(iWeek == 65){
            sResult = "주말";
        }else{
            // Days are appended in Sunday-to-Saturday order, with a comma added only after the
            // first day found.
            if((iWeek & (1)) == (1)){
                sResult = String.format("%s%s일","","");
            }
            if((iWeek & (2)) == (2)){
                sResult = String.format("%s%s월",sResult,(sResult.equals("") ? "" : "," ));
            }
            if((iWeek & (4)) == (4)){
                sResult = String.format("%s%s화",sResult,(sResult.equals("") ? "" : "," ));
            }
            if((iWeek & (8)) == (8)){
                sResult = String.format("%s%s수",sResult,(sResult.equals("") ? "" : "," ));
            }
            if((iWeek & (16)) == (16)){
                sResult = String.format("%s%s목",sResult,(sResult.equals("") ? "" : "," ));
            }
            if((iWeek & (32)) == (32)){
                sResult = String.format("%s%s금",sResult,(sResult.equals("") ? "" : "," ));
            }
            if((iWeek & (64)) == (64)){
                sResult = String.format("%s%s토",sResult,(sResult.equals("") ? "" : "," ));
            }
        }
        return sResult;
    }

    // On 버튼 눌럿을때 액션
    public void update_alarmTime_on(View V){
        ToggleButton mTogOnOff = (ToggleButton)V;
        // The tag is the row position set in getView, so it indexes list_items_alarm directly.
        int iIndex=(Integer)mTogOnOff.getTag();

        int cntList = list_items_alarm.size();
        ArrayList<HashMap<String,String>> aAlarmTimes_new = new ArrayList<HashMap<String, String>>();

        if(cntList > 0){
            for(int i=0; i<cntList; i++){
                HashMap<String,String> dMoAlarmTime = list_items_alarm.get(i);

                // Only the tapped row's On value actually changes. The map is updated in place, so
                // list_items_alarm sees the change before it is rebuilt.
                if(i == iIndex){
                    dMoAlarmTime.put("Name",dMoAlarmTime.get("Name"));
                    dMoAlarmTime.put("Time",dMoAlarmTime.get("Time"));
                    dMoAlarmTime.put("Week",dMoAlarmTime.get("Week"));
                    dMoAlarmTime.put("Message",dMoAlarmTime.get("Message"));
                    dMoAlarmTime.put("On",(mTogOnOff.isChecked()? "YES":"NO"));
                }
                aAlarmTimes_new.add(dMoAlarmTime);
            }
        }

        // 배열을 정렬한다 & 환경설정에 새로운 알람 배열 저장한다 & 달라진 배열 기준으로 알람시간 다시 셋팅한다
        listViewData_setting(get_resetted_aAlarmTimes(aAlarmTimes_new));
    }

    // 백버튼
    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    // 냅다 닫기
    public void closeThisActivity(View v){
        finish();
    }



    /**
     * Binds each alarm map to a row: time, day label, name, message and an on/off toggle. Tapping
     * the row opens the editor for that position.
     */
    private class ListAdapterAlarm extends ArrayAdapter<HashMap<String,String>>{

        private ArrayList<HashMap<String,String>> items;

        public ListAdapterAlarm(Context context, int textViewResourceId, ArrayList<HashMap<String,String>> items) {
            super(context, textViewResourceId, items);
            // Holds the same list object as list_items_alarm, so items.get(position) always
            // reflects the latest refill.
            this.items = items;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) { // 리스트 아이템 추가되면 계속해서 호출됌..

            // Reuses a recycled row when one is passed in, and inflates a new one only when none
            // is.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_alarm, null);
            }

            HashMap<String,String> alarmTime = items.get(position);

            if (alarmTime != null) {
                TextView tvAlarmTime = (TextView) v.findViewById(R.id.tvAlarmTime);
                TextView tvAlarmWeek = (TextView)v.findViewById(R.id.tvAlarmWeek);
                TextView tvAlarmName = (TextView)v.findViewById(R.id.tvAlarmName);
                TextView tvAMessage = (TextView)v.findViewById(R.id.tvAMessage);
                ToggleButton TogAlarmOn = (ToggleButton)v.findViewById(R.id.TogalarmOn);

                // A new holder is created on every call and is used only to reach the row layout
                // for its click listener.
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.layout_listV = (RelativeLayout)v.findViewById(R.id.layout_listV);
                viewHolder.layout_listV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured position serves both as the map to edit and as the index
                        // returned through onActivityResult, which sends the result to the edit
                        // branch instead of the add branch.
                        goEdit(list_items_alarm.get(position), position);
                    }
                });

                if(tvAlarmTime != null){
                    tvAlarmTime.setText(ClassCommon.get_sAlarmTime(alarmTime.get("Time")));
                }

                if(tvAlarmWeek != null){
                    tvAlarmWeek.setText(get_sAlarmWeek(alarmTime.get("Week")));
                }

                if(tvAlarmName != null){
                    tvAlarmName.setText(alarmTime.get("Name"));
                }

                if(tvAMessage != null){
                    String sMessage = alarmTime.get("Message");
                    // An empty message is shown with a default text instead of a blank line.
                    sMessage= (sMessage.equals("") ? "말씀365구절" : sMessage);
                    tvAMessage.setText(sMessage);
                }

                if(TogAlarmOn != null){
                    TogAlarmOn.setChecked(alarmTime.get("On").equals("YES"));
                    // The position stored as the tag is what update_alarmTime_on reads to find the
                    // row.
                    TogAlarmOn.setTag(position);
                }

            }
            return v;
        }
    }

    class ViewHolder{
        RelativeLayout layout_listV;
    }

}
