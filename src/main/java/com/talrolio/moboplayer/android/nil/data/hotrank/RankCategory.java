/*
 * Serializable ranking group: an id, a title, and the Poster entries listed under it.
 */
package com.talrolio.moboplayer.android.nil.data.hotrank;

import java.io.Serializable;
import java.util.ArrayList;

public class RankCategory implements Serializable{

	public String id;
	public String title;
	public ArrayList<Poster> list;
	
}
