/*
 * Declares an empty class with no members.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

public class InterfacesTools {
}
