package com.talrolio.android.nil.net.bean;

import java.io.Serializable;

/**
 * Serialized with m and f naming the module and action; all other values, numbers included, are
 * held as strings.
 */
public class MediaInfoBean implements Serializable {
	private static final long serialVersionUID = 7088453946259329947L;

	public String m = "media"; // 功能模块名称
	public String f = "add"; // 模块下的动作
	public String user_id; // 用户id
	public String file_name; // 文件名称
	public String file_ext; // 文件类型扩展名 如：mp4,mkv
	public String file_width; // 文件宽度（列）
	public String file_height; // 文件高度（行）
	public String file_duration; // 文件时长
	public String tag; // 文件标签
	public String file_size; // 文件size
	public String file_hash; // 文件hash值
	public String is_private; // 是否私有媒体文件
	public String time_zone;
	public String open_time;

}
