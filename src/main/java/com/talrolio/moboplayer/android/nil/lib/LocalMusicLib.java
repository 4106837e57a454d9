/*
 * Finds the album-art file path for an audio file through the MediaStore provider and caches each
 * answer by song path. getAlbumPath first maps the song's _data path to an album_id, then reads
 * album_art from the albums URI for that id. The shared instance keeps the Context it was first
 * created with.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

public class LocalMusicLib {
	private Context con = null;
	private static LocalMusicLib mLocalMusicLib = null;
	String mUriAlbums = "content://media/external/audio/albums";
	private HashMap<String, String> imagePathMap = new HashMap<String, String>();

	public static LocalMusicLib getInstance(Context con) {
		if (mLocalMusicLib == null) {
			mLocalMusicLib = new LocalMusicLib(con);
		}
		return mLocalMusicLib;
	}

	public LocalMusicLib(Context con) {
		this.con = con;
	}
	/**
	 * 根据歌曲路径获取专辑封面图片
	 */
	public String getAlbumPath(String songPath) {
		if (con == null) {
			return "";
		}
		// Misses are cached too: a null path is stored, so containsKey returns true and that song
		// is not queried again.
		if(imagePathMap.containsKey(songPath)){
			return imagePathMap.get(songPath);
		}
		String[] projection = { "album_art" };
		String path = null;
		Cursor cur = con.getContentResolver().query(
				Uri.parse(mUriAlbums + "/" + Integer.toString(getAlbumId(songPath))),
				projection, null, null, null);
		if (cur != null && cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			path = cur.getString(0);
		}
		if (cur != null) {
			cur.close();
		}
		imagePathMap.put(songPath, path);
		return path;
	}
	
	/**
	 * Returns the album_id of the first matching row, sorted by title_key, whose _data equals
	 * path. Returns 0 when there is no row or no cursor.
	 */
	private int getAlbumId(String path){
		Cursor cur = con.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			    new String[] {"album_id"}, "_data=?", new String[] {path},
			    "title_key");
		if(cur != null ){
			if(cur.moveToFirst()){
				int id = cur.getInt(cur.getColumnIndex("album_id"));
				cur.close();
				return id;
			}
			cur.close();
		}
		return 0;
	}
}
