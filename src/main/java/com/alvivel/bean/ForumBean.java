/*
 * One forum board entry: name, today's post count, parent ID and forum ID, each stored as a string
 * through plain accessors.
 */
package com.alvivel.bean;

/**
 * 论坛板块Bean
 */
public class ForumBean {

	private  String forumName;
	private String todayPost;
	private String parentID;
    /**
     * ExpandableListViewAdapter_main parses this as an int for child IDs, so a non-numeric value
     * there makes it fall back to the child position.
     */
    private String forumID;
    
	public String getForumName() {
		return forumName;
	}
	public void setForumName(String forumName) {
		this.forumName = forumName;
	}
	public String getTodayPost() {
		return todayPost;
	}
	public void setTodayPost(String todayPost) {
		this.todayPost = todayPost;
	}
	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public String getForumID() {
		return forumID;
	}
	public void setForumID(String forumID) {
		this.forumID = forumID;
	}
    
}
