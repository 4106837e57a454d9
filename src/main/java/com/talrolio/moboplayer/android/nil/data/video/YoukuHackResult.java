/*
 * Plain holder, not a BaseBean, for a list of entries. Each entry holds a stream file-id object
 * with an flv string, two key strings and a double seed.
 */
package com.talrolio.moboplayer.android.nil.data.video;

import java.util.ArrayList;

public class YoukuHackResult{
    
    public ArrayList<youkuData> data;

    public class youkuData{
        public FileIds streamfileids;
        public String key1;
        public String key2;
        public double seed;
        
        public class FileIds{
            public String flv;
        }
    }  
}
