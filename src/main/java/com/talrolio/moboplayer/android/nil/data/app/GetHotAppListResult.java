/*
 * Extends BaseBean with a list of HotApp entries, null until set. HotApp is a non-static inner
 * class.
 */
package com.talrolio.moboplayer.android.nil.data.app;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

import java.util.ArrayList;

public class GetHotAppListResult extends BaseBean {
    public ArrayList<HotApp> result;
    
    public class HotApp{
        public String imgUrl;
        public String appName;
        public String appId;
    }
}
