/* Stand-in for the Kongzue input dialog (see DialogSettings): a text field in an AlertDialog. */
package com.kongzue.dialog.v3;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.InputInfo;

public class InputDialog {

    private final AppCompatActivity activity;
    private String title;
    private String message;
    private String okButtonText;
    private OnInputDialogButtonClickListener okButtonListener;
    private String cancelButtonText = DialogSettings.defaultCancelButtonText;
    private String hintText;
    private InputInfo inputInfo;
    private boolean cancelable = true;

    private InputDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static InputDialog build(AppCompatActivity activity) {
        return new InputDialog(activity);
    }

    public InputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public InputDialog setOkButton(String text, OnInputDialogButtonClickListener listener) {
        okButtonText = text;
        okButtonListener = listener;
        return this;
    }

    public InputDialog setCancelButton(String text) {
        cancelButtonText = text;
        return this;
    }

    public InputDialog setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    public InputDialog setInputInfo(InputInfo inputInfo) {
        this.inputInfo = inputInfo;
        return this;
    }

    public InputDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** OK hands the typed text to its listener and closes the dialog unless that returns true. */
    public InputDialog show() {
        EditText input = new EditText(activity);
        input.setHint(hintText);
        if (inputInfo != null) {
            input.setInputType(inputInfo.getInputType());
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(okButtonText, null)
                .setNegativeButton(cancelButtonText, null)
                .setCancelable(cancelable)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (okButtonListener == null || !okButtonListener.onClick(this, v, input.getText().toString())) {
                dialog.dismiss();
            }
        });
        return this;
    }
}
