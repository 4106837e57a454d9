/*
 * Serializable subtitle track description, embedded by default, with a selection flag; toString
 * joins title, language and codec with double dashes.
 */
package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;

public class LocalSubtitle implements Serializable {

	private static final long serialVersionUID = -6710231091229647703L;
	public String title;
	public String lanuage = "";
	public String codecName = "";
	public boolean isInnerSubtitle = true;
	public int index = 0;
	public int streamIndex = 0;
	
	public boolean isSelected = false;

	@Override
	public String toString() {
		String string;
		string = title + "--" + lanuage + "--" + codecName;
		return string;
	}

}
