/*
 * Receives Firebase Cloud Messaging tokens and data messages. A new token is handed to
 * ClassCommon.insert_push_devices_table. A data message with a non-empty title and a param JSON is
 * normalized and saved under "json of remote notification". It is then either broadcast locally
 * when the app is in the foreground, or counted on the badge and shown as a notification when it
 * is not, optionally after a banner image download. The notification opens TongView with from_push
 * "yes" and the param JSON as resultJSON.
 */
package com.fenvavel.GPtong.ETC;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPtong.ClassCommon;
import com.fenvavel.GPtong.R;
import com.fenvavel.GPtong.TongView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GPtong_FirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebase";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "Refreshed token");
        // config_setting is static and may still be unset when this service is the first component
        // started in the process.
        if (ClassCommon.config_setting == null) {
            ClassCommon.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);
        }
        ClassCommon.insert_push_devices_table(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "onMessageReceived: " + remoteMessage.getData());

        Map<String, String> data = remoteMessage.getData();
        for (String key : data.keySet()) {
            Log.d(TAG, "onMessage :: key = ^" + key + "^, value = ^" + data.get(key) + "^");
        }

        try {

            String p_title = data.get("title");
            String p_body = data.get("body");
            String param = data.get("param");


            // Messages without a title or without param are dropped. Anything thrown while parsing
            // param or building the JSON is caught below.
            if (ClassCommon.bNotNil(p_title)) {
                if (ClassCommon.bNotNil(param)) {


                    //전처리
                    JSONObject dParam = new JSONObject(param);
                    String bigBannerSrc = dParam.optString("bigBannerSrc").replace("http://", "https://");
                    String path = dParam.optString("path").replace("http://", "https://");
                    String kind = dParam.optString("kind");
                    String alert = dParam.optString("alert");
                    String thumb = dParam.optString("thumb").replace("http://", "https://");
                    String mode = dParam.optString("mode");


                    // Only these seven keys go into the stored and broadcast JSON. The
                    // notification path later receives dParam instead, which keeps the URLs as
                    // received and every original key.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bigBannerSrc", bigBannerSrc);
                    jsonObject.put("kind", kind);
                    jsonObject.put("path", path);
                    jsonObject.put("alert", alert);
                    jsonObject.put("thumb", thumb);
                    jsonObject.put("title", p_title);
                    jsonObject.put("mode", mode);

                    String resultJSON = jsonObject.toString();


                    if (ClassCommon.config_setting == null) {
                        ClassCommon.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);
                    }

                    SharedPreferences.Editor ed_config_setting = ClassCommon.config_setting.edit();
                    ed_config_setting.putString("json of remote notification", resultJSON);
                    // commit writes synchronously, so the JSON is stored before the broadcast or
                    // notification below.
                    ed_config_setting.commit();


                    //포그라운드의 상태에서는 리시버를 호출해야하기때문에
                    if (isAppOnForeground(this)) {

                        //돌고있는 화면에 콜백해줌
                        Intent intent = new Intent("rcv_GCM_on_FG");
                        intent.putExtra("message", "get_now_receive");
                        intent.putExtra("resultJSON", resultJSON );
                        // This local broadcast on "rcv_GCM_on_FG" reaches only receivers
                        // registered inside this app's process. This branch changes no badge and
                        // posts no notification.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    } else {

                        //백그라운드의 상태에서는 푸시를 날려야 함
                        pushCountUpdate(this);
                        // An empty banner URL skips the download. For example, a param without
                        // bigBannerSrc yields "" and goes straight to a text-style notification.
                        if (!bigBannerSrc.isEmpty()) {


                            // The image loader is configured and initialized before each banner
                            // download.
                            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
                            ImageLoader.getInstance().init(config);
                            // Loading is asynchronous. A failed or cancelled load posts the
                            // notification without the picture.
                            ImageLoader.getInstance().loadImage(bigBannerSrc, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    // These callbacks run after the download ends, usually after
                                    // onMessageReceived has returned. They use the captured title,
                                    // body and dParam.
                                    ready_for_sendNotification(p_title, p_body, loadedImage, dParam);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ready_for_sendNotification(p_title, p_body, null, dParam);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    ready_for_sendNotification(p_title, p_body, null, dParam);
                                }
                            });

                        } else {

                            ready_for_sendNotification(p_title, p_body, null, dParam);
                        }

                    }


                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Chooses big-picture style when a bitmap is given and big-text style otherwise. Both show the
     * title and today's date formatted with the pattern below. The body parameter is not shown,
     * and param travels to TongView as resultJSON.
     */
    private void ready_for_sendNotification( String title, String body, Bitmap bitmap , JSONObject param ){
        Log.v("ready_for_sendNotification", "ready_for_sendNotification");

        param.optString("kind");

        //시간생성
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy년 MM월 dd일");
        // Formatted in the device's default locale and time zone.
        String str_time = sdfNow.format(new Date());

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Push notifications use their own channel id, "channel", separate from the alarm channel
        // "channel_GPtong".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),"channel");
        //알림을 클릭했을 때 TongView가 뜨도록 한다.
        Intent intent = new Intent(getApplicationContext(), TongView.class);

        intent.putExtra("from_push", "yes");
        intent.putExtra("resultJSON", param.toString());


        if (bitmap != null) {

            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setBigContentTitle( title ) ;
            notiStyle.setSummaryText(str_time);
            notiStyle.bigPicture(bitmap) ;
            notificationBuilder.setStyle(notiStyle);


        } else {

            // 확장형 Notification 설정
            NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
            notiStyle.setBigContentTitle(title) ;
            notiStyle.bigText(str_time) ;
            notificationBuilder.setStyle(notiStyle);

        }


        // 현재 액티비티를 최상으로 올리고, 최상단의 액티비티를 제거한다.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //이 인텐트를 통해서 다른 액티비티를 띄워야 하고, 그 다른 액티비티에서 파라미터를 받기 위해 FLAG_UPDATE_CURRENT를 넣겠다.
        int uniqueInt = (int) System.currentTimeMillis();
        // The current time in milliseconds, cast to int, serves as the request code. Each push
        // therefore gets its own PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite the
        // extras of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), uniqueInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // DEFAULT_ALL covers sound, vibration and lights. The ticker prefixes a fixed app label to
        // the title.
        notificationBuilder
                .setContentTitle( title )
                .setContentText( str_time )
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setTicker("하늘빛통독" +  title )
                .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_2))
                        .setContentIntent(pendingIntent);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_gptong);

        // The fixed id 0 is shared with both alarm receivers, so this replaces whichever of the
        // app's notifications is showing.
        notificationManager.notify(0, notificationBuilder.build());

    }



    private void scheduleJob() {
        Log.d(TAG, "이것에 대해서는 나중에 알아 보자.");
    }

    private void handleNow() {
        Log.d(TAG, "10초이내 처리됨");
    }


    /**
     * 배지 업데이트
     */
    private void  pushCountUpdate(Context mContext) {


        // The badge becomes the stored count plus one. For example, a count never saved reads as 0
        // and becomes 1.
        if (ClassCommon.config_setting == null) {
            ClassCommon.config_setting = mContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }

        try{
            //뱃지 + 1 하고
            ClassCommon.setAppBadge_GPTONG( mContext, ClassCommon.config_setting.getInt("saved_badge_su_gptong", 0) + 1 );
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns true only when a running process named exactly as the package has foreground
     * importance. A null process list counts as background.
     */
    public boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


}
