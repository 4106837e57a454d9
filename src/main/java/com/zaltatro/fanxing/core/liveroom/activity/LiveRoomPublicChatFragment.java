package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.config.ApiConfig;
import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.socket.entity.SocketMessageEvent;
import com.zaltatro.fanxing.core.liveroom.entity.ViewerListEvent;
import com.zaltatro.fanxing.core.liveroom.helper.ChatWebHelper;
import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

import org.json.JSONObject;

public class LiveRoomPublicChatFragment extends BaseFragment {
    private WebView webView = null;
    private View fillView = null;

    ChatWebHelper chatController = new ChatWebHelper();
    /**
     * Read from the arguments in loadChatPage and false by default; it picks which chat URL is
     * loaded.
     */
    private boolean isActivityChat = false;
    private boolean htmlLoaded = false;

    // 处理聊天页面发出的 native:// 请求
    void handleNativeUrl(String url) {
        // Non-native URLs are ignored here, and shouldOverrideUrlLoading returns true, so the
        // WebView does not load them.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("native://htmlload")) {
                initChatHtml();
            } else if (url.startsWith("native://mobile") && !TextUtils.isEmpty(url) && chatController != null) {
                chatController.handleMobileUrl(url);
            }
        }
    }

    /**
     * Returns true only for cmd 501 whose content has issecrect == 1. Any other cmd, malformed
     * JSON or a missing content object (the exception is caught) yields false, so the message is
     * shown in the public chat.
     */
    private static boolean isSecretMessage(int ptClientCmd, String message) {
        if (ptClientCmd == 501) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject content = jsonObject.optJSONObject("content");
                return content.optInt("issecrect") == 1;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    final void loadChatPage() {
        Bundle args = getArguments();
        if (args != null) {
            // getBoolean gives false when the key is absent, so the public chat URL is the
            // default.
            isActivityChat = args.getBoolean("IsActivityChat");
        }
        if (!isActivityChat) {
            webView.loadUrl(ApiConfig.PUBLIC_CHAT_URL);
        } else {
            webView.loadUrl(ApiConfig.ACTIVITY_CHAT_URL);
        }

        // Queued after the page load, this runs applicationCache.update() only when the cache
        // status is UPDATEREADY.
        String templateUpdateCheck = String.format("javascript:%s", "if(window.applicationCache.status==window.applicationCache.UPDATEREADY){window.applicationCache.update();}");
        webView.loadUrl(templateUpdateCheck);
    }

    final void initChatHtml() {
        // The flag is set before the helper check, so even with a null helper initHtml is
        // attempted at most once.
        if (!htmlLoaded) {
            htmlLoaded = true;
            String versionName = CommonUtils.getVersionName(activity);
            if (chatController != null) {
                chatController.initHtml(webView, versionName);
            }
        }
    }

    public final void pushMessage(String param) {
        if (chatController != null) {
            chatController.pushData(webView, param);
        }
    }

    /**
     * Builds a cmd 201 chat message for the given user in this room and adds it to the page.
     * Nothing is added when the WebView is not created yet, roomId is empty, the user is null, or
     * the parsed rich level is outside 0 to 2.
     */
    public final void addWelcomeMessage(String roomId, UserInfoEntity userInfoEntity) {
        if (chatController != null) {
            ChatWebHelper controller = chatController;
            WebView webView = this.webView;
            if (webView != null && !TextUtils.isEmpty(roomId) && userInfoEntity != null) {
                // Example: richLevel "1" parses to 1 and passes the check below, while "3" parses
                // to 3 and is skipped.
                int richLevel = CommonUtils.parseIntSafe(userInfoEntity.richLevel);
                // 仅对财富等级 0~2 的用户添加欢迎消息
                if (richLevel < 3 && richLevel >= 0) {
                    String message = null;
                    try {
                        // The timestamp is in seconds: 1700000000123 ms becomes 1700000000.
                        long time = System.currentTimeMillis() / 1000L;
                        JSONObject content = new JSONObject();
                        content.put("nickname", userInfoEntity.nickName);
                        // The content always reports rich level 3, whatever the user's own level
                        // is.
                        content.put("richlevel", 3);
                        content.put("userid", userInfoEntity.userId);
                        JSONObject ext = new JSONObject();
                        ext.put("isAndroid", 1);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("cmd", 201);
                        // ext is the JSON text {"isAndroid":1}, URL-encoded into a string field
                        // rather than nested as an object.
                        jsonObject.put("ext", CommonUtils.urlEncode(ext.toString()));
                        // receiverid "0" and senderid set to the user's own id.
                        jsonObject.put("receiverid", "0");
                        jsonObject.put("roomid", roomId);
                        jsonObject.put("senderid", userInfoEntity.userId);
                        jsonObject.put("time", time);
                        jsonObject.put("content", content);
                        message = jsonObject.toString();
                        AppLogger.log("addWelcomeMsg: " + message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(message)) {
                        controller.addMessage(webView, message);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_liveroom_chat_fragment, container, false);
    }

    public void onEventBackgroundThread(SocketMessageEvent event) {
        if (event == null || !isAttached()) {
            return;
        }
        int cmd = event.cmd;
        String msg = event.msg;
        if (TextUtils.isEmpty(msg) || chatController == null) {
            return;
        }
        // Secret messages are left to the private chat; everything else, whatever its cmd, is
        // added here.
        if (!isSecretMessage(cmd, msg)) {
            chatController.addMessage(webView, msg);
        }
    }

    public void onEventBackgroundThread(ViewerListEvent event) {
        if (event == null || event.dataJson == null || chatController == null || !isAttached()) {
            return;
        }
        // Viewer-list data is added unchanged.
        chatController.addMessage(webView, event.dataJson);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.chat_webview);
        fillView = view.findViewById(R.id.chat_fill);
        // Filler height comes from the session value in dp, converted to pixels.
        int dp = CommonUtils.dpToPx(activity, LiveRoomSession.chatFillHeight);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp);
        fillView.setLayoutParams(lp);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        // Application cache limit of 8 * 1024 * 1024 = 8388608 bytes, stored in the app's private
        // cache directory.
        webSettings.setAppCacheMaxSize((long) (8 * 1024 * 1024));
        String dir = activity.getApplicationContext().getDir("cache", 0).getPath();
        webSettings.setAppCachePath(dir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, int newProgress) {
                if (newProgress == 100) {
                    // Scrolling to y = 10000 px when progress hits 100 moves the view toward the
                    // latest messages at the bottom.
                    view.scrollTo(0, 10000);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                initChatHtml();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleNativeUrl(url);
                // Returning true routes every navigation to handleNativeUrl and keeps the chat
                // page loaded.
                return true;
            }
        });

        loadChatPage();
    }
}
