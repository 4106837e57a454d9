/*
 * Lets the user write a room broadcast (type 1) or a fly-screen message (type 2) with a length
 * limit and emoticon panels, then sends it through the matching protocol. onViewCreated reads
 * KEY_TYPE, sets the title, button text and length filter (50 or 40), and binds both emoticon
 * pagers to the same EditText. Each text change refreshes the remaining-count hint; at the limit
 * the text is re-rendered through an emoticon helper. Send rejects empty text, goes through the
 * login check, then posts a 200 ms delayed handler message whose callback calls the protocol and
 * shows a waiting dialog that onDetach dismisses.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleFragment;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.widget.CirclePageIndicator;
import com.zaltatro.fanxing.core.liveroom.a.EmojiInputPanel;
import com.zaltatro.fanxing.core.liveroom.a.EmojiKeyboardPanel;
import com.zaltatro.fanxing.core.liveroom.helper.EmoticonTextHelper;
import com.zaltatro.fanxing.core.liveroom.helper.MemberEmoticonTextHelper;
import com.zaltatro.fanxing.core.protocol.flyscreen.FlyScreenProtocol;
import com.zaltatro.fanxing.core.protocol.room.SendBroadcastProtocol;

public class LiveRoomSendBroadcastFragment extends BaseTitleFragment implements View.OnClickListener {
    private View rootView;
    EditText broadcastEdit;
    private ImageView inputTypeImage;
    private TextView leftNumText;
    private Button sendButton;
    private View emoticonLayout;
    private View emoticonSwitchLayout;
    private View normalButton;
    private View memberButton;
    private View normalEmoticonInput;
    private ViewPager normalViewPager;
    private CirclePageIndicator normalIndicator;
    private View memberEmoticonInput;
    private ViewPager memberViewPager;
    private CirclePageIndicator memberIndicator;

    /**
     * Read from KEY_TYPE in onViewCreated. Any value other than 1 gets the fly-screen title and
     * 40-character limit, but sendBroadcastMessage only sends for 1 or 2.
     */
    int broadcastType = 1; // 2为飞屏，1为直播间广播
    // 表情输入方式
    private int inputMode = 1; // 1为表情,2为键盘
    /**
     * Overwritten in onViewCreated; submitBroadcast compares the trimmed text length against it.
     */
    private int maxLength = 50;

    /**
     * Kept so onDetach can cancel a toast still on screen.
     */
    Toast toast = null;
    /**
     * Kept so onDetach can dismiss the dialog if the fragment goes away before the callback does.
     */
    Dialog waitDialog = null;

    /**
     * Every message sends, whatever its what value; the send button posts what 0 with a 200 ms
     * delay.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {
            sendBroadcastMessage();
            return true;
        }
    });

    /**
     * Sends the trimmed text for the current type. It does nothing unless the star's user id and
     * the current user id are both non-empty and the click-interval check passes. That check runs
     * last, so it is evaluated only once both ids are present.
     */
    void sendBroadcastMessage() {
        String userId = null;
        CommonUtils.hideKeyboard(activity, broadcastEdit);
        String text = broadcastEdit.getText().toString().trim();
        if (broadcastType == 1) { // 直播间广播
            String starUserId = null;
            try {
                // A null roomInfo or starData throws here. The exception is swallowed, userId is
                // never read, both ids stay null, and nothing is sent.
                starUserId = LiveRoomSession.roomInfo.starData.userId;
                userId = UserConfig.getInstance().getUserId();
            } catch (Exception ignored) {
            }
            if (!TextUtils.isEmpty(starUserId) && !TextUtils.isEmpty(userId) && checkClickInterval(500)) {
                // The dialog is stored in the field so onDetach can close it.
                waitDialog = DialogUtil.showWaitingDialog(activity, R.string.fanxing_waiting);
                new SendBroadcastProtocol(activity).sendBroadcast(starUserId, text, userId, new BroadcastSendCallback(this));
            }
        } else if (broadcastType == 2) { // 飞屏
            // roomId is passed to the fly-screen call as read from the session, without an empty
            // check.
            String roomId = LiveRoomSession.roomId;
            String currentUserId = UserConfig.getInstance().getUserId();
            String starUserId = null;
            try {
                starUserId = LiveRoomSession.roomInfo.starData.userId;
            } catch (Exception ignored) {
            }
            // Fly screen uses an interval argument of 1000 where the room broadcast uses 500.
            if (!TextUtils.isEmpty(starUserId) && !TextUtils.isEmpty(currentUserId) && checkClickInterval(1000)) {
                waitDialog = DialogUtil.showWaitingDialog(activity, R.string.fanxing_waiting);
                new FlyScreenProtocol(activity).sendFlyScreen(roomId, starUserId, text, currentUserId, new FlyScreenSendCallback(this));
            }
        }
    }

    @Override
    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed here so the keyboard is hidden before the fragment is popped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected final void onBackClick() {
        CommonUtils.hideKeyboard(activity, broadcastEdit);
        getFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_liveroom_send_broadcast_fragment, container, false);
    }

    @Override
    public void onDetach() {
        // Cancels the toast and closes the waiting dialog so neither stays on screen after the
        // fragment detaches.
        super.onDetach();
        if (toast != null) {
            toast.cancel();
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Reset to 1 before reading the arguments, so a missing bundle or key gives a room
        // broadcast.
        broadcastType = 1;
        if (args != null) {
            broadcastType = args.getInt("KEY_TYPE", 1);
        }
        CommonTitleEntity commonTitleEntity = new CommonTitleEntity();
        if (broadcastType == 1) {
            commonTitleEntity.title = getString(R.string.fanxing_liveroom_send_broadcast_title);
        } else {
            commonTitleEntity.title = getString(R.string.fanxing_liveroom_send_flyscreen_title);
        }
        bindTitle(view, commonTitleEntity);
        rootView = view.findViewById(R.id.root_layout);
        broadcastEdit = (EditText) view.findViewById(R.id.breadcast_edit);
        inputTypeImage = (ImageView) view.findViewById(R.id.input_type_image);
        leftNumText = (TextView) view.findViewById(R.id.left_num_text);
        sendButton = (Button) view.findViewById(R.id.send_btn);
        emoticonLayout = view.findViewById(R.id.broadcast_emoticon_layout);
        emoticonSwitchLayout = view.findViewById(R.id.emoticon_switch_layout);
        normalButton = view.findViewById(R.id.normal_btn);
        memberButton = view.findViewById(R.id.member_btn);
        normalEmoticonInput = view.findViewById(R.id.emoticon_input_normal);
        normalViewPager = (ViewPager) normalEmoticonInput.findViewById(R.id.emoticon_viewpager);
        normalIndicator = (CirclePageIndicator) normalEmoticonInput.findViewById(R.id.emoticon_indicator);
        memberEmoticonInput = view.findViewById(R.id.emoticon_input_member);
        memberViewPager = (ViewPager) memberEmoticonInput.findViewById(R.id.emoticon_viewpager);
        memberIndicator = (CirclePageIndicator) memberEmoticonInput.findViewById(R.id.emoticon_indicator);

        normalViewPager.setAdapter(new EmojiKeyboardPanel(activity, broadcastEdit));
        normalIndicator.setViewPager(normalViewPager);

        memberViewPager.setAdapter(new EmojiInputPanel(activity, broadcastEdit));
        memberIndicator.setViewPager(memberViewPager);

        // The panel is hidden here, but toggleInputMode runs with inputMode 1 and shows it again,
        // so the screen opens on the normal emoticon page.
        emoticonLayout.setVisibility(View.GONE);
        normalButton.setSelected(true);
        memberButton.setSelected(false);
        normalEmoticonInput.setVisibility(View.VISIBLE);
        memberEmoticonInput.setVisibility(View.GONE);
        toggleInputMode();

        // The LengthFilter caps raw input at 50 or 40 characters, including spaces, while the hint
        // and submitBroadcast count trimmed text.
        if (broadcastType == 1) {
            maxLength = 50;
            sendButton.setText(R.string.fanxing_liveroom_send_broadcast);
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            broadcastEdit.setFilters(filters);
        } else {
            maxLength = 40;
            sendButton.setText(R.string.fanxing_liveroom_send_flyscreen);
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            broadcastEdit.setFilters(filters);
        }

        // Shows the full count before any typing, for example 50 for a broadcast.
        updateLimitHint();

        // Only members see the normal/member tab switch; others keep the normal emoticon pager.
        if (LiveRoomSession.isMember()) {
            emoticonSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            emoticonSwitchLayout.setVisibility(View.GONE);
        }

        // Setting a listener, even null, marks the root clickable, so taps on empty areas are
        // consumed by it.
        rootView.setOnClickListener(null);
        inputTypeImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        memberButton.setOnClickListener(this);
        broadcastEdit.setOnClickListener(this);
        broadcastEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int _start, int _before, int _count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int _start, int _before, int _count) {
                // The hint is refreshed on every edit, including edits made by the emoticon
                // pagers.
                updateLimitHint();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after every change, so the text is re-rendered once it reaches the limit.
                submitBroadcast();
            }
        });
    }

    protected final void updateLimitHint() {
        // Counts the trimmed text. For example, "hello " gives 5, so the hint shows 45 for a
        // broadcast or 35 for a fly screen. The limits here are the literals 50 and 40, not
        // maxLength.
        int length = broadcastEdit.getText().toString().trim().length();
        String leftHint;
        if (broadcastType == 1) {
            leftHint = activity.getString(R.string.fanxing_liveroom_send_broadcast_limit, 50 - length);
        } else {
            leftHint = activity.getString(R.string.fanxing_liveroom_send_broadcast_limit, 40 - length);
        }
        leftNumText.setText(Html.fromHtml(leftHint));
    }

    private void toggleInputMode() {
        // Mode 1 hides the keyboard, shows the emoticon panel and sets the icon to the keyboard
        // image, which switches back to typing.
        if (inputMode == 1) {
            CommonUtils.hideKeyboard(activity, broadcastEdit);
            inputTypeImage.setImageResource(R.drawable.fanxing_input_type_keyboard);
            emoticonLayout.setVisibility(View.VISIBLE);
        } else {
            Context context = activity;
            View focusView = broadcastEdit;
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is requested only when the input method already considers the
            // EditText active.
            if (im.isActive(focusView)) {
                im.showSoftInput(focusView, 0);
            }
            inputTypeImage.setImageResource(R.drawable.fanxing_input_type_ematicon);
            emoticonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the trimmed length reaches maxLength, the text is re-rendered once through the member
     * or normal emoticon helper and the cursor is moved to the end. The sending flag stops that
     * from running again while the text stays at the limit.
     */
    protected final void submitBroadcast() {
        String message = broadcastEdit.getText().toString().trim();
        int len = message.length();
        if (len < maxLength) {
            // Dropping below the limit re-arms the re-rendering for the next time the limit is
            // reached.
            sending = false;
        } else if (!sending) {
            sending = true;
            if (LiveRoomSession.isMember()) {
                MemberEmoticonTextHelper.setEmoticonText(activity, broadcastEdit, message);
            } else {
                EmoticonTextHelper.setEmoticonText(activity, broadcastEdit, message);
            }
            // The cursor goes to the end using the trimmed length measured before re-rendering.
            broadcastEdit.setSelection(len);
        }
    }

    /**
     * Guards the re-rendering in submitBroadcast; despite its name it is not used by the send
     * path.
     */
    private boolean sending = false;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.breadcast_edit) {
            // Tapping the text box switches to keyboard mode only if it is not already in that
            // mode.
            if (inputMode != 2) {
                inputMode = 2;
                toggleInputMode();
            }
        } else if (id == R.id.input_type_image) {
            // The input-type icon flips between emoticon mode (1) and keyboard mode (2).
            if (inputMode == 1) {
                inputMode = 2;
            } else {
                inputMode = 1;
            }
            toggleInputMode();
        } else if (id == R.id.send_btn) {
            CommonUtils.hideKeyboard(activity, broadcastEdit);
            String text = broadcastEdit.getText().toString().trim();
            // Whitespace-only text counts as empty after trimming and only produces the type's
            // hint toast.
            if (TextUtils.isEmpty(text)) {
                if (broadcastType == 1) {
                    toast = CommonUtils.showShortToast(activity, R.string.fanxing_liveroom_send_broadcast_hint);
                } else if (broadcastType == 2) {
                    toast = CommonUtils.showShortToast(activity, R.string.fanxing_liveroom_send_flyscreen_hint);
                }
            } else {
                // The send is deferred through the handler with a 200 ms delay, after the
                // keyboard-hide call above.
                runAfterLoginIn(new Runnable() {
                    public void run() {
                        handler.sendEmptyMessageDelayed(0, 200);
                    }
                }, activity);
            }
        } else if (id == R.id.normal_btn) {
            // Tab switch: selects normal emoticons and shows only their pager.
            normalButton.setSelected(true);
            memberButton.setSelected(false);
            normalEmoticonInput.setVisibility(View.VISIBLE);
            memberEmoticonInput.setVisibility(View.GONE);
        } else if (id == R.id.member_btn) {
            // Tab switch: selects member emoticons and shows only their pager.
            normalButton.setSelected(false);
            memberButton.setSelected(true);
            normalEmoticonInput.setVisibility(View.GONE);
            memberEmoticonInput.setVisibility(View.VISIBLE);
        }
    }
}
