/*
 * Deletes the MediaStore external video rows whose DATA column equals the given path and returns
 * how many rows the ContentResolver removed.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;

public class UpdateSystemDatabaseLib {

	public static int deleteVideoItems(Context con, String path) {
		ContentResolver cr = con.getContentResolver();
		// The path is bound to "?" as a selection argument, so quotes or other characters in it
		// cannot change the query.
		int result = cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[] { path });
		return result;
	}
}
