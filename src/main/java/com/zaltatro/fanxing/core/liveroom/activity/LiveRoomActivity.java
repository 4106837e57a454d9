/*
 * onCreate sizes the video area and starts loadRoomInfo; a successful load stores the info in
 * LiveRoomSession, builds the UI once through showRoom, then joinChat opens a new chat socket in
 * place of any old one. onUserInfoChanged repeats the load when the logged-in user differs from
 * the one the socket joined as. Fragments on the pages call back into sendChat, startPrivateChat,
 * openGiftStore, mute and kick. Those methods and the video tap depend on the fragments and pager
 * that showRoom creates, so they need the first load to have succeeded.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.liveroom.GiftResManager;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.socket.ChatSocketClient;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.liveroom.a.LiveRoomPagerAdapter;
import com.zaltatro.fanxing.core.liveroom.entity.GrabseatFragEvent;
import com.zaltatro.fanxing.core.protocol.manage.KickCallback;
import com.zaltatro.fanxing.core.protocol.manage.ManageProtocol;
import com.zaltatro.fanxing.core.protocol.room.RoomInfoCallback;
import com.zaltatro.fanxing.core.protocol.room.RoomInfoProtocol;

import org.json.JSONObject;

/**
 * The live room: the star's video under the broadcast, fly-screen and gift overlays (a tap on it
 * opens the seat panel), the tools, the chat pages (public, private, audience, fans), the chat
 * input and the gift store. It loads the room info into LiveRoomSession, then joins the room's
 * chat socket, again when another user logs in.
 */
public class LiveRoomActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the room id that onCreate reads.
     */
    public static final String KEY_ROOM_ID = "roomId";

    /**
     * Radio button ids in page order: index i is pager page i, which both tab listeners rely on.
     */
    private static final int[] TABS = { R.id.liveroom_tab_public, R.id.liveroom_tab_private,
            R.id.liveroom_tab_audience, R.id.liveroom_tab_fans };

    Toast muteTip;

    /**
     * Kept so the anonymous callbacks can toast with the activity as context.
     */
    Context activityContext;

    private String roomId;

    private TextView stateText;

    private ViewPager pager;

    private LiveRoomPagerAdapter pagerAdapter;

    /**
     * Set once by showRoom; stops the fragments being added twice on later loads and decides
     * whether the state text shows progress and errors.
     */
    private boolean roomShown = false;

    /**
     * The current connection; joinChat closes it before making a new one, and onDestroy closes it.
     */
    private ChatSocketClient chatSocket;

    /** Who the chat socket entered as: a user id, or null for the guest. */
    private String socketUserId;

    /**
     * This and the other fragment fields are created in showRoom, so they stay null until the
     * first room info load succeeds.
     */
    private LiveRoomVideoFragment videoFragment;

    private LiveRoomGrabseatFragment seatFragment;

    private LiveRoomInputFragment inputFragment;

    private LiveRoomGiftStoreFragment giftStoreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.fanxing_liveroom_activity);
        roomId = getIntent().getStringExtra(KEY_ROOM_ID);
        stateText = (TextView) findViewById(R.id.liveroom_state);
        stateText.setOnClickListener(this);
        View videoArea = findViewById(R.id.liveroom_video_area);
        // A 4:3 frame across the screen width, e.g. 1080 px wide gives 1080 * 3 / 4 = 810 px high.
        videoArea.getLayoutParams().height = CommonUtils.getScreenWidth(this) * 3 / 4;
        videoArea.setOnClickListener(this);
        GiftResManager.getInstance(this);
        loadRoomInfo();
    }

    /**
     * Used for the first entry, the retry tap on the state text and re-entry after a user change.
     */
    private void loadRoomInfo() {
        // Progress text shows only before the room is up; a later reload runs quietly under the
        // live room.
        if (!roomShown) {
            stateText.setText(R.string.fanxing_liveroom_entering);
            stateText.setVisibility(View.VISIBLE);
        }
        new RoomInfoProtocol(this).request(roomId, new RoomInfoCallback() {
            @Override
            public void onSuccess(LiveRoomSession.RoomInfo roomInfo) {
                // A reply arriving after the activity began finishing is dropped, so no fragments
                // or socket start for a closing screen.
                if (isFinishing()) {
                    return;
                }
                // Set before showRoom and joinChat, which read LiveRoomSession.roomInfo; joinChat
                // takes the socket host and port from it.
                LiveRoomSession.setRoomInfo(roomInfo);
                if (!roomShown) {
                    showRoom();
                }
                joinChat();
            }

            @Override
            public void onFailure(String message) {
                // A failed reload after the room is shown leaves the room and the old socket as
                // they were.
                if (!roomShown) {
                    stateText.setText(getString(R.string.fanxing_liveroom_enter_failed, message));
                }
            }
        });
    }

    private void showRoom() {
        // Set first, so a reload that arrives later skips this method.
        roomShown = true;
        stateText.setVisibility(View.GONE);
        videoFragment = new LiveRoomVideoFragment();
        seatFragment = new LiveRoomGrabseatFragment();
        Bundle seatArgs = new Bundle();
        seatArgs.putBoolean("videoStatus", false);
        seatFragment.setArguments(seatArgs);
        inputFragment = new LiveRoomInputFragment();
        giftStoreFragment = new LiveRoomGiftStoreFragment();
        // All overlay, input, seat and store fragments go in one transaction, each into its own
        // container.
        fragmentManager.beginTransaction()
                .add(R.id.liveroom_video_container, videoFragment)
                .add(R.id.liveroom_gift_anim_container, new LiveRoomPlayGiftAnimationFragment())
                .add(R.id.liveroom_flyscreen_container, new LiveRoomPlayFlyScreenFragment())
                .add(R.id.liveroom_broadcast_container, new LiveRoomPlayBroadcastFragment())
                .add(R.id.liveroom_gift_info_container, new LiveRoomPlayGiftInfoFragment())
                .add(R.id.liveroom_shake_container, new LiveRoomShakeFragment())
                .add(R.id.liveroom_input_container, inputFragment)
                .add(R.id.liveroom_seat_container, seatFragment)
                .add(R.id.liveroom_gift_store_container, giftStoreFragment)
                .commit();
        pagerAdapter = new LiveRoomPagerAdapter(fragmentManager);
        pager = (ViewPager) findViewById(R.id.liveroom_pager);
        // TABS.length - 1 is 3, so all four pages stay loaded while switching tabs.
        pager.setOffscreenPageLimit(TABS.length - 1);
        pager.setAdapter(pagerAdapter);
        final RadioGroup tabs = (RadioGroup) findViewById(R.id.liveroom_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the index of the checked id; an id outside TABS leaves the page unchanged.
                for (int i = 0; i < TABS.length; i++) {
                    if (TABS[i] == checkedId) {
                        pager.setCurrentItem(i);
                    }
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The two listeners trigger each other once and stop there, since the tab or page
                // they set already matches.
                tabs.check(TABS[position]);
            }
        });
        findViewById(R.id.liveroom_gift_btn).setOnClickListener(new GiftStoreOpenClickListener(giftStoreFragment));
        findViewById(R.id.liveroom_broadcast_btn).setOnClickListener(this);
        findViewById(R.id.liveroom_flyscreen_btn).setOnClickListener(this);
        findViewById(R.id.liveroom_dynamic_btn).setOnClickListener(this);
        findViewById(R.id.liveroom_week_btn).setOnClickListener(this);
    }

    private void joinChat() {
        if (chatSocket != null) {
            // Closing first keeps a single open socket when the room is joined again after a user
            // change.
            chatSocket.close();
        }
        LiveRoomSession.SocketConfig config = LiveRoomSession.roomInfo.socketConfig;
        // Recorded so onUserInfoChanged can tell whether the logged-in user now differs from the
        // one the socket entered as.
        socketUserId = UserConfig.getInstance().getUserId();
        chatSocket = new ChatSocketClient(config.host, config.port, CommonUtils.buildSocketParams(this));
        chatSocket.connect();
    }

    /** After a login or logout the room is joined again as the new user. */
    @Override
    protected void onUserInfoChanged() {
        // TextUtils.equals counts two nulls as equal, so a guest who stays a guest triggers
        // nothing.
        if (roomShown && !TextUtils.equals(socketUserId, UserConfig.getInstance().getUserId())) {
            loadRoomInfo();
        }
    }

    /** A chat line to the room, or only to the receiver when secret. */
    final void sendChat(String text, boolean secret, String receiverId, String receiverName) {
        try {
            JSONObject content = new JSONObject();
            content.put("chatmsg", text);
            content.put("issecrect", secret ? 1 : 0);
            // A public line carries receiver id "0" and an empty name; receiverId and receiverName
            // are only used when secret.
            content.put("receiverid", secret ? receiverId : "0");
            content.put("receivername", secret ? receiverName : "");
            JSONObject message = new JSONObject();
            // The chat content is wrapped with the command number and this room's id before
            // sending.
            message.put("cmd", 501);
            message.put("roomid", roomId);
            message.put("content", content);
            chatSocket.send(message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startPrivateChat(String userId, String nickName) {
        inputFragment.setPrivateTarget(userId, nickName);
        // Page 1 is the private tab, per the TABS order.
        pager.setCurrentItem(1);
    }

    public final void openGiftStore(String userId, String nickName) {
        // The store then opens for this viewer instead of defaulting to the star.
        giftStoreFragment.setReceiver(userId, nickName);
        giftStoreFragment.open();
    }

    public final void mute(String userId) {
        // The result is handled by LiveRoomMuteCallback.
        new ManageProtocol(this).mute(roomId, userId, new LiveRoomMuteCallback(this));
    }

    public final void kick(String userId) {
        new ManageProtocol(this).kick(roomId, userId, new KickCallback() {
            @Override
            public void onSuccess() {
                // On success the adapter's item at index 2, the audience page in TABS order, is
                // cast to LiveRoomAudienceFragment and reloads its viewers.
                CommonUtils.showShortTextToast(activityContext, "已踢出房间");
                ((LiveRoomAudienceFragment) pagerAdapter.getItem(2)).loadViewers();
            }

            @Override
            public void onFailure(String message) {
                CommonUtils.showShortTextToast(activityContext, message);
            }
        });
    }

    /**
     * Seat fragment events: type 1 closes the room, type 3 sets the video state from event.data;
     * other types are ignored.
     */
    public void onEventMainThread(GrabseatFragEvent event) {
        if (event.type == 1) {
            finish();
        } else if (event.type == 3) {
            // Boolean.TRUE.equals gives false for null or non-Boolean data, so those pass false.
            videoFragment.setVideoOff(Boolean.TRUE.equals(event.data));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The state text retries only before the room is shown; after that it is hidden.
        if (id == R.id.liveroom_state && !roomShown) {
            loadRoomInfo();
        } else if (id == R.id.liveroom_video_area && roomShown) {
            seatFragment.showSeatPanel();
        } else if (id == R.id.liveroom_broadcast_btn || id == R.id.liveroom_flyscreen_btn) {
            Bundle args = new Bundle();
            // KEY_TYPE 1 for the broadcast button, 2 for the fly-screen button; both open the same
            // sending page.
            args.putInt("KEY_TYPE", id == R.id.liveroom_broadcast_btn ? 1 : 2);
            Fragment page = new LiveRoomSendBroadcastFragment();
            page.setArguments(args);
            showPage(page);
        } else if (id == R.id.liveroom_dynamic_btn) {
            showPage(new LiveRoomGiftDynamicFragment());
        } else if (id == R.id.liveroom_week_btn) {
            showPage(new LiveRoomWeekGiftDynamicFragment());
        }
    }

    /** A page over the room; back closes it. */
    private void showPage(Fragment page) {
        // Every page goes into the same container on top of the last, and the back stack entry
        // lets back remove it.
        fragmentManager.beginTransaction().add(R.id.liveroom_page_container, page).addToBackStack(null).commit();
    }

    @Override
    public void onDestroy() {
        // Null when no room info load ever succeeded.
        if (chatSocket != null) {
            chatSocket.close();
        }
        super.onDestroy();
    }
}
