/*
 * Runs the recharge screens under Robolectric against the stub pay server. The hub must open one
 * screen per channel, and each form must ask for login when no user is logged in. The tests cover
 * the wallet's unpaid and cancelled answers and the bank-card plugin's cancel, plus a refused
 * custom amount. They also cover phone-card length checks, result polling up to its timeout, and a
 * forced paid answer. Result polling is held on the server and the looper clock is advanced by
 * hand, so the poll intervals and timeout can be stepped through.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.uppay.PayActivity;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.recharge.activity.entity.RechargeEvent;
import com.zaltatro.fanxing.recharge.activity.RechargeActivity;
import com.zaltatro.fanxing.user.activity.FxTestSupport;
import com.zaltatro.fanxing.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import stubserver.FanxingPayApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargeTest {

    /**
     * Registered on the default EventBus, it keeps the last RechargeEvent delivered through its
     * onEvent method.
     */
    public static class Events {
        RechargeEvent last;

        public void onEvent(RechargeEvent event) {
            last = event;
        }
    }

    /**
     * Opens the card-type dialog and clicks the option at the given position.
     */
    private static void chooseType(MobipayActivity m, int type) {
        m.findViewById(R.id.mobi_type_choose_btn).performClick();
        ((ListView) m.mobiTypeDialog.findViewById(R.id.option_list)).performItemClick(null, type, type);
    }

    /**
     * Only the lengths matter here. The number is filled with 7s and the password with 3s before
     * submitting.
     */
    private static void submitCard(MobipayActivity m, int cardNoLength, int cardPwdLength) {
        ((EditText) m.findViewById(R.id.card_serialno_edittext)).setText("7".repeat(cardNoLength));
        ((EditText) m.findViewById(R.id.card_passwd_edittext)).setText("3".repeat(cardPwdLength));
        m.findViewById(R.id.btn_submit).performClick();
    }

    private static String message(Dialog dialog) {
        // String.valueOf turns a null message into "null", so a failed match shows in the
        // assertion and not as a NullPointerException.
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    @Test
    public void rechargeOpensWithItsChannelsAndSubmitAsksForLoginFirst() throws Exception {
        FxTestSupport.loggedOut();
        // The hub is opened with 1250 coins asked for.
        RechargeActivity hub = Robolectric.buildActivity(RechargeActivity.class,
                new Intent().putExtra("STAR_COIN", 1250)).setup().get();
        assertEquals(hub.getString(R.string.fanxing_recharge_title),
                ((TextView) hub.findViewById(R.id.common_title_text)).getText().toString());
        int[] buttons = {R.id.btn_alipay, R.id.btn_uppay_savings_card, R.id.btn_uppay_credit_card, R.id.btn_mobipay};
        Class<?>[] screens = {AlipayActivity.class, UPPayActivity.class, UPPayActivity.class, MobipayActivity.class};
        Intent[] opened = new Intent[4];
        // The four buttons are clicked in turn, and each started intent is taken off the shadow's
        // queue in the same order.
        for (int i = 0; i < 4; i++) {
            hub.findViewById(buttons[i]).performClick();
            opened[i] = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        // The credit-card button passes card type "02" to the bank-card screen.
        assertEquals("02", opened[2].getStringExtra("CARD_TYPE"));
        // The coins asked for come as a custom amount, rounded up to whole yuan.
        AlipayActivity wallet = Robolectric.buildActivity(AlipayActivity.class, opened[0]).setup().get();
        // 1250 coins at 100 coins a yuan is 12.5 yuan, which rounds up to 13.
        assertEquals("13", ((EditText) wallet.findViewById(R.id.custom_money_edittext)).getText().toString());

        Activity[] forms = {wallet, Robolectric.buildActivity(UPPayActivity.class, opened[1]).setup().get(),
                Robolectric.buildActivity(MobipayActivity.class, opened[3]).setup().get()};
        // Each form, submitted while logged out, must start the login screen.
        for (Activity form : forms) {
            form.findViewById(R.id.btn_submit).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void walletOrderMeetsTheUnpaidWalletWhoseCodeIsShownAndRetries() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final AlipayActivity a = Robolectric.buildActivity(AlipayActivity.class).setup().get();
        a.findViewById(R.id.money_choose_btn).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list))
                .performItemClick(null, 1, 1);
        a.findViewById(R.id.btn_submit).performClick();
        // resultDialog is set only when the order's result comes back. Its message carries the
        // wallet's code, "4000".
        waitFor(() -> a.resultDialog != null);
        assertEquals(a.getString(R.string.fanxing_alipay_recharge_failed, "4000"), message(a.resultDialog));
        assertEquals("30", a.orderId);
        assertTrue(a.tradeNo.startsWith("FX"));

        final Dialog first = a.resultDialog;
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> a.resultDialog != first);
        assertEquals(a.getString(R.string.fanxing_alipay_recharge_failed, "4000"), message(a.resultDialog));
    }

    @Test
    public void walletCancelledByTheUserClosesTheWaitAndShowsNoResult() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final AlipayActivity a = Robolectric.buildActivity(AlipayActivity.class).setup().get();
        // The wallet is told to give the answer this test treats as a user cancel.
        PayTask.answerForTest("6001");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> a.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE); // handed to the wallet
        // The latest dialog is the progress dialog waiting for the wallet's result. It closes
        // without any result dialog being set.
        final Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals("正在等待支付结果...", String.valueOf(shadowOf((ProgressDialog) waiting).getMessage()));
        waitFor(() -> !waiting.isShowing());
        assertNull(a.resultDialog);
    }

    @Test
    public void bankCardOrderMeetsThePluginsCancelAndAFailedOrderShowsItsToast() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        // Card type "01" gives the savings-card title.
        final UPPayActivity u = Robolectric.buildActivity(UPPayActivity.class,
                new Intent().putExtra("CARD_TYPE", "01")).setup().get();
        assertEquals(u.getString(R.string.fanxing_recharge_hint_uppay_savings_card),
                ((TextView) u.findViewById(R.id.common_title_text)).getText().toString());
        u.findViewById(R.id.btn_submit).performClick();
        // The order is fetched in the background before the plugin is started for a result, with
        // the trade number in its "tn" extra.
        waitFor(() -> shadowOf(u).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult plugin = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(u.tradeNo, plugin.intent.getStringExtra("tn"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, plugin.intent).create().get();
        // The plugin activity is created from the same intent, and its result is fed back as the
        // activity's result, which shows the cancel alert.
        shadowOf(u).receiveResult(plugin.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("用户取消了支付", message(ShadowAlertDialog.getLatestAlertDialog()));

        // The custom amount entry; the server refuses an order over its single-order limit.
        u.findViewById(R.id.money_choose_btn).performClick();
        ((ListView) u.moneyChooseDialog.findViewById(R.id.option_list)).performItemClick(null, u.moneyLabels.length - 1, 0);
        u.customMoneyEdit.setText("999999");
        // 999999 yuan at 100 coins a yuan shows as 99999900 coins.
        assertEquals(u.getString(R.string.fanxing_recharge_hint_custom_starcoin, 99999900),
                ((TextView) u.findViewById(R.id.custom_starcoin_text)).getText().toString());
        u.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "获取订单失败，请稍候再试~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneCardChecksTheAmountAndTheCardLengthsOfEachType() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        MobipayActivity m = Robolectric.buildActivity(MobipayActivity.class).setup().get();
        String no = m.getString(R.string.fanxing_recharge_hint_invalid_cardno);
        String pwd = m.getString(R.string.fanxing_recharge_hint_invalid_cardpwd);
        // type, card number length, password length, the toast (a password toast: the number passed)
        Object[][] cases = {{0, 16, 18, no}, {0, 17, 19, pwd}, {1, 17, 19, no}, {1, 15, 18, pwd},
                {2, 18, 18, no}, {2, 19, 19, pwd}, {2, 20, 17, pwd}, {2, 21, 18, no}};
        for (Object[] c : cases) {
            chooseType(m, (Integer) c[0]);
            // Toasts are cleared before each submit, so the latest toast belongs to this case.
            ShadowToast.reset();
            submitCard(m, (Integer) c[1], (Integer) c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // An amount outside the chosen type's list goes back to the first type.
        chooseType(m, 2);
        // Amount index 9 is not in type 2's list. The submit is refused, the type falls back to
        // the first one, and no progress dialog opens.
        m.selectedMoney = 9;
        submitCard(m, 19, 18);
        assertEquals(m.getString(R.string.fanxing_recharge_hint_invalid_choose_money), ShadowToast.getTextOfLatestToast());
        assertEquals(m.mobiTypeNames[0], m.mobiTypeButton.getText().toString());
        assertNull(m.progressDialog);
    }

    @Test
    public void phoneCardOrderPollsEvery10sUntilTimeoutAndShowsTheServersUnpaidAnswer() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final MobipayActivity m = Robolectric.buildActivity(MobipayActivity.class).setup().get();
        chooseType(m, 1);
        assertEquals("100元", m.moneyButton.getText().toString());
        final int before = FanxingPayApi.resultQueries();
        // Holding results keeps the server answering unpaid. The query counter taken before the
        // submit measures the polls.
        FanxingPayApi.holdResultsForTest(true);
        try {
            submitCard(m, 15, 19);
            waitFor(() -> FanxingPayApi.resultQueries() == before + 1);
            assertTrue(String.valueOf(shadowOf(m.progressDialog).getMessage()).startsWith("正在为您充值,请稍后..."));
            // The clock is moved to just short of the next poll. The sleep gives the background
            // request time to show, so an unchanged count proves no poll ran.
            ShadowLooper.idleMainLooper(m.timeout - 290, TimeUnit.SECONDS);
            Thread.sleep(200);
            assertEquals(before + 1, FanxingPayApi.resultQueries());
            // One more second reaches the next poll, and 300 more seconds pass the timeout, which
            // closes the progress dialog and shows the timeout alert.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            waitFor(() -> FanxingPayApi.resultQueries() == before + 2);
            ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
            assertNull(m.progressDialog);
            assertEquals("很抱歉，查询不到运营商的充值结果，请联系客服处理。", message(m.alertDialog));
        } finally {
            // Results are released even when an assertion fails, so later tests are not left held.
            FanxingPayApi.holdResultsForTest(false);
        }
        // After release, a late answer from the server replaces the alert's message. The sleep and
        // the idle let that pending work finish before the test ends.
        waitFor(() -> "运营商尚未确认本次充值，请稍后查看余额".equals(message(m.alertDialog)));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPaidAnswerSetByATestShowsSuccessSavesTheChannelAndReloadsTheBalance() throws Exception {
        Context context = FxTestSupport.loggedIn("fxdemo", "demo123");
        // The balance before the recharge, for the final comparison.
        long coin = Long.parseLong(UserConfig.getInstance().getCoin());
        RechargeActivity hub = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        hub.findViewById(R.id.btn_mobipay).performClick();
        final MobipayActivity m = Robolectric.buildActivity(MobipayActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // The subscriber is registered before the submit, so the recharge event cannot be missed.
        Events events = new Events();
        EventBus.getDefault().register(events);
        final int before = FanxingPayApi.resultQueries();
        FanxingPayApi.holdResultsForTest(true);
        try {
            submitCard(m, 17, 18);
            waitFor(() -> FanxingPayApi.resultQueries() > before);
            // The first poll has started. Marking this trade number as paid makes the next poll
            // return success.
            FanxingPayApi.markPaidForTest(m.selectedValue);
        } finally {
            FanxingPayApi.holdResultsForTest(false);
        }
        waitFor(() -> m.alertDialog != null);
        assertEquals("恭喜，充值成功！", message(m.alertDialog));
        // The channel of a successful recharge is saved in the "fanxing_recharge" preferences.
        assertEquals("MOBIPAY_CHANNEL", context.getSharedPreferences("fanxing_recharge", 0).getString("RECHARGE_CHANNEL", null));
        assertEquals("MOBIPAY", events.last.channel);
        assertEquals(m.selectedValue, events.last.tradeNo);
        EventBus.getDefault().unregister(events);

        // The chosen card value of 100 yuan at 100 coins a yuan adds 10000 coins to the balance.
        final String balance = String.valueOf(coin + 100 * 100);
        waitFor(() -> balance.equals(((TextView) m.findViewById(R.id.user_coin_text)).getText().toString()));
        assertEquals(balance, UserConfig.getInstance().getCoin());
        // Confirming the success dialog finishes the activity once the looper runs.
        m.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(m.isFinishing());
    }
}
