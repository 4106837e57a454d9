package com.zaltatro.fanxing.core.liveroom.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomCallbackList;
import com.zaltatro.fanxing.core.liveroom.entity.EmojiEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text with emoji: each "[/name]" of a known emoji shows as its image, as tall as the text. The
 * normal set is for everyone; members also have the member set.
 */
public final class RichTextHelper {

    private static final Pattern EMOJI = Pattern.compile("\\[/([^\\[\\]]+?)\\]");

    /** Ids of the member set start here; the normal set counts from 1. */
    private static final int MEMBER_ID_BASE = 101;

    public static void setText(Context context, TextView view, String text) {
        view.setText(toRichText(context, text, false, (int) view.getTextSize()));
    }

    /** The normal set, or the member set, in panel order. */
    public static List<EmojiEntity> emojis(Context context, boolean member) {
        String[] names = context.getResources().getStringArray(
                member ? R.array.fanxing_member_emoji_names : R.array.fanxing_emoji_names);
        List<EmojiEntity> list = new ArrayList<EmojiEntity>();
        for (int i = 0; i < names.length; i++) {
            list.add(new EmojiEntity((member ? MEMBER_ID_BASE : 1) + i, names[i]));
        }
        return list;
    }

    /** The text with the emoji of the normal set (and the member set when member) as images. */
    static SpannableString toRichText(Context context, String text, boolean member, int size) {
        SpannableString rich = new SpannableString(text == null ? "" : text);
        List<EmojiEntity> known = emojis(context, false);
        if (member) {
            known.addAll(emojis(context, true));
        }
        Matcher matcher = EMOJI.matcher(rich);
        while (matcher.find()) {
            for (EmojiEntity emoji : known) {
                if (emoji.name.equals(matcher.group(1))) {
                    Bitmap bitmap = LiveRoomCallbackList.getEmojiBitmap(context, emoji.id, size, size);
                    if (bitmap != null) {
                        rich.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }
        return rich;
    }
}
