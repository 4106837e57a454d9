/*
 * Lists a video's sources, basic ones first. A tap either plays the single address directly, opens
 * SelectPlayDialog to choose among several, or shows a toast when there are none. Direct play
 * resolves the URL with VParser on a worker thread, which stores the result in the video field and
 * messages the handler. The handler plays the stream if one was found, otherwise it opens the page
 * URL in the online player.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;
import com.talrolio.moboplayer.android.nil.data.video.VideoDetail;
import com.yixia.vparser.VParser;
import com.yixia.vparser.model.Video;

import java.util.ArrayList;

public class SelectSourceDialog extends Dialog{

	ListView listView;
	VideoDetail videoDetail;
	ArrayList<VideoDetail.SourceInfoArray> list;
	Context c;
	MainInterface mi;
	
	Video video;
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mi.hideLoading();
			if(video!=null&&video.videoUri!=null&&video.videoUri.length()>0){
				MainInterface.getInstance().startPlay(0, null, new OnlineVideoData(video),null,-1);
			}else{
				String website=msg.getData().getString("website");
				// Falls back to the detail's name when the parser returned no video.
				MainInterface.getInstance().startOnLinePlayer(website,video!=null?video.title:videoDetail.name);
			}
		}
	};
	
	
	public SelectSourceDialog(Context context, int id, VideoDetail video, MainInterface mPlayerInnerInterface) {
		super(context, id);
		videoDetail=video;
		c=context;
		mi=mPlayerInnerInterface;
		list=new ArrayList<VideoDetail.SourceInfoArray>();
		// `video.source` must be non-null; a null list adds nothing. Basic sources precede the others.
		if(video.source.basic!=null)
			list.addAll(video.source.basic);
		if(video.source.other!=null)
			list.addAll(video.source.other);
		
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_source_dialog);
		listView=(ListView) findViewById(R.id.select_source_dialog_listview);
		
		listView.setAdapter(new SelectSourceAdapter());
	}
	
	public class SelectSourceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (list!=null)?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end, or when no detail was given.
			return (videoDetail!=null&&list!=null&&list.size()>position)?list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				TextView tv=new TextView(c);
				tv.setTextColor(0xff000000);
				tv.setPadding(24, 12, 24, 12);
				tv.setBackgroundColor(0xffffffff);
				tv.setTextSize(22);
				convertView=tv;
			}
			
			((TextView)convertView).setText(list.get(position).site_name);
			convertView.setTag(list.get(position));
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final VideoDetail.SourceInfoArray item=(VideoDetail.SourceInfoArray) v.getTag();
					if(item.addresses!=null&&item.addresses.size()!=0){
						// A single address skips the choice dialog and plays at once.
						if(item.addresses.size()==1){
							playById(item.addresses.get(0));
						}else{
							// This dialog closes after the next one is shown, so only the address
							// list stays open.
							SelectPlayDialog dialog=new SelectPlayDialog(R.style.FeedbackSelectDialog, item, mi);
							dialog.show();
							dismiss();
						}
					}else{
						// A null or empty address list shows a long toast and keeps this dialog
						// open.
						Toast.makeText(mi, "无可用播放地址", Toast.LENGTH_LONG).show();
					}
					
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Works like SelectPlayDialog.playById, but posts to this dialog's handler, whose fallback
	 * title comes from videoDetail.
	 */
	private void playById(final VideoDetail.SourceInfoArray.SourceInfo thisItem){
		mi.showLoading();
		Thread thread=new Thread(){
			public void run() {
				super.run();
				VParser vp = new VParser(mi);
				video = vp.parse(thisItem.url);
				Message msg=new Message();
				msg.what=0;
				Bundle bd=new Bundle();
				// Carries the page URL so the handler can fall back to it.
				bd.putString("website", thisItem.url);
				msg.setData(bd);
				handler.sendMessage(msg);
			};
		};
		thread.start();
	}
}
