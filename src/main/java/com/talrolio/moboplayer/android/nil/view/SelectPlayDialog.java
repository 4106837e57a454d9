/*
 * Lists the playback addresses of one source. When one is tapped, it resolves that URL with
 * VParser on a background thread. The thread stores the result in the shared video field and posts
 * a message carrying the URL. The handler then hides the loading indicator and either plays the
 * resolved stream or opens the page in the online player. SelectSourceDialog opens this dialog
 * when a source has more than one address.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;
import com.talrolio.moboplayer.android.nil.data.video.VideoDetail;
import com.yixia.vparser.VParser;
import com.yixia.vparser.model.Video;

public class SelectPlayDialog extends Dialog{

	ListView listView;
	MainInterface mi;
	VideoDetail.SourceInfoArray item;
	
	Video video;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so
	 * handleMessage runs there, normally on the main thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mi.hideLoading();
			// A non-empty videoUri means the parser found a direct stream.
			if(video!=null&&video.videoUri!=null&&video.videoUri.length()>0){
				MainInterface.getInstance().startPlay(0, null, new OnlineVideoData(video),null,-1);
			}else{
				// Otherwise the original page url, carried in the message under "website", is
				// opened instead, under the show's name (the detail page's title) when the parser
				// found none.
				Bundle bd=msg.getData();
				if(bd!=null){
					String website=bd.getString("website");
					Log.d("test",website);
					MainInterface.getInstance().startOnLinePlayer(website,video!=null?video.title:mi.getSupportActionBar().getTitle().toString());
				}else{
					Log.d("test", "bundle == null");
				}
			}
		}
	};
	/**
	 * The MainInterface also serves as the dialog's context; id is the theme.
	 */
	public SelectPlayDialog(int id, VideoDetail.SourceInfoArray item, MainInterface mPlayerInnerInterface) {
		super(mPlayerInnerInterface,id);
		this.item=item;
		this.mi=mPlayerInnerInterface;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_play_dialog);
		listView=(ListView) findViewById(R.id.select_play_dialog_listview);
		
		listView.setAdapter(new SelectAdapter());
	}
	
	public class SelectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// item itself must be non-null; a null address list counts as zero rows.
			return (item.addresses!=null)&&item.addresses!=null?item.addresses.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for positions past the end instead of throwing.
			return (item!=null&&item.addresses!=null&&item.addresses.size()>position)?item.addresses.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews built in code and reused when the list passes one back.
			if(convertView==null){
				TextView tv=new TextView(mi);
				tv.setTextColor(0xff000000);
				tv.setPadding(16, 8, 16, 8);
				tv.setBackgroundColor(0xffffffff);
				tv.setTextSize(20);
				convertView=tv;
			}
			
			// Shows the address name, or else its order number padded with spaces.
			if(item.addresses.get(position).name!=null&&item.addresses.get(position).name.length()>0){
				((TextView)convertView).setText(item.addresses.get(position).name);
			}else{
				((TextView)convertView).setText("  "+item.addresses.get(position).order+" ");
			}
			// The position is stored on the row, so a reused row reports its current address when
			// clicked.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index=(Integer)v.getTag();
					playById(item.addresses.get(index));
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * The loading indicator shown here is hidden by the handler once the message arrives. video is
	 * written on the worker thread before the message is sent.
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
