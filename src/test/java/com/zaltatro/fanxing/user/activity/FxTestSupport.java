package com.zaltatro.fanxing.user.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.storage.PreferenceStore;
import com.zaltatro.fanxing.core.common.user.UserConfig;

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
 * Shared steps of the live-show tests: a clean logged-out start or a logged-in one, waiting on the
 * server, and a second viewer on a room's chat socket.
 */
public final class FxTestSupport {

    /**
     * Starts the stand-in server and forgets any user and saved login left by an earlier test. The
     * default EventBus is made anew: the looper reset between tests may drop the message its
     * main-thread delivery waits on, and that bus would then deliver nothing more on the main thread.
     */
    public static Context loggedOut() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        stubserver.StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        UserConfig.getInstance().setUserInfo(null);
        CommonUtils.setSettingValue(context, "KEY_USERNAME", null);
        CommonUtils.setSettingValue(context, "KEY_PASSWORD", null);
        PreferenceStore.getInstance(context).putString("LOGIN_USER_NAME_LIST", null);
        return context;
    }

    /**
     * Runs the main looper, its clock moving on as on a device, until the condition holds (requests
     * answer on other threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.nanoTime() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Logs the user in through the server, as the login screen does. */
    public static Context loggedIn(String userName, String password) throws Exception {
        Context context = loggedOut();
        CommonUtils.initSdks(context);
        LoginManager.login(context, userName, password, null);
        waitFor(LoginManager::isLoggedIn);
        return context;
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
