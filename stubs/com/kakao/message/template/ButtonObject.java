/*
 * Stand-in for the part of the Kakao SDK that ModalKakaoWrite calls (the SDK is not served by any
 * registry here). KakaoTalk is an app on the phone: the message is handed to it with ACTION_SEND.
 */
package com.kakao.message.template;

public class ButtonObject {

    public ButtonObject(String title, LinkObject link) {
    }
}
