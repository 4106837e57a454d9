/*
 * Caches text per URL as serialized SerializableData files on external storage, one file per URL,
 * named by the URL's MD5 hex digest. The single instance creates the cache directory when storage
 * is mounted. writeData replaces a URL's file, and getData reads it back through a stream that
 * resolves only String and the classes SerializableData can be assigned to. Read and write errors
 * are printed and become an empty string or false.
 */
package com.talrolio.moboplayer.android.nil.utils;

import android.os.Environment;

import com.talrolio.moboplayer.android.nil.data.SerializableData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.MessageDigest;

/**
 * 序列化工具类 考虑生命周期和当前类的单例性 默认存储路径为 SD 卡路径/.mobo/cachedata
 * 
 */
public class SerializableUtil {

	String filePath = "/.mobo/cachedata/";
	/**
	 * Static, and set only when the instance is built with storage mounted; every read and write
	 * path is built from it.
	 */
	static File directory;
	static SerializableUtil instance;

	private SerializableUtil() {
		if (isSdCardMount()) {
			String sdcard = getSDAppPath();
			directory = new File(sdcard + filePath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}
	}

	public static SerializableUtil getInstance() {
		if (instance == null) {
			instance = new SerializableUtil();
		}
		return instance;
	}

	/**
	 * 获取本地存储的序列化数据
	 */
	public String getData(String url) {

		String result = "";

		String fileName = getMD5(url);

		File file = new File(directory + File.separator + fileName);
		SerializableData data = new SerializableData();
		// A missing file returns the empty string. If reading fails, data stays the newly built
		// SerializableData and its own content is returned.
		if (file.exists()) {

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(directory + File.separator + fileName);
				ObjectInputStream ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						Class<?> cls = super.resolveClass(desc);
						// Rejecting a class throws InvalidClassException, which the catch below
						// prints, so data keeps its fresh value.
						if (cls != String.class && !cls.isAssignableFrom(SerializableData.class)) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in cache data");
						}
						return cls;
					}
				};
				data = (SerializableData) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (data != null) {
				result = data.content;
			}
		}

		return result;
	}

	/**
	 * 写数据到本地
	 */
	public boolean writeData(String url, String dataStr) {
		boolean result = false;

		// Uses the same naming rule as getData, so text written here for a URL is read back there
		// for the same URL.
		String fileName = getMD5(url);

		File file = new File(directory + File.separator + fileName);

		ObjectOutputStream oos = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(directory + File.separator + fileName);
			oos = new ObjectOutputStream(fos);
			// The file has already been recreated here, so with a null dataStr it holds only the
			// stream header, false is returned, and a later getData on it fails to read.
			if (dataStr != null) {
				SerializableData data = new SerializableData();
				data.url = url;
				data.content = dataStr;
				oos.writeObject(data);

				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.flush();
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when the digest cannot be made or content is null, because the exception is
	 * caught.
	 */
	public static String getMD5(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so for non-ASCII URLs the file name
			// depends on that charset.
			digest.update(content.getBytes());
			return getHashString(digest);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte becomes two hex digits, high nibble first, so 16 digest bytes give 32
			// characters; byte 0xA3 gives "a" then "3".
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString().toLowerCase();
	}

	// 判断是否是sd卡
	public static boolean isSdCardMount() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return sdCardExist;
	}

	// 取sd卡路径
	public static String getSDAppPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// Call only after isSdCardMount() returns true, as the constructor does: otherwise sdDir
		// stays null and the toString below throws NullPointerException.
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString() + "";
	}
}
