/*
 * Each method builds a short script that sets a style on document.body and runs it by loading a
 * javascript: URL. The style therefore applies only to the page currently loaded and has to be
 * applied again after a new page loads.
 */
package com.minodex.lektz.util;

import android.webkit.WebView;

/**
 * Restyles the page body shown in a WebView through JavaScript.
 */
public class Theme {

	public void ThemeApply(WebView webView, String fontColor, String backgroundColor) {
		String js = "var b = document.body;" +
				"b.style.color = '" + fontColor + "';" +
				"b.style.backgroundColor = '" + backgroundColor + "';";
		webView.loadUrl("javascript:(function(){" + js + "})()");
	}

	public void FontThemeApply(WebView webView, String fontName) {
		String js = "document.body.style.fontFamily = '" + fontName + "';";
		webView.loadUrl("javascript:(function(){" + js + "})()");
	}
}
