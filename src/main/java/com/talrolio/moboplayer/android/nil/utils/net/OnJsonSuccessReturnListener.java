package com.talrolio.moboplayer.android.nil.utils.net;

/**
 * Answer of an HttpJsonProxy request, on the UI thread: the reply read into the requested class,
 * or the failure (the error, and the reply text when there was one). The proxy itself shows the
 * failure tips, so by default a failure needs nothing more.
 */
public abstract class OnJsonSuccessReturnListener {
	public abstract void onSuccess(Object objDeserialized);

	public void onNetworkFail(Throwable error, String content) {
	}
}
