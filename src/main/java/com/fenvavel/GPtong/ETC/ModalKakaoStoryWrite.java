/*
 * Shares an article to KakaoStory without showing any layout of its own. It reads title,
 * description, link and an optional image URL from the launching intent. These go into a link-info
 * map that StoryLink.openKakaoLink receives together with the link and this app's package name and
 * version name. After handing the link over, it finishes itself one second later. If StoryLink
 * reports the intent as unavailable, it shows a toast and returns without finishing.
 */
package com.fenvavel.GPtong.ETC;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.fenvavel.GPtong.R;

import java.util.Hashtable;
import java.util.Map;

public class ModalKakaoStoryWrite extends Activity {

    String			sTitle = null;
    String			sExplain = null;
    String			sLink = null;
    String			sImage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 기본 정보 갖고온다
        sTitle = getIntent().getStringExtra("sTitle");
        sExplain = getIntent().getStringExtra("sExplain");
        sLink = getIntent().getStringExtra("sLink");
        sImage = getIntent().getStringExtra("sImage");

        // A Hashtable throws on null values, so sTitle and sExplain must be present in the intent
        // for these puts to succeed.
        Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
        urlInfoAndroid.put("title", sTitle);
        urlInfoAndroid.put("desc", sExplain);
        // The image URL is wrapped in a one-element array and is only included when it was given.
        if(sImage != null) {
            urlInfoAndroid.put("imageurl", new String[]{sImage});
        }
        urlInfoAndroid.put("type", "article");

        final StoryLink storyLink = StoryLink.getLink(getApplicationContext());

        if (!storyLink.isAvailableIntent()) {
            Toast.makeText(getApplicationContext(), "카카오스토리 어플 설치후 이용해주세요. 감사합니다.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Looks up this app's own package info so its versionName can be passed with the link.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            storyLink.openKakaoLink(this, sLink, getPackageName(), packageInfo.versionName, "예시앱", "UTF-8", urlInfoAndroid);
            // The finish is delayed by a second so the hand-off to KakaoStory can start before
            // this screen goes away.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 1000);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is opened and the screen stays open.
            e.printStackTrace();
        }
    }

    // 백버튼
    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    // 냅다 닫기
    public void closeThisActivity(View v){
        finish();
        // 0 means no enter animation for the screen being returned to; this screen leaves with
        // activity_translate_out.
        overridePendingTransition(0, R.anim.activity_translate_out);
    }
}
