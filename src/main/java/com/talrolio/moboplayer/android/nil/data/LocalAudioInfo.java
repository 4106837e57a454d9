/*
 * Serializable audio track description; toString joins title and language with two dashes.
 */
package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;

public class LocalAudioInfo implements Serializable{

	private static final long serialVersionUID = -554156939021638607L;
	public String title;
	public String lanuage;
	public String codecName;
	public int index = 0;
	public String soundTrack;
	public String sampleRate;

	public String toString() {
		String msg;
		msg = title + "--" + lanuage;
		return msg;
	}
}
