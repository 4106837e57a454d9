package com.zaltatro.fanxing.user.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.storage.PreferenceStore;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.FanxingRoomApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shared steps of the live-show tests: a clean logged-out or logged-in start on a freshly loaded
 * stand-in server, following the screens the app opens, a finger's pull on a list, and waiting on
 * the server.
 */
public final class FxTestSupport {

    /**
     * Starts the stand-in server with its seed data and forgets any user and saved login left by an
     * earlier test. The module's process-wide event bus and image loader start afresh too: an earlier
     * test's screens stay registered on the one, and the other may wait for a delivery that test's
     * main looper never ran.
     */
    public static Context loggedOut() {
        try {
            for (Class<?> type : new Class<?>[] {de.greenrobot.event.EventBus.class, VolleyImageLoader.class}) {
                java.lang.reflect.Field field = type.getDeclaredField(type == VolleyImageLoader.class ? "instance" : "defaultInstance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        stubserver.StubServer.start();
        stubserver.StubServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        UserConfig.getInstance().setUserInfo(null);
        CommonUtils.setSettingValue(context, "KEY_USERNAME", null);
        CommonUtils.setSettingValue(context, "KEY_PASSWORD", null);
        PreferenceStore.getInstance(context).putString("LOGIN_USER_NAME_LIST", null);
        return context;
    }

    /** A clean start, then logged in as that seeded user. */
    public static Context loggedIn(String userName, String password) throws Exception {
        Context context = loggedOut();
        CommonUtils.initSdks(context); // as the module's first screen does
        LoginManager.login(context, userName, password, null);
        waitFor(LoginManager::isLoggedIn);
        return context;
    }

    /** Opens the screen the activity started last, with the intent it was given. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started last, without opening it. */
    public static String nextName(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Drags the list as a finger would: down at its top (refresh) or, scrolled to its end, up (next page). */
    public static void pull(PullToRefreshListView view, boolean down) {
        ListView list = (ListView) view.getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(down ? -200 : 200);
        }
        float from = down ? 40 : 400, to = down ? 400 : 40;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /**
     * Runs the main looper, its clock moving on as on a device, until the condition holds (requests
     * answer on other threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 40_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.nanoTime() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Another viewer of the room the app shows, logged in as userName, on the room's chat socket. */
    public static final class Peer {
        public final List<String> received = new CopyOnWriteArrayList<>();
        private final Socket socket;

        public Peer(String userName) throws Exception {
            LiveRoomSession.RoomInfo room = LiveRoomSession.roomInfo;
            socket = new Socket(room.socketConfig.host, room.socketConfig.port);
            send(new JSONObject().put("cmd", 201).put("roomid", room.roomId)
                    .put("token", FanxingRoomApi.tokenFor(userName)).put("enter", room.socketConfig.enter).toString());
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) received.add(line);
                } catch (Exception e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            String userId = FanxingRoomApi.userId(userName);
            for (long end = System.nanoTime() + 10_000_000_000L; !FanxingRoomApi.inRoom(room.roomId).contains(userId); ) {
                assertTrue("not in the room", System.nanoTime() < end);
                Thread.sleep(20);
            }
        }

        /** A chat line to the room, or a secret one to receiverId. */
        public void chat(String text, String receiverId) throws Exception {
            JSONObject content = new JSONObject().put("chatmsg", text).put("issecrect", receiverId == null ? 0 : 1)
                    .put("receiverid", receiverId == null ? "0" : receiverId).put("receivername", "");
            send(new JSONObject().put("cmd", 501).put("content", content).toString());
        }

        private void send(String line) throws Exception {
            socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        }

        public void close() throws Exception {
            socket.close();
        }
    }
}
