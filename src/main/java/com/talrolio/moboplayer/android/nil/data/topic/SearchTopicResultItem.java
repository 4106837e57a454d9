/*
 * Serializable search hit that pairs a topic id with its topic text.
 */
package com.talrolio.moboplayer.android.nil.data.topic;

import java.io.Serializable;

public class SearchTopicResultItem implements Serializable{

	public String id;
	public String topic;
}
