/*
 * Subclasses the Facebook SDK's broadcast receiver only to log whether each app call, identified
 * by its call id, succeeded or failed. The action and extras are ignored.
 */
package com.fenvavel.GPtong.ETC;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookBroadcastReceiver;

public class GPtongFacebookBroadcastReceiver extends FacebookBroadcastReceiver {

    @Override
    protected void onSuccessfulAppCall(String appCallId, String action,
                                       Bundle extras) {
        Log.d("HelloFacebook",
                String.format("Photo uploaded by call " + appCallId + " succeeded."));
    }

    @Override
    protected void onFailedAppCall(String appCallId, String action,
                                   Bundle extras) {
        Log.d("HelloFacebook",
                String.format("Photo uploaded by call " + appCallId + " failed."));
    }
}
