package com.branevia.futureclassroom.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Clamps typed numbers: zero or less becomes start, above end becomes end. Empty text is left
 * alone so the field can be cleared.
 */
fun EditText.setRange(start: Int = 1, end: Int = 100) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val str = s.toString()
            if (str.isNotEmpty()) {
                if (str.toInt() <= 0) {
                    // Clearing and then appending leaves the cursor after the new digits.
                    this@setRange.setText(null)
                    this@setRange.append(start.toString())
                } else if (str.toInt() > end) {
                    this@setRange.setText(null)
                    this@setRange.append(end.toString())
                }
            }
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}
