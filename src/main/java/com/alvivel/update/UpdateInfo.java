package com.alvivel.update;

/**
 * 更新信息
 */
public class UpdateInfo {
}
