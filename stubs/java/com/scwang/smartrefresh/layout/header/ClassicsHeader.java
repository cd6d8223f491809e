/* Stand-in for SmartRefreshLayout's classic header (see SmartRefreshLayout): a plain view. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.View;

public class ClassicsHeader extends View {
    public ClassicsHeader(Context context) {
        super(context);
    }
}
