/*
 * Stand-in for the part of the Kakao SDK that ModalKakaoWrite calls (the SDK is not served by any
 * registry here). KakaoTalk is an app on the phone: the message is handed to it with ACTION_SEND.
 */
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {

    public static void e(String message) {
        Log.e("Kakao", message);
    }
}
