/*
 * Builds and shows a one-button message dialog on the given context. Each call makes a new dialog,
 * so nothing is shared between calls.
 */
package com.torrovia.kiosktabbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message with an OK button that closes it. The status picks the framework's icon: true
 * for information, false for a failure, null for none.
 */
public class AlertDialogManager {
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		if (status != null) {
			alertDialog.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		}
		// A null listener is enough, because the dialog dismisses itself after any of its buttons
		// is pressed.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
		alertDialog.show();
	}
}
