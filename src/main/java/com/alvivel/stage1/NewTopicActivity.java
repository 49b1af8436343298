/*
 * Composes a forum post in one of several modes chosen by the "oid" extra (0 new thread, 1 reply,
 * 2 quote, 3 edit, 4 prefilled content; any other value acts like a reply on submit), using the
 * board, thread and post ids from the same intent. onCreate fills the title and body per mode,
 * builds a board-to-category table for the category spinner, hosts six emotion tabs and registers
 * a receiver whose emotion codes are inserted at the cursor. Submitting checks lengths, asks for
 * confirmation, copies the fields into an Edit_TopicBean stored in GlobalApp.edit_TopicBean, runs
 * AsyncSubmit and closes the screen. The back key saves the same kind of bean as a draft, and
 * GlobalApp.isOnStop coordinates onStop and onStart with a status-bar notification. Edit mode
 * shows progress dialog 0 and loads the existing post through AsyncEditInfo, which fills the
 * fields and dismisses the dialog.
 */
package com.alvivel.stage1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivel.bean.EditInfoBean;
import com.alvivel.bean.Edit_TopicBean;
import com.alvivel.comm.DecryptHTML;
import com.alvivel.comm.ForumConfig;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.HttpHelper;
import com.alvivel.comm.NotificationUtil;
import com.alvivel.data.ReplyDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends TabActivity so that getTabHost() can host the emotion panels as embedded EmotionActivity
 * tabs.
 */
public class NewTopicActivity extends TabActivity {
	private final String TAG = this.getClass().getName();

	/**
	 * Maps a board id (as a string) to that board's ordered list of (type id, label) pairs; filled
	 * by CategorySetup and read once by the SpinnerAdapter constructor.
	 */
	private Map<String, List<Pair<String, String>>> CategoryMap;

	private Spinner categorySpinner;
	private EditText etContent, etTitle;
	private ImageButton Ibtnemotion;// 切换表情面板
	// 表情面板
	private TabHost mTabHost;
	/**
	 * Used only by setEmotionSwitchDisplay to hide or show the soft keyboard when the emotion
	 * panel is toggled.
	 */
	private InputMethodManager mInputMethodManager;
	// 提交板块
	private RelativeLayout edit_relativeLayout;
	private Button BtnSubmit, BtnUrl, BtnImg, BtnBlack, BtnQuote, BtnDel,
			BtnUnder;

	/**
	 * Board, operation, thread and post ids from the intent extras, each defaulting to 0; OID
	 * picks the branch in onCreate and in AsyncSubmit.
	 */
	private int FID, OID, TID, PID;
	
	/**
	 * Written by AsyncEditInfo on its background thread, then read on the UI thread in its
	 * onPostExecute and, when OID is 3, attached to the submitted bean.
	 */
	private EditInfoBean editInfoBean;// 编辑部分已输入内容
	private NotificationUtil notificationUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// 读取板块ID
			FID = this.getIntent().getIntExtra("fid", 0);
			// 操作标记 0=发布新帖 1=回复 2=引用 3=编辑
			OID = this.getIntent().getIntExtra("oid", 0);
			// 帖子ID
			TID = this.getIntent().getIntExtra("tid", 0);
			// 分贴id
			PID = this.getIntent().getIntExtra("pid", 0);
			
			// A missing board id throws into the catch below, which logs and calls finish();
			// finish() only requests closing, so the rest of onCreate still runs.
			if (FID == 0)
				throw new Exception("读取参数错误");

		} catch (Exception e) {
			Log.e(TAG, "初始化异常");
			e.printStackTrace();
			this.finish();
		}

		// The layout has to be set before any findViewById call below, or every lookup would
		// return null.
		setContentView(R.layout.activity_edit);
		
		Ibtnemotion = findViewById(R.id.activity_edit_iBtnFace); // 显示表情面板按钮
		BtnSubmit = findViewById(R.id.activity_edit_BtnSubmit);
		BtnUrl = findViewById(R.id.activity_edit_BtnUrl);
		BtnImg = findViewById(R.id.activity_edit_BtnImg);
		BtnBlack = findViewById(R.id.activity_edit_BtnBlack);
		BtnQuote = findViewById(R.id.activity_edit_BtnQuote);
		BtnDel = findViewById(R.id.activity_edit_BtnDel);
		BtnUnder = findViewById(R.id.activity_edit_BtnUnder);
		

		etContent = findViewById(R.id.activity_edit_Content);
		etTitle = findViewById(R.id.activity_edit_Title);
		// Each formatting button calls insertCode with a tag pair and the cursor offset that lands
		// between the tags.
		Ibtnemotion.setOnClickListener(emotionClickListener);
		BtnSubmit.setOnClickListener(submitonClickListener);
		BtnUrl.setOnClickListener(urlbtnClick);
		BtnImg.setOnClickListener(imgbtnClick);
		BtnBlack.setOnClickListener(blackbtnClick);
		BtnQuote.setOnClickListener(quotebtnClick);
		BtnDel.setOnClickListener(delbtnClick);
		BtnUnder.setOnClickListener(underbtnClick);
		
		try {
			String name = getIntent().getStringExtra("name");// 版块名称
			String floor = getIntent().getStringExtra("floor");// 楼层
			String author = getIntent().getStringExtra("author");// 发表人
			String title = getIntent().getStringExtra("title");// 标题

			// Every mode branch sits inside one try whose catch is empty, so an exception in a
			// branch leaves the screen in whatever state it had reached and setup continues after
			// the switch.
			switch (OID) {
			case 0:

				if (name != null && !name.equals(""))
					this.setTitle(name + "-发帖");
				else
					this.setTitle("STAGE1");

				// Restores the draft saved by onKeyDown for this same board and operation. It is only
				// shown for new threads, not for reply, quote or edit.
				if (GlobalApp.edit_TopicBean != null && GlobalApp.edit_TopicBean.FID == FID
						&& GlobalApp.edit_TopicBean.OID == OID) {
					// 读取内存中保存内容
					etTitle.setText(GlobalApp.edit_TopicBean.Title);
					etContent.setText(GlobalApp.edit_TopicBean.Content);
				}
				break;
			case 1:
				this.setTitle("回复 " + floor + "楼(" + author + ")");

				etTitle.setText("回复 " + floor + "楼(" + author + ")的帖子");

				break;
			// Quote mode sets the title to "Re:" plus the thread title and pre-fills the body with
			// a [quote] block built from floor, author, date and the content passed through
			// quoteContent.
			case 2:
				this.setTitle("引用 回复 " + floor + "楼(" + author + ")");

				etTitle.setText("Re:" + title);
				DecryptHTML decryptHTML=new DecryptHTML();
				String content = getIntent().getStringExtra("content");
				String dt=getIntent().getStringExtra("dt");
				// 回复是否直接@
				
				if (GlobalApp.isReply_newmessage)
					etContent
					.setText("[quote]引用第"
							+ floor
							+ "楼"
							+ author
							+ "于"
							+ dt
							+ "发表的  :\r\n"
							+ decryptHTML.quoteContent(content)
							+ "\r\n"
							+ "[/quote]\r\n"
							+"@"+author+"\r\n");
				else
					etContent
					.setText("[quote]引用第"
							+ floor
							+ "楼"
							+ author
							+ "于"
							+ dt
							+ "发表的  :\r\n"
							+ decryptHTML.quoteContent(content)
							+ "\r\n"
							+ "[/quote]\r\n");
				
				break;
			case 3:
							
				// Editing is allowed only when the post author equals GlobalApp.CurrentUser;
				// otherwise the activity closes and the break keeps the dialog and loader from
				// starting.
				if(!author.equals(GlobalApp.CurrentUser)) {
					this.finish();
					break;
				}
				
				this.setTitle("编辑帖子");
				
				// Shows the progress dialog built by onCreateDialog for id 0;
				// AsyncEditInfo.onPostExecute dismisses it on both success and failure.
				this.showDialog(0);
				
				// Arguments are read back by index in doInBackground, so the order FID, TID, PID
				// must match.
				new AsyncEditInfo().execute(FID, TID, PID);
				
				break;
			// Mode 4 puts the whole "content" extra in the body and leaves the title empty; the
			// submit check skips the title requirement for this mode.
			case 4:

				if (name != null && !name.equals(""))
					this.setTitle(name);
				else
					this.setTitle("STAGE1");

				String allcontent = getIntent().getStringExtra("content");

				etContent.setText(allcontent);

				break;
			default:

				if (name != null && !name.equals(""))
					this.setTitle(name + "-发帖");
				else
					this.setTitle("STAGE1");

				// Drafts are matched on both FID and OID, so a draft saved under one operation
				// code is restored only for that same code.
				if (GlobalApp.edit_TopicBean != null && GlobalApp.edit_TopicBean.FID == FID
						&& GlobalApp.edit_TopicBean.OID == OID) {
					// 读取内存中保存内容
					etTitle.setText(GlobalApp.edit_TopicBean.Title);
					etContent.setText(GlobalApp.edit_TopicBean.Content);
				}

				break;
			}
		} catch (Exception e) {
		}

		mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 主题列表
		CategorySetup();
		// 表情选择
		TabHostSetup();

		categorySpinner = findViewById(R.id.activity_edit_SpinnerCategory);

		// The board id is the lookup key; a board with no entry in CategoryMap gets a single ("0",
		// "无") choice, so its posts are sent with TypeId 0.
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, CategoryMap,
				String.valueOf(FID));
		categorySpinner.setAdapter(spinnerAdapter);

		// Registered here and unregistered in onDestroy, so the emotion receiver lives exactly as
		// long as the activity.
		this.registerBroadcastReceiver();
		// 清除通知栏
		try {
			// Created here and used by onStart and onStop; if construction fails the field stays
			// null and those calls fall into their own catch blocks.
			notificationUtil = new NotificationUtil(this, this.getClass());
			notificationUtil.clearNotification();
		} catch (Exception e) {
			Log.e(TAG, "清除通知栏异常");
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key saves a draft before the default handling closes the activity; PID and
		// editInfoBean are not part of this draft.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {

				// 保存编辑的内容
				Edit_TopicBean bean = new Edit_TopicBean();
				bean.FID = this.FID;
				bean.IconId = 0;
				bean.OID = this.OID;
				bean.TID = this.TID;
				bean.Title = etTitle.getText().toString();
				bean.Content = etContent.getText().toString();
				if (categorySpinner != null) {
					try {
						// The selected spinner item is a (type id, label) pair; a non-numeric id
						// or a missing selection falls back to TypeId 0.
						bean.TypeId = Integer.parseInt(((Pair<String, String>) categorySpinner
								.getSelectedItem()).first);
					} catch (Exception e) {
						bean.TypeId = 0;

						Log.e(TAG, "读取类别异常 已设置为0");
						e.printStackTrace();
						
					}
				} else
					bean.TypeId = 0;

				// Setting the flag to false makes the onStop that follows this back press skip the
				// notification and re-arm the flag to true.
				GlobalApp.isOnStop = false;
				GlobalApp.edit_TopicBean = bean;

			} catch (Exception e) {
				Log.e(TAG, "保存编辑内容异常");
				e.printStackTrace();
			}

			return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 is handled; it is an indeterminate, cancelable progress dialog, and any other
		// id yields null.
		switch (id) {
		case 0: {
			final ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(GlobalApp.getLoadingString());
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			return loadingDialog;
		}

		}
		return null;
	}

	@Override
	protected void onStop() {

		try {
			// When the flag is true, stopping the activity shows the notification so the
			// unfinished post can be reopened; when false, one stop is skipped and the flag is
			// reset.
			if (GlobalApp.isOnStop)
				// 显示通知栏信息
				notificationUtil.showNotification();
			else
				GlobalApp.isOnStop = true;
		} catch (Exception e1) {
			Log.e(TAG, "onStop 启动通知栏异常");
			e1.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		{
			// 回到程序后 取消通知栏
			try {
				// Runs on every return to the foreground, removing the notification that onStop
				// may have posted.
				notificationUtil.clearNotification();
			} catch (Exception e) {
				Log.e(TAG, "onStart 清除通知栏异常");
				e.printStackTrace();
			}
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcastReceiver in onCreate.
		this.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Keys are board ids and each value's list order is the spinner order; for example board "24"
	 * yields seven entries starting with type "22". Each board gets a new list because the
	 * variable is reassigned before every put.
	 */
	private void CategorySetup() {

		CategoryMap = new HashMap<String, List<Pair<String, String>>>();

		List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("14", "求助"));

		list.add(new Pair<String, String>("15", "原创"));
		list.add(new Pair<String, String>("16", "新闻"));
		list.add(new Pair<String, String>("17", "讨论"));
		list.add(new Pair<String, String>("18", "新番"));
		list.add(new Pair<String, String>("19", "分享"));
		list.add(new Pair<String, String>("20", "恶搞"));
		list.add(new Pair<String, String>("21", "声优"));
		list.add(new Pair<String, String>("74", "玩具"));
		list.add(new Pair<String, String>("75", "怀旧"));
		list.add(new Pair<String, String>("76", "活动"));
		list.add(new Pair<String, String>("179", "列举"));
		list.add(new Pair<String, String>("180", "求战"));
		list.add(new Pair<String, String>("181", "推荐"));
		list.add(new Pair<String, String>("183", "美漫"));
		CategoryMap.put("6", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("22", "单曲"));
		list.add(new Pair<String, String>("23", "专辑"));
		list.add(new Pair<String, String>("24", "合集"));
		list.add(new Pair<String, String>("25", "视频"));
		list.add(new Pair<String, String>("26", "求助"));
		list.add(new Pair<String, String>("27", "原创"));
		list.add(new Pair<String, String>("28", "讨论"));
		CategoryMap.put("24", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("80", "投诉"));
		list.add(new Pair<String, String>("81", "bug提交"));
		list.add(new Pair<String, String>("82", "账号"));
		list.add(new Pair<String, String>("83", "开版申请"));
		list.add(new Pair<String, String>("84", "版主自荐"));
		list.add(new Pair<String, String>("85", "功能建议"));
		list.add(new Pair<String, String>("86", "其他"));
		list.add(new Pair<String, String>("87", "友情链接"));
		CategoryMap.put("27", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("29", "攻略"));
		list.add(new Pair<String, String>("30", "求助"));
		list.add(new Pair<String, String>("31", "原创"));
		list.add(new Pair<String, String>("32", "资源"));
		list.add(new Pair<String, String>("33", "讨论"));
		CategoryMap.put("46", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("34", "电影"));
		list.add(new Pair<String, String>("35", "美剧"));
		list.add(new Pair<String, String>("36", "日剧"));
		list.add(new Pair<String, String>("37", "资源+碟报"));
		list.add(new Pair<String, String>("38", "其他"));
		CategoryMap.put("48", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("39", "散文"));
		list.add(new Pair<String, String>("40", "历史"));
		list.add(new Pair<String, String>("41", "文化"));
		list.add(new Pair<String, String>("42", "逸闻"));
		list.add(new Pair<String, String>("43", "小说"));
		list.add(new Pair<String, String>("44", "诗歌"));
		list.add(new Pair<String, String>("45", "品评"));
		list.add(new Pair<String, String>("46", "推荐"));
		CategoryMap.put("50", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("47", "其他"));
		list.add(new Pair<String, String>("48", "硬件"));
		list.add(new Pair<String, String>("49", "软件"));
		list.add(new Pair<String, String>("50", "外设"));
		list.add(new Pair<String, String>("185", "网络"));
		list.add(new Pair<String, String>("51", "手提"));
		list.add(new Pair<String, String>("52", "手机"));
		list.add(new Pair<String, String>("53", "数码"));
		list.add(new Pair<String, String>("137", "交易"));
		CategoryMap.put("51", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("54", "SOL"));
		list.add(new Pair<String, String>("55", "DOL"));
		list.add(new Pair<String, String>("56", "NOL"));
		list.add(new Pair<String, String>("57", "SMOL"));
		CategoryMap.put("66", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("156", "棒黑"));
		list.add(new Pair<String, String>("157", "绿黑"));
		list.add(new Pair<String, String>("158", "闪瞎眼"));
		list.add(new Pair<String, String>("159", "死斗"));
		list.add(new Pair<String, String>("160", "搬运"));
		list.add(new Pair<String, String>("161", "重口"));
		list.add(new Pair<String, String>("162", "钓鱼"));
		list.add(new Pair<String, String>("163", "哪都不让发"));
		list.add(new Pair<String, String>("164", "其他"));
		CategoryMap.put("71", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("178", "纯爱"));
		list.add(new Pair<String, String>("165", "树洞"));
		list.add(new Pair<String, String>("166", "求骂醒"));
		list.add(new Pair<String, String>("167", "蛋蛋的忧伤"));
		list.add(new Pair<String, String>("168", "闪光弹"));
		list.add(new Pair<String, String>("169", "闷骚"));
		list.add(new Pair<String, String>("170", "求训导"));
		list.add(new Pair<String, String>("171", "缩退跑"));
		list.add(new Pair<String, String>("172", "其他"));
		list.add(new Pair<String, String>("182", "大傻逼"));
		CategoryMap.put("74", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("138", "生活"));
		list.add(new Pair<String, String>("139", "欢乐"));
		list.add(new Pair<String, String>("173", "科技"));
		list.add(new Pair<String, String>("174", "旅游"));
		list.add(new Pair<String, String>("140", "社会"));
		list.add(new Pair<String, String>("141", "海外"));
		list.add(new Pair<String, String>("142", "职场"));
		list.add(new Pair<String, String>("143", "军普"));
		list.add(new Pair<String, String>("145", "桌游模玩"));
		list.add(new Pair<String, String>("146", "经济"));
		list.add(new Pair<String, String>("147", "育儿"));
		list.add(new Pair<String, String>("148", "健康"));
		list.add(new Pair<String, String>("149", "3000问求助"));
		list.add(new Pair<String, String>("150", "福利"));
		list.add(new Pair<String, String>("176", "读书"));
		list.add(new Pair<String, String>("151", "其他"));

		CategoryMap.put("75", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("58", "其他"));
		list.add(new Pair<String, String>("59", "直播"));
		list.add(new Pair<String, String>("60", "足球"));
		list.add(new Pair<String, String>("61", "篮球"));
		list.add(new Pair<String, String>("62", "F1"));
		list.add(new Pair<String, String>("63", "八卦娱乐"));

		CategoryMap.put("77", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("88", "MMO"));
		list.add(new Pair<String, String>("89", "休闲游戏"));
		list.add(new Pair<String, String>("90", "网页游戏"));
		list.add(new Pair<String, String>("91", "音乐游戏"));
		list.add(new Pair<String, String>("92", "其他游戏"));

		CategoryMap.put("82", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("64", "NDS"));
		list.add(new Pair<String, String>("65", "PSP"));
		list.add(new Pair<String, String>("66", "Wii"));
		list.add(new Pair<String, String>("67", "PS3"));
		list.add(new Pair<String, String>("68", "PS2"));
		list.add(new Pair<String, String>("69", "XBOX"));
		list.add(new Pair<String, String>("70", "PC"));
		list.add(new Pair<String, String>("71", "怀旧"));
		list.add(new Pair<String, String>("72", "多平台"));

		CategoryMap.put("91", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("152", "男爆"));
		list.add(new Pair<String, String>("153", "女爆"));
		list.add(new Pair<String, String>("154", "闪光弹"));
		list.add(new Pair<String, String>("155", "娃爆"));
		list.add(new Pair<String, String>("177", "奇怪爆"));
		CategoryMap.put("93", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("221", "喵"));
		list.add(new Pair<String, String>("222", "汪"));
		list.add(new Pair<String, String>("223", "求助"));
		list.add(new Pair<String, String>("224", "经验交流"));
		list.add(new Pair<String, String>("225", "福利"));
		list.add(new Pair<String, String>("231", "其它"));

		CategoryMap.put("101", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("134", "话题讨论"));

		list.add(new Pair<String, String>("131", "国服动态"));
		list.add(new Pair<String, String>("132", "外服动态"));
		list.add(new Pair<String, String>("129", "英雄攻略"));
		list.add(new Pair<String, String>("136", "个人心得"));
		list.add(new Pair<String, String>("130", "问题求助"));
		list.add(new Pair<String, String>("133", "精彩视频"));
		list.add(new Pair<String, String>("135", "公告通知"));
		list.add(new Pair<String, String>("184", "福利分享"));
		CategoryMap.put("111", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("193", "求搅基"));
		list.add(new Pair<String, String>("194", "求解惑"));
		list.add(new Pair<String, String>("195", "讨论"));
		list.add(new Pair<String, String>("196", "分享"));
		list.add(new Pair<String, String>("198", "相关动态"));
		CategoryMap.put("116", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("212", "求估价"));
		list.add(new Pair<String, String>("213", "交易"));
		list.add(new Pair<String, String>("214", "炫耀贴"));
		CategoryMap.put("121", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("226", "动手"));
		list.add(new Pair<String, String>("227", "动嘴"));
		list.add(new Pair<String, String>("228", "分享"));
		list.add(new Pair<String, String>("229", "三千问"));
		list.add(new Pair<String, String>("230", "吃货槽点多"));
		CategoryMap.put("123", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("199", "亚服讨论"));
		list.add(new Pair<String, String>("200", "美服讨论"));
		list.add(new Pair<String, String>("209", "欧服讨论"));
		list.add(new Pair<String, String>("202", "亲女儿"));
		list.add(new Pair<String, String>("203", "DH"));
		list.add(new Pair<String, String>("204", "蛮子"));
		list.add(new Pair<String, String>("205", "巫医"));
		list.add(new Pair<String, String>("206", "武僧"));
		list.add(new Pair<String, String>("208", "剧情 "));
		list.add(new Pair<String, String>("211", "活动"));
		list.add(new Pair<String, String>("215", "求教"));
		CategoryMap.put("118", list);

		list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("1", "其他"));
		list.add(new Pair<String, String>("12", "新闻"));
		list.add(new Pair<String, String>("77", "PSVita"));
		list.add(new Pair<String, String>("128", "Wii U"));
		list.add(new Pair<String, String>("3", "PSP"));
		list.add(new Pair<String, String>("11", "3DS"));
		list.add(new Pair<String, String>("2", "NDS"));
		list.add(new Pair<String, String>("5", "PS3"));
		list.add(new Pair<String, String>("6", "PS2"));
		list.add(new Pair<String, String>("4", "Wii"));
		list.add(new Pair<String, String>("7", "XO360"));
		list.add(new Pair<String, String>("8", "PC"));
		list.add(new Pair<String, String>("73", "iOS/Android"));
		list.add(new Pair<String, String>("10", "多平台"));
		list.add(new Pair<String, String>("9", "怀旧"));
		list.add(new Pair<String, String>("13", "资源"));
		list.add(new Pair<String, String>("175", "青黑无脑不要游戏只求一战"));
		CategoryMap.put("4", list);

	}

	private void TabHostSetup() {

		// Adds six tabs, each starting EmotionActivity with a "key" extra equal to the tab's tag,
		// so the same activity shows a different emotion set per tab.
		mTabHost = getTabHost();

		Intent intent1 = new Intent();
		intent1.putExtra("key", "face2017");
		intent1.setClass(this, EmotionActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("face2017").setIndicator("麻将")
				.setContent(intent1));

		Intent intent2 = new Intent();
		intent2.putExtra("key", "animal2017");
		intent2.setClass(this, EmotionActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("animal2017").setIndicator("动物")
				.setContent(intent2));

		Intent intent3 = new Intent();
		intent3.putExtra("key", "bundam2017");
		intent3.setClass(this, EmotionActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("bundam2017").setIndicator("高达")
				.setContent(intent3));

		Intent intent4 = new Intent();
		intent4.putExtra("key", "carton2017");
		intent4.setClass(this, EmotionActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("carton2017").setIndicator("动漫")
				.setContent(intent4));

		Intent intent5 = new Intent();
		intent5.putExtra("key", "device2017");
		intent5.setClass(this, EmotionActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("device2017").setIndicator("硬件")
				.setContent(intent5));

		Intent intent6 = new Intent();
		intent6.putExtra("key", "goose2017");
		intent6.setClass(this, EmotionActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("goose2017").setIndicator("白鹅")
				.setContent(intent6));

		TabWidget tw = mTabHost.getTabWidget();

		// Styles each tab indicator: black strip, no padding, light text at size 14 and a fixed
		// indicator height of 110 (layout params are in pixels).
		for (int i = 0; i < tw.getChildCount(); i++) {
			tw.setBackgroundColor(Color.BLACK);
			tw.setPadding(0, 0, 0, 0);
			tw.getChildAt(i).getLayoutParams().height = 110;/* 控制tabWidget高度 */
			TextView tv = tw.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextColor(Color.rgb(240, 240, 240));
			tv.setPadding(0, 0, 0, 0);
			tv.setTextSize(14);
		}

	}

	/**
	 * Toggles between the emotion panel and the keyboard: showing the panel hides the keyboard,
	 * and hiding it asks the keyboard to show for the tab host.
	 */
	private void setEmotionSwitchDisplay() {
		if (mTabHost.getVisibility() == View.GONE) {
			mTabHost.setVisibility(View.VISIBLE);
			mInputMethodManager.hideSoftInputFromWindow(
					mTabHost.getApplicationWindowToken(), 0);
		} else {
			mTabHost.setVisibility(View.GONE);
			mInputMethodManager.showSoftInput(mTabHost, 0);
		}
	}

	/**
	 * Receives emotion picks from the tabs; inserting with the code's own length puts the cursor
	 * right after it, e.g. an 8-character code inserted at position 10 leaves the cursor at 18.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("Broadcast_emotion")) {

				String code = intent.getExtras().getString("code");

				insertCode(code, code.length());
			}
		}
	};

	/**
	 * Listens only for the "Broadcast_emotion" action; a registration failure is logged and
	 * emotion picks are then not delivered.
	 */
	public void registerBroadcastReceiver() {
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("Broadcast_emotion");

			// 注册广播
			this.registerReceiver(mBroadcastReceiver, myIntentFilter);
		} catch (Exception e) {
			Log.e(TAG, "registerBroadcastReceiver()异常");
			e.printStackTrace();
		}
	}

	// 弹出编辑栏的表情面板
	View.OnClickListener emotionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			try {
				setEmotionSwitchDisplay();
			} catch (Exception e) {
				Log.e(TAG, "表情栏显示切换异常");
				e.printStackTrace();
			}
		}
	};

	// 提交确认事件
	DialogInterface.OnClickListener sureOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			try {
				// Unlike the back-key draft, this bean carries PID and, in edit mode, the loaded
				// editInfoBean that the edit request needs.
				Edit_TopicBean bean = new Edit_TopicBean();
				bean.FID = FID;
				bean.IconId = 0;
				bean.OID = OID;
				bean.TID = TID;
				bean.PID = PID;
				bean.Title = etTitle.getText().toString();
				bean.Content = etContent.getText().toString();

				if (categorySpinner != null)
					try {
						bean.TypeId = Integer
								.parseInt(((Pair<String, String>) categorySpinner
										.getSelectedItem()).first);
					} catch (Exception e) {

						bean.TypeId = 0;

						Log.e(TAG, "读取类别异常 已设置为0");
						e.printStackTrace();
					}
				else
					bean.TypeId = 0;
				
				if(OID==3) bean.editInfoBean=editInfoBean;

				// Stored globally before sending so the text survives as a draft; AsyncSubmit
				// clears it only when the server reports success.
				GlobalApp.edit_TopicBean = bean;

				new AsyncSubmit().execute(bean);// 提交任务处理

				Toast.makeText(NewTopicActivity.this.getApplicationContext(),
						"正在提交...", Toast.LENGTH_SHORT).show();

				// The activity closes right away while AsyncSubmit keeps running; its result is
				// shown through an application-context toast, which does not depend on this
				// activity.
				NewTopicActivity.this.finish();
			} catch (Exception e) {
				Log.e(TAG, "提交异常");
				e.printStackTrace();
			}
		}
	};

	// 提交取消事件
	DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {

		// Left empty: the dialog dismisses itself and the typed text stays in place.
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	// 提交事件监听
	View.OnClickListener submitonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			try {
				// Edit and prefilled modes skip the title check; other modes need at least 1 title
				// character, and every mode needs at least 2 body characters.
				if (OID != 3 && OID != 4)
					if (etTitle == null || etTitle.getText().length() < 1) {
						Toast.makeText(
								NewTopicActivity.this.getApplicationContext(),
								"标题长度要求大于1字节", Toast.LENGTH_SHORT).show();
						return;
					}

				if (etContent == null || etContent.getText().length() < 2) {
					Toast.makeText(
							NewTopicActivity.this.getApplicationContext(),
							"内容长度要求大于2字节", Toast.LENGTH_SHORT).show();
					return;
				}
				// Submission happens only from the confirm dialog's positive button, which runs
				// sureOnClickListener.
				new AlertDialog.Builder(NewTopicActivity.this)
						.setMessage("确认提交？")
						.setPositiveButton("确认", sureOnClickListener)
						.setNegativeButton("取消", cancelOnClickListener).show();
			} catch (Exception e) {
				Log.e(TAG, "提交异常");
				e.printStackTrace();
			}
		}
	};

	// Url按钮
	View.OnClickListener urlbtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Offset 5 is the length of "[url]", so inserting at position 0 leaves the cursor
			// between the opening and closing tags.
			insertCode("[url][/url]", 5);
		}
	};

	// 图片按钮
	View.OnClickListener imgbtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			insertCode("[img][/img]", 5);
		}
	};

	// 加粗按钮
	View.OnClickListener blackbtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Offset 3 is the length of "[b]"; the same rule gives 5 for [img], 7 for [quote] and
			// 3 for [s] and [u].
			insertCode("[b][/b]", 3);
		}
	};

	// 引用按钮
	View.OnClickListener quotebtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			insertCode("[quote][/quote]", 7);
		}
	};

	// 删除线按钮
	View.OnClickListener delbtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			insertCode("[s][/s]", 3);
		}
	};

	// 下划线按钮
	View.OnClickListener underbtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			insertCode("[u][/u]", 3);
		}
	};

	/**
	 * Inserts at the selection start without replacing any selected text, then moves the cursor
	 * cur characters past that start; a failure is logged and the text is left as it was.
	 */
	private void insertCode(String code, int cur) {
		try {

			int curPosition = etContent.getSelectionStart();// 无选中时返回当前指针的位置
			etContent.getText().insert(curPosition, code);
			etContent.setSelection(curPosition + cur);

		} catch (Exception e) {
			
			Log.e(TAG, "insertCode异常 code="+code);
			e.printStackTrace();
			
		}
	}

	// 发表操作
	class AsyncSubmit extends AsyncTask<Edit_TopicBean, Integer, String> {
		@Override
		protected String doInBackground(Edit_TopicBean... params) {
			
			try {
				ReplyDAO replyDAO = new ReplyDAO();
				Pair<Boolean, String> result = null;
				
				switch (params[0].OID) {
				case 0: {
					result = replyDAO.OnPost(params[0].FID, params[0].Content,
							params[0].Title, params[0].IconId, params[0].TypeId);
					
					// A successful result clears the saved draft so it is not restored on the next
					// new-post screen; on failure the bean stays in GlobalApp.edit_TopicBean.
					if (result.first)
						GlobalApp.edit_TopicBean = null;
					
					return result.second;
				}
				case 1: {
					result = replyDAO.ReplyPost(params[0].FID,
							params[0].TID, params[0].Content, params[0].Title);

					if (result.first)
						GlobalApp.edit_TopicBean = null;
					
					return result.second;
				}
				case 2: {
					result = replyDAO.ReplyPost(params[0].FID,
							params[0].TID, params[0].Content, params[0].Title);

					if (result.first)
						GlobalApp.edit_TopicBean = null;
					
					return result.second;
				}
					
				case 3: {
					result = new HttpHelper().OnEdit(params[0].FID, params[0].TID,params[0].PID, params[0].Title, params[0].Content, params[0].TypeId,  params[0].editInfoBean);
					
					if (result.first)
						GlobalApp.edit_TopicBean = null;
					
					return result.second;
				}
				default:
					result = replyDAO.ReplyPost(params[0].FID,
							params[0].TID, params[0].Content, params[0].Title);

					if (result.first)
						GlobalApp.edit_TopicBean = null;
					
					return result.second;
				}

			} catch (Exception e) {
				
				Log.e(TAG, "doInBackground:提交异常");
				e.printStackTrace();
			}
			// Reached only when an exception was thrown above, since every switch branch returns.
			return "提交失败,未知错误";
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Shows the server's message (or the fallback failure text) whether the post succeeded
			// or not.
			Toast.makeText(
					NewTopicActivity.this.getApplicationContext(),
					result, Toast.LENGTH_SHORT).show();
			
			super.onPostExecute(result);
		}
	}
	
	// 编辑帖子信息获取
	class AsyncEditInfo extends AsyncTask<Integer, Integer, Boolean> {
		
		@Override
		protected Boolean doInBackground(Integer... params) {

			HttpHelper httpHelper = new HttpHelper();
			
			// The URL combines the host selected by GlobalApp.HostnameIndex, the edit-info path
			// and a fid/tid/pid query in the order passed to execute.
			String url = ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex]
					+ ForumConfig.Stage1EditInfoPath + "fid="
					+ params[0] + "&tid=" + params[1] + "&pid=" + params[2];
			
			DecryptHTML parser = new DecryptHTML();
			
			String HTMLCode=httpHelper.getWebCode(url, true);
			
			// An empty page leaves editInfoBean unset, so the task reports failure unless a bean
			// was already loaded.
			if(!HTMLCode.equals(""))
							editInfoBean=parser.GetEditInfo(HTMLCode);
							
			if(editInfoBean!=null)
				 return true;
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// On success the body, subject and category are taken from the fetched post; on
			// failure a toast asks whether the user is logged in.
			if (result) {
				
				etContent.setText(editInfoBean.getMessage());
				etTitle.setText(editInfoBean.getSubject());
				
				// Looks up the same spinner as onCreate, whose adapter holds this board's (type
				// id, label) pairs.
				categorySpinner = findViewById(R.id.activity_edit_SpinnerCategory);

				android.widget.SpinnerAdapter spinnerAdapter = categorySpinner.getAdapter();
				
				// Selects the item whose type id string equals the post's type id; if none match,
				// the spinner keeps its current selection.
				for(int i=0;i<spinnerAdapter.getCount();i++){
					
					if(editInfoBean.getTypeid().equals(((Pair<String, String>)spinnerAdapter.getItem(i)).first))
						
							categorySpinner.setSelection(i, true);
							
				}
			} else {

				Toast.makeText(NewTopicActivity.this.getApplicationContext(),
						"准备编辑信息失败，您没有登录？", Toast.LENGTH_SHORT).show();

			}
			// Dismissed in both branches, matching the showDialog(0) call made before this task
			// started.
			NewTopicActivity.this.dismissDialog(0);
			super.onPostExecute(result);
		}
	}

	

	// 主题选择
	class SpinnerAdapter extends BaseAdapter {

		private Context _context;
		private List<Pair<String, String>> _data;

		public SpinnerAdapter(Context context,
				Map<String, List<Pair<String, String>>> mapData, String key) {
			this._context = context;
			// An unknown board gets a one-item list ("0", "无") so the spinner always has something
			// to select.
			if (mapData.containsKey(key)) {
				this._data = mapData.get(key);
			} else {
				this._data = new ArrayList<Pair<String, String>>();
				this._data.add(new Pair<String, String>("0", "无"));
			}
		}

		public int getCount() {
			return this._data.size();
		}

		public Object getItem(int position) {
			return this._data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new TextView on every call without reusing convertView; BaseAdapter's default
		 * drop-down view also comes from this method, so both views look the same.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(this._context);
			tv.setTextSize(20);
			tv.setText(this._data.get(position).second);
			tv.setTag(this._data.get(position).first);
			// GlobalApp.color_listtext is used as a color resource id and resolved through this
			// activity's resources.
			tv.setTextColor(getResources().getColor(GlobalApp.color_listtext));
			return tv;
		}
	}
}
