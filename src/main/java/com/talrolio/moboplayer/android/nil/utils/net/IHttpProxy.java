package com.talrolio.moboplayer.android.nil.utils.net;

/**
 * A request built by setters and sent by execute().
 */
public interface IHttpProxy {
	public enum Action {
		GET, POST
	}

	public void execute();
}
