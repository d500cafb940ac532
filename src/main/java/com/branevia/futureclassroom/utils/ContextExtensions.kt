/*
 * Converts dp to pixels using this Context's current display metrics.
 */
package com.branevia.futureclassroom.utils

import android.content.Context
import android.util.TypedValue

/**
 * dp to px of Context
 */
fun Context.dpToPx(dp: Float): Float {
    // The result is not rounded: 1.5 dp at density 2.0 gives 3.0.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        resources.displayMetrics,
    )
}
