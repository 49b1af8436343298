/*
 * Carries the state of one poll: its options in a String-keyed map, several counts and flags kept
 * as text, a list of remaining-time strings, Integer post and forum IDs and a formhash string.
 * Accessors store and return values as-is, with no parsing, copying or checks. Any field not set
 * stays null, including the Integer ones.
 */
package com.alvivel.bean;

import java.util.List;
import java.util.Map;

/**
 * 投票信息
 * 
 *
 */
public class AppPollInfoBean {

	
	/**
	 * The getter hands back the same map object, so changes made through it alter this bean's
	 * options.
	 */
	private Map<String,AppPollOptionBean> polloptions;
	private String expirations;
	private String multiple;
	/**
	 * Kept as text; callers must parse maxchoices and voterscount before comparing or counting
	 * with them.
	 */
	private String maxchoices;
	private String voterscount;
	private String visiblepoll;
	private String allowvote;
	/**
	 * Each remaining-time part is a separate string and is not converted here.
	 */
	private List<String> remaintime;
	/**
	 * Boxed Integer, so an unset pid or fid is null and unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer pid;
	private Integer fid;
	private String formhash;
	
	
	public Map<String,AppPollOptionBean> getPolloptions() {
		return polloptions;
	}
	public void setPolloptions(Map<String,AppPollOptionBean> polloptions) {
		this.polloptions = polloptions;
	}
	public String getExpirations() {
		return expirations;
	}
	public void setExpirations(String expirations) {
		this.expirations = expirations;
	}
	public String getMultiple() {
		return multiple;
	}
	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}
	public String getMaxchoices() {
		return maxchoices;
	}
	public void setMaxchoices(String maxchoices) {
		this.maxchoices = maxchoices;
	}
	public String getVoterscount() {
		return voterscount;
	}
	public void setVoterscount(String voterscount) {
		this.voterscount = voterscount;
	}
	public String getVisiblepoll() {
		return visiblepoll;
	}
	public void setVisiblepoll(String visiblepoll) {
		this.visiblepoll = visiblepoll;
	}
	public String getAllowvote() {
		return allowvote;
	}
	public void setAllowvote(String allowvote) {
		this.allowvote = allowvote;
	}
	public List<String> getRemaintime() {
		return remaintime;
	}
	public void setRemaintime(List<String> remaintime) {
		this.remaintime = remaintime;
	}
	public Integer getPid() {
		return pid;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	public Integer getFid() {
		return fid;
	}
	public void setFid(Integer fid) {
		this.fid = fid;
	}
	public String getFormhash() {
		return formhash;
	}
	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}
	
	
}
