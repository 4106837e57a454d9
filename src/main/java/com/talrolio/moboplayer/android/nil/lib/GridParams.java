/*
 * Plain holder for a grid's column count and spacings, each 0 by default.
 */
package com.talrolio.moboplayer.android.nil.lib;

public class GridParams {
	public int columns = 0;
	public int horizontalSpacing = 0;
	public int verticalSpacing = 0;
}
