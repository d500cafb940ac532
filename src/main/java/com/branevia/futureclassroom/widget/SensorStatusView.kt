/*
 * A compound view that shows an icon, a description and a count, all inflated from its own layout.
 * The constructor reads the icon and description from XML attributes, and the setters can replace
 * each of them later. setStatusNumber hides the count when it is zero.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.branevia.futureclassroom.R

class SensorStatusView : ConstraintLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inflate(context, R.layout.itme_sensor_status_view, this)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SensorStatusView)

        // Falls back to 0 when the attribute is not set in XML.
        val statusIcon = attributes.getResourceId(R.styleable.SensorStatusView_consoleSensorIcon, 0)
        val statusDescription = attributes.getString(R.styleable.SensorStatusView_consoleSensorDescription)

        findViewById<ImageView>(R.id.status_icon).setImageResource(statusIcon)
        findViewById<TextView>(R.id.status_description).text = statusDescription

        // Dropping both font padding and view padding lets the number sit tight against its
        // bounds.
        findViewById<TextView>(R.id.status_number).includeFontPadding = false
        findViewById<TextView>(R.id.status_number).setPadding(0,0,0,0)

        // The typed array must be recycled only after both attributes have been read.
        attributes.recycle()
    }

    fun setStatusIcon(resId: Int) {
        findViewById<ImageView>(R.id.status_icon).setImageResource(resId)
    }

    fun setStatusDescription(description: String?) {
        findViewById<TextView>(R.id.status_description).text = description
    }
    fun setStatusNumber(number: Int) {
        // Zero hides the count with GONE, so it takes no space. Any other value, negatives
        // included, is shown as its decimal text.
        findViewById<TextView>(R.id.status_number).visibility = if (number != 0) VISIBLE else GONE
        findViewById<TextView>(R.id.status_number).text = number.toString()
    }


}
