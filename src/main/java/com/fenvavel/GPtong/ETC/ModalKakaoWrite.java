/*
 * Lets the user edit a message, prefilled from the "sMessage" intent extra, and send it through
 * KakaoTalk. On send, it builds a text template with one button and passes it to
 * KakaoLinkService.sendDefault, which reports back through a callback. The screen closes one
 * second after a successful send request. If the request fails or throws, the error is only logged
 * or printed and the screen stays open so the user can try again.
 */
package com.fenvavel.GPtong.ETC;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvavel.GPtong.R;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.TextTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;

public class ModalKakaoWrite extends Activity {

    EditText			kakao_ET;
    String				sMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_cacao_write);

        kakao_ET=(EditText)findViewById(R.id.cacao_ET);

        // A missing extra gives null, which leaves the field empty.
        sMessage=getIntent().getStringExtra("sMessage");
        kakao_ET.setText(sMessage);
    }

    /*
    카카오톡 전송 클릭시 액션
     */
    public void actClickSaveTwitter(final View V){
        // Reads the field's current text, so any edits the user made are what gets sent.
        String sMessage = kakao_ET.getText().toString();
        int iLen = sMessage.length();
        // An empty field stops the send with a toast. Whitespace alone still counts as text.
        if(iLen < 1){
            Toast.makeText(getApplicationContext(), "글을 입력하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The button and the template both use link objects with every URL and parameter set
            // to null.
            ButtonObject androidButton = new ButtonObject("예시앱", LinkObject.newBuilder()
                    .setWebUrl(null)
                    .setMobileWebUrl(null)
                    .setAndroidExecutionParams(null)
                    .setIosExecutionParams(null)
                    .build());

            TextTemplate params = TextTemplate.newBuilder(sMessage, LinkObject.newBuilder()
                    .setWebUrl(null)
                    .setMobileWebUrl(null)
                    .build())
                    .addButton(androidButton)
                    .build();

            // sendDefault reports back asynchronously, so closing the screen happens in onSuccess
            // and not right after this call.
            KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    // A failed send is only logged, and the screen stays open.
                    Logger.e(errorResult.toString());
                }

                @Override
                public void onSuccess(KakaoLinkResponse result) {
                    // 전송 요청 성공시 1초 후 닫기
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            });
        }
        catch (Exception e) {
            // Exceptions thrown while building the template or starting the send are printed, and
            // the screen stays open.
            e.printStackTrace();
        }
    }

    // 백버튼
    @Override
    public void onBackPressed() {
        closeThisActivity(null);
    }

    // 냅다 닫기
    public void closeThisActivity(View v){
        finish();
        overridePendingTransition(0, R.anim.activity_translate_out);
    }
}
