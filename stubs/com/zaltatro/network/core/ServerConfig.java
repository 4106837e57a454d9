// Stand-in for the live-show module's network library (com.zaltatro.network.core): not the real library.
package com.zaltatro.network.core;

/**
 * Base address of the library's reporting server. The app never sets it, so it stays empty and a
 * request built on it fails without leaving the device.
 */
public final class ServerConfig {
    public static String serverUrl = "";
}
