/*
 * Reads sTitle, sLink and snsKind from the starting intent and passes the share on: two kinds
 * start other activities, "fbook" opens a share page, and "twtr" runs a three-step OAuth flow. For
 * that flow a background task fetches a request token, ModalTwitterAuth returns a verifier in its
 * result, and onActivityResult trades both for access and posts the status. Each path ends in
 * finish(), the twitter one only once its result or failure arrives.
 */
package com.fenvavel.GPtong.ETC;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.net.URLEncoder;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * 화면 없이 글 공유를 받아 SNS 별로 넘겨준다. snsKind: twtr, fbook, ktalk, kstory
 */
public class ShareSNS extends Activity {

    static final String kTwitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    static final String kTwitterConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    static final String kTwitterCallbackURL = "https://m.sampleapp.example";

    String sTitle;
    String sLink;

    /**
     * Both fields carry state from onCreate's task to onActivityResult; the request token from the
     * first step is needed to exchange the verifier in the last.
     */
    Twitter twitter;
    RequestToken requestToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sTitle = getIntent().getStringExtra("sTitle");
        sLink = getIntent().getStringExtra("sLink");
        String snsKind = getIntent().getStringExtra("snsKind");

        if ("ktalk".equals(snsKind)) {
            Intent intent = new Intent(getApplicationContext(), ModalKakaoWrite.class);
            // Title and link are joined by a newline into one message.
            intent.putExtra("sMessage", sTitle + "\n" + sLink);
            startActivity(intent);
            finish();
        } else if ("kstory".equals(snsKind)) {
            Intent intent = new Intent(getApplicationContext(), ModalKakaoStoryWrite.class);
            intent.putExtra("sTitle", sTitle);
            intent.putExtra("sLink", sLink);
            // The title doubles as the explanation text.
            intent.putExtra("sExplain", sTitle);
            startActivity(intent);
            finish();
        } else if ("fbook".equals(snsKind)) {
            try {
                // The link is URL-encoded as the u parameter; if no app can open it the exception
                // is caught and the activity still finishes.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(sLink, "UTF-8"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if ("twtr".equals(snsKind)) {
            twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer(kTwitterConsumerKey, kTwitterConsumerSecret);
            new AsyncTask<Void, Void, RequestToken>() {
                @Override
                protected RequestToken doInBackground(Void... params) {
                    try {
                        // A network call, so it runs in doInBackground; null reports failure to
                        // onPostExecute.
                        return twitter.getOAuthRequestToken(kTwitterCallbackURL);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(RequestToken token) {
                    if (token == null) {
                        doneTwitter(false);
                        return;
                    }
                    requestToken = token;
                    Intent intent = new Intent(getApplicationContext(), ModalTwitterAuth.class);
                    intent.putExtra("flag_call_twit_auth_page", true);
                    intent.putExtra("authUrl", token.getAuthorizationURL());
                    // Request code 1 is the only one onActivityResult accepts.
                    startActivityForResult(intent, 1);
                }
            }.execute();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or foreign result finishes without any toast.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            finish();
            return;
        }
        final String oauthVerifier = data.getStringExtra("oauthVerifier");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The access-token exchange must come before updateStatus; a failure in either
                    // returns false.
                    twitter.getOAuthAccessToken(requestToken, oauthVerifier);
                    twitter.updateStatus(sTitle + " " + sLink);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean posted) {
                doneTwitter(posted);
            }
        }.execute();
    }

    /**
     * The application context is used because this activity finishes right after the toast is
     * shown.
     */
    private void doneTwitter(boolean posted) {
        Toast.makeText(getApplicationContext(), posted ? "트위터에 글을 올렸습니다." : "트위터에 글을 올리지 못했습니다.", Toast.LENGTH_SHORT).show();
        finish();
    }
}
