/* Stand-in for SmartRefreshLayout's RefreshLayout (see SmartRefreshLayout): called members only. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
