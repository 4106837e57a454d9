/*
 * HorizontalScrollView whose single RelativeLayout child is rebuilt from a FolderAdapter, and
 * which shows a left or right indicator when the selected item of a GridView lies outside the
 * visible span. setSomeParam must run before any scroll or setSelectData, because
 * setIndicatorVisible uses leftView, rightView and view. onScrollChanged saves the scroll offset
 * in left, and setSelectData reuses it after passing the new data to both indicators.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.talrolio.moboplayer.android.nil.adapter.FolderAdapter;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class SyncHorizontalScrollView extends HorizontalScrollView {
	
	private View view;
	private FolderIndicatorView rightView,leftView;
	private Activity mContext;//用于获取手机窗口
	private int windowWitdh=0;//手机窗口大小

	public SyncHorizontalScrollView(Context context) {
		super(context);
		
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	/**
	 * 提供给上层调用的方法 提供一些参数，类似构造方法
	 * @param view
	 * @param leftView
	 * @param rightView
	 * @param context
	 */
	public void setSomeParam(View view,FolderIndicatorView leftView,FolderIndicatorView rightView,Activity context){
		this.mContext=context;
		this.view = view;
		this.leftView=leftView;
		this.rightView=rightView;
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWitdh=dm.widthPixels;
	}
	
	/**
	 * 设置adapter并刷新
	 * @param adapter 
	 */
	public void setAdapter(FolderAdapter adapter) {
		this.mFolderAdapter=adapter;
		refrush();
	}
	
	/**
	 * 清空容器后按adapter重新添加子view
	 */
	public void refrush(){
		// The first child must be a RelativeLayout. The rows are added without layout rules, so
		// each one sits at its top-left corner.
		RelativeLayout container = (RelativeLayout)this.getChildAt(0);
		container.removeAllViews();
		if(mFolderAdapter!=null){
			for(int i=0 ; i<mFolderAdapter.getCount() ; i++){
				// Each item view is built with a null convertView and parent, so a refresh always
				// creates new views.
				container.addView(mFolderAdapter.getView(i, null, null));
			}
		}
	};
	
	public void setSelectData(LocalFolderData data){
		if(leftView!=null){
			leftView.setData(data);
		}
		if(rightView!=null){
			rightView.setData(data);
		}
		// Uses the last saved scroll offset, since no scroll event comes with the data change.
		setIndicatorVisible(left);
	}
	
	/**
	 * 得到选中item的left
	 * 与本身scroll的left做差返回给左右indicator用来判断是否可见
	 * @param left
	 */
	private void setIndicatorVisible(int left){
		int leftOfSelect = getSelectItemLeft();
		// Negative means the selected item starts left of the visible span; with a 1080 screen, a
		// 100 indicator, item left 1200 and scroll 50, 1150 exceeds 980 and the right indicator
		// shows.
		int disdance = leftOfSelect - left;

		if(disdance < 0){
			leftView.setVisibility(VISIBLE);
			rightView.setVisibility(GONE);
		}else if(disdance > (Global.screenWidth-Global.folderIndicatorWidth)){
			leftView.setVisibility(GONE);
			rightView.setVisibility(VISIBLE);
		}else{
			leftView.setVisibility(GONE);
			rightView.setVisibility(GONE);
		}
	}

	/*
	 * 得到选中item的left
	 */
	private int getSelectItemLeft() {
		// The adapter's select index is used as a GridView child index, which counts visible
		// children only; a missing child counts as left 0.
		View beforeView = ((GridView)view).getChildAt(getLeftOfSelect());
		if(beforeView != null){
			return beforeView.getLeft();
		}
		return 0;
	}
	/**
	 * 得到被选择的index
	 * @return
	 */
	private int getLeftOfSelect(){
		if (view != null) {
			if(view instanceof GridView){
				GridView gridView = (GridView)view;
				FolderAdapter adapter = (FolderAdapter)gridView.getAdapter();
				return adapter.getSelectIndex();
			}
		}
		// When view is null or not a GridView, index 0 is used.
		return 0;
	}

	FolderAdapter mFolderAdapter = null;
	
	int left = 0;
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Indicators are recomputed only after the offset moves more than 5 px from the last saved
		// value.
		if(Math.abs(left-l)>5){
			left = l;
			
			setIndicatorVisible(l);
		}
	}
	

}
