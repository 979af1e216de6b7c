/*
 * Tests TongRead: opening it from TongView for a result, automatic scrolling and its speed bar,
 * downloading and playing a page's audio under Wi-Fi, mobile data and settings, the settings round
 * trip, and saving images from TongView and GoWebPage. openFrom follows a reading link from
 * TongView and returns the TongRead intent; pageFinished plays the page's part by running the
 * client's page callbacks and answering the six audio values through the JS_String bridge.
 * pageLength swaps the web view's provider for proxies so the page has a height to scroll.
 * Scrolling and downloads run off the main thread, so tests poll with settle, and
 * TongRead.nowIsScrolling and scrollPointY are static fields shared across tests.
 */
package com.fenvavel.GPtong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvavel.GPtong.ETC.GPtongWebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ReaderJobsTest extends AppTestBase {

    static final String READ_URL = "https://plan.site.example/?GO=tong_read&day=1";

    @Test
    public void readingViewScrollsAndCloses() throws Exception {
        // Starting at level 0 means the down button stays at 0 and the up button moves to 1.
        prefs().putInt("setted scroll-level", 0).commit();
        Activity tv = launch().get();
        WebView tvWeb = tv.findViewById(R.id.webVw);
        IntentForResult started = openFrom(tv, READ_URL);
        assertEquals(10, started.requestCode);
        assertEquals(READ_URL, started.intent.getStringExtra("toPath"));
        TongRead read = Robolectric.buildActivity(TongRead.class, started.intent).setup().get();
        GPtongWebView web = read.findViewById(R.id.webVw);
        assertEquals(READ_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0212345678"));
        // TongRead tags door links the same way as the other screens, with from_page TongRead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.portal.example/door/"));
        assertEquals("https://shop.portal.example/door/?from_host=com.fenvavel.aGPTong&from_page=TongRead&lc=android_Web&",
                shadowOf(web).getLastLoadedUrl());
        // Without a page taller than the view there would be nothing to scroll, and scrollPointY
        // could not grow.
        pageLength(web, 100000);
        ProgressBar speed = read.findViewById(R.id.scrollSpeedPgV);

        read.findViewById(R.id.btn_playback).performClick();
        // Playback starts the scrolling thread; the test waits until the flag is set and the point
        // has moved past 3 px, and the page is told with set_scrolling_ok(true).
        settle(() -> TongRead.nowIsScrolling && TongRead.scrollPointY > 3);
        assertEquals("javascript:set_scrolling_ok(true)", shadowOf(web).getLastLoadedUrl());

        // At level 0 the down button leaves the level at 0; up moves it to 1 and stores it.
        read.findViewById(R.id.setScrollSpeedDown).performClick();
        assertEquals(0, speed.getProgress());
        read.findViewById(R.id.setScrollSpeedUp).performClick();
        assertEquals(1, speed.getProgress());
        assertEquals(1, ClassCommon.config_setting.getInt("setted scroll-level", -1));

        View bar = read.findViewById(R.id.expandView_bar);
        settle(() -> { // the bar hides 3 s after the last speed change reached the page
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return bar.getVisibility() == View.INVISIBLE;
        });
        // A touch on the page brings the hidden bar back.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // A second playback click stops scrolling and tells the page false.
        read.findViewById(R.id.btn_playback).performClick();
        settle(() -> !TongRead.nowIsScrolling);
        assertEquals("javascript:set_scrolling_ok(false)", shadowOf(web).getLastLoadedUrl());
        idle();
        // The jump target is one view height less 150 px below the current point; a point of 40
        // with a height of 600 gives 490, and the check needs a view taller than 150 px.
        int to = TongRead.scrollPointY + web.getHeight() - 150;
        assertTrue(to > TongRead.scrollPointY);
        read.findViewById(R.id.setScrollJump).performClick();
        settle(() -> web.getScrollY() == to);

        read.findViewById(R.id.btn_close).performClick();
        assertTrue(read.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
        int reloads = shadowOf(tvWeb).getReloadInvocations();
        // Handing RESULT_OK back to TongView reloads its web view once.
        shadowOf(tv).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(read).getResultIntent());
        assertEquals(reloads + 1, shadowOf(tvWeb).getReloadInvocations());
    }

    @Test
    public void readerDownloadsAndPlaysThePagesAudio() throws Exception {
        // On Wi-Fi the download starts without asking.
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<TongRead> reader = openReader();
        TongRead read = reader.get();
        // The first player is kept to check that it is released (state END) once the downloaded
        // file is ready.
        MediaPlayer first = read.mediaPlayer;
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sample.wav");
        // Gives the local file a 60 s length with no prepare delay so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        pageFinished(read);
        // The skip button becomes enabled once the new player is ready.
        settle(() -> read.findViewById(R.id.playerNext15sec).isEnabled());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertArrayEquals(Files.readAllBytes(new File("stubs/media/sample.wav").toPath()),
                Files.readAllBytes(audio.toPath()));

        View play = read.findViewById(R.id.playerPlayBt);
        play.performClick();
        // After 20.5 s of clock the position is at least 19 s, so going back 15 s stays above zero
        // and going forward restores it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20500));
        assertTrue(read.mediaPlayer.isPlaying());
        int at = read.mediaPlayer.getCurrentPosition();
        assertTrue(at >= 19000);
        read.findViewById(R.id.playerPrev15sec).performClick();
        idle();
        assertEquals(at - 15000, read.mediaPlayer.getCurrentPosition());
        read.findViewById(R.id.playerNext15sec).performClick();
        idle();
        assertEquals(at, read.mediaPlayer.getCurrentPosition());
        play.performClick();
        assertFalse(read.mediaPlayer.isPlaying());

        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(read.mediaPlayer.isPlaying());
        TelephonyManager tm = (TelephonyManager) read.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(read.mediaPlayer.isPlaying());

        play.performClick();
        // Sixty seconds runs the 60 s track to its end, and on completion the reader asks the page
        // auto_check_for_app().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertFalse(read.mediaPlayer.isPlaying());
        assertEquals("javascript:auto_check_for_app()", shadowOf(read.webVw).getLastLoadedUrl());

        reader.pause().stop().destroy();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The call ends after the reader is destroyed, and 1.5 s of clock lets any delayed work
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void droppedDownloadLeavesNoPartFileAndPlayTriesAgain() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        TongRead read = openReader().get();
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sample.wav");
        // A loopback server on a free port with a backlog of one.
        try (ServerSocket media = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> { // sends a part of the file, then the connection drops
                try (Socket s = media.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // Announces 8044 bytes but sends only 2000, then closes with linger 0 so the
                    // connection is reset mid-body.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8044\r\n\r\n".getBytes());
                    s.getOutputStream().write(new byte[2000]);
                    s.getOutputStream().flush();
                    Thread.sleep(500);
                    s.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            }).start();
            // Points the cloud path at this server so the download comes from it.
            pageFinished(read, "http://localhost:" + media.getLocalPort());
            settle(() -> !read.now_on_downloading);
        }
        // The failed download leaves no part of the file behind.
        assertFalse(audio.exists());
    }

    @Test
    public void audioOnMobileDataOnlyWhenAllowed() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        TongRead read = openReader().get();
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sample.wav");
        // On mobile data the finished page starts no download, and play asks with a dialog that
        // mentions WIFI instead.
        pageFinished(read);
        assertFalse(read.now_on_downloading);
        read.findViewById(R.id.playerPlayBt).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("WIFI"));
        assertFalse(audio.exists());

        // With mobile playback allowed, the next finished page downloads the file.
        prefs().putBoolean("current not wifi play", true).commit();
        pageFinished(read);
        settle(() -> !read.now_on_downloading && audio.length() > 0);
    }

    @Test
    public void changedSpeedInSettingsSetsTheReaderUpAgain() throws Exception {
        ActivityController<TongRead> reader = openReader();
        TongRead read = reader.get();
        read.findViewById(R.id.actClick_ShowSetupAUView).performClick();
        // Settings open for a result with request code 77.
        IntentForResult setup = shadowOf(read).getNextStartedActivityForResult();
        assertEquals(TongSetUp.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(77, setup.requestCode);
        // Paused as when the settings screen covers the reader.
        reader.pause();

        TongSetUp settings = Robolectric.buildActivity(TongSetUp.class, setup.intent).setup().get();
        // The 1.8 speed button stores index 2, and the two checkboxes turn mobile playback on and
        // auto next page off.
        settings.findViewById(R.id.speed_18).performClick();
        settings.findViewById(R.id.notWifiPlay_CB).performClick();
        settings.findViewById(R.id.autoNextPage_CB).performClick();
        assertEquals(2, ClassCommon.config_setting.getInt("setted play-speed", -1));
        assertTrue(ClassCommon.config_setting.getBoolean("current not wifi play", false));
        assertFalse(ClassCommon.config_setting.getBoolean("current auto next page", true));
        settings.findViewById(R.id.closeThisActivity).performClick();
        assertTrue(settings.isFinishing());
        // Closing settings reports change_SPEED in its result.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("change_SPEED", false));

        shadowOf(read).receiveResult(setup.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // On resume the reader sends audio_modify_time to the page and labels the new speed.
        reader.resume();
        assertTrue(shadowOf(read.webVw).getLastLoadedUrl().contains("mp:audio_modify_time"));
        assertEquals("1.8배속", ((TextView) read.findViewById(R.id.mp3_speed_info)).getText().toString());
    }

    @Test
    public void saveImgAndImageLinksStoreThePicture() throws Exception {
        Activity tv = launch().get();
        WebView web = tv.findViewById(R.id.webVw);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GPtong/banner.png");
        byte[] banner = Files.readAllBytes(new File("stubs/media/banner.png").toPath());
        // The image address after '?' is downloaded into Pictures/GPtong, and a toast reports when
        // it is stored.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://plan.site.example/saveIMG.spc?https://media.site.example/banner.png"));
        settle(() -> "이미지가 저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(banner, Files.readAllBytes(saved.toPath()));

        // The file is deleted and toasts reset so the second save is seen on its own.
        assertTrue(saved.delete());
        ShadowToast.reset();
        tv.onOptionsItemSelected(menuOf(tv).findItem(R.id.item9));
        Intent page;
        while (!(page = shadowOf(tv).getNextStartedActivity()).getComponent().getClassName().equals(GoWebPage.class.getName())) ;
        WebView pageWeb = Robolectric.buildActivity(GoWebPage.class, page).setup().get().findViewById(R.id.webVw);
        // In GoWebPage a plain image link is consumed and saved the same way.
        assertTrue(shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, "https://media.site.example/banner.png"));
        settle(() -> "이미지가 저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(banner, Files.readAllBytes(saved.toPath()));
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected network of the given type the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ActivityController<TongRead> openReader() throws Exception {
        // as on a device, a call in the wrong state is reported as an error, not carried out
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        return Robolectric.buildActivity(TongRead.class, openFrom(launch().get(), READ_URL).intent).setup();
    }

    /** The page finishes loading and answers the reader's questions for its audio meta values. */
    private static void pageFinished(TongRead read) {
        // The default cloud path, on the media host.
        pageFinished(read, "https://media.site.example");
    }

    private static void pageFinished(TongRead read, String cloudPath) {
        WebViewClient client = shadowOf(read.webVw).getWebViewClient();
        // Runs the page start and finish callbacks first, then answers the bridge: file name,
        // version, path, cloud path, play time 60 and modify time.
        client.onPageStarted(read.webVw, READ_URL, null);
        client.onPageFinished(read.webVw, READ_URL);
        TongRead.TongReadJavascriptInterface js = (TongRead.TongReadJavascriptInterface) shadowOf(read.webVw).getJavascriptInterface("JS_String");
        js.getStringFromJS_tAudioFileName("sample.wav");
        js.getStringFromJS_tAudioFileVers("1");
        js.getStringFromJS_tAudioFilePath("x");
        js.getStringFromJS_tAudioCloudPath(cloudPath);
        js.getStringFromJS_tAudioPlayTime("60");
        js.getStringFromJS_tAudioModifyTime("2020-01-01 00:00:00");
        // One second of clock lets the reader act on those answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config_setting", 0).edit();
    }

    /** The web engine's part: the page is px long and the view fills its frame. */
    private static void pageLength(WebView web, int px) throws Exception {
        Class<?> provider = Class.forName("android.webkit.WebViewProvider");
        Class<?> scroll = Class.forName("android.webkit.WebViewProvider$ScrollDelegate");
        Class<?> view = Class.forName("android.webkit.WebViewProvider$ViewDelegate");
        // The web view hands its scrolling and layout work to the provider object in mProvider.
        Object real = ReflectionHelpers.getField(web, "mProvider");
        Object realView = provider.getMethod("getViewDelegate").invoke(real);
        // The scroll delegate reports px as the vertical range and 0 for everything else.
        Object scrolls = Proxy.newProxyInstance(scroll.getClassLoader(), new Class[]{scroll},
                (p, m, a) -> m.getName().equals("computeVerticalScrollRange") ? px : 0);
        // onMeasure takes the full sizes of both specs and setFrame writes the four edges straight
        // into the View; all other calls go to the real delegate.
        Object views = Proxy.newProxyInstance(view.getClassLoader(), new Class[]{view}, (p, m, a) -> {
            if (m.getName().equals("onMeasure"))
                ReflectionHelpers.callInstanceMethod(View.class, web, "setMeasuredDimension",
                        ClassParameter.from(int.class, View.MeasureSpec.getSize((int) a[0])),
                        ClassParameter.from(int.class, View.MeasureSpec.getSize((int) a[1])));
            else if (!m.getName().equals("setFrame")) return m.invoke(realView, a);
            else for (int i = 0; i < 4; i++)
                ReflectionHelpers.setField(View.class, web, new String[]{"mLeft", "mTop", "mRight", "mBottom"}[i], a[i]);
            // Boolean methods answer true and the rest null.
            return m.getReturnType() == boolean.class ? true : null;
        });
        // The new provider returns the two proxies and forwards all other calls to the real
        // provider.
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(provider.getClassLoader(), new Class[]{provider},
                (p, m, a) -> m.getName().equals("getScrollDelegate") ? scrolls
                        : m.getName().equals("getViewDelegate") ? views : m.invoke(real, a)));
        // Layout is requested and run so the new measure and frame take effect.
        web.requestLayout();
        idle();
    }

    private static IntentForResult openFrom(Activity tv, String url) {
        WebView web = tv.findViewById(R.id.webVw);
        // The reading link must be consumed, and the queue is drained until the TongRead intent,
        // or the test fails.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        IntentForResult r;
        while ((r = shadowOf(tv).getNextStartedActivityForResult()) != null)
            if (r.intent.getComponent().getClassName().equals(TongRead.class.getName())) return r;
        throw new AssertionError("TongRead not started");
    }
}
