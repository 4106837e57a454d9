package com.zaltatro.fanxing.core.common.config;

/**
 * Addresses of the module's server. The host comes from the module's settings file (API_HOST,
 * read by SdkInitializer); the addresses below are built on it.
 */
public final class ApiConfig {

    public static String host = "";

    /** The JSON-RPC endpoint of the protocols. */
    public static String API_URL;

    /** The captcha image. */
    public static String imageUrl;

    public static String RECHARGE_URL;

    public static String PUBLIC_CHAT_URL;

    public static String PRIVATE_CHAT_URL;

    public static String ACTIVITY_CHAT_URL;

    public static void setHost(String apiHost) {
        host = apiHost;
        String base = "https://" + apiHost;
        API_URL = base + "/mfx/json";
        imageUrl = base + "/mfx/captcha";
        RECHARGE_URL = base + "/mfx/recharge";
        PUBLIC_CHAT_URL = base + "/mfx/chat/public.html";
        PRIVATE_CHAT_URL = base + "/mfx/chat/private.html";
        ACTIVITY_CHAT_URL = base + "/mfx/chat/activity.html";
    }
}
