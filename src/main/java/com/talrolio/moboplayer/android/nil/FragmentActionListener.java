/*
 * Commands a host passes on to its current fragment: toolbar actions such as refresh, sort,
 * history, clearing favourites, search, filter, edit, add media and more, plus activity results,
 * configuration changes and key releases.
 */
package com.talrolio.moboplayer.android.nil;

import android.content.Intent;
import android.view.KeyEvent;

public interface FragmentActionListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onRefrush();

	public void onSort();

	public void onHistory();

	public void onClearFavourite();

	public void onSearch(String searchKeyWord);

	public void onFilter();

	public boolean onEdit();

	public void onMediaAddAction();

	public void onMore();
	
	public void onConfigurationChanged(int status);
	
	public boolean onKeyUp(KeyEvent ke);
}
