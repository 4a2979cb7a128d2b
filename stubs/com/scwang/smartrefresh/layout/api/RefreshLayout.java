// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (the real 1.x is not served by any registry here).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends the refresh after the given delay in milliseconds. */
    RefreshLayout finishRefresh(int delayed);
}
