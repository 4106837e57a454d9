/*
 * Runs the live room's chat input bar: a text field, an emoji panel that slides up in place of the
 * soft keyboard, a private-chat switch and a send button. Clicks in onClick and changes of the
 * switch are not acted on directly. They become message codes for InputFragmentHandler, and the
 * package-private methods here do the work. sendMessage hands the trimmed text, the switch state
 * and the chosen viewer to LiveRoomActivity.sendChat, so the fragment must sit in that activity.
 * setPrivateTarget needs the views found in onViewCreated, so it may only be called once the view
 * exists.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.widget.CirclePageIndicator;
import com.zaltatro.fanxing.core.liveroom.a.EmojiKeyboardPanel;

/**
 * The room's chat input: text with emoji (the emoji panel takes the keyboard's place), the private
 * chat switch with the viewer it goes to, and send. Each action is a code of the handler.
 */
public class LiveRoomInputFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Every user action goes through this handler as a message code, so the work runs later from
     * the handler's queue rather than inside the click or check-change callback.
     */
    final Handler handler = new InputFragmentHandler(this);

    /** The emoji panel. */
    View animView;

    /**
     * The private-chat switch; setPrivateTarget sets its label from the chosen viewer's nickname.
     */
    CompoundButton toggleSwitch;

    /**
     * Turning the switch on with no viewer chosen shows a hint and posts code 7 with FALSE, the
     * same code setPrivateTarget posts with TRUE; turning it off does nothing here.
     */
    final CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (checked && receiverId == null) {
                CommonUtils.showShortToast(activity, R.string.fanxing_liveroom_private_pick);
                handler.obtainMessage(7, Boolean.FALSE).sendToTarget();
            }
        }
    };

    private EditText inputEdit;

    private ImageView inputTypeImage;

    /**
     * Null until setPrivateTarget runs; toggleListener reads null as no viewer chosen.
     */
    private String receiverId;

    private String receiverName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_liveroom_input_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toggleSwitch = (CompoundButton) view.findViewById(R.id.input_private_switch);
        inputTypeImage = (ImageView) view.findViewById(R.id.input_type_image);
        inputEdit = (EditText) view.findViewById(R.id.input_edit);
        animView = view.findViewById(R.id.input_emoticon_panel);
        // The adapter is handed inputEdit, so the field must be looked up before it.
        ViewPager pager = (ViewPager) animView.findViewById(R.id.emoticon_viewpager);
        pager.setAdapter(new EmojiKeyboardPanel(activity, inputEdit));
        ((CirclePageIndicator) animView.findViewById(R.id.emoticon_indicator)).setViewPager(pager);
        toggleSwitch.setOnCheckedChangeListener(toggleListener);
        inputTypeImage.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        view.findViewById(R.id.input_send_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.input_type_image) {
            // Code 1 while the emoji panel is showing, 3 while it is hidden; showEmotionPanel and
            // hideEmotionPanel switch the image between the keyboard and emoji icons.
            handler.sendEmptyMessage(animView.getVisibility() == View.VISIBLE ? 1 : 3);
        } else if (id == R.id.input_edit) {
            handler.sendEmptyMessage(4);
        } else if (id == R.id.input_send_btn) {
            handler.sendEmptyMessage(5);
        }
    }

    final void showKeyboard() {
        // The emoji panel is hidden first so the keyboard never opens over it; focus is requested
        // before showSoftInput, which only opens for the focused view.
        hideEmotionPanel();
        inputEdit.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputEdit, 0);
    }

    final void hideKeyboard() {
        CommonUtils.hideKeyboard(activity, inputEdit);
    }

    final void showEmotionPanel() {
        // The keyboard is hidden first so only the panel takes the bottom of the screen, and the
        // icon shows the keyboard while the panel is up.
        hideKeyboard();
        inputTypeImage.setImageResource(R.drawable.fanxing_input_type_keyboard);
        // Made visible before the slide-up starts, since an animation on a GONE view is not drawn.
        animView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fanxing_show_from_bottom);
        animation.setAnimationListener(new InputFragmentAnimationListener(this));
        animView.startAnimation(animation);
    }

    final void hideEmotionPanel() {
        inputTypeImage.setImageResource(R.drawable.fanxing_input_type_ematicon);
        // GONE rather than INVISIBLE, so the panel gives its space back to the layout.
        animView.setVisibility(View.GONE);
    }

    /** Sends the text to the room, or privately to the chosen viewer when the switch is on. */
    final void sendMessage() {
        // Trimmed, so a message of only spaces counts as empty and stops here before any login is
        // asked for.
        final String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            CommonUtils.showShortToast(activity, R.string.fanxing_liveroom_chat_empty);
            return;
        }
        // The text is fixed now, but the switch state and receiverId are read only when the
        // runnable runs, after a login if one was needed; after sendChat, codes 2 and then 6 are
        // posted.
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                ((LiveRoomActivity) activity).sendChat(text, toggleSwitch.isChecked(), receiverId, receiverName);
                handler.sendEmptyMessage(2);
                handler.sendEmptyMessage(6);
            }
        });
    }

    final void clearInput() {
        inputEdit.setText("");
    }

    /** The viewer the private chat goes to; turns the switch on. */
    public final void setPrivateTarget(String userId, String nickName) {
        // Stored before code 7 is posted, so toggleListener finds a receiver if the switch turns
        // on.
        receiverId = userId;
        receiverName = nickName;
        // getString needs the fragment to be attached, and toggleSwitch exists only after
        // onViewCreated.
        toggleSwitch.setText(getString(R.string.fanxing_liveroom_private_to, nickName));
        handler.obtainMessage(7, Boolean.TRUE).sendToTarget();
    }
}
