/*
 * Integer codes for the play, pause and stop states.
 */
package com.talrolio.moboplayer.android.nil.lib;

public class PlayerState {
	public static final int state_play=0;
	public static final int state_pause=1;
	public static final int state_stop=2;
}
