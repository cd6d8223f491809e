/* Stand-in for the Kongzue bottom menu (see DialogSettings): a list dialog of the items. */
package com.kongzue.dialog.v3;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.DialogSettings;

public class BottomMenu {

    private final TextView titleView;

    private BottomMenu(TextView titleView) {
        this.titleView = titleView;
    }

    /** Shows items; a tap closes the menu and reports the item's text and index. */
    public static BottomMenu show(AppCompatActivity activity, String[] items, OnMenuItemClickListener listener) {
        TextView titleView = new TextView(activity);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, 0);
        new AlertDialog.Builder(activity)
                .setCustomTitle(titleView)
                .setItems(items, (d, which) -> listener.onClick(items[which], which))
                .setNegativeButton(DialogSettings.defaultCancelButtonText, null)
                .show();
        return new BottomMenu(titleView);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
