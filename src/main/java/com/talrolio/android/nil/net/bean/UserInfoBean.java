package com.talrolio.android.nil.net.bean;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * 用户类 方便与JSON的解析
 * 
 */
public class UserInfoBean implements Serializable {
	private static final long serialVersionUID = -2843372068773414444L;
	public String m = "user"; // 功能模块名称
	public String f = "add"; // 模块下的动作
	/**
	 * Kept as the string "0" or "1", not a boolean, like the other string fields.
	 */
	public String login_state = "0"; // 0未登陆 1已登陆
	public String uuid; // uuid per device
	public String user_id; // 用户id
	public String nickname; // 用户昵称
	public String name; // 用户名
	public String passwd; // 用户passwd
	public String email;
	public String attention_id; // 用户关注的用户id
	public String start_time;
	public String time_zone;
	public String app_version;
	public String phone_model; // 手机型号
	public String phone_version; // 手机版本
	public String phone_os; // 手机os
	public String os_language; // 设备语言
	/**
	 * BigInteger ids keep values beyond long range intact; the array may be null when unset.
	 */
	public BigInteger[] app_star; // 用户收藏的软件的软件id
	public String package_name;
	public BigInteger[] media_file_played; // 用户收藏的影片
}
