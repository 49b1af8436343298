/*
 * Account screen that lists saved forum profiles in a spinner and switches the active one. Picking
 * a different user makes it current and rebuilds the shared HttpHelper cookie store from that
 * profile's saved login cookies. Adding an account starts LoginFormActivity with request code 1,
 * and a successful result refreshes the list. Deleting removes the selected profile and falls back
 * to the first remaining one, while the shared GlobalApp.isOnStop flag decides whether stopping
 * the screen posts a notification.
 */
package com.alvivel.stage1;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivel.bean.ProfileBean;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.HttpHelper;
import com.alvivel.comm.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.cookie.BasicCookieStore;

public class LoginActivity extends Activity {
	private Spinner sp;
	private ArrayAdapter<String> adapter;
    private TextView ver;
	private NotificationUtil notificationUtil;
	private final String TAG = this.getClass().getName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_addaccount);
        ver = findViewById(R.id.txt_version);
        ver.append(GlobalApp.currentVersion);
        ver.append("  服务器版本：");
        ver.append(GlobalApp.ServerVersion);

		initSpinner();

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView parent, View view, int pos,
					long id) {
				String seluser = adapter.getItem(pos);
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.default_txtcolor));
				GlobalApp ctx = (GlobalApp)getApplication();

				// Re-selecting the already current user, as initSpinner's selection does, changes
				// nothing; otherwise the upload hash is reset and the new user's cookies replace
				// the shared store.
				if(!seluser.equals(GlobalApp.CurrentUser) && seluser!="未登录"){
					try {
						GlobalApp.CurrentUploadHash = "";
						ctx.setCurrentUser(seluser);
						ProfileBean pb = GlobalApp.Users.getProfile(seluser);
						GlobalApp.currentCookie = pb.getLoginCookie();
						// A fresh store is built so that no cookie of the previous user stays in
						// the static HttpHelper.cks.
						HttpHelper.cks = new BasicCookieStore();
						for (int i = 0; i < GlobalApp.currentCookie.length; i++) {
							HttpHelper.cks.addCookie(GlobalApp.currentCookie[i].getCookie());
						}

					}catch (Exception e){
						Log.e(TAG,"登录异常");
						e.printStackTrace();
					}
				}
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		try {
			notificationUtil = new NotificationUtil(this, getClass());
			notificationUtil.clearNotification();
		}catch (Exception e){
			Log.e(TAG,"清除通知栏异常");
			e.printStackTrace();
		}
	}

    @Override
	protected void onStop() {
		try {
			// When the flag is true the stop posts a notification; when Back or Up has cleared it,
			// this stop posts none and sets it again for the next stop.
			if (GlobalApp.isOnStop) {
				notificationUtil.showNotification();
			} else
				GlobalApp.isOnStop = true;
		}catch (Exception e) {
			Log.e(TAG, "onStop 启动通知栏异常");
			e.printStackTrace();
		}
		super.onStop();
	}

    @Override
	protected void onStart() {
		try {
			// notificationUtil is null if its construction failed in onCreate; the resulting
			// exception is caught and logged here, as it is in onStop.
			notificationUtil.clearNotification();
		}catch (Exception e){
			Log.e(TAG,"onStart "+"清除通知栏异常");
			e.printStackTrace();
		}
        super.onStart();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GlobalApp.isOnStop = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void initSpinner()
	{
		sp = findViewById(R.id.spinner_UserList);
			
		List<String> list = new ArrayList<String>();
		if(!GlobalApp.Users.getProfileList().isEmpty()) {
			for (ProfileBean user : GlobalApp.Users.getProfileList()) {
				list.add(user.getUsername());
			}
		}

		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);

        // Points the spinner at the current user's name; getPosition returns -1 if that name is
        // not in the list.
        int selIndex=adapter.getPosition(GlobalApp.CurrentUser);
        sp.setSelection(selIndex);

	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				Intent upIntent = new Intent(this, MainActivity.class);
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(upIntent);
				GlobalApp.isOnStop = false;
				return true;
			default:
				break;
		}
		// Every item, including unhandled ones, is reported as consumed.
		return true;
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 1:
				// Request code 1 is the one onClick uses for LoginFormActivity, which returns the
				// new username under "result"; the list is rebuilt only when that value is
				// present.
				if(resultCode==RESULT_OK) {
					String result=data.getStringExtra("result");
					if(result!=null) {
						initSpinner();
					}
				}
			break;
		}
	}

	public boolean deleteUser(View v)
	{
		if(!sp.getAdapter().isEmpty()) {
			GlobalApp ctx=(GlobalApp)getApplication();
			String curSelUser=sp.getSelectedItem().toString();
			// The profile to delete is identified by a ProfileBean that carries only the selected
			// username.
			ProfileBean pb = new ProfileBean();
            pb.setUsername(curSelUser);
            GlobalApp.Users.delProfile(pb);
			// With no profiles left the current user becomes empty; otherwise the first remaining
			// profile's toString() value is used.
			if(GlobalApp.Users.getProfileList().isEmpty()){
				ctx.setCurrentUser("");
			}else{
				ctx.setCurrentUser(GlobalApp.Users.getProfileList().get(0).toString());
			}

			initSpinner();
		}
		else
		{
			Toast t=Toast.makeText(getApplicationContext(), "未登录", Toast.LENGTH_SHORT);
			t.show();
		}

		return true;
	}	

    @Override
    protected  Dialog onCreateDialog(int id){
        // Id 0 gives an indeterminate, cancelable progress dialog with the app's loading text; any
        // other id yields no dialog.
        if(id==0){
            ProgressDialog dialog=new ProgressDialog(this);
            String loadingstring = GlobalApp.getLoadingString();
            dialog.setMessage(loadingstring);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            return dialog;
        }
        return null;
    }

    public boolean onClick(View v){
		try {
			Intent intent = new Intent(this, LoginFormActivity.class);
			startActivityForResult(intent, 1);
		}catch (Exception e){
			Log.e(TAG,"登录异常");
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
