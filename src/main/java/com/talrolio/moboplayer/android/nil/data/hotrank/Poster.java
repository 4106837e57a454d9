/*
 * Serializable poster entry with a name, an image and a target URL.
 */
package com.talrolio.moboplayer.android.nil.data.hotrank;

import java.io.Serializable;

public class Poster implements Serializable{

	public String name;
	public String img;
	public String url;

}
