/* Stand-in for the Kongzue input listener (see DialogSettings). */
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.v3.InputDialog;

public interface OnInputDialogButtonClickListener {
    /** Returns true to keep the dialog open. */
    boolean onClick(InputDialog dialog, View v, String inputStr);
}
