// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as its listeners see it. */
public interface RefreshLayout {
    /** Finishes a refresh. */
    void finishRefresh();

    /** Finishes a load-more. */
    void finishLoadmore();
}
