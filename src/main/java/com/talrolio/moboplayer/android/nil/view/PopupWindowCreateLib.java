/*
 * Builds and shows a list in a PopupWindow tied to an anchor view. The items come from a
 * string-array resource or a list of strings, and the list is single choice, optionally with a
 * checkbox row, or multiple choice. Item clicks, scrolling and checkbox changes are forwarded with
 * the anchor view to an OnPopwindowSelectedListener. Clicks and key selection also record
 * selectView and selectIndex, which focusRight reports with screen coordinates to an
 * OnPopupwindowItemSelectedListener. The level and upLevelIndex values tag the content view and
 * move the popup sideways, and the left key dismisses any popup with level 1 or more. The setters
 * are read while the popup is built, so they must be called before showDialog.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.adapter.MultipleChoiceAdapter;
import com.talrolio.moboplayer.android.nil.adapter.SingleChoiceAdapter;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.util.ArrayList;
import java.util.Locale;

public class PopupWindowCreateLib {

	/**
	 * Only the single-choice showDialog reads these three fields, and only to add a checkbox row
	 * under the list.
	 */
	boolean isOptionalMenuShow = false;
	boolean isOptionalMenuSelect = false;
	String optionalMenuTitle = null;
	
	/**
	 * level shifts the popup one popup-width sideways per step and is stored as the content view's
	 * tag; upLevelIndex is stored under a second tag key.
	 */
	int level = 0;
	int upLevelIndex;
	
	/**
	 * A value of -1 means unset, so show() computes the position itself.
	 */
	int x = -1;
	int y = -1;
	int gravity = -1;
	
	Activity mActivity = null;
	int arrayId = 0;
	Drawable drawable = null;
	String[] arrays = null;
	int textSizeInPx = 0;
	public static final int style_single_choice = 1;
	public static final int style_normal = 2;
	public static final int style_multiple_choice = 3;
	int style = style_single_choice;
	Resources res = null;
	String language = null;
	
	int[] imageArray = null;
	
	/**
	 * The string array is loaded once here, and later changes to the resource are not reflected.
	 */
	public PopupWindowCreateLib(Activity act,int arrayId){
		language = Locale.getDefault().getLanguage();
		this.mActivity = act;
		this.arrayId = arrayId;
		this.arrays = mActivity.getResources().getStringArray(arrayId);
		drawable = act.getResources().getDrawable(R.drawable.download_sep_h);
		textSizeInPx = Global.getStringWidth(act.getResources(), "人", 15);
		res = act.getResources();
	}
	
	/**
	 * The list is copied into a new array; an empty list gives a zero-length array, and then
	 * neither showDialog shows anything.
	 */
	public PopupWindowCreateLib(Activity act,ArrayList<String> dataList){
		language = Locale.getDefault().getLanguage();
		this.mActivity = act;
		if(dataList.size()>0){
			this.arrays = new String[dataList.size()];
			for(int i=0;i<dataList.size();i++){
				arrays[i] = dataList.get(i);
			}
		} else{
			this.arrays = new String[0];
		}
		drawable = act.getResources().getDrawable(R.drawable.download_sep_h);
		res = act.getResources();
	}
	
	public void setStyle(int style) {
		this.style = style;
	}
	
	public void setImageArray(int[] array){
		imageArray = array;
	}
	
	/**
	 * @param isShow 是否显示选项菜单
	 * @param isSelect 是否选择
	 * @param title 选择标题
	 */
	public void setOptionalState(boolean isShow,boolean isSelect,String title){
		isOptionalMenuShow = isShow;
		isOptionalMenuSelect = isSelect;
		optionalMenuTitle = title;
	}
	
	public void setLevel(int upLevelIndex,int level){
		this.level = level;
		this.upLevelIndex = upLevelIndex;
	}
	
	public void setLocation(int gravity,int x,int y){
		this.x = x;
		this.y = y;
		this.gravity = gravity;
	}
	
	OnPopupwindowItemSelectedListener mOnPopupwindowItemSelectedListener = null;
	
	public interface OnPopupwindowItemSelectedListener{
		public void selectItem(int selectIndex,View v,int x,int y);
	}
	
	public void setOnPopupwindowItemSelectedListener(OnPopupwindowItemSelectedListener listener){
		mOnPopupwindowItemSelectedListener = listener;
	}
	
	View selectView = null;
	int selectIndex = 0;
	
	/**
	 * Reports the recorded item and its on-screen position so the caller can open a next-level
	 * popup beside it.
	 */
	public void focusRight(){
		if(mOnPopupwindowItemSelectedListener!=null){
			int[] location = new int[2];
			if(selectIndex!=-1){
				// When only the index is known, the list's child at that index is used as the
				// view.
				if(selectView==null){
					selectView = listView.getChildAt(selectIndex);
				}
				if(selectView!=null){
					selectView.getLocationOnScreen(location);
				}else{
					// If no item view is found, the anchor view's position is reported instead.
					relatedView.getLocationOnScreen(location);
				}
			}
			// If selectIndex is -1 no location is taken, and 0,0 is passed.
			mOnPopupwindowItemSelectedListener.selectItem(selectIndex,relatedView,location[0], location[1]);
		}
	}
	
	public void focusLeft(){
		// Level 0 is the root popup, so left only closes popups opened from another one.
		if(level>=1){
			dismiss();
		}
	}
	
	public void showDialog(View view,int selectPosition,OnPopwindowSelectedListener popListener){
		// The click, scroll and checkbox handlers call this listener directly, so it must be
		// non-null.
		mOnPopwindowSelectedListener = popListener;
		
		relatedView = view;
		
		if(!mActivity.isFinishing()) {
				// With no anchor view or no items, nothing is built and any earlier popWindow is
				// left as it was.
				if(view!=null&&arrays.length>0){
					LinearLayout layout = initLayout();
					if(isOptionalMenuShow ==true){
						CheckBox checkBox = new CheckBox(mActivity);
						checkBox.setChecked(isOptionalMenuSelect);
						checkBox.setText(optionalMenuTitle);
						checkBox.setButtonDrawable(R.drawable.check_box_bg);
						checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
						ImageView imageView = new ImageView(mActivity);
						imageView.setBackgroundColor(mActivity.getResources().getColor(R.color.player_filelist_bg_color));
						// A separator 3 pixels high goes between the list and the checkbox,
						// because initLayout already added the list first.
						LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3);
						layout.addView(imageView,imageParams);
						LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						checkBoxParams.topMargin = (int) mActivity.getResources().getDimension(R.dimen.player_popup_check_box_padding_top);
						layout.addView(checkBox,checkBoxParams);
					}
					SingleChoiceAdapter adapter = new SingleChoiceAdapter(arrays,mActivity);
					listView.setAdapter(adapter);
					// The adapter's checked row is set after setAdapter, together with the icons
					// and style stored on this object.
					adapter.setChecked(selectPosition);
					adapter.setImageArray(imageArray);
					adapter.setStyle(style);
					
					listView.setDivider(drawable);
					listView.setOnItemClickListener(mOnItemClickListener);
					listView.setOnScrollListener(mOnScrollListener);
					listView.setOnItemSelectedListener(mOnItemSelectedListener);
					show(view, layout);
				}
			
		}
	}
	
	public void showDialog(View view,ArrayList<Boolean> stateList,OnPopwindowSelectedListener popListener){
		mOnPopwindowSelectedListener = popListener;
		
		relatedView = view;
		
		// The multiple-choice style is written to the field because the click handler reads it to
		// decide whether to toggle an item.
		style = style_multiple_choice;
		if(!mActivity.isFinishing()) {
				if(view!=null&&arrays.length>0){
					LinearLayout layout = initLayout();
					mMultipleChoiceAdapter = new MultipleChoiceAdapter(arrays,mActivity);
					listView.setAdapter(mMultipleChoiceAdapter);
					mMultipleChoiceAdapter.setCheckedState(stateList);
					mMultipleChoiceAdapter.setImageArray(imageArray);
					mMultipleChoiceAdapter.setStyle(style_multiple_choice);
					
					listView.setDivider(drawable);
					listView.setOnItemClickListener(mOnItemClickListener);
					listView.setOnScrollListener(mOnScrollListener);
					listView.setOnItemSelectedListener(mOnItemSelectedListener);
					show(view, layout);
				}
		}
	}
	
	public interface OnPopwindowSelectedListener{
		public void onOptionalStateChanged(boolean state,View v);
		public void selectItem(int position,PopupWindow popWindow,View v);
		public void onScrolling(View v);
	}
	
	OnPopwindowSelectedListener mOnPopwindowSelectedListener = null;
	View relatedView = null;
	ListView listView=null;
	MultipleChoiceAdapter mMultipleChoiceAdapter = null;
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In multiple-choice mode a click flips that item's checked state before the listener
			// is told.
			if(style==style_multiple_choice){
				mMultipleChoiceAdapter.exchangeStateOf(position);
			}
			selectView = view;
			selectIndex = position;
			mOnPopwindowSelectedListener.selectItem(position, popWindow,relatedView);
		}
	};

	/**
	 * Both the state change and each scroll step are reported, so onScrolling can be called many
	 * times during a single fling.
	 */
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			mOnPopwindowSelectedListener.onScrolling(relatedView);
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			mOnPopwindowSelectedListener.onScrolling(relatedView);
		}
	};
	
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mOnPopwindowSelectedListener.onOptionalStateChanged(isChecked,relatedView);
		}
	};

	private LinearLayout initLayout(){
		LinearLayout layout = new LinearLayout(mActivity);
	
		listView = new ListView(mActivity);
		// A cache color hint of 0 keeps the list transparent while it scrolls over the popup
		// background.
		listView.setCacheColorHint(0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(3, 3, 3, 3);
		layout.addView(listView, params);	
		layout.setMinimumHeight(10);
		return layout;
	}
	
	private void show(View view,LinearLayout layout){
		popWindow = new PopupWindow(mActivity);
		popWindow
				.setBackgroundDrawable(mActivity.getResources().getDrawable(
						R.drawable.local_drop_list_bg));
		popWindow.setContentView(layout);
		popWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setOnDismissListener(mOnDismissListener);
		popWindow.update();
		// The level is the plain tag, and upLevelIndex uses a key derived from a string hash, so
		// either can be read back from the content view.
		popWindow.getContentView().setTag(level);
		popWindow.getContentView().setTag("upLevelIndex".hashCode(), upLevelIndex);
		// The key listener is attached only on TV builds, where D-pad navigation between levels is
		// needed.
		if(Global.isTv){
			listView.setOnKeyListener(mOnKeyListener);
		}
		int width = Global.popupWindowWidth;
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		popWindow.getContentView().measure(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		popWindow.setWidth(width);
		popWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popWindow.setWidth(width);
		// This offset centres the popup under the anchor. For example, an anchor 200 wide and a
		// popup 300 wide give (200-300)/2 = -50.
		int left = 0;
		if(view.getWidth()>0){
			left = (view.getWidth()-width)/2;
		}
		// Only these player controls get an absolute position; any other anchor uses a plain
		// drop-down.
		if(view.getId()==R.id.player_resize||view.getId()==R.id.tv_player_audio||view.getId()==R.id.tv_player_scale||view.getId()==R.id.tv_player_subtitle||view.getId()==R.id.tv_player_decoder||view.getId()==R.id.tv_player_recyle_mode||view.getId()==R.id.player_play_mode){
			int gravity = Gravity.LEFT | Gravity.BOTTOM;
			if(x!=-1){
				left = x;
			} else{
				// Each level moves the popup one width to the right. If it would pass the screen
				// edge, it moves the same distance to the left instead. For example, x 100, offset
				// -50, level 1 and width 300 give 350; on a 600-pixel screen 650 is over the edge,
				// so the result is 350-600 = -250.
				left = xy[0]+left+level*width;
				if(left+width>res.getDisplayMetrics().widthPixels){
					left = left - level*width*2;
				}
			}
			int top;
			if(y!=-1){
				top = y;
			} else{				
				// Without a preset y, the anchor's measured height is used as the offset from the
				// chosen gravity.
				top = view.getMeasuredHeight();
			}
			// A gravity passed to setLocation replaces the default left-bottom placement.
			if(this.gravity!=-1){
				gravity = this.gravity;
			}
			popWindow.showAtLocation(view, gravity, left, top);
		} else{
			popWindow.showAsDropDown(view,left,0);
		}
		
		popWindow.setAnimationStyle(R.anim.mobo_alpha_in);
	}
	
	AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			selectView = view;
			selectIndex = position;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	/**
	 * @return true 代表已经隐藏或者隐藏动作正在执行
	 * @return fasle 代表popWindow没有隐藏
	 */
	boolean isDismissed = false;
	
	/**
	 * The flag is set when the window closes by any route, such as an outside touch or back, and
	 * dismiss() resets it.
	 */
	PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
		
		public void onDismiss() {
			isDismissed = true;
		}
	};
	
	PopupWindow popWindow = null;
	
	public void dismiss(){
		if(popWindow!=null){
			if(popWindow.isShowing()){
				popWindow.dismiss();
			}
		}
		// The reference is cleared and the flag reset even when nothing was showing, so
		// isDismissed() stays true through popWindow being null.
		popWindow = null;
		isDismissed = false;
	}
	
	/**
	 * True if the window was dismissed, was never built, or is no longer showing.
	 */
	public boolean isDismissed(){
		return isDismissed||popWindow==null||!popWindow.isShowing();
	}
	
	View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			int actionCode = event.getAction();
			// Only key releases (ACTION_UP is 1) are handled, so each press acts once.
			if (actionCode == 1) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if(level>=1&&!isDismissed){
						dismiss();
					}
					// Left, right and menu are always consumed, even when no action was taken, so
					// the list does not handle them itself.
					result = true;
					break;
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if(level>=0&&!isDismissed){
						focusRight();
					}
					result = true;
					break;
				}
			}
			return result;
		}
	};
}
