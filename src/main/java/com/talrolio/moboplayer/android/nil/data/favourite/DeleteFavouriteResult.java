/*
 * Response bean for deleting a favourite; it declares nothing beyond what BaseBean provides.
 */
package com.talrolio.moboplayer.android.nil.data.favourite;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class DeleteFavouriteResult extends BaseBean{
	
}
