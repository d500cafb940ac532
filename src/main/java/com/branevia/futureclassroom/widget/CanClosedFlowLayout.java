/*
 * A ViewGroup that places children left to right in rows, wrapping to a new row when the next
 * child would pass the right padding, and that can cap how many rows count toward its height.
 * onMeasure copies the children into childViews, bubble-sorts them by LayoutParams.order and adds
 * up their sizes, stopping once closedLines rows are reached while isClose is set. onLayout then
 * places childViews in that same order, mirrors positions for right-to-left layouts and tags each
 * child with its row index. It also reports through the listener whether there are more rows than
 * closedLines. onLayout reads the childViews array that onMeasure filled, so a measure pass must
 * come first.
 */
package com.branevia.futureclassroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;

/**
 * 在某行流布局
 */
public class CanClosedFlowLayout extends ViewGroup {
    private int closedLines = 2;//折叠时显示的行数
    private boolean isClose = true;//是否关闭
    private int lineSpacing;//垂直方向项目之间的间距
    private int itemSpacing;//水平方向项目之间的间距
    private boolean singleLine = false;//如果是是true，换行将不能执行，所有项目将添加到一条直线上。
    /**
     * Filled in onMeasure in sorted order and kept for onLayout, which may run again without a
     * new measure pass.
     */
    private View[] childViews;//子项数组

    /**
     * Set by onLayout to the number of rows used by all visible children, including rows beyond
     * the folded height. It is 0 when there are no children.
     */
    private int rowCount;//总行数
    private ExceedCloseLinesListener exceedCloseLinesListener;//关闭行数监听器


    public interface ExceedCloseLinesListener {
        /**
         * 是否大于closedLines行
         */
        void onCall(boolean b);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Sort key: smaller orders come first, and equal orders keep their child order. Children
         * whose params are not this class are moved ahead of every child that has one.
         */
        public int order = 0;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }


        public LayoutParams(int order, int width, int height) {
            super(width, height);
            this.order = order;
        }
    }

    public CanClosedFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFromAttributes(context, attrs);
    }

    public CanClosedFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadFromAttributes(context, attrs);
    }

    public CanClosedFlowLayout(Context context) {
        this(context, null);
    }

    public CanClosedFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadFromAttributes(Context context, AttributeSet attrs) {
        // Reads lineSpacing and itemSpacing from the Material library's FlowLayout attributes.
        // Both default to 0 when unset.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);

        lineSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        itemSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_itemSpacing, 0);
        a.recycle();
    }


    protected int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * No layout is requested here, so the new spacing takes effect only at the next measure pass;
     * the same holds for the other setters below.
     */
    protected void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    protected int getItemSpacing() {
        return itemSpacing;
    }

    protected void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        // EXACTLY and AT_MOST both use the parent's size as the wrap limit. UNSPECIFIED makes the
        // limit effectively unbounded, so children never wrap.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = Integer.MAX_VALUE;
        }

        int maxLineWidth = 0;

        int xOffset = getPaddingLeft();
        int yOffset = getPaddingTop();
        int lineTop = yOffset;//当前行的顶部
        int right = width - getPaddingRight();

        // Rebuilt on every measure pass so that onLayout sees the same sorted order that was
        // measured.
        childViews = new View[getChildCount()];
        for (int j = 0; j < getChildCount(); ++j) {
            childViews[j] = getChildAt(j);
        }
        //排序
        int len = childViews.length;
        // Bubble sort that swaps only on a strictly greater order or when the next child lacks
        // this class's params. For example, orders 3, 1, 2 end as 1, 2, 3.
        for (int i = 0; i < len - 1; i++) {
            for (int j = 0; j < len - 1 - i; j++) {
                View v1 = childViews[j];
                View v2 = childViews[j + 1];
                ViewGroup.LayoutParams layoutParams1 = v1.getLayoutParams();
                ViewGroup.LayoutParams layoutParams2 = v2.getLayoutParams();
                //比较两个ViewGroup view的order的大小，大的order的view放在ViewGroup的后面置换两个view的位置
                if (layoutParams1 instanceof LayoutParams) {
                    int layoutParamsValue = ((LayoutParams) layoutParams1).order;
                    boolean needchange = false;

                    if (layoutParams2 instanceof LayoutParams) {
                        if (((LayoutParams) layoutParams2).order < layoutParamsValue)
                            needchange = true;
                    } else needchange = true;

                    if (needchange) {
                        View temp = childViews[j + 1];
                        childViews[j + 1] = childViews[j];
                        childViews[j] = temp;
                    }
                }
            }
        }
        //进行测量
        int rows = 0;
        for (int i = 0; i < childViews.length; i++) {
            View child = childViews[i];

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Each child is measured against the parent's full specs, not against the space left
            // in the current row.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int lm = 0;
            int rm = 0;
            // This class's LayoutParams carries no margins, so margins count only for children
            // that use margin params.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                lm += marginLayoutParams.leftMargin;
                rm += marginLayoutParams.rightMargin;
            }

            // A child too wide for any row also wraps even when it is first in the row. That still
            // counts a row and adds lineSpacing above it.
            if (xOffset + lm + child.getMeasuredWidth() > right && !isSingleLine()) {

                xOffset = getPaddingLeft();
                lineTop = yOffset + lineSpacing;//换行时所有行之间的垂直间隔
                // Wraps are counted only while folded. With closedLines 2, the second wrap reaches
                // the limit before the child that would start row three is added, so the height
                // covers two rows.
                if (isClose) {//控制折叠
                    rows += 1;
                    if (rows == closedLines) {//封闭行数
                        //达到折叠行数，测量剩余子项后停止
                        for (int k = childViews.length - 1; k > i; k--) {
                            View view = childViews[k];
                            measureChild(view, widthMeasureSpec, heightMeasureSpec);
                        }
                        break;
                    }
                }
            }

            xOffset += lm + child.getMeasuredWidth();
            // The line bottom follows the tallest child in the line.
            yOffset = Math.max(yOffset, lineTop + child.getMeasuredHeight());
            if (xOffset > maxLineWidth) {
                maxLineWidth = xOffset;
            }
            // The right margin and itemSpacing are added after maxLineWidth is updated, so a row's
            // trailing gap is not counted in the width.
            xOffset += rm + itemSpacing;

            //处理最后换行时的rightMargin缺失的问题
            if (i == getChildCount() - 1) maxLineWidth += rm;

        }

        // With padding 8 on each side and two 40 px children in one row with itemSpacing 10,
        // maxLineWidth is 8+40+10+40 = 98 and widthUsed is 106. yOffset already includes the top
        // padding.
        int widthUsed = maxLineWidth + getPaddingRight();
        int heightUsed = yOffset + getPaddingBottom();

        setMeasuredDimension(getMeasuredDimension(widthSize, widthMode, widthUsed),
                getMeasuredDimension(heightSize, heightMode, heightUsed));

    }

    private static int getMeasuredDimension(int size, int mode, int childrenEdge) {
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return Math.min(childrenEdge, size);
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.UNSPECIFIED:
            default:
                return childrenEdge;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // With no children the row count is reset and childViews is not read.
        if (childCount == 0) {
            rowCount = 0;
            return;
        }
        rowCount = 1;

        // In right-to-left layouts the start and end paddings and margins swap sides, and child
        // positions are mirrored below.
        boolean isRTL = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;

        int paddingStart = isRTL ? getPaddingRight() : getPaddingLeft();
        int paddingEnd = (isRTL ? getPaddingLeft() : getPaddingRight());
        int x = paddingStart;//px
        int y = getPaddingTop();
        int childBottom = y;

        int width = r - l;
        int childRight = width - paddingEnd;
        // Unlike onMeasure, this loop never stops at closedLines. Rows past the fold are placed
        // below the measured height, and rowCount counts all of them.
        for (int i = 0; i < childViews.length; i++) {
            View child = childViews[i];
            if (child.getVisibility() == View.GONE) {
                // GONE children get row index -1, the same value getRowIndex returns for a view
                // with no tag.
                child.setTag(com.branevia.futureclassroom.R.id.row_index_key, -1);
                continue;
            }

            int lm = 0;
            int rm = 0;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                lm = MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);//left
                rm = MarginLayoutParamsCompat.getMarginEnd(marginLayoutParams);//right
            }

            if (!singleLine && x + lm + child.getMeasuredWidth() > childRight) {
                x = paddingStart;
                y = childBottom + lineSpacing;//换行时所有行之间的垂直间隔
                rowCount++;
            }
            // The tag holds a zero-based row index.
            child.setTag(com.branevia.futureclassroom.R.id.row_index_key, rowCount - 1);//index

            int childLeft = x + lm;//left
            int bottom = y + child.getMeasuredHeight();
            childBottom = Math.max(childBottom, bottom);
            int childWidth = child.getMeasuredWidth();
            if (isRTL) {
                // Mirrors the LTR position against the view width. With view width 300, x 10,
                // margin 5 and child width 50, the child spans 235 to 285.
                child.layout(width - childLeft - childWidth, y,
                        width - x - lm, bottom);
            } else {
                child.layout(childLeft, y, childLeft + childWidth, bottom);//left top right bottom
            }
            // Advances past the child, both of its margins and itemSpacing, the same step
            // onMeasure uses.
            x += lm + rm + child.getMeasuredWidth() + itemSpacing;
        }

        //通知是否超过折叠行数
        if (exceedCloseLinesListener != null) {
            // Posted so the callback runs after this layout pass rather than during it. It
            // compares rowCount as it stands when the callback runs.
            post(() -> {
                exceedCloseLinesListener.onCall(rowCount > closedLines);
            });
        }
    }


    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        // Changing the fold needs a new measure, because only onMeasure applies closedLines to the
        // height.
        isClose = close;
        requestLayout();
    }

    public ExceedCloseLinesListener getExceedCloseLinesListener() {
        return exceedCloseLinesListener;
    }

    public void setExceedCloseLinesListener(ExceedCloseLinesListener exceedCloseLinesListener) {
        this.exceedCloseLinesListener = exceedCloseLinesListener;
    }

    protected int getRowCount() {
        return rowCount;
    }

    /**
     * Returns the row stored by the last layout, or -1 for GONE children and for views this layout
     * has not placed.
     */
    public int getRowIndex(View view) {
        Object object = view.getTag(com.branevia.futureclassroom.R.id.row_index_key);
        if (!(object instanceof Integer)) {
            return -1;
        }

        return (int) object;
    }
}
