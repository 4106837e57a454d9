/*
 * Common response fields shared by subclasses: result code and error message.
 */
package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;

public class BaseBean implements Serializable {

	public int result_code;
	public String error_msg;

}
