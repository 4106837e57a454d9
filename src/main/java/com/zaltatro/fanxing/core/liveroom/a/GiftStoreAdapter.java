/*
 * Binds each GiftWarehouseEntity to a gift store cell showing its image, its name and a count or
 * price. Warehouse mode shows the owned count prefixed by x, and mall mode shows the price
 * followed by 星币. The mode is fixed at construction. The selection is held by reference and
 * compared with ==, so only that same entity object is highlighted. setSelectedGift does not
 * notify, so the caller must refresh the grid for the highlight to move.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.protocol.room.entity.GiftWarehouseEntity;

/**
 * A grid of the gift store: the warehouse's gifts with how many are owned, or the mall's with
 * their price; the chosen gift is highlighted.
 */
public final class GiftStoreAdapter extends BaseListAdapter<GiftWarehouseEntity> {
    private final Context context;
    private final FadeInImageLoader imageLoader;
    private final boolean warehouse;
    private GiftWarehouseEntity selectedGift;

    public GiftStoreAdapter(Context context, boolean warehouse) {
        this.context = context;
        // Each adapter builds its own loader from the context it is given.
        this.imageLoader = new FadeInImageLoader(context);
        this.warehouse = warehouse;
    }

    public final void setSelectedGift(GiftWarehouseEntity gift) {
        selectedGift = gift;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the item layout root's params apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.fanxing_liveroom_gift_store_item, parent, false);
        }
        GiftWarehouseEntity gift = getItem(position);
        imageLoader.displayImage((ImageView) convertView.findViewById(R.id.gift_store_item_image), gift.image, 0);
        ((TextView) convertView.findViewById(R.id.gift_store_item_name)).setText(gift.giftName);
        ((TextView) convertView.findViewById(R.id.gift_store_item_price)).setText(
                warehouse ? "x" + gift.num : gift.price + "星币");
        // Set on every bind, both ways, so a recycled cell never keeps an old highlight. With no
        // gift selected, no cell is highlighted.
        convertView.setBackgroundColor(gift == selectedGift ? Color.parseColor("#ffd54f") : Color.TRANSPARENT);
        return convertView;
    }
}
