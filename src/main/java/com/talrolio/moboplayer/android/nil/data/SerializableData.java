/*
 * Serializable pair of a URL and its associated text content.
 */
package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;

public class SerializableData implements Serializable {

	private static final long serialVersionUID = 7926294494533111381L;

	public String url;// 地址
	public String content;
}
