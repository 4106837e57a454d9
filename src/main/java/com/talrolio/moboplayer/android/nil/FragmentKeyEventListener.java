/*
 * A single callback that passes a key release to a fragment and returns a boolean.
 */
package com.talrolio.moboplayer.android.nil;

import android.view.KeyEvent;

public interface FragmentKeyEventListener {
	public boolean onKeyUp(KeyEvent ke);
}
