/*
 * Shows the image at the intent's "url" extra in a WebView with built-in zoom controls, so the
 * user can enlarge the picture.
 */
package com.alvivel.stage1;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 图片浏览，显示 url 参数指向的图片
 */
public class PictureViewActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_view);
		WebView webView = findViewById(R.id.picture_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
