/*
 * A shared Robolectric base for the app's screen tests, which run against the first forum host
 * named in ForumConfig. It drives background work by draining the main looper until a condition
 * holds. It plays the login page's part by posting the login form with its own HttpClient and
 * passing the cookie and the page's message to LoginFormActivity's JavaScript interface. It opens
 * or refreshes thread pages by firing onPageFinished by hand. After each test it clears
 * GlobalApp's and HttpHelper's static fields and every WebView cookie, so no login or history
 * carries over into the next test.
 */
package com.alvivel.stage1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.alvivel.comm.ForumConfig;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.HttpHelper;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part for the app's screens under Robolectric: waiting for background work, and the login
 * page's part (the WebView loads and runs nothing here). Static state of the app is reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, LaidOutSpinner.class})
public abstract class HostTestBase {
    // Every test uses the first configured host; FORM_URL is the page LoginFormActivity must load
    // first.
    static final String HOST = ForumConfig.Stage1HostPath[0];
    static final String FORM_URL = HOST + ForumConfig.Stage1LoginFormPath;

    /** A new test is a new process of the app: its static state starts over. */
    @After
    public void resetAppState() throws Exception {
        // isRunningHistoryJob is not accessible from here, so reflection sets it back to false.
        java.lang.reflect.Field job = GlobalApp.class.getDeclaredField("isRunningHistoryJob");
        job.setAccessible(true);
        job.setBoolean(null, false);
        GlobalApp.ForumList.clear();
        GlobalApp.CurrentUser = null;
        GlobalApp.CurrentUid = 0;
        GlobalApp.currentCookie = null;
        GlobalApp.CurrentUploadHash = "";
        GlobalApp.Sid = "";
        GlobalApp.HistoryTopicMap.clear();
        GlobalApp.edit_ReplyBean = null;
        GlobalApp.edit_TopicBean = null;
        // isOnStop goes back to true, while the fields above return to empty, zero or null.
        GlobalApp.isOnStop = true;
        HttpHelper.cks = null;
        RecordingWebView.loaded.clear();
        // Removing every cookie drops what login() and the app stored, so the next test starts as
        // a guest.
        CookieManager.getInstance().removeAllCookie();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier condition) {
        // The wait is capped at 30 seconds in total; each round drains the main looper first, so a
        // condition already met by posted results returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The test fails as soon as the deadline has passed; the 20 ms sleep gives background
            // threads time to progress between rounds.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setClass fills in the component, so the given intent, extras included, launches cls;
        // setup() then brings the activity to a resumed, visible state.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Logs in through LoginFormActivity, doing what the forum's login page and its script would. */
    static LoginFormActivity login(String user, String password) throws Exception {
        LoginFormActivity form = start(LoginFormActivity.class, new Intent()).get();
        WebView webView = form.findViewById(R.id.webViewLoginForm);
        // The form must already have asked its WebView to load the login page before anything else
        // is played.
        assertTrue(shadowOf(webView).getLastLoadedUrl().equals(FORM_URL));
        // The form is posted outside the WebView; if the reply sets no cookie, postLogin returns
        // null and CookieManager is left untouched.
        String cookie = postLogin(user, password);
        if (cookie != null) CookieManager.getInstance().setCookie(HOST, cookie);
        // onPageFinished is fired by hand so the activity reacts as though the login page had
        // loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, FORM_URL);
        Object page = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        // findLoginName receives the name and password as the page's script would pass them.
        page.getClass().getMethod("findLoginName", String.class, String.class).invoke(page, user, password);
        // The forum's message is fetched with the session cookie and taken from its alert_right
        // div; if that div is missing, an empty <html></html> is passed on.
        Matcher m = Pattern.compile("<div class=\"alert_right\">(.*?)</div>").matcher(fetch(FORM_URL, cookie));
        page.getClass().getMethod("processHTML", String.class).invoke(page, "<html>" + (m.find() ? m.group(1) : "") + "</html>");
        return form;
    }

    /** The login form's post: the session cookie ("name=value") or null. */
    static String postLogin(String user, String password) throws Exception {
        // Redirects are turned off so that the Set-Cookie header is read from the login reply
        // itself and not from the page it redirects to.
        try (CloseableHttpClient client = HttpClients.custom().disableRedirectHandling().build()) {
            HttpPost post = new HttpPost(HOST + ForumConfig.Stage1LoginPath);
            post.setEntity(new UrlEncodedFormEntity(List.of(new BasicNameValuePair("username", user),
                    new BasicNameValuePair("password", password)), StandardCharsets.UTF_8));
            try (CloseableHttpResponse response = client.execute(post)) {
                // Only the first Set-Cookie header is used, cut at the first ";" to drop its
                // attributes; for example, "sid=abc; path=/" gives "sid=abc".
                return response.getFirstHeader("Set-Cookie") == null ? null
                        : response.getFirstHeader("Set-Cookie").getValue().split(";")[0];
            }
        }
    }

    /** Opens a thread screen and plays its page: the loaded page finishes and runs the queued scripts. */
    static ContentActivity openThread(Intent intent) {
        ContentActivity activity = start(ContentActivity.class, intent).get();
        // Waits until the current page's WebView exists and has received HTML through
        // loadDataWithBaseURL, which only happens after posted work runs.
        waitFor(() -> page(activity, activity.currindex) != null
                && shadowOf(page(activity, activity.currindex)).getLastLoadDataWithBaseURL() != null);
        WebView webView = page(activity, activity.currindex);
        // Finishing the page by hand makes the activity run the scripts it queued, which
        // RecordingWebView records.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOST);
        return activity;
    }

    /** Presses the thread's refresh button and plays the reloaded page. */
    static void refresh(ContentActivity activity) {
        WebView webView = page(activity, activity.currindex);
        // The last loaded data is compared by identity, so the wait ends on any new load, even one
        // whose HTML is equal.
        Object before = shadowOf(webView).getLastLoadDataWithBaseURL();
        activity.findViewById(R.id.float_refresh_iBtn).performClick();
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != before);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOST);
    }

    /** Runs what the main looper holds, then waits until a toast with this text shows. */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** The object the page's script calls as JSInterface. */
    static Object js(ContentActivity activity) {
        return shadowOf(page(activity, activity.currindex)).getJavascriptInterface("JSInterface");
    }

    static void call(Object target, String method, String... args) throws Exception {
        // Every parameter type is String, so only methods whose parameters are all Strings can be
        // called, and the number of arguments picks the overload.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = target.getClass().getMethod(method, types);
        // setAccessible allows a public method declared in a non-public class to be invoked.
        m.setAccessible(true);
        // The cast spreads args into separate arguments instead of passing the array as a single
        // one.
        m.invoke(target, (Object[]) args);
    }

    static WebView page(ContentActivity activity, int index) {
        // Returns null when the index is beyond the pages built so far, so callers can poll before
        // the pager fills.
        return index < activity.pageViews.size() ? activity.pageViews.get(index).findViewById(R.id.contentview_webview) : null;
    }

    /** What the page's script was given to show (the floors of the page). */
    static String shown(ContentActivity activity) {
        List<String> scripts = ((RecordingWebView) org.robolectric.shadow.api.Shadow.extract(page(activity, activity.currindex))).scripts;
        // Scans from the newest script backward, so after a refresh the latest loadCt call with a
        // "p" argument is the one returned.
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).startsWith("javascript:loadCt(\"p")) return scripts.get(i);
        }
        // null if no such script has been run yet.
        return null;
    }

    static Intent thread(int tid, int count, int fid) {
        Intent intent = new Intent();
        // The thread id goes into the extra named "pid"; count and fid are passed through, and the
        // name is "t" plus the id, so 101 gives "t101".
        intent.putExtra("pid", tid);
        intent.putExtra("count", count);
        intent.putExtra("fid", fid);
        intent.putExtra("name", "t" + tid);
        return intent;
    }

    static String fetch(String url, String cookie) throws Exception {
        // A separate default client shares no cookies with the app; a cookie, if given, is sent as
        // a raw header.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpGet get = new HttpGet(url);
            if (cookie != null) get.setHeader("Cookie", cookie);
            try (CloseableHttpResponse response = client.execute(get)) {
                // UTF-8 is used only when the response names no charset.
                return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
        }
    }
}
