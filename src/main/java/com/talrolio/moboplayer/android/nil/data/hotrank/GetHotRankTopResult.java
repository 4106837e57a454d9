/*
 * Response bean whose result field holds rank categories, and each category holds a list of
 * posters.
 */
package com.talrolio.moboplayer.android.nil.data.hotrank;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

import java.util.ArrayList;

public class GetHotRankTopResult extends BaseBean{

	public ArrayList<RankCategory> result;
	
}
