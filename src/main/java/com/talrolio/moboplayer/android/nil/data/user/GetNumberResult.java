/*
 * Response bean for a number request; it declares nothing beyond what BaseBean provides.
 */
package com.talrolio.moboplayer.android.nil.data.user;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class GetNumberResult extends BaseBean{

}
