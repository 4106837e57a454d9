/*
 * AlertDialog subclass whose protected constructor only forwards the context.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.AlertDialog;
import android.content.Context;

public class MoboAlertDialog extends AlertDialog {

	protected MoboAlertDialog(Context context) {
		super(context);
	}
}
