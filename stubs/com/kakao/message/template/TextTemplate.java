/*
 * Stand-in for the part of the Kakao SDK that ModalKakaoWrite calls (the SDK is not served by any
 * registry here). KakaoTalk is an app on the phone: the message is handed to it with ACTION_SEND.
 */
package com.kakao.message.template;

public class TextTemplate {

    private final String text;
    private final LinkObject link;

    private TextTemplate(String text, LinkObject link) {
        this.text = text;
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public LinkObject getLink() {
        return link;
    }

    public static Builder newBuilder(String text, LinkObject link) {
        return new Builder(text, link);
    }

    public static class Builder {
        private final String text;
        private final LinkObject link;

        Builder(String text, LinkObject link) {
            this.text = text;
            this.link = link;
        }

        public Builder addButton(ButtonObject button) {
            return this;
        }

        public TextTemplate build() {
            return new TextTemplate(text, link);
        }
    }
}
