/*
 * Shows one forum's post list as a row of swipeable pages, each page a list filled by its own
 * background request, with a floating menu and an options menu that launch the other screens. All
 * pages are inflated up front; whenever the pager builds a page, GuidePageAdapter starts a
 * TopicListAsync for that page index, and its onPostExecute binds the result to that page's
 * ListView through listviewAdapter. A strip of five number labels mirrors the selected page and
 * lets the user jump to another. The shared GlobalApp.isOnStop flag is cleared before each in-app
 * navigation so that onStop skips the notification once; any other stop posts it and onStart
 * clears it.
 */
package com.alvivel.stage1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivel.bean.ForumReqBean;
import com.alvivel.comm.GestureListenerEntity;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.NotificationUtil;
import com.alvivel.data.PostListBLL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostsListActivity extends Activity {
	private final String TAG=this.getClass().getName();
	/**
	 * Forum id read from the launching intent; it goes into every list request and into the extras
	 * of each screen opened from here.
	 */
	private int FID;
	/**
	 * Pre-inflated page views; the list index is the pager position, so page i always shows the
	 * result of the request for position i.
	 */
	public List<View> pageViews ;
	private ViewPager viewPager; 
	private listviewAdapter adapter;
	private ListView listView;
	private String ActivityName;
	
	private ViewGroup main;
	/**
	 * Also the number of pages inflated by setupView and the upper bound used when numbering the
	 * page labels.
	 */
	public int MAXCOUNT=10;//总页数
	public int currindex=0;
	private LinearLayout LLfloat_menu;
	private TextView txtTitle;
	private ImageButton imageButton_openMenu;
	/**
	 * Text sent as Content in every list request; it holds the intent's name extra, which for a
	 * search launch is the query text.
	 */
	private String currContent="";
	private int currgroup;                             //当前页数组
	
	private GestureDetector gestureDetector;          //手势
	private GestureListenerEntity  gestureListenerEntity;
	/**
	 * Created with the field so it exists before onCreate hands it to the pager; its getCount
	 * reads pageViews, which setupView fills.
	 */
	private GuidePageAdapter guidePageAdapter=new GuidePageAdapter();
	private NotificationUtil	notificationUtil;               //通知栏
	
	/** 创建页面 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id extra is read as a long with a default of 0 and narrowed to int.
		FID= (int)getIntent().getLongExtra("id",0);         //获取列表ID
		setupView();                                                        //初始化分页视图
		setContentView(main);
		// Runs after setContentView because SetPageIndex looks up the label row with findViewById
		// on the content view.
		SetPageIndex(0,MAXCOUNT);                               //设置页码
		viewPager.setAdapter(guidePageAdapter);			          //设置适配器，必须放在pageViews赋值之后
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());	//设置滑动监听事件		
		try{
			currContent=ActivityName =getIntent().getStringExtra("name");
		}catch(Exception w){ActivityName="STAGE1";}
		this.setTitle(ActivityName);
		// Shows the loading dialog built by onCreateDialog; it stays until a finishing
		// TopicListAsync calls removeDialog(0).
		showDialog(0);
		
		LLfloat_menu=findViewById(R.id.float_menucontent_Linearlayout);       //菜单父容器
		// The floating menu starts hidden; openFloatMenu toggles it between hidden and visible.
		LLfloat_menu.setVisibility(View.GONE);
		imageButton_openMenu=findViewById(R.id.float_menu_iBtn);                          //打开按钮
		ImageButton FloatMenu_refresh=findViewById(R.id.float_refresh_iBtn);
		ImageButton FloatMenu_Edit=findViewById(R.id.float_edit_iBtn);
		ImageButton FloatMenu_Favorite=findViewById(R.id.float_favorite_iBtn);
		ImageButton FloatMenu_Search=findViewById(R.id.float_search_iBtn);
		ImageButton FloatMenu_Adduser=findViewById(R.id.float_adduser_iBtn);
		ImageButton FloatMenu_Setting=findViewById(R.id.float_setting_iBtn);
		imageButton_openMenu.setOnClickListener(OpenFloatMenuClickListener);                      //打开菜单监听
		FloatMenu_refresh.setOnClickListener(FloatMenu_refreshClickListener);
		FloatMenu_Edit.setOnClickListener(FloatMenu_editClickListener);
		FloatMenu_Favorite.setOnClickListener(FloatMenu_favoriteClickListener);
		FloatMenu_Search.setOnClickListener(FloatMenu_searchClickListener);
		FloatMenu_Adduser.setOnClickListener(floatMenu_adduserClickListener);
		FloatMenu_Setting.setOnClickListener(floatMenu_settingClickListener);
		
		try{
			notificationUtil=new NotificationUtil(PostsListActivity.this,this.getClass());
			notificationUtil.clearNotification();        //清除通知栏数据
		}catch(Exception e){Log.e(TAG,"清除通知栏异常");e.printStackTrace();}
		
		gestureListenerEntity=new GestureListenerEntity(this,this);	
		gestureDetector=new GestureDetector(this,gestureListenerEntity);
		// Touches on the pager go to the shared gesture detector, and its result decides whether
		// the touch is consumed.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		login();
	}
	
	/** 菜单项点击监听事件 */	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Each handled case breaks out to the super call at the end, so the method always returns
		// the superclass result.
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				showDialog(0);
				// The current pager item picks which page the refreshed list is written to;
				// isRefresh true marks it as a refresh rather than a first load.
				int position=viewPager.getCurrentItem();
				ForumReqBean forum=new ForumReqBean();
				forum.FID=FID;
				forum.Content=currContent;
				forum.Position=position;
				forum.isRefresh=true;
				TopicListAsync TLA=new TopicListAsync();
				TLA.execute(forum);
				break;
			case R.id.menu_edit:
				Intent intent =new Intent();
				Bundle b=new Bundle();
				b.putInt("fid", FID);
				b.putString("name", ActivityName);
				intent.putExtras(b);
				intent.setClass(PostsListActivity.this, NewTopicActivity.class);
				startActivity(intent);
				// Cleared after starting the new screen so the coming onStop resets the flag
				// instead of posting a notification.
				GlobalApp.isOnStop=false;
				break;
			case R.id.menu_search:
				showSearchDialog();
				break;
			case R.id.menu_favorite:
				GlobalApp app=(GlobalApp) getApplication();
				// A true result shows the saved toast, false the removed toast; both say the
				// change applies after restart.
				if(app.FavoriteForum(FID))
					Toast.makeText(this,"已收藏，重启程序生效",Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this,"已删除收藏，重启程序生效",Toast.LENGTH_SHORT).show();
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				Toast.makeText(this,"没有选项", Toast.LENGTH_SHORT).show();
				Log.e("E","菜单选项："+ item.getItemId() + "不存在");
				break;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	/** 创建菜单 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();        //显示菜单
		inflater.inflate(R.menu.menu_topiclist, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** 重写返回键功能 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Leaving with the back key also suppresses the notification on the following onStop.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			GlobalApp.isOnStop=false;
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onStop() {
		try{
			// The flag is consumed here: a suppressed stop sets it back to true, so only the next
			// stop after an in-app navigation is skipped.
			if(GlobalApp.isOnStop)        //显示通知栏
				notificationUtil.showNotification();
			else
				GlobalApp.isOnStop=true;
		}catch(Exception e){Log.e(TAG,"onStop 启动通知栏异常");e.printStackTrace();}		
		super.onStop();
	}
	
	protected void onStart() {
		try{
			// Any exception while clearing, including one from a notificationUtil that was never
			// built, is logged and the start continues.
			notificationUtil.clearNotification();        //清除通知栏数据
		}catch(Exception e){Log.e(TAG,"onStart 清除通知栏异常");e.printStackTrace();}	
		super.onStart();
	}
	
	/** 自动登录 */
	private void login(){
		if(GlobalApp.CurrentUser==null){
			GlobalApp app=(GlobalApp) getApplication();
			app.initCurrentUser();
		}
	}
	
	/** 展开悬浮菜单 */
	private void openFloatMenu(){
		// The arrow icon flips with the visibility, right when open and left when closed.
		if(LLfloat_menu.getVisibility()==View.GONE){
			LLfloat_menu.setVisibility(View.VISIBLE);
			imageButton_openMenu.setImageResource(R.drawable.dark_right);
		}else{
			LLfloat_menu.setVisibility(View.GONE);
			imageButton_openMenu.setImageResource(R.drawable.dark_left);
		}
	}
	
	/** 加载页面 */
	private void setupView() {
		// One list page per possible page is inflated at once; the pager never creates page views
		// itself, it only attaches and detaches these.
		pageViews=new ArrayList<View>();	
		for(int i=0;i<MAXCOUNT;i++)
			pageViews.add(getLayoutInflater().inflate(R.layout.fragment_pager_list, null));
		LayoutInflater inflater=getLayoutInflater();
		main=(ViewGroup)inflater.inflate(R.layout.activity_postslist,null); 
		// The pager is found inside the inflated root, before it becomes the content view.
		viewPager=main.findViewById(R.id.postslistguidePages);
    }
	
	/** 悬浮按钮--打开监听事件 */
	 View.OnClickListener OpenFloatMenuClickListener=new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				openFloatMenu();
			}
	 };
	 /** 悬浮按钮---发表 */
	 View.OnClickListener FloatMenu_editClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The menu is open when one of its buttons is tapped, so this toggle closes it before
			// the action runs.
			openFloatMenu();
			Intent intent =new Intent();
			Bundle b=new Bundle();
			b.putInt("fid", FID);
			b.putString("name", ActivityName);
			intent.putExtras(b);
			intent.setClass(PostsListActivity.this, NewTopicActivity.class);
			startActivity(intent);
			GlobalApp.isOnStop=false;
		}
	};
	
	/** 悬浮按钮---刷新监听事件 */
	View.OnClickListener FloatMenu_refreshClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			openFloatMenu();
			// Same refresh request as the options menu item: current page, current content,
			// isRefresh true.
			showDialog(0);
			int position=viewPager.getCurrentItem();
			ForumReqBean forum=new ForumReqBean();
			forum.FID=FID;
			forum.Content=currContent;
			forum.Position=position;
			forum.isRefresh=true;
			TopicListAsync TLA=new TopicListAsync();
			TLA.execute(forum);
		}
	};
	
	/** 悬浮按钮---搜索监听事件 */
	View.OnClickListener FloatMenu_searchClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			openFloatMenu();
			showSearchDialog();
		}
	};

	/** 搜索对话框 */
	private void showSearchDialog() {
		Log.d("search","init");
		final EditText et=new EditText(PostsListActivity.this);
		et.setSingleLine(true);
		AlertDialog.Builder builder=new AlertDialog.Builder(PostsListActivity.this);
		builder.setTitle(PostsListActivity.this.getString(R.string.menu_search));
		builder.setView(et);
		builder.setPositiveButton(PostsListActivity.this.getString(R.string.btn_submit), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content=et.getText().toString();	
				// Only an exactly empty string is rejected; spaces pass through as a query.
				if(content.equals("")){
					Toast.makeText(getApplicationContext(), "搜索内容不能为空！"+content, Toast.LENGTH_LONG).show();
				}else{
					Intent intent =new Intent();
					Bundle b=new Bundle();
					try{
						b.putString("name", content);
					}catch(Exception e){e.printStackTrace();}
					// A search opens a new instance of this activity with the fixed id 1005 and
					// the query as its name, so the new instance sends the query as Content in its
					// requests.
					b.putLong("id", 1005L);
					intent.putExtras(b);
					intent.setClass(PostsListActivity.this, PostsListActivity.class);
					startActivity(intent);
					GlobalApp.isOnStop=false;
				}
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	}
	
	/** 悬浮刷新按钮---收藏 */
	View.OnClickListener FloatMenu_favoriteClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			openFloatMenu();
			GlobalApp app=(GlobalApp) getApplication();
			if(app.FavoriteForum(FID))
				Toast.makeText(PostsListActivity.this,"已收藏，重启程序生效",Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(PostsListActivity.this,"已删除收藏，重启程序生效",Toast.LENGTH_SHORT).show();
		}
	};
	
	/** 悬浮刷新按钮---登录 */
	View.OnClickListener floatMenu_adduserClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View view) {
			 openFloatMenu();
			 Intent intent=new Intent();
			 intent.setClass(PostsListActivity.this, LoginActivity.class);
			 startActivity(intent);
			 GlobalApp.isOnStop=false;
		}
	};
	
	/** 悬浮刷新按钮---设置 */
	View.OnClickListener floatMenu_settingClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View view) {
			openFloatMenu();
			
			Intent intent=new Intent();
			intent.setClass(PostsListActivity.this, SettingActivity.class);
			startActivity(intent);			
			GlobalApp.isOnStop=false;			
		}
	};
	
	/** 设置指定页码的数字 
	 * @param position 当前页的页码，从0开始
	 * @param MaxCount 总页数
	 * */
	private void SetPageIndex(int position ,int MaxCount)
	{
		// Labels come in groups of five; position 7 gives group 1, so the labels read 6 to 10.
		currgroup=position/5;
		TextView tv;
		LinearLayout LL=findViewById(R.id.Layout_linear_pspc);
		for(int i=0;i<LL.getChildCount();i++){
			tv=(TextView)LL.getChildAt(i);
			tv.setOnClickListener(pageIndexOnClickListener);
			// A label whose number would pass MaxCount is blanked; with MaxCount 8 and group 1 the
			// last two labels would be empty.
			if((i+1+(5*currgroup))>MaxCount){
				tv.setText("");
			}else{
				tv.setText((i+1+(5*currgroup))+"");		
			}	
		}
		// Only the first five labels are recolored; numbers rise left to right, so the first blank
		// label means the rest are blank and the loop stops there.
		for(int i=0;i<5;i++){
			tv=(TextView)LL.getChildAt(i);
			String currtext=tv.getText().toString();
			if(currtext==null || currtext.equals("")){
				break;
			}else{
				// The label equal to position plus one is highlighted; for position 7 that is
				// label 8, the third child.
				if(Integer.parseInt(currtext)==(position+1)){
					tv.setTextColor(Color.parseColor("#00FFFF"));
				}else{
				tv.setTextColor(Color.parseColor("#949494"));
				}
			}
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 yields a cancelable, indeterminate progress dialog with the app's loading text; any
        // other id gives no dialog.
        switch (id) {
        case 0:
            ProgressDialog dialog=new ProgressDialog(this);
  		  	dialog.setMessage(GlobalApp.getLoadingString());
  		  	dialog.setIndeterminate(true);
  		  	dialog.setCancelable(true);
  		  	return dialog;
        default:
            return null;
        }
    }
	
	/** 分页索引--监听事件 */
	View.OnClickListener pageIndexOnClickListener=new View.OnClickListener() {	
		@Override
		public void onClick(View view) {
			TextView tv=(TextView)view;
			int position;
			try{
				// Label text minus one is the page index; a blank label fails the parse and lands
				// in the catch, which only logs.
				position=Integer.parseInt(tv.getText().toString())-1;
				if(position<0){
					return;
				}
				// Changing the page fires onPageSelected, which redraws the labels for the new
				// group.
				viewPager.setCurrentItem(position);
			}catch(Exception e){
				Log.e(TAG,"跳页异常：position="+tv.getText().toString());
			}
		}
	};
	
	/**
	 * 列表内容视图
	 */
	class listviewAdapter extends BaseAdapter{
		private Context _context;
		private LayoutInflater _Inflater;
		private List<? extends Map<String, ?>> _data;
		private ViewHolder holder;

		/**
		 * Each row of data is a map read by the keys title, replycount and id.
		 */
		public listviewAdapter(Context context,List<? extends Map<String, ?>> data){
			_context=context;
			_data=data;
			_Inflater=LayoutInflater.from(_context);
		}

		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public Object getItem(int index) {
			return _data.get(index);
		}	

		@Override
		public long getItemId(int index) {
			// The row index doubles as its id.
			return index;
		}
		
		@Override
		public View getView(int index, View view, ViewGroup parent) {
			int color=android.graphics.Color.TRANSPARENT;
			// Rows are recycled: a new row stores its subviews in a ViewHolder tag, a reused row
			// reads them back, so font sizes are only set when a row is first inflated.
			if(view==null){
				holder=new ViewHolder();
				view= _Inflater.inflate(R.layout.custom_list_item_2, null);					
				holder.title=view.findViewById(R.id.cust_list_item_2_txtTitle);
				holder.title.setTextSize(GlobalApp.topicFontSize);
				holder.info=view.findViewById(R.id.cust_list_item_2_txtReplycount);
				holder.info.setTextSize((float)(GlobalApp.topicFontSize*0.75));
				holder.viewBtn=view.findViewById(R.id.cust_list_item_2_iBtnMore);
				view.setTag(holder);
			}else{
				holder=(ViewHolder)view.getTag();
			}
				holder.title.setText(_data.get(index).get("title").toString());
				// Cleared first so a recycled row does not keep the previous count; a missing
				// replycount throws inside the try and leaves it blank.
				holder.info.setText("");
				try{
					String replycount=_data.get(index).get("replycount").toString();
					if(replycount.length()>0){					
						holder.info.setText(replycount + " 回复");
					}
				}catch(Exception e){}		
				// Odd and even rows alternate between the two configured background colors.
				if(index%2==1){
					color=GlobalApp.color_itembg2;
				}else{
					color=GlobalApp.color_itembg;
				}
				view.setBackgroundResource(color);	
				holder.viewBtn.setTag(index);
				int count=0;
				// The count falls back to 0 when replycount is missing or not a number.
				try{count=Integer.parseInt(_data.get(index).get("replycount").toString());}catch(Exception e){}			
				// The side button gets a listener holding this row's values, so a recycled row's
				// button opens the post now shown in it.
				holder.viewBtn.setOnClickListener(new ivbtnOnClickListener(
							Integer.parseInt(_data.get(index).get("id").toString()),
							FID,count,_data.get(index).get("title").toString()));
				holder.title.setTextColor(PostsListActivity.this.getResources().getColor(
		                GlobalApp.color_listtext));
				holder.info.setTextColor(PostsListActivity.this.getResources().getColor(
		                GlobalApp.color_listtext));
			return view;
		}
		
		/**
		 * Opens the post with isgotolast true, unlike a row tap, which passes false.
		 */
		class ivbtnOnClickListener  implements View.OnClickListener{
			private String _name;
			private int _pid,_count,_fid;
			public ivbtnOnClickListener(int pid,int fid,int count,String name){
				_fid=fid;
				_pid=pid;
				_count=count;
				_name=name;
			}
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle b=new Bundle();
				b.putInt("pid", _pid);
				b.putInt("count", _count);
				b.putInt("fid", _fid);
				b.putBoolean("isgotolast", true);
				b.putString("name", _name);
				intent.putExtras(b);
				intent.setClass(PostsListActivity.this, ContentActivity.class);
				startActivity(intent);
				GlobalApp.isOnStop=false;
			}
		}	
	}
	
	/** 打开列表任务 */
	class TopicListAsync extends AsyncTask<ForumReqBean,Integer,List<Map<String, Object>>>{
		/**
		 * Filled from the request in the background step and read again in onPostExecute to find
		 * the target page.
		 */
		int fid,position;
		boolean refresh=false;
		@Override
		protected List<Map<String, Object>> doInBackground(ForumReqBean... forumParms) {
			try{
				ForumReqBean forum=forumParms[0];
				fid=forum.FID;
				position=forum.Position;
				refresh=forum.isRefresh;				
				
				PostListBLL plb=new PostListBLL(fid,position,forum.Content,refresh);
				List<Map<String,Object>> map=plb.getList();
				return map;
			}catch(Exception e){Log.e(PostsListActivity.this.TAG,"doInBackground异常");e.printStackTrace();}
			// Any failure yields an empty list, so the page is still bound and the loading dialog
			// is still removed.
			return new ArrayList<Map<String,Object>>();
		}
		
		protected void onPostExecute(List<Map<String,Object>> result) {
			// Position selects which pager page receives the result, so each request fills only its
			// own page's list.
			View L=pageViews.get(position);
			// The activity's listView field is overwritten with whichever page finished last.
			listView=L.findViewById(android.R.id.list);
			   // 设置背景色
			if(GlobalApp.s1_style>-1){
				try{
				listView.setBackgroundResource(GlobalApp.color_itembg);
				listView.setDivider(new ColorDrawable(PostsListActivity.this.getResources().getColor(
				GlobalApp.color_DivColor)));
				listView.setDividerHeight(GlobalApp.DivHeightPix);
				}catch(Exception exc){
					Log.e(TAG,"设置颜色异常");
				}
			}
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {					
					ListView currListView=(ListView)parent;					
					HashMap<String,Object> map=(HashMap<String, Object>) currListView.getItemAtPosition(position);					
					Intent intent =new Intent();
					Bundle b=new Bundle();
					b.putInt("pid", Integer.parseInt(map.get("id").toString()));
					String count="";
					try{count=map.get("replycount").toString();}catch(Exception e){}
					// With a reply count the post opens with that count and this forum's id;
					// without one it passes count -1 and fid 0.
					if(count.length()>0){
					b.putInt("count",Integer.parseInt(count));
					b.putInt("fid", FID);
					}else{
						b.putInt("count", -1);
						b.putInt("fid", 0);
					}
					b.putBoolean("isgotolast", false);
					b.putString("name", 
							map.get("title").toString());
					intent.putExtras(b);
					intent.setClass(PostsListActivity.this, ContentActivity.class);
					startActivity(intent);	
					GlobalApp.isOnStop=false;
				}
            });
			// The adapter field likewise ends up holding the adapter of the most recently finished
			// page.
			adapter =new listviewAdapter(L.getContext(),result);
			listView.setAdapter(adapter);	
			try{
				// Every finished task removes the dialog, so when several pages load at once the
				// first to finish hides it.
				PostsListActivity.this.removeDialog(0);
			}catch(Exception e){e.printStackTrace();}
		}
		
	}
	
	/**
	 * Caches a row's title, info text and button so getView avoids repeated lookups.
	 */
	final class ViewHolder{
		public TextView title;
		public TextView info;
		public ImageButton viewBtn;
	}
	
	 
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrollStateChanged(int state) {}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageSelected(int index) {
			// Records the selected page and renumbers and recolors the labels for it.
			currindex=index;	
			SetPageIndex(index,MAXCOUNT);
	}
	}
	
	
	class GuidePageAdapter extends PagerAdapter{	
		@Override
		public int getCount() {
			return pageViews.size();
		}	
		
		@Override
		public int getItemPosition(Object object) {
			// Keeps the default, which treats every page as unchanged, so a data set change does
			// not rebuild pages.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Detaches the pre-inflated view; the view is kept in pageViews for reuse.
			try{
				((ViewPager) container).removeView(pageViews.get(position));
			}catch(Exception e){
				Log.e("异常","destroyItem异常："+e.getMessage());e.printStackTrace();
			}
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				// Returns null only when position is greater than the page count.
				if(pageViews.size()<position)return null;
				// A new non-refresh request is started each time the pager builds this page, so a
				// page that was destroyed and rebuilt is loaded again.
				TopicListAsync TLA=new TopicListAsync();
				ForumReqBean forum=new ForumReqBean();
				forum.FID=FID;
				forum.Content=currContent;
				forum.Position=position;
				forum.isRefresh=false;
				TLA.execute(forum);
				ListView listview=pageViews.get(position).findViewById(android.R.id.list);
		        // Forwards touches on the list to the same gesture detector as the pager, so
		        // gestures also work over the list.
		        listview.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View view, MotionEvent motionevent) {
						 return gestureDetector.onTouchEvent(motionevent);
					}
		        	
		        });
		       ((ViewPager) container).addView(pageViews.get(position)); 
			    // The page view itself is the key object, which isViewFromObject matches by
			    // identity.
			    return pageViews.get(position);
			}catch(Exception e){
				Log.e("异常","instantiateItem(View,int)异常:");e.printStackTrace();
				return null;
			}
			
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
}
