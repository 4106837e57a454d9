package com.zaltatro.fanxing.core.protocol.user.entity;

import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoListInfoEntity;

/**
 * A user's profile as the user-info request answers it. Counts and coins are text, as they are
 * shown.
 */
public class UserTotalInfoEntity {
    public String userId;
    public String nickName;
    public String userLogo;
    public String coin;
    public String coinSpend;
    public String coinTotal;
    public String fansCount;
    public String followCount;
    public String messageCount;
    public String subscribeNum;
    public String roomId;
    public String isLiving;
    public String isFollow;
    public String isStarCard;
    public boolean hadGetStarCardGift;
    public String weekGiftChartStringCur;
    /** The user's photos, newest first; never null. */
    public PhotoListInfoEntity photoList;
}
