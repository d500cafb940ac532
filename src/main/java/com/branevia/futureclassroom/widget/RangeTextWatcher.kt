/*
 * Clamps a typed number into the range min to max after each edit, and leaves empty text alone so
 * the field can be cleared. VolumeTextWatcher and VolumeInputWatcher are other names for this same
 * class.
 */
package com.branevia.futureclassroom.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 数字输入框的范围限制：输入小于 min 时改为 min，大于 max 时改为 max；空内容保留，方便清空重输。
 * 广播任务的播放次数、音量输入框都用它（与 EditText.setRange 同样的规则）。
 */
class RangeTextWatcher(private val editText: EditText, private val min: Int, private val max: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val str = s?.toString() ?: return
        if (str.isEmpty()) return
        // The text is parsed as a Long, so digit strings beyond Int range still clamp to max; text
        // that does not parse is left as it is.
        val value = str.toLongOrNull() ?: return
        // For min 1 and max 100: 0 becomes 1, 250 becomes 100, and 42 returns without any change.
        val clamped = when {
            value < min -> min
            value > max -> max
            else -> return
        }
        // 清空后追加，光标停在数字之后
        editText.setText(null)
        // Appending re-enters this watcher, which then finds the value in range and returns.
        editText.append(clamped.toString())
    }
}

/** 音量输入框（1~100） */
typealias VolumeTextWatcher = RangeTextWatcher

/** 音量输入框（1~100） */
typealias VolumeInputWatcher = RangeTextWatcher
