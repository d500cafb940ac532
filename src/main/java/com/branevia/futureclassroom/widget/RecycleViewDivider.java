/*
 * Item decoration that adds fixed gaps around each list item, given in dp and converted to pixels
 * once in the constructor. The trailing gap of the last adapter item is dropped: the right gap in
 * horizontal lists and the bottom gap otherwise.
 */
package com.branevia.futureclassroom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView item 间距：每个 item 四周留出给定的空白（单位 dp）
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final int mLeft;
    private final int mRight;
    private final int mTop;
    private final int mBottom;

    /**
     * @param orientation LinearLayoutManager.HORIZONTAL 或 VERTICAL
     * @param left        item 左侧间距（dp）
     * @param right       item 右侧间距（dp）
     * @param top         item 上方间距（dp）
     * @param bottom      item 下方间距（dp）
     */
    public RecycleViewDivider(Context context, int orientation, int left, int right, int top, int bottom) {
        float density = context.getResources().getDisplayMetrics().density;
        mOrientation = orientation;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8.
        mLeft = (int) (left * density + 0.5f);
        mRight = (int) (right * density + 0.5f);
        mTop = (int) (top * density + 0.5f);
        mBottom = (int) (bottom * density + 0.5f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With no adapter, no item is treated as the last one.
        boolean isLast = adapter != null && position == adapter.getItemCount() - 1;
        // 最后一个 item 的末尾不留间距
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // Any orientation value other than HORIZONTAL is handled as vertical.
            outRect.set(mLeft, mTop, isLast ? 0 : mRight, mBottom);
        } else {
            outRect.set(mLeft, mTop, mRight, isLast ? 0 : mBottom);
        }
    }
}
