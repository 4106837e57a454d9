/*
 * Declares an activity extending BaseActivity that adds no members.
 */
package com.talrolio.moboplayer.android.nil;

public class Test extends BaseActivity {

}
