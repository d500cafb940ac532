/*
 * Tab made of an icon and a label in a LinearLayout, stacked vertically unless the layout XML sets
 * android:orientation. The icon, its size, the label text, colour and size, and the gap between
 * them come from the NavigationTab styled attributes. Both children copy the tab's drawable state,
 * so selectors on them follow the tab. For skin switching, the label colour resource id is kept
 * and looked up again through the skin library in applySkin. The setters return the tab so calls
 * can be chained.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.branevia.futureclassroom.R
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable

/**
 * 图标 + 文字的选项卡（默认图标在上、文字在下；android:orientation="horizontal" 时图标在左）。
 * 选中状态会传给图标和文字，选择器图片、颜色可以随之变化。
 */
class NavigationTab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), SkinCompatSupportable {

    private val mIconView = ImageView(context)

    private val mLabelView = TextView(context)

    /**
     * Resource id of the label colour, kept so that applySkin can resolve it again for the current
     * skin; 0 means none.
     */
    private var mLabelColorResId = 0

    init {
        // Orientation is read from the android namespace, so only an unset orientation defaults to
        // vertical and an explicit horizontal is kept.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            orientation = VERTICAL
        }
        gravity = Gravity.CENTER

        val ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationTab, defStyleAttr, 0)
        val icon = ta.getResourceId(R.styleable.NavigationTab_ntIcon, 0)
        // An unset icon width or height falls back to WRAP_CONTENT.
        val iconWidth = ta.getDimensionPixelSize(R.styleable.NavigationTab_ntIconWidth, LayoutParams.WRAP_CONTENT)
        val iconHeight = ta.getDimensionPixelSize(R.styleable.NavigationTab_ntIconHeight, LayoutParams.WRAP_CONTENT)
        val label = ta.getText(R.styleable.NavigationTab_ntLabel)
        val labelColor = ta.getColorStateList(R.styleable.NavigationTab_ntLabelColor)
        mLabelColorResId = ta.getResourceId(R.styleable.NavigationTab_ntLabelColor, 0)
        val labelSize = ta.getDimension(R.styleable.NavigationTab_ntLabelSize, 0f)
        // The gap between icon and label defaults to 4 dp.
        val iconPadding = ta.getDimensionPixelSize(R.styleable.NavigationTab_ntIconPadding,
            (4 * resources.displayMetrics.density).toInt())
        ta.recycle()

        // Both children take the tab's pressed and selected state, so setSelected on the tab
        // reaches the icon and label selectors.
        mIconView.isDuplicateParentStateEnabled = true
        mLabelView.isDuplicateParentStateEnabled = true
        if (icon != 0) {
            mIconView.setImageResource(icon)
        } else {
            // With no icon, the image view is hidden and only the label takes space.
            mIconView.visibility = GONE
        }
        mLabelView.gravity = Gravity.CENTER
        mLabelView.text = label
        if (labelColor != null) {
            mLabelView.setTextColor(labelColor)
        }
        // Runs after the plain colour is set, so a skin colour overrides it whenever a colour
        // resource id was given.
        applySkin()
        // 0 means no size was set, so the TextView keeps its default size.
        if (labelSize > 0) {
            mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize)
        }

        addView(mIconView, LayoutParams(iconWidth, iconHeight))
        val labelParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The gap goes above the label when the children are stacked and to its left when they sit
        // side by side.
        if (orientation == VERTICAL) labelParams.topMargin = iconPadding else labelParams.leftMargin = iconPadding
        addView(mLabelView, labelParams)
    }

    /**
     * 设置图标
     */
    fun setMenuIcon(resId: Int): NavigationTab {
        mIconView.setImageResource(resId)
        mIconView.visibility = VISIBLE
        return this
    }

    /**
     * 设置文字
     */
    fun setLabel(label: CharSequence?): NavigationTab {
        mLabelView.text = label
        return this
    }

    /**
     * 设置文字（字符串资源）
     */
    fun setLabel(resId: Int): NavigationTab {
        mLabelView.setText(resId)
        return this
    }

    /**
     * 设置文字颜色
     */
    fun setLabelColor(color: Int): NavigationTab {
        mLabelView.setTextColor(color)
        return this
    }

    override fun applySkin() {
        // 换肤时按当前皮肤重新取文字颜色
        mLabelColorResId = SkinCompatHelper.checkResourceId(mLabelColorResId)
        if (mLabelColorResId != 0) {
            mLabelView.setTextColor(SkinCompatResources.getColorStateList(context, mLabelColorResId))
        }
    }
}
