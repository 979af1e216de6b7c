/*
 * Hosts the app's main WebView screen. onCreate prepares the shared preferences and database kept
 * in ClassCommon, sets cookies, attaches a WebViewClient, a WebChromeClient and a JavaScript
 * bridge, loads the home page, and starts the app-list, push, permission and FCM work. Links
 * clicked in the page go through TongViewWebViewClient.shouldOverrideUrlLoading. That method turns
 * special paths (.spc commands, login/join/find keywords, install checks) and known hosts into
 * native actions, other activities, sister apps or an external browser. Java and the page talk
 * both ways: Java injects javascript: URLs, and the page calls the bridge named JS_String, which
 * fills share fields or opens dialogs whose choices run JavaScript callbacks. Login state is only
 * the non-empty "user unique number" preference, which the menus, the session check and the notice
 * check all read.
 */
package com.fenvavel.GPtong;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPtong.ETC.GpAppPermission;
import com.fenvavel.GPtong.ETC.ModalAlarm;
import com.fenvavel.GPtong.ETC.ObjectSerializer;
import com.fenvavel.GPtong.ETC.ShareSNS;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 *                                              *
 *                                              *
 *                   멤버 변수                  *
 *                                              *
 *                                              *
 ************************************************/

public class TongView extends Activity {

    /**
     * Host substring that shouldOverrideUrlLoading tests with contains() to decide that a link
     * belongs to the reading-plan site; such links are then dispatched by their GO= query or by
     * app-launch keywords in the path.
     */
    public static final String kDomain_ours             = "plan.site.example";
    public final String kDomain_tv                      = "https://video.site.example";
    public final String kUrlScheme                      = "sampletongapps";
    /**
     * Loaded at start through ClassCommon.loadWebPageToPath, and again with a plain loadUrl when
     * the action-bar home item is selected.
     */
    public final String kURL_HomePage                   = "https://plan.site.example";

    /**
     * These three GO= keys decide whether a same-site link stays in this WebView or opens TongRead
     * or TongPage. kKEY_TongMyPlan must equal the whole query, while the welcome and read keys
     * only need to be contained in it.
     */
    public final String kKEY_TongWelcome                = "GO=tong_welcome";// 인트로
    public final String kKEY_TongMyPlan                 = "GO=tong_myplan"; // 메인
    public final String kKEY_TongRead                   = "GO=tong_read";   // 본문 보기

    public static final String GCM_projectID            = "YOUR_GCM_PROJECT_ID";

    // 통독 선택 페이지
    public final String kURL_TongChoice                 = "https://plan.site.example/?GO=tong_choice";
    // 말씀 테마설정 페이지
    public final String kURL_ThemeHome                  = "https://main.site.example/archives/category/theme/b_theme";
    // 소개 페이지
    public final String kURL_IntroApps                  = "https://mobile.site.example/?GO=gp_mobile";

    // 회원 로그인 URL
    public final String kURL_forLogin                   = "https://account.site.example/etc/member/login_for_app_2013.html";
    // 회원 가입 URL
    public final String kURL_forEnter                   = "https://account.site.example/mobile/";
    // 회원 정보찾기 URL
    public final String kURL_forFindID                  = "https://account.site.example/mobile/find2013/?step=idinquiry";

    /**
     * Share data filled asynchronously by the JS_String setter methods. out_share_gogo resets all
     * four to null before injecting its scripts, so values from an earlier share cannot be reused;
     * out_share_gogo_run reads sTitle and sLink after a delay.
     */
    String sTitle = null, sLink = null, sImage = null, sExplain = null;

    /**
     * The single WebView of this screen; every javascript: injection, reload and JS callback in
     * this class targets it.
     */
    WebView webVw;

    Context         context;
    /**
     * Spinner shown by onPageStarted and cancelled by onPageFinished, so it follows each page load
     * of the WebView.
     */
    ProgressDialog  dialog_loading;

    ActionBar   mActionBar;

    /**
     * Set in onCreate; onResume works with its own local CookieManager reference rather than this
     * field.
     */
    CookieManager cookieManager;

    /**
     * In-memory copy of the last notice version the user answered, read in onCreate from the
     * preference "new_notice version". checkNewNotice_judge shows a notice only when the server's
     * version differs from it, and the dialog buttons update it except for version 999999.
     */
    float   thisVersion;// 확인한 공지 버전

    /**
     * The value indexOf returns for no match; getPackageDownloadInstallState counts any index
     * above it as a match.
     */
    public static int kNotFoundIdx      = -1;
    /**
     * Codes compared with ClassCommon.getNetworkType. Only kState_NOT is tested here, to skip the
     * login, notice and app-list network work when there is no connection.
     */
    public static int kState_NOT        =  0;   // 인터넷 연결 안됨
    public static int kState_3G         =  3;   // 3G 또는 LTE 연결
    public static int kState_WiFi       = 100;  // Wi-Fi 연결

    public static int kDwNotFound       = -1;
    public static int kDwDeleted        = 0;
    public static int kDwDownloading    = 1;
    public static int kDwReceived       = 3;
    public static int kDwShowing        = 5;
    public static int kDwShowed         = 7;

    public static int kMp3              = 3;
    public static int kMp4              = 4;

    public static int kYoutube          = 5;
    public static int kVimeo            = 2;

    // 공지 대화상자를 보여주고 있는지 여부
    boolean isShowingNow;

    private FirebaseAnalytics mFirebaseAnalytics;

    /************************************************
     *                                              *
     *                                              *
     *                   그외 함수                   *
     *                                              *
     *                                              *
     ************************************************/

    private BroadcastReceiver mGCMregisterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Handles the local broadcast rcv_GCM_on_FG (onResume sends one when a badge count is stored)
     * and turns its resultJSON payload into the full-screen push banner.
     */
    private BroadcastReceiver mPushMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");

            Log.d("receiver", "Got message: " + message);

            // Both banner layouts are checked so a new push never replaces a banner already on
            // screen. The message extra must be get_now_receive; it is compared by calling equals
            // on the extra, so senders always put a message.
            RelativeLayout  bScnVw = (RelativeLayout) findViewById( R.id.pushBannerScnVw );
            RelativeLayout  bnrVw   = (RelativeLayout) findViewById( R.id.bannerVw );

            if (bScnVw.getVisibility() != View.VISIBLE && bnrVw.getVisibility() != View.VISIBLE && message.equals("get_now_receive")){
                //여기서 JSON값을 받고 보여줌
                final String resultJSON = intent.getStringExtra("resultJSON");

                Log.v("resultJSON", resultJSON);
                // An empty payload is skipped. The banner only opens when the JSON has a non-empty
                // path, because that path is what doOpenNotificationPage opens when the banner is
                // tapped.
                if( resultJSON.isEmpty()==false ){
                    try {
                        JSONObject jsonRoot = new JSONObject(resultJSON);
                        String path     = jsonRoot.optString("path");

                        if( path.isEmpty() == false ){
                            String mode     = jsonRoot.optString("kind");
                            // This local sTitle shadows the share field of the same name, so
                            // banner text never changes a pending share.
                            String sTitle   = jsonRoot.optString("title");

                            // Unlike the optString calls above, getString throws when bigBannerSrc
                            // is absent; the catch then prints the error and no banner is shown at
                            // all.
                            final String banner_url = jsonRoot.getString("bigBannerSrc");

                            // With an image URL, the banner opens only after ImageLoader has
                            // downloaded the bitmap. With an empty URL, the image view is hidden
                            // and the title is shown in the label at once.
                            if( !banner_url.equals("") ){

                                Log.v("banner_url", banner_url);

                                // Asynchronous load: the click listeners below are attached right
                                // away, before this callback fires, so taps already work when the
                                // banner becomes visible.
                                ImageLoader.getInstance().loadImage(banner_url, new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            final ImageView bImage = (ImageView)findViewById( R.id.pushBannerImg );
                                            bImage.setImageBitmap(loadedImage);

                                            bImage.setVisibility(View.VISIBLE);
                                            ((TextView) findViewById( R.id.pushBannerLbl )).setText("");
                                            doOpenPushBanner();
                                        }
                                    }
                                );

                            }else{
                                findViewById( R.id.pushBannerImg ).setVisibility(View.INVISIBLE);
                                ((TextView) findViewById( R.id.pushBannerLbl )).setText(sTitle);
                                doOpenPushBanner();
                            }

                            // The button and the image both pass the same payload to
                            // big_banner_go, which opens the target and then closes the banner.
                            Button  clk_bnr = (Button) findViewById( R.id.click_Banner );
                            clk_bnr.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    big_banner_go( resultJSON );
                                }
                            });

                            ImageView clk_ipi = (ImageView) findViewById( R.id.pushBannerImg );
                            clk_ipi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    big_banner_go( resultJSON );
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Reacts to the local broadcast "reload". When logged in it reloads the current URL through
     * ClassCommon.loadWebPageToPath; otherwise it simply reloads the WebView.
     */
    private BroadcastReceiver mLoginReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if( isLogin() ){
                ClassCommon.loadWebPageToPath(webVw.getUrl(), webVw);
            }else{
                webVw.reload();
            }

        }
    };

    /************************************************
     *                                              *
     *                                              *
     *                   생성자                      *
     *                                              *
     *                                              *
     ************************************************/

    public TongView() {
        super();

        // Starts false so the first notice that arrives can open a dialog.
        isShowingNow = false;
    }

    /************************************************
     *                                              *
     *                                              *
     *                  생명주기                     *
     *                                              *
     *                                              *
     ************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The action bar is set up before super.onCreate and setContentView. The home icon is made
        // clickable so onOptionsItemSelected receives android.R.id.home.
        mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_view);

        // Created once and reused for every page load by TongViewWebViewClient.
        dialog_loading = new ProgressDialog(this);
        dialog_loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog_loading.setMessage("불러오는 중");

        // 설정 저장소와 DB를 준비한다.
        if( ClassCommon.config_setting==null )
            ClassCommon.config_setting = this.getSharedPreferences("config_setting", MODE_PRIVATE);

        // ClassCommon keeps the preferences and database helper in static fields. They are created
        // only when null, so a second onCreate reuses the existing instances. getReadableDatabase
        // forces the database to be created or opened now rather than on first use.
        if( ClassCommon.static_mHelper==null ){
            ClassCommon.static_mHelper = new DBHelper(this);
            ClassCommon.static_mHelper.getReadableDatabase();
        }

        // 앱 버전이 바뀌었으면 저장한다.
        if( ClassCommon.config_setting.getString("CFBundleVersion", "").equals(getString(R.string.version_name)) == false ){
            // Saves the running version name under CFBundleVersion whenever it differs. Later
            // steps read this key for the version cookie, the notice request and the old-file
            // cleanup.
            SharedPreferences.Editor editor = ClassCommon.config_setting.edit ();
            editor.putString("CFBundleVersion"  , getString(R.string.version_name)              );
            editor.commit();
        }

        // 쿠키 설정
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Both values are set as cookies on the .site.example domain, so every page request to
        // that domain carries them. GLOBALVAL is only read in this class.
        cookieManager.setCookie(".site.example", String.format("setTONGVER=%s", ClassCommon.config_setting.getString("CFBundleVersion", "") ));
        cookieManager.setCookie(".site.example", String.format("setGLOBALVAL=%s", ClassCommon.config_setting.getString("GLOBALVAL", "")));

        Log.i("cookie onCreate()", cookieManager.getCookie(".site.example"));

        // The sync manager must exist before sync is called. onPageFinished and onResume sync
        // again, and onPause stops syncing.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        // 웹뷰 설정
        webVw = (WebView) findViewById(R.id.webVw);
        // JavaScript and DOM storage are required because every exchange between native code and
        // the page uses javascript: URLs and the JS_String bridge.
        webVw.setVerticalScrollbarOverlay(true);
        webVw.getSettings().setJavaScriptEnabled(true);
        webVw.getSettings().setAppCacheEnabled(false);
        webVw.getSettings().setDomStorageEnabled(true);
        webVw.getSettings().setPluginState(WebSettings.PluginState.OFF);
        webVw.getSettings().setAllowFileAccess(true);
        webVw.getSettings().setSavePassword(false);
        webVw.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webVw.getSettings().setSupportMultipleWindows(false);


        // Registers the bridge under the name JS_String, which every injected script calls as
        // window.JS_String. Renaming it means changing all the injected strings as well.
        webVw.addJavascriptInterface(new TongViewJavascriptInterface(), "JS_String");
        webVw.setWebViewClient(new TongViewWebViewClient());

        // Replaces the page's JavaScript alert with a native dialog that cannot be cancelled.
        // result.confirm() must be called from the button, otherwise the page's script stays
        // blocked waiting for the alert to finish.
        webVw.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(TongView.this)
                        .setTitle("샘플앱")
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                // Returning true tells the WebView that the alert was handled here.
                return true;
            }
        });

        // 홈 페이지를 연다.
        ClassCommon.loadWebPageToPath(kURL_HomePage, webVw);

        // Requests the FCM token; only on success is it passed to
        // ClassCommon.insert_push_devices_table.
        registerFcm();

        // Default 0 means no notice has been answered yet, so any non-zero server version will be
        // shown.
        thisVersion = ClassCommon.config_setting.getFloat("new_notice version", 0.0f);

        // 하드웨어 메뉴 키가 있는 기기에서도 오버플로 메뉴가 보이도록 한다.
        try {
            // Reflection sets ViewConfiguration's private sHasPermanentMenuKey to false. If the
            // field does not exist on a platform version, the exception is caught and printed, and
            // the menu keeps its default behavior.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 앱 아이콘 뱃지를 제거한다.
        ClassCommon.setAppBadge_GPTONG(getApplicationContext(), 0);

        // Cancels every notification this app has posted, alongside the badge reset above,
        // whenever this screen is created.
        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.cancelAll();


        //앱 업데이트
        appVerUpdate();

        // 초기 시작시간 설정
        SharedPreferences.Editor editor = ClassCommon.config_setting.edit ();
        // Start time for the one-hour refresh rule checked in onResume.
        editor.putLong("last entered time", (new Date()).getTime());
        editor.commit();

        // 이전 버전에서 남은 파일을 삭제한다.
        float currentVersion = Float.valueOf(ClassCommon.config_setting.getString("CFBundleVersion", ""));
        // The saved version name must parse as a float. For example, "1.508" parses to 1.508,
        // which is at or below the limit, so ClassCommon.SDCARD_PATH is deleted.
        if( currentVersion <= 1.508f ){
            // deleteDirectoryGPtong returns at once when the directory does not exist, so installs
            // without it do nothing here.
            File resultDir = new File(ClassCommon.SDCARD_PATH);
            deleteDirectoryGPtong(resultDir);
        }


        // 앱 내 브로드 캐스트
        LocalBroadcastManager.getInstance(this).registerReceiver(mGCMregisterReceiver, new IntentFilter("register_GCM"));
        // Receivers registered with LocalBroadcastManager only get broadcasts sent inside this app
        // process; onDestroy unregisters all three.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushMessageReceiver, new IntentFilter("rcv_GCM_on_FG"));

        // 회원 로그인 브로드 캐스트
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReloadReceiver, new IntentFilter("reload"));

        // 앱 목록 기본 정보 구성
        defaultSetupOurAppsList();
        // defaultSetupOurAppsList runs first so that checkOurApps always finds a stored list. The
        // task then sends the stored list version, and the list is replaced only when the server's
        // #Version differs.
        new getOurAppsListFromServer(ClassCommon.config_setting.getString("our apps version", "")).execute(0);

        // 푸시메시지 처리
        new Handler().postDelayed(new Runnable() {
            // Runs 1500 ms after onCreate rather than immediately, after the home page load has
            // been started, so a push-opened intent is handled once the screen is up.
            @Override
            public void run() {

                // 푸시에 의해 앱이 깨어났다면,
                // 푸시메시지 내용을 바로 처리한다.
                checkFromPush();
            }
        }, 1500);

        // 초기화 (Image Loader)
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // ImageLoader must be initialised before mPushMessageReceiver calls loadImage; doing it in
        // onCreate puts it before the broadcast that onResume can send.
        ImageLoader.getInstance().init(config);

        //////////////////////////////////////
        // 알람 초기 셋팅

        if( ClassCommon.config_setting.getString("alarm time list", null) == null){

            // 배열 선언
            ArrayList<HashMap<String, String>> sngPages = new ArrayList<HashMap<String, String>>();

            // HashMap 선언
            HashMap<String, String> hashRowData = new HashMap<String, String>();

            // Seed alarm entry, written only when no alarm list exists yet. All values, Time and
            // Week included, are strings because the list is stored as a serialized ArrayList of
            // HashMaps under "alarm time list".
            hashRowData.put("Name",     "샘플앱 성경통독");
            hashRowData.put("Time",     "1930");
            hashRowData.put("Week",     "127"); // 매일
            hashRowData.put("Message",  "성경 통독 시간입니다.^^ 하나님의 말씀과 기도로 거룩하여짐이라(딤전4:5)");
            hashRowData.put("On",       "YES");
            sngPages.add(hashRowData);

            SharedPreferences.Editor editor2 = ClassCommon.config_setting.edit ();
            editor2.putString("alarm time list", ObjectSerializer.serialize(sngPages));
            editor2.commit();
        }

        Log.v("ClassCommon.getDeviceUID()", ClassCommon.getDeviceUID().trim());

        //////////////////////////////////////
        // 앱 권한 허용 여부 확인
        // GpAppPermission 사용

        check_app_permission();

        //////////////////////////////////////
        // Firebase

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    // 디렉터리를 하위 파일까지 모두 삭제한다.
    private void deleteDirectoryGPtong(File dirDest) {
        // Depth-first delete: files are removed and subdirectories recursed into before the
        // directory itself, because File.delete only removes empty directories.
        if (!dirDest.exists()) {
            return;
        }

        File[] roots = dirDest.listFiles();
        for (File file : roots) {
            if (file.isDirectory()) {
                deleteDirectoryGPtong(file);
            } else {
                file.delete();
            }
        }

        // Called last, after the loop has emptied the directory.
        dirDest.delete();
    }

    private void appVerUpdate() {

        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String toDay = format.format(now);
    }

    ////////////////////////////////////
    @Override
    protected void onResume() {
        // 쿠키 동기화

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are re-enabled and synced every time the screen returns, pairing with the
        // stopSync in onPause.
        cookieManager.setAcceptCookie(true);
        Log.i("get cookie0 ", cookieManager.getCookie(".site.example"));
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();


        //외부link
        Uri uri = getIntent().getData();
            if(uri != null) {
                uri.getHost().equals("item");
            }else {
                Log.i("URL SCHEME", "none");
            }

        // 세션 체크 및 노티스 체크
        checkLoginSession_n_Notice();

        // 마지막 진입 후 1시간이 지났으면 새로고침한다.
        long overTime = ClassCommon.config_setting.getLong("last entered time", 0) + 3600000L;

        // The limit is "last entered time" plus 3,600,000 ms, one hour. Example: last entry 10:00,
        // a resume at 11:00:01 reloads the page and stores the new time; a resume at 10:59 does
        // nothing and keeps 10:00.
        if( (new Date()).getTime() > overTime ){

            SharedPreferences.Editor editor = ClassCommon.config_setting.edit ();
            editor.putLong("last entered time", (new Date()).getTime());
            editor.commit();

            webVw.reload();
        }

        // 뱃지 수가 있으면 받은 푸시를 배너로 보여준다.
        Log.v("badge su", "" + ClassCommon.config_setting.getInt("saved_badge_su_gptong", 0));
        // A stored badge count above zero makes onResume re-send the last stored push JSON ("json
        // of remote notification") as rcv_GCM_on_FG. mPushMessageReceiver then shows it as a
        // banner, unless a banner is already visible.
        if( ClassCommon.config_setting.getInt("saved_badge_su_gptong", 0) > 0 ){
            Intent intent = new Intent("rcv_GCM_on_FG");
            intent.putExtra("message", "get_now_receive" );
            intent.putExtra("resultJSON", ClassCommon.config_setting.getString("json of remote notification", "") );
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // Called last, after the session check, the refresh and the banner broadcast have been
        // started.
        super.onResume();

    }

    /************************************************
     *                                              *
     *                                              *
     *                  오버라이딩                   *
     *                                              *
     *                                              *
     ************************************************/

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each menu display, so item7's title follows the current login state even
        // though onCreateOptionsMenu inflated the menu for the state at that earlier moment.
        super.onPrepareOptionsMenu(menu);

        // 로그인 상태에 따라 메뉴 제목을 바꾼다.
        if( isLogin() ){
            menu.findItem(R.id.item7).setTitle("로그아웃");
        }else{
            menu.findItem(R.id.item7).setTitle("로그인");
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if( isLogin() ){
            // The menu resource depends on login state; both resources need an item7, because
            // onPrepareOptionsMenu looks it up and sets its title.
            getMenuInflater().inflate(R.menu.tong_view_menu_logout, menu);
        }else{
            getMenuInflater().inflate(R.menu.tong_view_menu_login, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is checked before the switch because it is not one of the cases; it
        // reloads the home URL with a plain loadUrl.
        int id = item.getItemId();

        if (id == android.R.id.home)
            webVw.loadUrl(kURL_HomePage);

        // item5 and item6 need a login and otherwise open the login panel through doAction_Login;
        // item7 always goes to doAction_Login, which logs in or out depending on state.
        switch (id) {
            case R.id.item1:
                // 알람 설정
                startActivity(new Intent(getApplicationContext(), ModalAlarm.class));
                break;

            case R.id.item4:
                webVw.reload();
                break;

            case R.id.item5:

                if (isLogin()) {
                    // 통독 선택 페이지를 연다.
                    actionOpen_ByPageView( kURL_TongChoice );
                }else{
                     doAction_Login(null);
                }

                break;

            case R.id.item6:

                if (isLogin()) {
                    // 말씀테마 설정 페이지로 이동한다.
                    actionOpen_ByWebPageView( kURL_ThemeHome );
                }else{
                    doAction_Login(null);
                }

                break;

            case R.id.item7:
                // 로그인 (혹은 로그아웃을) 시도한다.
                doAction_Login(null);
                break;

            case R.id.item8:
                // 앱 설정 보기
                startActivity(new Intent(getApplicationContext(), TongSetUp.class));
                break;

            case R.id.item9:
                // 소개 페이지
                actionOpen_ByWebPageView( kURL_IntroApps );
                break;

        }

        // Every branch, including home, falls through to the superclass result instead of
        // returning true itself.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Request code 10 comes from actionOpen_ByReadView and actionOpen_ByPageView. When either
     * screen finishes with RESULT_OK, the WebView reloads; any other code or result, including the
     * request code 1 used for the bible app, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // check which request we're responding to
        if (requestCode == 10) {
            // make sure the request was successful
            if (resultCode == RESULT_OK) {
                Log.d("10", "RESULT_OK!");
                webVw.reload();
            }
        }
    }

    // 통독 전용 뷰어로 연다.
    public void actionOpen_ByReadView( String toPath ) {
        // Passes the full clicked URL as toPath. Request code 10 links its result to the reload in
        // onActivityResult.
        Intent intent = new Intent(getApplicationContext(), TongRead.class);
        intent.putExtra( "toPath", toPath );
        startActivityForResult( intent, 10 );
    }

    /**
     * Same contract as actionOpen_ByReadView but opens TongPage. It serves same-site GO= links
     * that neither stay in place nor open the reader, and the plan-choice menu item.
     */
    public void actionOpen_ByPageView( String toPath ) {

        // 통독 전용 페이지로 이동한다.
        Intent intent = new Intent(getApplicationContext(), TongPage.class);
        intent.putExtra( "toPath", toPath );

        startActivityForResult( intent, 10 );    //10번은 내부뷰웹에서 넘어가서 새로고침 여부

    }

    /**
     * Opens GoWebPage without asking for a result, so nothing here reloads when that screen
     * closes.
     */
    public void actionOpen_ByWebPageView( String toPath ) {
        Intent intent = new Intent(getApplicationContext(), GoWebPage.class);
        intent.putExtra("toPath", toPath);
        startActivity(intent);
    }

    ///////////////////////////////////////
    // 설치 여부 확인

    public static boolean getPackageDownloadInstallState(String packageName, Context context) {

        // Scans every installed application, skipping system apps, and returns true at the first
        // package name that contains packageName as a substring. For example, "com.fenvavel.GPTV"
        // would also match an installed "com.fenvavel.GPTV2", and an empty packageName matches any
        // non-system app.
        final List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo appInfo : apps) {
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // 시스템 앱이 아니라면
                // indexOf above kNotFoundIdx (-1) means the substring appears at any position, not
                // only at the start.
                if (appInfo.packageName.indexOf(packageName) > kNotFoundIdx) { // package name을 검색
                    return true;
                }
            }
        }

        return false;
    }


    ///////////////////////////////////////
    // 글 공유

    public void out_share_gogo(final String mode) {

        // Reset first so that, if the page lacks an og tag, a value left over from an earlier
        // share is not used.
        sTitle = null;
        sExplain = null;
        sLink = null;
        sImage = null;

        // 페이지의 OG 태그 값을 읽어 온다. 값이 들어올 때까지 잠시 기다린 후 공유한다.
        webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"og:url\"]').attr('content') ;  window.JS_String.getStringFromJS_sLink(resultSrc); } ) ()");
        // Each script reads one Open Graph meta tag through the page's jQuery and hands it to a
        // JS_String setter. The scripts run asynchronously, so the fields fill in some time after
        // these calls return.
        webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"og:title\"]').attr('content');  window.JS_String.getStringFromJS_sTitle(resultSrc); } ) ()");
        webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"og:image\"]').attr('content') ;  window.JS_String.getStringFromJS_sImage(resultSrc); } ) ()");
        webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"og:description\"]').attr('content') ;  window.JS_String.getStringFromJS_sExplain(resultSrc); } ) ()");


        // The 300 ms delay is the only wait for the four callbacks; out_share_gogo_run uses
        // whatever has arrived by then.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {

                out_share_gogo_run(mode);

            }
        }, 300);
    }

    public void out_share_gogo_run(String mode) {

        Log.d("share", sTitle + ":" + sExplain + ":" + sLink + ":" + sImage);

        // 주소 및 제목 정보가 누락되었다면,,,
        if( sTitle == null || sLink == null || sTitle.equals("") || sLink.equals("") ){
            // When the title or link is still null or empty, the page's own forApp_get_sns_content
            // is asked for them instead, and the method then waits 500 ms before reading the
            // fields again.
            webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('title');  window.JS_String.getStringFromJS_sTitle(resultSrc); } ) ()");
            webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('url') ;  window.JS_String.getStringFromJS_sLink(resultSrc); } ) ()");
            try {
                Thread.sleep( 500 );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // undefined 값이 들어온 경우 한 번 다시 확인
        if( "undefined".equals(sTitle) || "undefined".equals(sLink) ){
            // A second pass covers tags that existed but reached the bridge as the literal string
            // undefined. equals is called on the constant, so a null field does not throw.
            webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('title');  window.JS_String.getStringFromJS_sTitle(resultSrc); } ) ()");
            webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('url') ;  window.JS_String.getStringFromJS_sLink(resultSrc); } ) ()");
            try {
                Thread.sleep( 500 );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Four modes hand the title and link to ShareSNS and differ only in the snsKind extra sent
        // with them.
        if (mode.equals("Twitter")) {
            Intent i = new Intent(getApplicationContext(), ShareSNS.class);
            i.putExtra("sTitle", sTitle);
            i.putExtra("sLink", sLink);
            i.putExtra("snsKind", "twtr");
            startActivity(i);


        } else if (mode.equals("Facebook")) {
            Log.v("facebook", "go");

            Intent i = new Intent(getApplicationContext(), ShareSNS.class);
            i.putExtra("sTitle", sTitle);
            i.putExtra("sLink", sLink);
            i.putExtra("snsKind", "fbook");
            startActivity(i);

        } else if (mode.equals("KakaoTalk")) {
            Intent i = new Intent(getApplicationContext(), ShareSNS.class);
            i.putExtra("sTitle", sTitle);
            i.putExtra("sLink", sLink);
            i.putExtra("snsKind", "ktalk");
            startActivity(i);


        }
        else if (mode.equals("KakaoStory")){
            Intent i = new Intent(getApplicationContext(), ShareSNS.class);
            i.putExtra("sTitle", sTitle);
            i.putExtra("sLink", sLink);
            i.putExtra("snsKind", "kstory");
            startActivity(i);
        }
        else if (mode.equals("NaverBand")) {

            // The two ACTION_SEND modes check their target package with
            // getPackageDownloadInstallState and show a toast instead when it is missing.
            // setPackage restricts the send to that one app.
            if (getPackageDownloadInstallState("com.nhn.android.band", TongView.this)) {

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, sTitle);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\n" + sLink);
                sendIntent.setPackage("com.nhn.android.band");
                startActivity(sendIntent);

            } else {
                // 밴드 APP이 설치되지 않은 경우...
                ClassCommon.toastCenter(getApplicationContext(), "네이버밴드 앱이 설치되지 않은 것 같습니다. 확인 부탁드립니다.");
            }

        } else if (mode.equals("NaverLine")) {

            if (getPackageDownloadInstallState("jp.naver.line.android", TongView.this)) {

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, sTitle);
                // This target repeats the title in the text body, while the other ACTION_SEND
                // target gets only a newline followed by the link.
                share.putExtra(Intent.EXTRA_TEXT, sTitle + "\n\n" + sLink);
                share.setPackage("jp.naver.line.android");

                startActivity(share);

            } else {
                // 라인 앱이 설치되지 않은 경우...
                ClassCommon.toastCenter(getApplicationContext(), "네이버 라인 어플 설치 후 이용해주세요 ^^");
            }

        } else if (mode.equals("shareUrlCopy")) {
            // The clipboard API depends on the platform level: the content ClipboardManager with
            // ClipData from Honeycomb on, the older text ClipboardManager below it. The toast is
            // shown in both cases.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("text label", sLink);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(sLink);
            }


            Toast.makeText(getApplicationContext(), "클립보드에 복사되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    ///////////////////////////////////////
    // 인증 관련

    // 로그인 처리를 담당한다.
    public void doAction_Login( View v ) {

        // Works as a toggle. When logged in, it asks for confirmation and logs out through
        // ClassCommon.setLogout; otherwise it shows the layout_login overlay, focuses the ID field
        // and locks the screen to portrait.
        if( isLogin() ){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("주 의");
            builder.setMessage("로그아웃할까요?");
            builder.setPositiveButton("로그아웃",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 저장된 값들을 클리어해 버린다.
                            ClassCommon.setLogout( TongView.this );

                        }
                    });
            builder.setNegativeButton("취 소",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();

        }else{

            findViewById( R.id.layout_login ).setVisibility( View.VISIBLE );
            findViewById( R.id.userid_ET ).setFocusable( true );
            findViewById(R.id.userid_ET).requestFocus();
            ((EditText) findViewById( R.id.userid_ET )).setSelection( 0 );

            // 세로 화면으로 고정한다.
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

            // The keyboard opens 500 ms later, once the overlay is visible and the field has
            // focus; clickCancelBt later releases the portrait lock.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    setOpenKeypad((EditText) findViewById(R.id.userid_ET));

                }
            }, 500);

        }

    }

    // 회원 가입 페이지로 이동
    public void go_GP_member_join( View v ) {

        //키보드를 의도적으로 내리기 위해
        setCloseKeypad((EditText) findViewById(R.id.userid_ET));

        // Join and find-ID both open with ACTION_VIEW outside this WebView; the keyboard is hidden
        // first so it does not stay up behind the new screen.
        Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( kURL_forEnter ));
        startActivity(myIntent);
    }

    // 회원 아이디 비번 찾기
    public void go_GP_idpw_find( View v ) {

        //키보드를 의도적으로 내리기 위해
        setCloseKeypad((EditText) findViewById(R.id.userid_ET));

        Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( kURL_forFindID ));
        startActivity(myIntent);
    }

    /**
     * Validates that both fields are filled, with a separate message for each missing field or for
     * both. It then checks the network and posts the credentials to kURL_forLogin on a new thread.
     */
    public void checkIdNPw( View v ) {

        String userid = ((EditText) findViewById( R.id.userid_ET )).getText().toString();
        String passwd = ((EditText) findViewById( R.id.passwd_ET )).getText().toString();

        // 아이디 및 비밀번호 값이 비어있다면,
        if (userid.equals("") && passwd.equals("")) {

            ClassCommon.callAlertDialog(this, "주 의", "아이디와 패스워드를 입력해주세요.");

        }else if (userid.equals("")) {

            ClassCommon.callAlertDialog(this, "주 의", "아이디를 입력해주세요.");

        }else if (passwd.equals("")) {

            ClassCommon.callAlertDialog(this, "주 의", "패스워드를 입력해주세요.");


            // 서버로 검사하여 줄 것을 부탁한다.
        }else{

            // Without a connection, the request is not attempted and only a dialog is shown.
            if( ClassCommon.getNetworkType(this) == kState_NOT )                ClassCommon.callAlertDialog(this, "주 의", "현재 네트워크에 연결할 수 없는 상태입니다. 네트워크 연결을 확인해 주세요.");
            else{

                // 서버 확인은 화면을 멈추지 않도록 별도 스레드에서 하고, 결과는 UI 스레드에서 처리한다.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                // The policy change applies to the calling UI thread; the request itself runs on
                // the new Thread below.
                StrictMode.setThreadPolicy(policy);

                new Thread(new Runnable() { public void run() {
                try {

                    // Send data
                    URL url = new URL( kURL_forLogin );

                    // 8-second connect and read timeouts. A timeout or any other exception reaches
                    // the catch, which shows a network error dialog on the UI thread.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);

                    // Form body with UTF-8 URL encoding: for ID a@b and password p&w it becomes
                    // user_id=a%40b&pwd=p%26w&frm=json. frm=json is appended to every request, and
                    // afterConn expects a JSON reply.
                    String data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                    data += "&" + URLEncoder.encode("pwd", "UTF-8") + "=" + URLEncoder.encode(passwd, "UTF-8");
                    data += "&frm=json"; // 필수 요청사항 추가선언

                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");

                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // Get the response
                    InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    StringBuffer sb = new StringBuffer();
                    int ch;

                    // The reply is read one character at a time from a UTF-8 reader until -1 marks
                    // the end of the stream.
                    while( -1 != (ch = is.read()) ){
                        sb.append((char)ch);
                    }

                    final String result = sb.toString();
                    Log.i("dj~", "result = " + result);

                    // afterConn touches views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() { public void run() { afterConn( result ); } });

                } catch (Exception e) {
                    Log.e("ERROR", "this is error : " + e.toString());
                    runOnUiThread(new Runnable() { public void run() {
                    ClassCommon.callAlertDialog(TongView.this, "주 의", "접속이 원활하지 않습니다. 네트워크 연결 또는 서버에 이상이 있을 수 있습니다.");
                    } });
                }
                } }).start();

            }

        }
    }

    /**
     * err_code 0 means success: clickCancelBt closes the overlay and hides the keyboard,
     * ClassCommon.setLogin stores the whole reply, and both fields are cleared. Any other code
     * shows an authentication-failure dialog. A reply that is not JSON, or that lacks err_code, is
     * only printed.
     */
    public void afterConn( String result ) {

        try {
            JSONObject jsonRoot = new JSONObject(result);

            int errCode = jsonRoot.getInt("err_code");
            if( errCode==0 ){
                clickCancelBt( null );
                ClassCommon.setLogin( result, this );

                ((EditText) findViewById( R.id.userid_ET )).setText( "" );
                ((EditText) findViewById( R.id.passwd_ET )).setText( "" );

            }else{

                ClassCommon.callAlertDialog(this, "인증실패", "인증정보가 일치하지 않습니다.\n확인 후 다시 시도해 주세요.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the login overlay, restores sensor rotation and hides the keyboard; afterConn also
     * calls it after a successful login.
     */
    public void clickCancelBt( View v ) {

        findViewById( R.id.layout_login ).setVisibility( View.INVISIBLE );

        // 회전할 수 있도록 한다.
        setOrientationDefault();

        //키보드를 의도적으로 내리기 위해
        setCloseKeypad((EditText) findViewById( R.id.userid_ET ));

    }

    // 센서에 따라 화면이 회전하도록 한다.
    public void setOrientationDefault() {

        // SCREEN_ORIENTATION_SENSOR undoes the portrait lock that doAction_Login applies when the
        // overlay opens.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );

    }

    /**
     * Forces the soft keyboard up for the given field; doAction_Login calls it after a delay, once
     * the field has focus.
     */
    public void setOpenKeypad( EditText v ) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        mgr.showSoftInputFromInputMethod(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
    }

    /**
     * Uses the field's window token, so it hides the keyboard for any field in the same window.
     */
    public void setCloseKeypad( EditText v ) {
        //키보드를 의도적으로 내리기 위해
        InputMethodManager imm =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // 로그인 유무를 알아내야 할 때 사용해주세요 ..

    public static boolean isLogin() {
        // Logged in means a non-empty "user unique number" preference. The method is static and
        // reads ClassCommon.config_setting directly, so that preference object must already be set
        // by onCreate.
        return ClassCommon.config_setting.getString("user unique number", "").equals("") == false;
    }

    public void go_home(View view) {

        // Shows a centered toast and does nothing else.
        ClassCommon.toastCenter(this, "home");

    }

    /**
     * Requests the latest notice from the push server, only when online and an FCM token is saved
     * under "registrated token(FCM)"; without a token nothing is sent.
     */
    public void checkNewNotice_start() {

        // 최신 공지 정보를 위해 서버로 디바이스 정보가 필요하므로 ...
        if (ClassCommon.getNetworkType( this ) != kState_NOT) {

            final String registratedToken = ClassCommon.config_setting.getString("registrated token(FCM)", "");
            Log.v("checkNewNotice_start", registratedToken.isEmpty() ? "no token" : "token registered");

            // 디바이스 토큰이 있어야만 동작하도록...
            if( !registratedToken.isEmpty() ){

                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                    // Filled in onPreExecute on the UI thread and sent by doInBackground. If
                    // filling fails, the task is cancelled, so onPostExecute is not called.
                    JSONObject jsonParam = new JSONObject();

                    @Override
                    protected void onPreExecute() {

                        String user_n    = ClassCommon.config_setting.getString("user unique number", "");
                        // String concatenation turns the stored float into text such as 0.0 or
                        // 3.0.
                        String noticever = ClassCommon.config_setting.getFloat("new_notice version", 0) + "";

                        try {
                            jsonParam.put("appid"     , "GPtong"                                                                );
                            jsonParam.put("token"     , registratedToken                                      );
                            jsonParam.put("oskind"    , "Android"                                                               );
                            jsonParam.put("user_n"    , user_n                                                                  );
                            jsonParam.put("appversion", ClassCommon.config_setting.getString("CFBundleVersion", "1.000"));
                            jsonParam.put("noticever" , noticever                                                               );
                            jsonParam.put("dv_kind"   , android.os.Build.MODEL.trim()                                           );
                            jsonParam.put("dv_ver"    , Build.ID.trim()                                                         );

                        } catch (JSONException e) {
                            e.printStackTrace();

                            this.cancel(true);
                        }

                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground( Void... arg0 ) {

                        try {

                            String resultJSON = null;

                            // The JSON text is sent as the raw POST body, even though the content
                            // type is declared as form-urlencoded.
                            String url_for_server = "https://push.site.example/4GPApps/forApp_info.xxx";
                            URL url = new URL(url_for_server);

                            HttpURLConnection con = (HttpURLConnection) url.openConnection();
                            if (con != null) {
                                con.setDoOutput(true);
                                con.setRequestMethod("POST");
                                // 5-second timeouts. Any exception cancels the task, so
                                // onPostExecute never receives a partial reply.
                                con.setConnectTimeout(5000);
                                con.setReadTimeout(5000);
                                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                                con.setRequestProperty("charset", "utf-8");

                                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());

                                wr.write(jsonParam.toString());
                                wr.flush();

                                // Get the response
                                InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
                                StringBuffer sb = new StringBuffer();
                                int ch;

                                while (-1 != (ch = is.read())) sb.append((char) ch);

                                resultJSON = sb.toString();
                                Log.i("resultJSON:", "result = " + resultJSON);

                                is.close();
                                con.disconnect();
                                wr.close();

                                return resultJSON;
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();

                            this.cancel(true);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String resultJSON) {

                        // A null or empty reply is ignored, and no notice is judged.
                        if (resultJSON != null && resultJSON.isEmpty() == false) {

                            // 최신 공지 정보가 들어온 경우..
                            checkNewNotice_judge(resultJSON);

                        }

                        super.onPostExecute(null);
                    }

                };

                task.execute(null, null, null);

            }
        }
    }

    /**
     * Reads the notice field as text and parses it again, which works whether the server sends an
     * object or a JSON string there. iVer is parsed with Float.parseFloat, so it must be numeric
     * text.
     */
    private void checkNewNotice_judge(String resultJSON) {

        try {

            JSONObject jsonRoot = new JSONObject(resultJSON);

            final JSONObject notice  = new JSONObject(jsonRoot.getString("notice"));
            Log.v("zzzzz", jsonRoot.getString("notice"));

            Log.v("thisVersion", thisVersion + "");
            final float newVersion = Float.parseFloat(notice.getString("iVer"));
            // The dialog opens only for a non-zero version that differs from thisVersion while no
            // notice dialog is open. Example: thisVersion 3.0 and iVer "4" show the dialog; iVer
            // "3" or "0" show nothing. The flag is set before building, so a second reply cannot
            // open a duplicate.
            if ( newVersion != 0 && thisVersion != newVersion && isShowingNow == false) {
                isShowingNow = true;
                // setup the alert builder
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(
                                new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)
                        );

                builder.setTitle(notice.getString("sTitle"));

                String sMessage = notice.getString("sMessage");
                builder.setMessage(sMessage);

                // Version 999999 is never recorded, so the same notice appears again on every
                // check. Any other version is saved both in memory and in "new_notice version", so
                // it stays hidden even after a restart.
                builder.setPositiveButton(notice.getString("sYes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 999999 버전은 확인한 것으로 기록하지 않는다.
                        if (newVersion != 999999)
                            thisVersion = newVersion;

                        // shared에 넣어줌...
                        if (newVersion != 999999) {
                            SharedPreferences.Editor editor = ClassCommon.config_setting.edit();
                            editor.putFloat("new_notice version", newVersion);
                            editor.commit();
                        }

                        try {
                            // The link is optional. sMode page and popw both open GoWebPage; any
                            // other mode hands the link to the system with ACTION_VIEW.
                            if( notice.optString("sLink").isEmpty() == false ){

                                String mode = notice.getString("sMode");
                                String path = notice.getString("sLink");

                                if( mode.equals("page") ){
                                    actionOpen_ByWebPageView( path );
                                }else if( mode.equals("popw") ){
                                    // 일단 web page 로 열도록 한다.
                                    actionOpen_ByWebPageView( path );
                                }else{
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( path ) );
                                    startActivity(i);
                                }
                            }

                            // 클릭 후 중복 팝업 방지
                            isShowingNow = false;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                });

                // The negative button updates only the in-memory thisVersion, not the preference.
                // A declined notice stays hidden for this run of the process, but onCreate reloads
                // the old value, so it appears again after a restart.
                builder.setNegativeButton( notice.getString("sNo"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (newVersion != 999999) thisVersion = newVersion;

                        // 클릭 후 중복 팝업 방지
                        isShowingNow = false;
                    }
                });

                // 뒤로 가기나 바깥 터치로 닫혀도 다음 공지를 받을 수 있게 한다.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Closing with back or an outside touch only clears the flag. The version
                        // is not recorded, so the next check shows the same notice again.
                        isShowingNow = false;
                    }
                });

                // show it
                builder.show();

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Asks Firebase for the instance ID token and forwards it only on success. The listener is
     * scoped to this activity, so it is removed if the activity stops before the token arrives.
     */
    public void registerFcm() {

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();

                Log.e("registerFcm()", "token received");

                // 토큰 값을 서버로 전달한다.
                 ClassCommon.insert_push_devices_table(newToken);

            }
        });

    }

    /// 뒤로 가기 버튼 적용
    public class BackPressCloseHandler {
        /**
         * Implements press-back-twice-to-exit within a 2-second window. The timestamp lives in the
         * outer field backKeyPressedTime, because onBackPressed creates a new handler on every
         * press and a field here would be lost.
         */
        private String what_exit;
        public BackPressCloseHandler(String what_exit) {
            this.what_exit = what_exit;
        }

        public void onBackPressed() {
            // Example: a first press at time T stores T and shows the guide toast. A press at
            // T+1500 ms falls within T+2000 and finishes with RESULT_OK. A press at T+2500 ms
            // instead restarts the window and shows the guide again.
            if ( System.currentTimeMillis() > backKeyPressedTime + 2000 ) {
                backKeyPressedTime = System.currentTimeMillis();
                showGuide();
                return;
            }
            if ( System.currentTimeMillis() <= backKeyPressedTime + 2000 ) {

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();


            }
        }

        private void showGuide() {
            // what_exit is inserted into the guide sentence; onBackPressed passes text that begins
            // with two newlines.
            String sMsg = String.format("뒤로가기 버튼을 한번 더 누르시면 %s종료됩니다.", what_exit);
            ClassCommon.toastCenter(TongView.this, sMsg);
        }
    }

    /**
     * Kept on the activity so that successive presses compare against the same time. The start
     * value 0 makes the first press always show the guide.
     */
    long backKeyPressedTime = 0;


    @Override
    public void onBackPressed() {

        BackPressCloseHandler backPressCloseHandler = new BackPressCloseHandler("\n\n샘플앱 성경통독 앱이 ");
        backPressCloseHandler.onBackPressed();
    }

    // 세션 체크 및 노티스 체크
    public void checkLoginSession_n_Notice() {

        // 네트워크 상태 확인
        if( ClassCommon.getNetworkType( this ) != kState_NOT ){
            // When logged in, the notice check runs only after the session check, and only if the
            // session reply is ordinary. When logged out, the notice check runs directly. Without
            // a connection, neither runs.
            if( isLogin() ){

                // 접속할 때마다 세션 체크를 진행한다.
                String user_n   = ClassCommon.config_setting.getString("user unique number", "");
                String logtime  = ClassCommon.config_setting.getString("login time", "");

                AsyncCheckLoginSession checkLoginSession = new AsyncCheckLoginSession(user_n, logtime);
                checkLoginSession.execute(10);

            }else{
                checkNewNotice_start();
            }

        }
    }

    /************************************************
     *                                              *
     *                                              *
     *                  소멸자 영역                  *
     *                                              *
     *                                              *
     ************************************************/

    @Override
    protected void onDestroy() {

        // broadcast
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMregisterReceiver);
        // Matches the three registrations in onCreate, so the broadcast manager no longer
        // references this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReloadReceiver);

        super.onDestroy();
    }

    //////////////////////////////////////
    //	로그인 세션 확인				//
    private class AsyncCheckLoginSession extends AsyncTask<Integer, Integer, Integer> {

        /**
         * resultJSON is written in doInBackground and read in onPostExecute; it stays null if the
         * request fails.
         */
        String user_n, logtime, resultJSON;

        public AsyncCheckLoginSession(String user_n, String logtime) {
            this.user_n = user_n;
            this.logtime = logtime;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground( Integer... tempts ){

            try {

                // Set the URL
                URL url = new URL( "https://account.site.example/etc/member/check_for_app_2014.html" );

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                if( con != null ){

                    String token = String.format("frm=json&user_n=%s&logtime=%s", this.user_n, this.logtime);

                    con.setDoOutput(true);
                    con.setRequestMethod( "POST" );
                    con.setConnectTimeout(8000);
                    con.setReadTimeout(8000);

                    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                    wr.write( token );
                    wr.flush();

                    // Get the response
                    InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
                    StringBuffer sb = new StringBuffer();
                    int ch;

                    while( -1 != (ch = is.read()) ){
                        sb.append((char)ch);
                    }

                    this.resultJSON = sb.toString();

                    Log.i("AsyncCheckLoginSession", "result = " + this.resultJSON);

                    // 인터넷을 끊는다.
                    is.close();
                    con.disconnect();

                    // Stream Close
                    wr.close();

                }

            } catch( Exception ex ){
                ex.printStackTrace();

                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
                // session result is skipped and no notice check follows.
                this.cancel(true);
            }

            // The returned value is not read by onPostExecute; only resultJSON matters.
            return 1;
        }


        @Override
        protected void onPostExecute(Integer result) {

            try {

                // return_code _LEAVE_ tells the user the account was closed at return_time and
                // then logs out. _MODIFY_ offers to log out and log in again after a password
                // change. Any other code counts as a valid session and moves on to the notice
                // check, which the first two cases skip.
                JSONObject jsonRoot = new JSONObject( this.resultJSON );

                final String return_code = jsonRoot.getString("return_code");
                if( return_code.equals("_LEAVE_") ){
                    // 탈퇴한 회원 안내 메시지 출력

                    String user_n   = URLDecoder.decode(ClassCommon.config_setting.getString("user name", ""), "UTF-8");
                    // The stored user name is URL-encoded and is decoded as UTF-8 before display;
                    // the identifier is shown as stored.
                    String user_uid = ClassCommon.config_setting.getString("user identifier", "");

                    String return_time = jsonRoot.getString("return_time");

                    ClassCommon.callAlertDialog(TongView.this, "탈퇴/로그아웃 안내",
                            String.format("%s(%s)님은 이미 %s에 탈퇴하신 것으로 확인된 바 로그아웃합니다.", user_n, user_uid, return_time ) );

                    // 저장된 값들을 클리어해 버린다.
                    ClassCommon.setLogout( TongView.this );

                }else if( return_code.equals("_MODIFY_") ){

                    String user_n   = ClassCommon.config_setting.getString("user name", "");
                    String user_uid = ClassCommon.config_setting.getString("user identifier", "");

                    String return_time = jsonRoot.getString("return_time");

                    // urlDecode
                    String user_n2  = URLDecoder.decode(user_n, "UTF-8");

                    AlertDialog.Builder builder = new AlertDialog.Builder(TongView.this);

                    builder.setTitle("재로그인 안내");
                    builder.setMessage(String.format("%s(%s)님은 비밀번호를 변경하신 것으로 확인됩니다.(%s)\n지금 다시 로그인하시겠습니까?", user_n2, user_uid, return_time));
                    // "Now" logs out and immediately reopens the login overlay; "later" leaves the
                    // stored login untouched until the next session check.
                    builder.setPositiveButton("지금",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // 로그아웃
                                    ClassCommon.setLogout( TongView.this );

                                    doAction_Login( null );

                                }
                            });
                    builder.setNegativeButton("나중에",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();

                }
                else
                {

                    // 노티스 체크
                    checkNewNotice_start();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }

    //////////////////////////////////////
    //	앱 목록 확인					//
    class getOurAppsListFromServer extends AsyncTask<Integer, Integer, String> {

        /**
         * The locally stored list version, taken from the "our apps version" preference and
         * compared with the server's #Version.
         */
        String ourAppVer;

        public getOurAppsListFromServer(String ourAppVer) {
            this.ourAppVer = ourAppVer;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground( Integer... tempts ){

            try {

                String resultJSON = null;

                String url_for_server = "https://push.site.example/api_get_our_apps_4a.xxx";

                URL url = new URL( url_for_server );

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                if( con != null ){

                    // An empty body is posted; the reply is taken as the whole list.
                    String token = "";

                    con.setDoOutput(true);
                    con.setRequestMethod( "POST" );
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);

                    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                    wr.write( token );
                    wr.flush();

                    // Get the response
                    InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
                    StringBuffer sb = new StringBuffer();
                    int ch;

                    while( -1 != (ch = is.read()) ){
                        sb.append((char)ch);
                    }

                    resultJSON = sb.toString();

                    Log.i("getOurApp:", "result = " + resultJSON);

                    // 인터넷을 끊는다.
                    is.close();
                    con.disconnect();

                    // Stream Close
                    wr.close();

                    return resultJSON;

                }

                return resultJSON;

            } catch( Exception ex ){
                ex.printStackTrace();

                // Cancelling skips onPostExecute, so the stored list stays unchanged on network
                // failure.
                this.cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String resultJSON) {

            if( resultJSON != null ){

                String sServerVer = "";

                try {
                    // Example: stored 2016.05.01.0 and server #Version 2017.01.01.0 save the new
                    // version and the whole reply, then run checkOurApps. Equal versions do
                    // nothing, so installed apps are only rechecked when the list changes.
                    JSONObject jsonOurApps = new JSONObject( resultJSON );
                    sServerVer = jsonOurApps.optString("#Version");

                    Log.e("onPostExecute", sServerVer+"::::"+this.ourAppVer);

                    if( sServerVer.equals(this.ourAppVer) == false ){
                        SharedPreferences.Editor editor = ClassCommon.config_setting.edit ();
                        editor.putString("our apps version",     sServerVer                  );
                        // Stored in the ObjectSerializer form; checkOurApps deserializes it, and
                        // defaultSetupOurAppsList writes its seed the same way.
                        editor.putString("our apps array",       ObjectSerializer.serialize(resultJSON));
                        editor.commit();

                        // 설치된 앱 정보를 다시 확인한다.
                        checkOurApps();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }

    }

    //////////////////////////////////////
    // 앱 목록 기본 설정 값

    private void defaultSetupOurAppsList() {
        // 저장된 목록이 없을 때만 기본 정보를 넣는다.
        if( ClassCommon.config_setting.getString("our apps array", null) == null) {

            // Seeds a built-in list, version 2016.05.01.0, in the same serialized form as a server
            // reply, so checkOurApps can run before any network reply. The seed uses single
            // quotes, which org.json's parser accepts.
            SharedPreferences.Editor editor = ClassCommon.config_setting.edit ();
            editor.putString("our apps version",     "2016.05.01.0"     );
            editor.putString("our apps array",       ObjectSerializer.serialize("{'#Version':'2016.05.01.0','@List':{'BIBLE':'com.fenvavel.BIBLE','GPMall':'com.fenvavel.GPMall','GPMusic':'com.fenvavel.GPMusic','GPtong':'com.fenvavel.GPtong','GPTV':'com.fenvavel.GPTV','GPosting':'com.fenvavel.GPosting'}}"));
            editor.commit();

        }
    }

    private void checkOurApps() {

        Log.i("checkOurApps()", "start");

        if( ClassCommon.config_setting.getString("our apps array", null) != null && ClassCommon.getNetworkType(this) != kState_NOT){

            Log.i("checkOurApps()", "not null");

            String sOurAppsList = (String) ObjectSerializer.deserialize(ClassCommon.config_setting.getString("our apps array",  null));

            Log.v("aaaa", "-->"+sOurAppsList);

            try {

                JSONObject jsonRoot = new JSONObject( sOurAppsList );
                JSONObject jsonAppList = jsonRoot.optJSONObject("@List");

                ArrayList<String> installedOurApps = new ArrayList<String>();

                // 이 앱 자체를 대표 앱 값으로 넣는다.
                installedOurApps.add( "GPtong" );

                if( jsonAppList.length() > 0 ){

                    Iterator<String> ourAppList = jsonAppList.keys();
                    String sName = "";
                    String sAppID = "";

                    while( ourAppList.hasNext() ){

                        sAppID = ourAppList.next();
                        sName = jsonAppList.get(sAppID).toString();

                        // Each @List entry maps an app id to a package name. The id is added when
                        // a non-system package containing that name is installed; GPtong is
                        // skipped here because it was added above.
                        if( sAppID.equals("GPtong")==false && getPackageDownloadInstallState( sName, getApplicationContext() ) ){
                            installedOurApps.add( sAppID );
                        }

                        Log.v("sAppID", sName + ":::" + sAppID);
                    }

                    // Sorting makes the joined string independent of key order. For example,
                    // GPtong plus installed GPTV and BIBLE always becomes BIBLE,GPTV,GPtong
                    // (case-sensitive order puts GPTV before GPtong), so the comparison below only
                    // fires when the set changes.
                    Collections.sort(installedOurApps);

                    String sNewInstalledApps = TextUtils.join(",", installedOurApps);

                    Log.v("sNewInstalledApps", sNewInstalledApps + ":::");

                    // The preference is saved first, then the server is told through
                    // register_push_device with task set_installed_apps, the device UID and the
                    // comma-separated list.
                    if( sNewInstalledApps.equals(ClassCommon.config_setting.getString("installed our apps", "")) == false ){

                        SharedPreferences.Editor editor = ClassCommon.config_setting.edit ();
                        editor.putString("installed our apps",     sNewInstalledApps     );
                        editor.commit();

                        // 설치된 앱 목록을 서버에 등록한다.
                        ClassCommon.register_push_device(String.format("task=%s&deviceuid=%s&installedapps=%s",
                                                       "set_installed_apps",
                                                       ClassCommon.getDeviceUID().trim(),
                                                       sNewInstalledApps) );

                    }

                    for( String s : installedOurApps ){
                        Log.v("installedApp", s+":::");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public void checkFromPush() {
        // Only an intent whose from_push extra equals "yes" is handled; its resultJSON extra is
        // then opened with doOpenNotificationPage.
        String from_push = getIntent().getStringExtra("from_push");
        if( from_push != null && from_push.equals("yes")==true ){
            // 푸시로 열렸다면 해당 화면으로 이동하도록 한다.
            String resultJSON = getIntent().getStringExtra("resultJSON");
            if( resultJSON.isEmpty()==false ){
                doOpenNotificationPage( resultJSON );
            }

        }
    }

    public void doOpenNotificationPage( String resultJSON ) {
        try {
            JSONObject jsonRoot = new JSONObject(resultJSON);

            // http 경로는 https 로 바꾼다.
            final String sPath    = jsonRoot.optString("path").replace("http://", "https://");

            // Returning here also skips the delayed banner close and the badge reset below.
            if( sPath==null || sPath.isEmpty() ) return;

            // 1초 후 배너를 닫는다.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    closeBanner(null);
                    click_Close_n_Ignore(null);

                }
            }, 1000);


            // 앱 아이콘 뱃지를 제거한다.
            ClassCommon.setAppBadge_GPTONG(getApplicationContext(), 0);

            String mode = jsonRoot.optString("mode");
            if( mode.equals("page") ){
                actionOpen_ByWebPageView( sPath );
            }else if( mode.equals("popw") ){
                // 일단 web page 로 열도록 한다.
                actionOpen_ByWebPageView( sPath );
            }else{ //mode가 web일경우
                // Without an alert text, a push of this kind opens nothing; with one, the user
                // must confirm before the path goes to ACTION_VIEW.
                String alertMsg = jsonRoot.optString("alert");
                if( alertMsg.isEmpty() == false ){
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(
                                    new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)
                            );

                    builder.setTitle("이 동");
                    builder.setMessage(alertMsg);
                    builder.setPositiveButton("열기",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( sPath ) );
                                    startActivity(i);
                                }
                            });
                    builder.setNegativeButton("취소",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes bannerVw visible and slides it down from 72 dp above its place over 400 ms;
     * closeBanner plays the reverse movement.
     */
    private void doBecomeNotificationBanner(){
        RelativeLayout  banner = (RelativeLayout)findViewById(R.id.bannerVw);
        banner.setVisibility(View.VISIBLE);

        Animation bottomUp = new TranslateAnimation(0.0f, 0.0f, -getPX(72), 0.0f);
        bottomUp.setDuration(400);
        banner.startAnimation(bottomUp);
        banner.setVisibility(View.VISIBLE);
    }

    public void closeBanner( View v )
    {
        // Also resets the app badge to 0, so closing the top banner counts as having handled the
        // push.
        RelativeLayout  banner = (RelativeLayout)findViewById(R.id.bannerVw);

        Animation bottomDown = new TranslateAnimation(0.0f, 0.0f, 0.0f, -getPX(72));
        bottomDown.setDuration(400);
        banner.startAnimation(bottomDown);
        banner.setVisibility(View.INVISIBLE);
        ClassCommon.setAppBadge_GPTONG(this, 0);

    }

    /**
     * Only hides the push banner. Unlike click_Close_n_Ignore, it does not reset the app badge
     * through ClassCommon.setAppBadge_GPTONG.
     */
    public void click_Close_n_Reshow( View v ) {
        doClosePushBanner();
    }

    private void doClosePushBanner(){
        // Fades from half opacity to transparent in 300 ms, and the view is marked invisible at
        // the same time.
        AlphaAnimation fadeOut = new AlphaAnimation(0.5f, 0.0f );
        fadeOut.setDuration(300);

        findViewById( R.id.pushBannerScnVw ).startAnimation(fadeOut);

        findViewById( R.id.pushBannerScnVw ).setVisibility( View.INVISIBLE );
    }

    private void doOpenPushBanner(){
        // Fades in from 0.4 to full opacity in 300 ms. The VISIBLE state set here is what
        // mPushMessageReceiver checks to avoid stacking banners.
        AlphaAnimation fadeIn = new AlphaAnimation(0.4f, 1.0f );
        fadeIn.setDuration(300);

        findViewById( R.id.pushBannerScnVw ).startAnimation(fadeIn);
        findViewById( R.id.pushBannerScnVw ).setVisibility( View.VISIBLE );
    }

    /**
     * Opens the payload first, then closes the push banner 100 ms later; doOpenNotificationPage
     * schedules its own close one second later as well.
     */
    private void big_banner_go( final String resultJSON ) {

        doOpenNotificationPage( resultJSON );

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                click_Close_n_Ignore( null );

            }
        }, 100);
    }

    public void click_Close_n_Ignore( View v ) {

        // Dismisses the push: hides the banner and resets the app badge to 0.
        Log.v("click_Close_n_Ignore", "click_Close_n_Ignore");

        doClosePushBanner();

        ClassCommon.setAppBadge_GPTONG(getApplicationContext(), 0);

    }

    /**
     * Converts dp to pixels using the display density, truncating toward zero: 72 dp gives 198 px
     * at density 2.75 and 108 px at density 1.5.
     */
    private int getPX( int dp ) {
        DisplayMetrics outMetrics = new DisplayMetrics ();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return (int) (dp * outMetrics.density);
    }

    /////////////////////////////////////
    //	웹 페이지가 요청하는 대화상자 //
    /////////////////////////////////////
    public void actionConfirmDialog(final String msg) {

        // Builds a two-button dialog from the page's JSON. Empty title and button labels get
        // default texts, and each button's callback string runs in the page as javascript:.
        // Unparsable JSON shows nothing. The dialog cannot be cancelled, so it only closes through
        // one of the two buttons.
        String title = "";
        String message = "";
        String buttonY = "";
        String callbackY = "";
        String buttonN = "";
        String callbackN = "";

        try {
            JSONObject jsonRoot = new JSONObject( msg );
            title       = jsonRoot.optString("title");           // 화면에 보이는 제목
            message     = jsonRoot.optString("message");         // 화면에 보이는 내용
            buttonY     = jsonRoot.optString("buttonY");         // 버튼 Y의 이름
            callbackY   = jsonRoot.optString("callbackY");       // 버튼 Y 실행 명령어
            buttonN     = jsonRoot.optString("buttonN");         // 버튼 N의 이름
            callbackN   = jsonRoot.optString("callbackN"); 		 // 버튼 N 실행 명령어
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if( title.isEmpty() ) title = "알림";
        if( buttonY.isEmpty() ) buttonY = "예";
        if( buttonN.isEmpty() ) buttonN = "아니오";

        final String _callbackY = callbackY;
        final String _callbackN = callbackN;

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)
                );

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(buttonY, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                callJSCallback( _callbackY );

            }
        });

        builder.setNegativeButton(buttonN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                callJSCallback( _callbackN );

            }
        });

        // create alert dialog
        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();

    }

    public void actionAlertDialog(final String msg) {

        // Single-button form of actionConfirmDialog. Its callback runs only when non-empty. This
        // dialog can be cancelled with back, in which case no callback runs.
        String title = "";
        String message = "";
        String button = "";
        String callback = "";

        try {

            JSONObject jsonRoot = new JSONObject( msg );
            title       = jsonRoot.optString("title");          // 화면에 보이는 제목
            message     = jsonRoot.optString("message");        // 화면에 보이는 내용
            button      = jsonRoot.optString("button");         // 버튼 이름
            callback    = jsonRoot.optString("callback"); 		// 버튼 실행 명령어
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if( title.isEmpty() ) title = "알림";
        if( button.isEmpty() ) button = "확인";

        final String _callback = callback;

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)
                );

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if( _callback != null && _callback.isEmpty()==false )
                    callJSCallback( _callback );

            }
        });

        // create alert dialog
        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();

    }

    public void actionSelectDialog(final String msg) {

        // Lists the buttons array as single-choice items. arrJSON keeps each label's callback at
        // the same index, so a tap runs the chosen item's callback and then closes the dialog. The
        // title read from the JSON is not used; the dialog title is fixed.
        String title = null;
        final ArrayList<HashMap<String, String>> arrJSON = new ArrayList<HashMap<String, String>>();
        CharSequence[] button = new CharSequence[0];

        try {

            Log.v("jsResult", msg);
            JSONObject jsonRoot = new JSONObject( msg );
            title           = jsonRoot.optString("title");      // 화면에 보이는 제목
            JSONArray btnJA = jsonRoot.optJSONArray("buttons");
            int btnCount    = btnJA.length();

            button = new CharSequence[btnCount];

            for(int i = 0 ; i < btnCount ; i++ ) {
                try {

                    JSONObject btnJO = (JSONObject) btnJA.get(i);

                    HashMap<String, String> hashRowData = new HashMap<String, String>();

                    hashRowData.put("button"   , btnJO.optString("button")   );
                    hashRowData.put("callback" , btnJO.optString("callback") );
                    arrJSON.add(hashRowData);

                    button[i] = btnJO.optString("button");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)
                );

        builder.setTitle("선 택");

        // -1 means no item is preselected, so the first tap is always a real choice.
        builder.setSingleChoiceItems(button, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                callJSCallback(arrJSON.get(index).get("callback"));
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Posts to the main looper, so callers on any thread can use it. The function text is run as
     * javascript: — func "reloadList(2)" loads javascript:reloadList(2).
     */
    private void callJSCallback(final String func) {
        new Handler(Looper.getMainLooper()).post( new Runnable() {
            public void run() {

                webVw.loadUrl(String.format("javascript:%s",func));

            }
        });
    }

    /**
     * Shows and hides the loading dialog around each page load, and routes every link the page
     * follows through shouldOverrideUrlLoading.
     */
    private class TongViewWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished( WebView view, String url ) {

            // 세션을 최신으로 저장한다.
            CookieSyncManager.getInstance().sync();

            // loading 을 사라지게 한다.
            if( dialog_loading.isShowing() ) dialog_loading.cancel();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            try {
                // show can throw if the activity window is already gone, so the failure is caught
                // and printed instead of stopping the page load.
                dialog_loading.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String strActionHost    = null;
            String strQuery 		= null;
            String strPath 			= null;
            String partInfo         = null;

            //////////////////////////////////////
            // URL 의 값을 분석한다.

            try {
                // Parsing here only feeds the log line; the page loads normally whatever the
                // result.
                URL parsedUrl = new URL( url );

                strActionHost 	= parsedUrl.getHost();

                strQuery		= parsedUrl.getQuery();
                strPath 		= parsedUrl.getPath();

                partInfo        = parsedUrl.getRef() + ":" + parsedUrl.getAuthority();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


            Log.i( "onPageStarted", String.format( "strActionHost=%s, strQuery=%s, strPath=%s, :: %s - %s",  strActionHost,  strQuery,  strPath, partInfo, url));

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String strActionHost    = null;
            String strQuery 		= null;
            String strPath 			= null;

            String partInfo  = null;

            // true means this client handled the URL and the WebView does not load it; only the
            // branches that set false let the page open in this WebView.
            boolean bReturn = true; // 일단 페이지를 열지는 않도록 한다.

            try {

                // 마켓 링크는 바로 연다.
                if( url.contains("market://") ){
                    // Store links go straight to the system, before any other check.
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                    startActivity(intent);

                    return true;
                }

                // For ClassCommon's app URL schemes, the link is parsed as an intent: URI, made
                // browsable, and stripped of its explicit component, selector and URI-grant flags
                // before launch. If the target package has no launch intent, its store page opens
                // instead. A parse failure falls through to the normal handling below.
                if( url != null && ClassCommon.isFenvaVelURLScheme( url ) ){
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        Log.v("intent.getPackage()", intent.getPackage() + "::");

                        Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                        Log.v("existPackage", "" + existPackage);

                        // 기기에 어플이 있다면.
                        if (existPackage != null) {
                            startActivity(intent);
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                        }

                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // java.net.URL rejects schemes it has no handler for, such as intent: or tel:.
                // Such a URL leaves strPath null, so the method returns early.
                URL urlGoApps = new URL( url );

                strActionHost 	= urlGoApps.getHost();

                strQuery	= urlGoApps.getQuery();
                strPath 	= urlGoApps.getPath();

                partInfo  = urlGoApps.getRef() + ":" + urlGoApps.getAuthority();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                bReturn = true;
            }

            Log.i( "UrlLoading 2014/12/29", String.format( "strActionHost=%s, strQuery=%s, strPath=%s, :: %s - %s",  strActionHost,  strQuery,  strPath, partInfo, url));

            // URLs that could not be parsed have no path to dispatch on
            if( strPath == null ){
                return bReturn;
            }


            // .spc paths are native commands from the page. bReturn stays true, so the command URL
            // itself is never loaded. The checks use contains in this order, so a path containing
            // several command names takes the first one that matches.
            if( strPath.contains(".spc")) {
                if (strPath.contains("closeWebPage.spc")) {

                    // Finishes this main activity, closing the app's main screen.
                    finish();

                } else if (strPath.contains("backWebPage.spc")) {

                    view.goBack();

                } else if (strPath.contains("shareFacebook.spc")) {

                    out_share_gogo("Facebook");


                } else if (strPath.contains("shareTwitter.spc")) {

                    out_share_gogo("Twitter");

                } else if (strPath.contains("shareKakaoTalk.spc")) {

                    out_share_gogo("KakaoTalk");

                }else if (strPath.contains("shareKakaoStory.spc")) {

                    out_share_gogo("KakaoStory");

                }
                else if (strPath.contains("shareNaverBand.spc")) {

                    out_share_gogo("NaverBand");

                } else if (strPath.contains("shareNaverLine.spc")) {

                    out_share_gogo("NaverLine");

                } else if (strPath.contains("shareUrlCopy.spc")) {

                    out_share_gogo("shareUrlCopy");


                } else if (strPath.contains("loginFenvavel.spc")) {

                    // 로그인 (혹은 로그아웃을) 시도한다.
                    doAction_Login( null );

                } else if (strPath.contains("logoutFenvavel.spc")) {

                    // 저장된 값들을 클리어해 버린다.
                    ClassCommon.setLogout( TongView.this );


                } else if (strPath.contains("joinFenvavel.spc")) {

                    // 회원 가입 페이지로 이동
                    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( kURL_forEnter ));
                    startActivity(myIntent);
                    overridePendingTransition( R.anim.fade, R.anim.hold );


                } else if (strPath.contains("findFenvavel.spc")) {

                    // 회원 아이디 비번 찾기
                    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( kURL_forFindID ));
                    startActivity(myIntent);
                    overridePendingTransition( R.anim.fade, R.anim.hold );

                } // 이미지 저장
                else if (strPath.contains("saveIMG.spc")) {

                    // 이미지 주소는 쿼리로 넘어온다.
                    doClick_DownBigImage(strQuery);

                } // 설치 여부 확인하고 돌려주는 것
                else if (strPath.contains("checkApps.spc")) {

                    // The query is the package name to look for. The answer goes back through
                    // forApp_existApps(name, 1 or 0). JSONObject.quote makes the name a JS string
                    // literal, and % becomes %25 because a javascript: URL is percent-decoded
                    // before it runs. For example, query a%b is sent as "a%25b" and the page
                    // receives a%b.
                    Boolean is_exist = getPackageDownloadInstallState(strQuery, TongView.this);
                    // The query goes in as a JS string; % is kept from the javascript: URL's decoding.
                    view.loadUrl(String.format("javascript:forApp_existApps(%s, %d)", JSONObject.quote(strQuery).replace("%", "%25"), is_exist ? 1 : 0));

                }
                else if (strPath.contains("Alert.spc")) {

                    // Alert, Confirm and Select each ask the page's SPgetjson for the dialog JSON
                    // and pass it to the matching bridge method, which builds the dialog on the UI
                    // thread.
                    view.loadUrl("javascript:( function () { var resultSrc = SPgetjson() ;  window.JS_String.callSPalert(resultSrc); } ) ()");


                }
                else if (strPath.contains("Confirm.spc")) {

                    view.loadUrl("javascript:( function () { var resultSrc = SPgetjson() ;  window.JS_String.callSPconfirm(resultSrc); } ) ()");


                }
                else if (strPath.contains("Select.spc")) {

                    view.loadUrl("javascript:( function () { var resultSrc = SPgetjson() ;  window.JS_String.callSPselect(resultSrc); } ) ()");


                }
                else if (strPath.contains("Message.spc")) {

                    // The page's finish message comes back through the bridge method of the same
                    // name and is shown as a centered toast.
                    view.loadUrl("javascript:( function () { var resultSrc = forApp_get_finish_msg() ;  window.JS_String.forApp_get_finish_msg(resultSrc); } ) ()");

                }

            }

            // 간단한 분기 처리
            else if( strPath.contains("loginFenvavel")  ){
                // 로그인 페이지
                doAction_Login( null );

            }else if( strPath.contains("joinFenvavel")  ){
                // 회원가입 페이지
                go_GP_member_join( null );

            }else if( strPath.contains("findFenvavel")  ){
                // 정보찾기 페이지
                go_GP_idpw_find( null );

            }else if( strPath.contains("check_downed_GPTong")  ) {

                // Install checks outside .spc answer the page by calling its show_..._link
                // function with 1 or 0, using the literal package name of each branch.
                try {
                    if( getPackageDownloadInstallState("com.fenvavel.GPtong" , TongView.this) ) {
                        webVw.loadUrl("javascript:show_GPTong_link(1)");
                    }else{
                        webVw.loadUrl("javascript:show_GPTong_link(0)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if( strPath.contains("check_downed_GPTV")  ) {

                try {
                    if( getPackageDownloadInstallState("com.fenvavel.GPTV" , TongView.this) ) {
                        webVw.loadUrl("javascript:show_gptv_link(1)");
                    }else{
                        webVw.loadUrl("javascript:show_gptv_link(0)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if( strPath.contains("check_downed_GPBIBLE")  ) {

                try {
                    if( getPackageDownloadInstallState("com.fenvavel.GPBIBLE" , TongView.this) ) {
                        webVw.loadUrl("javascript:show_gpbible_link(1)");
                    }else{
                        webVw.loadUrl("javascript:show_gpbible_link(0)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if( strPath.contains("check_downed_GPMall")  ) {

                try {
                    if( getPackageDownloadInstallState("com.fenvavel.GODpMall" , TongView.this) ) {
                        webVw.loadUrl("javascript:show_gpmall_link(1)");
                    }else{
                        webVw.loadUrl("javascript:show_gpmall_link(0)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            ////////////////////////////////////////////////
            // 통독의 경로

            else if( strActionHost.contains(kDomain_ours) ){

                // Same-site links with a GO= query: exactly tong_myplan, or any query containing
                // tong_welcome or tong_home, loads in place; tong_read opens TongRead; every other
                // GO= value opens TongPage. So ?GO=tong_myplan stays here, but ?GO=tong_myplan&x=1
                // goes to TongPage.
                if( strQuery != null && strQuery.contains("GO=") ){

                    if( strQuery.equals(kKEY_TongMyPlan)==true ||
                            strQuery.contains(kKEY_TongWelcome)==true ||
                            strQuery.contains("tong_home")==true
                            ){
                        // 현재 웹뷰에서 페이지를 연다.
                        bReturn = false;

                    }else if( strQuery.contains(kKEY_TongRead)==true ){ // 본문 보기
                        actionOpen_ByReadView( url );
                    }else{
                        actionOpen_ByPageView( url );
                    }

                }

                // 다른 앱을 열어주는 루틴
                else if( strPath.contains("goBible") ){

                    if( getPackageDownloadInstallState("com.fenvavel.GPBIBLE", TongView.this) ){

                        // The value after the first + in the path is passed as the ujj parameter
                        // of the bible app's link URI: /goBible+123 gives 123.
                        String[] aTonbible = strPath.split("\\+");

                        String ujjv = aTonbible[1];

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setComponent(new ComponentName("com.fenvavel.GPBIBLE", "com.fenvavel.GPBIBLE.ETC.MasterActivity"));
                        intent.setData(Uri.parse(String.format("samplebibleapps://link?ujj=%s", ujjv)));

                        // Request code 1 is not handled in onActivityResult, so nothing happens
                        // when the bible app returns.
                        startActivityForResult( intent, 1 );

                    }else{
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvavel.GPBIBLE")));
                    }

                }
                else if( strPath.contains("goGPBIBLE") ){

                    // Each goX path launches a fixed activity of a sister app when its package is
                    // found, and otherwise opens that package's store page.
                    if( getPackageDownloadInstallState("com.fenvavel.GPBIBLE", TongView.this) ){

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setComponent(new ComponentName("com.fenvavel.GPBIBLE", "com.fenvavel.GPBIBLE.ETC.SplashActivity"));

                        startActivity(intent);

                    }else{
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvavel.GPBIBLE")));
                    }

                }
                else if( strPath.contains("goGPTV") ){

                    if( getPackageDownloadInstallState("com.fenvavel.GPTV", TongView.this) ){

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setComponent(new ComponentName("com.fenvavel.GPTV", "com.fenvavel.GPTV.TvMain"));

                        startActivity(intent);

                    }else{
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvavel.GPTV")));
                    }

                }
                else if( strPath.contains("goGPMall") ){

                    if( getPackageDownloadInstallState("com.fenvavel.GODpMall", TongView.this) ){

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setComponent(new ComponentName("com.fenvavel.GODpMall", "com.fenvavel.GODpMall.MainActivity"));

                        startActivity(intent);

                    }else{
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvavel.GODpMall")));
                    }

                }
                else{
                    // 해당하지 않으면 현재 웹뷰에서 페이지를 연다.
                    bReturn = false;
                }
            }

            ////////////////////////////////////////////////
            // 쇼핑몰 앱과의 상호 작용
            else if( strActionHost.contains("shop.site.example") && strPath.contains("door") ){

                // Door links: when the mall app is installed, a visit is counted by a background
                // GET whose reply is ignored, and the app is opened with a short_link URI carrying
                // the same query. Otherwise the door page opens in GoWebPage with the query
                // appended.
                if( getPackageDownloadInstallState("com.fenvavel.GODpMall", TongView.this) ){

                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                    StrictMode.setThreadPolicy(policy);

                    // 방문 기록 요청은 화면을 멈추지 않도록 별도 스레드에서 보낸다.
                    final String counting_query = strQuery;
                    new Thread(new Runnable() { public void run() {
                    try {
                        URL url_counting = new URL( String.format("https://shop.site.example/door/check_apps.html?from_host=%s&from_page=TongView&from_loc=android_App&%s", "com.fenvavel.aGPTong", counting_query) );
                        HttpURLConnection conn = (HttpURLConnection)url_counting.openConnection();
                        InputStream is = conn.getInputStream();
                        // The reply body is read to the end and thrown away; only the request
                        // itself matters.
                        while( -1 != is.read() ){
                            // Stream 만 읽기.......
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    } }).start();

                    Intent intent = new Intent();
                    intent.setClassName("com.fenvavel.GODpMall", "com.fenvavel.GODpMall.MainActivity");
                    intent.setData( Uri.parse(String.format("samplemallapps://short_link?%s", strQuery)) );
                    startActivity(intent);

                }else{
                    actionOpen_ByWebPageView( String.format("https://shop.site.example/door/?from_host=%s&from_page=TongView&lc=android_Web&%s", "com.fenvavel.aGPTong", strQuery) );
                }

            }
            ///////////////////////////////////////////////
            // 단축 URL 처리
            else if( strActionHost.contains("short.example") ){

                // 양식
                // /rXXXX    : 앱 열기
                // /1234567  : 성경 구절
                // /tv1234   : 영상
                // /ttg1234  : 태그
                String strAliveApps = ClassCommon.config_setting.getString("our apps gpf.kr redirect", "^https://short.example/r(BIBLE|GPMall|GPMusic|GPtong|GPTV|GPosting)$");
                // The app-redirect pattern comes from a stored preference, with a built-in
                // default. matches() must cover the whole URL, so a trailing slash or an http
                // scheme fails and falls to the short-code handling below.
                Pattern p = Pattern.compile(strAliveApps);
                Matcher m = p.matcher(url);

                if (m.matches()) {
                    // The id after /r is mapped to a package name by
                    // ClassCommon.getSchemeForAppID; that package is then launched, or its store
                    // page opened.
                    String app_package_name = ClassCommon.getSchemeForAppID(url.replace("https://short.example/r", ""));

                    if( getPackageDownloadInstallState(app_package_name, TongView.this ) ){
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(app_package_name);
                        startActivity( launchIntent );
                    }else{
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", app_package_name))));
                    }

                }else{

                    // Slashes are removed to get the short code: /tv1234 becomes tv1234.
                    String codePath = strPath.replace("/", "");

                    // 성경 구절
                    Pattern p_bible = Pattern.compile("^[0-9]{7,8}$");
                    // A 7- or 8-digit code is sent to the bible app as ujj through %d, so a
                    // leading zero is dropped (0123456 becomes 123456). Without that app
                    // installed, the short URL opens in GoWebPage.
                    Matcher m_bible = p_bible.matcher(codePath);
                    if (m_bible.matches()) {

                        long item_uj = Long.parseLong(codePath);

                        if( getPackageDownloadInstallState("com.fenvavel.GPBIBLE", TongView.this) ){

                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(new ComponentName("com.fenvavel.GPBIBLE", "com.fenvavel.GPBIBLE.ETC.MasterActivity"));
                            intent.setData( Uri.parse(String.format("samplebibleapps://link?ujj=%d", item_uj)) );

                            startActivityForResult( intent, 1 );

                        }else{
                            actionOpen_ByWebPageView( url );
                        }

                    }else{

                        Pattern p_tv = Pattern.compile("^tv[0-9]{1,}$");
                        Matcher m_tv = p_tv.matcher(codePath);

                        Pattern p_ttg = Pattern.compile("^ttg[0-9]{1,}$");
                        Matcher m_ttg = p_ttg.matcher(codePath);

                        // tvxxxx
                        if (m_tv.matches()) {

                            // regionStart() is 0 for a whole-string match, so the substring drops
                            // the two-letter tv prefix: tv1234 gives 1234, loaded in this WebView.
                            String item_uj = codePath.substring(m_tv.regionStart()+2, codePath.length());

                            String url_to_tv = String.format("%s%s", "https://mweb.site.example/?GO=tv_detail&tv_mv_no=", item_uj);
                            webVw.loadUrl( url_to_tv );

                        }
                        // ttgxxxx
                        else if( m_ttg.matches() ){

                            // Same as the tv case but drops the three-letter ttg prefix: ttg55
                            // gives 55.
                            String item_uj = codePath.substring(m_ttg.regionStart()+3, codePath.length());

                            String url_to_ttg = String.format("%s%s", "https://media.site.example/?GO=tv_tags&tagno=", item_uj);
                            webVw.loadUrl( url_to_ttg );

                        }else{
                            actionOpen_ByWebPageView( url );
                        }
                    }
                }
            }

            //////////////////////////////////////////////
            // 미디어 서버 링크는 열지 않고 기록만 남긴다.
            else if( url.contains("cloudfront.net") || url.contains("rackcdn.com") ){

                // Such media links are neither loaded nor handed off; only ClassCommon.LogWriteTmp
                // is called.
                ClassCommon.LogWriteTmp("TongView");

            }else{
                // Any URL not claimed by a branch above goes to another app through ACTION_VIEW,
                // and bReturn stays true so this WebView does not load it.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));// 다른 브라우저로 연다.
            }

            return bReturn;
        }
    }

    private void doClick_DownBigImage(String strImageURL) {

        // The image URL is the raw query string of the saveIMG.spc link; saving is left to
        // ClassCommon.AsyncSavingImageWithURL.
        new ClassCommon.AsyncSavingImageWithURL(TongView.this, strImageURL).execute(0);

    }

    @Override
    protected void onPause() {
        // Pairs with the sync started in onResume; onPageFinished syncs again while the screen is
        // in use.
        super.onPause();

        // 쿠키 동기화를 멈춘다.
        CookieSyncManager.getInstance().stopSync();
    }

    //////////////////////////////////////////////////////
    // 자바스크립트 인터페이스 클래스 정리
    public class TongViewJavascriptInterface {

        /**
         * Called from page JavaScript on a WebView background thread, not the UI thread. The four
         * setters only store strings for out_share_gogo_run; the methods that build views hop to
         * the UI thread with runOnUiThread.
         */
        @JavascriptInterface
        public void getStringFromJS_sLink( String paraSrc ) {
            sLink = paraSrc;
        }
        @JavascriptInterface
        public void getStringFromJS_sTitle( String paraSrc ) {
            sTitle = paraSrc;
        }
        @JavascriptInterface
        public void getStringFromJS_sImage( String paraSrc ) {
            sImage = paraSrc;
        }
        @JavascriptInterface
        public void getStringFromJS_sExplain( String paraSrc ) {
            sExplain = paraSrc;
        }
        @JavascriptInterface
        public void callSPalert( final String paraSrc ) {
            runOnUiThread(new Runnable() { public void run() { actionAlertDialog(paraSrc); } });
        }
        @JavascriptInterface
        public void callSPconfirm( final String paraSrc ) {
            runOnUiThread(new Runnable() { public void run() { actionConfirmDialog(paraSrc); } });
        }
        @JavascriptInterface
        public void callSPselect( final String paraSrc ) {
            runOnUiThread(new Runnable() { public void run() { actionSelectDialog(paraSrc); } });
        }
        @JavascriptInterface
        public void forApp_get_finish_msg( final String paraSrc ) {
            runOnUiThread(new Runnable() { public void run() { ClassCommon.toastCenter(TongView.this, paraSrc); } });
        }

    }

    /**
     * Opens GpAppPermission when the "apps permit version(201910)" preference is missing. On
     * Android 6.0 and later it also opens when storage-write or phone-state permission is not
     * granted; below that level only the preference is checked, because permissions are granted at
     * install.
     */
    private void check_app_permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if( ClassCommon.config_setting.getString( String.format("apps permit version(%s)", "201910"), null) == null ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ){

                startActivity( new Intent( this, GpAppPermission.class ) );
            }
        }else{
            if( ClassCommon.config_setting.getString( String.format("apps permit version(%s)", "201910"), null) == null ){
                startActivity( new Intent( this, GpAppPermission.class ) );
            }
        }
    }

}
