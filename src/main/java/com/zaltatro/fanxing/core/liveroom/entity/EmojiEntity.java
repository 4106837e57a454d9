package com.zaltatro.fanxing.core.liveroom.entity;

/**
 * An emoji: its image (drawable fanxing_emoji_&lt;id&gt;) and the name typed as "[/name]".
 */
public class EmojiEntity {
    public int id;
    public String name;

    public EmojiEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
