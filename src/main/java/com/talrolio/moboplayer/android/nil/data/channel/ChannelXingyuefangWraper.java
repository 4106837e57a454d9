/*
 * Serializable wrapper holding an integer status and a list of ChannelXingyuefang entries, which
 * stays null until set.
 */
package com.talrolio.moboplayer.android.nil.data.channel;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelXingyuefangWraper implements Serializable{
    private static final long serialVersionUID = 2432565662277788L;
    public int status;
    public ArrayList<ChannelXingyuefang> data;
}
