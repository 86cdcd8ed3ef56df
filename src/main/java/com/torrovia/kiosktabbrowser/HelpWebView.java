package com.torrovia.kiosktabbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The browser's WebView, inflated from activity_main. */
public class HelpWebView extends WebView {
	public HelpWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
