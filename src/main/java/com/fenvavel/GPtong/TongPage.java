package com.fenvavel.GPtong;

/**
 * 통독 전용 페이지. GoWebPage 와 같은 화면이며, 닫히면 TongView 가 새로고침하도록 RESULT_OK 를 돌려준다.
 */
public class TongPage extends GoWebPage {

	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}
}
