package com.talrolio.moboplayer.android.nil;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSetupTest {
    @Test
    public void appResourcesAndManifestAreLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.talrolio.moboplayer.android.nil", context.getPackageName());
        assertEquals("MoboPlayer", context.getString(R.string.app_name));
    }
}
