/*
 * Response bean adding a resolved play URL to the base result fields.
 */
package com.talrolio.moboplayer.android.nil.data;

public class CrackResult extends BaseBean {

	public String playurl;// 解析的地址

}
