/*
 * Extends WebView with two optional listeners: one told on every touch, and one told on every
 * scroll change. Each scroll also writes the new vertical offset into the static
 * TongRead.scrollPointY before the listener runs, so other code can read the last position without
 * holding this view. The pageDown override and the scroll-metric overrides only pass through to
 * WebView.
 */
package com.fenvavel.GPtong.ETC;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.fenvavel.GPtong.TongRead;

public class GPtongWebView extends WebView {
    /**
     * Both listeners start as null and are null-checked before each use, so either may be left
     * unset.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;
    private OnTouchWebViewCallback  mOnTouchWebViewCallback;
    /**
     * Constructor
     */
    public GPtongWebView(final Context context)
    {
        // Chains to the three-argument constructor, ending with default style 0.
        this(context, null);
    }

    /**
     * Constructor
     */
    public GPtongWebView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     */
    public GPtongWebView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public interface OnTouchWebViewCallback {
        public void webViewOnTouch();
    }

    public interface OnScrollChangedCallback {
        public void onScroll(int l, int t);
    }

    /**
     * 유저가 View 를 터치했을때 로그를 남기고 터치 리스너에 알린다
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	// The listener is optional. Touch handling itself is left to WebView.
    	Log.d("onTouchEvent",  "webView onTouchEvent");
    	if (null != this.mOnTouchWebViewCallback) this.mOnTouchWebViewCallback.webViewOnTouch();
    	return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
    {
    	// Written before the superclass call and whether or not a listener is set. With several
    	// instances, the one that scrolled last decides the value.
    	TongRead.scrollPointY = t;
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after WebView has handled the change, and passes only the new left and top offsets.
        if (null != this.mOnScrollChangedCallback) this.mOnScrollChangedCallback.onScroll(l, t);
        
    }

    @Override
    public boolean pageDown(boolean bottom) {
    	return super.pageDown(bottom);
    }

    @Override
    public int computeVerticalScrollExtent() {
    	return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
    	return super.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
    	return super.computeVerticalScrollRange();
    }


    public OnScrollChangedCallback getOnScrollChangedCallback() {
    	return mOnScrollChangedCallback;
    }
    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
    	mOnScrollChangedCallback = onScrollChangedCallback;
    }
    
    
    public OnTouchWebViewCallback getOnTouchWebViewCallback() {
    	return mOnTouchWebViewCallback;
    }
    public void setOnTouchWebViewCallback(final OnTouchWebViewCallback onTouchWebViewCallback) {
    	mOnTouchWebViewCallback = onTouchWebViewCallback;
    }
}
