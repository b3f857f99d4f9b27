// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout.a;

/** The refresh layout as its listeners see it. */
public interface j {
    /** Finishes a refresh. */
    void g();

    /** Finishes a load-more. */
    void h();
}
