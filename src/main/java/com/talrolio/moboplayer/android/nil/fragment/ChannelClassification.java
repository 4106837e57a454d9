/*
 * Shows video channels as an image grid and opens a channel's videos on tap. Channels are fetched
 * asynchronously. On arrival, each channel's tag groups get a catch-all tag first, and then the
 * grid adapter is rebuilt. The grid starts with an empty adapter and fills only once channels is
 * set. Column count and cell size derive from the screen size in Global and are recalculated on
 * rotation.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.channel.Channel;
import com.talrolio.moboplayer.android.nil.data.channel.ChannelWraper;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.ChannelInterfaces;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChannelClassification extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final int LAOD_DATE_COMPLATE = 0;

    public ChannelClassification(int screenWidth, MainInterface mi) {
        super(screenWidth, mi);
    }

    private GridView channelGridView;
    private ChannelGridViewAdapter gridAdapter;
    /**
     * Null until the request succeeds; getCount treats null as zero rows.
     */
    private ArrayList<Channel> channels;
    private ImageView moboLoagBgImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View vg = inflater.inflate(R.layout.channel_classification_fragment_layout, container, false);
        channelGridView = (GridView) vg.findViewById(R.id.mobo_channel_grid);
        // Runs before data arrives, so the column count is set from the current orientation first.
        setGridNumColumns(getResources().getConfiguration().orientation);
        moboLoagBgImage = (ImageView) vg.findViewById(R.id.mobo_channel_bgimg);
        ViewGroup.LayoutParams params = moboLoagBgImage.getLayoutParams();
        moboLoagBgImage.setLayoutParams(params);
        moboLoagBgImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        channelGridView.setOnItemClickListener(this);
        loadData();

        return vg;
    }

    @Override
    public void onResume() {
        super.onResume();
        buildFragmentInfo("视频分类", 0);
        setActionBarStyle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGridNumColumns(newConfig.orientation);
    }

    /**
     * Fetches the channel list and prepares it before showing it. The grid is created empty at
     * once and created again in the success listener.
     */
    private void loadData() {
        OnJsonSuccessReturnListener osrl = new OnJsonSuccessReturnListener() {

            @Override
            public void onSuccess(Object objDeserialized) {
                channels = ((ChannelWraper) objDeserialized).getResult();
                for (Channel channel : channels) {
                    // Every tag group gets a catch-all tag with id "-0" at index 0, so it is
                    // always the first choice in that group.
                    for (Channel.ChannelTags channelTags : channel.getTags_array()) {
                        Channel.Tag tag = new Channel.Tag();
                        tag.name = "不限";
                        tag.id = "-0";
                        channelTags.tag_array.add(0, tag);
                    }
                }
                // The response can arrive after the fragment is detached; with no activity, the
                // adapter's inflater could not be built.
                if (getActivity() != null) {
                    initViewWithData();
                }
            }
        };
        ChannelInterfaces.getHeaders(osrl);

        // Shows an empty grid while the request is pending.
        initViewWithData();
    }

    private void initViewWithData() {
        gridAdapter = new ChannelGridViewAdapter(getActivity());
        channelGridView.setAdapter(gridAdapter);
    }

    /**
     * Opens the tapped channel's videos, passing the Channel serialized under its class name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Channel channel = channels.get(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable(Channel.class.getName(), channels.get(position));

        BaseFragment fragment = new ChannelVideos(screenWidth, mi, thisFragmentInfo);
        // setArguments replaces the bundle the constructor built, so the new fragment's arguments
        // hold only the channel entry.
        fragment.setArguments(bundle);
        mi.push(fragment);
    }

    public class ChannelGridViewAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        int imageWidth = 0;


        public ChannelGridViewAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
            int imageBorderWidth = context.getResources().getDimensionPixelSize(R.dimen.image_border_padding);
            int gridviewPadding = context.getResources().getDimensionPixelSize(R.dimen.gridview_pading_horizontal);
            int gridviewSpacing = context.getResources().getDimensionPixelSize(R.dimen.gridview_spacing);
            // Three cells share the width after spacing, padding and two borders per cell. For
            // example, 720 minus 16, 20 and 12 gives 672, divided by 3 is 224.
            imageWidth = (screenWidth - gridviewSpacing * 2 - gridviewPadding * 2 - imageBorderWidth * 2 * 3) / 3;
            // A nonzero Global.onLineThumbnailWidth overrides the computed width, giving a fixed
            // square thumbnail.
            int thumbWidth = Global.onLineThumbnailWidth != 0 ? Global.onLineThumbnailWidth : imageWidth;
            // One LayoutParams instance is shared by every cell image, centered with spacing on
            // all sides.
            params = new FrameLayout.LayoutParams(thumbWidth, thumbWidth);
            params.gravity = Gravity.CENTER;
            params.setMargins(gridviewSpacing, gridviewSpacing, gridviewSpacing, gridviewSpacing);
        }


        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        FrameLayout.LayoutParams params = null;


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.channel_classification_gridview, parent, false);
                holder.img = (ImageView) convertView.findViewById(R.id.mobo_channel_classification_gridview_imageview);
                holder.tv = (TextView) convertView.findViewById(R.id.mobo_channel_classification_textview);
                holder.img.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //Show Image
            Channel channel = (Channel) getItem(position);
            holder.tv.setText(channel.getName());
            // New options are built on every bind, from the shared defaults with the standard
            // placeholders.
            ImageLoader.getInstance().displayImage(channel.img, holder.img, buildImageOptions(R.drawable.mobo_loading_2020, R.drawable.mobo_fail_2020));

            return convertView;
        }

        public class ViewHolder {
            public TextView tv;
            public ImageView img;

        }
    }

    //set the nums of Columns
    void setGridNumColumns(int orientation) {
        // Landscape uses about 1.7 times the portrait column count, truncated. For example, 3
        // becomes 5. With a fixed thumbnail width, it uses screenHeight divided by that width
        // instead, for example 1280 / 200 gives 6.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int numColumns = (int) (Global.onlineGridColumns * 1.7);
            if (Global.onLineThumbnailWidth != 0) {
                numColumns = Global.screenHeight / Global.onLineThumbnailWidth;
            }
            channelGridView.setNumColumns(numColumns);
        } else {
            channelGridView.setNumColumns(Global.onlineGridColumns);
        }
    }
}
