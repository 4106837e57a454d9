/*
 * Drives the logged-in user's own profile screen under Robolectric against the test server,
 * checking the shown account figures, a gift claim that stays claimed across a pause and resume,
 * the screen's links to other screens, and logout. The loaded helper holds every read of the views
 * until a load has finished. The test then logs in as a second seeded user, which resets server
 * and client state, and checks that the gift button is hidden for an account without a star card.
 */
package com.zaltatro.fanxing.information.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.nextName;
import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.information.activity.InformationFansActivity;
import com.zaltatro.fanxing.core.information.activity.PhotoListActivity;
import com.zaltatro.fanxing.user.activity.FxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationMyInfoActivityTest {

    /**
     * Returns the controller's current activity once its loading dialog has closed and the second
     * photo slot holds a drawable. The profile is answered on another thread, so reading views
     * before this would see their defaults.
     */
    private static InformationMyInfoActivity loaded(ActivityController<InformationMyInfoActivity> c) throws Exception {
        final InformationMyInfoActivity a = c.get();
        waitFor(() -> !a.dialog.isShowing() && a.photo2View.getDrawable() != null);
        return a;
    }

    @Test
    public void myProfileShowsTheAccountAndClaimsTheStarCardGiftOnce() throws Exception {
        // Resets server and client state, then logs in as the seeded user whose figures the
        // assertions below expect.
        FxTestSupport.loggedIn("fxdemo", "demo123");
        ActivityController<InformationMyInfoActivity> controller = Robolectric.buildActivity(InformationMyInfoActivity.class).setup();
        InformationMyInfoActivity a = loaded(controller);
        assertEquals("小明", a.nicknameText.getText().toString());
        assertEquals("100001", a.usernameText.getText().toString());
        assertEquals("5000", a.moneyCountText.getText().toString());
        assertEquals("1 2 1 2", a.followerCountText.getText() + " " + a.followingCountText.getText() + " "
                + a.msgCountText.getText() + " " + a.subscribeCountText.getText());
        // 12000 coins spent: 70% of the way from level 2 (5000) to 3 (15000); no coins received: the floor of 5.
        assertEquals(70, a.richLevelProgress.getProgress());
        assertEquals(5, a.starLevelProgress.getProgress());
        assertEquals(null, a.photo3View.getDrawable());

        assertTrue(a.drawStarCardGiftButton.isEnabled());
        assertEquals("领取星卡礼物", a.drawStarCardGiftButton.getText().toString());
        final View gift = a.drawStarCardGiftButton;
        gift.performClick();
        // The claim is answered asynchronously. The button turning disabled marks the reply, and
        // the toast is read only after that.
        waitFor(() -> !gift.isEnabled());
        assertEquals("恭喜您获得幸运礼物：棒棒糖 x10\n星卡礼物：鲜花 x99 已放入背包", ShadowToast.getTextOfLatestToast());
        // Claimed once: coming back, the server keeps it claimed.
        controller.pause().resume();
        a = loaded(controller);
        assertFalse(a.drawStarCardGiftButton.isEnabled());
        assertEquals("已领取星卡礼物", a.drawStarCardGiftButton.getText().toString());

        // Robolectric's getNextStartedActivity takes the intent off its queue, so each nextName
        // check sees only the click just before it.
        a.findViewById(R.id.my_follower).performClick();
        assertEquals(InformationFansActivity.class.getName(), nextName(a));
        a.findViewById(R.id.common_information_photos_container).performClick();
        assertEquals(PhotoListActivity.class.getName(), nextName(a));
        a.findViewById(R.id.btn_recharge).performClick();
        assertEquals("com.zaltatro.fanxing.recharge.activity.RechargeActivity", nextName(a));
        // Logout both clears the login state and closes this screen.
        a.findViewById(R.id.btn_logout).performClick();
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(a.isFinishing());

        // No star card: no gift button.
        FxTestSupport.loggedIn("xiaomei", "star123");
        // loggedIn resets the server first, so this profile comes from seeded data and is
        // untouched by the claim above.
        a = loaded(Robolectric.buildActivity(InformationMyInfoActivity.class).setup());
        assertEquals("主播小美", a.nicknameText.getText().toString());
        assertEquals(View.GONE, a.drawStarCardGiftButton.getVisibility());
    }
}
