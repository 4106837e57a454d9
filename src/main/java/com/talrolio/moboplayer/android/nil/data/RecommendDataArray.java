/*
 * Wraps an array of RecommendData entries; null until assigned.
 */
package com.talrolio.moboplayer.android.nil.data;

public class RecommendDataArray {
	public RecommendData[] appList = null;
}
