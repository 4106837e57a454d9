package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;
import android.os.Handler;

import com.library.decrawso.DecRawso;

/**
 * Unpacks the player's native libraries into the app's storage through DecRawso, which tells the
 * handler with message 54322 when they are in place (the callers then note "has_decompress_lib"
 * and load them). showUI lets DecRawso show its own progress.
 */
public class DecompressSoLib {
	public void decompress(Context con, Handler handler, boolean showUI) {
		DecRawso.NewInstance(con, handler, showUI);
	}
}
