/*
 * Response bean whose result field holds the favourite items that the server returned.
 */
package com.talrolio.moboplayer.android.nil.data.favourite;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

import java.util.ArrayList;

public class GetFavouriteResult extends BaseBean{

	public ArrayList<MyFavouriteItem> result;

}
