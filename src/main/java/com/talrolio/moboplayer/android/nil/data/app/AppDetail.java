/*
 * Extends BaseBean with one app's details as public fields. None has a default, and imgUrl is the
 * only array.
 */
package com.talrolio.moboplayer.android.nil.data.app;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class AppDetail extends BaseBean{
    public String appId;
    public String appName;
    public String size;
    public String version;
    public String author;
    public String[] imgUrl;
    public String description;
    public String logoUrl;
    public String downloadUrl;
    public String date;
}
