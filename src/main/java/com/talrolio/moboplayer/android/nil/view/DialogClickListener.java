/*
 * Dialog callbacks for confirming with one or two ints, or for cancelling.
 */
package com.talrolio.moboplayer.android.nil.view;

public interface DialogClickListener {

	public void onOk(int temp);

	public void onOk(int temp, int secondTemp);

	public void onCancel();

}
