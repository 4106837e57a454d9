/*
 * Holds a hidden shake image overlay that startShakeAnimation reveals and animates with the
 * fanxing_liveroom_shake animation. The end of the animation is handled by a
 * ShakeFragmentHideAnimationListener. onCreateView keeps the inflated root in shakeView, and
 * onViewCreated looks up the image and hides the root. startShakeAnimation therefore needs the
 * view created first.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;

public class LiveRoomShakeFragment extends BaseFragment {
    View shakeView;
    private ImageView shakeImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        shakeView = inflater.inflate(R.layout.fanxing_liveroom_shake_frag, null);
        return shakeView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shakeImage = (ImageView) shakeView.findViewById(R.id.shake_iv);
        shakeView.setVisibility(View.GONE);
    }

    public final void startShakeAnimation() {
        // The root must be made visible again, since onViewCreated hid it.
        shakeView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fanxing_liveroom_shake);
        anim.setAnimationListener(new ShakeFragmentHideAnimationListener(this));
        shakeImage.startAnimation(anim);
    }

}
