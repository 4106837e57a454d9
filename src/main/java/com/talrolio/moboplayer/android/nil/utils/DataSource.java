package com.talrolio.moboplayer.android.nil.utils;

public class DataSource {
	public final static String CANAL = "test canal";

	/**
	 * The URLs below are built from SERVER_URL_IP when the class loads, and again by
	 * changeServerIp() after SERVER_URL_IP is reassigned.
	 */
	public static String SERVER_URL_IP = "https://www.videoapp.example/app2";
	public static String SERVER_JSON_URL_IP = SERVER_URL_IP + "/UWw3ad7GeNQWRQF4/data/json";
	public static String SERVER_CONFIG_JSON_URL_IP = SERVER_URL_IP + "/app2_config_info";
	public static String SERVER_UPDATE_URL = "http://videoapp.example/update2.json";
	public static String VERSION_URL_PREFIX = "http://download.videoapp.example/version_";
	public static String AGREE_URL = SERVER_URL_IP + "/UWw3ad7GeNQWRQF4/data/html/reg_protocol.html";
	public static String SERVER_URL = SERVER_URL_IP + "/index.php";
	public static String IP_REDECITE_URL = "https://www.videoapp.example/ip.json";

	public static String CHANNEL_URL = SERVER_JSON_URL_IP + "/channel.json";

	public static String welcome_config_json_url = SERVER_CONFIG_JSON_URL_IP + "/json/welcome_info.json";
	public static String welcome_config_json_url_en = SERVER_CONFIG_JSON_URL_IP + "/json/welcome_info_en.json";
	public static String welcome_config_image_url = SERVER_CONFIG_JSON_URL_IP + "/image/welcome_bg.png";

	public static String TENCENT_ID = "YOUR_TENCENT_APP_ID";
	private static DataSource instance = null;
	
	

	private DataSource() {

	}

	public static DataSource getInstance() {
		return instance != null ? instance : new DataSource();
	}


	/**
	 * Rebuilds every URL derived from SERVER_URL_IP after it was set from the ip.json answer.
	 * The other URLs name hosts of their own and stay.
	 */
	public static void changeServerIp() {
		SERVER_JSON_URL_IP = SERVER_URL_IP + "/UWw3ad7GeNQWRQF4/data/json";
		SERVER_CONFIG_JSON_URL_IP = SERVER_URL_IP + "/app2_config_info";
		AGREE_URL = SERVER_URL_IP + "/UWw3ad7GeNQWRQF4/data/html/reg_protocol.html";
		SERVER_URL = SERVER_URL_IP + "/index.php";
		CHANNEL_URL = SERVER_JSON_URL_IP + "/channel.json";
		welcome_config_json_url = SERVER_CONFIG_JSON_URL_IP + "/json/welcome_info.json";
		welcome_config_json_url_en = SERVER_CONFIG_JSON_URL_IP + "/json/welcome_info_en.json";
		welcome_config_image_url = SERVER_CONFIG_JSON_URL_IP + "/image/welcome_bg.png";
	}

}
