/*
 * Robolectric tests of account handling against the forum host: logging in through the login form,
 * turning down a wrong password, and switching, deleting and restoring saved accounts across an
 * app restart. Most checks are paired with member(), which asks the forum which user id it sees
 * from the app's own HTTP client, so the cookie the app sends is checked and not only its state
 * fields.
 */
package com.alvivel.stage1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvivel.comm.ForumConfig;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.HttpHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends HostTestBase {

    /** The member the forum sees for the app's own requests. */
    static String member() {
        // Fetches the form-hash page through the app's HttpHelper and keeps only the digits of
        // "member_uid"; if that field is missing, the whole page is returned unchanged, and the
        // tests expect "0" when nobody is logged in.
        return new HttpHelper().getWebCode(HOST + ForumConfig.Stage1ViewFormHashPath, true).replaceAll(".*\"member_uid\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void loginSavesTheAccountAndTheSidAndListsIt() throws Exception {
        LoginActivity accounts = start(LoginActivity.class, new Intent()).get();
        // onClick(null) is expected to start LoginFormActivity for a result, which is handed back
        // by hand further down.
        accounts.onClick(null);
        Intent form = shadowOf(accounts).getNextStartedActivityForResult().intent;
        assertEquals(LoginFormActivity.class.getName(), form.getComponent().getClassName());
        LoginFormActivity login = login("alice", "alice-pass");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("alice", GlobalApp.CurrentUser);
        assertFalse(GlobalApp.Sid.isEmpty());
        // alice is user 1 on the forum, so her cookie must have reached HttpHelper as well as
        // GlobalApp.
        assertEquals("1", member());
        // Robolectric does not deliver the result by itself, so the login result is passed back to
        // the accounts screen, which must then list alice.
        shadowOf(accounts).receiveResult(form, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        Spinner list = accounts.findViewById(R.id.spinner_UserList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alice", list.getAdapter().getItem(0));
    }

    @Test
    public void aFormSentWithoutItsButtonAndACookieHoldingEqualsStillLogIn() throws Exception {
        LoginFormActivity form = start(LoginFormActivity.class, new Intent()).get();
        // The session cookie is put into CookieManager before the page is read, as the browser
        // would hold it after the form post; findLoginName is never called in this test.
        CookieManager.getInstance().setCookie(HOST, postLogin("alice", "alice-pass"));
        // A cookie whose value itself holds "=" must come through whole: the value must still be
        // "a=b" after it is copied into the app's cookies.
        CookieManager.getInstance().setCookie(HOST, "pref=a=b");
        Object page = shadowOf((WebView) form.findViewById(R.id.webViewLoginForm)).getJavascriptInterface("HTMLOUT");
        // processHTML receives the forum's welcome text, as the page's script would pass it after
        // a successful login.
        page.getClass().getMethod("processHTML", String.class).invoke(page, "<html>欢迎您回来，会员 alice，现在将转入登录前页面</html>");
        assertTrue(form.isFinishing());
        assertEquals("alice", GlobalApp.CurrentUser);
        assertTrue(java.util.Arrays.stream(GlobalApp.currentCookie).anyMatch(c -> "a=b".equals(c.getCookie().getValue())));
        assertEquals("1", member());
    }

    @Test
    public void aWrongPasswordSavesNothing() throws Exception {
        // With a wrong password the form must stay open, no user or profile may be set, and the
        // forum must still see a guest.
        LoginFormActivity login = login("alice", "wrong");
        assertFalse(login.isFinishing());
        assertNull(GlobalApp.CurrentUser);
        assertTrue(GlobalApp.Users.getProfileList().isEmpty());
        assertEquals("0", member());
    }

    @Test
    public void switchDeleteAndKeepAccountsOverARestart() throws Exception {
        login("alice", "alice-pass");
        login("bob", "bob-pass");
        assertEquals("2", member());

        // Clearing HttpHelper's cookies and the current user and then running Application.onCreate
        // again imitates a restart; bob, who logged in last, must come back with his cookie.
        HttpHelper.cks = null;
        GlobalApp.CurrentUser = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("bob", GlobalApp.CurrentUser);
        assertEquals("2", member());

        // The server version is set before the screen opens, so its version text must contain both
        // 1.4 and 服务器版本：1.5.
        GlobalApp.ServerVersion = "1.5";
        LoginActivity accounts = start(LoginActivity.class, new Intent()).get();
        String version = ((TextView) accounts.findViewById(R.id.txt_version)).getText().toString();
        assertTrue(version, version.contains("1.4") && version.contains("服务器版本：1.5"));
        Spinner list = accounts.findViewById(R.id.spinner_UserList);
        assertEquals(2, list.getAdapter().getCount());
        // bob, logged in last, is expected to be preselected at index 1.
        assertEquals(1, list.getSelectedItemPosition());
        list.setSelection(0);
        // The switch finishes in the background, so the looper runs until the current user becomes
        // alice.
        waitFor(() -> "alice".equals(GlobalApp.CurrentUser));
        assertEquals("1", member());

        // Deleting the current account falls back to the one remaining; deleting that one leaves a
        // guest, and a third delete with no account left only shows the 未登录 toast.
        accounts.deleteUser(null);
        assertEquals("bob", GlobalApp.CurrentUser);
        assertEquals(1, list.getAdapter().getCount());
        accounts.deleteUser(null);
        assertNull(GlobalApp.CurrentUser);
        assertEquals("0", member());
        assertEquals(0, list.getAdapter().getCount());
        accounts.deleteUser(null);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
    }
}
