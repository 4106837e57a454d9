/*
 * Holds the shared filter name, action names and extra keys used to broadcast changes to local,
 * history and decode-model data. Its own onReceive does nothing, so reacting is left to whoever
 * registers for these constants.
 */
package com.talrolio.moboplayer.android.nil.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataChangedBroadcast extends BroadcastReceiver {

	/**
	 * Filter string that registrations and senders must both use for these broadcasts to meet.
	 */
	public static final String intent_filter = "local_data_changed";
	public static final String action_of_local_data = "action_of_local_data";
	public static final String action_of_history_data = "action_of_history_data";
	public static final String action_of_decode_model_data = "action_of_decode_model_data";

	public static final String key_of_local_data = "key_of_local_data";
	public static final String key_of_decode_model_data = "key_of_decode_model_data";

	@Override
	public void onReceive(Context context, Intent intent) {

	}

}
