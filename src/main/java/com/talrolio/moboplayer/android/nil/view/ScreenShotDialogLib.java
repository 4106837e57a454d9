/*
 * Shows a screenshot already saved at the given path in a dialog with share, delete and save
 * buttons. The dialog takes over the bitmap: cancelling it or pressing any button recycles the
 * bitmap, so callers should not draw it afterwards. showDialog must run before dismiss, because
 * dismiss uses the dialog it creates.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.io.File;

public class ScreenShotDialogLib {
	Context mContext;
	Bitmap mBitmap;
	String videoName=null;
	Dialog dialog=null;
	int imageWidth;
	int imageHeight;
	String savedPath=null;
	
	public ScreenShotDialogLib(Context con,Bitmap bitmap,String path,String fileName){
		mContext=con;
		mBitmap=bitmap;
		savedPath=path;
		videoName=fileName;
		// Two thirds of the screen width at a 16:9 ratio; for example, 1080 gives 720×405.
		imageWidth=Global.screenWidth*2/3;
		imageHeight=imageWidth*9/16;
	}
	
	
	
	public void showDialog(){
		dialog=new Dialog(mContext,R.style.NoShadowDialogTheme);
		LinearLayout layout=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_screen_shot, null);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView=(ImageView) layout.findViewById(R.id.screen_shot_image);
		TextView screen_shot_save_path=(TextView) layout.findViewById(R.id.screen_shot_save_path);
		screen_shot_save_path.setText(String.format(mContext.getString(R.string.player_has_saved), savedPath));
		imageView.setLayoutParams(new LinearLayout.LayoutParams(Global.dialogWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
		imageView.setImageBitmap(mBitmap);
		Button but1=(Button) layout.findViewById(R.id.screen_shot_share);
		Button but2=(Button) layout.findViewById(R.id.screen_shot_delete);
		Button but3=(Button) layout.findViewById(R.id.screen_shot_save);
		// The tags let one shared click listener tell the three buttons apart.
		but1.setTag("1");
		but2.setTag("2");
		but3.setTag("3");
		but1.setOnClickListener(mOnClickListener);
		but2.setOnClickListener(mOnClickListener);
		but3.setOnClickListener(mOnClickListener);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		// A back press or an outside touch also frees the bitmap.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				releaseBitmap();
			}
		});
		Window window=dialog.getWindow();
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.width=Global.dialogWidth;
		// Height is derived from the screen width, at three quarters of it.
		lp.height=Global.screenWidth*3/4;
		window.setAttributes(lp);
		dialog.show();
	}
	
	View.OnClickListener mOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String tag=v.getTag().toString();
			
			// Closes the dialog first. cancel runs the cancel listener and releaseBitmap runs
			// again here; the isRecycled check makes the second call harmless.
			dismiss();
			if(tag.equals("1")){
				String.format(mContext.getString(R.string.player_shared_text), videoName,"www.videoapp.example/download/videoapp_2.101.apk");
				// Shares the saved file by its path.
				Global.sharedTo(savedPath, mContext);
			}else if(tag.equals("2")){
				// Deletes the file only if it still exists, but shows the deleted toast either
				// way.
				File shotFile=new File(savedPath);
				if(shotFile.exists()){
					shotFile.delete();
				}
				Global.showToast(mContext.getString(R.string.player_has_delete),mContext);
			}else if(tag.equals("3")){
				// The file is already on disk, so save only reports where it is.
				Global.showToast(String.format(mContext.getString(R.string.player_has_saved),savedPath),mContext);
			}
		}
	};
	
	public void dismiss(){
		dialog.cancel();
		releaseBitmap();
	}
	
	public void releaseBitmap(){
		if(mBitmap!=null&&!mBitmap.isRecycled()){
			mBitmap.recycle();
		}
	}
}
