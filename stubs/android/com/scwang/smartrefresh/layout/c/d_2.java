// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

/** Called when the user pulls down to refresh. */
public interface d_2 {
    void b(j refreshlayout);
}
