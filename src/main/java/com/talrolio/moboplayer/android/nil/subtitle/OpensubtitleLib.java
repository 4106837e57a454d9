package com.talrolio.moboplayer.android.nil.subtitle;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the subtitle server for subtitles of a video file. The server speaks XML-RPC at one
 * address: LogIn(user, password, language, user agent) gives a token, SearchSubtitles(token,
 * [{sublanguageid, moviehash, moviebytesize}]) gives {status, data: [{SubFileName, LanguageName,
 * SubDownloadLink, ...}]} (data is false when nothing is found), LogOut(token) ends the session.
 * The video is identified by its size and hash: the size plus the sums of the first and of the
 * last 64 KiB read as little-endian 64-bit words, written as 16 hex digits.
 */
public class OpensubtitleLib {
	static final String SERVER_URL = "http://api.subtitles.example/xml-rpc";
	static final String USER_AGENT = "MoboPlayer";
	private static final int HASH_CHUNK = 64 * 1024;

	private String videoPath;
	private OpenSubtitleListener mOpenSubtitleListener;

	/**
	 * mode 1: search by the file's hash and size, the only search the player makes.
	 */
	public OpensubtitleLib(Context context, String videoPath, int mode) {
		this.videoPath = videoPath;
	}

	/**
	 * Starts the search on its own thread; the listener gets the results or the error.
	 */
	public void setOpenSubtitleListener(OpenSubtitleListener listener) {
		mOpenSubtitleListener = listener;
		new Thread() {
			public void run() {
				search();
			}
		}.start();
	}

	private void search() {
		try {
			File video = new File(videoPath);
			Map<String, Object> query = new HashMap<String, Object>();
			query.put("sublanguageid", "all");
			query.put("moviehash", hashOf(video));
			query.put("moviebytesize", String.valueOf(video.length()));
			Map<?, ?> login = (Map<?, ?>) call("LogIn", "", "", "en", USER_AGENT);
			Object token = login.get("token");
			Map<?, ?> reply = (Map<?, ?>) call("SearchSubtitles", token, Arrays.asList(query));
			call("LogOut", token);
			if (!String.valueOf(reply.get("status")).startsWith("200")) {
				throw new IOException(String.valueOf(reply.get("status")));
			}
			ArrayList<OpenSubtitleData> list = new ArrayList<OpenSubtitleData>();
			if (reply.get("data") instanceof List) {
				for (Object found : (List<?>) reply.get("data")) {
					list.add(new OpenSubtitleData((Map<?, ?>) found));
				}
			}
			mOpenSubtitleListener.onSearchFinished(list);
		} catch (Exception e) {
			mOpenSubtitleListener.onError(e.toString());
		}
	}

	static String hashOf(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long size = raf.length();
			long hash = size;
			int chunk = (int) Math.min(HASH_CHUNK, size);
			byte[] buffer = new byte[chunk];
			for (long offset : new long[] { 0, Math.max(0, size - HASH_CHUNK) }) {
				raf.seek(offset);
				raf.readFully(buffer);
				ByteBuffer words = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
				while (words.remaining() >= 8) {
					hash += words.getLong();
				}
			}
			return String.format("%016x", hash);
		} finally {
			raf.close();
		}
	}

	/** Calls one method of the server and returns the reply's value. */
	private static Object call(String method, Object... params) throws Exception {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>")
				.append(method).append("</methodName><params>");
		for (Object param : params) {
			body.append("<param>");
			writeValue(body, param);
			body.append("</param>");
		}
		body.append("</params></methodCall>");
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL).openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.setRequestProperty("User-Agent", USER_AGENT);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			try {
				return readReply(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static void writeValue(StringBuilder out, Object value) {
		out.append("<value>");
		if (value instanceof Map) {
			out.append("<struct>");
			for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
				out.append("<member><name>").append(member.getKey()).append("</name>");
				writeValue(out, member.getValue());
				out.append("</member>");
			}
			out.append("</struct>");
		} else if (value instanceof List) {
			out.append("<array><data>");
			for (Object item : (List<?>) value) {
				writeValue(out, item);
			}
			out.append("</data></array>");
		} else {
			out.append("<string>").append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;"))
					.append("</string>");
		}
		out.append("</value>");
	}

	/** The value of a methodResponse; a fault is thrown with its faultString. */
	private static Object readReply(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		boolean fault = false;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("fault".equals(parser.getName())) {
				fault = true;
			} else if ("value".equals(parser.getName())) {
				Object value = readValue(parser);
				if (fault) {
					throw new IOException(String.valueOf(((Map<?, ?>) value).get("faultString")));
				}
				return value;
			}
		}
		throw new IOException("empty reply");
	}

	/** Reads from a value's start tag to its end tag: a struct as a Map, an array as a List, others as text. */
	private static Object readValue(XmlPullParser parser) throws Exception {
		Object value = "";
		boolean typed = false;
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.TEXT && !typed) {
				value = parser.getText();
			} else if (event == XmlPullParser.START_TAG) {
				typed = true;
				if ("struct".equals(parser.getName())) {
					Map<String, Object> struct = new HashMap<String, Object>();
					while (parser.nextTag() == XmlPullParser.START_TAG) {
						String name = null;
						Object member = null;
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							if ("name".equals(parser.getName())) {
								name = parser.nextText();
							} else {
								member = readValue(parser);
							}
						}
						struct.put(name, member);
					}
					value = struct;
				} else if ("array".equals(parser.getName())) {
					List<Object> array = new ArrayList<Object>();
					parser.nextTag();
					while (parser.nextTag() == XmlPullParser.START_TAG) {
						array.add(readValue(parser));
					}
					parser.nextTag();
					value = array;
				} else {
					value = parser.nextText();
				}
			}
		}
		return value;
	}
}
