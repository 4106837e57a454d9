package com.talrolio.moboplayer.android.nil.data;

/**
 * One entry of the recommend list (RecommendDataArray.appList), filled by Gson. pubDate is read
 * through Global.parseTime; toString is the key RecommendAdapter drops duplicates by.
 */
public class RecommendData {
	public String appType;
	public String appName;
	public String appAuthor;
	public String appSize;
	public String appImgUrl;
	public String appUrl_1;
	public String pubDate;

	@Override
	public String toString() {
		return appName + "|" + appUrl_1;
	}
}
