/* Stand-in for the Kongzue menu listener (see DialogSettings). */
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
