/*
 * Static helpers that screens share for messages, network state, the launcher badge, alarms,
 * login, push registration, link queries, audio paths and image saving. The static config_setting
 * preferences are never assigned in this class, so a caller such as TongSetUp must set them before
 * the badge, device-id, push, scheme, login, cookie or speed helpers run. Alarms flow from
 * settingAlarmNotifications through pre_setAlarm to getAlarmIntent, which ties each alarm to its
 * list position. setLogin and setLogout keep the login keys that loadWebPageToPath hands to web
 * pages as cookies, and network work runs on a worker thread or an AsyncTask that reports back by
 * log or toast.
 */
package com.fenvavel.GPtong;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPtong.ETC.BReceiverAlarm;
import com.fenvavel.GPtong.ETC.ObjectSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 앱 전체에서 같이 쓰는 설정, 알람, 로그인, 서버 등록, 파일 경로 함수들.
 */
public class ClassCommon {

    /**
     * Shared preference store; static and never set here, so it stays null until a caller assigns
     * it, and any helper that reads it before then throws NullPointerException.
     */
    public static SharedPreferences config_setting;
    public static DBHelper static_mHelper;

    // 이전 버전이 외부 저장소에 남긴 파일 폴더
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GPtong";

    public static void toastCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // CENTER with zero offsets puts the toast in the middle of the screen instead of its
        // default place near the bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void callAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("확인", null)
                .show();
    }

    // TongView.kState_NOT: 연결 안됨, TYPE_WIFI: Wi-Fi, TongView.kState_3G: 그외 연결
    public static int getNetworkType(Context context) {
        // Callers compare the result against these exact values, which mix TongView constants with
        // the platform's own TYPE_WIFI.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network that exists but is not yet connected both count as not
        // connected.
        if (info == null || !info.isConnected()) return TongView.kState_NOT;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return ConnectivityManager.TYPE_WIFI;
        return TongView.kState_3G;
    }

    /**
     * Only null and "" count as nil; a string of spaces counts as set.
     */
    public static boolean bNotNil(String str) {
        return str != null && !str.isEmpty();
    }

    public static void setAppBadge_GPTONG(Context context, int count) {
        // The count is saved before the broadcast so it outlives the process and can be read back;
        // commit writes synchronously.
        SharedPreferences.Editor editor = config_setting.edit();
        editor.putInt("saved_badge_su_gptong", count);
        editor.commit();

        // Launchers that honour this broadcast action show the count on the TongView icon; others
        // ignore it.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", TongView.class.getName());
        context.sendBroadcast(intent);
    }

    ///////////////////////////////////////
    // 알람

    private static PendingIntent getAlarmIntent(Context context, int index, int flags) {
        // PendingIntents match on action, component and request code but not on extras, so using
        // the list index as request code gives each alarm position its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extra, and FLAG_NO_CREATE returns null when none
        // exists for that index.
        Intent intent = new Intent(context, BReceiverAlarm.class);
        intent.setAction("com.fenvavel.GPtong.ALARM");
        intent.putExtra("alarmArrayIndex", index);
        return PendingIntent.getBroadcast(context, index, intent, flags);
    }

    // "Time"(HHmm) 의 다음 시각에 알람을 예약한다. 지났으면 내일.
    public static void pre_setAlarm(HashMap<String, String> alarm, int index, Context context) {
        // "Time" is hour*100+minute without leading zeros, so "730" gives hour 7 and minute 30; a
        // missing or non-numeric value throws NumberFormatException. "Week" is not read here, so
        // the alarm is set for the next occurrence of that time on any weekday.
        int time = Integer.parseInt(alarm.get("Time"));
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, time / 100);
        cal.set(Calendar.MINUTE, time % 100);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A time equal to or before now moves to tomorrow: at 08:00, "730" is set for 07:30 on the
        // next day.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(Calendar.DATE, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set() is one-shot, so nothing here repeats the alarm after it fires; RTC_WAKEUP wakes
        // the device, and on API 19 and later the system may deliver the alarm inexactly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), getAlarmIntent(context, index, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Position i is scheduled when its "On" is exactly "YES" and cancelled otherwise, then alarms
     * at positions past the end of the list are removed; a null list counts as empty, so every
     * index from 0 up is cleared.
     */
    public static void settingAlarmNotifications(Context context, ArrayList<HashMap<String, String>> alarms) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int count = (alarms == null) ? 0 : alarms.size();

        for (int i = 0; i < count; i++) {
            if ("YES".equals(alarms.get(i).get("On"))) {
                pre_setAlarm(alarms.get(i), i, context);
            } else {
                // 꺼진 알람은 예약만 지우고 PendingIntent 는 남긴다: 목록 안의 번호마다 하나씩 있어야
                // 아래에서 목록 뒤의 번호를 빈 곳 없이 찾아 지울 수 있다.
                alarmManager.cancel(getAlarmIntent(context, i, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }

        // 목록보다 뒤의 번호로 남아 있는 예약은 지운다.
        PendingIntent left;
        // Probes index count, count+1 and so on with FLAG_NO_CREATE and stops at the first index
        // without a PendingIntent: after a list shrinks from 3 entries to 1, indices 1 and 2 are
        // cancelled and the probe stops at 3.
        for (int i = count; (left = getAlarmIntent(context, i, PendingIntent.FLAG_NO_CREATE)) != null; i++) {
            alarmManager.cancel(left);
            // Cancelling the PendingIntent itself, not only the alarm, makes later FLAG_NO_CREATE
            // lookups for this index return null.
            left.cancel();
        }
    }

    // "730" -> "07:30"
    public static String get_sAlarmTime(String time) {
        // "1930" gives "19:30" and "5" gives "00:05"; non-numeric input throws
        // NumberFormatException.
        int iTime = Integer.parseInt(time);
        return String.format("%02d:%02d", iTime / 100, iTime % 100);
    }

    public static String getDeviceUID() {
        // A random UUID is made on first use and stored, so the same id comes back until the app's
        // preferences are cleared.
        String uid = config_setting.getString("device uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            config_setting.edit().putString("device uid", uid).commit();
        }
        return uid;
    }

    ///////////////////////////////////////
    // 푸시 서버

    public static void register_push_device(final String formQuery) {
        // Network I/O may not run on the main thread, so the POST runs on a new thread and this
        // returns at once; the reply is only logged, and failures are logged without a retry.
        // formQuery must already be a URL-encoded form body.
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL("https://push.site.example/4GPApps/forApp_api.xxx").openConnection();
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                    wr.write(formQuery);
                    wr.flush();

                    // getInputStream sends the request and throws for an HTTP error status, which
                    // ends in the catch.
                    InputStream is = con.getInputStream();
                    StringBuffer sb = new StringBuffer();
                    int ch;
                    while (-1 != (ch = is.read())) sb.append((char) ch);
                    Log.i("register_push_device", "result = " + sb);

                    is.close();
                    wr.close();
                    con.disconnect();
                } catch (Exception e) {
                    Log.e("register_push_device", "failed", e);
                }
            }
        }).start();
    }

    public static void insert_push_devices_table(String token) {
        // The token is stored before the post, so preferences hold the latest token even when
        // registration fails.
        config_setting.edit().putString("registrated token(FCM)", token).commit();
        // Only the token is URL-encoded, since the UUID holds just hex digits and hyphens; this
        // catch covers building the query, while the post reports its own errors on its thread.
        try {
            register_push_device(String.format("task=insert_push_devices&deviceuid=%s&token=%s&appid=GPtong&oskind=Android",
                    getDeviceUID().trim(), URLEncoder.encode(token, "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////
    // 링크

    // intent://…#Intent;…;package=…;end
    public static boolean isFenvaVelURLScheme(String url) {
        // Only the "intent:" prefix is checked, and case-sensitively.
        return url.startsWith("intent:");
    }

    public static String getSchemeForAppID(String appId) {
        try {
            // The preference holds a serialized JSON string; any failure here, including a missing
            // entry that deserializes to null, returns "".
            String ourApps = (String) ObjectSerializer.deserialize(config_setting.getString("our apps array", null));
            // optString gives "" for an unknown appId; a missing "@List" object makes
            // optJSONObject return null, and the NullPointerException that follows also returns
            // "".
            return new JSONObject(ourApps).optJSONObject("@List").optString(appId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getQueryForFromLink(String page) {
        // page goes in unencoded: "main" gives
        // "from_host=com.fenvavel.aGPTong&from_page=main&from_loc=android_App".
        return String.format("from_host=%s&from_page=%s&from_loc=android_App", "com.fenvavel.aGPTong", page);
    }

    /**
     * Drops the from_host, from_page, from_loc and lc pairs and keeps the rest in order:
     * "a=1&from_page=x&lc=2&b=3" becomes "a=1&b=3", and null or "" gives "".
     */
    public static String getQueryForFromDelete(String query) {
        if (query == null) return "";
        ArrayList<String> kept = new ArrayList<String>();
        for (String pair : query.split("&")) {
            // The limit of 2 keeps any "=" inside a value intact; a pair without "=" uses the
            // whole pair as its key.
            String key = pair.split("=", 2)[0];
            if (!key.equals("from_host") && !key.equals("from_page") && !key.equals("from_loc") && !key.equals("lc")) {
                kept.add(pair);
            }
        }
        return android.text.TextUtils.join("&", kept);
    }

    ///////////////////////////////////////
    // 로그인

    public static void setLogin(String resultJSON, Activity activity) {
        // optString stores "" for keys missing from the reply; unparseable JSON stores nothing,
        // but the menu refresh and "reload" broadcast below still run.
        try {
            JSONObject jsonRoot = new JSONObject(resultJSON);
            SharedPreferences.Editor editor = config_setting.edit();
            editor.putString("user unique number", jsonRoot.optString("user_n"));
            editor.putString("user name", jsonRoot.optString("user_name"));
            editor.putString("user identifier", jsonRoot.optString("user_id"));
            editor.putString("login time", jsonRoot.optString("logtime"));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Forces the options menu to be rebuilt so it reflects the new login state.
        activity.invalidateOptionsMenu();
        // Only receivers registered with LocalBroadcastManager in this process get "reload".
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("reload"));
    }

    public static void setLogout(Activity activity) {
        // Removes exactly the four keys setLogin writes, then notifies the same way.
        SharedPreferences.Editor editor = config_setting.edit();
        editor.remove("user unique number");
        editor.remove("user name");
        editor.remove("user identifier");
        editor.remove("login time");
        editor.commit();

        activity.invalidateOptionsMenu();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("reload"));
    }

    // 로그인 상태를 쿠키로 알려주고 페이지를 연다.
    public static void loadWebPageToPath(String path, WebView webView) {
        // The cookies are set before loadUrl so the first request already carries the user number
        // and login time; after logout both go out empty.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(".site.example", String.format("setUSERN=%s", config_setting.getString("user unique number", "")));
        cookieManager.setCookie(".site.example", String.format("setLOGTIME=%s", config_setting.getString("login time", "")));
        webView.loadUrl(path);
    }

    public static void LogWriteTmp(String screen) {
        Log.i("LogWriteTmp", screen + ": media server link");
    }

    ///////////////////////////////////////
    // 음원

    public static String get_mp3_local_file_path(String fileName, Context context) {
        // Path in app-private internal storage; whether the file exists is not checked.
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }

    public static String get_mp3_server_file_path(String cloudPath, String fileVers, String fileName) {
        // ("base", "3", "a.mp3") gives "base/a.mp3?v=3", so a changed version yields a different
        // URL.
        return String.format("%s/%s?v=%s", cloudPath, fileName, fileVers);
    }

    // 0~3 : 1.0, 1.4, 1.8, 2.0 배속
    public static float get_speed_for_marshmallow_over() {
        // The index is the radio position TongSetUp stores; any other stored value plays at normal
        // speed.
        switch (config_setting.getInt("setted play-speed", 0)) {
            case 1: return 1.4f;
            case 2: return 1.8f;
            case 3: return 2.0f;
            default: return 1.0f;
        }
    }

    ///////////////////////////////////////
    // 이미지 저장

    public static class AsyncSavingImageWithURL extends AsyncTask<Integer, Integer, File> {

        Context context;
        String strImageURL;

        public AsyncSavingImageWithURL(Context context, String strImageURL) {
            this.context = context;
            this.strImageURL = strImageURL;
        }

        /**
         * Runs off the main thread; any failure returns null, which onPostExecute reports with the
         * failure toast.
         */
        @Override
        protected File doInBackground(Integer... params) {
            try {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GPtong");
                dir.mkdirs();
                // The file name is the last path segment, and URL.getPath leaves out the query, so
                // ".../img/a.jpg?x=1" is saved as "a.jpg", replacing any earlier file of that
                // name.
                File file = new File(dir, new File(new URL(strImageURL).getPath()).getName());

                HttpURLConnection con = (HttpURLConnection) new URL(strImageURL).openConnection();
                con.setConnectTimeout(8000);
                con.setReadTimeout(8000);
                InputStream is = con.getInputStream();
                FileOutputStream os = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) > 0) os.write(buffer, 0, n);
                os.close();
                is.close();
                con.disconnect();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                toastCenter(context, "이미지를 저장하지 못했습니다.");
                return;
            }
            // Scanning adds the file to the media store so gallery apps can list it.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            toastCenter(context, "이미지가 저장되었습니다.");
        }
    }
}
