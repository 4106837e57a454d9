/*
 * Plain holder for a single server IP string.
 */
package com.talrolio.moboplayer.android.nil.data;

public class ServerIPAddress {

	public String ip;

}
