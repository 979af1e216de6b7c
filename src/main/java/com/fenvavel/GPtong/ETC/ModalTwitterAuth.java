/*
 * Hosts a WebView for Twitter's OAuth sign-in and hands the result back to the caller. The page is
 * loaded only if the "flag_call_twit_auth_page" extra is true, using the "authUrl" extra. The
 * WebViewClient watches each page load. When a page under the app's callback address starts
 * loading, it reads oauth_token and oauth_verifier from the query, returns them with RESULT_OK and
 * finishes. One ProgressDialog spins from the start of each page until it finishes. Reaching
 * Twitter's mobile home page closes the screen without setting a result.
 */
package com.fenvavel.GPtong.ETC;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvavel.GPtong.R;

public class ModalTwitterAuth extends Activity {

    /**
     * Shared by onPageStarted and onPageFinished. It is shown at the start of each load and
     * cancelled when that load ends.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_twitter_auth);

        this.dialog = new ProgressDialog(this);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setVerticalScrollbarOverlay(true);
        // JavaScript is turned on for the sign-in pages shown in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try{
                    // Errors from cancelling the dialog are printed and ignored, so the URL checks
                    // below still run.
                    if(dialog.isShowing()){
                        dialog.cancel();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                // Landing on Twitter's mobile home page finishes the screen with no result set, so
                // the caller gets RESULT_CANCELED.
                if(url != null && url.equals("https://mobile.twitter.com/")){
                    finish();
                }else if(url != null){
                    if(url.startsWith("https://m.sampleapp.example")){
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is reset on each page start. The check below avoids showing it a
                // second time when a redirect starts while it is already up.
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("로딩 중입니다. 잠시 기다려주세요");
                dialog.setProgress(0);
                dialog.setMax(100);
                try{
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                // The callback is caught when its page starts loading, so the token and verifier
                // are returned as soon as the redirect begins.
                if(url != null && url.startsWith("https://m.sampleapp.example")){

                    // Expects "…?oauth_token=abc&oauth_verifier=xyz" in either order among the
                    // first two parameters. That example yields token "abc" and verifier "xyz". A
                    // missing parameter is returned as "". A callback with fewer than two, as on a
                    // denial, closes the screen with no result, so the caller sees it cancelled.
                    String[] aParams = url.split("\\?");
                    String[] aParamDetail = aParams[1].split("&");
                    try {
                        String oauthTokenValue="";
                        String oauthVerifierValue="";

                        if(aParamDetail[0].startsWith("oauth_token")){
                            // Takes the text after the first '=' as the value, so a parameter with
                            // no value throws and falls through to the catch.
                            oauthTokenValue=aParamDetail[0].split("=")[1];
                        }else if(aParamDetail[1].startsWith("oauth_token")){
                            oauthTokenValue=aParamDetail[1].split("=")[1];
                        }

                        if(aParamDetail[0].startsWith("oauth_verifier")){
                            oauthVerifierValue=aParamDetail[0].split("=")[1];
                        }else if(aParamDetail[1].startsWith("oauth_verifier")){
                            oauthVerifierValue=aParamDetail[1].split("=")[1];
                        }

                        Intent intent =new Intent();
                        intent.putExtra("oauthToken", oauthTokenValue);
                        intent.putExtra("oauthVerifier", oauthVerifierValue);
                        // The caller reads the two values as the "oauthToken" and "oauthVerifier"
                        // extras.
                        setResult(RESULT_OK,intent);

                        if(dialog.isShowing()){
                            dialog.cancel();
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parsing failure closes the dialog and the screen without setting a
                        // result.
                        dialog.cancel();
                        finish();
                    }

                }else{
                    // Every other URL loads normally.
                    super.onPageStarted(view, url, favicon);
                }
            }
        });

        Intent iMo=getIntent();
        // Without this flag nothing is loaded, and the WebView stays blank until the user leaves.
        boolean flagCallTwitAuthPage=iMo.getBooleanExtra("flag_call_twit_auth_page", false);
        if(flagCallTwitAuthPage){
            String authUrl = iMo.getStringExtra("authUrl");
            webView.loadUrl(authUrl);
        }
    }

    // 백버튼
    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    // 냅다 닫기
    public void closeThisActivity(View V){
        finish();
        // Closes the screen with the activity_translate_out exit animation. This is also the path
        // the back button takes, and it sets no result.
        overridePendingTransition(0, R.anim.activity_translate_out);
    }
}
