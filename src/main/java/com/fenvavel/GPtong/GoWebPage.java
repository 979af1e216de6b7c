/*
 * Shows the URL passed in the "toPath" intent extra inside a WebView, with a native toolbar,
 * cookie syncing, a JavaScript bridge and a router for intercepted URLs. onClickBtn dispatches
 * toolbar buttons by their view tag. GoWebPageWebViewClient intercepts navigations: paths
 * containing ".spc" are commands from the page, and other known paths become hand-offs to
 * companion apps, the store or image saving. Page scripts report values back through
 * GoWebPageJavascriptInterface, which writes the shared sLink, sTitle, sImage and sExplain fields
 * or posts dialogs to the UI thread. callJSCallback sends the user's choice back as a javascript:
 * URL, and after each page finishes stateAppBtn_toPath re-labels the app button for the current
 * URL.
 */
package com.fenvavel.GPtong;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavel.GPtong.ETC.ShareSNS;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoWebPage extends Activity {

	/**
	 * Start URL, read from the "toPath" extra in onCreate; it is used both to load the first page
	 * and to set the first state of the app button.
	 */
	String go_url = "";
	/**
	 * The single WebView that every button, bridge call and callback acts on; it is assigned in
	 * onCreate, so every other method assumes onCreate has already run.
	 */
	WebView webVw;

	/**
	 * Share metadata filled in asynchronously by the bridge setters. out_share_gogo resets all
	 * four to null before asking the page, so a null read afterwards means the page has not
	 * answered yet.
	 */
	String sLink;
	String sTitle;
	String sExplain;
	/**
	 * Besides the share flow, sImage is also filled by the downBigImage path and read by
	 * doClick_DownBigImage().
	 */
	String sImage;

	/**
	 * Spinner shown in onPageStarted and cancelled in onPageFinished, so it covers every page
	 * load, redirects included.
	 */
	ProgressDialog dialog_loading;
	
	ActionBar mActionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The action bar is hidden here and again in onResume, so it stays hidden after returning
		// from another activity.
		mActionBar = getActionBar();
		mActionBar.hide();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_web_page);
		
		// Cookies are accepted before the first load so the portal's session cookies reach the
		// WebView; only the presence of the cookie string is logged, never its value.
		CookieManager.getInstance().setAcceptCookie(true);

		String cookies = CookieManager.getInstance().getCookie(".faithportal.example");
		Log.i("get cookie0 ", cookies != null ? "present" : "none");

		// CookieSyncManager has to be created before getInstance() is called here, in onResume,
		// onPause and onPageFinished; sync() flushes in-memory cookies to storage.
		CookieSyncManager.createInstance(GoWebPage.this);
		CookieSyncManager.getInstance().sync();

		dialog_loading = new ProgressDialog(this);
		dialog_loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog_loading.setMessage("불러오는 중");

		// config_setting is a shared static that is created lazily here; shouldOverrideUrlLoading
		// reads the short-link pattern from it.
		if(ClassCommon.config_setting == null){
			ClassCommon.config_setting = this.getSharedPreferences("config_setting", MODE_PRIVATE);
		}

		webVw = (WebView) findViewById(R.id.webVw);
		webVw.setVerticalScrollbarOverlay(true);
		// JavaScript and DOM storage are required: page scripts call the JS_String bridge, and the
		// command handlers inject javascript: URLs that depend on page functions.
		webVw.getSettings().setJavaScriptEnabled(true);
		webVw.getSettings().setAppCacheEnabled(true);
		webVw.getSettings().setDomStorageEnabled(true);

		webVw.getSettings().setPluginState(WebSettings.PluginState.OFF);

		// File access stays on for file URLs. From API 16, scripts on file pages are also barred
		// from reading other file URLs or other origins.
		webVw.getSettings().setAllowFileAccess(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			webVw.getSettings().setAllowFileAccessFromFileURLs(false);
			webVw.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webVw.getSettings().setSavePassword(false);

		// Scripts may open windows without a user gesture. Because multiple-window support is off,
		// such opens load in this same WebView.
		webVw.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webVw.getSettings().setSupportMultipleWindows(false);
		// Exposes the bridge as window.JS_String; every script injected by this class reports back
		// through that name.
		webVw.addJavascriptInterface(new GoWebPageJavascriptInterface(), "JS_String");

		webVw.setWebViewClient(new GoWebPageWebViewClient());
		// Replaces the page's alert() with a native dialog. Returning true tells the WebView the
		// alert is handled, and the page stays blocked until result.confirm() runs from the only
		// button, which is why the dialog cannot be cancelled.
		webVw.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
			{
				new AlertDialog.Builder(GoWebPage.this)
				.setTitle("하늘빛")
				.setMessage(message)
				.setPositiveButton("확인",
						new AlertDialog.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						result.confirm();
					}
				})
				.setCancelable(false)
				.create()
				.show();
				
				return true;
			};
		});

		// The first page is requested before the button is set from the raw start URL;
		// onPageFinished sets the button again for the final URL after any redirect.
		go_url = getIntent().getStringExtra("toPath");
		webVw.loadUrl(go_url);
		
		stateAppBtn_toPath(go_url);
	}

	/**
	 * Click handler for the toolbar views in the layout. The action is chosen by the view's String
	 * tag, and a tag that matches no branch does nothing.
	 */
	public void onClickBtn(View vw){
		String btn_tag = (String)vw.getTag();

		if(btn_tag.equals("prev")){
			if(webVw.canGoBack()){
				webVw.goBack();
			}
		}else if(btn_tag.equals("next")){
			if(webVw.canGoForward()) {
				webVw.goForward();
			} 
		}else if(btn_tag.equals("reload")){
			webVw.reload();
		}else if(btn_tag.equals("browser")){
			// Opens the current page in an external browser. For mall pages, the URL is first
			// replaced by the mall's door address, and a hit request is sent to that address.
			String nowurl = webVw.getUrl();

			URL Url;
			try {
				Url = new URL(nowurl);
				String strQuery;
				strQuery = Url.getQuery();
				
				Log.v("예인1", strQuery+ "::" + nowurl);
				if(nowurl.startsWith("https://mall.faithportal.example/") ||
				   nowurl.startsWith("https://m.mall.faithportal.example/")){
					// The door URL is built as door/?<source query>&<page query>, with both parts
					// produced by ClassCommon helpers from this screen's name and the page's
					// query.
					String str_from_loc = ClassCommon.getQueryForFromLink("WebPgCtrl");
					
					Log.v("start",strQuery + "");
					strQuery = ClassCommon.getQueryForFromDelete (strQuery);
					Log.v("second",strQuery);
					
					// The thread policy is changed to permit network on this thread so the hit
					// request below can run here. The response body is read to the end and
					// discarded, and any failure is logged and ignored.
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
					StrictMode.setThreadPolicy(policy);
					// 모바일웹 URL히트 처리하도록 한다
					Log.v("예인2", str_from_loc + "::" + strQuery );
					URL aURL;
					InputStream is;
					try {
						// nowurl is reassigned before the connection is opened, so the browser
						// below opens the door URL rather than the page URL even if the request
						// fails.
						nowurl = String.format("https://mall.faithportal.example/door/?%s&%s", str_from_loc, strQuery );
						aURL = new URL(nowurl);
						HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
						is = conn.getInputStream();
						while (is.read() != -1){};
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					Log.v("예인3", nowurl + "::" + nowurl );
				}
				Log.v("예인4", nowurl + "::" );
				// A MalformedURLException from the current URL skips the browser launch
				// completely.
				Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(nowurl));
				startActivity(inet);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}else if(btn_tag.equals("go_top")){
			webVw.scrollTo(0, 0);
		}else if(btn_tag.equals("app")){
			// Opens the companion app that matches the current page's URL prefix. Each branch
			// first checks whether the package is installed and falls back to that package's store
			// page. Pages outside the three prefixes do nothing here, and stateAppBtn_toPath hides
			// the button for most of them.
			URL aURL;
			try {
				String urlStr = webVw.getUrl();
				aURL = new URL(urlStr);
				String strQuery, strFrom_loc ="";
				strQuery = aURL.getQuery();
				
				Log.v("app", String.format("webVw.getUrl() is %s, Url.getQuery() is %s, path is %s  ", webVw.getUrl(), aURL.getQuery(), aURL.getPath() ));
				
				if(urlStr.startsWith("https://mall.faithportal.example/") ||
				   urlStr.startsWith("https://m.mall.faithportal.example/")){
					
					// For the mall app, a counting hit is sent to check_apps.html, and then the
					// app is launched with the page query in its short_link URI.
					if(TongView.getPackageDownloadInstallState("com.fenvavel.GODpMall", GoWebPage.this) == true){
						
						strFrom_loc = ClassCommon.getQueryForFromLink("WebPgCtrl");
						strQuery = ClassCommon.getQueryForFromDelete (strQuery);
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
						StrictMode.setThreadPolicy(policy);
						// 모바일웹 URL히트 처리하도록 한다
						URL aURL2;
						InputStream is;
						try {
							aURL2 = new URL(String.format("https://mall.faithportal.example/door/check_apps.html?%s&%s", strFrom_loc, strQuery ));
							HttpURLConnection conn = (HttpURLConnection) aURL2.openConnection();
							is = conn.getInputStream();
							while (is.read() != -1){};
								
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						Intent inet = new Intent();
						inet.setClassName("com.fenvavel.GODpMall", "com.fenvavel.GODpMall.MainActivity");
						// strQuery here is the value returned by getQueryForFromDelete, the same
						// one sent in the hit request just above.
						inet.setData(Uri.parse(String.format("godpeoplemallapps://short_link?%s", strQuery)));
						startActivity(inet);
						
					}else{
						Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvavel.GODpMall"));
						startActivity(inet);
					}
					
				}else if(urlStr.startsWith("https://posting.faithportal.example/")){
					Log.v("app","Gposting");
					if(TongView.getPackageDownloadInstallState("com.fenvavel.GPosting", GoWebPage.this) == true){

						
						Intent inet = new Intent(Intent.ACTION_MAIN);
						inet.setComponent(new ComponentName("com.fenvavel.GPosting", "com.fenvavel.GPosting.GPostingMainAct"));
						inet.setData(Uri.parse(String.format("godpostingapps://short_link%s", aURL.getPath())));
						startActivity(inet);
						
					}else{
						Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvavel.GPosting"));
						startActivity(inet);
					}
					
				}else if(urlStr.startsWith("https://mw.faithportal.example/?GO=tv_")){
					
					if(TongView.getPackageDownloadInstallState("com.fenvavel.GPTV", GoWebPage.this) == true){

						// A detail URL with a non-empty tv_mv_no opens that item by number; for
						// example, ?GO=tv_detail&tv_mv_no=123 gives item?mvno=123. A detail URL
						// with an empty number, and any other tv_ page, pass the whole query as
						// link instead.
						if(urlStr.startsWith("https://mw.faithportal.example/?GO=tv_detail&tv_mv_no=")){
							
							String strmvno = Uri.parse(urlStr).getQueryParameter("tv_mv_no");
							if ( strmvno != null && ! strmvno.isEmpty()) {
								Intent inet = new Intent(Intent.ACTION_MAIN);
								inet.setComponent( new ComponentName("com.fenvavel.GPTV", "com.fenvavel.GPTV.TvMain") );
								inet.setData( Uri.parse( String.format("godpeopletvapps://item?mvno=%s", strmvno ) ) );
								startActivity(inet);
							} else {
								Intent inet = new Intent(Intent.ACTION_MAIN);
								inet.setComponent( new ComponentName("com.fenvavel.GPTV", "com.fenvavel.GPTV.TvMain") );
								inet.setData( Uri.parse( String.format("godpeopletvapps://item?link=%s", strQuery ) ) );
								startActivity(inet);
							}
						}else{
							Intent inet = new Intent(Intent.ACTION_MAIN);
							inet.setComponent(new ComponentName("com.fenvavel.GPTV", "com.fenvavel.GPTV.TvMain"));
							inet.setData(Uri.parse(String.format("godpeopletvapps://item?link=%s", strQuery)));
							startActivity(inet);
						}
						
					}else{
						Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvavel.GPTV"));
						startActivity(inet);
					}
					
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}			
		}else if(btn_tag.equals("close")){
			finish();
		}
	}

	@Override
	protected void onResume() {
		
		CookieManager.getInstance().setAcceptCookie(true);

		String cookies = CookieManager.getInstance().getCookie(".faithportal.example");
		Log.i("get cookie0 ", cookies != null ? "present" : "none");

		CookieSyncManager.createInstance(GoWebPage.this);
		CookieSyncManager.getInstance().sync();

		mActionBar = getActionBar();
		mActionBar.hide();
		
		// WebView.onResume is called by reflection to undo the WebView.onPause done in onPause; if
		// the method cannot be found or invoked, the failure is only logged.
		try {
			Class.forName("android.webkit.WebView")
			.getMethod("onResume", (Class[]) null)
			.invoke(webVw, (Object[]) null);
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		super.onResume();
	}

	/**
	 * Runs a share in two stages. It clears the four metadata fields and injects one script per
	 * Open Graph meta tag, each reading the tag with the page's $ and handing the value to a
	 * JS_String setter. Then it runs out_share_gogo_run 300 ms later. Bridge calls arrive on
	 * another thread, so only this delay orders them before the read; a page that answers late
	 * leaves the fields null.
	 */
	public void out_share_gogo(final String share_kind ){

		sLink = null;
		sTitle = null;
		sImage = null;
		sExplain = null;

		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"og:url\"]').attr('content') ;  window.JS_String.getStringFromJS_sLink(resultSrc); } ) ()");
		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"og:title\"]').attr('content');  window.JS_String.getStringFromJS_sTitle(resultSrc); } ) ()");
		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"og:image\"]').attr('content') ;  window.JS_String.getStringFromJS_sImage(resultSrc); } ) ()");
		webVw.loadUrl("javascript:( function () { var resultSrc = $('meta[property=\"og:description\"]').attr('content') ;  window.JS_String.getStringFromJS_sExplain(resultSrc); } ) ()");
		
        // The Handler binds to the calling thread's looper; the callers here run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	out_share_gogo_run(share_kind);
            }
        }, 300);
	}
	
	/**
	 * Falls back to the page's forApp_get_sns_content() when the title or link is null, empty or
	 * the literal string "undefined". It then hands the title and link to the target chosen by
	 * share_kind.
	 */
	public void out_share_gogo_run(String share_kind ){
        Log.d("share",sTitle+":"+sExplain+":"+sLink+":"+sImage);
		if(  sTitle == null ||
			 sLink == null ||
			 sTitle.equals("") ||
			 sLink.equals("")
		  ){
			webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('title');  window.JS_String.getStringFromJS_sTitle(resultSrc); } ) ()");
			webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('url') ;  window.JS_String.getStringFromJS_sLink(resultSrc); } ) ()");
			
			try {
				// The 500 ms pause gives the fallback scripts time to answer through the bridge
				// before the fields are read. The second block repeats the request when a value
				// came back as "undefined".
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if(  "undefined".equals(sTitle) || "undefined".equals(sLink) ){
			webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('title');  window.JS_String.getStringFromJS_sTitle(resultSrc); } ) ()");
			webVw.loadUrl("javascript:( function () { var resultSrc = forApp_get_sns_content('url') ;  window.JS_String.getStringFromJS_sLink(resultSrc); } ) ()");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		// The first four kinds all start ShareSNS with the title, the link and a short kind code.
		// A share_kind that matches no branch does nothing.
		if( share_kind.equals("Twitter") ){
			Intent intSNS = new Intent(getApplicationContext(), ShareSNS.class);
			intSNS.putExtra("sTitle", sTitle);
			intSNS.putExtra("sLink", sLink);
			intSNS.putExtra("snsKind", "twtr");
			startActivity(intSNS);

		}else if( share_kind.equals("Facebook") ){

			Log.v("facebook", "go");
			Intent intSNS = new Intent(getApplicationContext(), ShareSNS.class);
			intSNS.putExtra("sTitle", sTitle);
			intSNS.putExtra("sLink", sLink);
			intSNS.putExtra("snsKind", "fbook");
			startActivity(intSNS);

		}else if( share_kind.equals("KakaoTalk") ){

			Intent intSNS = new Intent(getApplicationContext(), ShareSNS.class);
			intSNS.putExtra("sTitle", sTitle);
			intSNS.putExtra("sLink", sLink);
			intSNS.putExtra("snsKind", "ktalk");
			startActivity(intSNS);

		}else if( share_kind.equals("KakaoStory") ){
			
			Intent intSNS = new Intent(getApplicationContext(), ShareSNS.class);
			intSNS.putExtra("sTitle", sTitle);
			intSNS.putExtra("sLink", sLink);
			intSNS.putExtra("snsKind", "kstory");
			startActivity(intSNS);
			
        }else if (share_kind.equals("NaverBand") ) {
        	
			// The two send-intent kinds target one fixed package, and when it is missing only a
			// centered toast is shown. The texts differ: this one sends a newline plus the link,
			// while the next sends the title, a blank line and the link.
			if( TongView.getPackageDownloadInstallState("com.nhn.android.band", GoWebPage.this) == false) {

				ClassCommon.toastCenter(getApplicationContext(), "네이버밴드 앱이 설치되지 않은 것 같습니다. 확인 부탁드립니다.");
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, sTitle);
				intent.putExtra(Intent.EXTRA_TEXT, "\n" + sLink);
				intent.setPackage("com.nhn.android.band");
				startActivity(intent);
			}

        }else if ( share_kind.equals("NaverLine")) {
        	
			if( TongView.getPackageDownloadInstallState("jp.naver.line.android", GoWebPage.this) == false) {

				ClassCommon.toastCenter(getApplicationContext(), "네이버 라인 어플 설치 후 이용해주세요 ^^");

			} else {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        intent.putExtra(Intent.EXTRA_SUBJECT, sTitle);
		        intent.putExtra(Intent.EXTRA_TEXT, sTitle + "\n\n" + sLink );
		        intent.setPackage("jp.naver.line.android");
		        startActivity(intent);
			}

        }else if ( share_kind.equals("shareUrlCopy")) {
			
			// From API 11 the content clipboard takes a ClipData; older devices use the text-only
			// manager. Only the link is copied, never the title.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				ClipboardManager clipboardManager = (ClipboardManager)this.getSystemService(CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("text label", sLink);
				clipboardManager.setPrimaryClip(clipData);
			}else{
				android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				clipboardManager.setText(sLink);
			}
			
			Toast.makeText(getApplicationContext(), "클립보드에 복사되었습니다." , Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Saves the image whose URL was last stored in sImage. A null or blank value shows an error
	 * dialog instead of starting the download.
	 */
	private void doClick_DownBigImage(){
		if(this.sImage == null || this.sImage.trim().isEmpty()){

			ClassCommon.callAlertDialog(this, "에 러", "페이지로부터 이미지 경로를 불러오는데 실패했습니다.\n네트워크를 확인한 후 새로고침보세요.");
		} else {
			new ClassCommon.AsyncSavingImageWithURL(this, this.sImage).execute(0);
		}
	}
	
	/**
	 * Overload used when the image URL is already known, from a saveIMG.spc query or from an image
	 * link; it does no empty check.
	 */
	private void doClick_DownBigImage(final String strURL){
		new ClassCommon.AsyncSavingImageWithURL(this, strURL).execute(0);
	}
	
	/**
	 * Picks the app button's icon and label from the URL prefix. The label reads open in white
	 * when the matching package is installed and install in light blue otherwise; URLs that match
	 * no prefix hide the button.
	 */
	private void stateAppBtn_toPath(String path){
		if(path.startsWith("https://mall.faithportal.example/") ||
		   path.startsWith("https://m.mall.faithportal.example/")){
			((ImageView)findViewById(R.id.appButton)).setImageResource(R.drawable.ic_gpmall);
			if(TongView.getPackageDownloadInstallState("com.fenvavel.GODpMall", GoWebPage.this) == true){
				((TextView)findViewById(R.id.appButtonTxt)).setText("열기");
				((TextView)findViewById(R.id.appButtonTxt)).setTextColor(Color.WHITE);
			}else{
				((TextView)findViewById(R.id.appButtonTxt)).setText("설치");
				((TextView)findViewById(R.id.appButtonTxt)).setTextColor(Color.parseColor("#67dbf3"));
			}
			this.appBtnSetHidden(false);
		}else if(path.startsWith("https://mw.faithportal.example/?GO=tv_")){
			Log.v("aaaaa", "/?GO=tv_");
			((ImageView)findViewById(R.id.appButton)).setImageResource(R.drawable.ic_gptv);
			if(TongView.getPackageDownloadInstallState("com.fenvavel.GPTV", GoWebPage.this) == true){
				((TextView)findViewById(R.id.appButtonTxt)).setText("열기");
				((TextView)findViewById(R.id.appButtonTxt)).setTextColor(Color.WHITE);
			}else{
				((TextView)findViewById(R.id.appButtonTxt)).setText("설치");
				((TextView)findViewById(R.id.appButtonTxt)).setTextColor(Color.parseColor("#67dbf3"));
			}
			this.appBtnSetHidden(false);
		}else if(path.startsWith("https://posting.faithportal.example")){
			Log.v("bbbb", "posting.faithportal");
			((ImageView)findViewById(R.id.appButton)).setImageResource(R.drawable.ic_gposting);
			if(TongView.getPackageDownloadInstallState("com.fenvavel.GPosting", GoWebPage.this) == true){
				((TextView)findViewById(R.id.appButtonTxt)).setText("열기");
				((TextView)findViewById(R.id.appButtonTxt)).setTextColor(Color.WHITE);
			}else{
				((TextView)findViewById(R.id.appButtonTxt)).setText("설치");
				((TextView)findViewById(R.id.appButtonTxt)).setTextColor(Color.parseColor("#67dbf3"));
			}
			this.appBtnSetHidden(false);
		}else{
			this.appBtnSetHidden(true);
		}
	}
	
	/**
	 * true hides all three views of the app button and false shows them; INVISIBLE keeps their
	 * layout space, so the toolbar does not shift.
	 */
	private void appBtnSetHidden(boolean arg){

		if(arg){
			findViewById(R.id.appButtonTxtAlpha).setVisibility(View.INVISIBLE);
			findViewById(R.id.appButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.appButtonTxt).setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.appButtonTxtAlpha).setVisibility(View.VISIBLE);
			findViewById(R.id.appButton).setVisibility(View.VISIBLE);
			findViewById(R.id.appButtonTxt).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds a two-button dialog from the JSON returned by the page's SPgetjson(), reading title,
	 * message, buttonY/callbackY and buttonN/callbackN. A missing or empty key becomes an empty
	 * string, so defaults are filled in for the title and both labels. Each button runs its
	 * callback string as JavaScript, and the dialog cannot be dismissed any other way. Invalid
	 * JSON is logged and no dialog appears.
	 */
	public void actionConfirmDialog(final String jsResult){
		try {
			JSONObject jObj = new JSONObject(jsResult);

			String title = jObj.optString("title");
			String message = jObj.optString("message");
			String btn_y = jObj.optString("buttonY");
			String callbackY = jObj.optString("callbackY");
			String btn_n = jObj.optString("buttonN");
			String callbackN = jObj.optString("callbackN");

			if(title.isEmpty()) title = "알림";
			if(btn_y.isEmpty()) btn_y = "예";
			if(btn_n.isEmpty()) btn_n = "아니오";
			
			AlertDialog.Builder alerDialog = new AlertDialog.Builder(new ContextThemeWrapper(GoWebPage.this, android.R.style.Theme_Holo_Light_Dialog) );
			alerDialog.setTitle(title);
			alerDialog.setMessage(message);
			alerDialog.setCancelable(false);
			alerDialog.setPositiveButton(btn_y, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callJSCallback(callbackY);
				}
			});
			alerDialog.setNegativeButton(btn_n, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callJSCallback(callbackN);
				}
			});
			alerDialog.create().show();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One-button variant that reads title, message, button and callback. The callback runs only
	 * when it is non-empty. Unlike the confirm dialog this one stays cancelable, and cancelling
	 * skips the callback.
	 */
	public void actionAlertDialog(final String jsResult){
		try {
			JSONObject jObj = new JSONObject(jsResult);

			String title = jObj.optString("title");
			String message = jObj.optString("message");
			String button = jObj.optString("button");
			String callback = jObj.optString("callback");
			
			if(title.isEmpty()) title = "알림";
			if(button.isEmpty()) button = "확인";

			AlertDialog.Builder alerDialog = new AlertDialog.Builder(new ContextThemeWrapper(GoWebPage.this, android.R.style.Theme_Holo_Light_Dialog) );
			alerDialog.setTitle(title);
			alerDialog.setMessage(message);
			alerDialog.setPositiveButton(button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if( callback != null && !callback.isEmpty() ){
						callJSCallback(callback);
					}
				}
			});

			alerDialog.show();

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reads a JSON object whose buttons array holds {button, callback} objects and shows the
	 * labels as a single-choice list under a fixed title. The tapped row's position indexes
	 * arrJSON to find its callback.
	 */
	public void actionSelectDialog(final String jsResult){
		ArrayList<HashMap> arrJSON = new ArrayList<HashMap>();

		CharSequence[] alerButtons = {};
		
		try{
			Log.v("jsResult", jsResult);
			JSONObject jObj = new JSONObject(jsResult);

			String title = jObj.optString("title");
			
			JSONArray jArr = jObj.optJSONArray("buttons");
			
			alerButtons = new CharSequence[jArr.length()];
			for (int jArrCount=0, len=jArr.length(); jArrCount<len; jArrCount++){

				try{

					JSONObject subObj = (JSONObject)jArr.get(jArrCount);

					HashMap<String,String> previous = new HashMap<String,String>();
					previous.put("button", subObj.optString("button"));
					previous.put("callback", subObj.optString("callback"));
					
					arrJSON.add(previous);
					
					// The label and the map entry are added in the same step, which keeps each
					// list position aligned with its arrJSON index.
					alerButtons[jArrCount] = subObj.optString("button");

				} catch (JSONException e){
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder alerDialog = new AlertDialog.Builder(new ContextThemeWrapper(GoWebPage.this, android.R.style.Theme_Holo_Light_Dialog) );
		alerDialog.setTitle("선 택");
		// -1 means no row starts checked. Picking a row runs that row's callback and closes the
		// dialog.
		alerDialog.setSingleChoiceItems(alerButtons, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String callback = (String) arrJSON.get(item).get("callback");
				callJSCallback(callback);
				dialog.cancel();
			}
		});

		alerDialog.create().show();
		
	}
	
	/**
	 * Loads func as a javascript: URL on the main looper, so it works from dialog listeners and
	 * from bridge threads alike. func must be a JavaScript expression, such as a function call.
	 */
	private void callJSCallback(final String func){
		Handler mainHandler = new Handler(Looper.getMainLooper());
		 
		mainHandler.post(new Runnable() {
		    @Override
		    public void run() {
		    	webVw.loadUrl(String.format("javascript:%s", func));
		    }
		});
	}
	
	/**
	 * Routes navigations: returning true stops the WebView from loading the URL, and returning
	 * false lets it load normally.
	 */
	private class GoWebPageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String strURL) {
			String strActionHost = null, strQuery = null;
			String strPath = null;
			String fragpath =  null;
			URL Url;
			
			// _result starts true so the early returns for store and app-scheme URLs consume the
			// navigation. It becomes false once the URL parses and goes back to true when parsing
			// fails.
			boolean _result = true;

			try {
				if (strURL.contains("market://")) {
					final Intent intentPlay = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
					startActivity(intentPlay);
					return _result;
				}else if( strURL != null && ClassCommon.isFenvaVelURLScheme(strURL)){
					try
					{

						// App-scheme URLs are parsed as intent: URIs. BROWSABLE is added and the
						// component and selector are cleared, so only the package and data choose
						// the target. If the package has a launch intent the app starts; otherwise
						// its store page opens. A parse or launch failure falls through to the URL
						// parsing below.
						Intent intent = Intent.parseUri(strURL, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
							intent.setSelector(null);
						}
						
						Log.v("intent.getPackage()", intent.getPackage()+ "::");
						
						Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
						
						Log.v("existPackage", existPackage+ "");
						
						if ( existPackage != null) {
							startActivity(intent);
						}
						else {
							Intent marketIntent = new Intent( Intent.ACTION_VIEW );
							marketIntent.setData( Uri.parse("market://details?id="+intent.getPackage()));
							startActivity(marketIntent);
						}
						return _result;
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
				
				Url = new URL(strURL);
				
				strActionHost = Url.getHost();
				strQuery = Url.getQuery();
				strPath = Url.getPath();
				// fragpath is only used in the log line below.
				fragpath =  Url.getRef() + ":" + Url.getAuthority();

				_result = false;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				_result = true;
			}

			Log.i("UrlLoading GoWebPage", String.format("strActionHost=%s, strQuery=%s, strPath=%s, :: %s - %s", strActionHost, strQuery, strPath, fragpath, strURL));

			// URLs that could not be parsed have no path to dispatch on
			if( strPath == null ){
				return _result;
			}

			// .spc paths are commands from the page. They are matched by substring, the first
			// match wins, and the URL itself is never loaded because the method ends by returning
			// true.
			if( strPath.contains(".spc") ){

				if(strPath.contains("closeWebPage.spc")){
					finish();

				}else if(strPath.contains("backWebPage.spc")){
					// Goes back in this WebView's history, the same as the prev button.
					view.goBack();
					
				}else if(strPath.contains("shareFacebook.spc")){
					// Each share command starts the delayed metadata read in out_share_gogo with
					// its own kind name.
					out_share_gogo("Facebook");
					
				}else if(strPath.contains("shareTwitter.spc")){
					out_share_gogo("Twitter");
					
				}else if(strPath.contains("shareKakaoTalk.spc")){
					out_share_gogo("KakaoTalk");
					
				}else if(strPath.contains("shareKakaoStory.spc")){
					out_share_gogo("KakaoStory");
					
				}else if (strPath.contains("shareNaverBand.spc") ) {
					out_share_gogo("NaverBand");
					
				}else if (strPath.contains("shareNaverLine.spc")) {
					out_share_gogo("NaverLine");
					
				}else if (strPath.contains("shareUrlCopy.spc")) {
					out_share_gogo("shareUrlCopy");
					
				}else if (strPath.contains("loginFenvavel.spc")) {



				}else if(strPath.contains("logoutFenvavel.spc")){
					// Logs the user out through ClassCommon; the WebView does not load the URL.
					ClassCommon.setLogout(GoWebPage.this);

				}else if(strPath.contains("joinFenvavel.spc")){
					// Join and account-recovery pages open in an external browser with a fade
					// transition.
					Intent joinWeb = new Intent();
					joinWeb.setAction(Intent.ACTION_VIEW);
					joinWeb.setData(Uri.parse("https://member.faithportal.example/mobile/"));
					startActivity(joinWeb);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					
				}else if(strPath.contains("findFenvavel.spc")){
					Intent findWeb = new Intent();
                    findWeb.setAction(Intent.ACTION_VIEW);
                    findWeb.setData(Uri.parse("https://member.faithportal.example/mobile/find2013/?step=idinquiry"));
                    startActivity(findWeb);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
					
				}else if(strPath.contains("saveIMG.spc")){

					// The query string itself is used as the image URL to save.
					doClick_DownBigImage(strQuery);
					
				}else if(strPath.contains("checkApps.spc")){

					// The query goes in as a JS string; % is kept from the javascript: URL's decoding.
					view.loadUrl(String.format("javascript:forApp_existApps(%s, %d)", JSONObject.quote(strQuery).replace("%", "%25"), TongView.getPackageDownloadInstallState(strQuery, GoWebPage.this)?1:0));
					
				}else if(strPath.contains("Alert.spc")){

					// The Alert, Confirm and Select commands each ask the page's SPgetjson() for
					// the dialog JSON and pass it to the matching bridge method, which builds the
					// dialog on the UI thread.
					view.loadUrl("javascript:( function () { var resultSrc = SPgetjson() ;  window.JS_String.callSPalert(resultSrc); } ) ()");
					
				}else if(strPath.contains("Confirm.spc")){

					view.loadUrl("javascript:( function () { var resultSrc = SPgetjson() ;  window.JS_String.callSPconfirm(resultSrc); } ) ()");
					
				}else if(strPath.contains("Select.spc")){

					view.loadUrl("javascript:( function () { var resultSrc = SPgetjson() ;  window.JS_String.callSPselect(resultSrc); } ) ()");

				}else if(strPath.contains("Message.spc")){

					// Shows the page's forApp_get_finish_msg() text as a centered toast.
					view.loadUrl("javascript:( function () { var resultSrc = forApp_get_finish_msg() ;  window.JS_String.forApp_get_finish_msg(resultSrc); } ) ()");
				}
				
			}else{
				// A login path returns the parsed result, false, so the WebView loads it itself.
				if (strPath.contains("loginFenvavel")) {
					return _result;
				}

				if ( strPath.contains("check_downed_mpx") ) {
					
				}else if ( strPath.contains("android_streaming") ) {
					// The query is used as the video number and the player page opens outside this
					// app; for example, the query 123 builds the player URL with tv_mv_no=123.
					// strActionHost is reused only to hold that string.
					if(strQuery != null){
						strActionHost = String.format("https://tv.faithportal.example/gptv_player_for_android.html?tv_mv_no=%s", strQuery);
						Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(strActionHost));
						startActivity(openURL);
					}
					
				}else if ( strPath.contains("clickdownmp3") || strPath.contains("clickdownmp4")) {

					// The whole query is parsed as an integer. The TV app gets item?mvno=N through
					// startActivityForResult when installed; otherwise the detail page for N opens
					// outside the app.
					int tv_mv_no = Integer.valueOf(strQuery);
					
					if(TongView.getPackageDownloadInstallState("com.fenvavel.GPTV", GoWebPage.this) == true){

						Intent inet = new Intent(Intent.ACTION_MAIN);
						inet.setComponent(new ComponentName("com.fenvavel.GPTV", "com.fenvavel.GPTV.TvMain"));
						inet.setData(Uri.parse(String.format("godpeopletvapps://item?mvno=%d", tv_mv_no)));
						startActivityForResult(inet, 1);
					}else{
						strURL = String.format("%s%s", "https://mw.faithportal.example/?GO=tv_detail&tv_mv_no=", tv_mv_no);
						Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
						startActivity(inet);
					}
					
					
				}else if(strActionHost.contains("mall.faithportal.example") && strPath.contains("door")){
					
					if(TongView.getPackageDownloadInstallState("com.fenvavel.GODpMall", GoWebPage.this) == true){
						
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
						StrictMode.setThreadPolicy(policy);
						// 모바일웹 URL히트 처리하도록 한다
						// 화면을 멈추지 않도록 별도 스레드에서 보낸다.
						final String countingQuery = strQuery;
						new Thread(new Runnable() { public void run() {
						URL aURL;
						InputStream is;
						try {
							aURL = new URL(String.format("https://mall.faithportal.example/door/check_apps.html?from_host=%s&from_page=WebPgCtrl&from_loc=android_App&%s", "com.fenvavel.aGPTong", countingQuery));
							HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
							is = conn.getInputStream();
						    while (is.read() != -1){};
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						} }).start();

						Intent inet = new Intent();
						inet.setClassName("com.fenvavel.GODpMall", "com.fenvavel.GODpMall.MainActivity");
						inet.setData(Uri.parse(String.format("godpeoplemallapps://short_link?%s", strQuery)));
						startActivity(inet);
						
						new Handler().postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	finish();
				            }
				        }, 1000);
						
					}else{
						
						if(strQuery == null) strQuery = "";
						Pattern p = Pattern.compile("^from_host=");
						Matcher m = p.matcher(strQuery);
						if(m.find()){
							return false;
						}
						
						
						strURL = String.format("https://mall.faithportal.example/door/?from_host=%s&from_page=WebPgCtrl&lc=android_Web&%s", "com.fenvavel.aGPTong", strQuery);
						webVw.loadUrl(strURL);
					}
				}else if (strActionHost.contains("shortlink.example")){

					// The link pattern comes from config_setting, with a built-in default. A full
					// match names an app code after the "/r" prefix; for example, a link ending in
					// rGPTV gives GPTV, which getSchemeForAppID maps to a package to launch or
					// look up in the store.
					Pattern patternGPFURL = Pattern.compile(ClassCommon.config_setting.getString("our apps gpf.kr redirect", "^https://shortlink.example/r(BIBLE|GPMall|GPMusic|GPtong|GPTV|GPosting)$"));

					Matcher matcherGPFURL = patternGPFURL.matcher(strURL);
					
					if(matcherGPFURL.matches()){

						String applCheckURL = strURL.replace("https://shortlink.example/r", "");
						String strPackageName = ClassCommon.getSchemeForAppID(applCheckURL);
						
						if(TongView.getPackageDownloadInstallState(strPackageName, GoWebPage.this) == true){
							Intent inet = getPackageManager().getLaunchIntentForPackage(strPackageName);
							startActivity(inet);

						}else{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", strPackageName))));
						}
					}else{
						
						// Otherwise the path with its slashes removed is tried as a 7- or 8-digit
						// number; for example, /1234567 gives 1234567. It opens in the GPBIBLE
						// package only when that package is installed, and the navigation is
						// consumed either way.
						String strPathReanged = strPath.replace("/", "");
						Pattern ujj = Pattern.compile("^[0-9]{7,8}$");
						Matcher matcherUJJ = ujj.matcher(strPathReanged);
						if(matcherUJJ.matches()){

							long ujj_val = Long.parseLong(strPathReanged);
							if(TongView.getPackageDownloadInstallState("com.fenvavel.GPBIBLE", GoWebPage.this) == true){
								Intent inet = new Intent(Intent.ACTION_MAIN);
								inet.setComponent(new ComponentName("com.fenvavel.GPBIBLE", "com.fenvavel.GPBIBLE.ETC.MasterActivity"));
								inet.setData(Uri.parse(String.format("godpeoplebibleapps://link?ujj=%d", ujj_val)));
								startActivityForResult(inet, 1);
							}
						} else {

							// tv followed by digits loads a TV detail page, and ttg followed by
							// digits loads a tag page, both in this WebView. regionStart() is 0
							// here, so the offsets 2 and 3 just skip the prefix; for example, tv42
							// gives 42 and ttg7 gives 7.
							Pattern tvMvNo = Pattern.compile("^tv[0-9]{1,}$");
							Matcher matcherTvMvNo = tvMvNo.matcher(strPathReanged);
							Pattern tagTvNo = Pattern.compile("^ttg[0-9]{1,}$");
							Matcher matcherTagTvNo = tagTvNo.matcher(strPathReanged);
							
							if(matcherTvMvNo.matches()){
								String tv_mv_no = strPathReanged.substring(matcherTvMvNo.regionStart()+2, strPathReanged.length());
								webVw.loadUrl(String.format("%s%s", "https://tv.faithportal.example/?GO=tv_detail&tv_mv_no=", tv_mv_no));
							}else if (matcherTagTvNo.matches()){
								String tag_tv_no = strPathReanged.substring(matcherTagTvNo.regionStart()+3, strPathReanged.length());
								webVw.loadUrl(String.format("%s%s", "https://tv.faithportal.example/?GO=tv_tags&tagno=", tag_tv_no));
							}
						}
					}
					
					
				}else if ( strPath.contains("closeWeb") ) {

					// Paths containing closeWeb close this screen. Such a path only gets here when
					// it holds no ".spc", since those are handled as commands above.
					finish();
					
				}else if ( strPath.contains("downBigImage") ) {

					// Asks the page's get_bigimg_Url() for the image address, which arrives in
					// sImage through the bridge. The 500 ms delay gives it time before
					// doClick_DownBigImage reads the field and shows an error if it is still
					// empty.
					webVw.loadUrl("javascript:( function () { var resultSrc = get_bigimg_Url() ;  window.JS_String.getStringFromJS_sImage(resultSrc); } ) ()");

					new Handler().postDelayed(new Runnable() {
			            @Override
			            public void run() {
			            	doClick_DownBigImage();
			            }
			        }, 500);
					
				}else if ( strPath.contains(".jpg") || strPath.contains(".png") || strPath.contains(".gif") ) {
					doClick_DownBigImage(strURL);
					
				}else if ( strURL.contains("cloudfront.net") || strURL.contains("rackcdn.com") ) {
					ClassCommon.LogWriteTmp("GoWebPage");
					
				}else{
					// Every other URL loads normally in the WebView.
					return false;
				}
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			dialog_loading.show();

			String strActionHost = null, strQuery = null;
			String strPath = null;
			String fragpath =  null;
			URL Url;
			try {

				Url = new URL(url);
				strActionHost = Url.getHost();
				strQuery = Url.getQuery();
				strPath = Url.getPath();
				fragpath =  Url.getRef() + ":" + Url.getAuthority();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			Log.i("onPageStarted GoWebPage", String.format("strActionHost=%s, strQuery=%s, strPath=%s, :: %s - %s", strActionHost, strQuery, strPath, fragpath, url));
			
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			CookieSyncManager.getInstance().sync();

			if(dialog_loading.isShowing()){
				dialog_loading.cancel();
			}
			
			stateAppBtn_toPath(url);

		}
	}

	/**
	 * Methods that page scripts call as window.JS_String.*. They run on a WebView background
	 * thread, so the setters only store values, and the dialog and toast methods move to the UI
	 * thread with runOnUiThread.
	 */
	public class GoWebPageJavascriptInterface {

		@JavascriptInterface
		public void getStringFromJS_sLink(String arg){

			sLink = arg;

		}

		@JavascriptInterface
		public void getStringFromJS_sTitle(String arg){

			sTitle = arg;
		}

		@JavascriptInterface
		public void getStringFromJS_sImage(String arg){

			sImage = arg;

		}

		@JavascriptInterface
		public void getStringFromJS_sExplain(String arg){

			sExplain = arg;

		}
		
		@JavascriptInterface
		public void callSPalert(final String str){

			Log.v("callSPalert",str);
			runOnUiThread(new Runnable() { public void run() { actionAlertDialog(str); } });
			
		}

		@JavascriptInterface
		public void callSPconfirm(final String str){

			Log.v("callSPconfirm",str);
			runOnUiThread(new Runnable() { public void run() { actionConfirmDialog(str); } });
			
		}
		
		@JavascriptInterface
		public void callSPselect(final String str){

			Log.v("callSPselect", "---> "+str);
			runOnUiThread(new Runnable() { public void run() { actionSelectDialog(str); } });
			
		}
		
		@JavascriptInterface
		public void forApp_get_finish_msg(final String str){

			Log.v("forApp_get_finish_msg",str);
			runOnUiThread(new Runnable() { public void run() { ClassCommon.toastCenter(GoWebPage.this, str); } });
			
		}
		
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Stops cookie syncing while paused; onResume forces a sync again.
		CookieSyncManager.getInstance().stopSync();

		try {
			// Pauses the WebView by reflection to mirror onResume. Here super.onPause runs first,
			// while onResume calls its super last.
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webVw, (Object[]) null);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
