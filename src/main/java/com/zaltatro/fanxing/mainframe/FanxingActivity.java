/*
 * Hosts FanxingMainFragment in the main layout's container and reports pause and resume to the
 * analytics agent.
 */
package com.zaltatro.fanxing.mainframe;

import android.os.Bundle;

import com.zaltatro.analytics.sdk.AnalyticsAgent;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;

public class FanxingActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanxing_activity_main);

        // Runs only on a fresh start. On recreation the fragment manager restores the existing
        // fragment, and replacing it again would throw that fragment and its state away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FanxingMainFragment())
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call, so each visible period is reported as one start and one
        // stop.
        AnalyticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }
}
