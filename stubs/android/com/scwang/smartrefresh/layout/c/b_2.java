// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

/** Called when the user pulls up to load more. */
public interface b_2 {
    void a(j refreshlayout);
}
