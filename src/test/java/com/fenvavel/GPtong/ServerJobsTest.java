/*
 * Drives the app's screens under Robolectric against StandInServer and checks each server
 * exchange: consent and permission refusal, login and logout, the login check on resume, the
 * newest notice, the app list and push-token registration. The shared preferences file
 * config_setting links the steps: tests seed it through prefs() or logIn() before launch() and
 * read results back through ClassCommon.config_setting. The app handles server replies
 * asynchronously, so each step that waits on a reply is followed by settle with the condition that
 * marks the reply as handled. Dialog buttons are pressed through clickLatest, which runs idle()
 * after the click.
 */
package com.fenvavel.GPtong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvavel.GPtong.ETC.GPtong_FirebaseMessagingService;
import com.fenvavel.GPtong.ETC.GpAppPermission;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The app's exchanges with its servers (the stand-in): consent, login, session check, notice, app list and push token. */
public class ServerJobsTest extends AppTestBase {

    @Test
    public void consentReachesServerAndRefusalsAreNamed() throws Exception {
        // A push token is seeded before launch because StandInServer records the accepted consent
        // version under that token, as the later check shows.
        prefs().edit().putString("registrated token(FCM)", "tok-2").commit();
        // Clearing the shared record keeps consent left over from another test from satisfying the
        // later check.
        StandInServer.permits.clear();
        TongView tong = (TongView) launch().get();

        // With no stored consent, launching the main screen starts the consent screen next;
        // building it from that intent gives it the same extras.
        GpAppPermission permit = Robolectric.buildActivity(GpAppPermission.class,
                shadowOf(tong).getNextStartedActivity()).setup().get();
        permit.findViewById(R.id.actClick_AppsPermit).performClick();
        // The consent reply is handled asynchronously, so the stored version only appears once the
        // server has answered.
        settle(() -> ClassCommon.config_setting.getString("apps permit version(201910)", null) != null);
        assertEquals("201910", StandInServer.permits.get("tok-2"));

        // Consent then requests storage and phone permissions in that order; denying both should
        // show the second panel and name both groups in its text.
        ShadowActivity.PermissionsRequest asked = shadowOf(permit).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                asked.requestedPermissions);
        permit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, permit.findViewById(R.id._permitVw_2).getVisibility());
        String named = ((TextView) permit.findViewById(R.id.tv)).getText().toString();
        assertTrue(named, named.contains("[저장공간]") && named.contains("[전화]"));

        // The settings button opens this app's details page, addressed by a package: URI built
        // from the package name.
        permit.findViewById(R.id.actClick_set_permission).performClick();
        Intent settings = shadowOf(permit).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + permit.getPackageName(), settings.getDataString());
        permit.findViewById(R.id.actClick_exit).performClick();
        assertTrue(permit.isFinishing());
    }

    @Test
    public void loginFromMenuAndLinkThenLogout() throws Exception {
        TongView tong = (TongView) launch().get();
        WebView web = tong.findViewById(R.id.webVw);
        View panel = tong.findViewById(R.id.layout_login);

        // item7 toggles: with nobody logged in it opens the login panel, and after login its title
        // changes and it asks to log out.
        tong.onOptionsItemSelected(menuOf(tong).findItem(R.id.item7));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Checking with empty fields is expected to raise a warning dialog at once.
        tong.findViewById(R.id.checkIdNPw).performClick();
        assertEquals("주 의", latestTitle());
        login(tong, "tester", "wrong");
        assertEquals("인증실패", latestTitle());
        tong.findViewById(R.id.clickCancelBt).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // A page link to the loginFenvavel path is intercepted by the WebView client and opens the
        // same login panel.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://plan.site.example/loginFenvavel");
        assertEquals(View.VISIBLE, panel.getVisibility());
        login(tong, "tester", "pass1234");
        assertEquals("1001", ClassCommon.config_setting.getString("user unique number", ""));
        assertEquals("tester", ClassCommon.config_setting.getString("user identifier", ""));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals("로그아웃", menuOf(tong).findItem(R.id.item7).getTitle().toString());
        // Login also sets a cookie carrying the user number for the site domain, so pages in the
        // WebView share the session.
        assertTrue(CookieManager.getInstance().getCookie(".site.example").contains("setUSERN=1001"));

        tong.onOptionsItemSelected(menuOf(tong).findItem(R.id.item7));
        assertEquals("로그아웃할까요?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming logout clears the login state, restores the menu title and reloads the page
        // exactly once.
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TongView.isLogin());
        assertEquals("로그인", menuOf(tong).findItem(R.id.item7).getTitle().toString());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void sessionCheckOnResume() throws Exception {
        // A stored login lets launch() start already logged in; the session check's verdict
        // depends on the stored user and login time, and for this user it ends the session with a
        // notice.
        logIn("1002", "leaver", "2024-01-01 10:00:00");
        ActivityController<?> controller = launch();
        TongView tong = (TongView) controller.get();
        settle(() -> "탈퇴/로그아웃 안내".equals(latestTitle()));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("김leaver(leaver)님은"));
        assertFalse(TongView.isLogin());

        // Pausing and resuming the same controller repeats the check; this earlier login time is
        // expected to bring a re-login notice, whose confirmation logs out and opens the login
        // panel.
        logIn("1001", "tester", "2019-12-31 23:59:59");
        controller.pause().resume();
        settle(() -> "재로그인 안내".equals(latestTitle()));
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TongView.isLogin());
        assertEquals(View.VISIBLE, tong.findViewById(R.id.layout_login).getVisibility());

        // With this login time the session is expected to stay valid; the wait ends on the news
        // dialog that follows the check.
        logIn("1001", "tester", "2020-01-01 09:00:00");
        ClassCommon.config_setting.edit().putString("registrated token(FCM)", "tok-4").commit();
        controller.pause().resume();
        settle(() -> "새 소식".equals(latestTitle()));
        assertTrue(TongView.isLogin());
    }

    @Test
    public void newestNoticeShownOnceAndItsLinkOpened() throws Exception {
        prefs().edit().putString("registrated token(FCM)", "tok-5").commit();
        ActivityController<?> controller = launch();
        TongView tong = (TongView) controller.get();
        settle(() -> "새 소식".equals(latestTitle()));
        shadowOf(tong).clearNextStartedActivities();

        // Confirming the notice opens its link in GoWebPage and stores the notice version.
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(tong).getNextStartedActivity();
        assertEquals(GoWebPage.class.getName(), page.getComponent().getClassName());
        assertEquals("https://plan.site.example/?GO=tong_notice", page.getStringExtra("toPath"));
        assertEquals(3.0f, ClassCommon.config_setting.getFloat("new_notice version", 0), 0);

        // Resetting the dialog record means any dialog shown after the resume would be seen by the
        // final check.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this empty task is
        // done every task queued by the resume has finished, and no notice dialog may have
        // appeared.
        FutureTask<Boolean> after = new FutureTask<>(() -> true);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        settle(after::isDone);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appListStoredAndInstalledAppsRegistered() throws Exception {
        // Registering a package named for GPTV makes that app count as installed.
        PackageInfo tv = new PackageInfo();
        tv.packageName = "com.fenvavel.GPTV";
        tv.applicationInfo = new ApplicationInfo();
        tv.applicationInfo.packageName = tv.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tv);
        StandInServer.installedApps.clear();

        launch();
        // Installed apps are registered under the device UID.
        String uid = ClassCommon.getDeviceUID();
        settle(() -> StandInServer.installedApps.containsKey(uid));
        // The expected list holds the installed app followed by this app, comma-joined.
        assertEquals("GPTV,GPtong", StandInServer.installedApps.get(uid));
        // The downloaded app list sets its version and the scheme mapping from app ID to package.
        assertEquals("5", ClassCommon.config_setting.getString("our apps version", ""));
        assertEquals("com.fenvavel.GODpMall", ClassCommon.getSchemeForAppID("GPMall"));
    }

    @Test
    public void newPushTokenStoredAndRegistered() throws Exception {
        // Building the service through Robolectric runs onCreate, so onNewToken is called as on a
        // delivered callback.
        GPtong_FirebaseMessagingService service = Robolectric.buildService(GPtong_FirebaseMessagingService.class).create().get();
        service.onNewToken("tok-7");
        // The token is stored synchronously and checked at once; its registration with the server
        // is asynchronous and needs settle.
        assertEquals("tok-7", ClassCommon.config_setting.getString("registrated token(FCM)", ""));
        String uid = ClassCommon.getDeviceUID();
        settle(() -> "tok-7".equals(StandInServer.devices.get(uid)));
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this opens the same file that ClassCommon.config_setting reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config_setting", 0);
    }

    private static void logIn(String userN, String id, String logtime) {
        // Writes the fields a finished login leaves behind; the name is stored percent-encoded.
        prefs().edit().putString("user unique number", userN).putString("user identifier", id)
                .putString("user name", "%EA%B9%80" + id).putString("login time", logtime).commit();
    }

    /** The click returns before the server answers; the answer is handled once it comes. */
    private static void login(TongView tong, String id, String pwd) throws Exception {
        ((EditText) tong.findViewById(R.id.userid_ET)).setText(id);
        ((EditText) tong.findViewById(R.id.passwd_ET)).setText(pwd);
        View panel = tong.findViewById(R.id.layout_login);
        // The dialog shown before the click is kept so a failure notice can be recognized as a
        // different latest dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tong.findViewById(R.id.checkIdNPw).performClick();
        // The panel is still visible right after the click, showing the reply was not handled
        // synchronously.
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Waits until either the panel hides (success) or a new dialog appears (failure).
        settle(() -> panel.getVisibility() != View.VISIBLE || ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    private static String latestTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown since the last reset; String.valueOf turns the
        // CharSequence title into a comparable String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static void clickLatest(int button) {
        // idle() lets work posted by the button handler run before the caller checks its effects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }
}
