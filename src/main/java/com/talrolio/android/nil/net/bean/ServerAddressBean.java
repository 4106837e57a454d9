/*
 * Plain serializable record with no behavior; callers set and read each public string field
 * directly, and none has a default value.
 */
package com.talrolio.android.nil.net.bean;

import java.io.Serializable;

/**
 * 存放服务器上接口相关信息
 * 
 */
public class ServerAddressBean implements Serializable {

	private static final long serialVersionUID = 280949086662120165L;
	public String tupian; // 图片投稿
	public String bangzhu; // 帮助
	public String tuijian; // 为你推荐
	public String tongji; // 统计
	public String danmu; // 弹幕
	public String zimusousuo; // 字幕搜索
}
