/*
 * Serializable wrapper pairing an integer result_code with a list of Channel objects. Both are
 * reachable by public field or accessor.
 */
package com.talrolio.moboplayer.android.nil.data.channel;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelWraper implements Serializable{
    
    private static final long serialVersionUID = 2784440482367411849L;
    /**
     * Stays 0 until set. setResult stores the given list reference without copying it, and
     * serializing a non-empty list needs Channel to be serializable too.
     */
    public int result_code;
    public ArrayList<Channel> result;
    public int getResult_code() {
        return result_code;
    }
    public ArrayList<Channel> getResult() {
        return result;
    }
    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }
    public void setResult(ArrayList<Channel> result) {
        this.result = result;
    }
}
