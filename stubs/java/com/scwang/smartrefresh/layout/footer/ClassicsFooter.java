/* Stand-in for SmartRefreshLayout's classic footer (see SmartRefreshLayout): a plain view. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;

public class ClassicsFooter extends View {
    public ClassicsFooter(Context context) {
        super(context);
    }
}
