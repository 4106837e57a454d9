/*
 * Extends BaseBean with a list of AppBrief entries, which stays null until assigned.
 */
package com.talrolio.moboplayer.android.nil.data.app;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

import java.util.ArrayList;

public class GetAppListResult extends BaseBean {
    
    public ArrayList<AppBrief> result;
    /**
     * A non-static inner class, so creating one with new requires an enclosing GetAppListResult
     * instance.
     */
    public class AppBrief{
        public String appName;
        public String imgUrl;
        public String appSize;
        public String downloadTimes;
        public String downloadUrl;
    }
}
