/*
 * Callback that receives an int when a swiped view changes.
 */
package com.alvivel.comm;

/**
 * 滑动接口
 */
public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
