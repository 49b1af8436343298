/*
 * Replaces Robolectric's WebView shadow. Each loadUrl URL is appended to the static loaded list,
 * shared by every WebView, and each evaluateJavascript script to the view's own scripts list,
 * before ShadowWebView handles the call.
 */
package com.alvivel.stage1;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A WebView shadow that keeps every URL and script a page was given (Robolectric keeps the last). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Static, so URLs from every WebView accumulate in this one list.
     */
    static final List<String> loaded = new CopyOnWriteArrayList<>();
    final List<String> scripts = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }
}
