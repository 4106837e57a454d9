/*
 * Stand-in for the pull-to-refresh library's com.handmark.pulltorefresh.library.ILoadingLayout:
 * the texts that the pull header or footer shows.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
