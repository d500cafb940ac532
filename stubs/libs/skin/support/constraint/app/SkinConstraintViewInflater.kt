// Stand-in for skin-support (skin.support.constraint.app.SkinConstraintViewInflater,
// skin-support-constraint-layout): ConstraintLayout and its helpers.
package skin.support.constraint.app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import skin.support.app.SkinLayoutInflater
import skin.support.app.createByName

/**
 * Builds any androidx.constraintlayout class as the plain class by reflection, whereas the library
 * returns its own skin-aware subclass for the names it knows.
 */
class SkinConstraintViewInflater : SkinLayoutInflater {
    override fun createView(context: Context, name: String, attrs: AttributeSet): View? {
        if (!name.startsWith("androidx.constraintlayout.")) return null
        return createByName(context, name, attrs)
    }
}
