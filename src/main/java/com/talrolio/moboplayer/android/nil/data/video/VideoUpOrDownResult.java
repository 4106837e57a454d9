/*
 * Response bean that adds up and down vote counts to what BaseBean provides.
 */
package com.talrolio.moboplayer.android.nil.data.video;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class VideoUpOrDownResult extends BaseBean{
	
	public int up;
	public int down;
	
}
