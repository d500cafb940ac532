/*
 * RecyclerView whose rows can be swiped left to reveal a menu, which is the last child of the
 * row's root ViewGroup, by scrolling that root's content. A finger down records the touched row
 * and its menu width. When a move is clearly sideways, onInterceptTouchEvent takes the gesture,
 * and onTouchEvent then drags the row between 0 and the menu width. On release the row snaps open
 * or shut through a Scroller driven by computeScroll, and the listener is told about opens and
 * closes. Only one row is tracked at a time, and touching another row instantly closes the open
 * one.
 */
package com.branevia.futureclassroom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可左滑露出菜单的 RecyclerView：item 根布局的最后一个子控件是菜单（如删除、置顶按钮），
 * 左滑整条 item 露出菜单，松手后按滑动距离或速度自动展开或收起
 */
public class SlideRecyclerView extends RecyclerView {

    /**
     * Speed in pixels per second above which the release direction decides, instead of the
     * distance rule.
     */
    private static final int SNAP_VELOCITY = 600;

    private final int mTouchSlop;
    private final Scroller mScroller;
    /**
     * Created on demand by obtainVelocity and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Root view of the row being swiped or last touched; its scrollX is how much of the menu is
     * showing.
     */
    private ViewGroup mFlingView;
    private int mPosition = NO_POSITION;
    /**
     * Adapter position of the row left open by the last release, or NO_POSITION.
     */
    private int mOpenPosition = NO_POSITION;
    private int mMenuViewWidth;
    private float mFirstX;
    private float mFirstY;
    private float mLastX;
    /**
     * Set when interception claims a sideways swipe; onTouchEvent drags the row only while this is
     * true.
     */
    private boolean mIsSlide;

    private OnSlideStateListener mOnSlideStateListener;

    public SlideRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SlideRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    public void setOnSlideStateListener(OnSlideStateListener listener) {
        mOnSlideStateListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        obtainVelocity(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running snap animation, so the row stays where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mFirstX = mLastX = x;
                mFirstY = y;
                int position = findItemPosition(x, y);
                if (position != NO_POSITION) {
                    ViewHolder holder = findViewHolderForAdapterPosition(position);
                    View itemView = holder == null ? null : holder.itemView;
                    // 按下了另一条 item 时，先收起已展开的那条
                    if (mFlingView != null && itemView != mFlingView && mFlingView.getScrollX() != 0) {
                        // The open row closes at once, without animation, and the listener
                        // receives both the newly touched position and the one that was open.
                        int before = mOpenPosition;
                        mFlingView.scrollTo(0, 0);
                        if (mOnSlideStateListener != null) {
                            mOnSlideStateListener.onCloseBeforeItem(position, before);
                        }
                    }
                    mPosition = position;
                    // A row with fewer than two children has no menu, so swipe tracking is turned
                    // off for it.
                    if (itemView instanceof ViewGroup && ((ViewGroup) itemView).getChildCount() > 1) {
                        mFlingView = (ViewGroup) itemView;
                        View menu = mFlingView.getChildAt(mFlingView.getChildCount() - 1);
                        // The menu width is read from the laid-out view and caps how far the row
                        // can scroll.
                        mMenuViewWidth = menu.getWidth();
                    } else {
                        mFlingView = null;
                        mMenuViewWidth = 0;
                    }
                } else {
                    mPosition = NO_POSITION;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Velocities are in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                float xVelocity = mVelocityTracker.getXVelocity();
                float yVelocity = mVelocityTracker.getYVelocity();
                // Takes the gesture only for a row with a menu, once the finger has moved at least
                // the touch slop, more sideways than vertically, and either fast sideways or
                // faster sideways than vertically.
                if (mFlingView != null && mMenuViewWidth > 0
                        && Math.abs(x - mFirstX) >= mTouchSlop
                        && Math.abs(x - mFirstX) > Math.abs(y - mFirstY)
                        && (Math.abs(xVelocity) >= SNAP_VELOCITY || Math.abs(xVelocity) > Math.abs(yVelocity))) {
                    mIsSlide = true;
                    // Returning true sends the rest of the gesture to onTouchEvent.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseVelocity();
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mIsSlide && mPosition != NO_POSITION && mFlingView != null) {
            float x = e.getX();
            obtainVelocity(e);
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // A finger moving left gives a positive dx, which scrolls the content left to
                    // reveal the menu; the sum is clamped to 0 to the menu width, e.g. scrollX 50
                    // with dx 30 and menu width 120 gives 80.
                    int dx = (int) (mLastX - x);
                    int target = Math.max(0, Math.min(mMenuViewWidth, mFlingView.getScrollX() + dx));
                    mFlingView.scrollTo(target, 0);
                    mLastX = x;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int scrollX = mFlingView.getScrollX();
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = mVelocityTracker.getXVelocity();
                    boolean open;
                    // A left fling faster than 600 px/s opens the row and a right one closes it; a
                    // slower release opens only if at least half the menu is showing, e.g. 60 of
                    // 120.
                    if (xVelocity < -SNAP_VELOCITY) {
                        open = true;
                    } else if (xVelocity > SNAP_VELOCITY) {
                        open = false;
                    } else {
                        open = scrollX >= mMenuViewWidth / 2;
                    }
                    int finalX = open ? mMenuViewWidth : 0;
                    mScroller.startScroll(scrollX, 0, finalX - scrollX, 0,
                            Math.max(100, Math.abs(finalX - scrollX)));
                    // invalidate starts the draw pass in which computeScroll advances the
                    // animation.
                    invalidate();
                    // The open position is recorded at release, before the animation ends, so
                    // closeMenu can report which row it closes.
                    mOpenPosition = open ? mPosition : NO_POSITION;
                    if (mOnSlideStateListener != null) {
                        mOnSlideStateListener.onSlideState(mPosition, open);
                    }
                    mIsSlide = false;
                    releaseVelocity();
                    break;
            }
            // Every event of a claimed swipe is consumed here, so the list itself does not scroll.
            return true;
        }
        // 列表滚动时收起已展开的菜单
        closeMenu();
        releaseVelocity();
        return super.onTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current x to the row and requests another frame until
        // the animation finishes.
        if (mScroller.computeScrollOffset()) {
            if (mFlingView != null) {
                mFlingView.scrollTo(mScroller.getCurrX(), 0);
            }
            invalidate();
        }
    }

    /**
     * 收起已展开的菜单
     */
    public void closeMenu() {
        // Does nothing when no row is scrolled; otherwise the row snaps shut at once and the
        // listener is told the position that was open.
        if (mFlingView != null && mFlingView.getScrollX() != 0) {
            mScroller.abortAnimation();
            mFlingView.scrollTo(0, 0);
            int position = mOpenPosition;
            mOpenPosition = NO_POSITION;
            if (mOnSlideStateListener != null) {
                mOnSlideStateListener.onSlideState(position, false);
            }
        }
    }

    private int findItemPosition(int x, int y) {
        Rect frame = new Rect();
        // Walks the children from the last one, so the child drawn on top wins where children
        // overlap.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    // Can still return NO_POSITION for a child that is not bound to the adapter.
                    return getChildAdapterPosition(child);
                }
            }
        }
        return NO_POSITION;
    }

    private void obtainVelocity(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocity() {
        if (mVelocityTracker != null) {
            // After recycling, the field is cleared, so the next gesture obtains a fresh tracker.
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public interface OnSlideStateListener {
        /**
         * 某条 item 的菜单展开或收起
         */
        void onSlideState(int position, boolean isOpen);

        /**
         * 滑动另一条 item 前，已展开的那条被收起
         */
        void onCloseBeforeItem(int curPos, int beforePos);
    }
}
