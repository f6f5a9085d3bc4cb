/*
 * Sets a flag before the usual cancel, so a caller can check isCancelled before a late show.
 * dismiss is not overridden, so dismissing does not set the flag.
 */
package com.minodex.lektz.sideload;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that remembers whether it was cancelled, so a delayed show can be skipped.
 */
public class ProgressDialogX extends ProgressDialog {
	private boolean cancelled = false;

	public ProgressDialogX(Context context) {
		super(context);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		cancelled = true;
		super.cancel();
	}
}
