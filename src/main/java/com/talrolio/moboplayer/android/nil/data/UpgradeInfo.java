/*
 * Serializable holder for upgrade details. Unset strings are null, versionCode is 0 and
 * forceInstall is false.
 */
package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;

public class UpgradeInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String versionName;
    public int versionCode;
    public String apkURL;
    public String defaultURL;
    public String changeLog;
    public boolean forceInstall;
}
