package com.zaltatro.fanxing.core.protocol.gift;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;

/**
 * 礼物资源Protocol: the animation of every gift, as a list of GiftResInfoEntity.
 */
public final class GiftResProtocol extends BaseProtocol {
    public GiftResProtocol(Context context) {
        super(context);
    }

    public final void request(ProtocolListener listener) {
        request("MobileService.GiftService.getGiftResList", null, null, listener);
    }
}
