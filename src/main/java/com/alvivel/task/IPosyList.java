/*
 * Callback contract that receives topics split into two page lists.
 */
package com.alvivel.task;

import java.util.List;
import java.util.Map;

public interface IPosyList 
{
	void CallBackGetPostList(List<List<Map<String, Object>>> list);
}
