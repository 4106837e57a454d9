/*
 * Sends one server call and hands back its result. request reads the user's id, token and device
 * id on the calling thread into an ordered form. A shared cached thread pool then posts the form,
 * and a main-looper handler hands the reply's data or an error message to the listener. Subclasses
 * pick the method name and parameters and wrap the listener for their own callbacks.
 */
package com.zaltatro.fanxing.core.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.config.ApiConfig;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.network.core.http.HttpClient2;
import com.zaltatro.network.core.http.HttpResponse2;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A call of the module's server: the method ("MobileService.&lt;Service&gt;.&lt;op&gt;") and its
 * parameters go to ApiConfig.API_URL with the session of the logged-in user. The reply
 * {"status":1,"data":...} or {"status":0,"error":"..."} reaches the listener on the main thread.
 */
public abstract class BaseProtocol {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected Context context;

    public BaseProtocol(Context context) {
        this.context = context;
    }

    protected void request(String method, JSONObject params, String userTag, final ProtocolListener listener) {
        UserConfig user = UserConfig.getInstance();
        final LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("method", method);
        // A null params goes out as an empty JSON object, so calls with no parameters still send
        // the field.
        form.put("params", params == null ? "{}" : params.toString());
        form.put("userTag", userTag);
        // The session fields are read now, on the calling thread, so a later login change does not
        // alter a call already queued.
        form.put("userId", user.getUserId());
        form.put("token", user.getAccessToken());
        form.put("deviceId", CommonUtils.getDeviceId(context));
        final String url = ApiConfig.API_URL;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse2 response = HttpClient2.request(url, form);
                String data = null;
                String error = "网络不给力，请稍后再试";
                // A failed transport keeps data null and the default message, so the listener gets
                // onFailure.
                if (response.isOk()) {
                    try {
                        JSONObject reply = new JSONObject(response.body);
                        // A missing or non-numeric status reads as 0 and takes the error branch;
                        // status 1 with no data gives an empty string, which still counts as
                        // success.
                        if (reply.optInt("status") == 1) {
                            data = reply.optString("data", "");
                        } else {
                            error = reply.optString("error", error);
                        }
                    } catch (Exception e) {
                        // A body that is not a JSON object replaces the message with the
                        // data-error text.
                        error = "数据错误";
                    }
                }
                final String result = data;
                final String message = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // data is non-null only when status was 1, so this check alone picks
                        // success over failure.
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(message);
                        }
                    }
                });
            }
        });
    }
}
