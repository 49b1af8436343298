/*
 * Fetches one page of a topic list over HTTP in the constructor and turns it into TopicBean
 * objects on request. The forum id picks the source: 1001 to 1005 are special lists with their own
 * URLs, 1006 reads GlobalApp.HistoryTopicMap without a request, and ids from 1 to 1000 are
 * ordinary forums. The fetched text stays in strWebCode, which getPostPages and getPostList parse
 * afterwards. It is parsed as JSON for 1001, 1002 and ordinary forums, and with regular
 * expressions over HTML for 1003 to 1005. JSON parsing also fills GlobalApp.CurrentUid and
 * CurrentUploadHash while they are still unset.
 */
package com.alvivel.data;

import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.alvivel.bean.HistoryTopicBean;
import com.alvivel.bean.TopicBean;
import com.alvivel.comm.ForumConfig;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumDAO {
	private final String TAG = getClass().getName();
	private int forumID;
	// 当前页码
	private int forumPageIndex;																			
	// 给Parser的字符
	private String strWebCode;

	/**
	 * Construction blocks on the network. Ids from 1007 upward, and 0 or below, fetch nothing and
	 * leave strWebCode null, which the parsers treat as an empty page: getPostPages gives 1 and
	 * getPostList an empty list.
	 */
	public ForumDAO(int ForumID, String ExtendID, int PageIndex) {
		
		this.forumID = ForumID;
		this.forumPageIndex = PageIndex;
		// 1001-1999 为特殊列表, 大于0取版块帖子
		if (forumID > 1000) {
			if (forumID < 2000) {
				String strRequest = "";
				switch (forumID) {
				case 1001:
					// 收藏
					strRequest = ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1MyFavPostPath;
					// Special lists count pages from one, so PageIndex 0 requests page=1.
					strRequest += "&page=" + (PageIndex + 1);
					strWebCode = new HttpHelper().getWebCode(strRequest, true);
					break;
				case 1002:
					// 我参与
					strRequest = ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1MyPostPath;
					strRequest += "&page=" + (PageIndex + 1);
					strWebCode = new HttpHelper().getWebCode(strRequest, true);
					break;
				case 1003:
					// 人才市场
					strRequest = "" + ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex];
					strRequest += "&page=" + (PageIndex + 1);
					strWebCode = new HttpHelper().getWebCode(strRequest, true);
					break;
				case 1004:
					// 悬赏大厅
					strRequest = ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1NewTopicList + String.valueOf(PageIndex + 1);
					strWebCode = new HttpHelper().getWebCode(strRequest, true);
					break;
				case 1005:
					// 论坛搜索
					if (PageIndex > 0) {
						// 目前只搜索第一页
						strWebCode = "";
						// Empty text makes getPostList return no topics and getPostPages return 1
						// for every later page.
						break;
					}
					try {
						// ExtendID carries the search text, which is URL-encoded as UTF-8 before
						// it is appended to the search path.
						String strKey = URLEncoder.encode(ExtendID, "utf-8");
						strRequest = ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1SearchPostPath + strKey;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					strWebCode = new HttpHelper().getWebCode(strRequest, true);
					break;
				// The non-empty placeholder lets getPostList get past its empty-text check and
				// build the list from memory.
				case 1006:
					// 历史帖子, 不需要请求网络
					strWebCode = "Dummy";
					break;
				default:
					break;
				}
			}
		} else if (forumID > 0){
			// 目标地址
			String strRequest = ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1ForumPath + "&fid=" + forumID;
			// Ordinary forums send PageIndex unchanged and add it only above 1, so 0 and 1 both
			// load the page requested without a page parameter.
			if (PageIndex > 1)
				strRequest += "&page=" + PageIndex;
			strWebCode = new HttpHelper().getWebCode(strRequest, true);
		}
	}

	/*
	 * 总页数
	 * */
	public long getPostPages() {
		long result = 1;
		try {
			if (strWebCode == null || strWebCode.length() <= 0)
				return result;
			// Without DOTALL a match must stay on one line between "Pages: " and </center>. Group
			// 2 is the digit run after a space, and when several blocks match, the last one wins.
			// No match keeps the default of 1, and a failing parse keeps the last value set.
			Pattern p = Pattern.compile("Pages: (.*?) ([0-9]+)(.*?)</center>");
			Matcher m = p.matcher(strWebCode);
			while (m.find()) {
				result = Long.parseLong(m.group(2));
			}
		} catch (Exception e) {
			Log.e("异常", "获取数据异常" + e);
			e.printStackTrace();
		}
		return result;
	}

	public List<TopicBean> getPostList() {

		// Any exception is logged in the catch below, and the topics added before it are still
		// returned.
		List<TopicBean> result = new ArrayList<TopicBean>();
		try {
			if (strWebCode == null || strWebCode.length() <= 0)
				return result;
			Gson gson = new Gson();
			
			ArrayList<LinkedTreeMap<String, Object>> datas;
			switch (forumID) {
				case 1001:
					// 收藏
					TypeToken<Map<String, Object>> token1 = new TypeToken<Map<String, Object>>(){};
					Map<String, Object> maps = gson.fromJson(strWebCode, token1.getType());
					LinkedTreeMap<String, Object> Variables = (LinkedTreeMap<String, Object>) maps.get("Variables");				
					LinkedTreeMap<String, Object> AllowPerms = (LinkedTreeMap<String, Object>) Variables.get("allowperm");
					// The upload hash and uid are copied only while unset, so the first list
					// parsed supplies them. A missing uploadhash is ignored, but a missing
					// member_uid throws into the outer catch.
					if (GlobalApp.CurrentUploadHash.equals(""))
						try {
							GlobalApp.CurrentUploadHash = AllowPerms.get("uploadhash").toString();
						} catch (Exception ex) {
						}
					if (GlobalApp.CurrentUid == 0)
						GlobalApp.CurrentUid = Integer.parseInt(Variables.get("member_uid").toString());
					
					datas = (ArrayList<LinkedTreeMap<String, Object>>) Variables.get("list");
					if (datas != null) {
						for (int i = 0; i < datas.size(); i++) {
							TopicBean onePo = new TopicBean();
							// Favourite entries give id and title as JSON strings and carry no
							// last poster or reply count, so those two are set empty.
							onePo.setTopicID(Integer.parseInt((String) datas.get(i).get("id")));
							onePo.setTopicContent(Html.fromHtml((String) datas.get(i).get("title")).toString());
							onePo.setLastReply("");
							onePo.setReplySum("");
							result.add(onePo);
						}
					}
					break;
				case 1002:
					// 我参与
					TypeToken<Map<String, Object>> token2 = new TypeToken<Map<String, Object>>(){};	
					Map<String, Object> maps2 = gson.fromJson(strWebCode, token2.getType());
					LinkedTreeMap<String, Object> Variables2 = (LinkedTreeMap<String, Object>) maps2.get("Variables");
					if (GlobalApp.CurrentUid == 0)
						GlobalApp.CurrentUid = Integer.parseInt(Variables2.get("member_uid").toString());
					LinkedTreeMap<String, Object> AllowPerms2 = (LinkedTreeMap<String, Object>) Variables2.get("allowperm");
					if (GlobalApp.CurrentUploadHash.equals(""))
						try {
							GlobalApp.CurrentUploadHash = AllowPerms2.get("uploadhash").toString();	
						} catch (Exception ex) {
						}
					
					// The participated list sits under data and carries tid, subject, lastposter
					// and replies.
					datas = (ArrayList<LinkedTreeMap<String, Object>>) Variables2.get("data");
					if (datas != null) {
						for (int i = 0; i < datas.size(); i++) {
							TopicBean onePo = new TopicBean();
							onePo.setTopicID(Integer.parseInt((String) datas.get(i).get("tid")));
							onePo.setTopicContent(Html.fromHtml((String) datas.get(i).get("subject")).toString());
							onePo.setLastReply((String) datas.get(i).get("lastposter"));
							onePo.setReplySum((String) datas.get(i).get("replies"));
							result.add(onePo);
						}
						
					}
					break;
				// Group 1 is the tid, group 2 the title HTML and group 3 the reply count; the tab
				// and newline between link and count must appear exactly.
				case 1003:
					// 人才市场
					Pattern p = Pattern.compile("<a href=\"job\\.php\\?action=topost&tid=(\\d*)&pid=\\d*\" class=\"s5\">(.*?)</a>\\t\n<span class=\"f10 s6\">\\(<span class=\"s2\">(\\d*)</span>");
					
					Matcher m = p.matcher(strWebCode);
					while (m.find()) {
						TopicBean onePo = new TopicBean();
						onePo.setTopicID(Integer.parseInt(m.group(1)));
						onePo.setTopicContent(Html.fromHtml(m.group(2)).toString());
						onePo.setReplySum(m.group(3).toString());
						result.add(onePo);
					}		
					break;
				// Group 1 is the tid from the read-htm link, group 2 the title and group 3 the
				// count before the reply text; each newline in the pattern must match exactly.
				case 1004:
					// 悬赏大厅
					Pattern p4 = Pattern.compile("<a href=\"read-htm-tid-(\\d*?)\\.html\" target=\"_blank\" class=\"tlink\">(.*?)</a>\\n</dt>\\n<dd>\\n<div class=\"num\">(\\d*?)条回复");

					Matcher m4 = p4.matcher(strWebCode);
					while (m4.find()) {
						TopicBean onePo = new TopicBean();
						onePo.setTopicID(Integer.parseInt(m4.group(1)));
						onePo.setTopicContent(Html.fromHtml(m4.group(2)).toString());
						onePo.setReplySum(m4.group(3).toString());
						result.add(onePo);
					}	
					break;
				// DOTALL lets one result span several lines. Group 1 is the tid from the li id,
				// group 2 the title and group 3 the reply count.
				case 1005:
					// 论坛搜索
					Pattern p5 = Pattern.compile("<li class=\"pbw\" id=\"(\\d+)\">.*? target=\"_blank\" >(.*?)</a>.*?<p class=\"xg1\">(\\d+) 个回复(.*?)</p>", Pattern.DOTALL);

					Matcher m5 = p5.matcher(strWebCode);
					while (m5.find()) {
						TopicBean onePo = new TopicBean();
						onePo.setTopicID(Integer.parseInt(m5.group(1)));
						onePo.setTopicContent(Html.fromHtml(m5.group(2)).toString());
						onePo.setReplySum(m5.group(3).toString());
						result.add(onePo);
					}
					break;
				case 1006:
					// 历史帖子, 最新的在前
					result = new ArrayList<TopicBean>();
					// The entries are copied before reversing, so HistoryTopicMap keeps its own
					// order; only tid and title are filled.
					LinkedList<Map.Entry> reverselist = new LinkedList<Map.Entry>(GlobalApp.HistoryTopicMap.entrySet());	
					Collections.reverse(reverselist);
					for (Map.Entry entry : reverselist) {
						TopicBean onePo = new TopicBean();
						onePo.setTopicID(((HistoryTopicBean) entry.getValue()).getTid());					
						onePo.setTopicContent(((HistoryTopicBean) entry.getValue()).getTitle());
						result.add(onePo);
					}					
					break;
				default:
					TypeToken<Map<String, Object>> token = new TypeToken<Map<String, Object>>(){};
					Map<String, Object> map1 = gson.fromJson(strWebCode, token.getType());
					LinkedTreeMap<String, Object> Variables3 = (LinkedTreeMap<String, Object>) map1.get("Variables");
											
					if (GlobalApp.CurrentUid == 0)
						GlobalApp.CurrentUid = Integer.parseInt(Variables3.get("member_uid").toString());
					LinkedTreeMap<String, Object> AllowPerms3 = (LinkedTreeMap<String, Object>) Variables3.get("allowperm");
					if (GlobalApp.CurrentUploadHash.equals(""))
						try {
							GlobalApp.CurrentUploadHash = AllowPerms3.get("uploadhash").toString();	
						} catch (Exception ex) {
						}
					
					// Ordinary forums list their threads under forum_threadlist. There is no null
					// check here, so a missing list ends in the catch with no topics.
					ArrayList<LinkedTreeMap<String, Object>> simpleList = (ArrayList<LinkedTreeMap<String, Object>>) Variables3.get("forum_threadlist");							
					for (int i = 0; i < simpleList.size(); i++) {
						TopicBean onePo = new TopicBean();
						onePo.setTopicID(Integer.parseInt((String) simpleList.get(i).get("tid")));
						onePo.setTopicContent(Html.fromHtml((String) simpleList.get(i).get("subject")).toString());
						onePo.setLastReply((String) simpleList.get(i).get("lastposter"));
						onePo.setReplySum((String) simpleList.get(i).get("replies"));
						result.add(onePo);		
					}			
					break;
			}
		} catch (Exception e) {
			Log.e("异常", "获取帖子列表数据异常" + e);
			e.printStackTrace();
		}
		return result;
	}

	public int getForumID() {
		return forumID;
	}

	/**
	 * Only the field changes: nothing is refetched, but getPostList then picks its branch from the
	 * new id.
	 */
	public void setForumID(int forumID) {
		this.forumID = forumID;
	}

	public int getForumPageIndex() {
		return forumPageIndex;
	}

	/**
	 * Stored only; the text already fetched is not reloaded.
	 */
	public void setForumPageIndex(int forumPageIndex) {
		this.forumPageIndex = forumPageIndex;
	}

}
