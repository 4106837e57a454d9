package com.zaltatro.fanxing.core.liveroom.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Talks to a chat page: the page's script shows what it is handed (init, addMessage, pushData);
 * the page asks the app for things with native://mobile links. Safe to call from any thread and
 * before the page exists.
 */
public class ChatWebHelper {

    private Context context;

    public void initHtml(WebView webView, String versionName) {
        if (webView != null) {
            context = webView.getContext();
        }
        call(webView, "init(" + JSONObject.quote(versionName) + ")");
    }

    /** One chat socket message's JSON. */
    public void addMessage(WebView webView, String json) {
        call(webView, "addMessage(" + JSONObject.quote(json) + ")");
    }

    public void pushData(WebView webView, String data) {
        call(webView, "pushData(" + JSONObject.quote(data) + ")");
    }

    /** native://mobile/user?id=&lt;user id&gt;: a tap on a user in the chat opens that user's profile. */
    public void handleMobileUrl(String url) {
        Uri uri = Uri.parse(url);
        String userId = uri.getQueryParameter("id");
        if (context != null && "/user".equals(uri.getPath()) && !TextUtils.isEmpty(userId)) {
            Intent intent = new Intent();
            intent.setClassName(context, "com.zaltatro.fanxing.core.information.activity.InformationTaInfoActivity");
            intent.putExtra("user_id", userId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private static void call(final WebView webView, final String script) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + script.replace("%", "%25"));
                }
            });
        }
    }
}
