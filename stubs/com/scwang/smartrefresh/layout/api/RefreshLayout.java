// Stands in for SmartRefreshLayout (com.scwang.smartrefresh, not served): the refreshing layout
// a refresh listener is told about.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
