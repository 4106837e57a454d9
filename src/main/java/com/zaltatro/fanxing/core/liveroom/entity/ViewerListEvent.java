package com.zaltatro.fanxing.core.liveroom.entity;

/**
 * A line for the chat pages, as a chat message's JSON.
 */
public class ViewerListEvent {
    public String dataJson;
}
