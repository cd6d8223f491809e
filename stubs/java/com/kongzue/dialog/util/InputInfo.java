/* Stand-in for the Kongzue dialogs' input settings (see DialogSettings). */
package com.kongzue.dialog.util;

public class InputInfo {

    private int inputType;

    public InputInfo setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public int getInputType() {
        return inputType;
    }
}
