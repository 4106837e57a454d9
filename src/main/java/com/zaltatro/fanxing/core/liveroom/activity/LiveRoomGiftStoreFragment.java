/*
 * The store panel stays in the layout and is shown or hidden through storeLayout. open defaults
 * the receiver to the star, refreshes the balance and tab, and loads the lists only on first use;
 * reload asks GiftListProtocol for both lists, GiftStoreFragmentCallback stores them and posts
 * back through handler, and showGifts fills both adapters and clears the choice. selectedGift is
 * shared by both grids' click listeners and sendGift. Many fields are package-visible so the
 * helper listeners in this package can read and change them.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.user.UserCoinSync;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.liveroom.a.GiftStoreAdapter;
import com.zaltatro.fanxing.core.protocol.gift.GiftListProtocol;
import com.zaltatro.fanxing.core.protocol.gift.SendGiftCallback;
import com.zaltatro.fanxing.core.protocol.gift.SendGiftProtocol;
import com.zaltatro.fanxing.core.protocol.room.entity.GiftWarehouseEntity;

import java.util.List;

/**
 * The gift store over the room, with two tabs (the tab text switches them): the warehouse, the
 * gifts the user owns, and the mall, gifts bought with star coins. The chosen gift goes to the
 * star, or to the viewer picked in the audience list. When the user info changes (the balance
 * after a gift, a login) the mall shows it and a used warehouse reloads.
 */
public class LiveRoomGiftStoreFragment extends BaseFragment {

    /** 1 warehouse, 2 mall. */
    int giftType = 2;

    /** The warehouse changed on the server since it loaded. */
    boolean needRefresh = false;

    /**
     * The gift the next send uses, from either grid; showGifts clears it and sendGift refuses to
     * send while it is null.
     */
    GiftWarehouseEntity selectedGift;

    /**
     * sendGift checks this adapter's items to decide whether a gift comes from the warehouse.
     */
    GiftStoreAdapter warehouseAdapter;

    private GiftStoreAdapter mallAdapter;

    /**
     * Shows the current tab's name and, when tapped, switches tabs through
     * GiftStoreTabSwitchListener.
     */
    TextView giftTypeText;

    View warehouseView;

    View mallView;

    View mallEmptyView;

    /**
     * Bound to the looper of the thread that constructs the fragment; the load callback posts
     * through it to update views.
     */
    final Handler handler = new Handler();

    List<GiftWarehouseEntity> warehouseGifts;

    /**
     * null until a load succeeds, which open uses to decide whether to load.
     */
    List<GiftWarehouseEntity> mallGifts;

    private View storeLayout;

    private TextView stateText;

    private TextView receiverText;

    private TextView coinText;

    /**
     * null means no viewer was picked; open then uses the star, and close resets it so the next
     * open goes to the star again.
     */
    private String receiverId;

    private String receiverName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_liveroom_gift_store_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storeLayout = view.findViewById(R.id.gift_store_layout);
        giftTypeText = (TextView) view.findViewById(R.id.gift_type_text);
        warehouseView = view.findViewById(R.id.gift_warehouse_grid);
        mallView = view.findViewById(R.id.gift_mall_grid);
        mallEmptyView = view.findViewById(R.id.gift_mall_empty);
        stateText = (TextView) view.findViewById(R.id.gift_store_state);
        receiverText = (TextView) view.findViewById(R.id.gift_receiver_text);
        coinText = (TextView) view.findViewById(R.id.gift_coin_text);
        warehouseAdapter = new GiftStoreAdapter(activity, true);
        mallAdapter = new GiftStoreAdapter(activity, false);
        GridView warehouseGrid = (GridView) warehouseView;
        warehouseGrid.setAdapter(warehouseAdapter);
        warehouseGrid.setOnItemClickListener(new GiftStoreItemClickListener(this));
        GridView mallGrid = (GridView) mallView;
        mallGrid.setAdapter(mallAdapter);
        mallGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Choosing in the mall clears the warehouse highlight, so only one gift is marked
                // across both grids; both adapters redraw.
                selectedGift = mallAdapter.getItem(position);
                mallAdapter.setSelectedGift(selectedGift);
                warehouseAdapter.setSelectedGift(null);
                mallAdapter.notifyDataSetChanged();
                warehouseAdapter.notifyDataSetChanged();
            }
        });
        giftTypeText.setOnClickListener(new GiftStoreTabSwitchListener(this));
        view.findViewById(R.id.gift_refresh_btn).setOnClickListener(new GiftStoreRefreshClickListener(this));
        view.findViewById(R.id.gift_close_btn).setOnClickListener(new GiftStoreCloseClickListener(this));
        view.findViewById(R.id.gift_send_btn).setOnClickListener(new GiftStoreActionClickListener(this));
        stateText.setOnClickListener(new GiftStoreReloadClickListener(this));
        // setOnClickListener marks the view clickable even with null, so taps on the panel are
        // consumed and do not reach views underneath.
        storeLayout.setOnClickListener(null);
        // Hidden until open is called.
        storeLayout.setVisibility(View.GONE);
    }

    /** Shows the store, for the star unless a viewer was picked. */
    final void open() {
        if (receiverId == null) {
            setReceiver(LiveRoomSession.roomInfo.starData.userId, LiveRoomSession.roomInfo.starData.nickName);
        }
        storeLayout.setVisibility(View.VISIBLE);
        // Runs on every open so the balance and tab are current even when the lists are cached.
        refreshMall();
        // Lists load on the first open, or again while earlier loads have failed; later opens
        // reuse them.
        if (mallGifts == null) {
            reload();
        }
    }

    final void close() {
        storeLayout.setVisibility(View.GONE);
        // Only the receiver is cleared; the selected gift and loaded lists stay for the next open.
        receiverId = null;
    }

    public final void setReceiver(String userId, String nickName) {
        receiverId = userId;
        receiverName = nickName;
        receiverText.setText(getString(R.string.fanxing_gift_receiver, nickName));
    }

    final void reload() {
        // Cleared before the request, since the lists about to arrive are current.
        needRefresh = false;
        stateText.setText(R.string.fanxing_gift_loading);
        stateText.setVisibility(View.VISIBLE);
        new GiftListProtocol(activity).request(UserConfig.getInstance().getUserId(), new GiftStoreFragmentCallback(this));
    }

    final void onLoadFailed(String message) {
        // The error stays on the state text, which has a reload click listener set in
        // onViewCreated.
        stateText.setText(getString(R.string.fanxing_gift_load_failed, message));
        stateText.setVisibility(View.VISIBLE);
    }

    /** Puts the loaded lists on the tabs; the choice starts again. */
    final void showGifts() {
        stateText.setVisibility(View.GONE);
        // The choice is cleared because the chosen object may not be in the new lists.
        selectedGift = null;
        warehouseAdapter.setSelectedGift(null);
        mallAdapter.setSelectedGift(null);
        warehouseAdapter.setItems(warehouseGifts);
        mallAdapter.setItems(mallGifts);
        warehouseAdapter.notifyDataSetChanged();
        mallAdapter.notifyDataSetChanged();
        // Runs after the adapters hold the new lists, so hasMallGifts sees the new count.
        refreshMall();
    }

    final boolean hasMallGifts() {
        // Counts the adapter rather than mallGifts, so it matches what is shown; zero before the
        // first load.
        return mallAdapter.getCount() > 0;
    }

    /** The balance, and the tab shown now. */
    final void refreshMall() {
        String coin = UserConfig.getInstance().getCoin();
        // A null or empty balance shows as 0.
        coinText.setText(getString(R.string.fanxing_gift_coin, TextUtils.isEmpty(coin) ? "0" : coin));
        giftTypeText.setText(giftType == 1 ? R.string.fanxing_gift_type_warehouse : R.string.fanxing_gift_type_mall);
        warehouseView.setVisibility(giftType == 1 ? View.VISIBLE : View.GONE);
        // Example: giftType 2 with zero mall items shows only the empty view; giftType 1 hides
        // both mall views whatever the count.
        mallView.setVisibility(giftType == 2 && hasMallGifts() ? View.VISIBLE : View.GONE);
        mallEmptyView.setVisibility(giftType == 2 && !hasMallGifts() ? View.VISIBLE : View.GONE);
    }

    /** Gives one of the chosen gift: out of the warehouse when it is the warehouse's, else bought. */
    final void sendGift() {
        // Copied so a later change of selection does not alter which gift this send uses.
        final GiftWarehouseEntity gift = selectedGift;
        if (gift == null) {
            CommonUtils.showShortToast(activity, R.string.fanxing_gift_choose);
            return;
        }
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs: a gift found in the warehouse adapter's list is
                // sent from there, any other is bought.
                final boolean fromWarehouse = warehouseAdapter.getItems().contains(gift);
                // The count is always 1; receiverId is the star or the viewer set through
                // setReceiver.
                new SendGiftProtocol(activity).send(LiveRoomSession.roomId, receiverId, gift.giftId, 1, fromWarehouse,
                        new SendGiftCallback() {
                            @Override
                            public void onSuccess() {
                                CommonUtils.showShortToast(activity, R.string.fanxing_gift_sent);
                                // Each success overwrites the flag: true after a warehouse gift,
                                // false after a mall one.
                                needRefresh = fromWarehouse;
                                // Asks for the balance again after spending.
                                UserCoinSync.getInstance().refresh(activity);
                            }

                            @Override
                            public void onFailure(String message) {
                                CommonUtils.showShortTextToast(activity, message);
                            }
                        });
            }
        });
    }

    @Override
    protected void onUserInfoChanged() {
        // A new GiftStoreCallback is made on each change and run at once.
        new GiftStoreCallback(this).onCallback();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // isShown is true only when the panel and all its ancestors are visible, so back closes
        // the store only while it is on screen and otherwise goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && storeLayout.isShown()) {
            close();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }
}
