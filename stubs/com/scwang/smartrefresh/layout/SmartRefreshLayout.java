// Small working replacement for the SmartRefreshLayout library (not served by any registry): a FrameLayout around one
// content view (e.g. a WebView); pulled down at the top of the content it calls onRefresh, pulled up at the bottom it
// calls onLoadMore, each only when enabled and not already running (finishRefresh/finishLoadMore end them).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Has no header or footer views and no autoRefresh, and the content itself slides by translation,
 * where the real layout shows an animated header and footer.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    // 拖动距离的阻尼
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;

    // 触发刷新/加载所需的(阻尼后)距离
    private final float triggerDistance;

    private boolean enableRefresh = true;

    private boolean enableLoadMore = false;

    private boolean refreshing;

    private boolean loading;

    private OnRefreshListener onRefreshListener;

    private OnLoadMoreListener onLoadMoreListener;

    private float downY;

    private float startY;

    // 0 = 未拖动, 1 = 下拉(刷新), -1 = 上拉(加载)
    private int dragDirection;

    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Only clears the flag so a new pull may begin, while the real layout also animates its
        // header closed.
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    /**
     * 能否开始下拉(1)或上拉(-1): 已启用, 未在进行, 内容已到顶/底
     */
    private boolean canPull(int direction) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (direction > 0) {
            return enableRefresh && !refreshing && (content == null || !content.canScrollVertically(-1));
        }
        return enableLoadMore && !loading && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                dragDirection = 0;
                offset = 0;
                super.dispatchTouchEvent(ev);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    float dy = y - downY;
                    if (dy > touchSlop && canPull(1)) {
                        startDrag(1, y, ev);
                    } else if (dy < -touchSlop && canPull(-1)) {
                        startDrag(-1, y, ev);
                    } else if (Math.abs(dy) > touchSlop) {
                        downY = y; // 内容自己在滚动: 从这里重新量
                    }
                }
                if (dragDirection != 0) {
                    moveContent(y);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(offset) >= triggerDistance;
                    int direction = dragDirection;
                    release();
                    if (trigger) {
                        fire(direction);
                    }
                    return true;
                }
                break;

            default:
                if (dragDirection != 0) {
                    return true; // 拖动中的其他手指
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag(int direction, float y, MotionEvent ev) {
        dragDirection = direction;
        startY = y;
        // 拖动交给本布局: 取消内容正在处理的触摸
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void moveContent(float y) {
        float value = (y - startY) * DRAG_RATE;
        float max = triggerDistance * 2;
        offset = dragDirection > 0 ? Math.max(0, Math.min(value, max)) : Math.min(0, Math.max(value, -max));
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    private void release() {
        dragDirection = 0;
        offset = 0;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            // The content springs back within 200 ms even when a refresh then fires, unlike the
            // real layout, which keeps its header open until finishRefresh.
            content.animate().translationY(0).setDuration(200).start();
        }
    }

    private void fire(int direction) {
        if (direction > 0) {
            refreshing = true;
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else {
            loading = true;
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore(this);
            }
        }
    }
}
