package com.zaltatro.fanxing.core.livehall.activity;

import android.support.v4.app.Fragment;

/**
 * TEMP placeholder so the player compiles until the live hall (branch fxroom) is merged; the real
 * class replaces this file.
 */
public class LiveHallListFragment extends Fragment {
	public LiveHallListFragment() {
	}
}
