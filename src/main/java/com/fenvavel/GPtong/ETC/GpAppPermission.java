/*
 * Records the user's agreement to this app's permission notice on a server once per notice
 * version, then asks for the storage and phone-state runtime permissions. A tap on
 * actClick_AppsPermit starts both steps: the server call runs on a background thread, and the
 * permission request goes ahead without waiting for it. The system's answer arrives in
 * onRequestPermissionsResult, which collects denials in arrDenyPerm. With no denial the screen
 * closes; otherwise set_second_layout shows a second view, whose buttons open the app's system
 * settings or end the process. The stored-agreement lookup and the store after a successful reply
 * share one preference key format.
 */
package com.fenvavel.GPtong.ETC;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.fenvavel.GPtong.ClassCommon;
import com.fenvavel.GPtong.R;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class GpAppPermission extends Activity {

    /**
     * Counts result entries handled by onRequestPermissionsResult; for a two-permission request it
     * goes 1 then 2, and the callback acts once it equals grantResults.length.
     */
    int grant_count =0;
    /**
     * Denied permissions from the latest request, read by set_second_layout to label the second
     * view.
     */
    ArrayList<String> arrDenyPerm = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gp_app_permission);

    }

    /**
     * A null lookup means no agreement is stored for version 201910, so it is sent; the permission
     * check runs on every tap either way.
     */
    public void actClick_AppsPermit(View v){

        // Must match the key written in onPostExecute, which uses the version the server returns;
        // e.g. a reply with version 201910 writes "apps permit version(201910)", the key read
        // here.
        String retUNum = ClassCommon.config_setting.getString(String.format("apps permit version(%s)", "201910"), null);

        if(retUNum == null){
            send_agree_info_to_server();
        }
        check_count_agree_permission();
    }

    private void send_agree_info_to_server() {
        // The network call runs in doInBackground off the UI thread; onPostExecute then runs on
        // the UI thread with its return value.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String targetServer = "https://api.example/apps/forApp_api.xxx";
                String result = null;
                JSONObject jsonParam = new JSONObject();


                SharedPreferences setting = ClassCommon.config_setting;
                // An empty string stands in when no FCM token has been stored, and is sent as the
                // token.
                String registrated_token_fcm = setting.getString("registrated token(FCM)","");

                try {
                    URL url = new URL(targetServer);
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                    if (httpCon != null) {

                        jsonParam.put("appid","YOUR_APP_ID");
                        jsonParam.put("task","set_apps_permit");
                        jsonParam.put("token",registrated_token_fcm);
                        jsonParam.put("permitversion", "201910");

                        httpCon.setDoOutput(true);
                        httpCon.setRequestMethod("POST");
                        httpCon.setConnectTimeout(5000);
                        httpCon.setReadTimeout(5000);

                        httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        httpCon.setRequestProperty("charset", "utf-8");

                        OutputStreamWriter outStream = new OutputStreamWriter(httpCon.getOutputStream());

                        // The body is the JSON text of jsonParam, holding appid, task, token and
                        // permitversion.
                        outStream.write(jsonParam.toString());
                        outStream.flush();

                        InputStream is = httpCon.getInputStream();
                        StringBuffer buffer = new StringBuffer();
                        // Reads the reply one byte at a time, appending each as a char until read
                        // returns -1 at end of stream.
                        while (true) {
                            int ch = is.read();
                            if (ch == -1)
                                break;
                            buffer.append((char) ch);
                        }
                        result = buffer.toString();

                        Log.i("resultJSON:", "result = " + result);

                        is.close();
                        httpCon.disconnect();

                        outStream.close();
                    }
                } catch (Exception ex) {
                    // Any failure, including a connect or read timeout after 5000 ms, cancels the
                    // task; AsyncTask then calls onCancelled instead of onPostExecute.
                    ex.printStackTrace();
                    cancel(true);
                    return null;
                }

                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                Log.v("onPostExecute", result);

                if (result == null || result.isEmpty()) {
                    Log.e(">>set_AppPermission: error - ", "error");
                    // Nothing is stored on an empty reply, so a later tap sends the agreement
                    // again. From API 23 the runtime permission request goes on and closes the screen.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) finish();
                    return;
                }

                try {
                    // optString gives "" for a missing field, so a reply without permittedVersion
                    // stores under "apps permit version()", which the lookup in
                    // actClick_AppsPermit never reads.
                    JSONObject root = new JSONObject(result);

                    String permittedVersion = root.optString("permittedVersion");
                    String permittedDate = root.optString("permittedDate");

                    SharedPreferences setting = ClassCommon.config_setting;
                    SharedPreferences.Editor editor = setting.edit();

                    editor.putString(String.format("apps permit version(%s)", permittedVersion), permittedDate);
                    // commit writes synchronously, so the agreement is saved before the screen can
                    // close.
                    editor.commit();

                    // Below API 23 there are no runtime permissions to wait for, so close shortly.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // The 100 ms delay lets the commit and this callback finish before the
                        // activity closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                finish();
                            }
                        }, 100);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }.execute(null, null, null);
    }//end send_agree_info_to_server.

    /**
     * Only from API 23 are runtime permissions asked; below that this does nothing and
     * onPostExecute closes the screen. Every request uses code 1.
     */
    private void check_count_agree_permission(){
        //Permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Cleared so the denial list holds only results from this request.
            arrDenyPerm.clear();

            // Both permissions are asked together when neither is granted; the next two branches
            // ask for the single one still missing.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                        Manifest.permission.READ_PHONE_STATE

                };

                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }else if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }else if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ){

                String[] PERMISSIONS = {
                        Manifest.permission.READ_PHONE_STATE
                };

                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }else{
                // Both are already granted, so nothing is asked and the screen closes.
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                Log.v(
                        "aa",
                        "Permission: " + permissions[i] + "was "
                                + grantResults[i]);
                grant_count += 1;

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("result", "yes!");
                } else {
                    Log.i("result", "no!");
                    arrDenyPerm.add(permissions[i]);

                }

                Log.d("grantResults.length", grantResults.length + " ::" + grant_count);

                // The decision waits for the last entry; e.g. with two results, i=0 leaves the
                // count at 1, and i=1 brings it to 2 and decides.
                if (grantResults.length == grant_count) {
                    if(arrDenyPerm.size() == 0) {
                        finish();
                    }else{
                        Log.v("---","2단계 레이아웃 노출해주기");
                        set_second_layout();

                    }
                }
            }//end for.
        }
      }//end public void onRequestpermissionResult.

    /**
     * Swaps the first view for the second and appends one label per denied permission to the
     * existing text of tv.
     */
    private void set_second_layout() {
        RelativeLayout _permitVw = findViewById(R.id._permitVw);
        _permitVw.setVisibility(View.INVISIBLE);

        RelativeLayout _permitVw_2 = findViewById(R.id._permitVw_2);
        _permitVw_2.setVisibility(View.VISIBLE);

        TextView tv = findViewById(R.id.tv);
        String newButtonText = tv.getText().toString();

        for(int i=0;i<arrDenyPerm.size();++i){
            String perm = arrDenyPerm.get(i);

            if(perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // Labels follow the order of arrDenyPerm, which is the order of the request.
                newButtonText += "[저장공간] ";
            }else if(perm.equals(Manifest.permission.READ_PHONE_STATE)) {
                newButtonText += " [전화]";
            }
        }
        tv.setText(newButtonText);
    }// set_second_layout()

    /**
     * Ends the whole process, not only this screen, after sending the task to the background.
     */
    public void actClick_exit(View v){
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }



    /**
     * Opens the system details page for this package, where permissions can be changed by hand.
     */
    public void actClick_set_permission(View v){

        Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));

        startActivity(intent);

        /* handler. */
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 1000);

    }


/* disable back button*/
    @Override
    public void onBackPressed() {

    }

}// end class
