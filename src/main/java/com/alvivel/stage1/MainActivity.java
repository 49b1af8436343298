/*
 * Main screen: groups forum boards read from an XML resource into an expandable list and opens a
 * board's post list when a child row is tapped. Boards whose IDs appear in the app-wide forum list
 * are also copied into the first group. A background check reads the server version from the IPv4
 * address of a host name, trying system DNS first and then DNS-over-HTTPS endpoints, and offers an
 * update dialog on the UI thread. GlobalApp.isOnStop is cleared by every in-app navigation, so
 * onStop posts a notification only when the user leaves the app. Pressing back twice within two
 * seconds exits.
 */
package com.alvivel.stage1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvivel.adapter.ExpandableListViewAdapter_main;
import com.alvivel.bean.ForumBean;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.NotificationUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The screen state, listeners and update check all live in this one activity; the board data is
 * static, so it outlives any single instance.
 */
public class MainActivity extends Activity {

	//定义log标签
	private final String TAG = this.getClass().getName();

	/**
	 * There is one inner list per ArticleData entry, and inner list i holds the boards whose
	 * parent ID is "area"+i; the child click listener indexes it by group and child position.
	 */
	private static List<List<ForumBean>> BoardListData;
	/**
	 * Group titles come from a string-array resource, and its length sets how many groups are
	 * built.
	 */
	private static String[] ArticleData;
	private ExpandableListViewAdapter_main adapter;
	private ExpandableListView eListView;
	private LinearLayout LLfloat_menu;
	private ImageButton imageButton_openMenu; //float button
	/**
	 * This is true for the two seconds after a first back press; mHandler resets it.
	 */
	private boolean isExit;
	private Dialog mDownloadDialog;
	//通知
	private NotificationUtil notificationUtil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		//初始化组件
		View view= this.getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(view);
		//初始化数据
		initData();
		setTitle("STAGE1");

		eListView = findViewById(R.id.activiti_main_elistview);
		adapter = new ExpandableListViewAdapter_main(MainActivity.this,
				ArticleData, BoardListData);
		// A style above zero selects a themed background; a failed colour lookup is only logged.
		if(GlobalApp.s1_style>0)
		{	
			try {
				eListView.setBackgroundColor(this.getResources().getColor(GlobalApp.color_itembg));
			} catch (Exception e) {
				Log.e(TAG, "设置颜色异常");
			}
		}
		//输出菜单内容部分
		LLfloat_menu = findViewById(R.id.float_menucontent_Linearlayout);
		// The menu starts hidden, so the first openFloatMenu call shows it.
		LLfloat_menu.setVisibility(ViewGroup.GONE);
		eListView.setAdapter(adapter);
		eListView.setOnChildClickListener(onChildClickListener);
		//登录
		login();
		//获取DPI
		getDPI();
		//初始化浮动部分
		try {
			imageButton_openMenu = findViewById(R.id.float_menu_iBtn);
			ImageButton imageButton_addUser = findViewById(R.id.float_adduser_iBtn);
			ImageButton imageButton_setting = findViewById(R.id.float_setting_iBtn);

			imageButton_openMenu.setOnClickListener(OpenFloatMenuClickListener);
			imageButton_addUser.setOnClickListener(FloatMenu_addClickListener);
			imageButton_setting.setOnClickListener(FloatMenu_settingClickListener);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		//检查更新
		try {
			// This returns at once; the lookup runs on an executor thread.
			CheckUpdate();
		} catch (Exception e) {
			Log.e(TAG, "检查更新异常");
			e.printStackTrace();
		}
		//对于通知屏蔽的操作	
		try {
			// This field is also used by onStart, onStop and exit; if construction throws, it
			// stays null.
			notificationUtil = new NotificationUtil(this, this.getClass());		
			notificationUtil.clearNotification();
		} catch (Exception e) {
			Log.e(TAG, "清除通知栏异常");
			e.printStackTrace();
		}
	}

	/**
	 * The network lookup runs on a single-thread executor, while parsing and the dialog run on the
	 * UI thread through runOnUiThread. For example, server "1.5" against current "1.3" gives 65541
	 * > 65539, so the dialog shows unless IgnoreVersion equals "1.5".
	 */
	private void CheckUpdate(){
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable(){
			@Override
			public void run() {
				final String version;
				try{
					     version =  fetchServerVersion();
				}catch(Exception ex){
					Log.e(TAG, "检查更新异常");
					ex.printStackTrace();
					return;
				}

				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Null means neither system DNS nor any DoH endpoint gave a 0.x.y.z
						// address.
						if(version == null){
							Toast.makeText(MainActivity.this, "检查更新失败，dns解析失败", Toast.LENGTH_SHORT).show();
							return;
						}
						//拆分版本号
						int mainVersion = Integer.parseInt(version.split("\\.")[0]);
						int subVersion  = Integer.parseInt(version.split("\\.")[1]);
						//输出
						Log.d(TAG, "mainVersion: " + mainVersion + " subVersion: " + subVersion);
						//保存最新版本号
						GlobalApp.ServerVersion = version;
						//判断是否需要更新(大版本 * 65536 + 小版本)
						if((mainVersion * 65536 + subVersion) > (Integer.parseInt(GlobalApp.currentVersion.split("\\.")[0]) * 65536 
								+ Integer.parseInt(GlobalApp.currentVersion.split("\\.")[1])) 
								&& (!GlobalApp.IgnoreVersion.equals(version))) {
							// A screen already closed has no window for the dialog.
							if(isFinishing() || isDestroyed()) return;
							//提示是否需要更新
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle("发现新版本");
							builder.setMessage("当前版本：" + GlobalApp.currentVersion + "\n" +
									"最新版本：" + version + "\n" +
									"是否更新？");
							//是
							builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent();        
									intent.setAction(Intent.ACTION_VIEW);    
									Uri content_url = Uri.parse("https://forum-home.example/");   
									intent.setData(content_url);  
									startActivity(intent);
								}
							});
							//不再提醒
							builder.setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((GlobalApp)getApplication()).setIgnoreVersion(version);
								}
							});
							//否
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
								}
							});
							//显示
							builder.show();
						} else {
							Log.d(TAG,"No need update");
						}
					}
				});
			}
		});
		// The one lookup still runs; then the executor's thread ends.
		executor.shutdown();
	}

	// 版本号编码在 IPv4 地址的后三个分段里：0.主版本.高位.低位
	// ─── 版本号：系统 DNS 优先，失败再走 DoH 兜底 ───

	/** 主查询走系统 DNS，走不通再依次尝试下面的 DoH 端点 */
	private static final String[] UPDATE_DOH_ENDPOINTS = {
			"https://223.5.5.5/resolve",      // 阿里公共DNS
			"https://1.12.12.12/dns-query",   // 腾讯 DNSPod
			"https://1.1.1.1/dns-query"       // Cloudflare
	};

	/**
	 * The system resolver is tried first, then each endpoint in array order, and the first address
	 * that decodes is returned. It does network I/O, so it runs only on the executor thread.
	 */
	private String fetchServerVersion(){
		// 1) 主路：系统 DNS 解析
		String sysIp = null;
		try {
			InetAddress addr = InetAddress.getByName("version-lookup.example");
			sysIp = addr.getHostAddress();
		} catch (Exception e) {
			Log.e(TAG, "系统DNS解析失败: " + e.getClass().getName() + ": " + e.getMessage());
		}
		// A resolve that throws leaves sysIp null, which decodes to null, so control falls through
		// to DoH.
		String ver = decodeVersionFromIp(sysIp);
		if (ver != null) {
			Log.d(TAG, "版本号来自系统DNS: " + sysIp + " -> " + ver);
			return ver;
		}

		// 2) 兜底：系统解不出合法的版本地址，改走 DoH
		Log.d(TAG, "系统DNS结果不可用(" + sysIp + ")，改用 DoH 兜底");
		for (String endpoint : UPDATE_DOH_ENDPOINTS) {
			String ip = queryDohForIp(endpoint);
			ver = decodeVersionFromIp(ip);
			if (ver != null) {
				Log.d(TAG, "版本号来自DoH(" + endpoint + "): " + ip + " -> " + ver);
				return ver;
			}
		}

		Log.e(TAG, "系统DNS与全部DoH端点均未取到版本号");
		return null;
	}

	/** 把 IP 拆成 x.y 版本字符串，非“0.x.y.z”格式返回 null */
	private String decodeVersionFromIp(String ip) {
		if (ip == null) return null;
		final String[] ipPart = ip.split("\\.");
		if (ipPart.length != 4) return null;
		try {
			if (!ipPart[0].equals("0")) return null;
			final int subv = Integer.parseInt(ipPart[2]) * 256 + Integer.parseInt(ipPart[3]);
			return Integer.parseInt(ipPart[1]) + "." + subv;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 查询一个 DoH 端点，返回首个 A 记录 IP，失败返回 null */
	@SuppressWarnings("unchecked")
	private String queryDohForIp(String endpoint) {
		// This sends a GET with name and type query parameters, asking for a JSON answer, with
		// 5-second connect and read timeouts. Any exception yields null, and the connection is
		// disconnected in finally on every path.
		HttpURLConnection conn = null;
		try {
			URL url = new URL(endpoint + "?name=version-lookup.example&type=A");
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/dns-json");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// A non-200 status returns null, so the caller moves on to the next endpoint.
			if (conn.getResponseCode() != 200) {
				Log.e(TAG, "DoH " + endpoint + " 返回 " + conn.getResponseCode());
				return null;
			}
			// The whole body is buffered as bytes, then decoded as UTF-8 for Gson.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
			} finally {
				in.close();
			}
			// 用 Gson 解析 JSON 应答
			Map<String, Object> json = new Gson().fromJson(
					bos.toString("UTF-8"), new TypeToken<Map<String, Object>>(){}.getType());
			// Gson yields null for an empty body.
			if (json == null) return null;
			Object answerObj = json.get("Answer");
			if (!(answerObj instanceof List)) return null;
			// Answer entries may carry records whose data is not a dotted quad; the regex skips
			// them, and the first four-number entry wins. Octet range is left to
			// decodeVersionFromIp.
			for (Object item : (List<?>) answerObj) {
				if (!(item instanceof Map)) continue;
				Object data = ((Map<?, ?>) item).get("data");
				if (data != null && data.toString().matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
					return data.toString();
				}
			}
			return null;
		} catch (Exception e) {
			Log.e(TAG, "DoH " + endpoint + " 请求异常: " + e.getClass().getName() + ": " + e.getMessage());
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
	
	@Override
	protected void onStart() {
		//对于通知屏蔽的操作	
		try {		
			// The notification is cleared each time this screen becomes visible again.
			notificationUtil.clearNotification();
		} catch (Exception e) {
			Log.e(TAG, "onStart 清除通知栏异常");
			e.printStackTrace();
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		try {
		// When the flag is false, this activity has just opened another of its own screens, so no
		// notification is posted and the flag is re-armed; when it is true, the user left the app
		// and a notification is shown.
		if(GlobalApp.isOnStop)
		{
			notificationUtil.showNotification();
		}
		else
		{
			GlobalApp.isOnStop=true;
		}
		} catch (Exception e) {
			Log.e(TAG, "onStop 启动通知栏异常");
			e.printStackTrace();
		}
		super.onStop();
	}
	
	private void login(){
		// initCurrentUser is called only while no current user is set.
		if(GlobalApp.CurrentUser == null){
			((GlobalApp)this.getApplication()).initCurrentUser();
		}
	}
	//菜单打开与关闭
	private void openFloatMenu(){
		// The menu toggles between GONE and VISIBLE, and the arrow icon is swapped to match.
		if(LLfloat_menu.getVisibility()==ViewGroup.GONE)
		{
			LLfloat_menu.setVisibility(ViewGroup.VISIBLE);
			imageButton_openMenu.setImageResource(R.drawable.dark_right);
		}
		else
		{
			LLfloat_menu.setVisibility(ViewGroup.GONE); //设置该组件不可见，并且不占用布局空间
			imageButton_openMenu.setImageResource(R.drawable.dark_left);
		}
	}
	//浮动菜单点击事件
	View.OnClickListener OpenFloatMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MainActivity.this.openFloatMenu();
		}
	}; 
	// 浮点菜单添加按钮点击事件
	View.OnClickListener FloatMenu_addClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The menu is open when its buttons are tapped, so this toggle closes it before
			// navigating. Clearing isOnStop stops the coming onStop from posting a notification.
			MainActivity.this.openFloatMenu();
			Intent intent = new Intent();					
			intent.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			GlobalApp.isOnStop=false;
		}
	}; 
	// 浮点菜单设置按钮点击事件
	View.OnClickListener FloatMenu_settingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MainActivity.this.openFloatMenu();
			Intent intent = new Intent();					
			intent.setClass(MainActivity.this, SettingActivity.class);
			startActivity(intent);
			GlobalApp.isOnStop=false;
		}
	}; 

	//单击版面按钮跳转
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			try {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				try {

					// A failed name lookup is only logged; the intent is still sent with the id.
					bundle.putString("name",MainActivity.BoardListData.get(groupPosition)
							.get(childPosition).getForumName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The id is whatever the adapter reports for this child row.
				bundle.putLong("id", id);
				intent.putExtras(bundle);
				//查看帖子列表
				intent.setClass(MainActivity.this, PostsListActivity.class);	
				startActivity(intent);

				GlobalApp.isOnStop=false;
				// True marks the click as handled; false is returned only when building or
				// starting the intent throws.
				return true;
			} catch (Exception e) {
				Log.e("异常", "onChildClick异常");
				e.printStackTrace();
			}
			return false;
		}
	};

	//加载动画
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0, the indeterminate, cancelable loading dialog, is the only one built; other ids
		// return null.
		switch (id) {
			case 0:
				ProgressDialog loadingDialog= new ProgressDialog(this);
				String loadingStr = GlobalApp.getLoadingString();
				loadingDialog.setMessage(loadingStr);
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(true);
				return loadingDialog;
			default:
				break;
		}
		return null;
	}
	/*
	 * ExpandableListView adapter
	 */
	private void initData() {
		//版面数据
		BoardListData = new ArrayList<List<ForumBean>>();
		//临时数据
		List<ForumBean> tempBoardListData = new ArrayList<ForumBean>();
		// 读xml
		XmlResourceParser xmlResourceParser = getResources().getXml(
				R.xml.forumdata);
		try {
			//大区域数据
			ArticleData = getResources().getStringArray(R.array.ArticleArray);

			// The loop walks parser events until the end of the document; each forum start tag
			// becomes a bean built from its name, pid and id attributes.
			while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xmlResourceParser.getEventType() == XmlResourceParser.START_TAG
						&& xmlResourceParser.getName().equals("forum")) {
					ForumBean board = new ForumBean();
					board.setForumName(xmlResourceParser.getAttributeValue(null,
							"name"));
					board.setParentID(xmlResourceParser.getAttributeValue(null,
							"pid"));
					board.setForumID(xmlResourceParser.getAttributeValue(null, "id"));
					tempBoardListData.add(board);
				}
				xmlResourceParser.next();
			}
			
			//根据登陆帐号获得的版面编号，筛选出登陆帐号对应的板块名字
			List<ForumBean> fitTemp=new ArrayList<ForumBean>(); //登陆帐号对应的版面，后面传递到BoardListData
			// A board is added once for each ForumList entry equal to its ID, so a repeated ID in
			// ForumList adds that board twice.
			for(int j=0;j<tempBoardListData.size();j++)
			{
			for(int i=0;i<GlobalApp.ForumList.size();i++)
			{
				if(GlobalApp.ForumList.get(i).equals(tempBoardListData.get(j).getForumID()))
				fitTemp.add(tempBoardListData.get(j));
			}
			}
			 
			// The copies are re-parented to "area0" while the originals keep their own parent, so
			// a matched board shows both in group 0 and in its own group.
			for(int i=0;i<fitTemp.size();i++)
			{
			ForumBean board = new ForumBean();
			board.setForumID(fitTemp.get(i).getForumID());
			board.setForumName(fitTemp.get(i).getForumName());
			board.setTodayPost(fitTemp.get(i).getTodayPost());
			board.setParentID("area0");	
			tempBoardListData.add(board);
			}
			
			for (int i = 0; i < ArticleData.length; i++) {
				// 第二组数据
				List<ForumBean> _listBoardData = new ArrayList<ForumBean>();
				for (int j = 0; j < tempBoardListData.size(); j++) {
					// 根据父节点判断
					if (tempBoardListData.get(j).getParentID().equals("area" + i)) {
						ForumBean board = new ForumBean();
						board.setForumID(tempBoardListData.get(j).getForumID());
						board.setForumName(tempBoardListData.get(j).getForumName());
						board.setParentID(tempBoardListData.get(j).getParentID());
						_listBoardData.add(board);
					}
				}
				BoardListData.add(_listBoardData);
			}

		} catch (Exception e) {
			// Any failure is only logged; the parser is still closed in finally.
			Log.e("异常", "初始化数据异常:" + e.getMessage());
		} finally {
			xmlResourceParser.close();
		}

	}
	//菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	//点击菜单响应事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen, while add-user and settings navigate like the float menu
		// buttons; every branch ends in super's return value.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_adduser:
			Intent intent = new Intent();					
			intent.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			GlobalApp.isOnStop=false;
			break;
		case R.id.menu_settings:
			Intent intent1 = new Intent();					
			intent1.setClass(MainActivity.this, SettingActivity.class);
			startActivity(intent1);
			GlobalApp.isOnStop=false;
			break;
		default:
			Toast.makeText(MainActivity.this, "没有选项", Toast.LENGTH_SHORT).show();
			Log.e("E", "菜单选项：" + item.getItemId() + "不存在");
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to exit(), and false is returned instead of passing the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void exit() {
		// A first press shows a toast and schedules message 0 in 2000 ms to reset the flag. A
		// second press inside that window opens the home screen, clears the notification and ends
		// the process with System.exit.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			//关闭时弹回系统桌面
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			//清除掉可能存在的通知栏
			notificationUtil.clearNotification();
			System.exit(0);
		}
	}
	/**
	 * The handler is built during field initialisation, so it uses that thread's looper; any
	 * message it receives resets isExit.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	private void getDPI()
	{
		try {
			DisplayMetrics dm = new DisplayMetrics();    
			getWindowManager().getDefaultDisplay().getMetrics(dm);    
			// Densities 480, 320, 240 and 160 map to 300, 240, 160 and 120 respectively; any other
			// density is stored unchanged.
			switch(dm.densityDpi)
			{
			case 480:
				GlobalApp.SysDPI=300;
				break;
			case 320:
				GlobalApp.SysDPI=240;
				break;
			case 240:
				GlobalApp.SysDPI=160;
				break;
			case 160:
				GlobalApp.SysDPI=120;
				break;
			default:
				GlobalApp.SysDPI=dm.densityDpi;
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "getDPI异常");
			e.printStackTrace();
		}
	}
}
