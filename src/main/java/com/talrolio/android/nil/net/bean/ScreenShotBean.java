/*
 * Serializable holder for one screenshot: where it is saved, its image URL, file name, size in
 * bytes, pixel width and height, vote counts, red, green and blue values and two related ids, all
 * as public fields.
 */
package com.talrolio.android.nil.net.bean;

import java.io.Serializable;

public class ScreenShotBean implements Serializable {

	private static final long serialVersionUID = -1821218695807166430L;
	public String savePath;// 截图保存路径
	public String uid;
	public String image_url; // 图片URL
	public int up_vote;
	public int down_vote;
	public String file_name;
	public long bytes;
	public String date;
	public int imageW;
	public int imageH;
	public int red;
	public int blue;
	public int green;
	public String current_id;
	public String exchange_id;
}
