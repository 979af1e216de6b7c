/*
 * Handles user-defined reading alarms, which are stored as a serialized list under the "alarm time
 * list" preference. When the custom alarm action arrives, it loads that list and picks the entry
 * at the index carried in the intent. If that entry is switched on and today's bit is set in its
 * week mask, it posts a notification. It then re-arms the entry through ClassCommon.pre_setAlarm
 * and re-registers the whole list. After a boot it only re-registers the whole list. The chosen
 * entry is kept in hashAinfo so that generateNotification can read its name and message.
 */
package com.fenvavel.GPtong.ETC;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenvavel.GPtong.ClassCommon;
import com.fenvavel.GPtong.R;
import com.fenvavel.GPtong.TongView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BReceiverAlarm extends BroadcastReceiver {

    Context mContext;
    Calendar cal;
    /**
     * Entry of the alarm list chosen in onReceive. generateNotification reads "Name" and "Message"
     * from it, so it must be set before that call.
     */
    HashMap<String, String> hashAinfo ;


    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        // config_setting is static in ClassCommon and may be unset when the process starts only to
        // deliver this broadcast, so it is loaded here before any read.
        if (ClassCommon.config_setting == null) {
            ClassCommon.config_setting = mContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }

        if (intent.getAction().equals("com.fenvavel.GPtong.ALARM")) {

            Log.i("qq", "on alarm");


            //알람 목록정보 불러옴
            int alarm_ary_idx = intent.getIntExtra("alarmArrayIndex", 0 );


            // The intent's index, or 0 when the extra is absent, selects an entry of this
            // deserialized list. The index must be below the list size, or get throws.
            ArrayList<HashMap<String, String>> result_list = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(ClassCommon.config_setting.getString("alarm time list", null));

            if(result_list != null){

                if(result_list.size()>0){

                    hashAinfo   = result_list.get(alarm_ary_idx);

                    // Only entries whose "On" value is exactly "YES" fire or re-arm. An entry that
                    // is switched off is skipped here, but the full list is still re-registered
                    // below.
                    if(hashAinfo.get("On").equals("YES")){
                        // On days outside the week mask no notification is shown, but the entry is
                        // still re-armed below.
                        if(isTodayAlarm( hashAinfo.get("Week"))){
                            // Notification errors are caught here so that the re-arming call that
                            // follows still runs.
                            try {
                                generateNotification(mContext);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Runs after the notification step whether or not today matched, so an
                        // entry keeps being scheduled on days it does not fire.
                        ClassCommon.pre_setAlarm(hashAinfo, alarm_ary_idx, mContext);


                    }

                    // The preference is read and deserialized afresh here instead of reusing
                    // result_list.
                    if (ClassCommon.config_setting.getString("alarm time list",null) != null){
                        ClassCommon.settingAlarmNotifications(mContext, (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(ClassCommon.config_setting.getString("alarm time list",null)));
                    }
                }
            }

        }else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            Log.i("ttt", "rebooted");

            // On boot the stored list, when present, goes to settingAlarmNotifications without the
            // per-entry On or week checks.
            if (ClassCommon.config_setting.getString("alarm time list",null) != null){
                ClassCommon.settingAlarmNotifications(mContext, (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(ClassCommon.config_setting.getString("alarm time list",null)));
            }

        }
    }


    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. After subtracting 1, Sunday
     * maps to mask bit 1, Monday to 2, and so on up to Saturday at 64. For example, a mask of "65"
     * is 1 + 64, so it matches Sunday and Saturday. On a Monday, 65 & 2 is 0 and the result is
     * false. The mask string must parse as an int.
     */
    private boolean isTodayAlarm(String week_mask) {
        int day_mask[] = {1 , 2 , 4 , 8 , 16 , 32 , 64};
        int week_num = Integer.parseInt(week_mask);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        today = today - 1;
        int isTodayAlarmNum = day_mask[today];

        if ((week_num & isTodayAlarmNum) == isTodayAlarmNum) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Posts the alarm notification only when the entry has a non-empty message. Tapping it opens
     * TongView with alarm_go "YES", the message as alarmInfo, and the stored alarm_seq.
     */
    private void generateNotification(Context context) {

        if (ClassCommon.config_setting == null) {
            ClassCommon.config_setting = context.getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }


        long when = System.currentTimeMillis();


        // Bundle key-value pairs
        Intent intent = new Intent(context, TongView.class);
        intent.putExtra("alarm_go", "YES");

        //메시지정보를 빼냄
        String tmp_sendMsg = "";
        // The entry needs a Message key. An empty message leaves tmp_sendMsg empty, so save4noti
        // stays 0 and nothing is posted.
        if(!hashAinfo.get("Message").equals("")){
            tmp_sendMsg = hashAinfo.get("Message") ;
        }

        int save4noti = 0;
        if (!tmp_sendMsg.equals("")) {
            save4noti++;
            intent.putExtra("alarmInfo", hashAinfo.get("Message")  );
        }

        if( save4noti != 0 ){

            // alarm_seq falls back to 0 when it has never been stored.
            intent.putExtra("alarmSeq", ClassCommon.config_setting.getLong("alarm_seq", 0));

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_2);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from API 26. The builder below posts on "channel_GPtong", and
            // creating a channel again with the same id is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel_GPtong", "ChannelName_GPtong", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,"channel_GPtong") ;

            // PendingIntent (푸시를 여는 기능을 가지고 있다.)
            PendingIntent pintent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,  PendingIntent.FLAG_UPDATE_CURRENT);

            // 푸시의 기본 설정
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_stat_g)
                    .setColor(Color.MAGENTA)
                    .setLargeIcon(icon)// 아이콘
                    .setContentTitle( hashAinfo.get("Name")  ) // 제목
                    .setContentText(tmp_sendMsg) // 내용
                    .setWhen( when) // 수신된 시간
                    .setAutoCancel(true); // 푸시 실행 후 삭제

            // On API 26 and later, the channel's settings take the place of these defaults, the
            // sound and the priority set here.
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            notificationBuilder.setSound(soundUri);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);

            // 알림에 보여줄 실제 intent를 정의한다.
            notificationBuilder.setContentIntent(pintent);


            // 확장형 Notification 설정
            NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
            // The style was built around notificationBuilder, so it attaches to it and shows the
            // whole message when the notification is expanded.
            notiStyle.setBigContentTitle(hashAinfo.get("Name")) ;
            notiStyle.bigText(tmp_sendMsg) ;
            Notification noticompat = notificationBuilder.build();

            // The notification id is fixed at 0. A new alarm therefore replaces an earlier one
            // still on screen, as well as any id-0 notification posted by the app's other receiver
            // or its messaging service.
            notificationManager.notify(0, noticompat);
        }



    }



}
