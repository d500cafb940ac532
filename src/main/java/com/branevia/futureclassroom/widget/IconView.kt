/*
 * Text view that draws its text with an icon font loaded from the app assets, so glyph characters
 * show as icons. The typeface is loaded once and kept in the companion object, where every
 * instance shares it.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 字体图标控件：用图标字体（assets/fonts/fontawesome-webfont.ttf）显示场景图标，
 * 图标文字由 FontAwesomeKey.txt / FontAwesomeKeyValue.txt 查得
 */
class IconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        typeface = getIconTypeface(context)
    }

    companion object {
        private const val FONT_PATH = "fonts/fontawesome-webfont.ttf"
        private var iconTypeface: Typeface? = null

        private fun getIconTypeface(context: Context): Typeface {
            // Loaded on the first IconView created; later instances reuse the cached typeface.
            if (iconTypeface == null) {
                iconTypeface = Typeface.createFromAsset(context.applicationContext.assets, FONT_PATH)
            }
            return iconTypeface!!
        }
    }
}
