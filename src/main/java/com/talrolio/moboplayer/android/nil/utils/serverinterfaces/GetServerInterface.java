/*
 * Asks DataSource.IP_REDECITE_URL for a ServerIPAddress reply with one GET that carries no
 * parameters. The 3G tip, all other tips and the loading progress are switched off on the builder.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import com.talrolio.moboplayer.android.nil.data.ServerIPAddress;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

public class GetServerInterface {
	public static void getServerInterface(OnJsonSuccessReturnListener mOnJsonSuccessListener){
		HttpJsonProxy.getProxyBuilder_2()
		.setURL(DataSource.IP_REDECITE_URL)
		.setAction(Action.GET)
		.setClassOfT(ServerIPAddress.class)
		.setOnSuccessListener(mOnJsonSuccessListener)
		.setShow3GTips(false)
		.setDisableAllTips(true)
		.setShowLoadingProgress(false)
		.execute();
	}
}
