/*
 * Loads a forum's topics in the background and splits them into at most two pages of up to 20
 * entries each. Each entry is a map with "title", "replycount" and "id". A cancelable progress
 * dialog is shown in onPreExecute and closed in onPostExecute, after the two-page list, or null on
 * failure, has been passed to the IPosyList callback.
 */
package com.alvivel.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alvivel.bean.TopicBean;
import com.alvivel.comm.GlobalApp;
import com.alvivel.data.ForumDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostListTask extends AsyncTask<Integer, Integer, List<List<Map<String, Object>>>> 
{
	private IPosyList pIPosyList;	
	private ProgressDialog loadingDialog;
	@SuppressWarnings("unused")
	private Context pContext;
	private final String TAG=getClass().getName();

	/**
	 * The dialog is built here but shown only when the task starts executing.
	 */
	public PostListTask(Context context,IPosyList callback) 
	{
		pContext = context;  
		pIPosyList = callback;
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(GlobalApp.getLoadingString());
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
	}

	@Override
	protected void onPreExecute() 
	{    
		loadingDialog.show();
	}

	@Override
	protected List<List<Map<String, Object>>> doInBackground(Integer... integers) 
	{  
		try 
		{
			List<Map<String, Object>> listForTwo1 = new ArrayList<Map<String, Object>>();	
			List<Map<String, Object>> listForTwo2 = new ArrayList<Map<String, Object>>();
			List<TopicBean> postList;	
			
			// The first value passed to execute goes to ForumDAO with "" and 1, and any further
			// values are ignored.
			postList=new ForumDAO(integers[0], "", 1).getPostList();
			// pages of 20 posts each
			int sum=postList.size()%20==0? (postList.size()/20):(postList.size()/20+1);
			// With more than 40 topics, only indices 0–39 are copied, so 45 topics fill two lists
			// of 20 and drop the last 5.
			if(sum>2)//总页数大于2
			{
				for(int i=0;i<20;i++)
				{
					Map<String, Object> map1 = new HashMap<String, Object>(); 
					map1.put("title", postList.get(i).getTopicContent());
					map1.put("replycount", postList.get(i).getReplySum());
					map1.put("id", postList.get(i).getTopicID());
					listForTwo1.add(map1);
				}
				for(int i=20;i<40;i++)
				{
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("title", postList.get(i).getTopicContent());
					map2.put("replycount", postList.get(i).getReplySum());
					map2.put("id", postList.get(i).getTopicID());
					listForTwo2.add(map2);
				}
			}
			else if(sum<=1)//总页数不大于1
			{
				for(int i = 0;i<postList.size();i++)
				{
					Map<String, Object> map3 = new HashMap<String, Object>();
					map3.put("title", postList.get(i).getTopicContent());
					map3.put("replycount", postList.get(i).getReplySum());
					map3.put("id", postList.get(i).getTopicID());
					listForTwo1.add(map3);
				}
			}
			else//总页数等于2
			{
				for(int i = 0;i<20;i++)
				{
					Map<String, Object> map3 = new HashMap<String, Object>();
					map3.put("title", postList.get(i).getTopicContent());
					map3.put("replycount", postList.get(i).getReplySum());
					map3.put("id", postList.get(i).getTopicID());
					listForTwo1.add(map3);
				}
				for(int i = 20;i<postList.size();i++)
				{
					Map<String, Object> map4 = new HashMap<String, Object>();
					map4.put("title", postList.get(i).getTopicContent());
					map4.put("replycount", postList.get(i).getReplySum());
					map4.put("id", postList.get(i).getTopicID());
					listForTwo2.add(map4);
				}
			}
			// The outer list always holds exactly two entries, first page then second, even when
			// they are empty.
			List<List<Map<String, Object>>> listList = new ArrayList<List<Map<String,Object>>>();
			listList.add(listForTwo1);
			listList.add(listForTwo2);	
			return listList;
		} 
		catch (Exception e)
		{
			// Any exception, including one from ForumDAO, makes the task return null, and
			// onPostExecute passes that null to the callback unchanged.
			Log.e(TAG, "doInBackground异常");
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<List<Map<String, Object>>> result) 
	{
		// The callback runs on the UI thread, and the dialog is closed only after it returns.
		pIPosyList.CallBackGetPostList(result);
		loadingDialog.cancel();
		super.onPostExecute(result);
	}
}
