package com.zaltatro.fanxing.core.common.liveroom;

import android.content.Context;

import com.zaltatro.fanxing.core.common.base.BaseFragment2;
import com.zaltatro.fanxing.core.common.base.entity.CallbackEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A BaseActivity's attached fragments in the order they attached, walked newest first for key
 * events; and the live-room entry points shared by the module.
 */
public final class LiveRoomCallbackList {

    private final ArrayList<CallbackEntry> entries = new ArrayList<CallbackEntry>();

    public void add(BaseFragment2 fragment) {
        entries.add(new CallbackEntry(fragment));
    }

    public void remove(BaseFragment2 fragment) {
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
}
