/*
 * Plays gift effects as temporary image views inside a container the caller attaches. playGift may
 * be called from any thread because it posts to a main-looper handler. There play adds a 96 dp
 * image at the container's center, loads the effect into it and runs a horizontal fly-across or a
 * grow-and-fade, longer for more gifts. Each view removes itself after its animation ends. One
 * instance is kept per activity, and release clears the container and drops that instance.
 */
package com.zaltatro.fanxing.core.liveroom.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;

/**
 * Plays gift effects over the video: the effect's image bursts in place (type 1) or flies across
 * (type 2), longer the more gifts were sent (up to five). It may be asked from any thread.
 */
public final class GiftAnimationPlayer {

    private static GiftAnimationPlayer instance;

    private final Activity activity;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ViewGroup container;

    private GiftAnimationPlayer(Activity activity) {
        this.activity = activity;
    }

    public static synchronized GiftAnimationPlayer getInstance(Activity activity) {
        // Asking with a different activity replaces the kept instance; the earlier one is not
        // released here.
        if (instance == null || instance.activity != activity) {
            instance = new GiftAnimationPlayer(activity);
        }
        return instance;
    }

    /** The effects play inside this FrameLayout. */
    public void attachView(View view) {
        container = (ViewGroup) view;
    }

    public void playGift(final int type, final String adtEffect, final int num) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // num is clamped to 1..5 and each step adds 1.5 s: 0 gifts play for 1.5 s, 3 for
                // 4.5 s, 8 for 7.5 s.
                play(type, adtEffect, Math.max(1, Math.min(num, 5)));
            }
        });
    }

    private void play(int type, String adtEffect, int times) {
        final ViewGroup parent = container;
        // With no container, whether before attachView or after release, the gift is dropped.
        if (parent == null) {
            return;
        }
        final ImageView effect = new ImageView(activity);
        int size = CommonUtils.dpToPx(activity, 96);
        parent.addView(effect, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        VolleyImageLoader.getInstance(activity).displayImage(effect, adtEffect, 0, 0, 0, 0);
        AnimationSet animation = new AnimationSet(true);
        if (type == 2) {
            // Starts one parent width to the right and ends one parent width to the left, keeping
            // its vertical position.
            animation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, -1,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0));
        } else {
            // Grows from 0.2 to 1.5 times its size around its own center while fading to
            // transparent.
            animation.addAnimation(new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
            animation.addAnimation(new AlphaAnimation(1, 0));
        }
        animation.setDuration(1500L * times);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Posted so the view leaves its parent after the animation callback returns rather
                // than during it; parent is captured, so the view is removed from the layout it
                // was added to.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(effect);
                    }
                });
            }
        });
        effect.startAnimation(animation);
    }

    public void release() {
        // Drops queued gifts and pending removals; removeAllViews then clears every child of the
        // container, effects or not.
        handler.removeCallbacksAndMessages(null);
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        // Uses the same lock as the static synchronized getInstance, and clears the field only
        // when it still holds this instance, so a newer one for another activity survives.
        synchronized (GiftAnimationPlayer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
