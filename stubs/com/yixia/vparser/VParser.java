/*
 * Stand-in for the video-page parser com.yixia.vparser.VParser: a URL that names a media file (by
 * its extension) plays as it is; any other URL is fetched as a web page, and the video source it
 * names (a <video> or <source> src, else the first media URL in the HTML) is played, with the
 * page's <title>; each definition the page names (a <source> with a src, then data-definition ED,
 * SD, HD720 or HD1080) fills its own field, and a page that names none gives its source as SD.
 * parse() blocks (callers run it off the UI thread) and returns null when it finds no video.
 */
package com.yixia.vparser;

import android.content.Context;
import android.text.Html;

import com.yixia.vparser.model.Video;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VParser {

	private static final String MEDIA = "\\.(?:mp4|m3u8|flv|f4v|3gp|webm|mkv|mov|avi|ts|m4v|wmv|rmvb)";
	private static final Pattern DIRECT = Pattern.compile("(?i)^[^?#]*" + MEDIA + "(?:[?#].*)?$");
	private static final Pattern TAG_SRC = Pattern.compile(
			"(?is)<(?:video|source)\\b[^>]*?\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)");
	private static final Pattern MEDIA_URL = Pattern.compile(
			"(?i)(?:https?:)?//[^\"'\\s<>()]+?" + MEDIA + "(?:\\?[^\"'\\s<>]*)?(?=[\"'\\s<>)]|$)");
	private static final Pattern DEFINITION = Pattern.compile(
			"(?is)<source\\b[^>]*?\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)[^>]*?\\sdata-definition\\s*=\\s*[\"']?(ED|SD|HD720|HD1080)\\b");
	private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=([\\w-]+)");
	private static final int MAX_PAGE = 2 << 20;

	public VParser(Context context) {
	}

	public Video parse(String url) {
		if (url == null) {
			return null;
		}
		Video video = new Video();
		video.videoSiteUri = url;
		try {
			if (DIRECT.matcher(url).matches()) {
				video.videoUri = url;
				String path = new URL(url).getPath();
				video.title = path.substring(path.lastIndexOf('/') + 1);
			} else {
				String html = fetch(url);
				Matcher m = TAG_SRC.matcher(html);
				if (!m.find()) {
					m = MEDIA_URL.matcher(html);
					if (!m.find()) {
						return null;
					}
				}
				String src = m.groupCount() > 0 ? m.group(1) : m.group();
				video.videoUri = new URL(new URL(url), text(src)).toString();
				Matcher t = TITLE.matcher(html);
				if (t.find()) {
					video.title = text(t.group(1));
				}
				for (Matcher d = DEFINITION.matcher(html); d.find();) {
					String uri = new URL(new URL(url), text(d.group(1))).toString();
					switch (d.group(2).toUpperCase()) {
					case "ED": video.videoUriED = uri; break;
					case "SD": video.videoUriSD = uri; break;
					case "HD720": video.videoUriHD720 = uri; break;
					default: video.videoUriHD1080 = uri;
					}
				}
			}
		} catch (IOException e) {
			return null;
		}
		if (video.videoUriED == null && video.videoUriSD == null && video.videoUriHD720 == null && video.videoUriHD1080 == null) {
			video.videoUriSD = video.videoUri;
		}
		return video;
	}

	/** The HTML text with its entities decoded. */
	private static String text(String html) {
		return Html.fromHtml(html).toString().trim();
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android)");
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			for (int n; out.size() < MAX_PAGE && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			String type = conn.getContentType();
			Matcher c = CHARSET.matcher(type == null ? "" : type);
			return out.toString(c.find() ? c.group(1) : "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
