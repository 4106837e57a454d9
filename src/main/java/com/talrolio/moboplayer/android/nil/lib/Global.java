package com.talrolio.moboplayer.android.nil.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * State shared by the whole player (screen and grid sizes set by MainInterface.initSize, device
 * flags, last player values, the thumbnail caches) and the helpers everyone uses: parsing,
 * formatting, file paths under the app's folder on the storage card, bitmaps, toasts, network
 * checks.
 */
public class Global {
	public static int screenWidth, screenHeight, screenSize;
	public static boolean isPad = false, isTv = false, hasCheckedIsTv = false, hasInited = false, showTag = false;
	public static int dialogWidth, popupWindowWidth, folderIndicatorWidth, folderIndicatorHeight, leftMenuWidth;
	public static int gridColumns = 2, gridHorizontalSpacing = 6, gridItemPadding, maxSpacing;
	public static int thumbnailWidth, thumbnailHeight;
	public static int onlineGridColumns = 3, onLineThumbnailWidth, onLineThumbnailHeight;
	public static int player_img_width, player_img_height;
	public static int selectCPUCount = 1;
	public static int lastViewedFolderIndex = 0, lastVolume = -1, lastWidthScale, lastHeightScale;
	public static float lastLight = -1f;
	public static Bitmap videoThumbnailDefault;
	/** Thumbnails and pictures read from files, keyed by their path. */
	public static HashMap<String, Bitmap> imagesMap = new HashMap<String, Bitmap>();
	/** Scaled copies, keyed by the name their caller gives them. */
	public static HashMap<String, Bitmap> scaledImagesMap = new HashMap<String, Bitmap>();

	public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mobo/";
	/** Working files of the app, all ending with a separator. */
	public static String dataSavePath = rootPath + ".data" + File.separator;
	public static String exceptionLogPath = dataSavePath + "crash" + File.separator;
	public static String welcomeImagePath = dataSavePath + "welcome" + File.separator;

	// ---------- toasts ----------
	public static void showToast(Context con, int resId) {
		showToast(con.getString(resId), con);
	}

	public static void showToast(String text, Context con) {
		Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text, Context con, int color, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(con, text, Toast.LENGTH_SHORT);
		TextView tv = new TextView(con);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		toast.setView(tv);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	// ---------- parsing and formatting ----------
	public static int parseInt(Object obj) {
		return parseInt(obj, 0);
	}

	public static int parseInt(Object obj, int def) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (Exception e) {
			try {
				return (int) Double.parseDouble(obj.toString().trim());
			} catch (Exception e2) {
				return def;
			}
		}
	}

	public static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float parseFloat(Object obj) {
		return parseFloat(obj, 0f);
	}

	public static float parseFloat(Object obj, float def) {
		if (obj instanceof Number) {
			return ((Number) obj).floatValue();
		}
		try {
			return Float.parseFloat(obj.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static boolean parseBoolean(Object obj) {
		return obj != null && ("true".equalsIgnoreCase(obj.toString().trim()) || "1".equals(obj.toString().trim()));
	}

	/** "2013-09-01" or "2013-09-01 12:30:00" to milliseconds; 0 when it cannot be read. */
	public static long parseTime(String date) {
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.US).parse(date.trim()).getTime();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	public static String formatFileSize(long bytes) {
		if (bytes < 0) {
			return "--";
		} else if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", bytes / 1024f);
		} else if (bytes < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fM", bytes / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.2fG", bytes / 1024f / 1024f / 1024f);
	}

	/** Seconds to "HH:MM:SS". */
	public static String formatTime(long seconds) {
		seconds = Math.abs(seconds);
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** Milliseconds to "MM:SS", or "H:MM:SS" from one hour on. */
	public static String formatTimeToHourAndMin(int millis) {
		int s = millis / 1000;
		if (s >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	public static String getString(InputStream is, String charset) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString(charset);
		} catch (Exception e) {
			return null;
		}
	}

	// ---------- file names and paths ----------
	/** File name without folder and without the text from the last "." on (as the scan does). */
	public static String getNameOf(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/** Extension without the dot, "" when there is none. */
	public static String getFileFormat(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
	}

	public static boolean isPlayListFile(String path) {
		String p = path.toLowerCase(Locale.US);
		return p.endsWith(".m3u") || p.endsWith(".m3u8");
	}

	public static boolean isFileExistedOf(String path) {
		return path != null && new File(path).exists();
	}

	private static String pathOf(String dir, String name) {
		new File(dataSavePath + dir).mkdirs();
		return dataSavePath + dir + File.separator + name;
	}

	public static String getOriginThumbnailPathOf(String videoPath, Context con) {
		return pathOf("thumbnail", getNameOf(videoPath) + "_" + Integer.toHexString(videoPath.hashCode()) + ".png");
	}

	public static String getQuickThumbnailWithoutSuffixPathOf(String videoPath, String suffix, int index) {
		return pathOf("quick", Integer.toHexString(videoPath.hashCode()) + suffix + "_" + index);
	}

	public static String getQuickThumbnailPathOf(String videoPath, String suffix, int index) {
		return getQuickThumbnailWithoutSuffixPathOf(videoPath, suffix, index) + ".png";
	}

	public static String getScreenShotWithoutSuffixPathOf(String videoPath, int timeMs) {
		new File(rootPath + "screenshot").mkdirs();
		return rootPath + "screenshot" + File.separator + getNameOf(videoPath) + "_" + timeMs / 1000;
	}

	public static String getScreenShotPathOf(String videoPath, int timeMs) {
		return getScreenShotWithoutSuffixPathOf(videoPath, timeMs) + ".png";
	}

	/** A video needs a thumbnail captured when it has none yet; music never does. */
	public static boolean checkNeedScan(int type, LocalVideoData data) {
		return type == 1 && !isFileExistedOf(getOriginThumbnailPathOf(data.absPath, null));
	}

	/** Folder the downloads and stream buffers go to, without a trailing separator. */
	public static String getDownloadPath(Context con) {
		File dir = new File(rootPath + "download");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Path of the file behind a content:// URI, null when the provider gives none. */
	public static String getPathByUri(String uri, Context con) {
		Cursor c = null;
		try {
			c = con.getContentResolver().query(Uri.parse(uri), new String[] { MediaStore.MediaColumns.DATA }, null,
					null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	public static boolean isSDCardAvailability() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getSpaceOfSdcard() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	// ---------- bitmaps ----------
	private static Bitmap decode(String path, int maxW, int maxH) {
		if (!isFileExistedOf(path)) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		while (maxW > 0 && maxH > 0 && (o.outWidth / (o.inSampleSize * 2) >= maxW && o.outHeight / (o.inSampleSize * 2) >= maxH)) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	/** The picture at path scaled to w x h, cached by path; null when there is no such file. */
	public static Bitmap getScaledBitmap(String path, int w, int h) {
		Bitmap bmp = imagesMap.get(path);
		if (bmp == null || (w > 0 && h > 0 && (bmp.getWidth() != w || bmp.getHeight() != h))) {
			bmp = getScaledBitmap(path, decode(path, w, h), w, h);
			if (bmp != null) {
				imagesMap.put(path, bmp);
			}
		}
		return bmp;
	}

	public static Bitmap getScaledBitmap(String key, Bitmap src, int w, int h) {
		if (src == null || w <= 0 || h <= 0) {
			return src;
		}
		Bitmap bmp = Bitmap.createScaledBitmap(src, w, h, true);
		scaledImagesMap.put(key, bmp);
		return bmp;
	}

	public static Bitmap getOriginalBitmap(String path) {
		Bitmap bmp = decode(path, 0, 0);
		if (bmp != null) {
			imagesMap.put(path, bmp);
		}
		return bmp;
	}

	public static Bitmap getLessThanScreenBitmap(String path) {
		return getLessThanScreenBitmap(path, screenHeight, screenWidth);
	}

	public static Bitmap getLessThanScreenBitmap(String path, int w, int h) {
		return decode(path, w, h);
	}

	public static Bitmap getBitmapByResource(Context con, int resId) {
		return BitmapFactory.decodeResource(con.getResources(), resId);
	}

	/** Drops the cached pictures of a file (a video's path drops its thumbnail too). */
	public static void releaseBitmapOf(String path) {
		String thumb = getOriginThumbnailPathOf(path, null);
		imagesMap.remove(path);
		imagesMap.remove(thumb);
		scaledImagesMap.remove(path);
		scaledImagesMap.remove(thumb);
	}

	public static void releaseBitmap() {
		imagesMap.clear();
		scaledImagesMap.clear();
	}

	// ---------- screen ----------
	public static int dip2px(Resources res, int dp) {
		return (int) (dp * res.getDisplayMetrics().density + 0.5f);
	}

	/** Width in pixels of text drawn at textSize sp. */
	public static int getStringWidth(Resources res, String text, int textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize * res.getDisplayMetrics().scaledDensity);
		return (int) Math.ceil(paint.measureText(text));
	}

	/** Full size of the display, system bars included. */
	public static int getRealScreenSize(boolean width, Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= 17) {
			act.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else {
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return width ? dm.widthPixels : dm.heightPixels;
	}

	/** How many thumbnails of thumbnailWidth fit the current width, and the spacing between them. */
	public static void getColumnsPerLine(Context con, GridParams params, boolean forSearch) {
		int width = con.getResources().getDisplayMetrics().widthPixels;
		int columns = thumbnailWidth > 0 ? (width - gridHorizontalSpacing) / (thumbnailWidth + gridHorizontalSpacing) : gridColumns;
		params.columns = Math.max(1, columns);
		params.horizontalSpacing = thumbnailWidth > 0 ? (width - params.columns * thumbnailWidth) / (params.columns + 1) : gridHorizontalSpacing;
		params.verticalSpacing = params.horizontalSpacing;
	}

	/** The window's brightness 0..1, or the system setting when the window follows it. */
	public static float getScreenBrightness(Activity act) {
		float b = act.getWindow().getAttributes().screenBrightness;
		if (b < 0) {
			b = Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
		}
		return b;
	}

	public static boolean hasBackKey() {
		return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	/** Devices with a smart bar say so through Build.hasSmartBar(). */
	public static boolean hasSmartBar() {
		try {
			return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean hasPermanentMenuKey(Context con) {
		return ViewConfiguration.get(con).hasPermanentMenuKey();
	}

	// ---------- network and sharing ----------
	public static boolean isNetworkAvailable(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Offers a picture file (when the text names one) or the text to the apps that share. */
	public static void sharedTo(String textOrPath, Context con) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (isFileExistedOf(textOrPath)) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(textOrPath)));
		} else {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, textOrPath);
		}
		Intent chooser = Intent.createChooser(intent, null);
		if (!(con instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		con.startActivity(chooser);
	}
}
