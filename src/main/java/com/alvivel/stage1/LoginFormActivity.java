/*
 * Logs a user in through the forum's web login page and saves the session as a profile.
 * LoadLoginForm wipes WebView cookies and opens the form, and after each page load injected
 * scripts pass the page's alert text to processHTML and capture the typed credentials through
 * findLoginName. Once the welcome text appears, processHTML copies the WebView cookies into a new
 * current profile, tries an app-mode login for an sid, and returns the username to the caller.
 */
package com.alvivel.stage1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.alvivel.bean.AppResponseBean;
import com.alvivel.bean.AppUserDataBean;
import com.alvivel.bean.ProfileBean;
import com.alvivel.comm.Common;
import com.alvivel.comm.ForumConfig;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.HttpHelper;
import com.alvivel.comm.NotificationUtil;
import com.alvivel.comm.SerializableCookie;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;

public class LoginFormActivity extends Activity {
	private final String TAG = this.getClass().getName();
	private NotificationUtil notificationUtil;
	/**
	 * Set once the welcome text is found; from then on, finished pages outside /member no longer
	 * send the WebView back to the form.
	 */
	private Boolean findLoginName = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(0);
		setContentView(R.layout.activity_login_form);
		try {
			notificationUtil = new NotificationUtil(this, getClass());
			notificationUtil.clearNotification();
		}catch (Exception e){
			Log.e(TAG,"清除通知栏异常");
			e.printStackTrace();
		}
		LoadLoginForm();
	}

	/**
	 * 读取登录表单
	 */
	private void LoadLoginForm(){

		Context appContext =  getApplicationContext();
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(appContext);
		// Cookies for the host, and then all WebView cookies, are cleared so that the cookies read
		// in processHTML come from this login and not from an earlier session.
		Common.clearCookieByUrl(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex],cookieManager,cookieSyncManager);

		CookieManager.getInstance().removeAllCookie();//清除所有cookies
		Log.d(TAG,"clear cache");

		WebView loadLoginForm = this.findViewById(R.id.webViewLoginForm);

		WebSettings loadLoginFormSettings = loadLoginForm.getSettings();
		loadLoginFormSettings.setJavaScriptEnabled(true);
		// A single bridge instance serves every page load, so credentials captured on the form are
		// still held when the result page arrives.
		loadLoginForm.addJavascriptInterface(new outPutJSInterface(), "HTMLOUT");
		loadLoginForm.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		loadLoginFormSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		loadLoginForm.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书校验失败 停止加载网页内容
				super.onReceivedSslError(view, handler, error);
			}

            @Override
            public void onPageFinished(WebView view, String url) {
				try {
					Thread.sleep(500);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
				// On the form URL the first script sends the inner HTML of the first alert_right
				// element to processHTML, and it throws without calling it when no such element
				// exists; the second script makes a click on loginsubmit hand the username and
				// password to findLoginName.
				if(url.equals(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1LoginFormPath)){
					view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByClassName('alert_right')[0].innerHTML+'</html>');");
					view.loadUrl("javascript:(function() {" +
							"    document.querySelector('button[name=\"loginsubmit\"]').addEventListener('click', function() {" +
							"        var loginname = document.querySelector('input[name=\"username\"]').value;" +
							"        var loginpwd = document.querySelector('input[name=\"password\"]').value;" +
							"        window.HTMLOUT.findLoginName(loginname,loginpwd);" +
							"    });" +
							"})();");
				}else if(!url.startsWith(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + "/member") && !findLoginName){
					view.loadUrl(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1LoginFormPath);
				}
                super.onPageFinished(view, url);
            }
        });
		loadLoginForm.loadUrl(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1LoginFormPath);
	}

	class outPutJSInterface {

		private String loginName;
		private String loginPwd;

		/** Receives the credentials entered in the login form */
		@JavascriptInterface
		public void findLoginName(String loginName,String loginPwd) {
			this.loginName = loginName;
			this.loginPwd = loginPwd;
		}

		private void loginApp() {
			// Runs only when both values were captured by a click on the submit button; otherwise
			// the app-mode login is skipped silently.
			if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd)) {
				HttpHelper httpHelper = new HttpHelper();
				String jsonResponse = httpHelper.LoginApp(loginName, loginPwd);

				// An empty response is ignored; when the success flag is set, the data field is
				// decoded again as AppUserDataBean and its sid is stored on the application.
				if (!jsonResponse.isEmpty()) {
					Gson gson = new Gson();
					try {
						AppResponseBean loginResponse = gson.fromJson(jsonResponse, AppResponseBean.class);

						// 检查 success 字段是否为 true
						if (loginResponse.isSuccess()) {
							// 解析 data 字段，获取用户信息
							AppUserDataBean loginData = gson.fromJson(loginResponse.getData(), AppUserDataBean.class);
							Log.d(TAG, "App模式登录成功，用户信息：" + loginData.getUsername());
							GlobalApp CTX = (GlobalApp) getApplication();
							CTX.setSid(loginData.getSid());
						} else {
							Log.d(TAG, "App模式登录失败，错误信息：" + jsonResponse);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "App模式登录失败，解析 JSON 响应失败或设置用户信息失败");
					}
				}
			}
		}

		/** Parses the login result page and stores the logged-in profile */
		@JavascriptInterface
		public void processHTML(String html) {
			Pattern pattern = Pattern.compile("欢迎您回来，(.*) (.*)，现在将转入登录前页面");
			Matcher matcher = pattern.matcher(html);
			// The first group is greedy, so the text after the last space before the closing
			// phrase becomes the username.
			if (matcher.find()) {
				Log.d(TAG, "Login member:" + matcher.group(2));

				findLoginName = true;

				String sCookie = CookieManager.getInstance().getCookie(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex]);
				// The cookie header is split on ';' and each part on its first '=', so " auth=a=b"
				// gives name auth and value a=b, and a part without '=' gets an empty value.
				String[] ck = sCookie.split(";");

				List<Cookie> cookieList = new ArrayList<Cookie>();

				Calendar cal = Calendar.getInstance();
				// Every copied cookie gets the configured domain for the current host, path / and
				// the single fixed expiry date set here.
				cal.set(2125, 0, 1);
				for (String s : ck) {

					String[] sep = s.trim().split("=", 2);
					String cookiename = sep[0];
					String cookievalue = sep.length > 1 ? sep[1] : "";
					BasicClientCookie cookie = new BasicClientCookie(cookiename, cookievalue);
					cookie.setDomain(ForumConfig.CookieDomain[GlobalApp.HostnameIndex]);
					cookie.setPath("/");
					cookie.setExpiryDate(cal.getTime());

					cookieList.add(cookie);
				}

				GlobalApp gcx = ((GlobalApp) getApplication());
				ProfileBean pb = new ProfileBean();
                pb.setUsername(String.valueOf(matcher.group(2)));
				// The cookies are wrapped as SerializableCookie for the profile, and the same
				// array becomes GlobalApp.currentCookie for the new current user.
				SerializableCookie[] tempCookies = new SerializableCookie[cookieList.size()];
				for (int i = 0; i < cookieList.size(); i++) {
					tempCookies[i] = new SerializableCookie(cookieList.get(i));
				}
                pb.setLoginCookie(tempCookies);
                GlobalApp.Users.addProfile(pb);
				gcx.setCurrentUser(pb.getUsername());
				GlobalApp.currentCookie = pb.getLoginCookie();

				loginApp();

				// LoginActivity.onActivityResult checks this "result" value before it refreshes
				// its spinner.
				Intent intent = new Intent();
				intent.putExtra("result", pb.getUsername());
				LoginFormActivity.this.setResult(RESULT_OK, intent);
				LoginFormActivity.this.finish();
			}
		}
	}
}
