/*
 * Switches audio passthrough on or off by writing the runtime.audio.passthrough system property
 * through the hidden android.os.SystemProperties class, reached by reflection through one lazily
 * created shared instance.
 */
package com.talrolio.moboplayer.android.nil.lib;

import java.lang.reflect.Method;

public class AudioPassthroughLib {
    private static AudioPassthroughLib mAudioPassthroughLib = null;

    public static AudioPassthroughLib getInstance() {
        if (mAudioPassthroughLib == null)
            mAudioPassthroughLib = new AudioPassthroughLib();
        return mAudioPassthroughLib;
    }

    public boolean setPassThroughEnabled(boolean enabled) {
        boolean result = false;
        try {
            Class<?> mSystemProperties = Class.forName("android.os.SystemProperties");
            Method setMethod = mSystemProperties.getMethod("set", String.class, String.class);
            // The static set method ignores its receiver argument; the value written is the string
            // 1 to enable or 0 to disable.
            setMethod.invoke(mSystemProperties, "runtime.audio.passthrough", enabled ? String.valueOf(1) : String.valueOf(0));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
