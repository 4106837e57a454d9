package com.zaltatro.fanxing.core.common.liveroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.entity.CallbackEntry;
import com.zaltatro.fanxing.core.liveroom.activity.LiveRoomActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A BaseActivity's attached fragments in the order they attached, walked newest first for key
 * events; and the live-room entry points shared by the module.
 */
public final class LiveRoomCallbackList {

    private final ArrayList<CallbackEntry> entries = new ArrayList<CallbackEntry>();

    public void add(BaseFragment fragment) {
        entries.add(new CallbackEntry(fragment));
    }

    public void remove(BaseFragment fragment) {
        for (Iterator<CallbackEntry> it = entries.iterator(); it.hasNext(); ) {
            if (it.next().fragment == fragment) {
                it.remove();
            }
        }
    }

    public int size() {
        return entries.size();
    }

    /** Positioned after the last entry: walk it with hasPrevious/previous. */
    public ListIterator<CallbackEntry> iterator() {
        return entries.listIterator(entries.size());
    }

    public void clear() {
        entries.clear();
    }

    /**
     * The analytics source type: 1 when the module runs as its own app, 2 when it runs inside the
     * player.
     */
    public static int getSourceType(Context context) {
        return "com.zaltatro.fanxing".equals(context.getPackageName()) ? 1 : 2;
    }

    /** Opens the live room of that id. */
    public static void openRoom(Context context, String roomId) {
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra(LiveRoomActivity.KEY_ROOM_ID, roomId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The emoji image of that id (drawable fanxing_emoji_&lt;id&gt;) at width x height, as typed text
     * shows it; null when there is none.
     */
    public static Bitmap getEmojiBitmap(Context context, int emojiId, int width, int height) {
        int res = context.getResources().getIdentifier("fanxing_emoji_" + emojiId, "drawable",
                context.getPackageName());
        if (res == 0) {
            return null;
        }
        Drawable emoji = context.getResources().getDrawable(res);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        emoji.setBounds(0, 0, width, height);
        emoji.draw(new Canvas(bitmap));
        return bitmap;
    }
}
