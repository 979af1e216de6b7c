/*
 * Tests how the app's web screens route links and buttons: TongView's web view client, GoWebPage's
 * buttons and client, the TongPage round trip, TongView's menu and back key, and the ClassCommon
 * helpers they rely on. Links are handed straight to the client's shouldOverrideUrlLoading through
 * load, and each outcome is read from the shadow web view's last loaded URL or from the shadow
 * activity's queue of started intents. Started intents pile up in that queue, so tests clear it
 * after launch before checking the next one. install registers a package with a launcher activity
 * so the installed branches run, and pageDialogs calls the JS_String bridge from a second thread
 * as a page would.
 */
package com.fenvavel.GPtong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavel.GPtong.ETC.ModalAlarm;
import com.fenvavel.GPtong.ETC.ObjectSerializer;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** TongView's links, the web page screen (GoWebPage), the plan page (TongPage), the menu and the ClassCommon rules they rest on. */
public class LinkJobsTest extends AppTestBase {

    /**
     * The same links are tried before and after install, so one link such as goGPTV first leads to
     * the store and later opens the installed app.
     */
    @Test
    public void tongViewLinksAndPageDialogs() throws Exception {
        TongView tv = (TongView) launch().get();
        WebView webVw = tv.findViewById(R.id.webVw);
        ShadowActivity sa = shadowOf(tv);
        // Drops intents queued during launch so each check below sees only what the links start.
        sa.clearNextStartedActivities();

        load(webVw, "https://plan.site.example/checkApps.spc?com.fenvavel.GPTV");
        // The text after '?' is passed to the page script as the package name, with flag 0 because
        // that package is not installed yet.
        assertEquals("javascript:forApp_existApps(\"com.fenvavel.GPTV\", 0)", shadowOf(webVw).getLastLoadedUrl());
        load(webVw, "https://plan.site.example/checkApps.spc?it's%22");
        // A "%22" in the link comes back as "%2522": its percent sign is encoded once more, while
        // the apostrophe passes through unchanged.
        assertEquals("javascript:forApp_existApps(\"it's%2522\", 0)", shadowOf(webVw).getLastLoadedUrl());
        // A tel link is consumed (true) and starts nothing.
        assertTrue(load(webVw, "tel:0212345678"));
        assertNull(sa.getNextStartedActivity());
        load(webVw, "https://plan.site.example/goGPTV");
        assertEquals("market://details?id=com.fenvavel.GPTV", sa.getNextStartedActivity().getDataString());
        load(webVw, "https://shop.site.example/door/?x=1");
        // The shop link opens in GoWebPage with the three tags put in front of its own query, so
        // "?x=1" becomes "?from_host=...&from_page=TongView&lc=android_Web&x=1".
        assertStarted(sa, GoWebPage.class, "https://shop.site.example/door/?from_host=com.fenvavel.aGPTong&from_page=TongView&lc=android_Web&x=1");
        load(webVw, "https://short.example/12345678");
        // A short link is handed to GoWebPage unchanged.
        assertStarted(sa, GoWebPage.class, "https://short.example/12345678");

        // Everything below runs with GPTV counted as installed.
        install("com.fenvavel.GPTV");
        load(webVw, "https://plan.site.example/check_downed_GPTV");
        assertEquals("javascript:show_gptv_link(1)", shadowOf(webVw).getLastLoadedUrl());
        load(webVw, "https://plan.site.example/goGPTV");
        // Now goGPTV opens the app's TvMain directly, while rGPTV opens the Main activity that
        // install registered.
        assertEquals("com.fenvavel.GPTV.TvMain", sa.getNextStartedActivity().getComponent().getClassName());
        load(webVw, "https://short.example/rGPTV");
        assertEquals("com.fenvavel.GPTV.Main", sa.getNextStartedActivity().getComponent().getClassName());
        load(webVw, "https://short.example/tv123");
        // "tv" plus a number is loaded in place as a detail page (tv123 gives tv_mv_no=123), and
        // "ttg" plus a number as a tags page (ttg45 gives tagno=45).
        assertEquals("https://mweb.site.example/?GO=tv_detail&tv_mv_no=123", shadowOf(webVw).getLastLoadedUrl());
        load(webVw, "https://short.example/ttg45");
        assertEquals("https://media.site.example/?GO=tv_tags&tagno=45", shadowOf(webVw).getLastLoadedUrl());

        load(webVw, "https://plan.site.example/?GO=tong_choice");
        // tong_choice starts TongPage for a result with request code 10, the code whose result
        // later makes TongView reload.
        ShadowActivity.IntentForResult plan = sa.getNextStartedActivityForResult();
        assertEquals(TongPage.class.getName(), plan.intent.getComponent().getClassName());
        assertEquals(10, plan.requestCode);
        sa.clearNextStartedActivities();

        // An audio file link on the content host is consumed without starting anything.
        assertTrue(load(webVw, "https://d1.cloudfront.net/a.mp3"));
        assertNull(sa.getNextStartedActivity());
        // Any other web link is handed to an outside ACTION_VIEW with the same URL.
        load(webVw, "https://www.example.com/page");
        Intent view = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/page", view.getDataString());

        pageDialogs(webVw);

        // Kept last because this link finishes TongView itself.
        load(webVw, "https://plan.site.example/closeWebPage.spc");
        assertTrue(tv.isFinishing());
    }

    /**
     * GPTV is installed before GoWebPage is built, so the app button starts in its open state for
     * the tv_detail page given as toPath.
     */
    @Test
    public void webPageButtonsAppButtonAndDialogs() throws Exception {
        install("com.fenvavel.GPTV");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GoWebPage.class)
                .putExtra("toPath", "https://mw.faithportal.example/?GO=tv_detail&tv_mv_no=5");
        GoWebPage page = Robolectric.buildActivity(GoWebPage.class, start).setup().get();
        WebView webVw = page.findViewById(R.id.webVw);
        TextView word = page.findViewById(R.id.appButtonTxt);
        ImageView picture = page.findViewById(R.id.appButton);
        ShadowActivity sa = shadowOf(page);

        // The first label and the GPTV icon come from the toPath page kind together with GPTV
        // being installed.
        assertEquals("열기", word.getText().toString());
        assertEquals(R.drawable.ic_gptv, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Buttons are found by view tag; "app" opens TvMain with mvno taken from the page's
        // tv_mv_no, here 5.
        click(page, "app");
        Intent app = sa.getNextStartedActivity();
        assertEquals("com.fenvavel.GPTV.TvMain", app.getComponent().getClassName());
        assertEquals("5", app.getData().getQueryParameter("mvno"));

        load(webVw, "https://plan.site.example/checkApps.spc?it's");
        // Without any percent sign the apostrophe passes through unchanged, as it does in
        // TongView.
        assertEquals("javascript:forApp_existApps(\"it's\", 0)", shadowOf(webVw).getLastLoadedUrl());
        load(webVw, "https://shortlink.example/tv123");
        // In GoWebPage the short tv and ttg links resolve to its own host, not the ones TongView
        // uses.
        assertEquals("https://tv.faithportal.example/?GO=tv_detail&tv_mv_no=123", shadowOf(webVw).getLastLoadedUrl());
        load(webVw, "https://shortlink.example/ttg45");
        assertEquals("https://tv.faithportal.example/?GO=tv_tags&tagno=45", shadowOf(webVw).getLastLoadedUrl());
        // A mall door link that already has from_host is left to the web view (false), so it is
        // not tagged twice.
        assertFalse(load(webVw, "https://mall.faithportal.example/door/?from_host=x&no=1"));
        // A door link with no query is rewritten with the tags and a trailing "&", then loaded in
        // place.
        assertTrue(load(webVw, "https://mall.faithportal.example/door/"));
        assertEquals("https://mall.faithportal.example/door/?from_host=com.fenvavel.aGPTong&from_page=WebPgCtrl&lc=android_Web&",
                shadowOf(webVw).getLastLoadedUrl());

        String mall = "https://mall.faithportal.example/goods/?no=1", plan = "https://plan.site.example/";
        // open runs a full navigation so onPageFinished updates the app button; for a mall page
        // the mall app is not installed, so the button shows the other label and its click leads
        // to the store.
        open(webVw, mall);
        assertEquals("설치", word.getText().toString());
        assertEquals(View.VISIBLE, word.getVisibility());
        assertEquals(R.drawable.ic_gpmall, shadowOf(picture.getDrawable()).getCreatedFromResId());
        click(page, "app");
        assertEquals("market://details?id=com.fenvavel.GODpMall", sa.getNextStartedActivity().getDataString());
        // On a plan page the label is hidden.
        open(webVw, plan);
        assertEquals(View.INVISIBLE, word.getVisibility());

        // prev and next walk the two history entries that open pushed: mall, then plan.
        click(page, "prev");
        assertEquals(mall, webVw.getUrl());
        click(page, "next");
        assertEquals(plan, webVw.getUrl());
        click(page, "reload");
        // Only this click has reloaded this web view since it was created, so the count is 1.
        assertEquals(1, shadowOf(webVw).getReloadInvocations());
        click(page, "browser");
        Intent browser = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(plan, browser.getDataString());
        // Scrolls down first so go_top has something to undo.
        webVw.scrollTo(0, 500);
        click(page, "go_top");
        assertEquals(0, webVw.getScrollY());

        pageDialogs(webVw);

        click(page, "close");
        assertTrue(page.isFinishing());
    }

    /**
     * A stored user number and login time let the plan menu item start TongPage; without them the
     * same item shows the login panel instead, as menuItemsAndBackPressedTwice shows.
     */
    @Test
    public void planPageFromMenuClosesAndTongViewReloads() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("config_setting", 0).edit()
                .putString("user unique number", "1001").putString("login time", "2024-01-01 00:00:00").commit();
        TongView tv = (TongView) launch().get();
        ShadowActivity sa = shadowOf(tv);
        sa.clearNextStartedActivities();

        select(tv, R.id.item5);
        ShadowActivity.IntentForResult plan = sa.getNextStartedActivityForResult();
        assertEquals(10, plan.requestCode);
        assertEquals("https://plan.site.example/?GO=tong_choice", plan.intent.getStringExtra("toPath"));
        // TongPage is built from the very intent TongView started, so it gets the same toPath.
        Activity page = Robolectric.buildActivity(TongPage.class, plan.intent).setup().get();
        click(page, "close");
        assertTrue(page.isFinishing());
        // close finishes TongPage with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        WebView webVw = tv.findViewById(R.id.webVw);
        int reloads = shadowOf(webVw).getReloadInvocations();
        // Handing that result back to TongView, with request code 10, reloads its web view once.
        sa.receiveResult(plan.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(reloads + 1, shadowOf(webVw).getReloadInvocations());
    }

    /**
     * No login is stored here, so the plan item shows the login panel rather than starting
     * TongPage.
     */
    @Test
    public void menuItemsAndBackPressedTwice() throws Exception {
        TongView tv = (TongView) launch().get();
        WebView webVw = tv.findViewById(R.id.webVw);
        View loginPanel = tv.findViewById(R.id.layout_login);
        ShadowActivity sa = shadowOf(tv);
        sa.clearNextStartedActivities();

        int reloads = shadowOf(webVw).getReloadInvocations();
        select(tv, R.id.item4);
        assertEquals(reloads + 1, shadowOf(webVw).getReloadInvocations());
        // item7 shows the login panel and its cancel button hides it again.
        select(tv, R.id.item7);
        assertEquals(View.VISIBLE, loginPanel.getVisibility());
        tv.findViewById(R.id.clickCancelBt).performClick();
        assertEquals(View.INVISIBLE, loginPanel.getVisibility());
        select(tv, R.id.item5);
        assertEquals(View.VISIBLE, loginPanel.getVisibility());
        assertNull(sa.getNextStartedActivity());

        // item8 opens settings, item1 the alarm screen, item9 a GoWebPage page.
        select(tv, R.id.item8);
        assertEquals(TongSetUp.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        select(tv, R.id.item1);
        assertEquals(ModalAlarm.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        select(tv, R.id.item9);
        assertStarted(sa, GoWebPage.class, "https://mobile.site.example/?GO=gp_mobile");
        // Launch has already set ClassCommon.config_setting, so the user number is written through
        // it before item6 is chosen.
        ClassCommon.config_setting.edit().putString("user unique number", "1001").commit();
        select(tv, R.id.item6);
        assertStarted(sa, GoWebPage.class, "https://main.site.example/archives/category/theme/b_theme");

        // The first back press only shows a toast and keeps the screen; the second finishes it.
        tv.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("한번 더"));
        assertFalse(tv.isFinishing());
        tv.onBackPressed();
        assertTrue(tv.isFinishing());
    }

    @Test
    public void commonRules() throws Exception {
        // @Before clears this field and no activity has run in this test, so it is pointed at the
        // preferences here.
        ClassCommon.config_setting = RuntimeEnvironment.getApplication().getSharedPreferences("config_setting", 0);
        // The apps list is stored as a string serialized by ObjectSerializer; getSchemeForAppID
        // reads its @List map, giving the mapped value for GPTV and an empty string for an unknown
        // id.
        ClassCommon.config_setting.edit()
                .putString("our apps array", ObjectSerializer.serialize("{'@List':{'GPTV':'com.other.tv'}}")).commit();
        assertEquals("com.other.tv", ClassCommon.getSchemeForAppID("GPTV"));
        assertEquals("", ClassCommon.getSchemeForAppID("NONE"));
        // Whole parameters named from_host, from_page, lc and from_loc are dropped, while lcx and
        // a value equal to "from_host" survive, so matching is by parameter name, not by
        // substring.
        assertEquals("no=1&lcx=2&x=from_host",
                ClassCommon.getQueryForFromDelete("from_host=a&no=1&from_page=b&lc=c&from_loc=d&lcx=2&x=from_host"));
        // Times are written as hours and minutes with a colon, padding a three-digit time: "730"
        // gives "07:30" and "1905" gives "19:05".
        assertEquals("07:30", ClassCommon.get_sAlarmTime("730"));
        assertEquals("19:05", ClassCommon.get_sAlarmTime("1905"));
    }

    /** The page's JS_String dialogs: each button runs its callback in the page; the finish message toasts. */
    private static void pageDialogs(WebView webVw) throws Exception {
        // The screens register their bridge under the name JS_String.
        Object js = shadowOf(webVw).getJavascriptInterface("JS_String");
        // The confirm JSON uses single quotes; pressing its positive button loads callbackY as a
        // javascript: URL.
        js(js, "callSPconfirm", "{'title':'T','message':'M','buttonY':'Y','callbackY':'yes()','buttonN':'N','callbackN':'no()'}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(dialog).getTitle().toString());
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The callback load is posted to the main thread, so the looper is idled before checking
        // it.
        idle();
        assertEquals("javascript:yes()", shadowOf(webVw).getLastLoadedUrl());

        js(js, "callSPselect", "{'title':'S','buttons':[{'button':'A','callback':'a()'},{'button':'B','callback':'b()'}]}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"A", "B"}, shadowOf(dialog).getItems());
        // Choosing item index 1 runs the second button's callback, b().
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals("javascript:b()", shadowOf(webVw).getLastLoadedUrl());

        js(js, "callSPalert", "{'message':'hi','callback':'ok()'}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hi", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:ok()", shadowOf(webVw).getLastLoadedUrl());

        // The finish message from the page is shown as a toast.
        js(js, "forApp_get_finish_msg", "bye");
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
    }

    /** The page calls the bridge on the web engine's own thread, as on a device. */
    private static void js(Object js, String method, String arg) throws Exception {
        // The bridge method is found by name with one String parameter and run on a new thread;
        // get waits for it and rethrows any failure wrapped in an ExecutionException.
        FutureTask<Object> call = new FutureTask<>(() -> js.getClass().getMethod(method, String.class).invoke(js, arg));
        new Thread(call).start();
        call.get();
        // Runs on the main thread whatever the bridge posted there.
        idle();
    }

    /** A link the page follows, handed to the web view's client. */
    private static boolean load(WebView webVw, String url) {
        // True means the app handled the link itself; false leaves the web view to load it.
        return shadowOf(webVw).getWebViewClient().shouldOverrideUrlLoading(webVw, url);
    }

    /** The web view goes to url: loaded, in its history, finished. */
    private static void open(WebView webVw, String url) {
        webVw.loadUrl(url);
        // The pushed entry gives getUrl and the prev and next buttons a history to walk.
        shadowOf(webVw).pushEntryToHistory(url);
        // onPageFinished is where the screen updates its app button for the new page.
        shadowOf(webVw).getWebViewClient().onPageFinished(webVw, url);
    }

    private static void click(Activity activity, String tag) {
        // The tag is looked up in the whole window, then posted work is run.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle();
    }

    private static void select(Activity activity, int itemId) {
        // The menu is built afresh on each call through menuOf, so items reflect the current
        // state.
        activity.onOptionsItemSelected(menuOf(activity).findItem(itemId));
        idle();
    }

    /**
     * Takes the next started intent off the queue and checks its class and its toPath extra.
     */
    private static void assertStarted(ShadowActivity sa, Class<?> cls, String toPath) {
        Intent intent = sa.getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(toPath, intent.getStringExtra("toPath"));
    }

    /**
     * Registers the package with a Main activity carrying a MAIN/LAUNCHER filter, so a launch
     * intent for that package resolves to pkg.Main, as rGPTV expects.
     */
    private static void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
