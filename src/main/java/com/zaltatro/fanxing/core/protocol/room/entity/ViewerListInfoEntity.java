package com.zaltatro.fanxing.core.protocol.room.entity;

import java.util.List;

/**
 * Who watches a room, and the room's managers.
 */
public class ViewerListInfoEntity {
    public List<ViewerInfo> audiences;
    public List<ViewerInfo> managers;

    /** A viewer; guests have ids starting with "-", and admin "1" marks a manager. */
    public static class ViewerInfo {
        public String userid;
        public String nickname;
        public String userlogo;
        public String richlevel;
        public String admin;
    }
}
