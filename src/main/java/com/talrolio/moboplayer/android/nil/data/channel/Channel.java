package com.talrolio.moboplayer.android.nil.data.channel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One online channel from channel.json: its filter groups (tags_array), each with its tags. The
 * selected index of each group is kept here on the client (tempSelectIndex while the filter panel
 * is open), and each tag's drawn width once measured.
 */
public class Channel implements Serializable {
	private static final long serialVersionUID = -2911307745542231795L;
	public String id;
	public String name;
	public String img;
	public ArrayList<ChannelTags> tags_array;

	public String getName() {
		return name;
	}

	public ArrayList<ChannelTags> getTags_array() {
		return tags_array;
	}

	public static class ChannelTags implements Serializable {
		private static final long serialVersionUID = 7305851386474326118L;
		public String tag_name;
		public ArrayList<Tag> tag_array;
		public int selectsIndex = 0;
		public int tempSelectIndex = 0;

		public ArrayList<Tag> getTag_array() {
			return tag_array;
		}
	}

	public static class Tag implements Serializable {
		private static final long serialVersionUID = 1527795734926510467L;
		public String name;
		public String id;
		public int tagWidth;
	}
}
