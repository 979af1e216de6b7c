/*
 * Exercises each share path from the three web screens to the social services. A share starts when
 * a page's WebView is sent to a share URL; share() plays the page's script by passing title and
 * link through the JS_String interface, advances the main looper by the given delay and returns
 * the activity that screen started, usually ShareSNS with snsKind, sTitle and sLink extras.
 * viaShareSNS runs ShareSNS on that intent and returns what it starts next: a service-specific
 * writer, a browser view or a direct ACTION_SEND. Installed packages, activities and resolve
 * entries are added to Robolectric's package manager to enable each service's installed path.
 */
package com.fenvavel.GPtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenvavel.GPtong.ETC.ModalKakaoStoryWrite;
import com.fenvavel.GPtong.ETC.ModalKakaoWrite;
import com.fenvavel.GPtong.ETC.ModalTwitterAuth;
import com.fenvavel.GPtong.ETC.ShareSNS;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class ShareJobsTest extends AppTestBase {

    /**
     * T and L are the title and link every share carries; L is also the reading link that opens
     * TongRead.
     */
    static final String T = "오늘의 통독", L = "https://plan.site.example/?GO=tong_read&day=1";

    @Test
    public void tongViewSharesToKakaoTalkFacebookBandAndClipboard() throws Exception {
        Activity tong = tongView();
        Intent i = share(tong, "https://plan.site.example/shareKakaoTalk.spc", 300);
        assertShare(i, "ktalk", T, L);
        Intent next = viaShareSNS(i);
        assertEquals(ModalKakaoWrite.class.getName(), next.getComponent().getClassName());
        // The KakaoTalk writer receives title and link joined by one newline as its editable
        // message.
        assertEquals(T + "\n" + L, next.getStringExtra("sMessage"));

        next = viaShareSNS(share(tong, "https://plan.site.example/shareFacebook.spc", 300));
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // Facebook has no writer step: a view intent to the sharer URL carries the URL-encoded
        // link as the u parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(L, "UTF-8"), next.getDataString());

        // With no Band package installed nothing is started, so share returns null, and a toast
        // reports it.
        assertEquals(null, share(tong, "https://plan.site.example/shareNaverBand.spc", 300));
        assertEquals("네이버밴드 앱이 설치되지 않은 것 같습니다. 확인 부탁드립니다.", ShadowToast.getTextOfLatestToast());

        // Copying puts the bare link, without the title, on the clipboard.
        share(tong, "https://plan.site.example/shareUrlCopy.spc", 300);
        ClipboardManager cm = (ClipboardManager) tong.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals(L, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("클립보드에 복사되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goWebPageSharesToKakaoStoryAndLine() throws Exception {
        Activity tong = tongView();
        // item9 opens GoWebPage, whose page shares through the same URLs and script interface.
        tong.onOptionsItemSelected(menuOf(tong).findItem(R.id.item9));
        Activity page = Robolectric.buildActivity(GoWebPage.class, shadowOf(tong).getNextStartedActivity()).setup().get();

        Intent i = share(page, "https://plan.site.example/shareKakaoStory.spc", 300);
        assertShare(i, "kstory", T, L);
        Intent next = viaShareSNS(i);
        assertEquals(ModalKakaoStoryWrite.class.getName(), next.getComponent().getClassName());
        assertEquals(T, next.getStringExtra("sTitle"));
        assertEquals(L, next.getStringExtra("sLink"));
        // The story writer receives the title both as title and as explanation.
        assertEquals(T, next.getStringExtra("sExplain"));

        // Line is only offered once its package is installed; the result is a direct ACTION_SEND
        // addressed to that package with title, blank line and link.
        install("jp.naver.line.android");
        i = share(page, "https://plan.site.example/shareNaverLine.spc", 300);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("jp.naver.line.android", i.getPackage());
        assertEquals(T + "\n\n" + L, i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tongReadSharesVerseToKakaoTalkAndBand() throws Exception {
        Activity tong = tongView();
        WebView wv = tong.findViewById(R.id.webVw);
        // Sending the main WebView to the reading link starts TongRead.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, L);
        Activity read = Robolectric.buildActivity(TongRead.class, shadowOf(tong).getNextStartedActivity()).setup().get();

        // TongRead shares through different URL paths and is given a longer delay.
        assertShare(share(read, "https://plan.site.example/share2KakaoTalk", 800), "ktalk", T, L);

        install("com.nhn.android.band");
        Intent i = share(read, "https://plan.site.example/shareNaverBand", 800);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("com.nhn.android.band", i.getPackage());
        // The Band text from TongRead is a newline followed by the link, without the shared
        // phrase.
        assertEquals("\n" + L, i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterSignInAndPost() throws Exception {
        // statuses collects posted messages; clearing it keeps an earlier post from satisfying the
        // wait.
        StandInServer.statuses.clear();
        Activity tong = tongView();
        Intent i = share(tong, "https://plan.site.example/shareTwitter.spc", 300);
        assertShare(i, "twtr", T, L);
        shadowOf(tong).clearNextStartedActivities();
        Activity sns = Robolectric.buildActivity(ShareSNS.class, i).setup().get();
        // ShareSNS starts the auth screen for a result only after an asynchronous step, so settle
        // waits for that request.
        settle(() -> shadowOf(sns).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult req = shadowOf(sns).getNextStartedActivityForResult();
        assertEquals(ModalTwitterAuth.class.getName(), req.intent.getComponent().getClassName());
        assertTrue(req.intent.getBooleanExtra("flag_call_twit_auth_page", false));

        Activity denied = Robolectric.buildActivity(ModalTwitterAuth.class, req.intent).setup().get();
        WebView deniedWv = denied.findViewById(R.id.webView);
        // A callback URL carrying denied makes the auth screen finish with RESULT_CANCELED.
        shadowOf(deniedWv).getWebViewClient().onPageStarted(deniedWv, "https://m.sampleapp.example?denied=abc", null);
        assertTrue(denied.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());

        Activity auth = Robolectric.buildActivity(ModalTwitterAuth.class, req.intent).setup().get();
        // The test fetches the authorize URL itself with redirects off and hands the Location
        // header to the WebView client as a page start, as the WebView would see it when following
        // the redirect.
        HttpURLConnection c = (HttpURLConnection) new URL(req.intent.getStringExtra("authUrl")).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        WebView wv = auth.findViewById(R.id.webView);
        shadowOf(wv).getWebViewClient().onPageStarted(wv, c.getHeaderField("Location"), null);
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        Intent result = shadowOf(auth).getResultIntent();
        // A successful callback returns a non-empty token and verifier in the result intent.
        assertTrue(!result.getStringExtra("oauthToken").isEmpty() && !result.getStringExtra("oauthVerifier").isEmpty());

        // Delivering the result to ShareSNS makes it post title and link joined by a space, show a
        // toast and finish.
        shadowOf(sns).receiveResult(req.intent, Activity.RESULT_OK, result);
        settle(() -> StandInServer.statuses.contains(T + " " + L));
        settle(() -> "트위터에 글을 올렸습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sns.isFinishing());
    }

    @Test
    public void kakaoTalkMessageGoesToKakaoTalkAndEmptyIsRefused() throws Exception {
        ComponentName cn = new ComponentName("com.kakao.talk", "com.kakao.talk.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // A KakaoTalk share activity with an ACTION_SEND text/plain filter is registered so the
        // writer's send intent resolves to it.
        shadowOf(pm()).addActivityIfNotPresent(cn);
        shadowOf(pm()).addIntentFilterForActivity(cn, filter);

        Activity write = Robolectric.buildActivity(ModalKakaoWrite.class, viaShareSNS(shareIntent("ktalk"))).setup().get();
        EditText et = write.findViewById(R.id.cacao_ET);
        assertEquals(T + "\n" + L, et.getText().toString());
        // An empty message is refused with a toast and starts nothing.
        et.setText("");
        write.findViewById(R.id.actClickSaveTwitter).performClick();
        assertEquals("글을 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(write).getNextStartedActivity());

        et.setText(T + "\n" + L);
        write.findViewById(R.id.actClickSaveTwitter).performClick();
        Intent sent = shadowOf(write).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.kakao.talk", sent.getPackage());
        assertEquals(T + "\n" + L, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void kakaoStoryPostsLinkOrHintsWhenMissing() throws Exception {
        // With nothing resolving the storylink posting intent, the writer only shows an install
        // hint.
        Intent toStory = viaShareSNS(shareIntent("kstory"));
        Activity story = Robolectric.buildActivity(ModalKakaoStoryWrite.class, toStory).setup().get();
        assertEquals("카카오스토리 어플 설치후 이용해주세요. 감사합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(story).getNextStartedActivity());

        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.kakao.story";
        ri.activityInfo.name = "com.kakao.story.Posting";
        // Once a resolver exists, the writer starts an ACTION_SEND whose data begins with the
        // URL-encoded link as post, followed by more parameters.
        shadowOf(pm()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, Uri.parse("storylink://posting")), ri);
        story = Robolectric.buildActivity(ModalKakaoStoryWrite.class, toStory).setup().get();
        Intent post = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertTrue(post.getDataString().startsWith("storylink://posting?post=" + URLEncoder.encode(L, "UTF-8") + "&"));
        // The writer finishes after a delay, so the looper clock is advanced before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(story.isFinishing());
    }

    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    private static void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(pm()).installPackage(pi);
    }

    private static Activity tongView() throws Exception {
        Activity tong = launch().get();
        // Drops whatever launch started, such as the consent screen, so the next started activity
        // is the one a share produces.
        shadowOf(tong).clearNextStartedActivities();
        return tong;
    }

    /** The page asks for a share; its script answers the title and link; the delayed run shares. */
    private static Intent share(Activity screen, String url, long delay) throws Exception {
        WebView wv = screen.findViewById(R.id.webVw);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
        Object js = shadowOf(wv).getJavascriptInterface("JS_String");
        // TongRead's script interface takes a phrase and a link through different method names
        // than the other screens.
        boolean read = screen instanceof TongRead;
        // The interface is only available as Object, so its methods are called by reflection, as
        // the page's script would call them.
        js.getClass().getMethod(read ? "getStringFromJS_sPhrase" : "getStringFromJS_sTitle", String.class).invoke(js, T);
        js.getClass().getMethod(read ? "getStringFromJS_sGpLink" : "getStringFromJS_sLink", String.class).invoke(js, L);
        // Advancing the main looper by the given delay runs the screen's delayed share.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertShare(Intent i, String kind, String title, String link) {
        assertEquals(ShareSNS.class.getName(), i.getComponent().getClassName());
        assertEquals(kind, i.getStringExtra("snsKind"));
        assertEquals(title, i.getStringExtra("sTitle"));
        assertEquals(link, i.getStringExtra("sLink"));
    }

    private static Intent shareIntent(String kind) {
        return new Intent(RuntimeEnvironment.getApplication(), ShareSNS.class)
                .putExtra("sTitle", T).putExtra("sLink", L).putExtra("snsKind", kind);
    }

    private static Intent viaShareSNS(Intent i) {
        // ShareSNS is expected to finish as soon as it has dispatched the share.
        Activity sns = Robolectric.buildActivity(ShareSNS.class, i).setup().get();
        assertTrue(sns.isFinishing());
        return shadowOf(sns).getNextStartedActivity();
    }
}
