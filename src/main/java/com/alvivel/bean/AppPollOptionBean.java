/*
 * Describes one poll option: its ID, text, vote count, width, percent and color, all held as
 * strings, plus a list of image info strings. Accessors pass values through unchanged.
 */
package com.alvivel.bean;

import java.util.List;

/**
 * 投票选项
 * 
 *
 */
public class AppPollOptionBean {

	private String polloptionid;
	private String polloption;
	/**
	 * Counts and percentages are text, so they must be parsed before any arithmetic.
	 */
	private String votes;
	private String width;
	private String percent;
	private String color;
	/**
	 * The getter returns the stored list itself, not a copy.
	 */
	private List<String> imginfo;
	
	
	public String getPolloptionid() {
		return polloptionid;
	}
	public void setPolloptionid(String polloptionid) {
		this.polloptionid = polloptionid;
	}
	public String getPolloption() {
		return polloption;
	}
	public void setPolloption(String polloption) {
		this.polloption = polloption;
	}
	public String getVotes() {
		return votes;
	}
	public void setVotes(String votes) {
		this.votes = votes;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getPercent() {
		return percent;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public List<String> getImginfo() {
		return imginfo;
	}
	public void setImginfo(List<String> imginfo) {
		this.imginfo = imginfo;
	}
	
}
