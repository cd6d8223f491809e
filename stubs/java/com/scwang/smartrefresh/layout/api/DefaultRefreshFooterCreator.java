/* Stand-in for SmartRefreshLayout's footer creator (see SmartRefreshLayout). */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.view.View;

public interface DefaultRefreshFooterCreator {
    View createRefreshFooter(Context context, RefreshLayout layout);
}
