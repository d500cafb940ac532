/*
 * FrameLayout whose inflated children are the normal content and which adds its own centred
 * image-and-text panel for empty, failed-connection and no-network states. The content list is
 * captured once, before the panel is added, so the panel stays out of it. The show methods then
 * switch visibility between that list and the panel; showNoData, showNoConnect and showNoNet all
 * go through showException with the caller's image and message.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 异常页容器：布局里的子控件是正常内容，无数据、连接失败、无网络时隐藏内容，显示提示图和文字
 */
class ExceptionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The panel starts hidden, so the content shows until a show method says otherwise.
     */
    private val exceptionView: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    private val exceptionImage = ImageView(context)

    private val exceptionText = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(0xFF999999.toInt())
    }

    /**
     * Cache for contentViews; null until the first read.
     */
    private var mContentViews: List<View>? = null

    /**
     * 布局中的内容控件（异常提示控件除外）；首次读取时记下
     */
    val contentViews: List<View>
        get() {
            // On the first read the current children, minus the panel, are collected and kept;
            // later reads return that same list even if children are added afterwards.
            val views = mContentViews ?: (0 until childCount).map { getChildAt(it) }
                .filter { it !== exceptionView }
            mContentViews = views
            return views
        }

    init {
        exceptionView.addView(exceptionImage, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        exceptionView.addView(exceptionText, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = (16 * resources.displayMetrics.density).toInt()
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Reading contentViews here fixes the content list before the panel becomes a child.
        contentViews
        addView(exceptionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * size 为 0 时显示无数据提示，否则显示内容
     */
    fun showContentOrEmpty(size: Int, message: String?, mipmap: Int) {
        // Any non-zero size shows the content; only 0 shows the empty state.
        if (size == 0) {
            showNoData(message, mipmap)
        } else {
            showContent()
        }
    }

    fun showNoData(message: String?, mipmap: Int) {
        showException(message, mipmap)
    }

    fun showNoConnect(message: String?, mipmap: Int) {
        showException(message, mipmap)
    }

    fun showNoNet(message: String?, mipmap: Int) {
        showException(message, mipmap)
    }

    /**
     * 显示正常内容
     */
    fun showContent() {
        contentViews.forEach { it.visibility = View.VISIBLE }
        exceptionView.visibility = View.GONE
    }

    private fun showException(message: String?, mipmap: Int) {
        // If the panel is not yet attached, the content list is captured first and the panel is
        // attached afterwards, so the panel is never counted as content.
        if (exceptionView.parent == null) {
            contentViews
            addView(exceptionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        contentViews.forEach { it.visibility = View.GONE }
        exceptionImage.setImageResource(mipmap)
        exceptionText.text = message
        exceptionView.visibility = View.VISIBLE
    }
}
