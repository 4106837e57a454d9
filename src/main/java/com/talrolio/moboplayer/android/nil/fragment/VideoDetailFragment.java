/*
 * Shows one show's details, fetched by the "videoId" argument: poster, up to four info lines, an
 * up/down vote bar, play, share and favourite buttons, and two paged pull-to-refresh lists of
 * topics and comments. onCreateView wires every control and starts the detail request. Its success
 * callback fills the view and only then loads page 1 of both lists, because each list loader does
 * nothing while videoDetail is null. Each list keeps its own list, more-pages flag, inited flag
 * and in-flight flag, which the init, refresh and load-more methods share and the two inner
 * adapters read. Playing either starts at once from a single address, which is parsed on a worker
 * thread and handed back through a Handler, or opens a source or address picker dialog.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.activity.LoginActivity;
import com.talrolio.moboplayer.android.nil.data.comment.AddCommentResult;
import com.talrolio.moboplayer.android.nil.data.comment.Comment;
import com.talrolio.moboplayer.android.nil.data.comment.GetCommentsResult;
import com.talrolio.moboplayer.android.nil.data.favourite.AddFavouriteResult;
import com.talrolio.moboplayer.android.nil.data.topic.GetTopicListByShowResult;
import com.talrolio.moboplayer.android.nil.data.topic.Topic;
import com.talrolio.moboplayer.android.nil.data.topic.TopicBrief;
import com.talrolio.moboplayer.android.nil.data.topic.UpShowOrTopicResult;
import com.talrolio.moboplayer.android.nil.data.user.PlayHistoryItem;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;
import com.talrolio.moboplayer.android.nil.data.video.VideoDetail;
import com.talrolio.moboplayer.android.nil.data.video.VideoUpOrDownResult;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.utils.PlayHistoryUtil;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.FavouriteInterfaces;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.TopicInterface;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.VideoInterface;
import com.talrolio.moboplayer.android.nil.view.SelectPlayDialog;
import com.talrolio.moboplayer.android.nil.view.SelectSourceDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yixia.vparser.VParser;
import com.yixia.vparser.model.Video;

import java.util.ArrayList;
import java.util.Date;

/**
 * Uses inherited members it does not declare: screenWidth, mi, options, thisFragmentInfo and
 * showToast.
 */
public class VideoDetailFragment extends BaseFragment {
	/**
	 * contentLayout and progressLayout swap visibility once the detail loads; tagsLayout and
	 * commentLayout are swapped by the two tab buttons.
	 */
	LinearLayout contentLayout, progressLayout,tagsAndCommentLayout,tagsLayout,commentLayout,video_detail_comments_and_tags_layout;
	ImageView videoImage, playButton,shareButton,addFavouriteButton;
	TextView videoInfo, upButton, downButton, tagsButton, commentButton;
	PullToRefreshListView tagsListView, commentsListView;
	Button addTagButton,commitCommentButton;
	EditText commentInput;
	/**
	 * isThereMore* is cleared when a page comes back empty or with an error, and set again by a
	 * non-empty page-1 load. isLoadingMore* allows one next-page request at a time. isTagsInited
	 * and isCommentInited become true only after a non-empty first page has attached the adapter.
	 */
	boolean isThereMoreTopics,isThereMoreComments,isTagsInited,isCommentInited,isLoadingMoreTopics,isLoadingMoreComments;
	/**
	 * Page size for both lists. A list whose length is a multiple of it is taken to end on a full
	 * page, so the next page number is size/20+1.
	 */
	static final int perPageAmount=20;
	
	/**
	 * Written by the worker thread in playById with the VParser result, then read by handler after
	 * the message arrives.
	 */
	Video video;
	/**
	 * Poster box size in pixels, padding included, computed once in onCreate from screenWidth.
	 */
	private int imgWidth,imgHeight,imgPadding;
	
	ArrayList<TopicBrief> topicList;
	ArrayList<Comment> commentList;
	TopicBriefListAdapter topicAdapter;
	CommentListAdapter commentAdapter;
	/**
	 * Null until the detail callback sets it; the list loaders check for that before sending a
	 * request.
	 */
	VideoDetail videoDetail;
	AddCommentResult commentResult;
	
	public VideoDetailFragment(int width, MainInterface mi) {
		super(width, mi);
	}

	/**
	 * lastInfo goes to BaseFragment; this fragment passes its own thisFragmentInfo the same way to
	 * the TopicList and AddTopicFragment it opens.
	 */
	public VideoDetailFragment(int width, MainInterface mi, FragmentInfo lastInfo) {
		super(width, mi, lastInfo);
	}
	
	public void onCreate(Bundle savedImstanceState) {
		super.onCreate(savedImstanceState);
		imgPadding=8;
		// The width is 24% of the screen plus padding on both sides, and the height is 1.5 times
		// the unpadded width plus padding. With screenWidth 720, 17280/100 truncates to 172,
		// giving 188 wide and 258+16=274 tall.
		imgWidth=screenWidth*24/100;
		imgWidth+=imgPadding*2;
		imgHeight=screenWidth*24/100*3/2;
		imgHeight+=imgPadding*2;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.video_detail_fragment,
				container, false);
		
		// The adapters exist from here on but are attached to their list views only after a first
		// non-empty page.
		topicAdapter=new TopicBriefListAdapter();
		commentAdapter=new CommentListAdapter();
		// These are reset on each view creation, so a recreated view starts both lists from page
		// 1.
		isThereMoreComments=true;
		isThereMoreTopics=true;
		isTagsInited=false;
		isCommentInited=false;

		contentLayout = (LinearLayout) layout
				.findViewById(R.id.video_detail_contentlayout);
		progressLayout = (LinearLayout) layout
				.findViewById(R.id.video_detail_progresslayout);

		// The spinner stays up until the detail callback swaps the two layouts; on an error result
		// it is not swapped.
		contentLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		// The fragment must be given arguments holding "videoId"; the request at the end of this
		// method uses it.
		String videoId=getArguments().getString("videoId");
		
		videoImage=(ImageView)layout.findViewById(R.id.video_detail_image);
		videoImage.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
		videoImage.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		upButton=(TextView)layout.findViewById(R.id.video_detail_upsbutton);
		downButton=(TextView)layout.findViewById(R.id.video_detail_downsbutton);
		upButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A signed-out user gets a toast and LoginActivity started through mi with request
				// code 124, as with the tag, favourite and comment buttons. A signed-in tap reads
				// videoDetail, so it relies on the detail having loaded.
				if(!UserUtil.getInstance(mi).isLoggedIn()){
					showToast("请登录后操作");
					Intent intent=new Intent();
					intent.setClass(mi, LoginActivity.class);
					mi.startActivityForResult(intent, 124);
				}else{
					// Operation 1 is an up vote. canUpOrDown is set to false locally after a
					// successful vote, so later taps only show a toast.
					if(videoDetail.canUpOrDown)
						upOrDown(1);
					else{
						VideoDetailFragment.this.showToast("你已经顶过或踩过此节目了");
					}
				}
			}});
		downButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!UserUtil.getInstance(mi).isLoggedIn()){
					showToast("请登录后操作");
					Intent intent=new Intent();
					intent.setClass(mi, LoginActivity.class);
					mi.startActivityForResult(intent, 124);
				}else{
					// Operation 0 is a down vote, under the same login and canUpOrDown rules as
					// the up button.
					if(videoDetail.canUpOrDown)
					upOrDown(0);
					else{
						VideoDetailFragment.this.showToast("你已经顶过或踩过此节目了");
					}
				}
			}});
		videoInfo=(TextView)layout.findViewById(R.id.video_detail_info_textview);
		tagsButton=(TextView)layout.findViewById(R.id.video_detail_topicbutton_textview);
		commentButton=(TextView)layout.findViewById(R.id.video_detail_commentbutton_textview);
		tagsAndCommentLayout=(LinearLayout)layout.findViewById(R.id.video_detail_comments_and_tags_contentlayout);
		tagsLayout=(LinearLayout)layout.findViewById(R.id.video_detail_tags_contentlayout);
		video_detail_comments_and_tags_layout=(LinearLayout)layout.findViewById(R.id.video_detail_comments_and_tags_layout);
		commentLayout=(LinearLayout)layout.findViewById(R.id.video_detail_comments_contentlayout);
		tagsListView=(PullToRefreshListView)layout.findViewById(R.id.video_detail_tags_listview);
		tagsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// With 40 topics, 40%20==0, so page 3 is requested. With 35 topics the last page
				// was short and nothing is requested. The in-flight flag stops repeated last-item
				// events from sending duplicate requests.
				if(isThereMoreTopics){
					if(topicList.size()%perPageAmount==0&&!isLoadingMoreTopics)
						getMoreTopics();
				}
			}
		});
		tagsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshTopics();
			}
		});
		tagsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// Pull-to-refresh header rows are counted in index, so they are subtracted. With
				// one header, index 3 maps to topicList position 2.
				int offset=tagsListView.getRefreshableView().getHeaderViewsCount();
				int position = index- offset;
				// Rows past the data, such as a footer, map to no topic and are ignored.
				if(position<topicList.size()){
					TopicBrief topicBrief=topicList.get(position);
					Topic targetTopic=new Topic();
					targetTopic.topic_id=topicBrief.topic_id;
					targetTopic.name=topicBrief.topic;
					targetTopic.total=topicBrief.total;
					startTopicVideosFragment(targetTopic);
				}
			}
		});
		commentsListView=(PullToRefreshListView)layout.findViewById(R.id.video_detail_comments_listview);
		commentsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Same full-page rule as for topics. With 20 comments, page 2 is requested.
				if(isThereMoreComments){
					if(commentList.size()%perPageAmount==0&&!isLoadingMoreComments)
						getMoreComments();
				}
			}
		});
		commentsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshComments();
			}});
		
		addTagButton=(Button)layout.findViewById(R.id.video_detail_addtagbutton);
		commentInput=(EditText)layout.findViewById(R.id.video_detail_inputcomment);
		commitCommentButton=(Button)layout.findViewById(R.id.video_detail_commitcommentbutton);
		// Both the comment box and the send button are screenWidth/8 tall. Weight 1 lets the box
		// take the width the button leaves.
		commitCommentButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, screenWidth/8));
		commentInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, screenWidth/8,1.0f));
		addTagButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!UserUtil.getInstance(mi).isLoggedIn()){
					showToast("请登录后操作");
					Intent intent=new Intent();
					intent.setClass(mi, LoginActivity.class);
					mi.startActivityForResult(intent, 124);
				}else{
					// AddTopicFragment receives the show id and is pushed through pushNeedRefresh
					// with this fragment's info as its parent.
					Bundle bd=new Bundle();
					bd.putString("videoId", videoDetail.show_id);
					Fragment fragment=new AddTopicFragment(screenWidth, mi,thisFragmentInfo);
					fragment.setArguments(bd);
					mi.pushNeedRefresh(fragment);
				}
			}});
		
		playButton=(ImageView)layout.findViewById(R.id.video_detail_playbutton);
		shareButton=(ImageView)layout.findViewById(R.id.video_detail_sharebutton);
		addFavouriteButton=(ImageView)layout.findViewById(R.id.video_detail_addfavouritebutton);
		playButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The history entry is saved before the source checks, so it is added even when
				// nothing turns out to be playable.
				PlayHistoryItem item=new PlayHistoryItem();
				item.date=new Date();
				item.videoId=videoDetail.show_id;
				item.videoName=videoDetail.name;
				item.videoImg=videoDetail.pic;
				PlayHistoryUtil.getInstance(mi).addHistory(item);
				if(videoDetail.source==null){
					VideoDetailFragment.this.showToast("无可用播放地址");
				}else if(videoDetail.source.basic==null&&videoDetail.source.other==null){
					VideoDetailFragment.this.showToast("无可用播放地址");
				}else if(countOf(videoDetail.source.basic)+countOf(videoDetail.source.other)==0){
					VideoDetailFragment.this.showToast("无可用播放地址");
				}else if(countOf(videoDetail.source.basic)+countOf(videoDetail.source.other)==1){
					VideoDetail.SourceInfoArray sia;
					// With exactly one source in all, it is basic's entry when basic has size 1,
					// and otherwise other's only entry.
					if(videoDetail.source.basic!=null&&videoDetail.source.basic.size()==1)
						sia=videoDetail.source.basic.get(0);
					else sia=videoDetail.source.other.get(0);
					// One address plays at once, several open SelectPlayDialog, and none shows a
					// toast.
					if(sia.addresses!=null&&sia.addresses.size()!=0){
						if(sia.addresses.size()==1){
							VideoDetailFragment.this.playById(sia.addresses.get(0));
						}else{
							SelectPlayDialog dialog=new SelectPlayDialog(R.style.FeedbackSelectDialog, sia, mi);
							dialog.show();
						}
					}else
						Toast.makeText(mi, "无可用播放地址", Toast.LENGTH_LONG).show();
				}else{
					SelectSourceDialog dialog=new SelectSourceDialog(mi, R.style.FeedbackSelectDialog, videoDetail, mi);
					dialog.show();
				}
			}});
		shareButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The path comes from Universal Image Loader's disc cache for the poster URL, so
				// sharing relies on the poster having been cached by the earlier displayImage.
				String imgPath=ImageLoader.getInstance().getDiscCache().get(videoDetail.pic).getAbsolutePath();
				Global.sharedTo(imgPath, VideoDetailFragment.this.getActivity());
		}});
		addFavouriteButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(UserUtil.getInstance(mi).isLoggedIn()){
					addToFavourite();
				}else{
					VideoDetailFragment.this.showToast("请登录后进行操作");
					Intent intent=new Intent();
					intent.setClass(mi, LoginActivity.class);
					mi.startActivityForResult(intent, 124);
				}
			}});
		
		tagsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first tap loads page 1. Because isTagsInited is set only after a non-empty
				// page, each tap fetches again while the list is still empty.
				if(!isTagsInited)
					initTagsLayout();
				tagsLayout.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.GONE);
				tagsButton.setBackgroundResource(R.color.online_title_back_green);
				commentButton.setBackgroundResource(R.drawable.videodetail_tags_back_normal);
				tagsButton.setTextColor(Color.WHITE);
				commentButton.setTextColor(Color.BLACK);
			}
		});
		commentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same rule as the tags tab: the comment list is fetched on every tap until a
				// non-empty first page has arrived.
				if(!isCommentInited)
					initCommentLayout();
				tagsLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.VISIBLE);
				commentButton.setBackgroundResource(R.color.online_title_back_green);
				tagsButton.setBackgroundResource(R.drawable.videodetail_tags_back_normal);
				commentButton.setTextColor(Color.WHITE);
				tagsButton.setTextColor(Color.BLACK);
			}
		});
		commitCommentButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(UserUtil.getInstance(mi).isLoggedIn()){
					if(isCommentInputLegal()){
						OnJsonSuccessReturnListener commentListener=new OnJsonSuccessReturnListener() {
						
							@Override
							public void onSuccess(Object objDeserialized) {
								commentResult=(AddCommentResult)objDeserialized;
								if(commentResult.result_code==0){
									showToast("评论已发布");
									// After a successful post, clicking the tab selects the
									// comments pane (and may run initCommentLayout), page 1 is
									// reloaded so the new comment shows, and the box is cleared.
									commentButton.performClick();
									refreshComments();
									commentInput.getText().clear();
								}else
									showToast("评论发布失败："+commentResult.error_msg);
							}
						};
						// The text is sent as typed, once isCommentInputLegal has accepted its
						// length.
						VideoInterface.submitComment(videoDetail.show_id, commentInput.getText().toString(), commentListener, mi);
					}
				}else{
					VideoDetailFragment.this.showToast("请登录后发表评论");
					Intent intent=new Intent();
					intent.setClass(mi, LoginActivity.class);
					mi.startActivityForResult(intent, 124);
				}
			}});

		OnJsonSuccessReturnListener videoDetailListener=new OnJsonSuccessReturnListener() {
			
			@Override
			public void onSuccess(Object objDeserialized) {
				videoDetail=(VideoDetail)objDeserialized;
				// formatHTML runs before result_code is checked, so it also runs on error
				// responses.
				videoDetail.formatHTML();
				if(videoDetail.result_code==0){
					// thisFragmentInfo is renamed to the show name, and fragments opened from here
					// later receive it as their parent info.
					thisFragmentInfo=new FragmentInfo(videoDetail.name, 0);
					contentLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					VideoDetailFragment.this.mi.setActionBarTitle(VideoDetailFragment.this.mi.getSupportActionBar(), videoDetail.name);
					// load video image
					ImageLoader.getInstance()
							.displayImage(videoDetail.pic,
									videoImage,options);
					// set basic informations
					int line=0;
					// Date, actor and director are added whenever present. Each later field is
					// added only while fewer than 4 lines exist, so the text has at most 4 lines.
					// Apart from the date, which only needs length over 1, a field counts as
					// present when it is still over one character long after removing double
					// quotes and trimming.
					StringBuilder sb=new StringBuilder();
					if(videoDetail.date!=null&&videoDetail.date.length()>1){
						sb.append("上映日期："+videoDetail.date+"\n");
						line++;
					}
					if(videoDetail.actor!=null&&(videoDetail.actor.replaceAll("\"", "").trim()).length()>1){
						// Names of 11 characters or fewer are shown whole. From 12 characters on,
						// the first 12 are kept and "..." is added, so a 15-character list shows
						// 12 plus the ellipsis.
						if(videoDetail.actor.length()<12)
							sb.append("演员："+videoDetail.actor+"\n");
						else
							sb.append("演员："+videoDetail.actor.substring(0, 12)+"...\n");
						line++;
					}
					if(videoDetail.director!=null&&(videoDetail.director.replaceAll("\"", "").trim()).length()>1){
						sb.append("导演："+videoDetail.director+"\n");
						line++;
					}
					if(line<4&&videoDetail.nation!=null&&(  videoDetail.nation.replaceAll("\"", "").trim()  )  .length()>1){
						sb.append("地区："+videoDetail.nation+"\n");
						line++;
					}
					if(line<4&&videoDetail.screenwriter!=null&&(videoDetail.screenwriter.replaceAll("\"", "").trim()).length()>1){
						sb.append("编剧："+videoDetail.screenwriter+"\n");
						line++;
					}
					if(line<4&&videoDetail.producer!=null&&(videoDetail.producer.replaceAll("\"", "").trim()).length()>1){
						sb.append("制片："+videoDetail.producer+"\n");
						line++;
					}
					if(line<4&&videoDetail.host!=null&&(videoDetail.host.replaceAll("\"", "").trim()).length()>1){
						sb.append("主持人："+videoDetail.host+"\n");
						line++;
					}
					if(line<4&&videoDetail.tv_station!=null&&(videoDetail.tv_station.replaceAll("\"", "").trim()).length()>1){
						sb.append("电视台："+videoDetail.tv_station+"\n");
						line++;
					}
					if(line<4&&videoDetail.voice!=null&&(videoDetail.voice.replaceAll("\"", "").trim()).length()>1){
						sb.append("配音："+videoDetail.voice+"\n");
						line++;
					}
					if(line<4&&videoDetail.singer!=null&&(videoDetail.singer.replaceAll("\"", "").trim()).length()>1){
						sb.append("歌手："+videoDetail.singer+"\n");
						line++;
					}
					if(line<4&&videoDetail.lyricswriter!=null&&(videoDetail.lyricswriter.replaceAll("\"", "").trim()).length()>1){
						sb.append("作词："+videoDetail.lyricswriter+"\n");
						line++;
					}
					if(line<4&&videoDetail.composer!=null&&(videoDetail.composer.replaceAll("\"", "").trim()).length()>1){
						sb.append("作曲："+videoDetail.composer+"\n");
						line++;
					}
					if(line<4&&videoDetail.teacher!=null&&(videoDetail.teacher.replaceAll("\"", "").trim()).length()>1){
						sb.append("教师："+videoDetail.teacher+"\n");
						line++;
					}
					videoInfo.setText(sb.toString());
					//set up/down
					upButton.setText(Html.fromHtml("<font size='14'>顶  </font>"+"<font size='10'>"+videoDetail.ups+"</font>"));
					downButton.setText(Html.fromHtml("<font size='10'>"+videoDetail.downs+"</font><font size='14'>  踩</font>"));
					// The bars share width by weight out of 60 using integer math. With 30 ups and
					// 10 downs the weights are 30*60/40=45 and 10*60/40=15. With 1 up and 200
					// downs the up weight truncates to 0. When both counts are 0, equal weights of
					// 1 avoid dividing by zero.
					if((videoDetail.ups+videoDetail.downs)>0){
						upButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,videoDetail.ups*60/(videoDetail.ups+videoDetail.downs)));
						downButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,videoDetail.downs*60/(videoDetail.ups+videoDetail.downs)));
					}else{
						upButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f));
						downButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f));
					}
					
					// Both lists are loaded here because any earlier call ran while videoDetail
					// was null and sent no request.
					initTagsLayout();
					initCommentLayout();
					
				}else{
					VideoDetailFragment.this.showToast("节目信息加载失败:"+videoDetail.error_msg);
				}
			}
		};
		// The request is asynchronous; everything that needs videoDetail waits for
		// videoDetailListener.
		VideoInterface.getVideoDetail(videoId, videoDetailListener, mi);
		// When Global.showTag is false, the tags pane and the whole tags/comments area are hidden.
		// Otherwise clicking the tab selects tags; if the detail has not arrived yet, that click
		// only sets topicList to an empty list.
		if(!Global.showTag){
			tagsLayout.setVisibility(View.GONE);
			video_detail_comments_and_tags_layout.setVisibility(View.GONE);
		}
		else tagsButton.performClick();
		return layout;
	}
	
	/**
	 * Copies id, name and total from the brief into a Topic and pushes TopicList with it under the
	 * "item" key.
	 */
	private void startTopicVideosFragment(Topic item){
		Bundle bd = new Bundle();
		bd.putSerializable("item", item);
		Fragment fragment = new TopicList(screenWidth, mi, thisFragmentInfo);
		fragment.setArguments(bd);
		mi.push(fragment);
	}
	
	GetTopicListByShowResult getTopicResult;
	
	/**
	 * Requests page size/20+1 and appends it. The in-flight flag is set just before the request
	 * and cleared on both success and network failure, so a failed load can be retried by
	 * scrolling again.
	 */
	private void getMoreTopics() {
		if (videoDetail != null) {
			OnJsonSuccessReturnListener getMoreTopicsListener = new OnJsonSuccessReturnListener() {

				@Override
				public void onSuccess(Object objDeserialized) {
					isLoadingMoreTopics = false;
					getTopicResult = (GetTopicListByShowResult) objDeserialized;
					if (getTopicResult != null) {
						if (getTopicResult.result_code == 0) {
							if (getTopicResult.result != null
									&& getTopicResult.result.size() > 0) {
								// New rows are appended to the current list. After an init or
								// refresh, that list is the object the server result put in place.
								topicList.addAll(getTopicResult.result);
								topicAdapter.notifyDataSetChanged();
							} else {
								// Once a page comes back empty or fails, paging stops until page
								// 1 is loaded again.
								isThereMoreTopics = false;
							}
						} else {
							VideoDetailFragment.this.showToast("标签列表获取失败："+getTopicResult.error_msg);
							isThereMoreTopics = false;
						}
					} else {
						isThereMoreTopics = false;
					}
				}

				@Override
				public void onNetworkFail(Throwable error, String content) {
					isLoadingMoreTopics = false;
				}
			};
			isLoadingMoreTopics = true;
			VideoInterface.getTopicOfVideo(videoDetail.show_id,
					(topicList.size() / perPageAmount) + 1, perPageAmount, getMoreTopicsListener,
					mi);
		}
	}
	
	/**
	 * Reloads page 1 and replaces topicList only when the page is non-empty, so an empty page
	 * keeps the old rows. onRefreshComplete runs on every success callback to end the pull
	 * gesture.
	 */
	private void refreshTopics(){
		if (videoDetail != null) {
			OnJsonSuccessReturnListener refreshTopicsListener = new OnJsonSuccessReturnListener() {

				@Override
				public void onSuccess(Object objDeserialized) {
					getTopicResult = (GetTopicListByShowResult) objDeserialized;
					if (getTopicResult != null) {
						if (getTopicResult.result_code == 0) {
							if (getTopicResult.result != null
									&& getTopicResult.result.size() > 0) {
								// Replacing the field is enough, because TopicBriefListAdapter
								// reads topicList on every call.
								topicList = getTopicResult.result;
								isThereMoreTopics = true;
								topicAdapter.notifyDataSetChanged();
							}
						} else {
							VideoDetailFragment.this.showToast("标签列表获取失败："+getTopicResult.error_msg);
						}
					} else {
						VideoDetailFragment.this.showToast("标签列表获取失败");
					}
					tagsListView.onRefreshComplete();
				}
			};
			VideoInterface.getTopicOfVideo(videoDetail.show_id,
					1, perPageAmount, refreshTopicsListener,
					mi);
		}
	}
	
	private void initTagsLayout(){
		// Set to an empty list before any request, so topicList is non-null even before a response
		// arrives or when videoDetail is still null.
		topicList=new ArrayList<TopicBrief>();
		if (videoDetail != null) {
			OnJsonSuccessReturnListener initTopicListener = new OnJsonSuccessReturnListener() {

				@Override
				public void onSuccess(Object objDeserialized) {
					getTopicResult = (GetTopicListByShowResult) objDeserialized;
					if (getTopicResult != null) {
						if (getTopicResult.result_code == 0) {
							if (getTopicResult.result != null
									&& getTopicResult.result.size() > 0) {
								topicList = getTopicResult.result;
								isThereMoreTopics = true;
								// The adapter is attached only on a non-empty first page, and only
								// then is the tab marked initialised.
								tagsListView.setAdapter(topicAdapter);
								isTagsInited=true;
							} else {
								isThereMoreTopics = false;
							}
						} else {
							VideoDetailFragment.this.showToast("标签列表获取失败："+getTopicResult.error_msg);
							isThereMoreTopics = false;
						}
					} else {
						isThereMoreTopics = false;
					}
				}
			};
			VideoInterface.getTopicOfVideo(videoDetail.show_id,
					1, perPageAmount, initTopicListener,
					mi);
		}
	}
	
	/**
	 * Sends the show id; the toast reports success or the server's error_msg. It relies on
	 * videoDetail having loaded.
	 */
	private void addToFavourite(){
		OnJsonSuccessReturnListener addFavouriteListener=new OnJsonSuccessReturnListener() {
			
			@Override
			public void onSuccess(Object objDeserialized) {
				AddFavouriteResult fResult=(AddFavouriteResult)objDeserialized;
				if(fResult.result_code==0){
					VideoDetailFragment.this.showToast("收藏成功");
				}else
					VideoDetailFragment.this.showToast("收藏失败："+fResult.error_msg);
			}
		};
		FavouriteInterfaces.addFavourite(
					videoDetail.show_id, mi, addFavouriteListener);
	}
	
	/**
	 * 
	 * @param operation 0:down;1:up
	 */
	private void upOrDown(int operation){
		// On success the counts come from the server reply, the labels and bar weights are rebuilt
		// exactly as in the detail callback, and canUpOrDown is cleared so this screen sends no
		// second vote.
		OnJsonSuccessReturnListener upOrDownListener=new OnJsonSuccessReturnListener() {
			
			@Override
			public void onSuccess(Object objDeserialized) {
				VideoUpOrDownResult upResult=(VideoUpOrDownResult)objDeserialized;
				if(upResult.result_code==0){
					VideoDetailFragment.this.showToast("操作成功");
					videoDetail.canUpOrDown=false;
					videoDetail.ups=upResult.up;
					videoDetail.downs=upResult.down;

					upButton.setText(Html.fromHtml("<font size='14'>顶  </font>"+"<font size='10'>"+videoDetail.ups+"</font>"));
					downButton.setText(Html.fromHtml("<font size='10'>"+videoDetail.downs+"</font><font size='14'>  踩</font>"));
					if((videoDetail.ups+videoDetail.downs)>0){
						upButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,videoDetail.ups*60/(videoDetail.ups+videoDetail.downs)));
						downButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,videoDetail.downs*60/(videoDetail.ups+videoDetail.downs)));
					}else{
						upButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f));
						downButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f));
					}
					
				}else
					VideoDetailFragment.this.showToast("操作失败："+upResult.error_msg);
			}
		};
		VideoInterface.upOrDownVideo(videoDetail.show_id, operation, mi, upOrDownListener);
	}

	GetCommentsResult getCommentsResult;
	/**
	 * Mirrors getMoreTopics for comments: next page is size/20+1, with the same in-flight and
	 * no-more-pages rules.
	 */
	private void getMoreComments(){
		if(videoDetail!=null){
			OnJsonSuccessReturnListener getMoreCommentsListener=new OnJsonSuccessReturnListener() {
				
				@Override
				public void onSuccess(Object objDeserialized) {
					isLoadingMoreComments=false;
					getCommentsResult=(GetCommentsResult)objDeserialized;
					if(getCommentsResult!=null){
						if(getCommentsResult.result_code==0){
							if(getCommentsResult.result!=null&&getCommentsResult.result.size()>0){
								commentList.addAll(getCommentsResult.result);
								commentAdapter.notifyDataSetChanged();
							}else
								isThereMoreComments=false;
						}else{
							VideoDetailFragment.this.showToast("评论获取失败："+getCommentsResult.error_msg);
							isThereMoreComments=false;
						}
					}else
						isThereMoreComments=false;
				}

				@Override
				public void onNetworkFail(Throwable error, String content) {
					isLoadingMoreComments=false;
				}
			};
			isLoadingMoreComments=true;
			VideoInterface.getComments(videoDetail.show_id, (commentList.size()/perPageAmount)+1, perPageAmount, getMoreCommentsListener, mi);
		}
	}
	
	/**
	 * Mirrors refreshTopics: page 1 replaces commentList only when non-empty, and the pull
	 * indicator is completed on every success callback.
	 */
	private void refreshComments(){
		if(videoDetail!=null){
			OnJsonSuccessReturnListener refreshCommentsListener=new OnJsonSuccessReturnListener() {
				
				@Override
				public void onSuccess(Object objDeserialized) {
					getCommentsResult=(GetCommentsResult)objDeserialized;
					if(getCommentsResult!=null){
						if(getCommentsResult.result_code==0){
							if(getCommentsResult.result!=null&&getCommentsResult.result.size()>0){
								commentList=getCommentsResult.result;
								isThereMoreComments=true;
								commentAdapter.notifyDataSetChanged();
							}
						}else{
							VideoDetailFragment.this.showToast("评论获取失败："+getCommentsResult.error_msg);
						}
					}else{
						VideoDetailFragment.this.showToast("评论获取失败");
					}
					commentsListView.onRefreshComplete();
				}
			};
			VideoInterface.getComments(videoDetail.show_id, 1, perPageAmount, refreshCommentsListener, mi);
		}
	}
	
	/**
	 * Accepts 1 to 300 characters as counted by String.length (UTF-16 units). Empty or longer text
	 * shows a toast and returns false.
	 */
	private boolean isCommentInputLegal(){
		boolean isLegal=false;
		if(commentInput.getText()==null)
			showToast("请输入评论");
		else if(commentInput.getText().toString()==null||commentInput.getText().toString().length()==0)
			showToast("请输入评论");
		else if(commentInput.getText().toString().length()>300)
			showToast("评论文字不能超过300字符");
		else
			isLegal=true;
		return isLegal;
	}
	
	private void initCommentLayout(){
		// Reset before the request, so commentList is non-null once this has run even if no page
		// arrives.
		commentList=new ArrayList<Comment>();
		if(videoDetail!=null){
			OnJsonSuccessReturnListener initCommentsListener=new OnJsonSuccessReturnListener() {
				
				@Override
				public void onSuccess(Object objDeserialized) {
					getCommentsResult=(GetCommentsResult)objDeserialized;
					if(getCommentsResult!=null){
						if(getCommentsResult.result_code==0){
							if(getCommentsResult.result!=null&&getCommentsResult.result.size()>0){
								commentList=getCommentsResult.result;
								isThereMoreComments=true;
								// As with topics, the adapter is attached and the tab marked
								// initialised only on a non-empty first page.
								commentsListView.setAdapter(commentAdapter);
								isCommentInited=true;
							}else
								isThereMoreComments=false;
						}else{
							VideoDetailFragment.this.showToast("评论获取失败："+getCommentsResult.error_msg);
							isThereMoreComments=false;
						}
					}else
						isThereMoreComments=false;
				}
			};
			VideoInterface.getComments(videoDetail.show_id, 1, perPageAmount, initCommentsListener, mi);
		}
	}

	/**
	 * Reads the topicList field on every call, so a list swapped in by init or refresh shows after
	 * notifyDataSetChanged.
	 */
	class TopicBriefListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topicList.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= topicList.size())
				return null;
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView title;
			TextView ups;
		}

		/**
		 * Uses a ViewHolder stored in the row's tag to avoid repeated lookups. It returns null for
		 * a position outside the list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			if(position<topicList.size()){
				final TopicBrief item = topicList.get(position);
				if (convertView == null) {
					convertView = mi.getLayoutInflater().inflate(
							R.layout.video_detail_tags_listview, null);
					ViewHolder holder = new ViewHolder();
					holder.title = (TextView) convertView
							.findViewById(R.id.video_detail_taglistview_title);
					holder.ups = (TextView) convertView
							.findViewById(R.id.video_detail_taglistview_ups);
					// The vote button is 29% of the screen wide and screenWidth/11 tall.
					holder.ups.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*29/100, screenWidth/11));
					convertView.setTag(holder);
				}
				((ViewHolder) convertView.getTag()).title.setText(item.topic);
				((ViewHolder) convertView.getTag()).ups
						.setText(("顶("+item.total+")"));
				((ViewHolder) convertView.getTag()).ups.setTag(item.topic_id);
				// When is_vote is set the button is green and a tap up-votes; otherwise it is gray
				// and a tap only shows a toast. A new listener is set on every bind, because a
				// recycled row may move from one state to the other.
				if (item.is_vote) {
					((ViewHolder) convertView.getTag()).ups.setBackgroundResource(R.color.online_title_back_green);
					((ViewHolder) convertView.getTag()).ups
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!UserUtil.getInstance(mi).isLoggedIn()){
										VideoDetailFragment.this.showToast("请登录后操作");
										Intent intent=new Intent();
										intent.setClass(mi, LoginActivity.class);
										// Here the login screen is started with startActivity and
										// no request code.
										VideoDetailFragment.this.startActivity(intent);
									}else{
										// The topic id comes from the tag set during this bind, so
										// the listener always acts on the row's current topic.
										String topicId=(String) v.getTag();
										upTopic(topicId);
									}
								}
							});
				} else {
					((ViewHolder) convertView.getTag()).ups
					.setBackgroundResource(R.color.topiclist_upbutton_gray);
					((ViewHolder) convertView.getTag()).ups
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									VideoDetailFragment.this.showToast("你已经顶过此标签");
								}
							});
				}
				view=convertView;
			}
			return view;
		}

	}

	/**
	 * Same pattern as the topic adapter over commentList, filling nickname, content and add_time.
	 */
	class CommentListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= commentList.size())
				return null;
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView userName;
			TextView date;
			TextView commentText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			if(position<commentList.size()){
				final Comment item = commentList.get(position);
				if (convertView == null) {
					convertView = mi.getLayoutInflater().inflate(
							R.layout.video_detail_comments_listview, null);
					ViewHolder holder = new ViewHolder();
					holder.userName = (TextView) convertView
							.findViewById(R.id.video_detail_comments_listview_username);
					holder.commentText = (TextView) convertView
							.findViewById(R.id.video_detail_comments_listview_commenttext);
					holder.date = (TextView) convertView
							.findViewById(R.id.video_detail_comments_listview_date);
					convertView.setTag(holder);
				}
				((ViewHolder) convertView.getTag()).userName.setText(item.nickname);
				((ViewHolder) convertView.getTag()).commentText.setText(item.content);
				((ViewHolder) convertView.getTag()).date.setText(item.add_time);
				view=convertView;
			}
			return view;
		}

	}
	
	/**
	 * parse the source url in the background and play the result
	 */
	private void playById(VideoDetail.SourceInfoArray.SourceInfo thisItem){
		// The loading overlay shown here is hidden by handler once parsing ends, whatever the
		// result.
		mi.showLoading();
		final VideoDetail.SourceInfoArray.SourceInfo item=thisItem;
		// VParser.parse runs off the UI thread. Its result goes back through the video field and a
		// message, and the handler does the UI work.
		Thread thread=new Thread(){
			@Override
			public void run() {
				Log.e("thisItem.url",item.url+"==");
				VParser vp=new VParser(mi);
				video=vp.parse(item.url);
				Message msg=handler.obtainMessage();
				msg.what=0;
				Bundle bd=new Bundle();
				// The source URL travels in the message so the handler can open the page when
				// parsing yields no stream.
				bd.putString("website", item.url);
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this fragment, so
	 * handleMessage runs there.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mi.hideLoading();
			// When parsing produced a non-empty stream URI, startPlay plays it. Otherwise the page
			// URL is opened in the online player with the parsed title or, failing that, the show
			// name.
			if(video!=null&&video.videoUri!=null&&video.videoUri.length()>0){
		    	MainInterface.getInstance().startPlay(0, null, new OnlineVideoData(video), null, -1);
			}else{
				String website=msg.getData().getString("website");
				MainInterface.getInstance().startOnLinePlayer(website,video!=null?video.title:videoDetail.name);
			}
		}
		
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// changeMenuStyle(0) sets the menu for this screen. Once the detail has loaded, each
		// resume reloads page 1 of topics. Before that, refreshTopics does nothing.
		mi.changeMenuStyle(0);
		refreshTopics();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/** The number of sources in a list that the server may leave out. */
	private static int countOf(ArrayList<?> sources){
		return sources==null?0:sources.size();
	}

	/**
	 * Votes for one topic of this show. On success page 1 is reloaded so the row shows the new
	 * total; a null or failed reply shows a toast with error_msg, or an empty message when the
	 * reply is null.
	 */
	private void upTopic(String topicId){
		OnJsonSuccessReturnListener upListener=new OnJsonSuccessReturnListener() {
			
			@Override
			public void onSuccess(Object objDeserialized) {
				UpShowOrTopicResult upShowOrTopicResult=(UpShowOrTopicResult)objDeserialized;
				if(upShowOrTopicResult!=null&&upShowOrTopicResult.result_code==0){
					refreshTopics();
				}else{
					VideoDetailFragment.this.showToast("操作失败："+(upShowOrTopicResult!=null?upShowOrTopicResult.error_msg:""));
				}
			}
		};
		TopicInterface.upTopicOrShow(topicId, videoDetail.show_id, upListener, mi);
	}

}
