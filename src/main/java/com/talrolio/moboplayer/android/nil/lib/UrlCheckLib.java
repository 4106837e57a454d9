/*
 * couldGetSourceUrl answers false for every URL, including null.
 */
package com.talrolio.moboplayer.android.nil.lib;

public class UrlCheckLib {
	public boolean couldGetSourceUrl(String url) {
		return false;
	}
}
