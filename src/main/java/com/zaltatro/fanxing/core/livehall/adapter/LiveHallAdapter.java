/*
 * Shows a flat list of live hall items as a three-column grid inside a one-column list, so list
 * row n holds items 3n, 3n+1 and 3n+2. Callers feed data through updateData, which replaces or
 * appends items in the base class list and then refreshes the list. getCount turns the item count
 * into a row count. getView inflates or reuses a row, caches its cell views in a RowViewHolder and
 * binds each of the three slots. Each bound cell gets an ItemClickListener that reads this
 * adapter's callback field when it is clicked.
 */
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

public final class LiveHallAdapter extends BaseListAdapter<LiveHallInfoEntity> {
    /**
     * Read by ItemClickListener at click time, not when the listener is made, so setting a new
     * callback also takes effect for rows already bound; while null, clicks do nothing.
     */
    ItemClickCallback itemClickListener;
    private Context context = null;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader = null;
    private int itemWidth = 0;
    /**
     * When true, getCount drops a trailing partial row, so up to two items at the end are not
     * shown. It is replaced on every updateData call.
     */
    private boolean fullRowsOnly = true;

    public LiveHallAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;

        int itemMargin = CommonUtils.dpToPx(context, 4.0F);
        int width = CommonUtils.getScreenWidth(context);
        // Row height is a third of the screen width less 10 dp, plus 4 dp. For example, if dpToPx
        // returns 30 for 10 dp and 12 for 4 dp on a 1080 pixel wide screen, the height is (1080 -
        // 30) / 3 + 12 = 350 + 12 = 362, and the integer division drops any remainder.
        this.itemWidth = (((width - CommonUtils.dpToPx(context, 10.0F)) / 3) + itemMargin);
    }

    private static String toAbsoluteUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://image.example" + url;
        }
        return url;
    }

    /**
     * A fresh listener is set on every bind because a recycled cell would otherwise keep the index
     * of the item it showed before. A null view is skipped.
     */
    private void bindClickListener(View view, int row, int itemIndex) {
        if (view != null) {
            view.setOnClickListener(new ItemClickListener(this, row, itemIndex));
        }
    }

    public final void setItemClickListener(ItemClickCallback callback) {
        this.itemClickListener = callback;
    }

    /**
     * With append true, list is added after the current items; otherwise it replaces them. The
     * flag is stored before notifyDataSetChanged so the list asks getCount under the new mode.
     */
    public final void updateData(List<LiveHallInfoEntity> list, boolean append, boolean fullRowsOnly) {
        this.fullRowsOnly = fullRowsOnly;
        if (append) {
            addItems(list);
        } else {
            setItems(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts rows of three items. With 7 items and fullRowsOnly true the result is 7 / 3 = 2, and
     * the seventh item is not shown. With fullRowsOnly false the remainder adds a row, giving 3,
     * and the last row holds one item. With no item list the count is 0.
     */
    @Override
    public final int getCount() {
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
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Builds or reuses one row. A new row is inflated and its three cells are looked up once,
        // with the holder stored as the view's tag. A recycled row gets its holder back from the
        // tag, so any view passed in as convertView must have been made by this method.
        RowViewHolder holder = null;
        View cellView;
        if (convertView == null) {
            holder = new RowViewHolder(this);
            // Inflated without a parent, so the layout params are set by hand: full width and
            // height itemWidth.
            convertView = this.inflater.inflate(R.layout.fanxing_livehall_list_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemWidth));
            // The three cell containers have children with the same ids, so each cell's views are
            // looked up inside its own container and not in the whole row.
            cellView = convertView.findViewById(R.id.item1);
            holder.left.itemView = cellView;
            holder.left.image = ((ImageView) cellView.findViewById(R.id.livehall_item_image));
            holder.left.tagView = cellView.findViewById(R.id.livehall_item_tv);
            holder.left.countText = ((TextView) cellView.findViewById(R.id.livehall_item_count));
            holder.left.levelIcon = ((ImageView) cellView.findViewById(R.id.livehall_item_level));
            holder.left.nicknameText = ((TextView) cellView.findViewById(R.id.livehall_item_nickname));
            cellView = convertView.findViewById(R.id.item2);
            holder.center.itemView = cellView;
            holder.center.image = ((ImageView) cellView.findViewById(R.id.livehall_item_image));
            holder.center.tagView = cellView.findViewById(R.id.livehall_item_tv);
            holder.center.countText = ((TextView) cellView.findViewById(R.id.livehall_item_count));
            holder.center.levelIcon = ((ImageView) cellView.findViewById(R.id.livehall_item_level));
            holder.center.nicknameText = ((TextView) cellView.findViewById(R.id.livehall_item_nickname));
            cellView = convertView.findViewById(R.id.item3);
            holder.right.itemView = cellView;
            holder.right.image = ((ImageView) cellView.findViewById(R.id.livehall_item_image));
            holder.right.tagView = cellView.findViewById(R.id.livehall_item_tv);
            holder.right.countText = ((TextView) cellView.findViewById(R.id.livehall_item_count));
            holder.right.levelIcon = ((ImageView) cellView.findViewById(R.id.livehall_item_level));
            holder.right.nicknameText = ((TextView) cellView.findViewById(R.id.livehall_item_nickname));
            convertView.setTag(holder);
        } else {
            holder = (RowViewHolder) convertView.getTag();
        }
        // Slot indexes for a row: row 2 reads items 6, 7 and 8. An index at or past the end of the
        // list leaves that slot null. This happens only in the last row when fullRowsOnly is
        // false.
        int i = position * 3;
        LiveHallInfoEntity leftItem;
        if (i < this.items.size()) {
            leftItem = this.items.get(i);
        } else {
            leftItem = null;
        }
        i = position * 3 + 1;
        LiveHallInfoEntity centerItem;
        if (i < this.items.size()) {
            centerItem = this.items.get(i);
        } else {
            centerItem = null;
        }
        i = position * 3 + 2;
        LiveHallInfoEntity rightItem;
        if (i < this.items.size()) {
            rightItem = this.items.get(i);
        } else {
            rightItem = null;
        }
        // Every field of a bound cell is set again, because a recycled row still shows its
        // previous items. An empty slot is made INVISIBLE rather than GONE so the remaining
        // cells keep their columns.
        if (leftItem != null) {
            holder.left.itemView.setVisibility(View.VISIBLE);
            cellView = holder.left.itemView;
            // The listener carries the flat item index, not the column, and that index is what the
            // callback receives.
            i = position * 3;
            if (i >= this.items.size()) {
                i = -1;
            }
            bindClickListener(cellView, position, i);
            // photoPath wins when it is not empty, otherwise imgPath is used. The default drawable
            // is shown when the chosen path is empty or there is no image loader, which also
            // clears an image left over from a recycled item.
            if (!TextUtils.isEmpty(leftItem.photoPath)) {
                String photoPath = leftItem.photoPath;
                if ((TextUtils.isEmpty(photoPath)) || (this.imageLoader == null)) {
                    holder.left.image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(photoPath), holder.left.image);
                }
            } else {
                String imgPath = leftItem.imgPath;
                if ((TextUtils.isEmpty(imgPath)) || (this.imageLoader == null)) {
                    holder.left.image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(imgPath), holder.left.image);
                }
            }
            // Only status "1" shows the tag. Any other value, null included, removes the tag from
            // the layout.
            if ("1".equals(leftItem.status)) {
                holder.left.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.left.tagView.setVisibility(View.GONE);
            }
            // viewerNum is the only format argument of the viewer count string resource.
            String viewerCount = this.context.getString(R.string.fanxing_livehall_viewer_number, new Object[]{leftItem.viewerNum});
            holder.left.countText.setText(viewerCount);
            // starLevel is text; it is parsed to an int and mapped to a level icon resource.
            holder.left.levelIcon.setImageResource(CoinLevelUtils.getStarLevelIcon(this.context, CommonUtils.parseIntSafe(leftItem.starLevel)));
            holder.left.nicknameText.setText(leftItem.nickName);
        } else {
            holder.left.itemView.setVisibility(View.INVISIBLE);
        }
        // The center slot repeats the left slot's binding with index offset 1.
        if (centerItem != null) {
            holder.center.itemView.setVisibility(View.VISIBLE);
            cellView = holder.center.itemView;
            i = position * 3 + 1;
            if (i >= this.items.size()) {
                i = -1;
            }
            bindClickListener(cellView, position, i);
            if (!TextUtils.isEmpty(centerItem.photoPath)) {
                String photoPath = centerItem.photoPath;
                if ((TextUtils.isEmpty(photoPath)) || (this.imageLoader == null)) {
                    holder.center.image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(photoPath), holder.center.image);
                }
            } else {
                String imgPath = centerItem.imgPath;
                if ((TextUtils.isEmpty(imgPath)) || (this.imageLoader == null)) {
                    holder.center.image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(imgPath), holder.center.image);
                }
            }
            if ("1".equals(centerItem.status)) {
                holder.center.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.center.tagView.setVisibility(View.GONE);
            }
            String viewerCount = this.context.getString(R.string.fanxing_livehall_viewer_number, new Object[]{centerItem.viewerNum});
            holder.center.countText.setText(viewerCount);
            holder.center.levelIcon.setImageResource(CoinLevelUtils.getStarLevelIcon(this.context, CommonUtils.parseIntSafe(centerItem.starLevel)));
            holder.center.nicknameText.setText(centerItem.nickName);

        } else {
            holder.center.itemView.setVisibility(View.INVISIBLE);
        }
        // The right slot uses index offset 2 and is empty in any partial last row, whether that
        // row holds one item or two.
        if (rightItem != null) {
            holder.right.itemView.setVisibility(View.VISIBLE);
            cellView = holder.right.itemView;
            i = position * 3 + 2;
            if (i >= this.items.size()) {
                i = -1;
            }
            bindClickListener(cellView, position, i);
            if (!TextUtils.isEmpty(rightItem.photoPath)) {
                String photoPath = rightItem.photoPath;
                if ((TextUtils.isEmpty(photoPath)) || (this.imageLoader == null)) {
                    holder.right.image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(photoPath), holder.right.image);
                }
            } else {
                String imgPath = rightItem.imgPath;
                if ((TextUtils.isEmpty(imgPath)) || (this.imageLoader == null)) {
                    holder.right.image.setImageResource(R.drawable.fanxing_live_hall_item_default);
                } else {
                    this.imageLoader.displayImage(toAbsoluteUrl(imgPath), holder.right.image);
                }
            }
            if ("1".equals(rightItem.status)) {
                holder.right.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.right.tagView.setVisibility(View.GONE);
            }
            String viewerCount = this.context.getString(R.string.fanxing_livehall_viewer_number, new Object[]{rightItem.viewerNum});
            holder.right.countText.setText(viewerCount);
            holder.right.levelIcon.setImageResource(CoinLevelUtils.getStarLevelIcon(this.context, CommonUtils.parseIntSafe(rightItem.starLevel)));
            holder.right.nicknameText.setText(rightItem.nickName);

        } else {
            holder.right.itemView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
