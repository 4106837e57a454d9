package com.zaltatro.fanxing.core.common.liveroom;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.gift.GiftResProtocol;
import com.zaltatro.fanxing.core.protocol.gift.entity.GiftResInfoEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The animation of each gift, loaded from the server once (again after a failed load). Safe to
 * ask from any thread; a gift is unknown until the list has loaded.
 */
public final class GiftResManager {

    private static GiftResManager instance;

    private final Map<Integer, GiftResInfoEntity> infos = new ConcurrentHashMap<Integer, GiftResInfoEntity>();

    private boolean loading = false;

    public static synchronized GiftResManager getInstance(Context context) {
        if (instance == null) {
            instance = new GiftResManager();
        }
        instance.load(context.getApplicationContext());
        return instance;
    }

    private synchronized void load(Context context) {
        if (loading || !infos.isEmpty()) {
            return;
        }
        loading = true;
        new GiftResProtocol(context).request(new ProtocolListener() {
            @Override
            public void onSuccess(String data) {
                List<GiftResInfoEntity> list = ProtocolData.parse(data,
                        new TypeToken<List<GiftResInfoEntity>>() {}.getType());
                if (list != null) {
                    for (GiftResInfoEntity info : list) {
                        infos.put(info.giftId, info);
                    }
                }
                loadDone();
            }

            @Override
            public void onFailure(String message) {
                loadDone();
            }
        });
    }

    private synchronized void loadDone() {
        loading = false;
    }

    /** Null for a gift without an animation, or before the list has loaded. */
    public GiftResInfoEntity getGiftResInfo(int giftId) {
        return infos.get(giftId);
    }
}
