/*
 * Stand-in for the part of the Kakao SDK that ModalKakaoWrite calls (the SDK is not served by any
 * registry here). KakaoTalk is an app on the phone: the message is handed to it with ACTION_SEND.
 */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
