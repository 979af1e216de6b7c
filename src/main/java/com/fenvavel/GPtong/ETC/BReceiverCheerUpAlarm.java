/*
 * Receives the same alarm action but posts an encouragement text instead of a user-defined alarm,
 * and on boot it only logs. The intent's index, 0 by default, is stored in ary_idx and used as the
 * key into the text table. generateNotification first raises the app badge by one, then posts the
 * text on the "channel_GPtong" channel with id 0, the same channel and id BReceiverAlarm uses.
 * Each step catches its own exceptions, so a badge failure does not stop the notification.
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenvavel.GPtong.ClassCommon;
import com.fenvavel.GPtong.R;
import com.fenvavel.GPtong.TongView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * On the alarm action, rebuilds a table of reminder texts keyed 10 to 16 and posts the one whose key
 * the alarm asked for.
 */
public class BReceiverCheerUpAlarm extends BroadcastReceiver {


    Context context;
    Calendar cal;
    /**
     * Only keys 10 to 16 are ever put into this map.
     */
    HashMap<Integer, String> hashAinfo ;

    /**
     * Set in onReceive before generateNotification runs, which uses it as the table key.
     */
    int ary_idx;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        if (ClassCommon.config_setting == null) {
            ClassCommon.config_setting = this.context.getSharedPreferences("config_setting", Context.MODE_PRIVATE); // 기본 환경설정 불러옴
        }

        if (intent.getAction().equals("com.fenvavel.GPtong.ALARM")) {

            Log.i("qq", "on alarm");

            try{

                // When the extra is missing the index is 0, which has no key in the table.
                // tmp_sendMsg is then null and the notification carries no text.
                ary_idx = intent.getIntExtra("alarmArrayIndex", 0 );


                hashAinfo   = new HashMap<Integer, String>();

                hashAinfo.put(10, "매일 말씀 읽는 습관이 당신의 삶을 바꿀꺼예요. 잊지 말고 말씀 읽어요.^^");
                hashAinfo.put(11, "아차차!! 말씀 읽지 않고 4일이나 지났네요. 오늘은 말씀 꼭 읽으실꺼죠?" );
                hashAinfo.put(12, "똑!똑!똑! 올해 주님과 약속한 성경통독 잊지 않으셨죠? 혹시나 해서 알려드려요." );
                hashAinfo.put(13, "많이 바쁘시죠? 이해해요.^^ 오늘은 잠깐 시간내어 말씀을 읽으면 어떨까요?" );
                hashAinfo.put(14, "깜빡하신 듯... 말씀과 멀어진지 보름이나 지났네요. 다시 말씀 앞으로 고!고!");
                hashAinfo.put(15, "더 이상 미루시면 아니되옵니다.^^ 지금 5분만 시간을 내어 말씀을 읽어보세요!" );
                hashAinfo.put(16, "'성경통독' 아직 늦지 않았어요. 오늘부터 다시 시작해보면 어떨까요?" );

                generateNotification(context);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            // Unlike BReceiverAlarm, nothing is registered again on boot here.
            Log.i("ttt", "rebooted");

        }
    }


    /**
     * The badge update and the notification sit in separate try blocks, so an error in the first
     * does not skip the second.
     */
    private void generateNotification(Context context) {
        if (ClassCommon.config_setting == null) {
            ClassCommon.config_setting = context.getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }

        // The badge count is the stored "saved_badge_su_gptong" value plus one, starting from 0
        // when unset. For example, a stored 3 gives 4.
        try{
            //뱃지 + 1 하고
            ClassCommon.setAppBadge_GPTONG(context, ClassCommon.config_setting.getInt("saved_badge_su_gptong", 0) + 1);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            long when = System.currentTimeMillis();

            // Bundle key-value pairs
            Intent intent = new Intent(context, TongView.class);
            intent.putExtra("alarm_go", "YES");

            // For example, an index of 12 selects the third text in the table.
            String tmp_sendMsg = hashAinfo.get(ary_idx);
            intent.putExtra("alarmInfo", tmp_sendMsg  );


            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. The newest
            // cheer-up notification's extras therefore replace those of any earlier one still
            // pending.
            PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_2);

            // 알람 매니저 (푸시를 보여주는 기능, 푸시를 보여주는 기본 프로세스를 가지고 있다.)
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // A channel is required from API 26, the same one BReceiverAlarm posts on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel_GPtong", "ChannelName_GPtong", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // 푸시의 기본 설정
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel_GPtong")

                    // 아이콘
                    .setSmallIcon(R.drawable.ic_noti)
                    .setLargeIcon(icon)//아이콘
                    .setTicker("샬롬! 하늘빛 성경통독입니다.")

                    // 제목
                    .setContentTitle("하늘빛 성경통독" )
                    // 내용
                    .setContentText(tmp_sendMsg)
                    // 수신된 시간
                    .setWhen(when)
                    // 푸시 실행 후 삭제
                    .setAutoCancel(true);


            // The title and ticker are fixed texts, unlike BReceiverAlarm, which uses the entry's
            // name. From API 26 the channel's settings take the place of these defaults and of the
            // priority.
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            notificationBuilder.setSound(soundUri);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);

            // 알림에 보여줄 실제 intent를 정의한다.
            notificationBuilder.setContentIntent(activity);

            //폰으로 전송하기 위한 메소드
            notificationManager.notify(0, notificationBuilder.build());
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
