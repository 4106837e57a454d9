package com.zaltatro.fanxing.user.activity;

import android.webkit.WebChromeClient;

/**
 * The terms page's chrome client: the page's script dialogs and progress, as WebChromeClient
 * handles them. The constructor's arguments are unused.
 */
final class RegisterDealWebChromeClient extends WebChromeClient {

    RegisterDealWebChromeClient(RegisterDealActivity activity, byte unused) {
    }
}
