/*
 * Stand-in for the sign-in SDK's com.tencent.open.NetworkUnavailableException: an API request
 * found no network.
 */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
