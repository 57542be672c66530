package com.mylhyl.crlayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Stand-in for CommonRefreshLayout's {@code SwipeRefreshRecyclerView}: a
 * {@link SwipeRefreshAdapterView} around a RecyclerView. After every scroll step and layout it
 * checks whether the last adapter item is on screen, and if so asks for more.
 */
public class SwipeRefreshRecyclerView extends SwipeRefreshAdapterView<RecyclerView> {

    public SwipeRefreshRecyclerView(Context context) {
        super(context);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createScrollView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (showsLastItem(view)) onScrolledToLast();
            }
        });
        return recyclerView;
    }

    private static boolean showsLastItem(RecyclerView view) {
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return false;
        int last = RecyclerView.NO_POSITION;
        for (int i = 0; i < view.getChildCount(); i++) {
            last = Math.max(last, view.getChildAdapterPosition(view.getChildAt(i)));
        }
        return last == adapter.getItemCount() - 1;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        getScrollView().setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        getScrollView().addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        getScrollView().setAdapter(adapter);
    }
}
