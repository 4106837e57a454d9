/*
 * Compares items of several list types, chosen by the runtime type of lhs, with rhs cast to the
 * same type. Folders compare by name, videos by a field picked with sortIndex, recommendations by
 * publish time, and files and map entries by name ignoring case. Only the video order honours
 * sortFlag, which reverses it when false. Any other type compares as equal.
 */
package com.talrolio.moboplayer.android.nil.lib;

import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.data.RecommendData;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

public class SortComparator implements Comparator<Object> {

	private boolean sortFlag = true;
	private int sortIndex = 0;

	public SortComparator(boolean b, int i) {
		sortFlag = b;
		sortIndex = i;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		
		if (lhs instanceof LocalFolderData) {
			return sortFolder((LocalFolderData) lhs, (LocalFolderData) rhs);
		} else if (lhs instanceof LocalVideoData) {
			return sortVideo((LocalVideoData) lhs, (LocalVideoData) rhs);
		}else if(lhs instanceof RecommendData){
			return sortRecommendData((RecommendData) lhs, (RecommendData) rhs);
		}else if(lhs instanceof File){
			return sortFile((File)lhs,(File)rhs);
		}else if(lhs instanceof Map.Entry<?,?>){
			return sortMediaFormat((Map.Entry<String,Integer>)lhs,(Map.Entry<String,Integer>)rhs);
		}
		return 0;
	}

	/**
	 * An exception, such as one from a null name, is printed and the pair compares as equal.
	 */
	private int sortFolder(LocalFolderData data1, LocalFolderData data2) {
		int r1 = 0;
		try{
		r1 = data1.name.compareTo(data2.name);
		}catch(Exception ex){
			ex.printStackTrace();
			}
		return r1;
	}

	private int sortVideo(LocalVideoData data1, LocalVideoData data2) {
		int r1 = 0;
		try{
		// An unknown sortIndex or any exception leaves r1 at 0, so the pair compares as equal in
		// either direction.
		switch (sortIndex) {
		case 0://title
			r1 = data1.name.compareTo(data2.name);
			break;
		case 1://file size
			r1 = data1.fileSize < data2.fileSize ? -1 : (data1.fileSize > data2.fileSize ? 1 : 0);
			break;
		case 2://format
			r1 = data1.fileFormat.compareTo(data2.fileFormat);
			break;
		case 3://modify date
			r1 = data1.lastModifyTime < data2.lastModifyTime ? -1
					: (data1.lastModifyTime > data2.lastModifyTime ? 1 : 0);
			break;
		case 4://full time
			// The long difference is cast to int, so its sign follows the durations' order only
			// while the difference fits in an int.
			r1 = (int) (data1.videoFullTime - data2.videoFullTime);
			break;
		case 5://resolution
			String res1 = data1.resolution;
			String res2 = data2.resolution;
			// Compares the width before "x", for example 1920 from "1920x1080".
			int width1 = Global.parseInt(res1.substring(0, res1.indexOf("x")));
			int width2 = Global.parseInt(res2.substring(0, res2.indexOf("x")));
			r1 = width1 - width2;
			break;
		}}catch(Exception ex){
			ex.printStackTrace();
			}
		if (!sortFlag) {
			r1 = -r1;
		}
		return r1;
	}
	/**
	 * Larger parsed times sort first, so newer publish dates lead.
	 */
	private int sortRecommendData(RecommendData data1,RecommendData data2){
		long t1 = Global.parseTime(data1.pubDate);
		long t2 = Global.parseTime(data2.pubDate);
		if(t1 > t2){
			return -1;
		}else if(t1 < t2){
			return 1;
		}else{
			return 0;
		}
	}

	private int sortFile(File file1,File file2){
		int r1 = file1.getName().compareToIgnoreCase(file2.getName());
		return r1;
	}
	private int sortMediaFormat(Map.Entry<String,Integer> obj1,Map.Entry<String, Integer> obj2){
		// A null entry compares as equal to anything.
		if(obj1 == null || obj2 == null){
			return 0;
		}
		int r = obj1.getKey().compareToIgnoreCase(obj2.getKey());
		return r;
	}
}
