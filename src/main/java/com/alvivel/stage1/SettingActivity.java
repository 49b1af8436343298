/*
 * Settings screen that loads the current values from static GlobalApp fields into check boxes, two
 * spinners and three seek bars. Each change is written back both to those static fields and to the
 * "user_info" SharedPreferences file, so running code sees it at once and it is kept across
 * restarts. Check box and spinner changes are saved as soon as they happen. Font sizes are
 * previewed while dragging and handed to GlobalApp setters only when the drag ends. Lifecycle
 * methods clear the status-bar notification when the screen starts and use the shared
 * GlobalApp.isOnStop flag to decide whether to show one when it stops.
 */
package com.alvivel.stage1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvivel.comm.ForumConfig;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity {

	private final String TAG = getClass().getName();
	private CheckBox cbx_avatar;
	private CheckBox cbx_wifi;
	private CheckBox cbx_3g;
	private CheckBox cbx_isTail;
	private CheckBox cbx_image_browser;
	private CheckBox cbx_Notification;
	private CheckBox cbx_ReplyMessage;
	private NotificationUtil notificationUtil;

	private Button btn_Ori;
	private Spinner sp_bgStyle;
	private Spinner sp_hostName;
	private ArrayAdapter<String> adapter;
	private SeekBar sb_topic;
	private SeekBar sb_post;
	private SeekBar sb_from;
	private TextView txtTopic;
	private TextView txtPost;
	private TextView txtFrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initCheckBox and the spinner setup run, since each looks
		// up its views with findViewById.
		setContentView(R.layout.activity_setting);

		initCheckBox();
		initStyleSpinner();
		initHostSpinner();

		// 样式选择
		sp_bgStyle
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// Spinners usually report their initial selection after layout, so this
						// also runs once when the screen opens, saving the index already held in
						// s1_style.
						GlobalApp globalApp = (GlobalApp) getApplication();
						GlobalApp.s1_style = position;
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						userInfo.edit().putInt("Style", position).commit();
						arg0.setVisibility(View.VISIBLE);
						// initStyle runs only after s1_style and the stored "Style" value are
						// updated, so it sees the new choice.
						globalApp.initStyle();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

						arg0.setVisibility(View.VISIBLE);

					}

				});

		// 服务器选择
		sp_hostName
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// The position is an index into ForumConfig.Stage1HostPath, the list the
						// host spinner is built from, and it is stored under "hostname".
						GlobalApp.HostnameIndex = position;
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						userInfo.edit().putInt("hostname", position).commit();
						arg0.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

						arg0.setVisibility(View.VISIBLE);

					}

				});

		// 字号设置
		sb_topic = findViewById(R.id.seekBar1);
		sb_post = findViewById(R.id.seekBar2);
		sb_from = findViewById(R.id.seekBar3);
		txtTopic = findViewById(R.id.tvttt);
		txtPost = findViewById(R.id.txtPostSize);
		txtFrom = findViewById(R.id.txtTopSize);

		// Listeners are attached before the setProgress calls below, so those calls can also run
		// onProgressChanged, which applies the same size to the preview text.
		sb_topic.setOnSeekBarChangeListener(topicOnChange);
		sb_post.setOnSeekBarChangeListener(postOnChange);
		sb_from.setOnSeekBarChangeListener(fromOnChange);

		txtTopic.setTextSize(GlobalApp.topicFontSize);
		txtPost.setTextSize(GlobalApp.postFontSize);
		txtFrom.setTextSize(GlobalApp.fromFontSize);
		// Seek bar progress is the font size minus 10. For example, a stored topicFontSize of 16
		// puts the thumb at 6, and the listeners add the 10 back.
		sb_topic.setProgress(GlobalApp.topicFontSize - 10);
		sb_post.setProgress(GlobalApp.postFontSize - 10);
		sb_from.setProgress(GlobalApp.fromFontSize - 10);
		try {
			// The helper is created once here and reused by onStart and onStop; failures are
			// logged rather than stopping the screen from opening.
			notificationUtil = new NotificationUtil(SettingActivity.this,
					getClass());
			notificationUtil.clearNotification();
		} catch (Exception e) {
			Log.e(TAG, "清除通知栏异常");
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clearing the flag on Back tells onStop that the user is leaving this screen, so no
		// notification is posted for that stop.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GlobalApp.isOnStop = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		// 清除通知栏
		try {
			notificationUtil.clearNotification();
		} catch (Exception e) {
			Log.e(TAG, "onStart 清除通知栏异常");
			e.printStackTrace();
		}
		super.onStart();

	}

	@Override
	protected void onStop() {
		// 启动通知栏
		try {
			// A false isOnStop means Back was just pressed, so the notification is skipped and the
			// flag is set back to true. The next stop, such as pressing Home, then shows it again.
			if (GlobalApp.isOnStop) {
				notificationUtil.showNotification();
			} else {
				GlobalApp.isOnStop = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "onStop 启动通知栏异常");
			e.printStackTrace();
		}
		super.onStop();

	}

	/**
	 * 初始化多个checkbox
	 */
	private void initCheckBox() {

		// Each box is checked from its GlobalApp field before its listener is attached, so setting
		// the initial state writes nothing to preferences.
		cbx_avatar = findViewById(R.id.cbx_avatar);
		cbx_avatar.setChecked(GlobalApp.isRemoteAvatar);
		cbx_wifi = findViewById(R.id.cbx_image_wifi);
		cbx_wifi.setChecked(GlobalApp.image_wifi);
		cbx_3g = findViewById(R.id.cbx_image_3g);
		cbx_3g.setChecked(GlobalApp.image_3g);
		cbx_isTail = findViewById(R.id.cbx_isTail);
		cbx_isTail.setChecked(GlobalApp.isTail);
		cbx_image_browser = findViewById(R.id.cbx_image_browser);
		cbx_image_browser.setChecked(GlobalApp.image_browser);

		cbx_Notification = findViewById(R.id.cbx_Notification);
		cbx_Notification.setChecked(GlobalApp.isNotification);

		cbx_ReplyMessage = findViewById(R.id.cbx_ReplyMessage);
		cbx_ReplyMessage.setChecked(GlobalApp.isReply_newmessage);

		// 是否使用头像
		cbx_avatar
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Every box below follows the same pattern: the static field is updated
						// first so running code sees the change, then the value is stored under a
						// key matching the field name.
						GlobalApp.isRemoteAvatar = isChecked;
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						userInfo.edit().putBoolean("isRemoteAvatar", isChecked)
								.commit();

					}
				});

		// wifi方式下浏览图片
		cbx_wifi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						GlobalApp.image_wifi = isChecked;
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						userInfo.edit().putBoolean("image_wifi", isChecked)
								.commit();
					}
				});
		// 3g下浏览图片
		cbx_3g
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						GlobalApp.image_3g = isChecked;
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						userInfo.edit().putBoolean("image_3g", isChecked)
								.commit();
					}
				});

		// 小尾巴
		cbx_isTail
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						GlobalApp.isTail = isChecked;
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						userInfo.edit().putBoolean("isTail", isChecked)
								.commit();
						// getTail is called only after both isTail and its stored value have been
						// updated.
						GlobalApp.getTail();
					}
				});

		// 图片浏览
		cbx_image_browser
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						GlobalApp.image_browser = isChecked;
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						userInfo.edit().putBoolean("image_browser", isChecked)
								.commit();
					}
				});

		// 消息通知
		cbx_Notification
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						GlobalApp.isNotification = isChecked;
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						userInfo.edit().putBoolean("isNotification", isChecked)
								.commit();
					}
				});

		// 回复消息
		cbx_ReplyMessage
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						GlobalApp.isReply_newmessage = isChecked;
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						userInfo.edit()
								.putBoolean("isReply_newmessage", isChecked)
								.commit();
					}
				});
	}

	/**
	 * 初始化皮肤选择器
	 */
	public void initStyleSpinner() {

		sp_bgStyle = findViewById(R.id.spinner_style);

		List<String> data_list = new ArrayList<String>();

		// When styleList has entries, the adapter is given that list itself; otherwise it gets an
		// empty list and the spinner shows no styles.
		if (!GlobalApp.styleList.isEmpty()) {
			data_list = GlobalApp.styleList;
		}

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list);

		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_bgStyle.setAdapter(adapter);
		// s1_style is the saved position within that same list.
		sp_bgStyle.setSelection(GlobalApp.s1_style);
	}

	/**
	 * 初始化服务器选择器
	 */
	public void initHostSpinner() {
		sp_hostName = findViewById(R.id.spinner_hostname);

		// The adapter field is reassigned here, so after onCreate it refers to the host adapter;
		// each spinner still keeps its own adapter through setAdapter.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				ForumConfig.Stage1HostPath);

		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_hostName.setAdapter(adapter);
		sp_hostName.setSelection(GlobalApp.HostnameIndex);
	}

	private void onBtnOriClick() {

	}

	/**
	 * All three font listeners share one scheme. onProgressChanged only resizes the preview text
	 * on each step, while onStopTrackingTouch passes progress plus 10 to GlobalApp once the finger
	 * lifts, so progress 4 gives size 14. Exceptions from the setter are printed and otherwise
	 * ignored.
	 */
	SeekBar.OnSeekBarChangeListener postOnChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try {
				GlobalApp globalApp = (GlobalApp) getApplication();
				globalApp.setPostFontSize(seekBar.getProgress() + 10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			txtPost.setTextSize(progress + 10);
		}
	};
	/**
	 * Drives txtFrom, which is found by R.id.txtTopSize, and saves through setFromFontSize using
	 * the same offset of 10.
	 */
	SeekBar.OnSeekBarChangeListener fromOnChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try {
				GlobalApp globalApp = (GlobalApp) getApplication();
				globalApp.setFromFontSize(seekBar.getProgress() + 10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			txtFrom.setTextSize(progress + 10);
		}
	};
	/**
	 * Drives txtTopic and saves through setTopicFontSize, again adding 10 to the progress.
	 */
	SeekBar.OnSeekBarChangeListener topicOnChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try {
				GlobalApp globalApp = (GlobalApp) getApplication();
				globalApp.setTopicFontSize(seekBar.getProgress() + 10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			txtTopic.setTextSize(progress + 10);
		}
	};
}
