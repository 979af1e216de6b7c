package com.fenvavel.GPtong.ETC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 카카오스토리 앱의 글쓰기 intent 를 만들어 연다.
 */
public class StoryLink {

    static final String kStoryPostingUri = "storylink://posting";

    Context context;

    private StoryLink(Context context) {
        this.context = context;
    }

    public static StoryLink getLink(Context context) {
        return new StoryLink(context);
    }

    // 글쓰기 intent 를 받을 앱이 설치되어 있는지
    public boolean isAvailableIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(kStoryPostingUri));
        // An empty list of matching activities means no installed app handles the intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public void openKakaoLink(Activity activity, String link, String appId, String appVer, String appName, String encoding, Map<String, Object> urlInfo) {
        try {
            // Each value is URL-encoded with the caller's encoding, urlInfo after being turned
            // into a JSON string; an unknown encoding, a null argument or no receiving app ends in
            // the catch and opens nothing.
            String uri = String.format("%s?post=%s&appid=%s&appver=%s&appname=%s&urlinfo=%s", kStoryPostingUri,
                    URLEncoder.encode(link, encoding),
                    URLEncoder.encode(appId, encoding),
                    URLEncoder.encode(appVer, encoding),
                    URLEncoder.encode(appName, encoding),
                    URLEncoder.encode(new JSONObject(urlInfo).toString(), encoding));
            activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(uri)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
