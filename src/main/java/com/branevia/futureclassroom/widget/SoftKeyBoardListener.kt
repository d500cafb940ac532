/*
 * Detects the soft keyboard opening and closing by watching the height of the window's visible
 * frame on every global layout pass. The first pass records a baseline height. Later passes
 * compare against it: when the height drops or grows by more than 200 px, the difference is
 * reported to the listener given through setListener, and the new height becomes the baseline.
 */
package com.branevia.futureclassroom.widget

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class SoftKeyBoardListener(activity: Activity) {
    private lateinit var rootView: View//activity的根视图
    var rootViewVisibleHeight = 0//纪录根视图的显示高度

    private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

    init {

        //获取activity的根视图
        rootView = activity.window.decorView
        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //获取当前根视图在屏幕上显示的大小
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val visibleHeight = r.height()
                //如果两次高度一致则不处理
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }

                //如果是第一次布局
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight
                    return
                } else if (rootViewVisibleHeight - visibleHeight > 200) {//键盘显示了
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener?.keyBoardShow(
                            rootViewVisibleHeight - visibleHeight
                        )
                    }
                    rootViewVisibleHeight = visibleHeight
                    return
                } else if (visibleHeight - rootViewVisibleHeight > 200) {  /*隐藏了*/
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener?.keyBoardHide(
                            visibleHeight - rootViewVisibleHeight
                        )
                    }
                    rootViewVisibleHeight = visibleHeight
                    return
                }
            }
        })
    }

    private fun setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener?) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
    }

    /**
     * Events that happen before a listener is set are not reported, but the baseline still moves
     * with them.
     */
    fun setListener(onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
        setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener)
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }
}
