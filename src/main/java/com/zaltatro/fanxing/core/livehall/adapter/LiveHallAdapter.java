package com.zaltatro.fanxing.core.livehall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.ImageLoader;
import com.zaltatro.fanxing.core.common.util.CoinLevelUtils;
import com.zaltatro.fanxing.core.protocol.index.entity.LiveHallInfoEntity;

import java.util.List;

/**
 * Shows the live hall as a grid of three items per list row. Each list position is one row and
 * covers items row*3 to row*3+2.
 */
public final class LiveHallAdapter extends BaseListAdapter<LiveHallInfoEntity> {
    ItemClickCallback itemClickListener;
    private Context context = null;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader = null;
    private int itemWidth = 0;
    /**
     * When true, a trailing row with fewer than three items is not counted, so those items are not
     * shown.
     */
    private boolean fullRowsOnly = true;

    public LiveHallAdapter(Context paramContext, ImageLoader paramImageLoader) {
        this.context = paramContext;
        this.inflater = LayoutInflater.from(paramContext);
        this.imageLoader = paramImageLoader;

        int itemMargin = CommonUtils.dpToPx(paramContext, 4.0F);
        int width = CommonUtils.getScreenWidth(paramContext);
        // This value is the row height, so each cell comes out roughly square: a third of the
        // screen width less 10dp, plus 4dp. At 3 px per dp on a 1080px screen: (1080 - 30) / 3 +
        // 12 = 362px.
        this.itemWidth = (((width - CommonUtils.dpToPx(paramContext, 10.0F)) / 3) + itemMargin);
    }

    private static String toAbsoluteUrl(String paramString) {
        if (!paramString.startsWith("http://") && !paramString.startsWith("https://")) {
            paramString = "http://image.example" + paramString;
        }
        return paramString;
    }

    /**
     * This runs on every bind, so a recycled cell drops the listener it had for its previous item.
     */
    private void bindClickListener(View paramView, int paramInt1, int paramInt2) {
        if (paramView != null) {
            paramView.setOnClickListener(new ItemClickListener(this, paramInt1, paramInt2));
        }
    }

    public final void setItemClickListener(ItemClickCallback paramItemClickCallback) {
        this.itemClickListener = paramItemClickCallback;
    }

    /**
     * The first flag appends to the current items instead of replacing them. The second flag sets
     * fullRowsOnly. The mode is stored before notifyDataSetChanged so the refreshed count already
     * uses it.
     */
    public final void updateData(List<LiveHallInfoEntity> paramList, boolean paramBoolean1, boolean paramBoolean2) {
        this.fullRowsOnly = paramBoolean2;
        if (paramBoolean1) {
            addItems(paramList);
        } else {
            setItems(paramList);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Returns rows, not items, and no items gives 0. With 7 items there are 3 rows normally,
        // or 2 rows when fullRowsOnly, which hides the seventh item.
        int i = 0;
        if (this.items != null) {
            int j = this.items.size();

            if (!this.fullRowsOnly) {

                if (j % 3 == 0) {
                    i = j / 3;
                } else {
                    i = j / 3 + 1;
                }

            } else {
                i = j / 3;
            }
        }
        return i;
    }


    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        RowViewHolder localRowViewHolder = null;
        View localView;
        if (paramView == null) {
            localRowViewHolder = new RowViewHolder(this);
            // Inflated without a parent, so the layout params are set by hand: full width (-1) and
            // height itemWidth.
            paramView = this.inflater.inflate(R.layout.fanxing_livehall_list_item, null);
            paramView.setLayoutParams(new AbsListView.LayoutParams(-1, this.itemWidth));
            localView = paramView.findViewById(R.id.item1);
            localRowViewHolder.left.itemView = localView;
            (localRowViewHolder.left).image = ((ImageView) localView.findViewById(R.id.livehall_item_image));
            (localRowViewHolder.left).tagView = localView.findViewById(R.id.livehall_item_tv);
            (localRowViewHolder.left).countText = ((TextView) localView.findViewById(R.id.livehall_item_count));
            (localRowViewHolder.left).levelIcon = ((ImageView) localView.findViewById(R.id.livehall_item_level));
            (localRowViewHolder.left).nicknameText = ((TextView) localView.findViewById(R.id.livehall_item_nickname));
            localView = paramView.findViewById(R.id.item2);
            localRowViewHolder.center.itemView = localView;
            (localRowViewHolder.center).image = ((ImageView) localView.findViewById(R.id.livehall_item_image));
            (localRowViewHolder.center).tagView = localView.findViewById(R.id.livehall_item_tv);
            (localRowViewHolder.center).countText = ((TextView) localView.findViewById(R.id.livehall_item_count));
            (localRowViewHolder.center).levelIcon = ((ImageView) localView.findViewById(R.id.livehall_item_level));
            (localRowViewHolder.center).nicknameText = ((TextView) localView.findViewById(R.id.livehall_item_nickname));
            localView = paramView.findViewById(R.id.item3);
            localRowViewHolder.right.itemView = localView;
            (localRowViewHolder.right).image = ((ImageView) localView.findViewById(R.id.livehall_item_image));
            (localRowViewHolder.right).tagView = localView.findViewById(R.id.livehall_item_tv);
            (localRowViewHolder.right).countText = ((TextView) localView.findViewById(R.id.livehall_item_count));
            (localRowViewHolder.right).levelIcon = ((ImageView) localView.findViewById(R.id.livehall_item_level));
            (localRowViewHolder.right).nicknameText = ((TextView) localView.findViewById(R.id.livehall_item_nickname));
            // The holder is kept in the view's tag so a recycled row skips the findViewById calls.
            paramView.setTag(localRowViewHolder);
        } else {
            localRowViewHolder = (RowViewHolder) paramView.getTag();
        }
        // Slots past the end of the list get null and are hidden below.
        int i = paramInt * 3;
        LiveHallInfoEntity localLiveHallInfoEntity1;
        if (i < this.items.size()) {
            localLiveHallInfoEntity1 = (LiveHallInfoEntity) this.items.get(i);
        } else {
            localLiveHallInfoEntity1 = null;
        }
        i = paramInt * 3 + 1;
        LiveHallInfoEntity localLiveHallInfoEntity2;
        if (i < this.items.size()) {
            localLiveHallInfoEntity2 = (LiveHallInfoEntity) this.items.get(i);
        } else {
            localLiveHallInfoEntity2 = null;
        }
        i = paramInt * 3 + 2;
        LiveHallInfoEntity localLiveHallInfoEntity3;
        if (i < this.items.size()) {
            localLiveHallInfoEntity3 = (LiveHallInfoEntity) this.items.get(i);
        } else {
            localLiveHallInfoEntity3 = null;
        }
        // Every field of a bound cell is set again, because a recycled row still shows its
        // previous items. An empty slot is made INVISIBLE (4) rather than GONE so the remaining
        // cells keep their columns.
        if (localLiveHallInfoEntity1 != null) {
            ((ItemViewHolder) localRowViewHolder.left).itemView.setVisibility(0);
            localView = ((ItemViewHolder) localRowViewHolder.left).itemView;
            i = paramInt * 3;
            if (i >= this.items.size()) {
                i = -1;
            }
            bindClickListener(localView, paramInt, i);
            // photoPath is preferred. imgPath is the fallback when photoPath is empty.
            if (!TextUtils.isEmpty(localLiveHallInfoEntity1.photoPath)) {
                String str = localLiveHallInfoEntity1.photoPath;
                // Without an image loader the default picture is shown instead.
                if ((TextUtils.isEmpty(str)) || (this.imageLoader == null)) {
                    ((ItemViewHolder) localRowViewHolder.left).image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(str), ((ItemViewHolder) localRowViewHolder.left).image);
                }
            } else {
                String sstr = localLiveHallInfoEntity1.imgPath;
                if ((TextUtils.isEmpty(sstr)) || (this.imageLoader == null)) {
                    ((ItemViewHolder) localRowViewHolder.left).image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(sstr), ((ItemViewHolder) localRowViewHolder.left).image);
                }
            }
            // Only status "1" shows the tag. Any other value, null included, removes the tag from
            // the layout (8 is GONE).
            if ("1".equals(localLiveHallInfoEntity1.status)) {
                ((ItemViewHolder) localRowViewHolder.left).tagView.setVisibility(0);
            } else {
                ((ItemViewHolder) localRowViewHolder.left).tagView.setVisibility(8);
            }
            // viewerNum is formatted into the string resource.
            String sstr = this.context.getString(R.string.fanxing_livehall_viewer_number, new Object[]{localLiveHallInfoEntity1.viewerNum});
            ((ItemViewHolder) localRowViewHolder.left).countText.setText(sstr);
            ((ItemViewHolder) localRowViewHolder.left).levelIcon.setImageResource(CoinLevelUtils.getStarLevelIcon(this.context, CommonUtils.parseIntSafe(localLiveHallInfoEntity1.starLevel)));
            ((ItemViewHolder) localRowViewHolder.left).nicknameText.setText(localLiveHallInfoEntity1.nickName);
        } else {
            ((ItemViewHolder) localRowViewHolder.left).itemView.setVisibility(4);
        }
        // Center cell, bound the same way as the left one but for item row*3+1.
        if (localLiveHallInfoEntity2 != null) {
            ((ItemViewHolder) localRowViewHolder.center).itemView.setVisibility(0);
            localView = ((ItemViewHolder) localRowViewHolder.center).itemView;
            i = paramInt * 3 + 1;
            if (i >= this.items.size()) {
                i = -1;
            }
            bindClickListener(localView, paramInt, i);
            if (!TextUtils.isEmpty(localLiveHallInfoEntity2.photoPath)) {
                String str = localLiveHallInfoEntity2.photoPath;
                if ((TextUtils.isEmpty(str)) || (this.imageLoader == null)) {
                    ((ItemViewHolder) localRowViewHolder.center).image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(str), ((ItemViewHolder) localRowViewHolder.center).image);
                }
            } else {
                String sstr = localLiveHallInfoEntity2.imgPath;
                if ((TextUtils.isEmpty(sstr)) || (this.imageLoader == null)) {
                    ((ItemViewHolder) localRowViewHolder.center).image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(sstr), ((ItemViewHolder) localRowViewHolder.center).image);
                }
            }
            if ("1".equals(localLiveHallInfoEntity2.status)) {
                ((ItemViewHolder) localRowViewHolder.center).tagView.setVisibility(0);
            } else {
                ((ItemViewHolder) localRowViewHolder.center).tagView.setVisibility(8);
            }
            String sstr = this.context.getString(R.string.fanxing_livehall_viewer_number, new Object[]{localLiveHallInfoEntity2.viewerNum});
            ((ItemViewHolder) localRowViewHolder.center).countText.setText(sstr);
            ((ItemViewHolder) localRowViewHolder.center).levelIcon.setImageResource(CoinLevelUtils.getStarLevelIcon(this.context, CommonUtils.parseIntSafe(localLiveHallInfoEntity2.starLevel)));
            ((ItemViewHolder) localRowViewHolder.center).nicknameText.setText(localLiveHallInfoEntity2.nickName);

        } else {
            ((ItemViewHolder) localRowViewHolder.center).itemView.setVisibility(4);
        }
        // Right cell, bound the same way but for item row*3+2.
        if (localLiveHallInfoEntity3 != null) {
            ((ItemViewHolder) localRowViewHolder.right).itemView.setVisibility(0);
            localView = ((ItemViewHolder) localRowViewHolder.right).itemView;
            i = paramInt * 3 + 2;
            if (i >= this.items.size()) {
                i = -1;
            }
            bindClickListener(localView, paramInt, i);
            if (!TextUtils.isEmpty(localLiveHallInfoEntity3.photoPath)) {
                String str = localLiveHallInfoEntity3.photoPath;
                if ((TextUtils.isEmpty(str)) || (this.imageLoader == null)) {
                    ((ItemViewHolder) localRowViewHolder.right).image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(str), ((ItemViewHolder) localRowViewHolder.right).image);
                }
            } else {
                String sstr = localLiveHallInfoEntity3.imgPath;
                if ((TextUtils.isEmpty(sstr)) || (this.imageLoader == null)) {
                    ((ItemViewHolder) localRowViewHolder.right).image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(sstr), ((ItemViewHolder) localRowViewHolder.right).image);
                }
            }
            if ("1".equals(localLiveHallInfoEntity3.status)) {
                ((ItemViewHolder) localRowViewHolder.right).tagView.setVisibility(0);
            } else {
                ((ItemViewHolder) localRowViewHolder.right).tagView.setVisibility(8);
            }
            String sstr = this.context.getString(R.string.fanxing_livehall_viewer_number, new Object[]{localLiveHallInfoEntity3.viewerNum});
            ((ItemViewHolder) localRowViewHolder.right).countText.setText(sstr);
            ((ItemViewHolder) localRowViewHolder.right).levelIcon.setImageResource(CoinLevelUtils.getStarLevelIcon(this.context, CommonUtils.parseIntSafe(localLiveHallInfoEntity3.starLevel)));
            ((ItemViewHolder) localRowViewHolder.right).nicknameText.setText(localLiveHallInfoEntity3.nickName);

        } else {
            ((ItemViewHolder) localRowViewHolder.right).itemView.setVisibility(4);
        }
        return paramView;
    }

}
