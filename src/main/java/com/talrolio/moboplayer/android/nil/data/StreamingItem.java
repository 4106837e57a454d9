/*
 * Serializable pair of a stream's url and display name, both null until set.
 */
package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;

public class StreamingItem implements Serializable{
    private static final long serialVersionUID = -8336447107801853346L;
    public String url = null;
    public String name = null;
}
