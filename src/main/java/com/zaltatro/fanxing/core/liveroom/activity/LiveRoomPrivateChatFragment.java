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
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.socket.entity.SocketMessageEvent;
import com.zaltatro.fanxing.core.liveroom.entity.ViewerListEvent;
import com.zaltatro.fanxing.core.liveroom.helper.ChatWebHelper;

import org.json.JSONObject;

public class LiveRoomPrivateChatFragment extends BaseFragment {
    private WebView webView = null;
    private View fillView = null;

    /**
     * Created only in onViewCreated, so it stays null until the view exists; the event handlers
     * treat that null as "not ready" and return early.
     */
    ChatWebHelper chatController = null;
    private boolean htmlLoaded = false;

    // 处理聊天页面发出的 native:// 请求
    void handleNativeUrl(String url) {
        // Any URL without one of the two native prefixes is ignored, and since
        // shouldOverrideUrlLoading returns true the WebView does not navigate to it either.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("native://htmlload")) {
                initChatHtml();
            } else if (url.startsWith("native://mobile") && !TextUtils.isEmpty(url) && chatController != null) {
                chatController.handleMobileUrl(url);
            }
        }
    }

    final void loadChatPage() {
        // The javascript: URL queued after the page runs applicationCache.update() only when the
        // cache reports UPDATEREADY, so a newer cached template is fetched.
        webView.loadUrl(ApiConfig.PRIVATE_CHAT_URL);
        String templateUpdateCheck = String.format("javascript:%s", "if(window.applicationCache.status==window.applicationCache.UPDATEREADY){window.applicationCache.update();}");
        webView.loadUrl(templateUpdateCheck);
    }

    final void initChatHtml() {
        // Without a helper the flag stays false, so a later trigger can still initialize the page.
        if (!htmlLoaded && this.chatController != null) {
            htmlLoaded = true;
            // The app's version name is passed to the page's init call.
            String versionName = CommonUtils.getVersionName(activity);
            this.chatController.initHtml(webView, versionName);
        }
    }

    public final void pushMessage(String param) {
        if (this.chatController != null) {
            this.chatController.pushData(webView, param);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_liveroom_chat_fragment, container, false);
    }

    public void onEventBackgroundThread(SocketMessageEvent event) {
        if (event == null || !this.isAttached()) {
            return;
        }
        int cmd = event.cmd;
        String msg = event.msg;
        if (TextUtils.isEmpty(msg) || chatController == null) {
            return;
        }
        // Only messages with cmd 501 and issecrect == 1 reach the private page; the public chat
        // fragment drops exactly these.
        if (cmd == 501) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                JSONObject content = jsonObject.optJSONObject("content");
                // A missing content object or malformed JSON throws here, the exception is
                // swallowed below, and the message is dropped.
                if (content.optInt("issecrect") == 1) {
                    String userId = UserConfig.getInstance().getUserId();
                    String senderId = content.optString("senderid");
                    String receiverId = content.optString("receiverid");
                    // Relabels the current user: the sender name becomes 我 when the user sent the
                    // message, otherwise the receiver name becomes 你 when the user received it.
                    // Messages between two other users pass through unchanged.
                    if (senderId.equals(userId)) {
                        content.putOpt("sendername", "我");
                    } else if (receiverId.equals(userId)) {
                        content.putOpt("receivername", "你");
                    }
                    // The whole envelope is forwarded; the edits show up in it because content is
                    // the nested object held by jsonObject, not a copy.
                    this.chatController.addMessage(this.webView, jsonObject.toString());
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void onEventBackgroundThread(ViewerListEvent event) {
        if (event == null || event.dataJson == null || this.chatController == null || !this.isAttached()) {
            return;
        }
        // Viewer-list data is passed to the page unchanged.
        this.chatController.addMessage(this.webView, event.dataJson);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.chatController = new ChatWebHelper();
        this.webView = (WebView) view.findViewById(R.id.chat_webview);
        this.fillView = view.findViewById(R.id.chat_fill);
        // chatFillHeight is taken as dp and converted to pixels for a full-width filler view.
        int dp = CommonUtils.dpToPx(activity, LiveRoomSession.chatFillHeight);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp);
        this.fillView.setLayoutParams(layoutParams);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes of application cache.
        webSettings.setAppCacheMaxSize((long) (8 * 1024 * 1024));
        String dir = activity.getApplicationContext().getDir("cache", 0).getPath();
        webSettings.setAppCachePath(dir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //页面滚动到最底部
                if (newProgress == 100) {
                    // Scrolling to y = 10000 px once loading reaches 100 moves the view toward the
                    // bottom of the chat.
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
                // Returning true keeps every navigation inside this handler, so the chat page
                // itself is never replaced.
                return true;
            }

        });

        loadChatPage();
    }
}
