/*
 * Turns a strip of ten video thumbnails into a scrubber. A touch or drag sets a pixel position.
 * changeProgress turns it into a 0–100 percentage, reports it to the listener while pressed, and
 * picks which enlarged preview the separate preview ImageView shows. Thumbnails come from
 * ScreenShotLib tasks: setImageOf starts type 2 list images, and the first press calls
 * createBigImage for type 3 previews. Both kinds report to one listener, which fills the arrays
 * and redraws. setMoboVideoView and setBigThumbnail should be called first, because the tasks take
 * the video view and touch handling changes the preview view's visibility.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talrolio.moboplayer.android.nil.MoboVideoView;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.ScreenShotLib;

import java.util.ArrayList;

public class QuickSeekView extends ImageView{
	Bitmap[] thumbnails=null;
	Bitmap[] bigThumbnails=null;
	Bitmap seekImg=null;
	String videoPath=null;
	Paint shadowPaint=null;
	
	/**
	 * Pixel x of the seek handle within the strip; nothing here clamps it to the strip's width.
	 */
	private int seekTo=0;
	private int progress=0;
	/**
	 * Strip width in pixels: ten thumbnail slots, each followed by a margin, plus one leading
	 * margin. For example, 100-pixel thumbnails give 103*10+3 = 1033. This width is also the 100%
	 * position.
	 */
	private int duration=(Global.player_img_width+margin)*10+margin;
	private int viewHeight=0;
	boolean isPressing=false;
	
	int seekImgTopMargin=0;
	/**
	 * Preview slot last chosen by changeProgress; the task listener compares arriving previews
	 * against it.
	 */
	int currentIndex=0;
	/**
	 * Keeps createBigImage from running again until reSet clears it.
	 */
	boolean hasGenBigImage=false;
	
	Context context=null;
	ImageView bigThumbnail=null;
	public boolean hasListThumbnail=false;
	
	/**
	 * True only while reSet recycles bitmaps, so onDraw skips drawing during that time.
	 */
	private boolean isRecying=false;
	
	public static final int margin=3;
	
	public static final String prefixOfImageName="_";
	public static final String flag_center_big_image="_big_center";
	
	public QuickSeekView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		init();
	}
	
	ProgressChangedListener mProgressChangedListener=null;

	/**
	 * Integer math: x=516 with duration 1033 gives 516*100/1033 = 49%, which is slot 4. A drag
	 * past either end gives a progress below 0 or above 100, and the index clamp keeps the slot
	 * inside the array. The listener fires only while pressed, so setProgress calls from outside
	 * are not reported back.
	 */
	private void changeProgress(int x){
		seekTo=x;
		progress=seekTo*100/duration;
		if(mProgressChangedListener!=null&&isPressing){
			mProgressChangedListener.onChanged(progress);
		}
		if(bigThumbnails!=null){
			int index=progress/10;
			if(index<0){
				index=0;
			}else if(index>=bigThumbnails.length){
				index=bigThumbnails.length-1;
			}
			currentIndex=index;
			// Falls back to the small list thumbnail while the enlarged one is missing or
			// recycled.
			if(bigThumbnail!=null&&bigThumbnails[index]!=null
					&&!bigThumbnails[index].isRecycled()){
				bigThumbnail.setImageBitmap(bigThumbnails[index]);
			}else if(bigThumbnail!=null&&thumbnails!=null&&thumbnails[index]!=null&&!thumbnails[index].isRecycled()){
				bigThumbnail.setImageBitmap(thumbnails[index]);
			}
		}
		invalidate();
	}
	
	private void init(){
		thumbnails=new Bitmap[10];
		bigThumbnails=new Bitmap[10];
		setOnTouchListener(mOnTouchListener);
		seekImg=BitmapFactory.decodeResource(context.getResources(), R.drawable.player_seek_progress);
		viewHeight=Global.player_img_height+2*margin;
		// Centres the handle image vertically within the strip.
		seekImgTopMargin=(viewHeight-seekImg.getHeight())/2;
		shadowPaint=new Paint();
		shadowPaint.setColor(Color.parseColor("#aa000000"));
		shadowPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		// Ignores the measure specs and always asks for the full strip width and thumbnail height.
		setMeasuredDimension(duration, viewHeight);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(!isRecying){
			// Draw order: white background, then thumbnails, then the handle, then the dark shade,
			// then the green frame on top.
			drawBg(canvas);
			drawBackground(canvas);
			int leftMargin=0;
			if(seekImg!=null){
				// Keeps the handle's right edge inside the strip; a negative seekTo is left as is.
				if(seekTo>=duration-seekImg.getWidth()){
					leftMargin=duration-seekImg.getWidth();
				}else{
					leftMargin=seekTo;
				}
				canvas.drawBitmap(seekImg,leftMargin,seekImgTopMargin,null);
			}
			drawShdowFrame(canvas,leftMargin);
			if(isPressing){
				// Uses the index field set by drawBackground, so drawBackground must run first in
				// each pass.
				drawFrame(canvas,index);
			}
		}
	}
	
	OnTouchListener mOnTouchListener=new OnTouchListener(){
		int startX=0,endX=0;
		int leftMargin=0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The view's left is captured on the first touch only. `ACTION_DOWN` uses the
			// view-relative x as is, and `ACTION_MOVE` the raw screen x minus it.
			if(leftMargin==0){
				leftMargin=v.getLeft();
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isPressing=true;
				startX=(int) event.getX();
				changeProgress(startX);
				bigThumbnail.setVisibility(View.VISIBLE);
				if(!hasGenBigImage){
					// Enlarged previews are requested only on the first press after a reset.
					createBigImage();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isPressing=false;
				bigThumbnail.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				endX=(int) event.getRawX();
				changeProgress(endX-leftMargin);
				break;
			}
			return true;
		}
	};
	
	/**
	 * Slot under the handle, set in drawBackground as seekTo*10/duration. For example, 516*10/1033
	 * = 4, and the value is capped at 9.
	 */
	int index=0;
	
	void drawBg(Canvas canvas){
		Rect mRect=new Rect(0,0,duration-1,viewHeight-1);
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#ffffff"));
		canvas.drawRect(mRect, paint);
	}
	
	/**
	 * Draws three one-pixel rectangles inset by 0, 1 and 2 pixels to form a 3-pixel border around
	 * the slot. With index 4 and 100-pixel images, the left edges are 412+i and the right edges
	 * are 517-i.
	 */
	void drawFrame(Canvas canvas,int index){
		for(int i=0;i<3;i++){
			int left=(Global.player_img_width+margin)*index+i;
			int right=(index+1)*(Global.player_img_width+margin)-i+margin;
			Rect mRect=new Rect(left,i+0,right-1,viewHeight-1-i);
			Paint paint=new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GREEN);
			canvas.drawRect(mRect, paint);
		}
		
	}
	
	void drawBackground(Canvas canvas){
		index=(seekTo*10)/duration;
		if(index>=10){
			index=9;
		}
		for(int i=0;i<thumbnails.length;i++){
			if(thumbnails[i]!=null&&!thumbnails[i].isRecycled()){
				canvas.drawBitmap(thumbnails[i], (Global.player_img_width+margin)*i+margin, margin, null);
			}
		}
	}
	
	void drawShdowFrame(Canvas canvas,int leftMargin){
		// Shades from the first margin to the handle's centre, marking the part already passed.
		Rect mRect=new Rect(margin,margin,seekImg.getWidth()/2+leftMargin,viewHeight-margin);
		canvas.drawRect(mRect,shadowPaint);
	}
	
	MoboVideoView mMoboVideoView=null;
	public void setMoboVideoView(MoboVideoView mv){
		mMoboVideoView=mv;
	}
	
	/**
	 * Starts ten type 2 tasks, each given its slot index, and records them so reSet can cancel
	 * them.
	 */
	public void setImageOf(String videoPath){
		this.videoPath=videoPath;
		for(int i=0;i<10;i++){
			ScreenShotLib mScreenShotLib=new ScreenShotLib(mMoboVideoView,videoPath,2);
			mScreenShotLib.setScreenShotListener(mScreenShotListener);
			mScreenShotLib.execute(i);
			screenShotLibList.add(mScreenShotLib);
		}
	}
	
	ArrayList<ScreenShotLib> screenShotLibList=new ArrayList<ScreenShotLib>();
	
	ScreenShotLib.ScreenShotListener mScreenShotListener=new ScreenShotLib.ScreenShotListener() {
		
		@Override
		public void onFinished(int type,String path, Bitmap bitmap) {
			
		}
		
		// type 2: thumbnail of the seek bar list, type 3: enlarged preview image
		@Override
		public void onFinished(int index,int type, Bitmap bitmap) {
			if(type==2){
				thumbnails[index]=bitmap;
			}else if(type==3){
				bigThumbnails[index]=bitmap;
				// Shows the arriving preview at once only when it belongs to the slot under the
				// finger.
				if(index==currentIndex){
					bigThumbnail.setImageBitmap(bitmap);
				}
			}
			invalidate();
		}
	};
	
	public  void createBigImage(){
		hasGenBigImage=true;
		for(int i=0;i<10;i++){
			genBitmapOf(i);
		}
	}
	
	
	private void genBitmapOf(int i){
		// Requests nothing when no video view has been set.
		if(mMoboVideoView!=null){
			ScreenShotLib mScreenShotLib=new ScreenShotLib(mMoboVideoView,videoPath,3);
			mScreenShotLib.setScreenShotListener(mScreenShotListener);
			mScreenShotLib.execute(i);
			screenShotLibList.add(mScreenShotLib);
		}
	}
	
	public interface ProgressChangedListener{
		public void onChanged(int currentProgress);
	}
	
	public int getCurrentProgress(){
		return progress;
	}
	
	public void setProgress(int i){
		// Percent to pixels: 50 gives 1033*50/100 = 516.
		int tempProgress=duration*i/100;
		changeProgress(tempProgress);
	}
	
	public void setProgressChangedListener(ProgressChangedListener pcl){
		mProgressChangedListener=pcl;
	}

	public void reSet(){
		hasListThumbnail=false;
		isRecying=true;
		currentIndex=0;
		hasGenBigImage=false;
		ScreenShotLib tempLib=null;
		Bitmap temp=null;
		// Walks backwards so removing each task keeps the remaining indices valid.
		for(int i=screenShotLibList.size()-1;i>=0;i--){
			tempLib=screenShotLibList.get(i);
			if(!tempLib.isCancelled()){
				tempLib.cancel(true);
			}
			screenShotLibList.remove(tempLib);
		}
		if(thumbnails!=null&&thumbnails.length>0){
			for(int i=0;i<thumbnails.length;i++){
				temp=thumbnails[i];
				if(temp!=null&&!temp.isRecycled()){
					temp.recycle();
					// Cleared slots are skipped by the null checks in drawing and changeProgress.
					thumbnails[i]=null;
				}
			}
		}
		if(bigThumbnails!=null&&bigThumbnails.length>0){
			for(int i=0;i<bigThumbnails.length;i++){
				temp=bigThumbnails[i];
				if(temp!=null&&!temp.isRecycled()){
					temp.recycle();
					bigThumbnails[i]=null;
				}
			}
		}
		isRecying=false;
	}
	
	public void setBigThumbnail(ImageView ivThumbnail){
		bigThumbnail=ivThumbnail;
	}
}
