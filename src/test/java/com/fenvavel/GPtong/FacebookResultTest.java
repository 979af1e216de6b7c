/*
 * Checks that a platform app-call result broadcast sent to this package resolves to exactly one
 * receiver, the app's Facebook receiver, and that delivering it makes that receiver log a success
 * line naming the call id taken from the extras.
 */
package com.fenvavel.GPtong;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.facebook.internal.NativeProtocol;
import com.fenvavel.GPtong.ETC.GPtongFacebookBroadcastReceiver;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class FacebookResultTest extends AppTestBase {

    @Test
    public void appCallResultBroadcastReachesTheReceiver() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent result = new Intent("com.facebook.platform.AppCallResultBroadcast").setPackage(ctx.getPackageName())
                .putExtra(NativeProtocol.EXTRA_PROTOCOL_CALL_ID, "call-1")
                .putExtra(NativeProtocol.EXTRA_PROTOCOL_ACTION, "share");
        List<ResolveInfo> found = ctx.getPackageManager().queryBroadcastReceivers(result, 0);
        assertEquals(1, found.size());
        assertEquals(GPtongFacebookBroadcastReceiver.class.getName(), found.get(0).activityInfo.name);

        ctx.sendBroadcast(result);
        // Delivery runs on the main looper, so it must be idled before the receiver's log line
        // exists.
        idle();
        assertEquals("Photo uploaded by call call-1 succeeded.", ShadowLog.getLogsForTag("HelloFacebook").get(0).msg);
    }
}
