/*
 * Downloads an image from the URL given to execute into a fixed file path on a background thread,
 * then passes the saved file to Global.getLessThanScreenBitmap and shows the result in the given
 * ImageView on the UI thread. An existing file is kept when its length equals the server's
 * Content-Length, so repeat requests reuse the cached copy. New data is written to a .tmp file,
 * which is renamed over the target only once the byte count checks out.
 */
package com.talrolio.moboplayer.android.nil.utils.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.talrolio.moboplayer.android.nil.lib.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadAndShowLib extends AsyncTask<String, Void, Bitmap> {
	private ImageView displayImageView;
	private String downloadUrl = null;
	private String imagePath = null;

	public ImageDownloadAndShowLib(ImageView imageView,String imgPath) {
		this.displayImageView = imageView;
		imagePath = imgPath;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument to execute is used. Any exception from the download or the
		// decode leaves bitmap null, and onPostExecute ignores a null bitmap.
		downloadUrl = params[0];
		Bitmap bitmap = null;
		try {
			String path = downloadImage(downloadUrl,imagePath);
			bitmap = Global.getLessThanScreenBitmap(path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Runs on the UI thread, and a null bitmap leaves the view's current image unchanged.
		if (displayImageView != null && result != null) {
			displayImageView.setImageBitmap(result);
		}
	}
	
	/**
	 * Returns imgPath when the file is present or written. It returns null for a null or empty
	 * url, or when an I/O error is caught.
	 */
	String downloadImage(String url,String imgPath) throws Exception{
		if (url != null&&!url.equalsIgnoreCase("")) {
			long existedLength = 0;
			File f = new File(imgPath);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			HttpURLConnection conn = null;
			try {
				if (f.exists()) {
					existedLength = f.length();
				}
				URL downloadURL = new URL(url);
				conn = (HttpURLConnection) downloadURL
						.openConnection();
				int length = conn.getContentLength();

				// A 2048-byte file with Content-Length 2048 is kept without reading the body. A
				// length of 0, or -1 when the server sends none, never matches an existing file,
				// so the image is downloaded again.
				if (!f.exists() || (length == 0) || (length != existedLength)) {
					if (f.exists()) {
						f.delete();
					}
					String tmpPath = imgPath+".tmp";
					InputStream is = conn.getInputStream();
					FileOutputStream fileoutputstream = null;
					try {
						fileoutputstream = new FileOutputStream(tmpPath);
						byte[] b = new byte[5000];
						int j = 0;
						int i = 0;
						while ((j = is.read(b)) > 0) {
							fileoutputstream.write(b, 0, j);
							// i totals the bytes written so the count can be compared with
							// Content-Length before the rename.
							i += j;
						}
						fileoutputstream.flush();
						
						// only a complete download replaces the target file
						File tmpFile = new File(tmpPath);
						// When Content-Length is known, the byte count must equal it. A stream cut
						// short leaves only the .tmp file.
						if(length < 0 || i == length){
							tmpFile.renameTo(f);
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						return null;
					}catch (IOException e) {
						e.printStackTrace();
						return null;
					}finally{
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(fileoutputstream != null){
							try {
								fileoutputstream.close();
							} catch (IOException e) {
							
								e.printStackTrace();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}else{
			return null;
		}
		return imgPath;
	}
}
