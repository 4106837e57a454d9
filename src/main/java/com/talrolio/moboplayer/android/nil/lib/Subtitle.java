package com.talrolio.moboplayer.android.nil.lib;

import com.talrolio.moboplayer.android.nil.MainInterface;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text subtitle file read into timed items: SRT, ASS/SSA, SMI and LRC (through LrcParseLib).
 * The text is in the character set chosen in the player settings, or with "Auto" UTF-8 (with or
 * without BOM) or else GBK. getSubtitleText gives the text showing at
 * a time in milliseconds, "" between items. Finding a video's own subtitle file is SubCheckLib's;
 * loadSubTitleByVideo also reads the file found.
 */
public class Subtitle extends SubCheckLib {
	private static final Pattern SRT_TIME = Pattern
			.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
	private static final Pattern SMI_SYNC = Pattern.compile("<sync\\s+start\\s*=\\s*\"?(\\d+)\"?[^>]*>",
			Pattern.CASE_INSENSITIVE);
	private SubtitleItem[] items = new SubtitleItem[0];

	public static class SubtitleItem {
		public long beginTime;
		public long endTime;
		public int titleIndex;
		public String content;
	}

	public boolean loadSubTitle(String path) {
		subtitlePath = path;
		String text = readText(path);
		if (text == null) {
			return false;
		}
		String lower = path.toLowerCase(Locale.US);
		if (lower.endsWith("lrc")) {
			items = new LrcParseLib().parseByContent(text.replace("\r", "").replace("\n", ""));
		} else if (lower.endsWith("ass") || lower.endsWith("ssa")) {
			items = parseAss(text);
		} else if (lower.endsWith("smi")) {
			items = parseSmi(text);
		} else {
			items = parseSrt(text);
		}
		return items.length > 0;
	}

	@Override
	public boolean loadSubTitleByVideo(String videoPath) {
		return super.loadSubTitleByVideo(videoPath) && loadSubTitle(subtitlePath);
	}

	public String getSubtitleText(long time) {
		for (SubtitleItem item : items) {
			// the last line of an LRC file has no end
			if (item.beginTime <= time && (time < item.endTime || item.endTime <= item.beginTime)) {
				return item.content;
			}
		}
		return "";
	}

	private static String readText(String path) {
		try {
			File file = new File(path);
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int off = 0, n;
			try {
				while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
					off += n;
				}
			} finally {
				in.close();
			}
			int start = data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb
					&& (data[2] & 0xff) == 0xbf ? 3 : 0;
			String chosen = MainInterface.mSettingItem.subtitleCharcterSet;
			if (!"Auto".equals(chosen)) {
				return new String(data, start, data.length - start, chosen);
			}
			try {
				return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.decode(ByteBuffer.wrap(data, start, data.length - start)).toString();
			} catch (Exception e) {
				return new String(data, "GBK");
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static long ms(Matcher m, int g) {
		return ((Long.parseLong(m.group(g)) * 60 + Long.parseLong(m.group(g + 1))) * 60 + Long.parseLong(m.group(g + 2)))
				* 1000 + Long.parseLong((m.group(g + 3) + "00").substring(0, 3));
	}

	private static SubtitleItem add(ArrayList<SubtitleItem> list, long begin, long end, String content) {
		SubtitleItem item = new SubtitleItem();
		item.beginTime = begin;
		item.endTime = end;
		item.content = content;
		item.titleIndex = list.size();
		list.add(item);
		return item;
	}

	/** Blocks of "index", "begin --> end" and text lines, separated by blank lines. */
	private static SubtitleItem[] parseSrt(String text) {
		ArrayList<SubtitleItem> list = new ArrayList<SubtitleItem>();
		for (String block : text.replace("\r", "").split("\n\\s*\n")) {
			String[] lines = block.trim().split("\n");
			for (int i = 0; i < lines.length; i++) {
				Matcher m = SRT_TIME.matcher(lines[i]);
				if (m.find()) {
					StringBuilder content = new StringBuilder();
					for (int j = i + 1; j < lines.length; j++) {
						content.append(j > i + 1 ? "\n" : "").append(lines[j]);
					}
					add(list, ms(m, 1), ms(m, 5), content.toString());
					break;
				}
			}
		}
		return list.toArray(new SubtitleItem[list.size()]);
	}

	/** "Dialogue:" lines; times are H:MM:SS.cc, the text is the tenth field, style codes dropped. */
	private static SubtitleItem[] parseAss(String text) {
		ArrayList<SubtitleItem> list = new ArrayList<SubtitleItem>();
		for (String line : text.replace("\r", "").split("\n")) {
			if (line.startsWith("Dialogue:")) {
				String[] f = line.substring(9).split(",", 10);
				if (f.length == 10) {
					add(list, assTime(f[1]), assTime(f[2]),
							f[9].replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").replace("\\n", "\n"));
				}
			}
		}
		return list.toArray(new SubtitleItem[list.size()]);
	}

	private static long assTime(String t) {
		String[] p = t.trim().split("[:.]");
		return ((Global.parseInt(p[0]) * 60 + Global.parseInt(p[1])) * 60 + Global.parseInt(p[2])) * 1000L
				+ Global.parseInt(p[3]) * 10L;
	}

	/** Each SYNC shows its text until the next SYNC; "&nbsp;" alone clears the screen. */
	private static SubtitleItem[] parseSmi(String text) {
		ArrayList<SubtitleItem> list = new ArrayList<SubtitleItem>();
		Matcher m = SMI_SYNC.matcher(text);
		SubtitleItem last = null;
		int textStart = 0;
		while (true) {
			boolean found = m.find();
			if (last != null) {
				String content = text.substring(textStart, found ? m.start() : text.length());
				content = content.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", "").trim();
				last.content = content;
				if (found) {
					last.endTime = Long.parseLong(m.group(1));
				}
				if (content.length() == 0) {
					list.remove(last);
				}
			}
			if (!found) {
				break;
			}
			last = add(list, Long.parseLong(m.group(1)), Long.MAX_VALUE, "");
			textStart = m.end();
		}
		for (int i = 0; i < list.size(); i++) {
			list.get(i).titleIndex = i;
		}
		return list.toArray(new SubtitleItem[list.size()]);
	}
}
