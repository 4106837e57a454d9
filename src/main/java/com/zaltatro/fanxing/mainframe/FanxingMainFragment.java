/*
 * Main-screen fragment whose title bar shows the user's avatar on the right. updateAvatar uses the
 * stored logo URL when the user is logged in and a default image otherwise. It runs when the view
 * is created and on every title bar refresh. Tapping the right image passes OpenMyInfoRunnable to
 * runAfterLogin, which leads to the profile screen.
 */
package com.zaltatro.fanxing.mainframe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleFragment;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;
import com.zaltatro.fanxing.core.common.login.LoginManager;

public class FanxingMainFragment extends BaseTitleFragment {

    private void updateAvatar() {
        if (LoginManager.isLoggedIn()) {
            UserConfig userConfig = UserConfig.getInstance();
            VolleyImageLoader imageLoader = VolleyImageLoader.getInstance(activity);
            String userLogo = userConfig.getUserLogo();
            // A logged-in user with no stored logo and a logged-out user both get the same default
            // image. That image is also the placeholder while the URL loads.
            if (!TextUtils.isEmpty(userLogo)) {
                imageLoader.displayImage(rightImage, userLogo, R.drawable.fanxing_main_unlogin_logo, 0, 0, 0);
            } else {
                rightImage.setImageResource(R.drawable.fanxing_main_unlogin_logo);
            }
        } else {
            rightImage.setImageResource(R.drawable.fanxing_main_unlogin_logo);
        }
    }

    @Override
    protected final void refreshTitleBar() {
        super.refreshTitleBar();
        updateAvatar();
    }

    @Override
    protected final void onRightClick() {
        super.onRightClick();
        runAfterLogin(new OpenMyInfoRunnable(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the XML root are not applied here.
        View view = inflater.inflate(R.layout.fanxing_fragment_main, null);

        final CommonTitleEntity commonTitleEntity = new CommonTitleEntity();
        commonTitleEntity.title = "示例直播";
        bindTitle(view, commonTitleEntity);
        // leftImage and rightImage are used only after bindTitle has run on the inflated view.
        // INVISIBLE keeps the left slot's space in the layout.
        leftImage.setVisibility(View.INVISIBLE);
        rightImage.setVisibility(View.VISIBLE);

        updateAvatar();

        return view;
    }
}
