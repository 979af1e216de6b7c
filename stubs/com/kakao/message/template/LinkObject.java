/*
 * Stand-in for the part of the Kakao SDK that ModalKakaoWrite calls (the SDK is not served by any
 * registry here). KakaoTalk is an app on the phone: the message is handed to it with ACTION_SEND.
 */
package com.kakao.message.template;

public class LinkObject {

    private final String webUrl;

    private LinkObject(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String webUrl;

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            return this;
        }

        public Builder setAndroidExecutionParams(String params) {
            return this;
        }

        public Builder setIosExecutionParams(String params) {
            return this;
        }

        public LinkObject build() {
            return new LinkObject(webUrl);
        }
    }
}
