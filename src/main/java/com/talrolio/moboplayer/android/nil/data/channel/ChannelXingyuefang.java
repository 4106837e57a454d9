/*
 * Serializable record of one entry: text fields such as name, singer, pictures, description,
 * publish_time, hd and sd, plus an integer mv_timelength.
 */
package com.talrolio.moboplayer.android.nil.data.channel;

import java.io.Serializable;

public class ChannelXingyuefang implements Serializable{
    private static final long serialVersionUID = 472222384322254321L;
    public String remark;
    public String bigpic;
    public String singer;
    public String publish_time;
    public int mv_timelength;
    public String description;
    public String pic;
    public String hd;
    public String name;
    public String topic;
    public String sd;
}
