/*
 * Loads one page of a post through PostDAO and copies its id, forum id, page index, page count,
 * title and HTML into a map. Constructors wait on a static flag before loading. Afterwards the
 * accessors read either that map or the DAO the instance kept.
 */
package com.alvivel.data;

import android.content.Context;
import android.util.Log;

import com.alvivel.bean.ReplyBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentBLL {
	private static volatile boolean LoadDone = true;
	private Map<String, Object> mdata;
	private final String TAG = getClass().getName();
	private PostDAO postDAO;
	public int PageCount;
	
	public ContentBLL(int postID, int pageIndex, Context CC) {
		// Waits in 100 ms steps while another instance is loading, so one load runs at a time. The
		// wait and the claim are one step under the class lock.
		synchronized (ContentBLL.class) {
			while (!LoadDone) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e(TAG, "延时异常!");
					e.printStackTrace();
				}
			}
			LoadDone = false;
		}
		try {
			// getData returns this instance's own map.
			mdata = new HashMap<String, Object>();
			// PostDAO is given a one-based page, so a pageIndex of 0 requests page 1, and the
			// PageIndex entry below subtracts one again.
			postDAO = new PostDAO(postID, pageIndex + 1);

			String PostContent = postDAO.getPostHtmlCode(CC);
			int PageCount = postDAO.getReplyPages();
			int PageIndex = postDAO.postPageIndex;
			int PID = postDAO.postID;
			String Title = postDAO.getTopicTitle();
			mdata.put("PID", PID);
			mdata.put("FID", postDAO.Fid);
			mdata.put("PageIndex", PageIndex - 1);
			mdata.put("PageCount", PageCount);
			mdata.put("Title", Title);
			mdata.put("Content", PostContent);
		} catch (Exception e) {
			Log.d(TAG, "生成错误");
			e.printStackTrace();
		} finally {
			// Runs even if loading throws, which releases waiting constructors; the map may then
			// be only partly filled.
			LoadDone = true;
		}
	}

	public Map<String, Object> getData() {
		return mdata;
	}

	public int getPageIndex() {
		return postDAO.postPageIndex;
	}

	/**
	 * Returns the DAO's own LoadDone flag, which is separate from the static one, or false when no
	 * DAO exists.
	 */
	public boolean getDAO() {
		if (postDAO != null) {
			return postDAO.LoadDone;
		}
		return false;
	}

	public List<ReplyBean> getReplyBeans() {
		if (postDAO != null) {
			return postDAO.rbList;
		}
		return null;
	}

	public String getDAONextString(Context CC) {
		return postDAO.getLastHtmlCode(CC);
	}
}
