/*
 * Serializable play-history entry holding video id, name, cover image and a Date value.
 */
package com.talrolio.moboplayer.android.nil.data.user;

import java.io.Serializable;
import java.util.Date;

public class PlayHistoryItem implements Serializable{

		public String videoId; //视频ID
		public String videoName; //名字
		public String videoImg;//封面图
		public Date date;
}
