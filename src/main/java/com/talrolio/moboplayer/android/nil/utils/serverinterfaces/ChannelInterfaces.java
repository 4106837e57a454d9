package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import com.talrolio.moboplayer.android.nil.data.channel.Channel;
import com.talrolio.moboplayer.android.nil.data.channel.ChannelWraper;
import com.talrolio.moboplayer.android.nil.data.video.VideoBriefWraper;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Online channels: the channel list with its filter groups (channel.json), and the videos of a
 * channel for the tags selected in each group.
 */
public class ChannelInterfaces {
	public static void getHeaders(OnJsonSuccessReturnListener mOnJsonSuccessReturnListener) {
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.GET)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.CHANNEL_URL)
				.setClassOfT(ChannelWraper.class).execute();
	}

	/**
	 * POST method "shows", func "channel". tags joins the id of the selected tag of every group
	 * with "-"; the "any" entry of a group has id "-0", which the server skips.
	 */
	public static void getVideos(Channel channel, int page, int count,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener) {
		StringBuilder tags = new StringBuilder();
		for (Channel.ChannelTags group : channel.getTags_array()) {
			if (tags.length() > 0) {
				tags.append("-");
			}
			tags.append(group.getTag_array().get(group.selectsIndex).id);
		}
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "shows");
		recquestParams.put("func", "channel");
		recquestParams.put("channel_id", channel.id);
		recquestParams.put("tags", tags.length() > 0 ? tags.toString() : "0");
		recquestParams.put("page", String.valueOf(page));
		recquestParams.put("amount", String.valueOf(count));
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(VideoBriefWraper.class)
				.setRequestParams(recquestParams).execute();
	}
}
