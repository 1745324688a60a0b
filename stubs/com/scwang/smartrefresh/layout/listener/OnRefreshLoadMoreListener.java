// Small working replacement for the SmartRefreshLayout library (not served by any registry): both pull listeners.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
