/*
 * Shows a reading page in a custom WebView and pairs it with an mp3 player, an auto-scroller and a
 * bottom toolbar that hides itself. Each finished page load runs initAudio, which asks the page's
 * meta tags for audio details through the JS_String bridge. One second later initAudio_2 reuses
 * the local mp3 or downloads it, and then initPlayer prepares a MediaPlayer. Two Timer tasks move
 * the progress bar and the scroll position, and they post UI work back to the main thread. The
 * static scrollPointY and nowIsScrolling fields, and the isContinue flags, let scrolling and
 * playback carry over to the next page. Link taps are routed to sharing, to other apps or to the
 * store.
 */
package com.fenvavel.GPtong;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPtong.ETC.GPtongWebView;
import com.fenvavel.GPtong.ETC.ShareSNS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The activity is its own prepared, completion and buffering listener, so initPlayer can register
 * `this` on each new MediaPlayer.
 */
public class TongRead extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
	GPtongWebView webVw;
	ProgressDialog dialog_loading;
	/**
	 * initPlayer stores the mode it is passed; nothing in this class reads it back.
	 */
	boolean isStreamMode = false;
	String go_url = "";
	/**
	 * Length of the track in milliseconds, with half a second of margin (see initAudio_2). The
	 * seek and play code compares positions against it.
	 */
	int playtime;
	ActionBar mActionBar;
	/**
	 * Static, so its value outlives a page load. ScrollTimer moves it down one pixel per tick, and
	 * onDestroy resets it to 0.
	 */
	public static int scrollPointY = 0;
	static final int _RESULT_FLAG_SETUP = 77;
	private TelephonyManager mTelephonyManager;
	/**
	 * True while the toolbar-hide countdown is running. It is cleared when the countdown finishes
	 * or is cancelled.
	 */
	boolean isAlready_hideWideToolbarAutoScroll = false;
	/**
	 * Set by playOnPause just before it restarts scrolling, so that one setStopped call skips the
	 * 3-second toolbar hide. setStopped clears it again.
	 */
	boolean flag_not = false;
	/**
	 * Set and cleared by the scroll toggle in onClick_playback. initPlayer reads it to start
	 * scrolling again on the next page, and onResume resets it.
	 */
	boolean isContinueScroll;
	/**
	 * Set by playOnPause and cleared by a user pause. initPlayer reads it to start the next page's
	 * audio on its own, and onResume resets it.
	 */
	boolean isContinuePlay;

	/**
	 * True from playOnPause until pauseOnPlay. It decides whether a finished track turns the page
	 * and whether playback resumes after a call.
	 */
	boolean wasPlaying;
	/**
	 * Set only by onPrepared and reset by initAudio. Start and progress updates are skipped until
	 * it is true.
	 */
	boolean isPrepared = false;
	/**
	 * True once initPlayer has a local file. Until then, the play button runs the Wi-Fi check
	 * first.
	 */
	boolean already_downed = false;
	/**
	 * True while AsyncBibleAudioDown runs. The play button shows a wait toast instead of playing.
	 */
	boolean now_on_downloading = false;
	
	int play_time_before;
	
	MediaPlayer mediaPlayer;
	/**
	 * PlayerTimer and tPlayer drive the progress bar. ScrollTimer and tAS drive auto-scroll. Each
	 * pair is created and cancelled together.
	 */
	PlayerTimer playerTimer;
	Timer tPlayer;
	ScrollTimer sTimerAS;
	Timer tAS;
	
	/**
	 * These fields are filled from page meta tags by the JS bridge, on the bridge's thread. They
	 * stay null until the first callback arrives.
	 */
	String tAudioFileName;
	String tAudioFilePath;
	String tAudioPlayTime;
	String tAudioModifyTime;
	String tAudioFileVers;
	String tAudioCloudPath;
	
	/**
	 * Share text and link returned by the page. out_share_gogo clears them before it asks again.
	 */
	String sPhrase;
	String sGpLink;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar is hidden before the content view is set, and hidden again in onResume.
		mActionBar = getActionBar(); mActionBar.hide();
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_tong_read);                                  

		/* COOKIE! */
		CookieManager coMg = CookieManager.getInstance(); 
		// Cookies are accepted before the first load, so the portal session cookie goes with the
		// page request.
		coMg.setAcceptCookie(true);
		Log.i("get cookie0 ", coMg.getCookie(".portal.example"));

        // createInstance has to run before CookieSyncManager.getInstance, which onPause and the
        // WebViewClient also call.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync(); 

		// onPageStarted shows this dialog. onPageFinished treats "still showing" as the signal to
		// cancel it and run initAudio.
		dialog_loading = new ProgressDialog(this);
        dialog_loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog_loading.setMessage("불러오는 중");
        
        // The preferences are shared through a static in ClassCommon and opened only if no other
        // screen has opened them yet.
        if (ClassCommon.config_setting == null) 
        	ClassCommon.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);
				
    	// WebView -------------------------
    	webVw = (GPtongWebView)findViewById(R.id.webVw);
    	webVw.setVerticalScrollbarOverlay(true);
        webVw.getSettings().setJavaScriptEnabled(true);
        webVw.getSettings().setAppCacheEnabled(true);
        webVw.getSettings().setDomStorageEnabled(true);
        webVw.getSettings().setPluginState(WebSettings.PluginState.OFF);
        webVw.getSettings().setAllowFileAccess(true);
        webVw.getSettings().setSavePassword(false);
    	webVw.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //window.open 허용 
    	webVw.getSettings().setSupportMultipleWindows(false);
        
    	// The name "JS_String" must match the window.JS_String calls in every script injected
    	// below.
    	webVw.addJavascriptInterface(new TongReadJavascriptInterface(), "JS_String");
        webVw.setWebViewClient(new TongReadWebViewClient());
    	// Page alerts are shown as a native dialog that cannot be cancelled. result.confirm runs
    	// only when OK is pressed, and that is what lets the page's script go on.
    	webVw.setWebChromeClient(new WebChromeClient() { 
    		@Override 
    		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    			new AlertDialog.Builder(TongRead.this).setTitle("바이블앱").setMessage(message).setPositiveButton("확인",
    					new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { result.confirm(); } }).setCancelable(false).create().show(); 
    			return true; 
    		}
    	});
    	// Touching the page brings the hidden toolbar back. The nonzero duration also starts the
    	// 3-second auto-hide.
    	webVw.setOnTouchWebViewCallback(new GPtongWebView.OnTouchWebViewCallback() {
			@Override
			public void webViewOnTouch() {
				Log.i("on_touch", "READ");
				// 하단 바가 숨겨져 있으면 다시 보여줌
				if( findViewById(R.id.expandView_bar).getVisibility() == View.INVISIBLE )
				{
					showWideToolbarAutoScroll(200);
				}
			}
		}); 
	    // ------------------------- WebView
    	go_url = getIntent().getStringExtra("toPath");
		
		Log.d("go_url", go_url);
		webVw.loadUrl(go_url);
		
        // The stored level is clamped to 0..10 for display only; a stored 12 shows as 10 and is
        // not rewritten.
        int viewScrollSpeed = ClassCommon.config_setting.getInt("setted scroll-level", 5);
        if (viewScrollSpeed < 0)
        	viewScrollSpeed = 0;
        else if (viewScrollSpeed > 10)
        	viewScrollSpeed = 10;
    	((ProgressBar)findViewById(R.id.scrollSpeedPgV)).setProgress(viewScrollSpeed);

		// A duration of 0 shows the bar at once and starts no hide timer.
		showWideToolbarAutoScroll(0);
		
		if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
	
		// TELEPHONY ---------------------
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
        // The call-state listener pauses audio on ringing and resumes it on idle. onDestroy
        // unregisters it.
        mTelephonyManager.listen (mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);      
        // -------------------------------
        
		LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReloadReceiver, new IntentFilter("reload"));
	}

	/**
	 * Resets the player, asks the page for six audio meta values and, after a 1-second wait, runs
	 * initAudio_2. The wait gives the bridge callbacks time to fill the fields. If a value has not
	 * arrived by then, the field keeps what the previous page set.
	 */
	@SuppressLint("SdCardPath")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initAudio()
	{
		already_downed = false;
		isPrepared = false;
		
		// Pauses only if the player is playing; otherwise it does nothing.
		pauseOnPlay();
		
		((ProgressBar)findViewById(R.id.playerPgV)).setProgress(0);
		mediaPlayer.seekTo(0);
		
		// The seek buttons stay off until initPlayer enables them for the new file.
		findViewById(R.id.playerPrev15sec).setEnabled(false);
		findViewById(R.id.playerNext15sec).setEnabled(false);
		
		// Each script reads a meta tag's content with jQuery and hands it to the matching bridge
		// setter.
		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"mp:audio_file_name\"]').attr('content') ;  window.JS_String.getStringFromJS_tAudioFileName(resultSrc); } ) ()");
		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"mp:audio_file_vers\"]').attr('content') ;  window.JS_String.getStringFromJS_tAudioFileVers(resultSrc); } ) ()");
		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"mp:audio_file_path\"]').attr('content') ;  window.JS_String.getStringFromJS_tAudioFilePath(resultSrc); } ) ()");
		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"mp:audio_cloud_path\"]').attr('content') ;  window.JS_String.getStringFromJS_tAudioCloudPath(resultSrc); } ) ()");
		
		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"mp:audio_play_time\"]').attr('content') ;  window.JS_String.getStringFromJS_tAudioPlayTime(resultSrc); } ) ()");
		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"mp:audio_modify_time\"]').attr('content') ;  window.JS_String.getStringFromJS_tAudioModifyTime(resultSrc); } ) ()");

		// The Handler binds to the main looper, so initAudio_2 runs on the UI thread.
		new Handler().postDelayed(new Runnable() 
		{ public void run() { initAudio_2(); } }, 1000); // JS 콜백으로 값이 채워질 때까지 대기
	}

	/* auido initialization -------------------------------------- */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")	
    private void initAudio_2()
	{
		// initAudio_2 decides whether the local mp3 is up to date and then either prepares it or
		// downloads it. It returns quietly if any required meta value is empty. Any exception,
		// such as a null field or a bad number, is caught and printed.
		ClassCommon.config_setting.getString("user unique number", "");

    	Log.d("aa", tAudioFileName + "::" + tAudioFilePath + "::" + tAudioPlayTime + "::" + tAudioModifyTime + "::::");
		try
		{
			if (tAudioFileName.equals("")) { return; }
			if (tAudioFilePath.equals("")) { return; }
			if (tAudioPlayTime.equals("")) { return; }
			if (tAudioModifyTime.equals("")) { return; }

			// The cast applies to the ceiling before multiplying. A play time of "12.3" gives ceil
			// 13, times 1000, plus 500, which is 13500 ms.
			playtime = (int) Math.ceil(Double.parseDouble(tAudioPlayTime)) * 1000 + 500;
			
			Log.d("tAudioFileName", tAudioFileName);
			// ClassCommon maps the file name to a path on the device, and the download is saved to
			// that same path.
			String mp3FilePath = ClassCommon.get_mp3_local_file_path(tAudioFileName, TongRead.this);

			File mpFile = new File(mp3FilePath);
			boolean mustDownload = false;
			
			// The local file is reused only if its modified time is strictly later than the
			// server's modify time. An equal or older time, a parse failure or a missing file
			// means it must be downloaded.
			if (mpFile.exists())
			{
				try {
					// The pattern must match the format of the page's modify-time meta value, or
					// parse throws and a download is forced.
					SimpleDateFormat sdfDetail = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date fileDate = new Date(mpFile.lastModified());
					Date serverDate = sdfDetail.parse(tAudioModifyTime);
					Log.d("compare", sdfDetail.format(fileDate) + "::::" + tAudioModifyTime);
				    if (fileDate.compareTo(serverDate) > 0)
				    {
				    	mustDownload = false;
				    }
				    else
				    {
				    	mustDownload = true;
				    }
				} catch (Exception e) { mustDownload = true; e.printStackTrace(); }
			}
			else
				mustDownload = true;
			
			// --------------- 다운로드 & 생성 시작
			if (mustDownload)
			{
				Log.d("compare", "Must Receive from Server!!!");
				
				// Without a network there is nothing to download, so the method returns without a
				// player.
				if (ClassCommon.getNetworkType(getApplicationContext()) != TongView.kState_NOT)
				{
					// The download runs only on Wi-Fi, or when the user allows playback over
					// mobile data.
					if (ClassCommon.config_setting.getBoolean("current not wifi play", false) || ClassCommon.getNetworkType(getApplicationContext()) == ConnectivityManager.TYPE_WIFI)
					{
						String mp3ServerFilePath = ClassCommon.get_mp3_server_file_path(tAudioCloudPath, tAudioFileVers, tAudioFileName);

						Log.i("tAudioFileVers", tAudioCloudPath);
						Log.i("mp3ServerFilePath", mp3ServerFilePath);
						
						// The download runs off the UI thread. Its onPostExecute calls initPlayer
						// with the same local path.
						new AsyncBibleAudioDown(mp3ServerFilePath, mp3FilePath).execute(10);
					}
					else
					{
						// No player is built, and already_downed stays false. Pressing play later
						// shows the Wi-Fi settings dialog.
						return;
					}
				}
				else
				{
					Log.d("play", "no - 와이파이도 아니고 설정도 off");
					return;
				}
			}
			else
			{
				initPlayer(mp3FilePath, false);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * This only sets the flag. playOnPause checks it 500 ms after a play request before it calls
	 * start.
	 */
	public void onPrepared(final MediaPlayer mp) {
		isPrepared = true;
	}

	public void onCompletion(final MediaPlayer mp) {
		Log.d("state", "재생완료");
		// A finished track resets the UI first. Then the screen-on flag is dropped, but only if
		// scrolling is also stopped.
		mPlayerStopped();
		setIdleTimerDisabled_ifNO();
	}

	/**
	 * Stops progress updates and resets the play icon and progress bar. If the user was playing
	 * and auto next page is on (the default is on), it asks the page to advance.
	 */
	@SuppressLint("NewApi")
	public void mPlayerStopped() {
		playerTimerCancel();
		// The icon change goes through runOnUiThread, so it works whatever thread calls this
		// method.
		new Thread(new Runnable() { public void run() { runOnUiThread(new Runnable() { public void run() 
		{ 	findViewById(R.id.playerPlayBt).setBackgroundResource(R.drawable.mp_btn_play);  
		} }); } }).start();

		((ProgressBar)findViewById(R.id.playerPgV)).setProgress(0);
		if(wasPlaying && ClassCommon.config_setting.getBoolean("current auto next page", true)) 
		{
			// The 200 ms delay posts the page call after the reset above.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() { doAutoNextPage(); } }, 200);
		}
	}
	
	private void doAutoNextPage()
	{
		// The page script decides where to go next. The resulting load runs onPageStarted and
		// onPageFinished, and isContinuePlay carries playback into that page.
		webVw.loadUrl("javascript:auto_check_for_app()");
	}
	/* ---------------------------------------------- 재생 관련 ---------------------------------------------- */
	public void initPlayer(String mp3FilePath, boolean isStream) 
	{
		// Replaces any old player with a new one on the given file and starts preparing it without
		// blocking. It then enables the controls and resumes scrolling or playback if the last
		// page had them running.
		already_downed = true;

		isStreamMode = isStream;
		try {
			Log.d("isStream", String.format("%b : %s", isStream, mp3FilePath));
			// A released player cannot be reused, so a new instance is created before
			// setDataSource.
			if (mediaPlayer != null) { mediaPlayer.release(); mediaPlayer = null; }
			if (mediaPlayer == null) { mediaPlayer = new MediaPlayer(); }
				try {
					mediaPlayer.setDataSource(mp3FilePath);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			        mediaPlayer.prepareAsync();
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnBufferingUpdateListener(this); 
				} catch (Exception e) { e.printStackTrace(); Log.e("aaaa", "this!!"); }

				Log.d("initPlayer: mp3FilePath", mp3FilePath);
				findViewById(R.id.playerPlayBt).setEnabled(true);
				findViewById(R.id.playerPrev15sec).setEnabled(true);
				findViewById(R.id.playerNext15sec).setEnabled(true);
				findViewById(R.id.playerPlayBt).setBackgroundResource(R.drawable.mp_btn_play);
			Log.d("isContinueScroll", String.format("%b", isContinueScroll));
			// onPageStarted removed the old scroll timer, and a new one starts stopped. The toggle
			// therefore starts scrolling, unless checkPageEndLine reports the end first.
			if(isContinueScroll)
			{
				onClick_playback(null);
				webVw.loadUrl("javascript:set_scrolling_ok(true)");   //버튼  상태 표시. 
				Log.d("auto scroll", "start");
			}
			if (isContinuePlay) 
			{
				Log.i("initPlayer", "isContinuePlay");
				// A 1-second head start for prepareAsync. playOnPause then waits another 500 ms
				// and checks isPrepared before calling start.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() { playOnPause(); } }, 1000);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The page calls these methods through window.JS_String. Each one only stores a string, which
	 * delayed main-thread code reads later.
	 */
	public class TongReadJavascriptInterface {
		@JavascriptInterface public void getStringFromJS_tAudioFileName(String tAudioFileName) { TongRead.this.tAudioFileName = tAudioFileName; }
		@JavascriptInterface public void getStringFromJS_tAudioFilePath(String tAudioFilePath) { TongRead.this.tAudioFilePath = tAudioFilePath; }
		@JavascriptInterface public void getStringFromJS_tAudioPlayTime(String tAudioPlayTime) { TongRead.this.tAudioPlayTime = tAudioPlayTime; }
		@JavascriptInterface public void getStringFromJS_tAudioModifyTime(String tAudioModifyTime) { TongRead.this.tAudioModifyTime = tAudioModifyTime; }
		@JavascriptInterface public void getStringFromJS_tAudioFileVers(String tAudioFileVers) { TongRead.this.tAudioFileVers = tAudioFileVers; }
		@JavascriptInterface public void getStringFromJS_tAudioCloudPath(String tAudioCloudPath) { TongRead.this.tAudioCloudPath = tAudioCloudPath; }
		
		/**
		 * The font set is saved in preferences and also sent as a cookie on the portal domain, so
		 * the server can render later pages with it.
		 */
		@JavascriptInterface public void getStringFromJS_lSfset(String lSfset) { 
			SharedPreferences.Editor edit = ClassCommon.config_setting.edit();
			edit.putString("current font set", lSfset);
			edit.commit();

			//-- WebView쿠키 셋업
			CookieSyncManager.createInstance(TongRead.this);
			CookieManager coMg = CookieManager.getInstance(); 
			coMg.setAcceptCookie(true);
			// The cookie is set as "setTONGFNT=<value>", where the value is exactly what the page
			// returned.
			coMg.setCookie(".portal.example", String.format("setTONGFNT=%s", lSfset));
			CookieSyncManager.getInstance().sync();
		}
		@JavascriptInterface public void getStringFromJS_sGpLink(String sGpLink) { TongRead.this.sGpLink = sGpLink; }
		@JavascriptInterface public void getStringFromJS_sPhrase(String sPhrase) { TongRead.this.sPhrase = sPhrase; } 
	}
/* ------------------------------------------- 화면 ------------------------- */
	public void out_share_gogo(final String shareMode) {

		// Clearing both values means a stale phrase or link from an earlier share is never sent;
		// the run step needs both to be non-null.
		sPhrase = null; sGpLink = null;

		// Two page functions supply the link and the phrase through the bridge.
		webVw.loadUrl("javascript:( function () { var resultSrc = get_jeol_gplink() ;  window.JS_String.getStringFromJS_sGpLink(resultSrc); } ) ()");
		webVw.loadUrl ("javascript:( function () { var resultSrc = get_jeol_phrase() ;    window.JS_String.getStringFromJS_sPhrase(resultSrc); } ) ()");
		
		// An 800 ms wait for both bridge callbacks. If either has not arrived, out_share_gogo_run
		// does nothing.
		new Handler().postDelayed(new Runnable() 
		{ 
			public void run()
			{
				out_share_gogo_run(shareMode);
			}
		}, 800);
	}
	
	/**
	 * Builds the share from the phrase and link and sends it by mode. Four social modes open
	 * ShareSNS with a kind code, two modes send plain text straight to an installed app, and
	 * "shareUrlCopy" copies to the clipboard. An unmatched mode does nothing.
	 */
	public void out_share_gogo_run(String shareMode)
	{
		Log.d("share", sGpLink + ":" + sPhrase);
		if (sGpLink != null && sPhrase != null) 
		{
			// The result is "[title]", a newline, the phrase, a blank line, then "⇢ " and the
			// link. Only the clipboard branch uses this string.
			String shareMsg = String.format("[%s]\n%s\n\n⇢ %s ", "바이블앱성경통독", sPhrase, sGpLink);

			if (shareMode.equals("Twitter")) {
				Intent i = new Intent(getApplicationContext(), ShareSNS.class);
				i.putExtra("sTitle", sPhrase);
				i.putExtra("sLink", sGpLink);
				i.putExtra("snsKind", "twtr");
				startActivity(i);
			}
			else if (shareMode.equals("Facebook"))  {
				Log.v("facebook", "go");
				Intent i = new Intent(getApplicationContext(), ShareSNS.class);
				i.putExtra("sTitle", sPhrase);
				i.putExtra("sLink", sGpLink);
				i.putExtra("snsKind", "fbook");
				startActivity(i);
			}
			else if (shareMode.equals("KakaoTalk"))  {
				Intent i = new Intent(getApplicationContext(), ShareSNS.class);
				i.putExtra("sTitle", sPhrase);
				i.putExtra("sLink", sGpLink);
				i.putExtra("snsKind", "ktalk");
				startActivity(i);
			}
			else if (shareMode.equals("KakaoStory"))  {
				Intent i = new Intent(getApplicationContext(), ShareSNS.class);
				i.putExtra("sTitle", sPhrase);
				i.putExtra("sLink", sGpLink);
				i.putExtra("snsKind", "kstory");
				startActivity(i);
			}
			else if (shareMode.equals("NaverBand"))  {
				
				// The app's package is checked first. If it is missing, a toast explains, and no
				// intent is sent that nothing could handle.
				if (!TongView.getPackageDownloadInstallState("com.nhn.android.band", TongRead.this)) {
					ClassCommon.toastCenter(getApplicationContext(), "네이버밴드 앱이 설치되지 않은 것 같습니다. 확인 부탁드립니다.");
				}
				else {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, sPhrase);
					// This mode sends a newline and the link as text, with the phrase as subject.
					// The next mode puts the phrase in the text as well.
					sendIntent.putExtra(Intent.EXTRA_TEXT, "\n" + sGpLink);
					sendIntent.setPackage("com.nhn.android.band");
					startActivity(sendIntent);
				}
				
			}
			else if (shareMode.equals("NaverLine"))  {
				
				if (!TongView.getPackageDownloadInstallState("jp.naver.line.android", TongRead.this)) {
					ClassCommon.toastCenter(getApplicationContext(), "네이버 라인 어플 설치 후 이용해주세요 ^^");
				}
				else {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, sPhrase);
					sendIntent.putExtra(Intent.EXTRA_TEXT, sPhrase + "\n\n" +sGpLink);
					sendIntent.setPackage("jp.naver.line.android");
					startActivity(sendIntent);
				}
				
			}
			else if (shareMode.equals("shareUrlCopy"))  {
		     // The clipboard API is chosen by SDK level: ClipData on Honeycomb and later, the text
		     // clipboard before that.
		     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			     ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				 ClipData clip = ClipData.newPlainText("text label", shareMsg);
			     clipboard.setPrimaryClip(clip);
			} else {
				   android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				   clipboard.setText(shareMsg);
			}
	   		Toast.makeText(getApplicationContext(), "클립보드에 복사되었습니다.", Toast.LENGTH_SHORT).show();
		}
		}
	}


	// =================== 스크롤

	@SuppressLint("NewApi")
	public void wv_setScroll(final int gotoPoint)  
	{
		// Posts the scroll to the UI thread, so the ScrollTimer thread can call it.
		new Thread(new Runnable() { public void run() {
			runOnUiThread(new Runnable() { public void run() {
				webVw.scrollTo(0, gotoPoint);
			} });
		} }).start(); 
    }
	
	/**
	 * A new ScrollTimer is created only if none exists, so a second call keeps the old rate.
	 * Callers that change speed call cancelScrollTask first.
	 */
	public void setScrollTimer(int interval)
    {
		if (tAS == null) tAS = new Timer();
		if(sTimerAS == null) 
		{
			// The scroll limit is taken once, when the timer is made. For example, a content range
			// of 5000 and a view height of 1200 give 3800.
			int cntsScrollH = webVw.computeVerticalScrollRange() - webVw.getHeight();
			sTimerAS = new ScrollTimer(cntsScrollH);
			// The first tick comes after one interval, then one per interval.
			tAS.schedule(sTimerAS, interval, interval);
		}
    }
    public void cancelScrollTask() { 
    	// A cancelled java.util.Timer cannot schedule again, so both references are nulled and
    	// setScrollTimer builds new ones.
    	if (tAS != null) { tAS.cancel(); tAS = null; } 
    	if (sTimerAS != null)  { sTimerAS.cancel(); sTimerAS = null; }
    }
    
    /**
     * Returns true once scrollPointY reaches the scroll limit, and posts the play icon back onto
     * the scroll button. Scroll controls return early in that case.
     */
    public boolean checkPageEndLine()
    {
		int cntsScrollH = webVw.computeVerticalScrollRange() - webVw.getHeight();
		if(scrollPointY >= cntsScrollH) 
		{
		   	new Thread(new Runnable() { public void run() {
				runOnUiThread(new Runnable() { @SuppressLint("NewApi")
				public void run() {
					findViewById(R.id.btn_playback).setBackgroundResource(R.drawable.btnw_autoscroll_play);
				} });
			} }).start(); 

			return true;
		}
		else
		{
			return false;
		}
    }
    /**
     * Toggles auto-scroll at the saved speed. Starting keeps the screen on, and stopping lets it
     * sleep unless audio is playing.
     */
    public void onClick_playback(View view) 
    {
		if(checkPageEndLine()) { return; }

		int viewScrollSpeed = ClassCommon.config_setting.getInt("setted scroll-level", 5);
    	int interval = getInterval(viewScrollSpeed);
    	setScrollTimer(interval);
    	
        // A freshly built timer starts stopped, so the first press after a page load starts
        // scrolling.
        if (sTimerAS.isStopped()) {
			isContinueScroll = true;
        	setIdleTimerDisabled(true);
        	sTimerAS.setStopped(false, false);
        }
        else {
			isContinueScroll = false;
        	setIdleTimerDisabled_ifNO();
        	sTimerAS.setStopped(true, false);
        }
    }
    public void setScrollSpeedDown(View view)
    {
		if(checkPageEndLine()) { return; }

		// The level goes down one step and is saved, floored at 0, and the timer is rebuilt. Level
		// 5 becomes 4, which is 45 ms per pixel. The restart scrolls even if it was paused.
		int viewScrollSpeed = ClassCommon.config_setting.getInt("setted scroll-level", 5) - 1;
		if (viewScrollSpeed < 0) viewScrollSpeed = 0;
		((ProgressBar)findViewById(R.id.scrollSpeedPgV)).setProgress(viewScrollSpeed);

		SharedPreferences.Editor edit = ClassCommon.config_setting.edit();
		edit.putInt("setted scroll-level", viewScrollSpeed);
		edit.commit();

		cancelScrollTask();
		setScrollTimer(getInterval(viewScrollSpeed));
		sTimerAS.setStopped(false, true);
    }
    public void setScrollSpeedUp(View view)
    {
		if(checkPageEndLine()) { return; }

		// Level 5 becomes 6, which is 12 ms per pixel, capped at 10.
		int viewScrollSpeed = ClassCommon.config_setting.getInt("setted scroll-level", 5) + 1;
		if (viewScrollSpeed > 10) viewScrollSpeed = 10;
		((ProgressBar)findViewById(R.id.scrollSpeedPgV)).setProgress(viewScrollSpeed);

		SharedPreferences.Editor edit = ClassCommon.config_setting.edit();
		edit.putInt("setted scroll-level", viewScrollSpeed);
		edit.commit();

		cancelScrollTask();
		setScrollTimer(getInterval(viewScrollSpeed));
		sTimerAS.setStopped(false, true);
    }
    public void setScrollJump(View view)
    {
		// Jumps one screen less 150 px, stopping at the limit. With a view height of 1200, a range
		// of 3800 and a position of 3000, 3000+1050 is 4050, so it lands on 3800.
		int cntsScrollH = webVw.computeVerticalScrollRange() - webVw.getHeight();
		int jumpH = webVw.getHeight() - 150;
		if (scrollPointY + jumpH < cntsScrollH)
			scrollPointY = scrollPointY + jumpH;
		else
			scrollPointY = cntsScrollH;
		wv_setScroll(scrollPointY);

		// While scrolling, the timer is rebuilt so that its limit and schedule are taken again.
		if (nowIsScrolling) {
			cancelScrollTask();
			setScrollTimer(getInterval(ClassCommon.config_setting.getInt("setted scroll-level", 5)));
			sTimerAS.setStopped(false, true);
		}
    }
    // 스크롤 단계(0~10)별 타이머 간격(ms)
    public int getInterval(int level)
    {
		// The scroll moves one pixel per tick, so level 5 (25 ms) is about 40 px/s and level 0
		// (130 ms) about 7.7 px/s. A level without a case keeps the starting 5 ms.
		int interval = 5;
		switch (level) {
			case 0: interval = 130; break;
			case 1: interval = 110; break;
			case 2: interval = 85; break;
			case 3: interval = 65; break;
			case 4: interval = 45; break;
			case 5: interval = 25; break;
			case 6: interval = 12; break;
			case 7: interval = 9; break;
			case 8: interval = 7; break;
			case 10: interval = 3; break;
			default: break;
		}
		return interval;
    }
    /**
     * Runs on the Timer's own thread. It starts with stopStatus true, so it ticks without moving
     * until setStopped(false, ...) is called.
     */
    class ScrollTimer extends TimerTask
    {
    	boolean stopStatus = true;
    	int cntsScrollH;
    	
    	public ScrollTimer(int cntsScrollH) {	this.cntsScrollH = cntsScrollH; }
    	@SuppressLint("NewApi")
		public void setStopped(boolean stopped, final boolean doNOTTouch) {
    		this.stopStatus = stopped; 

			try{
    			new Thread(new Runnable() { public void run() { runOnUiThread(new Runnable() { public void run() {
   					findViewById(R.id.btn_playback).setBackgroundResource((stopStatus) ? R.drawable.btnw_autoscroll_play : R.drawable.mp_btn_pause);
   					// nowIsScrolling changes later, on the UI thread, so code that reads it right
   					// after setStopped can still see the old value.
   					TongRead.nowIsScrolling = !stopStatus;
					if (nowIsScrolling)
						webVw.loadUrl("javascript:set_scrolling_ok(true)");   //버튼  상태 표시. 
					else
						webVw.loadUrl("javascript:set_scrolling_ok(false)");   //버튼  상태 표시. 
					
					/* timer_hide_toolbar */
					cancel_hide_toolbar_timer();
					if (nowIsScrolling)
					{
						if (!flag_not)
						{
							// 3 초후 숨김
							timer_hide_toolbar.start();
						}
						else
							flag_not = false;
					}
					else showWideToolbarAutoScroll(0);
    			} }); } }).start();  	
    		} catch(Exception e){ e.printStackTrace(); }
    	}
    	public boolean isStopped() { return this.stopStatus; }
 		/**
 		 * Each running tick scrolls to the current position and then moves it 1 px. The end check
 		 * runs even while stopped, so a position already at the limit ends the timer.
 		 */
 		public void run() {
      		if(!isStopped()) { wv_setScroll(scrollPointY); scrollPointY++; }
      		// At the limit, the timer is stopped and cancelled, and the toolbar is shown without
      		// auto-hide.
      		if(scrollPointY >= cntsScrollH) {
      			Log.d("stop!", scrollPointY + ":" + cntsScrollH);
      			this.setStopped(true, false);
      			cancelScrollTask();
       			
				new Thread(new Runnable() { public void run() { runOnUiThread(new Runnable() { 
					public void run() 
					{ 
						// 하단 메뉴 보이기. 
						cancel_hide_toolbar_timer();
						showWideToolbarAutoScroll(0);
						
						nowIsScrolling = false;
						webVw.loadUrl("javascript:set_scrolling_ok(false)");
						// This is set after showWideToolbarAutoScroll on the UI thread, so its
						// last value is true.
						isAlready_hideWideToolbarAutoScroll = true;
					} }); } }).start();
      		}
      	}
    }

    
    /**
     * Position 9000 minus 15000 is below 0, so it clamps to 0.
     */
    public void actClick_prev15sec(View view) {
    	int currPos = mediaPlayer.getCurrentPosition() - 15000;
    	if (currPos < 0) currPos = 0;
    	mediaPlayer.seekTo(currPos);
    	displayPlayerPgV();
    	
    	// The scroll timer is rebuilt at the saved speed so scrolling keeps going after the seek.
    	if (nowIsScrolling) { 
    		cancelScrollTask();
        	int viewScrollSpeed = ClassCommon.config_setting.getInt("setted scroll-level", 5);
	    	int interval = getInterval(viewScrollSpeed);
    		setScrollTimer(interval);
    		sTimerAS.setStopped(false, true); 
    	}
    }
    /**
     * A jump past the track's length goes back to the start. With playtime 13500 and position
     * 5000, 20000 is more than 13500, so it seeks to 0.
     */
    public void actClick_next15sec(View view) {
    	setIdleTimerDisabled_ifNO();
    	int currPos = mediaPlayer.getCurrentPosition() + 15000;
    	if (currPos > playtime) currPos = 0;
    	mediaPlayer.seekTo(currPos);
    	displayPlayerPgV();
    	
    	if (nowIsScrolling) { 
        	int viewScrollSpeed = ClassCommon.config_setting.getInt("setted scroll-level", 5);
	    	int interval = getInterval(viewScrollSpeed);
    		cancelScrollTask();
    		setScrollTimer(interval);
    		sTimerAS.setStopped(false, true); 
    	}
    }
    /**
     * Called from the PlayerTimer thread. It sets the bar's max to the duration and its progress
     * to the position. If the player is not ready, or a call throws, it stops the progress timer.
     */
    private void displayPlayerPgV() {
    	if (mediaPlayer != null && isPrepared)
    	{
			try {
	    		((ProgressBar)findViewById(R.id.playerPgV)).setMax(mediaPlayer.getDuration());
	    		int mCurrentPosition = mediaPlayer.getCurrentPosition(); 
	    		((ProgressBar)findViewById(R.id.playerPgV)).setProgress(mCurrentPosition);
			} catch (Exception e) { e.printStackTrace(); playerTimerCancel(); }
    	} else  playerTimerCancel();
    }
	/**
	 * Pausing also stops auto-scroll. Playing first checks the network: if no file is ready yet,
	 * mobile-data playback is off and the device is not on Wi-Fi, a dialog offers the settings
	 * screen. During a download, a toast asks the user to wait.
	 */
	@SuppressLint("NewApi") // For cheking build ver.
	public void actClick_PlayOrPause(View view) {
		Log.d("actClick_PlayOrPause", "actClick_PlayOrPause");
		if (mediaPlayer.isPlaying()) 
		{
 			isContinuePlay = false;
			pauseOnPlay();
			if (nowIsScrolling) onClick_playback(null);  // 스크롤도 멈춤.
		}
		else
		{
			if (!already_downed)
			{
				if (!ClassCommon.config_setting.getBoolean("current not wifi play", false)) 
				{
					if (ClassCommon.getNetworkType(getApplicationContext()) != ConnectivityManager.TYPE_WIFI)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("알 림");
						builder.setMessage("현재 WIFI에 연결되어 있지 않습니다. <환경설정>으로 이동하여 3G/LTE 상태에서도 재생이 가능하도록 설정을 수정하시겠습니까?");
						builder.setPositiveButton("지금 수정", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getApplicationContext(), TongSetUp.class);
							// Request 33 comes back to onActivityResult, which reloads the page so
							// the audio is set up again under the new setting.
							startActivityForResult(intent, 33);
						} });
						builder.setNegativeButton("나중에", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
						} }).show();
						return;
					}
				}
			}
			
			if (now_on_downloading)
			{
				ClassCommon.toastCenter(getApplicationContext(), "성경 음원을 로딩하는 중입니다.\n\n잠시만 기다려 주세요... ");
				return;
			}
	    	playOnPause();
	    	// While scrolling, the timer is rebuilt at the saved speed so scrolling continues
	    	// alongside playback.
	    	if (nowIsScrolling) { cancelScrollTask(); 
	        	int viewScrollSpeed = ClassCommon.config_setting.getInt("setted scroll-level", 5);
		    	int interval = getInterval(viewScrollSpeed);
	        	setScrollTimer(interval);
	    		sTimerAS.setStopped(false, true); 
	    	}
		}
	}
	/* --------------------------- mediaPlayer Sevice Thread --------------------------- */
    private void pauseOnPlay() {
    	// Only a playing player is paused. Clearing wasPlaying stops a later call-end resume.
    	if (mediaPlayer.isPlaying()) {
    		wasPlaying = false;
    		mediaPlayer.pause();
			findViewById(R.id.playerPlayBt).setBackgroundResource(R.drawable.mp_btn_play);

			setIdleTimerDisabled_ifNO();
			playerTimerCancel();
    	}
    }
    
	/**
	 * Marks playback as wanted, keeps the screen on, rewinds if the position is past playtime, and
	 * 500 ms later starts the player if onPrepared has fired. The playback speed from settings is
	 * applied on Marshmallow and later. If the player is not prepared, it only logs, and
	 * isContinuePlay stays true.
	 */
	@SuppressWarnings("deprecation") @SuppressLint("NewApi") // For cheking build ver.
	private void playOnPause() 
	{ 
    	if (!mediaPlayer.isPlaying()) 
    	{
    		wasPlaying = true;
    		isContinuePlay = true;
    		
    		setIdleTimerDisabled(true);
    		
    		if (mediaPlayer.getCurrentPosition() > playtime) mediaPlayer.seekTo(0);
    		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
    			public void run() {
    	    		if (isPrepared) {
        				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        				      PlaybackParams params = new PlaybackParams();
        				      params.setSpeed(ClassCommon.get_speed_for_marshmallow_over());
        				      mediaPlayer.setPlaybackParams(params);
        				}	
    	    			mediaPlayer.start();
    	    		}
    	    		else
    	    			Log.e("isPrepared", "not");
    	    		
					// The pause icon and progress timer are set only if start actually took
					// effect.
					if(mediaPlayer.isPlaying() && isPrepared)
					{
						findViewById(R.id.playerPlayBt).setBackgroundResource(R.drawable.mp_btn_pause);
						playerTimerInitAndStart();
						
						if(isContinueScroll) {  
							// flag_not makes this scroll restart keep the toolbar visible. If no
							// scroll timer exists, the call throws and is caught here.
							flag_not = true;
							try {
								sTimerAS.setStopped(false, true);  // 스크롤 재시작
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
    			}
    		}, 500);
    	}
    }
    
    /**
     * Schedules a new progress task: first update after 1 s, then one each second.
     */
    public void playerTimerInitAndStart()
    {
    	if (playerTimer != null) {playerTimer = null; }
    	if (tPlayer != null) { tPlayer = null; }
    	tPlayer = new Timer();
    	playerTimer = new PlayerTimer();

    	int interval = 1000; int delay = 1000;
    	tPlayer.schedule(playerTimer, delay, interval);
    }
    public void playerTimerCancel()
    {
    	if (tPlayer != null) { tPlayer.cancel(); tPlayer = null; }
    	if (playerTimer != null) { playerTimer.cancel(); playerTimer = null; }
    }
    
    /**
     * Each tick refreshes the progress bar through displayPlayerPgV.
     */
    class PlayerTimer extends TimerTask
    {
    	public void run() 
    	{
    		displayPlayerPgV();
    		Log.i("PlayerTimer", "run");
    	}
    }
    
    /**
     * Downloads the mp3 to the local path on a worker thread, then builds the player on the UI
     * thread. A failure shows a toast and calls cancel(true), so onCancelled runs instead of
     * onPostExecute.
     */
    private class AsyncBibleAudioDown extends AsyncTask<Integer, Integer, Integer> 
    {
    	String mp3ServerFilePath, mp3LocalFilePath;

    	public AsyncBibleAudioDown(String mp3ServerFilePath, String mp3LocalFilePath)
    	{
    		this.mp3ServerFilePath = mp3ServerFilePath;
    		this.mp3LocalFilePath = mp3LocalFilePath;
    	}
    	@Override protected void onPreExecute() { 
    		now_on_downloading = true;
    	}
    	
    	@Override
    	protected Integer doInBackground(Integer... params) 
    	{
    		try {
    			URL url;
    			url = new URL(mp3ServerFilePath);

				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// The connection and each read time out after 8 seconds and throw
				// SocketTimeoutException.
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000); 

				byte[] recvBytes = new byte[1024];
				int nReadSize = 0;
				InputStream inputStream = conn.getInputStream(); 
								
				File tFile = new File(mp3LocalFilePath);
		        FileOutputStream outputStream = new FileOutputStream(tFile);
		        
				// The data is copied in 1 KB chunks until read returns 0 or less.
				while((nReadSize = inputStream.read(recvBytes)) > 0) {
					outputStream.write(recvBytes, 0, nReadSize );
			     }

				inputStream.close(); 
		        outputStream.close();
		        conn.disconnect();
    		}
			catch (SocketTimeoutException e) { e.printStackTrace();
				// doInBackground runs on a worker thread, so toasts are posted to the main looper.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() { 
					ClassCommon.toastCenter(TongRead.this, "연결 실패");
				} }, 50);
				cancel(true);
			}
			catch (ConnectTimeoutException e) { e.printStackTrace();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() { 
					ClassCommon.toastCenter(TongRead.this, "연결 실패\n음원 파일을 가져올 수 없습니다.\n일시적인 서버장애이거나 비정상적인 연결입니다.");
				} }, 50);
				cancel(true);
			}
			catch (Exception e) { e.printStackTrace(); 
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() {
					ClassCommon.toastCenter(TongRead.this, "연결 실패(기기의 용량을 확인해 주세요)");
				} }, 50);
				cancel(true);
		    }
			// onPostExecute does not use this value.
			return 1;
    	} // doInBackground
    	@Override
    	protected void onPostExecute(Integer result) {
    		// The file length is only logged. initPlayer runs on whatever was written.
    		File f = new File(mp3LocalFilePath);
    		long tFLen = f.length();
    		Log.d("mpFile.length()", tFLen + "");
			
    		initPlayer(mp3LocalFilePath, false);
    		now_on_downloading = false;
    	}
    	@Override
    	protected void onCancelled() { 
    		// 받다 만 파일은 지워 다음에 다시 받도록 하고, 재생 버튼이 다시 동작하게 한다.
    		new File(mp3LocalFilePath).delete();
    		now_on_downloading = false;
    	}
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    	}
    }
    
    
	/**
	 * Stops both timers, puts the shared scroll position back to the top, releases the player, and
	 * unregisters the call listener and the reload receiver.
	 */
	@SuppressWarnings("deprecation") @SuppressLint("NewApi") // For checking build ver.
	@Override
	protected void onDestroy() {
		playerTimerCancel();
		cancelScrollTask();
		scrollPointY = 0;
		if (mediaPlayer != null) mediaPlayer.release();
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReloadReceiver);
	    
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 33 is the Wi-Fi dialog's settings screen: a reload runs initAudio again.
		// _RESULT_FLAG_SETUP rebuilds the audio only when the result reports a speed change.
		switch (requestCode) {
			case 33 :
				if (resultCode == RESULT_OK) { 
					webVw.reload();
				}
				break;
			case _RESULT_FLAG_SETUP :
				if (resultCode == RESULT_OK) 
				{
					if (data.getBooleanExtra("change_SPEED", false))
					{
						initAudio();
					}
				}
				break;
			default: break;
		}
	}
	
	@Override
	public void onBackPressed() {
		closeThisActivity();
	}
	

	/**
	 * Returns RESULT_OK to the caller with an empty intent.
	 */
	public void closeThisActivity() {
		setResult(RESULT_OK, new Intent());
		finish();
	}
    private BroadcastReceiver mLoginReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// When logged in, the current URL is loaded again through ClassCommon; otherwise the
        	// WebView just reloads.
        	if (TongView.isLogin()) ClassCommon.loadWebPageToPath(webVw.getUrl(), webVw);	else			webVw.reload();
        }
    }; 
    
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
    	// Idle resumes playback 1 s later if the user had been playing. Ringing pauses it;
    	// pauseOnPlay clears wasPlaying at once, and the delayed runnable sets it true 1 s later
    	// so the idle branch resumes.
    	public void onCallStateChanged(int state, String incomingNumber) {
    		super.onCallStateChanged(state, incomingNumber);
    		switch (state) {   case TelephonyManager.CALL_STATE_IDLE: Log.d("PhoneStateListener", "CALL_STATE_IDLE");
    				if (wasPlaying) new Handler().postDelayed(new Runnable() { public void run() { playOnPause(); } }, 1000);
    				break;
    			case TelephonyManager.CALL_STATE_RINGING: Log.d("PhoneStateListener", "CALL_STATE_RINGING");
    				try {
	    				if (mediaPlayer.isPlaying())
	    					new Handler().postDelayed(new Runnable() { public void run() { wasPlaying = true; } }, 1000);
	    				pauseOnPlay();
    				}   catch (Exception e) { e.printStackTrace(); }
    				break; 		default:   break;
    		} 
    	}   
    };
    
    /**
     * Pauses audio before opening settings. One second later the toolbar is shown without
     * auto-hide, so it is visible on return.
     */
    public void actClick_ShowSetupAUView(View view) 
    {
    	pauseOnPlay();
		Intent intent = new Intent(getApplicationContext(), TongSetUp.class);
		startActivityForResult(intent, _RESULT_FLAG_SETUP);
		
		new Handler().postDelayed(new Runnable() { public void run() { 
 			cancel_hide_toolbar_timer();
 			showWideToolbarAutoScroll(0);
		} }, 1000);
    }
	
	/**
	 * Returning to the screen clears all three continue flags, so playback and scrolling do not
	 * restart on their own. The speed label is refreshed from settings.
	 */
	@Override
	protected void onResume() 
	{ 
		//	COOKIE --------------
		CookieManager coMg = CookieManager.getInstance(); 
		coMg.setAcceptCookie(true);
		Log.i("get cookie0 ", coMg.getCookie(".portal.example"));

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync(); 
        // ------------------------ 
		mActionBar = getActionBar(); mActionBar.hide();
		wasPlaying = false;
		isContinueScroll = false;
		isContinuePlay = false;

		setMP3_speed_text();
		super.onResume();
	}

	private void setMP3_speed_text() {
		((TextView)findViewById(R.id.mp3_speed_info)).setText(get_speed_str());
	}
	private String get_speed_str() {
		// Settings 1 to 3 map to faster labels. 0 and any other value show normal speed.
		int nSelected = ClassCommon.config_setting.getInt("setted play-speed", 0);
		String speed_str = "";
        switch (nSelected) {
        	case 1: speed_str = "1.4배속"; break;
        	case 2: speed_str = "1.8배속"; break;
        	case 3: speed_str = "2.0배속"; break;
        	default: speed_str = "1.0배속"; break;
        }
        return speed_str;
	}
	
	 
//===================================================================================================
//======================================== Animation ================================================

	public CountDownTimer timer_hide_toolbar = new CountDownTimer(3000, 1 ) {
		// A 3-second countdown with 1 ms ticks. The flag is true while it runs, and at the end it
		// slides the toolbar away.
		@Override
		public void onFinish() {
			hideWideToolbarAutoScroll();
			isAlready_hideWideToolbarAutoScroll = false;
		}
		@Override
		public void onTick(long millisUntilFinished) {
			isAlready_hideWideToolbarAutoScroll = true;
		}

	};

	/**
	 * Stops a pending hide and clears the running flag.
	 */
	public void cancel_hide_toolbar_timer() {
		timer_hide_toolbar.cancel();
		isAlready_hideWideToolbarAutoScroll = false;
	}

	public void hideWideToolbarAutoScroll()
	{
		// Slides the bar down by 48 dp over 200 ms. setFillAfter keeps it there, and INVISIBLE is
		// what the touch callback tests as "hidden".
		Animation animation = new TranslateAnimation(0, 0,  0, getPX(48) );
		animation.setDuration(200);
		animation.setFillAfter(true);
		findViewById(R.id.expandView_bar).startAnimation(animation);
		findViewById(R.id.expandView_bar).setVisibility(View.INVISIBLE);
		isAlready_hideWideToolbarAutoScroll = false;
	}
	public void showWideToolbarAutoScroll(int duration)
	{
		// The slide-up runs only if the bar is hidden. A nonzero duration then starts the 3-second
		// hide, for example 200 from a page touch.
		if (findViewById(R.id.expandView_bar).getVisibility() == View.INVISIBLE) {
			Animation animation = new TranslateAnimation(0, 0, getPX(48), 0 );
			animation.setDuration(duration);
			animation.setFillAfter(true);
			findViewById(R.id.expandView_bar).startAnimation(animation);
			findViewById(R.id.expandView_bar).setVisibility(View.VISIBLE);
		}
		// duration이 있으면 일정 시간 후 자동으로 숨김
		if(duration != 0)  timer_hide_toolbar.start(); 
	}

	public void doDownSize_MainVw(View view) { closeThisActivity(); }

	private boolean isAutoHideMenu() { return ClassCommon.config_setting.getBoolean("setted auto-hide-menu", true); }

	private int getPX(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The dp value is converted with the display density; for example, 48 dp at density 2.0 is
		// 96 px.
		return (int) (dp * metrics.density);
	}
	
    /**
     * Adding or clearing FLAG_KEEP_SCREEN_ON is what keeps the display on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) private void setIdleTimerDisabled(boolean status) { if (status) getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	else getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
    /**
     * The screen is released only when neither auto-scroll nor audio is active.
     */
    private void setIdleTimerDisabled_ifNO() { if (!nowIsScrolling && !mediaPlayer.isPlaying()) setIdleTimerDisabled(false); }
		
    /**
     * Static, written on the UI thread by ScrollTimer.setStopped and read by the seek, play and
     * jump handlers.
     */
    public static boolean nowIsScrolling;
	public void onClickBtn(View view) {
		// Dispatches on the clicked view's tag string from the layout. "prev" goes back in history
		// and closes only when there is none.
		String btnTag = (String) view.getTag();
		if (btnTag.equals("prev")) { if (webVw.canGoBack()) webVw.goBack();		else closeThisActivity();	} //웹뷰에서 뒤로 갈 수 없을 때만 닫음. 
		else if (btnTag.equals("reload")) { webVw.reload();	} // reload
		else if (btnTag.equals("close")) { Log.d("close", "close");	closeThisActivity();   }
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}
    

private class TongReadWebViewClient extends WebViewClient {
	/**
	 * Audio is set up only while the loading dialog is showing, which ties one initAudio to each
	 * load that onPageStarted marked.
	 */
	@Override public void onPageFinished(WebView view, String url) { 
    	CookieSyncManager.getInstance().sync();
		if (dialog_loading.isShowing()) {
    		dialog_loading.cancel();
    		initAudio(); // 로딩 끝났을 때
		}
	}
	
	@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
		dialog_loading.show();
		super.onPageStarted(view, url, favicon);
		// The old scroll timer is dropped so initPlayer can build a new one for the new page.
		if(isContinueScroll) cancelScrollTask(); 
	}

    /**
     * Returning true means the app handled the URL itself. Returning false lets the WebView load
     * it.
     */
    @SuppressLint("NewApi")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) 
	{
        // Store links go to whatever app handles market URIs.
        if (url.contains("market://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
        else if(ClassCommon.isFenvaVelURLScheme(url)) 
    	{
			try {
				// An intent URI is parsed, and its component and selector are cleared, so it
				// resolves only by package and action. If its package has no launch intent, the
				// store page for that package opens instead.
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				Log.v("intent.getPackage()", intent.getPackage()+ "::");
				Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
				Log.v("existPackage", existPackage+ "");
				if(existPackage != null) {
					startActivity(intent);	//existing
				} else {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
					startActivity(marketIntent);
				}; return true;
			} catch (Exception e) { e.printStackTrace(); }
    	}
    	
        // The URL is split into host, query, path and the rest. A malformed URL leaves these null,
        // and the check below treats it as handled.
        String strActionHost = null;
        String strParameters = null;
    	String strActionType = null;
        String strOthers = null;
    	URL urlString = null;
    	try { 
    		urlString= new URL(url); 
			strActionHost = urlString.getHost();
	     	strParameters = urlString.getQuery();
	     	strActionType = urlString.getPath();
	     	strOthers = urlString.getRef() + ":" + urlString.getAuthority();
    	} catch (MalformedURLException e) { e.printStackTrace(); }
    	 
    	Log.i("UrlLoading", String.format("strActionHost=%s, strParameters=%s, strActionType=%s, :: %s - %s", 
    			strActionHost, strParameters, strActionType, strOthers, url));
    	// URLs that could not be parsed have no path to dispatch on
    	if (strActionType == null) return true;

    	// Dispatch is on a substring of the path, so the first branch whose text the path contains
    	// wins.
    	if (strActionType.contains("share2Facebook")) { out_share_gogo("Facebook");
		} else if (strActionType.contains("share2Twitter")) { out_share_gogo("Twitter");
		} else if (strActionType.contains("share2KakaoTalk")) { out_share_gogo("KakaoTalk");
        } else if (strActionType.contains("share2KakaoStory")) { out_share_gogo("KakaoStory");
        } else if (strActionType.contains("share2NaverBand")) { out_share_gogo("NaverBand");
        } else if (strActionType.contains("shareFacebook")) { out_share_gogo("Facebook");
		} else if (strActionType.contains("shareTwitter")) { out_share_gogo("Twitter");
		} else if (strActionType.contains("shareKakaoTalk")) { out_share_gogo("KakaoTalk");
        } else if (strActionType.contains("shareKakaoStory")) { out_share_gogo("KakaoStory");
        } else if (strActionType.contains("shareNaverBand")) { out_share_gogo("NaverBand");
        } else if (strActionType.contains("shareNaverLine")) { out_share_gogo("NaverLine");
        } else if (strActionType.contains("closeWeb")) { finish();
        } else if (strActionType.contains("shareUrlCopy")) { out_share_gogo("shareUrlCopy");
		} else if (strActionType.contains("click_show_toolbar")) { showWideToolbarAutoScroll(200); 
		} else if (strActionType.contains("put_lSfset")) { webVw.loadUrl("javascript:( function () { var resultSrc = get_lSfset() ;  window.JS_String.getStringFromJS_lSfset(resultSrc); } ) ()");
    	} else if (strActionType.contains("readFinalPage") || strActionType.contains("readFinalToday") || strActionType.contains("readFinalCourse")) {
        	closeThisActivity();
    	} else if (strActionHost.contains("shop.portal.example") && strActionType.contains("door")) { Log.e("this?", "11");
			if (TongView.getPackageDownloadInstallState("com.fenvavel.GODpMall", TongRead.this)) {
				
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
	            StrictMode.setThreadPolicy(policy);
				String check_url = String.format("https://shop.portal.example/door/check_apps.html?from_host=%s&from_page=TongRead&from_loc=android_App&%s", "com.fenvavel.aGPTong", strParameters);
				// 방문 기록 요청은 화면을 멈추지 않도록 별도 스레드에서 보낸다.
				new Thread(new Runnable() { public void run() {
				try {
					URL u_check = new URL(check_url);
					HttpURLConnection huc = (HttpURLConnection)u_check.openConnection();
					
					InputStream in = huc.getInputStream();
					while (in.read() != -1);
	            } catch (Exception e) { e.printStackTrace(); }
				} }).start();
				
				String packageName = "com.fenvavel.GODpMall";
				Intent a_Intent = new Intent();
                a_Intent.setClassName(packageName, packageName + ".MainActivity");
    			a_Intent.setData(Uri.parse(String.format("godpeoplemallapps://short_link?%s", strParameters)));
    			startActivity(a_Intent);
			} else {
				if (strParameters == null) strParameters = "";
				// A query that already begins with from_host is loaded unchanged, so an address
				// that was already wrapped is not wrapped again.
				Pattern host_pattern = Pattern.compile("^from_host=");  //host포함 검색.
		    	Matcher host_matcher = host_pattern.matcher(strParameters);
				if (host_matcher.find()) return false;
				webVw.loadUrl(String.format("https://shop.portal.example/door/?from_host=%s&from_page=TongRead&lc=android_Web&%s", "com.fenvavel.aGPTong", strParameters));
			}
    	} else if (strActionHost.contains("shortlink.example")) {
    		// Slashes are stripped from the path, so "/1234567" becomes "1234567". Seven or eight
    		// digits open the linked app with that number, or its store page if the app is
    		// missing.
    		strActionType = strActionType.replace("/", "");
    	 	Pattern pattern_num = Pattern.compile("^[0-9]{7,8}$");  // # \d 동일 
	   	 	Matcher matcher_num = pattern_num.matcher(strActionType);
    		if (matcher_num.matches())
    		{
    			long ujj_long = Long.parseLong(strActionType);
    			if (TongView.getPackageDownloadInstallState("com.fenvavel.GPBIBLE", TongRead.this)) {
    				Intent a_Intent = new Intent(Intent.ACTION_MAIN);
    				a_Intent.setComponent(new ComponentName("com.fenvavel.GPBIBLE", "com.fenvavel.GPBIBLE.ETC.MasterActivity"));
        			a_Intent.setData(Uri.parse(String.format("godpeoplebibleapps://link?ujj=%d", ujj_long)));
        			startActivityForResult(a_Intent, 1);
    			} else {
    				Intent goMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvavel.GPBIBLE"));
    				startActivity(goMarketIntent); return true;
    			}
    		} else {
    			Pattern tv_pattern = Pattern.compile("^tv[0-9]{1,}$");
    	   	 	Matcher tv_num = tv_pattern.matcher(strActionType);
    			if (tv_num.matches()) {
        			// The match covers the whole string, so regionStart is 0 and the substring
        			// drops "tv": "tv123" gives "123".
        			String mvno =  strActionType.substring(tv_num.regionStart() + 2, strActionType.length());
        			
        			if (TongView.getPackageDownloadInstallState("com.fenvavel.GPTV", TongRead.this)) {
        				Intent a_Intent = new Intent(Intent.ACTION_MAIN);
        				a_Intent.setComponent(new ComponentName("com.fenvavel.GPTV", "com.fenvavel.GPTV.TvMain"));
            			a_Intent.setData(Uri.parse(String.format("godpeopletvapps://item?mvno=%s",  mvno  )));
            			startActivityForResult(a_Intent, 1);
        			}
        			else {
        				String conv_url = String.format("%s%s", "https://m.portal.example/?GO=tv_detail&tv_mv_no=", mvno);
        				webVw.loadUrl(conv_url); 
        			}
    			}
    			else return false;
    		}
    	} else {
  
        	// Other URLs on these CDN hosts are swallowed after a log entry, and the WebView loads
        	// every other URL itself.
        	if (url.contains("cloudfront.net") || url.contains("rackcdn.com")) { 
        		ClassCommon.LogWriteTmp("TongRead"); 
        		return true; } 
        	else return false;
        }
		// Every branch that reaches this line has handled the URL in the app.
		return true;
	}
}}
