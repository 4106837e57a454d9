package com.talrolio.moboplayer.android.nil;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the player's own screens (everything but MainInterface, which is a sliding-menu
 * activity). The screens call only the platform's Activity API on it; being a FragmentActivity
 * lets them hold support fragments and pagers.
 */
public class BaseActivity extends FragmentActivity {
}
