/*
 * Stand-in for the Kongzue DialogV3 library (com.kongzue.dialog), which no registry serves: only the
 * members this app calls, on Android's AlertDialog.
 */
package com.kongzue.dialog.util;

public class DialogSettings {

    public enum STYLE {
        STYLE_IOS
    }

    /** Kept as the app sets it; the dialogs of this stand-in are the platform's. */
    public static STYLE style;

    /** The cancel button's text where a dialog is given none. */
    public static String defaultCancelButtonText;
}
