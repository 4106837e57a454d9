/*
 * Shows the videos of one topic, passed in the arguments under "item", as a pull-to-refresh list
 * with the topic creator's name and up count above it. onCreateView builds the header and list,
 * then asks TopicInterface for the creator and for page 1 of the videos. The first successful page
 * attaches the list and fills videoList, which the adapter, paging, refresh and click handlers all
 * share. Scrolling to the end loads further pages of 20, a pull or a later resume reloads page 1,
 * and each row's up button ups the video for the topic when the user is logged in.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.activity.LoginActivity;
import com.talrolio.moboplayer.android.nil.data.topic.GetShowListByTopicResult;
import com.talrolio.moboplayer.android.nil.data.topic.GetTopicCreatorResult;
import com.talrolio.moboplayer.android.nil.data.topic.Topic;
import com.talrolio.moboplayer.android.nil.data.topic.TopicVideo;
import com.talrolio.moboplayer.android.nil.data.topic.UpShowOrTopicResult;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.TopicInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 话题列表界面
 */
public class TopicList extends BaseFragment
{
    LinearLayout listLayout;
    ImageView creatorImg;
    TextView creatorName, ups;
    String creatorNameStr;
    PullToRefreshListView listView;
    /**
     * Created with the fragment but only set on the list once the first page has arrived, so its
     * getCount never runs while videoList is still null.
     */
    TopicVideoListAdapter adapter = new TopicVideoListAdapter();
    /**
     * Stays null until the first page loads; refresh and getMore treat null as "nothing loaded
     * yet" and do nothing.
     */
    ArrayList<TopicVideo> videoList;
    Topic topic;
    /**
     * Page size sent to the server, also used to detect the end: a page shorter than this means no
     * more data.
     */
    final int amountPerPage = 20;
    /**
     * isInited makes the first onResume skip reloading, because onCreateView is already loading
     * page 1; isLoadingMore keeps repeated end-of-list callbacks from starting overlapping page
     * requests.
     */
    boolean isThereMoreData = true, isInited = false, isLoadingMore = false;

    /**
     * Pixel sizes derived from screenWidth in onCreate and used when binding each row.
     */
    private int upButtonTextSize, imgWidth, imgHeight, imgPadding;
    private int upButtonWidth, upButtonHeight;

    public TopicList(int screenWidth, MainInterface mi)
    {
        super(screenWidth, mi);
    }

    public TopicList(int screenWidth, MainInterface mi, FragmentInfo fi)
    {
        super(screenWidth, mi, fi);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // thisFragmentInfo is rebuilt from the topic name here and later handed to each
        // VideoDetailFragment this list opens.
        mi.changeMenuStyle(0);
        mi.setActionBarTitle(mi.getSupportActionBar(), topic.name);
        thisFragmentInfo = new FragmentInfo(topic.name, 0);
        // Only later resumes reach refresh, e.g. coming back from a video detail, so the list and
        // up states are reloaded from page 1.
        if (isInited)
        {
            refresh();
        }
        isInited = true;
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        imgHeight = (int) (screenWidth * 0.39);
        if (screenWidth >= 720)
        {
            upButtonTextSize = 14;
        }
        else
        {
            upButtonTextSize = 12;
        }
        imgPadding = 9;
        // Integer arithmetic, e.g. screenWidth 720: 720*19/100 = 136, so imgWidth = 136+18 = 154
        // and imgHeight = 136*3/2+18 = 222, a 2:3 poster plus padding on both sides.
        imgHeight = screenWidth * 19 / 100 * 3 / 2 + imgPadding * 2;
        imgWidth = screenWidth * 19 / 100 + imgPadding * 2;

        // For 720 this gives an up button of 201 by 72 pixels.
        upButtonWidth = screenWidth * 28 / 100;
        upButtonHeight = screenWidth * 10 / 100;
        // The arguments must carry a Topic under "item"; onResume and every load read topic.name
        // or topic.topic_id without a null check.
        topic = (Topic)getArguments().getSerializable("item");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.topic_list_fragment_layout, container, false);
        creatorName = (TextView)layout.findViewById(R.id.topic_creator_name);
        creatorImg = (ImageView)layout.findViewById(R.id.topic_creator_icon);
        // Square creator icon, e.g. 480 wide gives 51 pixels and 720 gives 76.
        creatorImg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 51 / 480, screenWidth
                * 51 / 480));
        ups = (TextView)layout.findViewById(R.id.topic_creator_ups);
        listLayout = (LinearLayout)layout.findViewById(R.id.topic_list_content);

        View dividerA = new View(mi);
        dividerA.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        dividerA.setBackgroundResource(R.color.topiclist_divider_green1);
        View dividerB = new View(mi);
        dividerB.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        dividerB.setBackgroundResource(R.color.topiclist_divider_green2);

        // The dividers are added now and the list only when the first page succeeds, so the list
        // always ends up below them in listLayout.
        listLayout.addView(dividerA);
        listLayout.addView(dividerB);

        ups.setText(topic.total + " 人顶");
        listView = new PullToRefreshListView(mi);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setBackgroundResource(R.color.topiclist_back_gray);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The pull-to-refresh list puts header views in front of the data rows, so the
                // click position is shifted back by their count, e.g. with one header, position 1
                // is videoList index 0.
                int offset = listView.getRefreshableView().getHeaderViewsCount();
                position -= offset;
                // Positions past the data, such as a footer, are ignored.
                if (position < videoList.size())
                {
                    String videoId = videoList.get(position).show_id;
                    Bundle bd = new Bundle();
                    bd.putString("videoId", videoId);
                    Fragment video = new VideoDetailFragment(screenWidth, mi, thisFragmentInfo);
                    video.setArguments(bd);
                    mi.push(video);
                }
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                // getMore applies its own guards, so this may fire many times while the last row
                // stays visible.
                getMore();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
        {
            @Override
            public void onRefresh(PullToRefreshBase refreshView)
            {
                refresh();
            }
        });

        initListView();
        initCreator();
        return layout;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * 列表数据加载
     */
    private void initListView()
    {
        // Loads page 1 once; on failure the list is never attached and videoList stays null, so
        // refresh and getMore stay inert.
        OnJsonSuccessReturnListener initListListener = new OnJsonSuccessReturnListener()
        {
            @Override
            public void onSuccess(Object objDeserialized)
            {
                GetShowListByTopicResult result = (GetShowListByTopicResult)objDeserialized;
                if (result.result_code == 0)
                {
                    // A null result becomes an empty list so getCount and getMore can use size()
                    // safely.
                    videoList = result.result != null ? result.result : new ArrayList<TopicVideo>();
                    listView.setAdapter(adapter);
                    listLayout.addView(listView);
                }
                else
                {
                    showToast("数据加载失败");
                }
            }
        };
        // Pages are numbered from 1.
        TopicInterface.getTopicVideos(topic.topic_id, 1, amountPerPage, initListListener, mi);
    }

    /**
     * 创建者信息加载
     */
    private void initCreator()
    {
        // The creator's nickname is filled in asynchronously; until then the name view keeps its
        // layout text.
        OnJsonSuccessReturnListener getCreatorListener = new OnJsonSuccessReturnListener()
        {
            @Override
            public void onSuccess(Object objDeserialized)
            {
                GetTopicCreatorResult result = (GetTopicCreatorResult)objDeserialized;
                if (result.result_code == 0)
                {
                    creatorNameStr = result.nickname;
                    creatorName.setText(creatorNameStr);
                }
                else
                {
                    showToast("创建者信息获取失败");
                }
            }
        };
        TopicInterface.getTopicCreator(topic.topic_id, getCreatorListener, mi);
    }

    /**
     * 列表视频信息加载
     */
    private void getMore()
    {
        // Nothing to page until the first page has loaded.
        if (videoList == null || topic == null)
        {
            return;
        }
        int nowCount = videoList.size();
        // A count that is not a multiple of 20 means the last page was short, e.g. 33 items stop
        // here, while 40 items go on to request page 3.
        if (nowCount % amountPerPage > 0 || !isThereMoreData || isLoadingMore)
        {
            return;
        }
        OnJsonSuccessReturnListener getMoreListListener = new OnJsonSuccessReturnListener()
        {
            @Override
            public void onSuccess(Object objDeserialized)
            {
                isLoadingMore = false;
                GetShowListByTopicResult result = (GetShowListByTopicResult)objDeserialized;
                if (result.result_code == 0)
                {
                    // A null or short page marks the end, and the flag stays false until refresh
                    // resets it.
                    if (result.result == null || result.result.size() < amountPerPage)
                    {
                        isThereMoreData = false;
                    }
                    if (result.result != null)
                    {
                        videoList.addAll(result.result);
                    }
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    showToast("数据获取失败");
                    // A server error also stops paging, so a failed page is not retried by
                    // scrolling.
                    isThereMoreData = false;
                }
            }

            @Override
            public void onNetworkFail(Throwable error, String content)
            {
                // On a network failure isThereMoreData stays true and the loading flag is cleared,
                // so the next end-of-list event tries the same page again.
                isLoadingMore = false;
            }
        };
        // The page argument is the loaded count divided by the page size plus one, e.g. 40 items give 3.
        isLoadingMore = true;
        TopicInterface.getTopicVideos(topic.topic_id, videoList.size() / amountPerPage + 1, amountPerPage,  getMoreListListener, mi);
    }

    /**
     * 刷新列表信息
     */
    private void refresh()
    {
        // Like getMore, this does nothing before the first page has loaded, including for a pull.
        if (videoList == null || topic == null)
        {
            return;
        }
        OnJsonSuccessReturnListener refreshListListener = new OnJsonSuccessReturnListener()
        {
            @Override
            public void onSuccess(Object objDeserialized)
            {
                GetShowListByTopicResult result = (GetShowListByTopicResult)objDeserialized;
                if (result.result_code == 0)
                {
                    // videoList is replaced with page 1 rather than merged; the adapter reads the
                    // field on each call, so notifyDataSetChanged shows the new list, and the
                    // paging flags are reset for it.
                    videoList = result.result != null ? result.result : new ArrayList<TopicVideo>();
                    isThereMoreData = true;
                    isLoadingMore = false;
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
                else
                {
                    showToast("数据获取失败");
                    // onRefreshComplete is called on both outcomes so the pull indicator is
                    // cleared.
                    listView.onRefreshComplete();
                }
            }
        };
        TopicInterface.getTopicVideos(topic.topic_id, 1, amountPerPage, refreshListListener, mi);
    }

    /**
     * 列表adapter
     */
    private class TopicVideoListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return videoList.size();
        }

        @Override
        public Object getItem(int i)
        {
            // Indexes past the data give null rather than an exception.
            return i >= videoList.size() ? null : videoList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            if (position < videoList.size())
            {
                TopicVideo item = videoList.get(position);
                // The holder is built only for a freshly inflated row; recycled rows reuse it from
                // the tag, which is why every bind below resets visibility, texts, background and
                // listener.
                if (convertView == null)
                {
                    convertView = mi.getLayoutInflater().inflate(R.layout.topic_video_listview, null);
                    ViewHolder holder = new ViewHolder();

                    // 初始化各个view
                    holder.imageRank = (ImageView)convertView.findViewById(R.id.topic_listview_imagerank);
                    // Square rank badge, e.g. imgWidth 154 gives 154*2/5+9 = 70 pixels.
                    holder.imageRank.setLayoutParams(new FrameLayout.LayoutParams(imgWidth * 2 / 5 + imgPadding,
                            imgWidth * 2 / 5 + imgPadding));
                    holder.imageRank.setPadding(imgPadding / 2, imgPadding / 2, imgPadding / 2, imgPadding / 2);
                    holder.imageView = (ImageView)convertView.findViewById(R.id.topic_listview_image);
                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(imgWidth, imgHeight));
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.imageView.setBackgroundResource(R.drawable.img_back_9);
                    holder.imageView.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
                    holder.title = (TextView)convertView.findViewById(R.id.topic_listview_title);
                    holder.description = (TextView)convertView.findViewById(R.id.topic_listview_tags);
                    holder.videoUps = (TextView)convertView.findViewById(R.id.topic_listview_ups);

                    convertView.setTag(holder);
                }

                // 为图像显示的部分初始化数据
                try
                {
                    // An OutOfMemoryError while loading the poster is caught so the rest of the
                    // row is still bound.
                    ImageLoader.getInstance().displayImage(item.img, ((ViewHolder)convertView.getTag()).imageView,
                            buildImageOptions(R.drawable.mobo_loading_2030, R.drawable.mobo_fail_2030));
                }
                catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                }

                // 为排名图标设置数据(排名前三的话题才显示，其余不显示)
                ((ViewHolder)convertView.getTag()).imageRank.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the badge's space, and visibility was set back
                // to VISIBLE just above for recycled rows that had hidden it.
                if (position == 0)
                {
                    ((ViewHolder)convertView.getTag()).imageRank.setImageResource(R.drawable.rank1);
                }
                else if (position == 1)
                {
                    ((ViewHolder)convertView.getTag()).imageRank.setImageResource(R.drawable.rank2);
                }
                else if (position == 2)
                {
                    ((ViewHolder)convertView.getTag()).imageRank.setImageResource(R.drawable.rank3);
                }
                else
                {
                    ((ViewHolder)convertView.getTag()).imageRank.setVisibility(View.INVISIBLE);
                }

                // 为显示话题名称和简介的内容初始化内容
                ((ViewHolder)convertView.getTag()).title.setText(item.name);
                ((ViewHolder)convertView.getTag()).description.setText(item.remark);

                // 为右侧的点选相关按钮初始化样式和状态
                ((ViewHolder)convertView.getTag()).videoUps.setLayoutParams(new LinearLayout.LayoutParams
                        (upButtonWidth, upButtonHeight));

                // 定义同意视频的同时顶话题的进程
                View.OnClickListener listener = new View.OnClickListener()
                {
                    // The listener captures this row's item, so a state change in the callback
                    // updates the data the next bind reads.
                    @Override
                    public void onClick(View v)
                    {
                        // 1、如果没有登陆，则提示需要登陆
                        // 2、登陆状态下，如果用户之前没有赞过该视频，则为其同时点赞对应话题并设置样式，否则弹出提示
                        if (!UserUtil.getInstance(mi).isLoggedIn())
                        {
                            Intent intent = new Intent();
                            intent.setClass(mi, LoginActivity.class);
                            // With no login, tapping only opens LoginActivity with request code
                            // 124; nothing is upped.
                            mi.startActivityForResult(intent, 124);
                        }
                        else
                        {
                            // The request is sent only while item.is_vote is true; once it is
                            // false the tap just shows the already-upped toast.
                            if (item.is_vote)
                            {
                                OnJsonSuccessReturnListener upListener = new OnJsonSuccessReturnListener()
                                {
                                    @Override
                                    public void onSuccess(Object objDeserialized)
                                    {
                                        UpShowOrTopicResult result = (UpShowOrTopicResult)objDeserialized;
                                        if (result.result_code == 0)
                                        {
                                            // The background turns grey, and the text and
                                            // item.is_vote are updated, so the next bind
                                            // redraws from the item.
                                            item.is_vote = false;
                                            ((TextView)v).setText("已顶(" + item.total + ")");
                                            v.setBackgroundResource(R.color
                                                    .topiclist_upbutton_gray);
                                        }
                                        else
                                        {
                                            showToast("操作失败");
                                        }
                                    }
                                };
                                // The show id is read from the button's tag, which the bind sets
                                // to item.show_id whenever the button is drawn green.
                                TopicInterface.upTopicOrShow(topic.topic_id, (String)v.getTag(), upListener, mi);
                            }
                            else
                            {
                                showToast("你已经顶过了！");
                            }
                        }
                    }
                };
                ((ViewHolder)convertView.getTag()).videoUps.setOnClickListener(listener);

                // 按照实际应该呈现的样式修改该按钮
                if (!UserUtil.getInstance(mi).isLoggedIn())
                {
                    ((ViewHolder)convertView.getTag()).videoUps.setText("顶(" + item.total + ")");
                    ((ViewHolder)convertView.getTag()).videoUps.setBackgroundResource(R.color.online_title_back_green);
                    ((ViewHolder)convertView.getTag()).videoUps.setTag(item.show_id);
                }
                else
                {
                    // Once logged in, is_vote chooses the look: true draws the green "顶" button,
                    // false the grey "已顶" one; logged-out rows are always drawn green.
                    if (item.is_vote)
                    {
                        ((ViewHolder)convertView.getTag()).videoUps.setText("顶(" + item.total + ")");
                        ((ViewHolder)convertView.getTag()).videoUps.setBackgroundResource(R.color.online_title_back_green);
                        ((ViewHolder)convertView.getTag()).videoUps.setTag(item.show_id);
                    }
                    else
                    {
                        ((ViewHolder) convertView.getTag()).videoUps.setText("已顶(" + item.total + ")");
                        ((ViewHolder)convertView.getTag()).videoUps.setBackgroundResource(R.color
                                .topiclist_upbutton_gray);
                    }
                }
                return convertView;
            }
            return null;
        }

        /**
         * Caches a row's child views in its tag so findViewById runs once per inflated row, not
         * once per bind.
         */
        class ViewHolder
        {
            ImageView imageView;
            ImageView imageRank;
            TextView title;
            TextView videoUps;
            TextView description;
        }

    }
}
