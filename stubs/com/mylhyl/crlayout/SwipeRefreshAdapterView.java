package com.mylhyl.crlayout;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mylhyl.crlayout.internal.LoadConfig;

/**
 * Stand-in for CommonRefreshLayout's {@code SwipeRefreshAdapterView}: pull-to-refresh around a
 * scrolling list, plus loading more at the end. When the list reaches its last item while no load
 * or refresh runs, the load view appears under the list and {@link OnListLoadListener#onListLoad()}
 * is called; the app ends the load with {@link #setLoading(boolean, boolean)}.
 */
public abstract class SwipeRefreshAdapterView<T extends View> extends SwipeRefreshLayout {

    private final T scrollView;
    private final LinearLayout content;
    private final LoadConfig loadConfig = new LoadConfig();
    private OnListLoadListener onListLoadListener;
    private OnRefreshListener onRefreshListener;
    private View loadView;
    private boolean loading;
    private boolean enabledLoad = true;
    private boolean loadAnimator;

    public SwipeRefreshAdapterView(Context context) {
        this(context, null);
    }

    public SwipeRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = createScrollView(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the list; called once from the constructor, before subclass fields are set. */
    protected abstract T createScrollView(Context context);

    public T getScrollView() {
        return scrollView;
    }

    /** Pull-to-refresh starts only when the list is scrolled to its top. */
    @Override
    public boolean canChildScrollUp() {
        return scrollView.canScrollVertically(-1);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        onRefreshListener = listener;
    }

    /** Turning refreshing on from code starts a refresh too, as a pull does. */
    @Override
    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !isRefreshing();
        super.setRefreshing(refreshing);
        if (start && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void setOnListLoadListener(OnListLoadListener listener) {
        this.onListLoadListener = listener;
    }

    public LoadConfig getLoadConfig() {
        return loadConfig;
    }

    /** The view shown under the list while more items load; its first TextView gets the load text. */
    public void setLoadLayoutResource(@LayoutRes int layout) {
        if (loadView != null) content.removeView(loadView);
        loadView = LayoutInflater.from(getContext()).inflate(layout, content, false);
        loadView.setVisibility(loading ? VISIBLE : GONE);
        content.addView(loadView);
    }

    /** When on, the load view fades in over 200 ms. */
    public void setLoadAnimator(boolean loadAnimator) {
        this.loadAnimator = loadAnimator;
    }

    /**
     * Starts or ends a load, showing or hiding the load view. With enabledLoad false the end of
     * the list asks for nothing more until a later call passes true.
     */
    public void setLoading(boolean loading, boolean enabledLoad) {
        this.loading = loading;
        this.enabledLoad = enabledLoad;
        showLoadView(loading);
    }

    /** Called by the subclass when its list shows its last item. */
    protected void onScrolledToLast() {
        if (onListLoadListener == null || loading || !enabledLoad || isRefreshing()) return;
        loading = true;
        showLoadView(true);
        onListLoadListener.onListLoad();
    }

    private void showLoadView(boolean show) {
        if (loadView == null) return;
        if (!show) {
            loadView.setVisibility(GONE);
            return;
        }
        TextView text = findTextView(loadView);
        if (text != null && loadConfig.getLoadText() != null) text.setText(loadConfig.getLoadText());
        if (text != null && loadConfig.getLoadTextColor() != null) text.setTextColor(loadConfig.getLoadTextColor());
        loadView.setVisibility(VISIBLE);
        if (loadAnimator) {
            loadView.setAlpha(0f);
            loadView.animate().alpha(1f).setDuration(200);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Told when the list reaches its end and more items should be loaded. */
    public interface OnListLoadListener {

        void onListLoad();
    }
}
